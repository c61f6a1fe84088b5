/*
 * Plays a course's preview video full screen and closes itself when playback ends. onCreate reads
 * the Course from the intent and starts YouTube extraction of its overview URL. onStart builds the
 * ExoPlayer with custom buffering. When extraction completes, getUrl uses the player and
 * dataSourceFactory from onStart to attach the stream, start it and seek to the gTime extra. A
 * progress bar is shown until the player reports it is ready. onStop and onBackPressed release the
 * player, and onResume restarts extraction when the view holds a player other than the current
 * one.
 */
package com.global.studant.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.global.studant.Models.Course;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
import com.global.studant.Utils.VideoConfig;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PopUpActivity extends AppCompatActivity {
    private PlayerView simpleExoPlayerView;
    private Course mCourse;
    private static final String TAG = "PopUpActivity";
    private MediaSource mediaSource;
    private DefaultHttpDataSourceFactory dataSourceFactory;
    private LoadControl loadControl;
    private RenderersFactory renderersFactory;
    private SimpleExoPlayer simpleExoPlayer;
    private ProgressBar progressBarPortrait;
    private static final String SAVED_TIME_KEY="gfss";
    private static String youtubeLink = "https://www.youtube.com/watch?v=";
    int gTime=0;
    /**
     * Usage and content type describe movie playback. Passing true to setAudioAttributes makes the
     * player handle audio focus itself.
     */
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_up);
        if (savedInstanceState != null) {
            // The saved position is moved back by 100 ms, so a saved 5000 becomes 4900.
            gTime=  savedInstanceState.getInt(SAVED_TIME_KEY)-100;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        simpleExoPlayerView= findViewById(R.id.exoPlayer);
        progressBarPortrait = findViewById(R.id.progressBarPortrait);
        getCourseObject();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The user agent for HTTP requests is built from the app's label.
        dataSourceFactory= new DefaultHttpDataSourceFactory(
                Util.getUserAgent(this, getApplicationInfo().loadLabel(getPackageManager()).toString()));
        // The values, in order, are a minimum buffer of 25 s, a maximum buffer of 50 s, 1.5 s
        // buffered before playback starts and 2 s buffered before playback resumes after a
        // rebuffer.
        loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(25000
                        ,50000
                        ,1500
                        ,2000)
                .createDefaultLoadControl();
        // PREFER mode tries extension renderers before the built-in decoders when they are
        // available.
        renderersFactory = new DefaultRenderersFactory(this)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        simpleExoPlayer = new SimpleExoPlayer.Builder(this,renderersFactory).
                setLoadControl(loadControl).build();
        simpleExoPlayer.setAudioAttributes(audioAttributes,true);
    }


    private void getCourseObject(){
        // The intent must carry a Course under "Course", because playCoursePreview dereferences it
        // without a null check.
        mCourse = (Course) getIntent().getSerializableExtra("Course");
        playCoursePreview();
    }
    private void playCoursePreview(){
        // The helper's result is appended to the watch prefix, so it is expected to be a bare
        // video id.
        String videoUrl = VideoConfig.extractYoutubeId(mCourse.getCourseOverviewUrl());
        Log.d(TAG,"playCoursePreview: +videoUrl"+videoUrl);
        getYoutubeDownloadUrl(youtubeLink+videoUrl);
        Log.d(TAG,"playCoursePreview:youtubeLink+videoUrl "+youtubeLink+videoUrl);
    }
    @SuppressLint("StaticFieldLeak")
    private void getYoutubeDownloadUrl(final String url){
        new YouTubeExtractor(this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> sparseArray, VideoMeta vMeta) {
                if (sparseArray == null) return;
                // play the first stream that is at least 360p or has no known height
                for (int i = 0; i < sparseArray.size(); i++) {
                    YtFile ytFile = sparseArray.get(sparseArray.keyAt(i));
                    // A height of -1 or at least 360 is accepted, and the loop stops at the first
                    // match, so at most one stream is played per extraction.
                    if (ytFile.getFormat().getHeight() == -1 || ytFile.getFormat().getHeight() >= 360) {
                        getUrl(ytFile.getUrl());
                        break;
                    }
                }
            }
        }.extract(url, true, true);
    }
    private void getUrl(String url) {
        Uri mp4VideoUri = Uri.parse(url);
        try {
            // This line needs dataSourceFactory from onStart. Extraction results arrive later on
            // the main thread.
            mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
            simpleExoPlayer.setAudioAttributes(audioAttributes,true);

            simpleExoPlayerView.setPlayer(simpleExoPlayer);
            simpleExoPlayer.prepare(mediaSource);
            // Only state changes are acted on. All other callbacks are left empty.
            simpleExoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState){
                        case Player.STATE_READY:
                            // The bar is swapped for the player view only once enough data is
                            // buffered to play.
                            progressBarPortrait.setVisibility(View.GONE);
                            simpleExoPlayerView.setVisibility(View.VISIBLE);
                            break;
                        case Player.STATE_ENDED:
                            // The activity closes as soon as the preview has played to the end.
                            finish();
                            break;
                    }

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }
            });
            simpleExoPlayer.setPlayWhenReady(true);
            // This reads the gTime intent extra in milliseconds, with 0 when it is absent, and not
            // the gTime field.
            simpleExoPlayer.seekTo(getIntent().getIntExtra("gTime",0));
        }catch (Exception e){
            Log.e(TAG, "getUrl: ", e);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Nothing happens when there is no player, the view has none, or the view already shows
        // the current one. After onStop releases the old player, onStart builds a new one while
        // the view still holds the old one, so this else branch runs extraction again and attaches
        // the new player.
        if (Helpers.isEmpty(simpleExoPlayer) || Helpers.isEmpty(simpleExoPlayerView.getPlayer()) || simpleExoPlayerView.getPlayer() == simpleExoPlayer){
        }else {
            SharedPreferences sharedPreferences =getSharedPreferences("PreviewTime", MODE_APPEND);
            // The stored preview time is read from the "PreviewTime" preferences, defaulting to 0.
            gTime = sharedPreferences.getInt("time",0);
            playCoursePreview();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // With no player, the screen just closes. Otherwise the player is released but the field
        // keeps it, and onStart replaces it before the next use.
        if (Helpers.isEmpty(simpleExoPlayer)) {
            finish();
        } else {
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Helpers.isEmpty(simpleExoPlayer)){
            finish();
        }else {
            // The view is detached first and the field is set to null. Later onStop and
            // onSaveInstanceState calls then take their empty-player branches.
            simpleExoPlayerView.setPlayer(null);
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            simpleExoPlayer=null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 200 that carries data reads the "time" extra. Any other
        // result restarts the preview.
        if (resultCode==RESULT_OK && requestCode==200 && data!=null){
            try {
                // A missing or non-Integer extra makes this cast or the unboxing throw, which the
                // catch prints. A value of -1 closes the screen.
                gTime= (Integer)  data.getSerializableExtra("time");
                if (gTime==-1){
                    finish();
                }
            }catch (Exception e){
                System.out.println(e.toString());
            }
        }else {
            playCoursePreview();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        if (Helpers.isEmpty(simpleExoPlayer)){
        }else {
            // The position in milliseconds is cast to int and read back in onCreate, less 100 ms.
            outState.putInt(SAVED_TIME_KEY, (int) simpleExoPlayer.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }
}
