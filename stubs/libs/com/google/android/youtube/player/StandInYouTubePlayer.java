// Stand-in for the player behind the YouTube Android Player API (Google ships the API as a jar
// outside any registry): "plays" a loaded video of DURATION_MILLIS on the main looper's clock
// (SystemClock.uptimeMillis) and reports loading, start, end and full-screen changes.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

class StandInYouTubePlayer implements YouTubePlayer {

    /**
     * Every video lasts this fixed minute here, whereas the real player reports each loaded
     * video's own length.
     */
    static final int DURATION_MILLIS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener stateListener;
    private OnFullscreenListener fullscreenListener;
    private boolean fullscreen;
    private boolean playing;
    private int positionMillis;   // position when playing last started (or current one when not playing)
    private long startedAt;       // uptimeMillis when playing last started

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            positionMillis = DURATION_MILLIS;
            playing = false;
            if (stateListener != null) stateListener.onVideoEnded();
        }
    };

    @Override
    public void loadVideo(String videoId) {
        loadVideo(videoId, 0);
    }

    @Override
    public void loadVideo(final String videoId, int startMillis) {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        positionMillis = clamp(startMillis);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) stateListener.onLoading();
                if (stateListener != null) stateListener.onLoaded(videoId);
                play();
                if (stateListener != null) stateListener.onVideoStarted();
            }
        });
    }

    private void play() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(endRunnable);
        handler.postDelayed(endRunnable, DURATION_MILLIS - positionMillis);
    }

    private static int clamp(int millis) {
        return Math.max(0, Math.min(DURATION_MILLIS, millis));
    }

    @Override
    public void seekToMillis(int millis) {
        positionMillis = clamp(millis);
        if (playing) play();
    }

    @Override
    public int getCurrentTimeMillis() {
        if (!playing) return positionMillis;
        return clamp(positionMillis + (int) (SystemClock.uptimeMillis() - startedAt));
    }

    @Override
    public int getDurationMillis() {
        return DURATION_MILLIS;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen) return;
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
    }

    /**
     * Ignored in this stub; the real player applies these flags to its full-screen handling.
     */
    @Override
    public void setFullscreenControlFlags(int flags) {
    }

    /**
     * Ignored in this stub; the real player changes its controls to match the style.
     */
    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        stateListener = null;
        fullscreenListener = null;
    }
}
