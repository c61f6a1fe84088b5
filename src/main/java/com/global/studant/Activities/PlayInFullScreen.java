/*
 * Plays a YouTube video full screen with ExoPlayer. The videourl extra is appended to the watch
 * URL as a video id. YouTubeExtractor resolves that URL asynchronously into stream URLs, and the
 * first suitable one goes to getUrl, which builds the player, starts playback and seeks to the
 * gTime extra. simpleExoPlayer stays null until a stream is chosen, so the lifecycle methods check
 * it before stopping or releasing it.
 */
package com.global.studant.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.global.studant.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class PlayInFullScreen extends AppCompatActivity {

    SimpleExoPlayer simpleExoPlayer;
    PlayerView simpleExoPlayerView;
    private static String youtubeLink = "https://www.youtube.com/watch?v=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_in_full_screen);
        simpleExoPlayerView= findViewById(R.id.exoPlayer);
        String videoUrl = getIntent().getStringExtra("videourl");

        getYoutubeDownloadUrl(youtubeLink + videoUrl);

    }

    @SuppressLint("StaticFieldLeak")
    private void getYoutubeDownloadUrl(String videourl) {
        new YouTubeExtractor(this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> sparseArray, VideoMeta vMeta) {
                // A null array means extraction failed. Nothing plays and the player view stays
                // empty.
                if (sparseArray == null) return;
                // play the first stream that is at least 360p or has no known height
                for (int i = 0; i < sparseArray.size(); i++) {
                    YtFile ytFile = sparseArray.get(sparseArray.keyAt(i));
                    // Streams are checked in ascending SparseArray key order, not by resolution.
                    // For example, with keys holding 144p, 720p and 480p, the 720p stream is
                    // chosen because it is the first one at or above 360.
                    if (ytFile.getFormat().getHeight() == -1 || ytFile.getFormat().getHeight() >= 360) {
                        getUrl(ytFile.getUrl());
                        break;
                    }
                }
            }
        }.extract(videourl, true, true);
    }


    private void getUrl(String url) {
        Uri mp4VideoUri = Uri.parse(url);
        try {
            simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();


            // The string passed here is sent as the HTTP user agent for the media requests.
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mp4VideoUri);

            simpleExoPlayerView.setPlayer(simpleExoPlayer);
            simpleExoPlayer.prepare(mediaSource);

            simpleExoPlayer.setPlayWhenReady(true);

            // seekTo takes milliseconds. Without the extra, playback starts at 0.
            simpleExoPlayer.seekTo(getIntent().getIntExtra("gTime",0));

        } catch (Exception e) {
            Log.e("PlayInFullScreen", "getUrl: ", e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
        }
        // Back opens a new LessonActivity rather than only returning to whatever is below, and
        // then finishes this screen.
        Intent intent = new Intent(this, LessonActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (simpleExoPlayer != null) {
            // Stopping in onStop ends loading and playback while the app is hidden. The player is
            // released only in onDestroy.
            simpleExoPlayer.stop();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
    }
}
