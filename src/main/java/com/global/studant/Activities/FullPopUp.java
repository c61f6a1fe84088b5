/*
 * Plays a lesson's YouTube video across the whole display and returns the playback position to the
 * activity that started it. onCreate reads the course, video type, URL and start time from the
 * intent, sizes the window to the display and starts playback. Once the player is ready, two
 * events end the screen: the video ending, or the user leaving fullscreen. Either one sets a
 * RESULT_OK intent carrying the course, the URL and a time (-1 when the video finished, the
 * current position in milliseconds otherwise), then closes the screen. onPause also saves the
 * current position to a separate preferences file.
 */
package com.global.studant.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.ybq.android.spinkit.style.Wave;
import com.global.studant.Models.Course;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
import com.global.studant.Utils.VideoConfig;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class FullPopUp extends YouTubeBaseActivity {
    private Course mCourse;
    private String mVideoType;
    private String mVideoUrl;

    VideoView html5VideoPlayer;
    ImageButton fullScreenLessonBtn;
    ImageView emptyVideoScreen;
    private ProgressBar progressBarForVideoPlayer;
    private String BaseUrl;

    /**
     * Stays null until YouTube initialization succeeds; playYouTubeVideo uses this to decide
     * between initializing the view and reusing the existing player.
     */
    YouTubePlayer mYouTubePlayer;
    YouTubePlayer.OnInitializedListener mOnInitializedListener;
    YouTubePlayerView myouTubePlayerView;
    /**
     * Start offset in milliseconds, taken from the "time" intent extra and passed to loadVideo.
     */
    int mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_pop_up);
        // init must run before playback because it finds the views, and getTheLessonDetails must
        // run before playLessonOnFullScreen because it fills mVideoType and mVideoUrl.
        init();
        getTheLessonDetails();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // The window is sized to the display's full pixel width and height and centred, so the
        // player covers the whole screen.
        getWindow().setLayout(width, height);
        WindowManager.LayoutParams windParam = getWindow().getAttributes();
        windParam.gravity = Gravity.CENTER;
        getWindow().setAttributes(windParam);

        playLessonOnFullScreen(mVideoType, mVideoUrl);
    }

    private void init(){
        html5VideoPlayer = findViewById(R.id.html5Player);
        emptyVideoScreen = findViewById(R.id.emptyVideoScreen);
        fullScreenLessonBtn = findViewById(R.id.fullScreenLesson);

        SharedPreferences pref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Read from the app's shared preferences, defaulting to an empty string when the key is
        // absent.
        BaseUrl = pref.getString("baseUrl", "");

        initProgressBar();
    }

    private void initProgressBar(){
        progressBarForVideoPlayer = findViewById(R.id.loadingVideoPlayer);
        Wave wave = new Wave();
        progressBarForVideoPlayer.setIndeterminateDrawable(wave);
    }

    private void getTheLessonDetails(){
        // All four extras are read with getSerializableExtra. "time" must be present, because the
        // result is cast to Integer and unboxed to int, and a missing extra would throw
        // NullPointerException.
        mCourse = (Course) getIntent().getSerializableExtra("Course");
        mVideoType = (String) getIntent().getSerializableExtra("videoType");
        mVideoUrl = (String) getIntent().getSerializableExtra("videoUrl");
        mTime = (Integer) getIntent().getSerializableExtra("time");
    }

    private void playLessonOnFullScreen(String videoType, String videoUrl){
        // videoType must be non-null, and only the exact, case-sensitive value "YouTube" with a
        // non-empty URL plays. Anything else hides the HTML5 player and shows the placeholder
        // image.
        if(videoType.equals("YouTube") && !videoUrl.equals("")){
            playYouTubeVideo(mVideoUrl);
        }else{
            Toast.makeText(FullPopUp.this, "Proper Video " +
                    "URL is Missing", Toast.LENGTH_SHORT).show();
            html5VideoPlayer.setVisibility(View.GONE);
            emptyVideoScreen.setVisibility(View.VISIBLE);
        }
    }
    private void playYouTubeVideo(final String videoUrl) {
        myouTubePlayerView = findViewById(R.id.youtubePlayer);
        myouTubePlayerView.setVisibility(View.VISIBLE);
        // The first call starts asynchronous initialization of the view with the API key from
        // VideoConfig. The listeners are attached only after that succeeds, inside the callback.
        if(mYouTubePlayer == null) {
            mOnInitializedListener = new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                    mYouTubePlayer = youTubePlayer;
                    mYouTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
                    // Playback starts at mTime milliseconds, so a caller that passes the position
                    // it was at resumes from there.
                    youTubePlayer.loadVideo(videoUrl, mTime);
                    mYouTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onLoaded(String s) {

                        }

                        @Override
                        public void onAdStarted() {

                        }

                        @Override
                        public void onVideoStarted() {

                        }

                        @Override
                        public void onVideoEnded() {
                            Intent intent = new Intent(FullPopUp.this, PopUpActivity.class);
                            intent.putExtra("Course", mCourse);
                            intent.putExtra("videoType", "YouTube");
                            intent.putExtra("videoUrl", videoUrl);
                            intent.putExtra("time", -1);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {

                        }
                    });
                    mYouTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean b) {
                            // Only leaving fullscreen (b false) closes the screen. The result
                            // carries the player's current position in milliseconds so the caller
                            // can continue from the same point.
                            if(!b){
                                Intent intent = new Intent(FullPopUp.this, PopUpActivity.class);
                                intent.putExtra("Course", mCourse);
                                intent.putExtra("videoType", "YouTube");
                                intent.putExtra("videoUrl", videoUrl);
                                intent.putExtra("time", mYouTubePlayer.getCurrentTimeMillis());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                }
            };

            myouTubePlayerView.initialize(VideoConfig.getApiKey(), mOnInitializedListener);
        }else{
            // When a player already exists, the video is reloaded at mTime and both listeners are
            // registered again, with the same behaviour as in the first-time path.
            mYouTubePlayer.loadVideo(videoUrl, mTime);
            mYouTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String s) {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {

                }

                @Override
                public void onVideoEnded() {
                    Intent intent = new Intent(FullPopUp.this, PopUpActivity.class);
                    intent.putExtra("Course", mCourse);
                    intent.putExtra("videoType", "YouTube");
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("time", -1);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                }
            });
            mYouTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean b) {
                    if(!b){
                        Intent intent = new Intent(FullPopUp.this, PopUpActivity.class);
                        intent.putExtra("Course", mCourse);
                        intent.putExtra("videoType", "YouTube");
                        intent.putExtra("videoUrl", videoUrl);
                        intent.putExtra("time", mYouTubePlayer.getCurrentTimeMillis());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Replays through playYouTubeVideo. With an existing player, the video restarts from the
     * intent's mTime, not from the latest position.
     */
    public void fullScreenTheLesson(){
        playYouTubeVideo(mVideoUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position goes to a separate "PreviewTime" preferences file under key "time", and is
        // 0 if the player never initialized. commit writes synchronously, so the value is stored
        // before the pause completes.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                "PreviewTime", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int mTimePreview;
        if(mYouTubePlayer!=null) {
            mTimePreview = mYouTubePlayer.getCurrentTimeMillis();
        }
        else{
            mTimePreview = 0;
        }
        editor.putInt("time",mTimePreview);
        editor.commit();

    }
}
