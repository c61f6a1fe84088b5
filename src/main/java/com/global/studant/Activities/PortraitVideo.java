/*
 * Plays one lesson video full screen in ExoPlayer and reports the lesson as completed when
 * playback reaches the end. onCreate reads the video id, resume time, list positions and the JSON
 * lesson list from the intent extras. onStart builds a fresh player. onResume resolves a stream
 * URL for the video asynchronously, and getUrl then attaches, prepares and seeks the player. The
 * playback position lives in the static gTime across pause, back and saved state, and finishing a
 * lesson updates LessonActivity's static views and adapter.
 */
package com.global.studant.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.global.studant.Adapters.LessonAdapter;
import com.global.studant.JSONSchemas.CourseSchema;
import com.global.studant.JSONSchemas.LessonCompletionSchema;
import com.global.studant.JSONSchemas.LessonSchema;
import com.global.studant.Models.Section;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PortraitVideo extends AppCompatActivity {

    private ProgressBar progressBarPortrait;

    private PlayerView simpleExoPlayerView;
    private SimpleExoPlayer simpleExoPlayer;
    private MediaSource mediaSource;
    private DefaultHttpDataSourceFactory dataSourceFactory;
    private LoadControl loadControl;
    private RenderersFactory renderersFactory;

    /**
     * The video id read into videoUrl is appended to this prefix in onResume to form the page URL
     * handed to the extractor.
     */
    private static String youtubeLink = "https://www.youtube.com/watch?v=";
    /**
     * Static, so every instance of this screen shares it; it is overwritten from the "videourl"
     * extra in onCreate.
     */
    private static String videoUrl;

    private static final int RECOVERY_DIALOG_REQUEST = 1;
    public static boolean fromportrait = true;
    /**
     * Set to true when the lesson that just ended is the last entry in lessonsList; nothing in
     * this class resets it.
     */
    public static boolean nextSection = false;
    public static String videourl = "";
    public static String videoTitle = "";
    public static int posit = 0;
    /**
     * Seek target in milliseconds used by getUrl. It is overwritten by the intent extra, restored
     * state, onPause, onBackPressed and the end of playback.
     */
    public static int gTime = 0;
    /**
     * Filled from the extra keyed "selectionpos".
     */
    public static int sectionpos = 0;
    public static int positioninmain = 0 ;
    String BaseUrl;
    public static boolean isFromportrait = false;
    /**
     * Bundle key under which onSaveInstanceState stores the current position.
     */
    private static final String SAVED_TIME_KEY ="rohit" ;
    Bundle bundle = new Bundle();
    String MyCoursesJSONString = "";

    String lessonListJson;


    /**
     * Replaced in onCreate by the list decoded from the "lessonlist" extra; posit indexes into it
     * when playback ends.
     */
    ArrayList<LessonSchema> lessonsList = new ArrayList<>();
    boolean fullscreen = false;
    /**
     * Media usage and movie content type, passed to the player with audio focus handling turned
     * on.
     */
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage( C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait_video);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        simpleExoPlayerView = findViewById(R.id.exoPlayer);
        progressBarPortrait = findViewById(R.id.progressBarPortrait);

        int color = Color.parseColor("#37ABEC");
        progressBarPortrait.setIndeterminateTintList(ColorStateList.valueOf(color));

        videoUrl = getIntent().getStringExtra("videourl");

        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        BaseUrl = sharedPrefs.getString("baseUrl", "");


        // When there are no extras, the static fields keep whatever an earlier instance left in
        // them.
        bundle = getIntent().getExtras();
        if (bundle!= null) {
            videourl = bundle.getString("videourl");
            gTime= bundle.getInt("gTime");
            sectionpos=bundle.getInt("selectionpos");
            positioninmain=bundle.getInt("positioninmain");
            videoTitle = bundle.getString("videoTitle");
            posit = bundle.getInt("posit");
            lessonListJson = bundle.getString("lessonlist");

            Type lessonListType = new TypeToken<ArrayList<LessonSchema>>(){}.getType();
            // Gson returns null for a null JSON string, so a missing "lessonlist" extra leaves
            // lessonsList null.
            lessonsList = new Gson().fromJson(lessonListJson, lessonListType);

            if(savedInstanceState!=null) {
                // A restored position wins over the extra and is moved back 100 ms, so a saved
                // 5000 becomes a seek to 4900.
                gTime = savedInstanceState.getInt(SAVED_TIME_KEY)-100;
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The HTTP user agent is built from the app's visible label.
        dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getApplicationInfo().loadLabel(getPackageManager()).toString()));
        // Buffers between 25 s and 50 s of media, starts playback after 1.5 s is buffered and
        // resumes after a rebuffer once 2 s is available.
        loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(25 * 1000, 50 * 1000, 1500, 2000)
                .createDefaultLoadControl();

        // Extension renderers are preferred over the platform decoders when both can play a track.
        renderersFactory = new DefaultRenderersFactory(this)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        // A new player is built on every onStart because onStop releases the previous one.
        simpleExoPlayer = new SimpleExoPlayer.Builder(this,renderersFactory)
                .setLoadControl(loadControl)
                .build();
        simpleExoPlayer.setAudioAttributes(audioAttributes,true);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // On first launch the view has no player. After a stop and start the view still holds the
        // released old instance, so the check fails and the stream URL is resolved again.
        if (simpleExoPlayerView.getPlayer() != simpleExoPlayer)
            getYoutubeDownloadUrl(youtubeLink + videoUrl);

        isFromportrait = true ;
        fromportrait = true;

    }

    @SuppressLint("StaticFieldLeak")
    private void getYoutubeDownloadUrl(String youtubeLink) {
        // Extraction runs in the background; the callback does nothing when ytFiles is null, so
        // the progress bar then stays visible.
        new YouTubeExtractor(this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                if (ytFiles != null) {
                    // Walks the formats in key order and takes the first one whose height is -1 or
                    // at least 360. For heights 240, 360 and 720 in that order, the 360 entry is
                    // chosen. If none matches, nothing is played.
                    for (int i = 0; i < ytFiles.size(); i++) {
                        YtFile ytFile = ytFiles.get(ytFiles.keyAt(i));
                        if (ytFile.getFormat().getHeight() == -1 || ytFile.getFormat().getHeight() >= 360) {
                            getUrl(ytFile.getUrl());
                            break;
                        }
                    }
                }
            }
        }.extract(youtubeLink, true, true);
    }

    private void getUrl(String url) {

        Uri uri = Uri.parse(url);
        try {
            // Builds a single-file progressive source from the resolved URL, using the HTTP
            // factory created in onStart.
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            simpleExoPlayer.setAudioAttributes(audioAttributes,true);
            simpleExoPlayerView.setPlayer(simpleExoPlayer);
            // Preparing comes before the seek below, so playback starts at gTime rather than at
            // zero.
            simpleExoPlayer.prepare(mediaSource);
            // A new listener is added on every call to getUrl.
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
                    // The spinner stays until the first ready state, then the player view is shown
                    // in its place.
                    if(playbackState==Player.STATE_READY){
                        progressBarPortrait.setVisibility(View.GONE);
                        simpleExoPlayerView.setVisibility(View.VISIBLE);
                    }

                    else if(playbackState==Player.STATE_ENDED){
                            // Reports the lesson at posit as completed; the server call runs in
                            // the background while this screen closes.
                            ToggleLessonCompletionStatus(lessonsList.get(posit),true);
                            // Keeps the end position minus 30 ms in gTime.
                            gTime = (int) simpleExoPlayer.getCurrentPosition()-30;
                            LessonActivity.adapter.notifyDataSetChanged();
                            // posit is zero-based, so with five lessons posit 4 is the last one
                            // and sets nextSection.
                            if (posit+1 == lessonsList.size()){
                                nextSection = true;
                            }
                            // Calls the base class directly, so this class's onBackPressed, which
                            // saves the position and stops the player, is skipped.
                            PortraitVideo.super.onBackPressed();
                    }
                }
                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }
                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }
                @Override
                public void onPositionDiscontinuity(int reason) {

                }
            });
            // Autoplays once ready, then jumps to the saved time; the skip buttons move 10 s each
            // way.
            simpleExoPlayer.setPlayWhenReady(true);
            simpleExoPlayer.seekTo(gTime);
            simpleExoPlayerView.setFastForwardIncrementMs(10000);
            simpleExoPlayerView.setRewindIncrementMs(10000);
        } catch (Exception e) {
            progressBarPortrait.setVisibility(View.GONE);
            Toast.makeText(PortraitVideo.this, "Some error occurred", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {

        if(!Helpers.isEmpty(simpleExoPlayer)){
            // Records the position 10 ms earlier than the current one so playback resumes slightly
            // before the pause point.
            gTime = (int) simpleExoPlayer.getCurrentPosition()-10;
        }
        super.onPause();

    }


    /**
     * Scans LessonActivity's sections in order, counting the section index and the lesson index
     * within each section. When a lesson id matches, both indexes are written into LessonAdapter's
     * static fields. The break leaves only the inner loop, while the outer count keeps running.
     */
    private void findpositioninrecyclerview(LessonSchema eachLesson) {
        int headingpos = 0;
        for (Section section : LessonActivity.mSections) {

            int lessonpos = 0;
            for (LessonSchema lessonObj : section.getmLesson()) {

                if (eachLesson.getId().equals(lessonObj.getId())) {
                    LessonAdapter.currentSectionPosition = headingpos;
                    LessonAdapter.currentLessonPosition = lessonpos;
                    break;
                }
                lessonpos += 1;
            }
            headingpos += 1;
        }
    }

    /**
     * Sets the completion flag on the given lesson, then posts 1 or 0 for its id with the stored
     * user token. The request is asynchronous, so the method returns before the server answers.
     * The response updates LessonActivity's count text and progress bar.
     */
    public int ToggleLessonCompletionStatus(final LessonSchema eachLesson, final boolean lessonCompletionStatus) {
        final int lessonCompletionStatusInt;
        if (lessonCompletionStatus == true) {
            eachLesson.setIsCompleted(1);
            lessonCompletionStatusInt = 1; // convert to int in order to be in the format the api call expects, with 1 signifying completed state and 0 for not
        } else {
            eachLesson.setIsCompleted(0);
            lessonCompletionStatusInt = 0;
        }
        final SharedPreferences sharedPref = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // Falls back to the literal "loggedOut" when no token has been stored.
        String userToken = sharedPref.getString("userToken", "loggedOut");

        // Save the user's progress on the server
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        Api client = retrofit.create(Api.class);
        Call<LessonCompletionSchema> call = client.saveCourseProgress(userToken, eachLesson.getId(), lessonCompletionStatusInt);
        call.enqueue(new Callback<LessonCompletionSchema>() {
            @Override
            public void onResponse(Call<LessonCompletionSchema> call, Response<LessonCompletionSchema> response) {
                // A response without a body, such as an error status, changes no view and shows no
                // toast.
                if (response != null && response.body() != null) {
                    final LessonCompletionSchema lessonCompletionSchema = response.body();
                    // Uses the server's counts, giving for example "3/10 Lessons are completed",
                    // and its progress value truncated to an int.
                    LessonActivity.courseCompletionNumberOutOfTotal.setText(lessonCompletionSchema.getNumberOfCompletedLessons() + "/" + lessonCompletionSchema.getNumberOfLessons() + " Lessons are completed");
                    LessonActivity.courseCompletionProgressBar.setProgress(lessonCompletionSchema.getCourseProgress().intValue());
                    // Quiz lessons update the progress views without a toast.
                    if (!eachLesson.getLessonType().equals("quiz")) {
                        if (lessonCompletionStatus == true)
                            Toast.makeText(PortraitVideo.this, "Marked as Completed", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(PortraitVideo.this, "Marked as Incompleted", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<LessonCompletionSchema> call, Throwable t) {
                Toast.makeText(PortraitVideo.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
        return 12;
    }

    /**
     * Fetches the user's courses and stores them as one JSON string twice: in a file under the
     * app's external "MyFileStorage" directory and in shared preferences under "Courses". On a
     * failed request it calls itself again, so the fetch is retried at once.
     */
    public void updateMyCourses() {

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String userToken = sharedPref.getString("userToken", "loggedOut");
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        Api client = retrofit.create(Api.class);
        Call<List<CourseSchema>> call = client.getMyCourses(userToken);
        call.enqueue(new Callback<List<CourseSchema>>() {
            @Override
            public void onResponse(Call<List<CourseSchema>> call, Response<List<CourseSchema>> response) {
                if (response!=null) {
                    Log.d("Size of response", response.toString());
                    List<CourseSchema> myCourses = response.body();
                    if(myCourses!=null) {
                        final SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
                        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                        MyCoursesJSONString = new Gson().toJson(myCourses);
                        // The file is named after the stored user id, so a missing id gives
                        // "0.txt".
                        String userFileId = sharedPref.getInt("userId", 0) + ".txt";
                        File myFile = new File(getExternalFilesDir("MyFileStorage"), userFileId);
                        try {
                            FileOutputStream fos = new FileOutputStream(myFile);
                            fos.write(MyCoursesJSONString.getBytes());
                            fos.close();
                        } catch (IOException e) {
                            // A failed file write is only logged; the preference copy below is
                            // still saved.
                            e.printStackTrace();
                        }
                        sharedPrefEditor.putString("Courses", MyCoursesJSONString);
                        // commit writes synchronously before returning.
                        sharedPrefEditor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<CourseSchema>> call, Throwable t) {
                Log.d("In My course Videos", "My Courses Fetch Failed") ;
                updateMyCourses();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);



    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){

        // Saves the exact position in milliseconds; onCreate restores it 100 ms earlier.
        savedInstanceState.putInt(SAVED_TIME_KEY,(int) simpleExoPlayer.getCurrentPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if(!Helpers.isEmpty(simpleExoPlayer)){
            // Unlike the other places that store gTime, this one keeps the exact position with no
            // offset.
            gTime = (int) simpleExoPlayer.getCurrentPosition();
            simpleExoPlayer.stop();
        }
        super.finish();
        super.onBackPressed();

    }

    @Override
    protected void onStop() {

        super.onStop();

        // Releasing the player here makes the view's reference stale, which is what makes onResume
        // load the stream again.
        if(!Helpers.isEmpty(simpleExoPlayer))
            simpleExoPlayer.release();

    }

}
