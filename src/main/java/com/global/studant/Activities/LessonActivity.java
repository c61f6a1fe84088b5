/*
 * Shows one enrolled course's lessons and plays them in sequence. Startup reads the course and
 * stored settings, fetches the sections over Retrofit, and flattens every lesson into lessonsList,
 * with a matching videos list of YouTube ids or the "not video" marker, before building the
 * section list. When the adapter passes a lesson back through PassLesson, the screen switches to
 * the YouTube player, the attachment area or the quiz panel. For videos, a playlist is built from
 * that lesson onward, and each onVideoEnded marks the lesson complete on the server and advances.
 * Many fields are public static, so their values outlive one instance and other classes can reach
 * them.
 */
package com.global.studant.Activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.github.ybq.android.spinkit.style.Wave;
import com.global.studant.Adapters.LessonAdapter;
import com.global.studant.Adapters.SectionAdapter;
import com.global.studant.JSONSchemas.CourseSchema;
import com.global.studant.JSONSchemas.LessonCompletionSchema;
import com.global.studant.JSONSchemas.LessonSchema;
import com.global.studant.JSONSchemas.SectionSchema;
import com.global.studant.Models.Course;
import com.global.studant.Models.MyCourse;
import com.global.studant.Models.Section;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
import com.global.studant.Utils.VideoConfig;
import com.google.android.material.card.MaterialCardView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LessonActivity extends YouTubeBaseActivity implements SectionAdapter.PassLessonToActivity {
    private static final String TAG = "LessonActivity";
    RelativeLayout lessonView;
    private TextView courseTitle;
    /**
     * These two views are static, so code outside this instance can update the completion header.
     * init rebinds them to the current layout on every onCreate, and ToggleLessonCompletionStatus
     * rewrites them from each server response.
     */
    public static TextView courseCompletionNumberOutOfTotal;
    public static ProgressBar courseCompletionProgressBar;
    RelativeLayout downloadAttachmentArea;
    RelativeLayout quizStuffs;
    TextView quizTitle;
    Button startQuiz;
    Button moreButton;
    TextView attachmentTitle;
    Button downloadAttachmentButton;
    Button viewAttachmentButton;
    LinearLayout linearlayout;
    /**
     * The adapter is rebuilt by initSectionRecyclerView on each call. mSections is replaced with a
     * fresh list at the start of getAllSections, so any earlier reference to it keeps the old
     * object.
     */
    public static SectionAdapter adapter;
    public static ArrayList<Section> mSections = new ArrayList<>();
    private ProgressBar progressBar, progressBarForVideoPlayer;
    RecyclerView sectionRecyclerView;
    VideoView html5VideoPlayer;
    YouTubePlayerView youtubePlayer;
    WebView vimeoWebViewPlayer;
    ImageView emptyVideoScreen,rewind_button,forward_button,portraitmodebutton;
    private MyCourse mCourse;
    private String BaseUrl;
    /**
     * The download destination built by downloadAttachment. It is only set once a download has
     * been started.
     */
    File pdf_File;
    LessonSchema mLesson;
    /**
     * Not a copy: the end of onCreate points this at the same list object that getAllSections
     * created, which the asynchronous response later fills. findpositioninrecyclerview searches
     * it.
     */
    ArrayList<Section> mSectionscopy=new ArrayList<>();
    YouTubePlayer mYouTubePlayer;
    Dialog mDialog;
    YouTubePlayer.OnInitializedListener mOnInitializedListener;
    private OrientationEventListener orientationEventListener;
    /**
     * Start offset in milliseconds, read from the "YTube" preferences key "curTime" (default 0).
     * PassLesson resets it to 0, and the gTime parameter of playYouTubeVideo shadows it.
     */
    private int gTime = 0;
    private String apiKey, youtubeVideoId;
    private Integer quiz_id;
    int size=0;

    Bundle bz=new Bundle();
    /**
     * Filled in the same order as lessonsList, so index i of one matches index i of the other. An
     * empty video URL stores "not video"; any other URL stores what extractYoutubeId returns.
     * Example: lessons A (video), B (pdf with empty URL), C (video) give [idA, "not video", idC].
     */
    ArrayList<String> videos=new ArrayList<>();
    /**
     * Every lesson of every section, in section order then lesson order. It is cleared at the
     * start of each sections response before being refilled.
     */
    ArrayList<LessonSchema> lessonsList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Must run first: it binds the views, reads BaseUrl and registers the download receiver.
        // Its call to initViewElement also sets mCourse, which getAllSections dereferences when it
        // builds the request.
        init();
        flag=0;
        sectionpos=0;
        // Clearing this flag makes the next PassLesson treat its lesson as a fresh selection
        // rather than a return from the portrait player.
        PortraitVideo.fromportrait=false;
        // Fills the title and completion header from the "Course" extra, before the asynchronous
        // section request has answered.
        getCourseObject();
        getAllSections();
        initViewElement();
        // Sizes the window to the full display in pixels and centres it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        getWindow().setLayout(width, height);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity= Gravity.CENTER;
        getWindow().setAttributes(wmlp);
        progressBar.setVisibility(View.GONE);
        // getAllSections has already replaced mSections synchronously, so this alias refers to the
        // list its callback will fill.
        mSectionscopy=mSections;
    }

    /**
     * Binds every view and resets the static cursors. The LessonAdapter positions go back to 0, so
     * the first lesson of the first section starts as current.
     */
    private void init() {
        mark=0;
        LessonAdapter.currentSectionPosition=0;
        LessonAdapter.currentLessonPosition=0;
        lessonView=findViewById(R.id.lesson);
        courseTitle = findViewById(R.id.courseTitle);
        courseCompletionNumberOutOfTotal = findViewById(R.id.courseCompletionNumberOutOfTotal);
        courseCompletionProgressBar = findViewById(R.id.courseCompletionProgressBar);
        sectionRecyclerView = findViewById(R.id.sectionRecyclerView);
        html5VideoPlayer = findViewById(R.id.html5Player);
        youtubePlayer = findViewById(R.id.youtubePlayer);
        vimeoWebViewPlayer = findViewById(R.id.videoPlayerWebView);
        linearlayout = findViewById(R.id.linearlayout);
        emptyVideoScreen = findViewById(R.id.emptyVideoScreen);
        rewind_button=findViewById(R.id.rewind_button);
        forward_button=findViewById(R.id.forward_button);
        portraitmodebutton=findViewById(R.id.portraitmodebutton);
        downloadAttachmentArea = findViewById(R.id.downloadAttachmentArea);
        attachmentTitle = findViewById(R.id.attachmentTitle);
        downloadAttachmentButton = findViewById(R.id.downloadAttachmentButton);
        viewAttachmentButton = findViewById(R.id.viewAttachmentButton);
        moreButton = findViewById(R.id.moreButton);
        quizTitle = findViewById(R.id.quizTitle);
        startQuiz = findViewById(R.id.startQuiz);
        quizStuffs = findViewById(R.id.quizStuffs);
        // BaseUrl defaults to "", and userid defaults to 0 when nothing is stored. Every Retrofit
        // call in this class appends "api/" to BaseUrl.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        BaseUrl = sharedPreferences.getString("baseUrl", "");
        userid=sharedPreferences.getInt("userId",0);
        // Hidden until the sections arrive or a video starts. Both of those paths make it visible
        // again.
        linearlayout.setVisibility(View.INVISIBLE);
        initProgressBar();
        initViewElement();
        initBroadcastReceiver();
    }

    /**
     * Reads the launch extras and the saved playback time. The whole read shares one try block: if
     * the "fullReturn" extra is absent, unboxing the null Boolean throws NullPointerException. The
     * catch then prints it, fullReturn keeps its current value (false on a first run), and gTime
     * is not read.
     */
    private void initViewElement() {
        try {
            mCourse = (MyCourse) getIntent().getSerializableExtra("Course");
            mVideoType = (String) getIntent().getSerializableExtra("videoType");
            mVideoUrl = (String) getIntent().getSerializableExtra("videoUrl");
            fullReturn = (Boolean) getIntent().getSerializableExtra("fullReturn");
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("YTube", MODE_PRIVATE);
            gTime = sharedPref.getInt("curTime", 0);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        // Assigning a new listener replaces the one set by any earlier call, so repeated calls
        // from init, onCreate and onResume leave a single handler.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdialog();
            }
        });
    }

    /**
     * Builds a new untitled dialog on each tap. Both cards fetch the full course by id with an
     * action word, show the spinner and dismiss the dialog; the network callback then opens
     * details or a share sheet.
     */
    private void showdialog() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.more_option_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        MaterialCardView coursedetailcard = mDialog.findViewById(R.id.coursedetail);
        MaterialCardView shareablecard = mDialog.findViewById(R.id.sharecourse);

        coursedetailcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCourseObjectById("details");
                progressBar.setVisibility(View.VISIBLE);
                mDialog.dismiss();
            }
        });

        shareablecard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCourseObjectById("share");
                progressBar.setVisibility(View.VISIBLE);
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * getInt returns 0 when the "course_id" extra is missing. The response is mapped into a Course
     * and then dispatched on the action string. Any action other than "details" or "share" only
     * hides the spinner.
     */
    private void getCourseObjectById(String action) {
        int courseId = getIntent().getExtras().getInt("course_id");
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<CourseSchema> call = api.getCourseObject(courseId);
        call.enqueue(new Callback<CourseSchema>() {
            @Override
            public void onResponse(Call<CourseSchema> call, Response<CourseSchema> response) {
                if (response != null) {
                    CourseSchema responseData = response.body();
                    Course course = null;
                    // With a null body no Course is built and nothing is opened, but the spinner
                    // below is still hidden.
                    if (responseData != null) {
                        course = new Course(
                                responseData.getId(),
                                responseData.getTitle(),
                                responseData.getThumbnail(),
                                responseData.getLanguage(),
                                responseData.getPrice(),
                                responseData.getInstructorName(),
                                responseData.getRating(),
                                responseData.getNumberOfRatings(),
                                responseData.getTotalEnrollment(),
                                responseData.getShareableLink(),
                                responseData.getCourseOverviewProvider(),
                                responseData.getCourseOverviewUrl());

                        if (action.equals("details")) {
                            switchToCourseDetailsActivity(course);
                        } else if (action.equals("share")) {
                            shareThisCourse(course.getTitle(), course.getShareableLink());
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CourseSchema> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A plain-text ACTION_SEND: the course title as subject, the shareable link as body, shown
     * through a system chooser.
     */
    private void shareThisCourse(String title, String link) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    private void switchToCourseDetailsActivity(Course course) {
        Intent intent = new Intent(this, CourseDetailsActivity.class);
        intent.putExtra("Course", course);
        startActivity(intent);
    }

    /**
     * Fetches the sections for mCourse with the stored token (default "loggedOut"). The response
     * rebuilds mSections, lessonsList and videos, then recreates the adapter. A null body triggers
     * up to three requests in total, counted by the instance field count, which nothing here
     * resets.
     */
    private void getAllSections() {
        progressBar.setVisibility(View.VISIBLE);
        // Replaced synchronously, before the request is queued. onCreate relies on this when it
        // aliases mSectionscopy right after this call returns.
        mSections = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        String userToken = sharedPreferences.getString("userToken", "loggedOut");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<SectionSchema>> call = api.getAllSections(userToken, mCourse.getId());
        call.enqueue(new Callback<List<SectionSchema>>() {
            @Override
            public void onResponse(Call<List<SectionSchema>> call, Response<List<SectionSchema>> response) {
                if (response != null) {
                    lessonsList.clear();
                    List<SectionSchema> responseData = response.body();
                    if (responseData != null) {
                        mSections.clear();
                        // Each SectionSchema becomes a Section model, and its lessons are appended
                        // to lessonsList. This keeps the flattened order section by section.
                        for (SectionSchema eachSection : responseData) {
                            mSections.add(new Section(
                                    eachSection.getId(),
                                    eachSection.getTitle(),
                                    eachSection.getLessons(),
                                    eachSection.getCompletedLessonNumber(),
                                    eachSection.getTotalDuration(),
                                    eachSection.getLessonCounterStarts(),
                                    eachSection.getLessonCounterEnds()));

                            for (int i = 0; i < eachSection.getLessons().size(); i++) {
                                if (eachSection.getLessons() != null) {
                                    lessonsList.add(eachSection.getLessons().get(i));
                                }
                            }
                        }

                        // Builds videos in lockstep with lessonsList. PassLesson checks for a null
                        // id from extractYoutubeId; "not video" marks lessons that have no URL at
                        // all.
                        for(LessonSchema ls:lessonsList){
                            if(ls.getVideoUrl().isEmpty()){
                                videos.add("not video");
                            }
                            else{
                                videos.add(VideoConfig.extractYoutubeId(ls.getVideoUrl()));
                            }
                        }
                    } else {
                        // Trace: first null body gives count 1, so retry; second gives 2, so
                        // retry; third gives 3, which shows "Unable to fetch data". A retry swaps
                        // in a new empty mSections, and the lines after this block still rebuild
                        // the list from it.
                        count++;
                        if (count < 3) getAllSections();
                        if (count == 3) {
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LessonActivity.this, "Unable to fetch data", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs on both the success and null-body paths, so the list and controls
                    // become visible either way.
                    sectionRecyclerView.setVisibility(View.VISIBLE);
                    linearlayout.setVisibility(View.VISIBLE);
                    initSectionRecyclerView(true);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<SectionSchema>> call, Throwable t) {
                // A transport failure only hides the spinner; it is not retried.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initProgressBar() {
        // Replaces the default indeterminate drawables with SpinKit animations: a circle for the
        // page spinner and a wave for the player spinner.
        Sprite circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
        progressBarForVideoPlayer = findViewById(R.id.loadingVideoPlayer);
        Sprite wave = new Wave();
        progressBarForVideoPlayer.setIndeterminateDrawable(wave);
    }

    /**
     * Creates a new adapter over the current mSections with this activity as its lesson callback.
     * The restored flag is passed through unchanged.
     */
    private void initSectionRecyclerView(boolean restored) {
        adapter = new SectionAdapter(getApplicationContext(), mSections, this, restored);
        sectionRecyclerView.setAdapter(adapter);
        sectionRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    /**
     * Example header: 3 completed of 10 gives "3/10 Lessons are completed", and the bar is set to
     * getCourseCompletion. If the extra is missing, the exception is printed and the header keeps
     * its layout text.
     */
    private void getCourseObject() {
        try {
            mCourse = (MyCourse) getIntent().getSerializableExtra("Course");
            courseTitle.setText(mCourse.getTitle());
            String coursesCompletionStatus = mCourse.getTotalNumberOfCompletedLessons() + "/" + mCourse.getTotalNumberOfLessons() + " Lessons are completed";
            courseCompletionNumberOutOfTotal.setText(coursesCompletionStatus);
            courseCompletionProgressBar.setProgress(mCourse.getCourseCompletion());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Public with a View parameter, matching what a layout's android:onClick needs. It calls
     * super.onBackPressed directly, so this class's onBackPressed logic (receiver unregister,
     * clearing "curTime") is skipped. The receiver is still unregistered in onDestroy.
     */
    public void handleBackButton(View v) {
        super.onBackPressed();
    }

    /**
     * The view holder of the lesson most recently passed in. Auto-advance hands it back to
     * PassLesson when the playlist reaches a non-video lesson.
     */
    LessonAdapter.ViewHolder la;
    @Override
    public void PassLesson(final LessonSchema eachLesson,LessonAdapter.ViewHolder mla) {
            la=mla;
            mLesson = eachLesson;
            // Releasing and clearing the player makes playYouTubeVideo initialise a fresh player
            // with new listeners, rather than reusing one whose callbacks capture the old
            // videoUrl.
            if (mYouTubePlayer != null) {
                mYouTubePlayer.release();
                mYouTubePlayer = null;
            }
            // Resets the playlist and its cursor, so curr_title 0 is always the first entry built
            // below.
            if(!curr_videos.isEmpty()){
                curr_videos.clear();
                curr_titles.clear();
                curr_title=0;
            }
            // Finds the lesson's section by matching toString values. break leaves only the inner
            // loop, so k keeps counting sections. Example: a match in the third section sets
            // sectionpos to 2, unless the portrait flag is set. found becomes 1 only on a match,
            // which unlocks the portrait button.
            k=0;
            for(Section s:mSections){
                for(LessonSchema ls:s.getmLesson()){
                    if(eachLesson.toString().equals(ls.toString())){
                        if(!PortraitVideo.fromportrait){
                            sectionpos=k;
                        }
                        found=1;
                        break;
                    }
                }
                k++;
            }
            // Returning from the portrait player keeps the section index PortraitVideo holds,
            // rather than the one just computed.
            if(PortraitVideo.fromportrait){
                sectionRecyclerView.smoothScrollToPosition(PortraitVideo.sectionpos);
            }
            switch (eachLesson.getLessonType()) {
                case "video":
                    // The video branch runs when the lesson is of type "html5" with a non-empty
                    // URL, or whenever this is a return from portrait. Every other video lesson
                    // falls to the "Proper Video URL is Missing" screen.
                    if ((eachLesson.getVideoType().equals("html5") && !eachLesson.getVideoUrl().equals("")) ||PortraitVideo.fromportrait) {
                        if (!fullReturn) {
                            courseTitle.setText(eachLesson.getTitle());
                            gTime = 0;
                           // pos is where the playlist starts in lessonsList: either the position
                           // PortraitVideo carried back, or the index of this lesson found through
                           // indexOf.
                           if(PortraitVideo.fromportrait)pos=PortraitVideo.positioninmain;
                           else{
                               pos=lessonsList.indexOf(mLesson);
                           }
                            // The playlist keeps "not video" entries here. Example: videos [a,
                            // "not video", c] with pos 0 gives curr_videos [a, "not video", c,
                            // "not video"] and curr_titles [A, B, C]. The titles list has no
                            // trailing marker, so it is one entry shorter.
                            for(int i=pos;i<lessonsList.size();i++){
                               curr_videos.add(videos.get(i));
                               curr_titles.add(lessonsList.get(i).getTitle());
                            }
                            // The trailing marker means advancing past the last entry reads "not
                            // video" and hands off to PassLesson, instead of loading a missing id.
                            curr_videos.add("not video");
                            if(PortraitVideo.fromportrait){
                                playYouTubeVideo(PortraitVideo.videourl, PortraitVideo.gTime);
                                courseTitle.setText(PortraitVideo.videoTitle);
                            }else if(VideoConfig.extractYoutubeId(eachLesson.getVideoUrl())==null){
                                pos++;
                                String vidUrl=curr_videos.get(++curr_title);
                                playYouTubeVideo(vidUrl,0);
                            }
                            else{
                                String vidUrl=VideoConfig.extractYoutubeId(eachLesson.getVideoUrl());
                                playYouTubeVideo(vidUrl,0);
                                Log.d("vidUrl",VideoConfig.extractYoutubeId(eachLesson.getVideoUrl()));
                            }
                        } else {
                            // Entry from an intent with fullReturn set: the playlist starts at the
                            // index of mVideoUrl in videos and keeps only real ids. fullReturn is
                            // then cleared, so later selections take the normal branch.
                            int hopon=videos.indexOf(mVideoUrl);
                            courseTitle.setText(lessonsList.get(hopon).getTitle());
                            for(int i=hopon;i<lessonsList.size();i++){
                                if(!videos.get(i).equals("not video")){
                                    curr_videos.add(videos.get(i));
                                    curr_titles.add(lessonsList.get(i).getTitle());
                                }
                            }
                            curr_videos.add("not video");
                            fullReturn = false;
                            playYouTubeVideo(mVideoUrl, 0);
                        }
                    } else {
                        Toast.makeText(this, "Proper Video URL is Missing", Toast.LENGTH_SHORT).show();
                        youtubePlayer.setVisibility(View.GONE);
                        html5VideoPlayer.setVisibility(View.GONE);
                        quizStuffs.setVisibility(View.GONE);
                        emptyVideoScreen.setVisibility(View.VISIBLE);
                    }
                    break;
                case "other":
                    // Attachment lessons: the view button marks the lesson complete, then opens
                    // PdfViewActivity with the attachment URL. The adapter is refreshed after the
                    // local isCompleted change.
                    courseTitle.setText(mLesson.getTitle());
                    attachmentTitle.setText("View " + mLesson.getAttachment());
                    viewAttachmentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToggleLessonCompletionStatus(eachLesson,true);
                            Intent pdfViewIntent = new Intent(LessonActivity.this, PdfViewActivity.class);
                            pdfViewIntent.putExtra("lessonUrl", mLesson.getAttachmentUrl());
                            adapter.notifyDataSetChanged();
                            startActivity(pdfViewIntent);
                        }
                    });
                    downloadAttachmentButton.setVisibility(View.GONE);
                    linearlayout.setVisibility(View.GONE);
                    // The download button stays hidden unless MainActivity.allow_pdf_download is
                    // exactly "1"; a null value also keeps it hidden.
                    if(MainActivity.allow_pdf_download!=null) {
                        if (MainActivity.allow_pdf_download.equals("1")) {
                            downloadAttachmentButton.setVisibility(View.VISIBLE);
                        }
                    }
                    downloadAttachmentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadAttachment();
                        }
                    });
                    youtubePlayer.setVisibility(View.GONE);
                    html5VideoPlayer.setVisibility(View.GONE);
                    quizStuffs.setVisibility(View.GONE);
                    downloadAttachmentArea.setVisibility(View.VISIBLE);
                    break;
                case "quiz":
                    // getIsCompleted of 1 labels the button "Retake Quiz".
                    if (eachLesson.getIsCompleted() == 1) startQuiz.setText("Retake Quiz");
                    else startQuiz.setText("Start Quiz");
                    progressBarForVideoPlayer.setVisibility(View.VISIBLE);
                    youtubePlayer.setVisibility(View.GONE);
                    html5VideoPlayer.setVisibility(View.GONE);
                    linearlayout.setVisibility(View.GONE);
                    downloadAttachmentArea.setVisibility(View.GONE);
                    quizStuffs.setVisibility(View.VISIBLE);
                    quizTitle.setText(eachLesson.getTitle());
                    courseTitle.setText(mLesson.getTitle());
                    // Opens QuizActivity with request code 1 and hides the lesson view behind the
                    // spinner; onResume restores both. The quiz is marked completed as soon as it
                    // is opened, and onActivityResult does not read the result.
                    startQuiz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent quizIntent = new Intent(LessonActivity.this, QuizActivity.class);
                            quiz_id = eachLesson.getId();
                            quizIntent.putExtra("lessonId", eachLesson.getId());
                            startActivityForResult(quizIntent, 1);
                            lessonView.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            ToggleLessonCompletionStatus(eachLesson, true);
                            startQuiz.setText("Retake Quiz");
                            adapter.notifyDataSetChanged();
                        }
                    });
                    progressBarForVideoPlayer.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        protected void onResume() {
            super.onResume();
            progressBar.setVisibility(View.INVISIBLE);
            lessonView.setVisibility(View.VISIBLE);
            if (PortraitVideo.fromportrait) {
                mYouTubePlayer.setFullscreen(false);
                linearlayout.setVisibility(View.INVISIBLE);
                getCourseObject();
                initSectionRecyclerView(true);
                initViewElement();
                if(!PortraitVideo.nextSection){
                    sectionRecyclerView.smoothScrollToPosition(PortraitVideo.sectionpos);
                }
                else sectionRecyclerView.smoothScrollToPosition(PortraitVideo.sectionpos+1);
            }
        }

        @Override
        public int ToggleLessonCompletionStatus(final LessonSchema eachLesson, final boolean lessonCompletionStatus) {
            int resultStatus = 12;
            int lessonStatus = 0;
            if (lessonCompletionStatus) lessonStatus = 1;
            eachLesson.setIsCompleted(lessonStatus);
            progressBar.setVisibility(View.VISIBLE);
            SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
            String userToken = sharedPreferences.getString("userToken", "loggedOut");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            Call<LessonCompletionSchema> call = api.saveCourseProgress(userToken, eachLesson.getId(), lessonStatus);
            call.enqueue(new Callback<LessonCompletionSchema>() {
                @Override
                public void onResponse(Call<LessonCompletionSchema> call, Response<LessonCompletionSchema> response) {
                    if (response != null && response.body() != null) {
                        LessonCompletionSchema responseData = response.body();
                        String coursesCompletionStatus = responseData.getNumberOfCompletedLessons() + "/" + responseData.getNumberOfLessons() + " Lessons are completed";
                        courseCompletionNumberOutOfTotal.setText(coursesCompletionStatus);
                        courseCompletionProgressBar.setProgress(responseData.getCourseProgress());
                        progressBar.setVisibility(View.GONE);
                        // Quiz lessons get no toast, because this runs each time a quiz is opened.
                        if (!eachLesson.getLessonType().equals("quiz")) {
                            if (lessonCompletionStatus) {
                                Toast.makeText(LessonActivity.this, "Marked as Completed", Toast.LENGTH_SHORT).show();
                            } else {

                                Toast.makeText(LessonActivity.this, "Marked as Incompleted", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(LessonActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<LessonCompletionSchema> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(LessonActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                }
            });
            return resultStatus;
        }

        /**
         * Shows the player area and hides the attachment and quiz panels. The id is stored in
         * youtubeVideoId because, on first use, loading waits for the asynchronous initialise
         * callback. With no player, the view is initialised with the API key. Otherwise the
         * existing player loads the id at once and gets a new state listener.
         */
        private void playYouTubeVideo(final String videoUrl, final int gTime) {
            // Clearing the flag here makes any later PassLesson run a normal selection, until the
            // portrait button sets it again.
            PortraitVideo.fromportrait=false;
            youtubeVideoId = videoUrl;
            downloadAttachmentArea.setVisibility(View.GONE);
            quizStuffs.setVisibility(View.GONE);
            html5VideoPlayer.setVisibility(View.VISIBLE);
            vimeoWebViewPlayer.setVisibility(View.GONE);
            youtubePlayer.setVisibility(View.VISIBLE);
            sectionRecyclerView.setVisibility(View.VISIBLE);
            if (mYouTubePlayer == null) {
                mOnInitializedListener = new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                        mYouTubePlayer = youTubePlayer;
                        mYouTubePlayer.setFullscreen(false);
                        mYouTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                        // gTime here is this method's parameter: the start offset in milliseconds
                        // for loadVideo.
                        mYouTubePlayer.loadVideo(youtubeVideoId, gTime);
                        mYouTubePlayer.setFullscreen(false);
                        // Keeps the fullscreen field in step with the player. onVideoEnded and
                        // onBackPressed branch on it.
                        youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                            @Override
                            public void onFullscreen(boolean b) {
                                fullscreen=b;
                            }
                        });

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

                            // Controls appear only once playback starts, so the seek and portrait
                            // handlers always have a loaded player.
                            // FULLSCREEN_FLAG_CONTROL_ORIENTATION lets the player change screen
                            // orientation on entering or leaving fullscreen.
                            @Override
                            public void onVideoStarted() {
                                rewind_button.setVisibility(View.VISIBLE);
                                forward_button.setVisibility(View.VISIBLE);
                                linearlayout.setVisibility(View.VISIBLE);
                                portraitmodebutton.setVisibility(View.VISIBLE);
                                mYouTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
                                portraitmodebutton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                        // Runs only while found is 1, and resets it to 0, so a
                                        // second tap before the next PassLesson shows "wait a
                                        // sec". The extras carry the current id and title, the
                                        // position in milliseconds, lessonsList as Gson JSON,
                                        // sectionpos, pos, and the current id's index in videos.
                                        if(videoUrl!=null&&mYouTubePlayer!=null&&found==1) {
                                            found=0;
                                            // Set before starting PortraitVideo, so onResume and
                                            // the next PassLesson take their return-from-portrait
                                            // branches.
                                            PortraitVideo.fromportrait = true;
                                            Intent i = new Intent(LessonActivity.this, PortraitVideo.class);
                                            i.putExtra("videourl", curr_videos.get(curr_title));
                                            i.putExtra("videoTitle",curr_titles.get(curr_title));
                                            i.putExtra("gTime", mYouTubePlayer.getCurrentTimeMillis());
                                            Gson gson=new Gson();
                                            String gsonString=gson.toJson(lessonsList);
                                            i.putExtra("lessonlist", gsonString);
                                            i.putExtra("selectionpos",sectionpos);
                                            i.putExtra("positioninmain",pos);
                                            i.putExtra("posit",videos.indexOf(curr_videos.get(curr_title)));
                                            startActivity(i);
                                        }
                                        else{
                                            Toast.makeText(LessonActivity.this, "wait a sec", Toast.LENGTH_SHORT).show();
                                        }
                                        }
                                        catch(IllegalStateException e){
                                            e.getMessage();
                                        }
                                    }
                                });
                                rewind_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (mYouTubePlayer != null) {
                                            // Jumps back 10 seconds, clamped at 0. At 7000 ms it
                                            // seeks to 0; at 25000 ms it seeks to 15000.
                                            int rewindMillis = 10000;
                                            int newPosition = mYouTubePlayer.getCurrentTimeMillis() - rewindMillis;
                                            if (newPosition < 0) mYouTubePlayer.seekToMillis(0);
                                            else mYouTubePlayer.seekToMillis(newPosition);
                                        }
                                    }
                                });
                                forward_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (mYouTubePlayer != null) {
                                            // Jumps forward 10 seconds, clamped at the duration.
                                            // With a 60000 ms video, 55000 ms seeks to 60000.
                                            int forwardMillis = 10000;
                                            int newPosition = mYouTubePlayer.getCurrentTimeMillis() + forwardMillis;
                                            if (newPosition > mYouTubePlayer.getDurationMillis())
                                                mYouTubePlayer.seekToMillis(mYouTubePlayer.getDurationMillis());
                                            else mYouTubePlayer.seekToMillis(newPosition);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onVideoEnded() {
                                // Auto-advance. f is the first index of the current id in videos,
                                // so a repeated id resolves to its earlier lesson. That lesson is
                                // marked complete and curr_title moves on. Example: curr_videos
                                // [a, "not video", c, "not video"] ending a marks A, reads "not
                                // video", and passes B to PassLesson.
                                if(fullscreen==false){
                                try{
                                    int f=videos.indexOf(curr_videos.get(curr_title));
                                    int next=f+1;
                                    // Moves the adapter's highlighted section and lesson to the
                                    // next lesson, when one exists, before the list is refreshed.
                                    if(next!=lessonsList.size()) {
                                        findpositioninrecyclerview(lessonsList.get(next));
                                    }
                                    ToggleLessonCompletionStatus(lessonsList.get(f), true);
                                    curr_title++;
                                    adapter.notifyDataSetChanged();
                                    youTubePlayer.setFullscreen(false);
                                    String svid=curr_videos.get(curr_title);
                                    if(!svid.equals("not video")){
                                        courseTitle.setText(curr_titles.get(curr_title));
                                        mYouTubePlayer.loadVideo(curr_videos.get(curr_title));}
                                    else{
                                        mYouTubePlayer.setFullscreen(false);
                                        PassLesson(lessonsList.get(f+1),la);
                                    }
                                }
                                catch(IndexOutOfBoundsException t){
                                    t.getMessage();
                                }
                                }
                                else{
                                    // In fullscreen, the advance waits for a fullscreen change.
                                    // Entering fullscreen is forced back off; leaving it runs the
                                    // same advance as above. This listener replaces the one set at
                                    // initialisation, so it now also keeps the fullscreen field
                                    // updated.
                                    mYouTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                                        @Override
                                        public void onFullscreen(boolean b) {
                                            if(b){
                                                fullscreen=b;
                                                mYouTubePlayer.setFullscreen(!b);
                                            }
                                            else{
                                                fullscreen=b;
                                                try{
                                                    int f=videos.indexOf(curr_videos.get(curr_title));
                                                    int next=f+1;
                                                    if(next!=lessonsList.size()) {
                                                        findpositioninrecyclerview(lessonsList.get(next));
                                                    }
                                                    ToggleLessonCompletionStatus(lessonsList.get(f), true);
                                                    curr_title++;
                                                    adapter.notifyDataSetChanged();
                                                    youTubePlayer.setFullscreen(false);
                                                    String svid=curr_videos.get(curr_title);
                                                    if(!svid.equals("not video")){
                                                    courseTitle.setText(curr_titles.get(curr_title));
                                                    mYouTubePlayer.loadVideo(curr_videos.get(curr_title));}
                                                    else{
                                                        mYouTubePlayer.setFullscreen(false);
                                                        PassLesson(lessonsList.get(next),la);
                                                    }
                                                }
                                                catch(IndexOutOfBoundsException t){
                                                    t.getMessage();
                                                }
                                            }
                                        }
                                    });
                                }
                                // Scrolls to the section that findpositioninrecyclerview just
                                // recorded. In fullscreen this runs before the deferred advance.
                                sectionRecyclerView.smoothScrollToPosition(LessonAdapter.currentSectionPosition);
                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason errorReason) {
                            }
                        });
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                    }
                };
                youtubePlayer.initialize(VideoConfig.getApiKey(), mOnInitializedListener);
            } else {
                // The player already exists, so it loads straight away. The state listener is
                // replaced so its callbacks capture this call's videoUrl.
                mYouTubePlayer.loadVideo(youtubeVideoId, gTime);
                mYouTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                mYouTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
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
                        rewind_button.setVisibility(View.VISIBLE);
                        forward_button.setVisibility(View.VISIBLE);
                        linearlayout.setVisibility(View.VISIBLE);
                        portraitmodebutton.setVisibility(View.VISIBLE);
                        portraitmodebutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Same hand-off as in the first-use listener, except the
                                    // "videourl" extra is this call's videoUrl, and a tap while
                                    // found is 0 does nothing.
                                    if (videoUrl != null && mYouTubePlayer != null&&found==1) {
                                        found=0;
                                        PortraitVideo.fromportrait = true;
                                        Intent i = new Intent(LessonActivity.this, PortraitVideo.class);
                                        i.putExtra("videourl", videoUrl);
                                        i.putExtra("videoTitle", curr_titles.get(curr_title));
                                        i.putExtra("gTime", mYouTubePlayer.getCurrentTimeMillis());
                                        Gson gson = new Gson();
                                        String gsonString = gson.toJson(lessonsList);
                                        i.putExtra("lessonlist", gsonString);
                                        i.putExtra("selectionpos", sectionpos);
                                        i.putExtra("positioninmain", pos);
                                        i.putExtra("posit",videos.indexOf(curr_videos.get(curr_title)));
                                        startActivity(i);
                                    }
                                }
                                catch(IllegalStateException e){
                                    e.getMessage();
                                }
                            }
                        });
                        rewind_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mYouTubePlayer != null) {
                                    int rewindMillis = 10000;
                                    int newPosition = mYouTubePlayer.getCurrentTimeMillis() - rewindMillis;
                                    if (newPosition < 0) mYouTubePlayer.seekToMillis(0);
                                    else mYouTubePlayer.seekToMillis(newPosition);
                                }
                            }
                        });
                        forward_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mYouTubePlayer != null) {
                                    int forwardMillis = 10000;
                                    int newPosition = mYouTubePlayer.getCurrentTimeMillis() + forwardMillis;
                                    if (newPosition > mYouTubePlayer.getDurationMillis())
                                        mYouTubePlayer.seekToMillis(mYouTubePlayer.getDurationMillis());
                                    else mYouTubePlayer.seekToMillis(newPosition);
                                }
                            }
                        });
                    }

                        @Override
                        public void onVideoEnded() {
                            // Same advance as in the first-use listener, but it does not call
                            // findpositioninrecyclerview. The scroll below therefore uses whatever
                            // LessonAdapter positions were already set.
                            if(fullscreen==false){

                            int f=videos.indexOf(curr_videos.get(curr_title));
                            ToggleLessonCompletionStatus(lessonsList.get(f), true);
                            curr_title++;
                            adapter.notifyDataSetChanged();
                            mYouTubePlayer.setFullscreen(false);
                            String svid=curr_videos.get(curr_title);
                            if(!svid.equals("not video")){
                            courseTitle.setText(curr_titles.get(curr_title));
                            mYouTubePlayer.loadVideo(curr_videos.get(curr_title));}
                            else{
                                mYouTubePlayer.setFullscreen(false);
                                PassLesson(lessonsList.get(f+1),la);
                            }}
                            else{
                                mYouTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                                    @Override
                                    public void onFullscreen(boolean b) {
                                        if(b){
                                            fullscreen=b;
                                            mYouTubePlayer.setFullscreen(!b);
                                        }
                                        else{
                                           fullscreen=b;
                                            int f=videos.indexOf(curr_videos.get(curr_title));
                                            ToggleLessonCompletionStatus(lessonsList.get(f), true);
                                            curr_title++;
                                            adapter.notifyDataSetChanged();
                                            mYouTubePlayer.setFullscreen(false);
                                            String svid=curr_videos.get(curr_title);
                                            if(!svid.equals("not video")){
                                            courseTitle.setText(curr_titles.get(curr_title));
                                            mYouTubePlayer.loadVideo(curr_videos.get(curr_title));}
                                            else{
                                                mYouTubePlayer.setFullscreen(false);
                                                PassLesson(lessonsList.get(f+1),la);
                                            }
                                        }
                                    }
                                });
                            }
                        sectionRecyclerView.smoothScrollToPosition(LessonAdapter.currentSectionPosition);
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {
                    }
                });
            }
        }

    /**
     * Finds the lesson by id and records its section index and index within that section in
     * LessonAdapter's statics. Example: the third lesson of the second section gives 1 and 2.
     * break leaves only the inner loop, so a later match overrides an earlier one; with no match,
     * the positions are unchanged.
     */
    private void findpositioninrecyclerview(LessonSchema lessonSchema) {
        int headingpos=0;
        for(Section s:mSectionscopy){
            int lessonpos=0;
           for(LessonSchema ls:s.getmLesson()){
               if(lessonSchema.getId().equals(ls.getId())){
                LessonAdapter.currentSectionPosition=headingpos;
                LessonAdapter.currentLessonPosition=lessonpos;
                break;
               }
               lessonpos++;
           }
           headingpos++;
        }
    }

    /**
     * Queues the attachment with the system DownloadManager into the app's external
     * "MyFileStorage" folder. Example: title "Week 1/Notes" with a .pdf URL gives
     * "Week1Notes.pdf". The spinner stays up until the completion receiver sees the returned id.
     */
    public void downloadAttachment() {
        progressBar.setVisibility(View.VISIBLE);
        fileExtension = MimeTypeMap.getFileExtensionFromUrl(mLesson.getAttachmentUrl());
        filename = mLesson.getTitle() + "." + fileExtension;
        filename = filename.replace(" ","").replace("/","");
        pdf_File = new File(getExternalFilesDir("MyFileStorage"), filename);
        Log.d(TAG, "downloadAttachment: fileExtension "+fileExtension+"\nfilename "+filename+"\n pdf_File"+pdf_File+"\n mLesson.getAttachmentUrl()"+mLesson.getAttachmentUrl());
        Uri uri = Uri.parse(mLesson.getAttachmentUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(filename)
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(pdf_File))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Kept in a field so the completion broadcast can be matched to this request and not to
        // other downloads.
        downloadID = downloadManager.enqueue(request);
    }

    public void showPdf() {
        progressBar.setVisibility(View.GONE);
        try {
            if (!pdf_File.isDirectory()) {
                pdf_File.mkdir();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setDataAndType(Uri.fromFile(pdf_File), "application/pdf");
            } else {
                Uri pdfURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", pdf_File);
                System.out.println("APKURIl= " + pdfURI);
                intent.setDataAndType(pdfURI, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    String fileExtension = "";
    String filename = "";
    private long downloadID;
    BroadcastReceiver onComplete;
    /**
     * Called from init, so the receiver is registered during onCreate. A missing id extra reads as
     * -1. When the id matches, it toasts, hides the spinner, and opens the attachment's remote URL
     * with ACTION_VIEW; the downloaded file is not used.
     */
    private void initBroadcastReceiver() {
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadID == referenceId) {
                    Toast.makeText(ctx, mLesson.getTitle() + " Downloaded Successfully", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLesson.getAttachmentUrl())));
                }
            }
        };
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void initMoreOptionButton() {
    }

    private void showImage() {
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only leaves fullscreen (or forces portrait when there is no player).
        // Otherwise it unregisters the receiver and nulls it, so onDestroy does not unregister
        // twice, which the platform rejects with IllegalArgumentException. It also removes
        // "curTime" so the next launch starts at 0, then finishes.
        if (fullscreen) {
            if (mYouTubePlayer != null) {
                mYouTubePlayer.setFullscreen(false);
            }
            else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            try {
                if(onComplete!=null){
                    unregisterReceiver(onComplete);
                    onComplete=null;
                }
            }
            catch (Exception e) {
                System.out.println(e.toString());
            }
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("YTube", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("curTime");
            // commit writes synchronously, so the removal is stored before finish runs.
            editor.commit();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Skipped when onBackPressed has already unregistered the receiver and cleared the field.
        if(onComplete!=null){
            unregisterReceiver(onComplete);
        }
        super.onDestroy();
    }
    /**
     * mVideoType and mVideoUrl come from the launch extras and become null when those extras are
     * absent. fullReturn selects the playlist branch in PassLesson that starts at mVideoUrl.
     */
    String mVideoType = "", mVideoUrl = "", MyCoursesJSONString = "";
    boolean fullReturn = false;
    private int gTimeFromPortrait = 0;

    /**
     * Fetches the user's courses and stores the Gson JSON twice: in the file "<userId>.txt" under
     * "MyFileStorage", and under the "Courses" preference. A failure re-issues the request by
     * calling this method again, with no count.
     */
    public void updateMyCourses() {
        try {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
            String userToken = sharedPreferences.getString("userToken", "loggedOut"/*default value*/);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            Call<List<CourseSchema>> call = api.getMyCourses(userToken);
            call.enqueue(new Callback<List<CourseSchema>>() {
                @Override
                public void onResponse(Call<List<CourseSchema>> call, Response<List<CourseSchema>> response) {
                    if (response != null) {
                        Log.d("Size of response", response.toString());
                        List<CourseSchema> courseModels = response.body();
                        if (courseModels != null) {
                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
                            SharedPreferences.Editor myCourses = sharedPreferences.edit();
                            Gson gson = new Gson();
                            MyCoursesJSONString = gson.toJson(courseModels);
                            // userId 0, the default, names the file "0.txt".
                            String fName = sharedPreferences.getInt("userId", 0) + ".txt";
                            File f = new File(getExternalFilesDir("MyFileStorage"), fName);
                            try (FileOutputStream fos = new FileOutputStream(f)) {
                                fos.write(MyCoursesJSONString.getBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            myCourses.putString("Courses", MyCoursesJSONString);
                            myCourses.apply();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<CourseSchema>> call, Throwable t) {
                    Log.d("In My course Videos", "My Courses Fetch Failed");
                    updateMyCourses();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        } catch (OutOfMemoryError e) {
           e.getMessage();
        }
    }
    /**
     * pos is the lessonsList index where the current playlist starts. sectionpos is the current
     * lesson's section index, and PassLesson keeps it unchanged on a return from portrait. userid
     * is read from preferences in init, and mark is reset there.
     */
    public static int userid,pos,sectionpos,mark,h;
    /**
     * count is the retry counter for null section responses. found is 1 after PassLesson matched a
     * lesson and gates the portrait button. k counts sections during that match.
     */
    int count=0,found=0,k=0;
    /**
     * Mirrors the player's fullscreen state, as reported by its fullscreen listeners.
     */
    boolean fullscreen=false;
    /**
     * The current playlist. curr_title indexes both lists; curr_videos may end with a "not video"
     * marker that curr_titles lacks, so a title is read only when the video entry is not that
     * marker.
     */
    public  static ArrayList<String> curr_videos=new ArrayList<>();
    public  static ArrayList<String> curr_titles=new ArrayList<>();
    public static int flag,curr_title=0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
