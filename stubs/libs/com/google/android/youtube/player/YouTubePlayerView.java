// Stand-in for the YouTube Android Player API's YouTubePlayerView (Google ships the API as a jar
// outside any registry): an empty view whose initialize() hands a StandInYouTubePlayer to the
// listener on the main looper.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores apiKey and always succeeds, unlike the real view.
     */
    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new StandInYouTubePlayer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }
}
