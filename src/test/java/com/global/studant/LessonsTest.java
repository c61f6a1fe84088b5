/*
 * Runs the lessons screen end to end under Robolectric. Each test signs in through StandIn.signIn,
 * opens the course by tapping the MyFilteredCourses grid, then taps rows, check boxes and buttons
 * while the main looper is advanced by hand. Rows are found by walking from the section
 * RecyclerView into each section's nested lesson RecyclerView, so the helpers address lessons as
 * section and position pairs. Answers come from the server StandIn runs; some tests make it fail
 * one path or restart it on an edited seed. Asynchronous work is awaited by polling with waitFor,
 * often on static fields of the screens.
 */
package com.global.studant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.Activities.CourseDetailsActivity;
import com.global.studant.Activities.LessonActivity;
import com.global.studant.Activities.MainActivity;
import com.global.studant.Activities.MyFilteredCourses;
import com.global.studant.Activities.PdfViewActivity;
import com.global.studant.Activities.PlayInFullScreen;
import com.global.studant.Activities.PopUpActivity;
import com.global.studant.Activities.PortraitVideo;
import com.global.studant.Models.Course;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Jobs 12, 13, 14 and 16: asha signs in from Access through SignInActivity, which opens MainActivity, and
 * Physics: Motion and Force is tapped in MyFilteredCourses' grid (started with MySubjectsAdapter's extras).
 * A tall screen keeps both sections of the lesson list bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LessonsTest extends StandIn {


    /**
     * The controller is built by hand so the header title can be checked after onCreate alone,
     * before start and resume begin loading the sections.
     */
    @Test
    public void lessonsShowSectionsAndTheCheckBoxSavesProgressIntoTheHeader() {
        signIn();
        // create() runs only onCreate. The title assert that follows shows the title is already
        // filled before any later lifecycle step runs.
        ActivityController<LessonActivity> opening = Robolectric.buildActivity(LessonActivity.class, lessonIntentFromGrid()).create();
        LessonActivity lessons = opening.get();
        assertEquals("Physics: Motion and Force", text(lessons, R.id.courseTitle));
        opening.start().postCreate(null).resume().visible();
        // mSections is a static field on LessonActivity, so this polls the class rather than this
        // instance until both sections are in.
        waitFor(() -> LessonActivity.mSections.size() == 2);
        assertEquals("1/7 Lessons are completed", counts(lessons));
        // The progress is the counter as a rounded percentage. 1 of 7 is 14.29, shown as 14.
        // Later, 2 of 7 is 28.57, shown as 29.
        assertEquals(14, progress(lessons));
        View force = section(lessons, 1);
        assertEquals("Force", text(force, R.id.sectionTitle));
        assertEquals("Lessons 5-7  00:05:40", text(force, R.id.sectionLessonCounter));
        assertEquals("Motion Quiz", text(lesson(lessons, 0, 3), R.id.lessonTitle));
        assertTrue(box(lessons, 0, 0).isChecked());
        assertFalse(box(lessons, 0, 1).isChecked());

        // Tapping a row makes it the current lesson. The header title changes, and the blue
        // highlight that marked() checks moves from row 0 to row 1.
        lesson(lessons, 0, 1).performClick();
        idle();
        assertEquals("Speed and Velocity", text(lessons, R.id.courseTitle));
        assertTrue(marked(lessons, 0, 1));
        assertFalse(marked(lessons, 0, 0));

        // Checking an unchecked box saves progress through the server. The counter is polled
        // because the header only updates once that save returns.
        box(lessons, 0, 2).performClick();
        waitFor(() -> counts(lessons).startsWith("2/7"));
        assertEquals(29, progress(lessons));
        assertEquals("Marked as Completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completionCountsFollowMarkingAndUnmarkingAndQuizzesMarkSilently() {
        LessonActivity lessons = openPhysicsCourse();
        // Row 0 starts checked, so this tap unmarks it and drops the count from 1 to 0 with the
        // incompleted toast.
        box(lessons, 0, 0).performClick();
        waitFor(() -> counts(lessons).equals("0/7 Lessons are completed"));
        assertEquals(0, progress(lessons));
        assertEquals("Marked as Incompleted", ShadowToast.getTextOfLatestToast());

        box(lessons, 1, 1).performClick();
        waitFor(() -> counts(lessons).startsWith("1/7"));
        // The toast count is sampled before the quiz box is tapped. The equality after it then
        // proves that marking a quiz shows no toast.
        int toasts = ShadowToast.shownToastCount();
        box(lessons, 0, 3).performClick();
        waitFor(() -> counts(lessons).startsWith("2/7"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(29, progress(lessons));

        // the server kept them: the course opened again shows the same marks
        LessonActivity again = openLessons(lessonIntentFromGrid());
        assertFalse(box(again, 0, 0).isChecked());
        assertTrue(box(again, 0, 3).isChecked());
        assertTrue(box(again, 1, 1).isChecked());
    }


    @Test
    public void videoLessonSkipsTenSecondsAndThePortraitButtonPreparesExoPlayerWithA360pStream() {
        LessonActivity lessons = openPhysicsCourse();
        waitFor(() -> lessons.findViewById(R.id.forward_button).getVisibility() == View.VISIBLE);
        assertEquals("Distance and Displacement", text(lessons, R.id.courseTitle));
        click(lessons, R.id.forward_button);          // 10 s of the 60 s are skipped
        // After the skip, 10 s plus 49 s of play is 59 s, one short of the 60 s end, so the title
        // is unchanged. The next 2 s reach 61 s and move to the second video.
        idleFor(49);
        assertEquals("Distance and Displacement", text(lessons, R.id.courseTitle));
        idleFor(2);
        assertEquals("Speed and Velocity", text(lessons, R.id.courseTitle));
        // In the second video, 30 s are played, the rewind sets it back to 20 s, and 35 more
        // seconds reach 55 s, still inside the 60 s.
        idleFor(30);
        click(lessons, R.id.rewind_button);           // back 10 s: without it the video would be over by now
        idleFor(35);
        assertEquals("Speed and Velocity", text(lessons, R.id.courseTitle));

        click(lessons, R.id.portraitmodebutton);      // the video playing now, where it is
        Intent portrait = nextStarted(lessons);
        assertEquals(PortraitVideo.class.getName(), portrait.getComponent().getClassName());
        assertEquals("phyMotion02", portrait.getStringExtra("videourl"));
        assertEquals("Speed and Velocity", portrait.getStringExtra("videoTitle"));
        assertEquals(1, portrait.getIntExtra("posit", -1));
        // gTime carries the playing position in milliseconds. With the second video near 55 s, it
        // lies above 50000.
        assertTrue(portrait.getIntExtra("gTime", 0) > 50000);

        // the extractor stand-in asks the stand-in server for the streams; ExoPlayer gets the 360p one.
        // The stand-in serves no media, so ExoPlayer never reaches STATE_ENDED here.
        ActivityController<PortraitVideo> video = Robolectric.buildActivity(PortraitVideo.class, portrait).setup();
        // The player is only attached to the view once a stream URL is known, so it is awaited
        // before being read.
        PlayerView view = video.get().findViewById(R.id.exoPlayer);
        waitFor(() -> view.getPlayer() != null);
        Player player = view.getPlayer();
        assertEquals("http://www.youtube.com/videos/phyMotion02/360.mp4",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        video.pause().stop();                         // onStop stops the player's loading
    }

    @Test
    public void theEndOfAVideoMarksItAndMovesToTheNextLesson() {
        LessonActivity lessons = openPhysicsCourse();
        lesson(lessons, 0, 1).performClick();                     // Speed and Velocity: next is the notes
        waitFor(() -> lessons.findViewById(R.id.forward_button).getVisibility() == View.VISIBLE);
        // 61 s is just past the 60 s video length, so the end-of-video handling runs. It checks
        // the finished lesson, raises the count and selects the next row.
        idleFor(61);
        waitFor(() -> counts(lessons).startsWith("2/7"));
        assertEquals("Motion Notes", text(lessons, R.id.courseTitle));
        assertEquals("View motion-notes.pdf", text(lessons, R.id.attachmentTitle));
        assertTrue(marked(lessons, 0, 2));
        assertTrue(box(lessons, 0, 1).isChecked());

        lesson(lessons, 1, 1).performClick();                     // the last video: next is the quiz
        // The last video of the second section has the same length. Its end selects the quiz,
        // shows the quiz controls and raises the count to 3.
        idleFor(61);
        waitFor(() -> counts(lessons).startsWith("3/7"));
        assertEquals("Force Quiz", text(lessons, R.id.courseTitle));
        assertEquals(View.VISIBLE, lessons.findViewById(R.id.quizStuffs).getVisibility());
        assertTrue(marked(lessons, 1, 2));
    }

    @Test
    public void aVideoLessonWithoutALinkSaysTheUrlIsMissing() {
        LessonActivity lessons = openPhysicsCourse();
        // Row 0 of the second section is the lesson whose video_url is empty in the seed. It is
        // the same one a later test rewrites to a non-YouTube link.
        lesson(lessons, 1, 0).performClick();
        idle();
        assertEquals("Proper Video URL is Missing", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lessons.findViewById(R.id.emptyVideoScreen).getVisibility());
        assertEquals(View.GONE, lessons.findViewById(R.id.youtubePlayer).getVisibility());
    }


    @Test
    public void attachmentLessonIsDownloadedIntoTheAppsFilesAndQueuedForDownload() throws Exception {
        LessonActivity lessons = openPhysicsCourse();
        // allow_pdf_download is a static on MainActivity set after sign-in. Waiting for it keeps
        // the download button's visibility from being read before the flag arrives.
        waitFor(() -> "1".equals(MainActivity.allow_pdf_download));
        lesson(lessons, 0, 2).performClick();
        idle();
        assertEquals("View motion-notes.pdf", text(lessons, R.id.attachmentTitle));
        assertEquals(View.VISIBLE, lessons.findViewById(R.id.downloadAttachmentButton).getVisibility());

        // Viewing an attachment also completes the lesson, so the counter goes from 1 to 2 of 7
        // after the viewer intent starts.
        click(lessons, R.id.viewAttachmentButton);
        Intent view = nextStarted(lessons);
        String url = "http://school-one.example/uploads/lesson_files/motion-notes.pdf";
        assertEquals(url, view.getStringExtra("lessonUrl"));
        waitFor(() -> counts(lessons).startsWith("2/7"));

        // Starting PdfViewActivity with that intent downloads the file into the app's external
        // files. The progress bar turning GONE marks the end, and the saved bytes must equal the
        // seed's PDF.
        PdfViewActivity pdf = start(PdfViewActivity.class, view);
        File file = new File(pdf.getExternalFilesDir("MyFileStorage"), "pdf_file.pdf");
        waitFor(() -> pdf.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/lesson.pdf").toPath()), Files.readAllBytes(file.toPath()));

        // The download button queues exactly one DownloadManager request for the same URL. Its
        // destination is a file named from the lesson title without its space, not pdf_file.pdf.
        click(lessons, R.id.downloadAttachmentButton);
        DownloadManager manager = (DownloadManager) lessons.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(new File(lessons.getExternalFilesDir("MyFileStorage"), "MotionNotes.pdf").getPath(),
                shadowOf(request).getDestination().getPath());
    }

    @Test
    public void theDownloadButtonShowsOnlyWhenTheSchoolAllowsIt() throws Exception {
        // The seed flag is changed from 1 to 0 before sign-in, so MainActivity loads 0 and the
        // lesson must hide only the download button.
        restartStandInWith("\"allow_pdf_download\": \"1\"", "\"allow_pdf_download\": \"0\"");
        LessonActivity lessons = openPhysicsCourse();
        waitFor(() -> "0".equals(MainActivity.allow_pdf_download));
        lesson(lessons, 0, 2).performClick();
        idle();
        assertEquals("View motion-notes.pdf", text(lessons, R.id.attachmentTitle));
        assertEquals(View.VISIBLE, lessons.findViewById(R.id.viewAttachmentButton).getVisibility());
        assertEquals(View.GONE, lessons.findViewById(R.id.downloadAttachmentButton).getVisibility());
    }


    @Test
    public void moreDialogOpensCourseDetailsWithItsCurriculumAndSharesTheCourseLink() {
        LessonActivity lessons = openPhysicsCourse();
        // The details card starts CourseDetailsActivity only after the course fetch returns. The
        // started intent is then launched for real to check its header fields.
        CourseDetailsActivity course = start(CourseDetailsActivity.class, moreOption(lessons, R.id.coursedetail));
        assertEquals("Physics: Motion and Force|By R. Sharma|Language: english|Price: Free|Rating: 4 (12 ratings)|2 enrolled",
                text(course, R.id.courseTitle) + "|" + text(course, R.id.instructorName) + "|" + text(course, R.id.courseLanguage)
                        + "|" + text(course, R.id.coursePrice) + "|" + text(course, R.id.courseRating) + "|" + text(course, R.id.totalEnrollment));
        // mcourseLanguage is a static field on CourseDetailsActivity and is read directly.
        assertEquals("english", CourseDetailsActivity.mcourseLanguage);

        waitFor(() -> course.findViewById(R.id.courseCurriculumSectionRecyclerView) != null);
        RecyclerView curriculum = course.findViewById(R.id.courseCurriculumSectionRecyclerView);
        // RecyclerView returns null from findViewHolderForAdapterPosition for positions that are
        // not laid out, so laidOut runs before any holder is read.
        laidOut(curriculum);
        View force = curriculum.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Force", text(force, R.id.curriculumSectionTitle));
        // Each section lists its lesson titles one per line. The lesson without a video link gets
        // a suffix instead of being left out.
        assertEquals("Newton's Laws (video coming soon)\nBalanced and Unbalanced Forces\nForce Quiz",
                text(force, R.id.curriculumSectionLessons));

        // The preview button passes the whole Course as a Serializable extra. The popup reads its
        // overview URL from it.
        click(course, R.id.previewButton);
        Intent preview = nextStarted(course);
        assertEquals(PopUpActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=ovPhysics10",
                ((Course) preview.getSerializableExtra("Course")).getCourseOverviewUrl());

        // Sharing goes through a chooser wrapping an ACTION_SEND whose text is the course's web
        // page.
        Intent chooser = moreOption(lessons, R.id.sharecourse);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://school-one.example/home/course/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }


    /** Signs asha in and taps Physics: Motion and Force in the My courses grid. */
    private LessonActivity openPhysicsCourse() {
        signIn();
        return openLessons(lessonIntentFromGrid());
    }

    /** Signs asha in from Access (StandIn.signIn), which opens the main screen as sign-in does. */
    private static void signIn() {
        signIn(new Intent(), "asha@school-one.example", "asha123");
    }

    /** MyFilteredCourses as MySubjectsAdapter starts it (Class 10, Physics), then a tap on the first course. */
    private Intent lessonIntentFromGrid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFilteredCourses.class);
        // These four extras select the filtered list, and the grid's first child is the course
        // under test.
        intent.putExtra("classID", 1).putExtra("subject", 3).putExtra("chapterId", 0).putExtra("update", "no");
        MyFilteredCourses filtered = start(MyFilteredCourses.class, intent);
        GridView grid = filtered.findViewById(R.id.myCoursesGridLayout);
        // The adapter is only set after the courses arrive, so the wait also requires at least one
        // item.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // A GridView only creates child views during layout, so without this pass getChildAt(0)
        // would be null.
        layout(grid);
        grid.getChildAt(0).performClick();
        return nextStarted(filtered);
    }

    private LessonActivity openLessons(Intent intent) {
        // Returns only once the static section list holds both sections, which every caller relies
        // on before looking up rows.
        LessonActivity lessons = start(LessonActivity.class, intent);
        waitFor(() -> LessonActivity.mSections.size() == 2);
        return lessons;
    }

    /** Restarts the stand-in on a copy of the seed with one text replaced. */
    private void restartStandInWith(String seedText, String replacement) throws Exception {
        // A fresh temp directory per call keeps an earlier edited seed from being picked up again.
        File seed = new File(Files.createTempDirectory("seed").toFile(), "seed.json");
        // String.replace edits every occurrence of seedText. If the text is absent, the copy
        // equals the original seed.
        String json = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), "UTF-8");
        Files.write(seed.toPath(), json.replace(seedText, replacement).getBytes("UTF-8"));
        // The running server is stopped first. The property points startStandIn at the edited seed
        // and is cleared right after, so later starts in the same JVM read the default seed.
        server.stop();
        System.setProperty("stub.seed", seed.getPath());
        startStandIn();
        System.clearProperty("stub.seed");
    }

    /** Taps a card of the More dialog and returns what it starts once course_object_by_id answers. */
    private static Intent moreOption(LessonActivity lessons, int id) {
        click(lessons, R.id.moreButton);
        // getLatestDialog returns the dialog the More button just showed. The card id chooses
        // between course details and sharing.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // The activity starts only after the course fetch answers. Peeking polls the queue without
        // consuming it, leaving the intent for nextStarted.
        waitFor(() -> shadowOf(lessons).peekNextStartedActivity() != null);
        return nextStarted(lessons);
    }

    private static View section(Activity activity, int position) {
        // Positions that are not bound give a null holder, and the itemView access then throws
        // NullPointerException.
        RecyclerView sections = laidOut(activity.findViewById(R.id.sectionRecyclerView));
        return sections.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View lesson(Activity activity, int section, int position) {
        RecyclerView lessons = section(activity, section).findViewById(R.id.lessonRecyclerView);
        // The row is looked up inside the nested lesson list of the section's item view. The
        // assertNotNull turns an unbound row into a clear failure.
        RecyclerView.ViewHolder holder = lessons.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    private static CheckBox box(Activity activity, int section, int position) {
        return lesson(activity, section, position).findViewById(R.id.lessonCompleted);
    }

    /** LessonAdapter marks the current lesson with a blue row. */
    private static boolean marked(Activity activity, int section, int position) {
        View row = lesson(activity, section, position);
        // A row with no ColorDrawable background, or any other color, counts as not current.
        return row.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getBackground()).getColor() == Color.parseColor("#DDEEFF");
    }

    private static void layout(GridView grid) {
        // The grid is measured 1080 px wide with its height capped at 10000 px, then laid out at
        // its measured height so every child is created.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
    }

    private static String counts(Activity activity) {
        return text(activity, R.id.courseCompletionNumberOutOfTotal);
    }

    private static int progress(Activity activity) {
        return ((ProgressBar) activity.findViewById(R.id.courseCompletionProgressBar)).getProgress();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper clock by whole seconds and runs each delayed task as it falls
        // due. This is how the video tests play time forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }


    @Test
    public void theMoreDialogStartsNothingWhenTheCourseCannotBeFetched() {
        LessonActivity lessons = openPhysicsCourse();
        // From here the course fetch fails, so each card must finish with the progress bar hidden
        // and nothing started.
        server.fail("/api/course_object_by_id");
        // Both cards depend on the same fetch, so each is tried in turn on the same screen.
        for (int id : new int[]{R.id.sharecourse, R.id.coursedetail}) {
            click(lessons, R.id.moreButton);
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            waitFor(() -> lessons.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertNull(nextStarted(lessons));
        }
    }

    @Test
    public void aProgressSaveTheServerRefusesSaysSo() {
        LessonActivity lessons = openPhysicsCourse();
        // Once the save fails, the counter must stay at 1 of 7 and the progress bar must be hidden
        // again.
        server.fail("/api/save_course_progress");
        box(lessons, 0, 2).performClick();
        assertToast("Some error occurred");
        assertEquals("1/7 Lessons are completed", counts(lessons));
        assertEquals(View.GONE, lessons.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aVideoLessonWithoutAYouTubeIdPlaysTheNextVideoAndMovesOnAfterIt() throws Exception {
        // The empty link is replaced with a URL that has no YouTube id.
        restartStandInWith("\"video_url\": \"\"", "\"video_url\": \"https://vimeo.com/76979871\"");
        LessonActivity lessons = openPhysicsCourse();
        lesson(lessons, 1, 0).performClick();                     // Newton's Laws: Balanced and Unbalanced Forces plays
        // 61 s passes the 60 s length. Only the lesson that played, row 1, is checked, while the
        // lesson tapped at row 0 stays unchecked.
        idleFor(61);
        waitFor(() -> counts(lessons).startsWith("2/7"));
        assertEquals("Force Quiz", text(lessons, R.id.courseTitle));
        assertTrue(box(lessons, 1, 1).isChecked());
        assertFalse(box(lessons, 1, 0).isChecked());
    }

    @Test
    public void recreatedCourseDetailsKeepTheCurriculum() {
        LessonActivity lessons = openPhysicsCourse();
        ActivityController<CourseDetailsActivity> details =
                Robolectric.buildActivity(CourseDetailsActivity.class, moreOption(lessons, R.id.coursedetail)).setup();
        waitFor(() -> details.get().findViewById(R.id.courseCurriculumSectionRecyclerView) != null);
        server.fail("/api/course_details_by_id");                 // the recreated screen gets no new list
        details.recreate();
        idle();
        RecyclerView curriculum = details.get().findViewById(R.id.courseCurriculumSectionRecyclerView);
        // The list still holds two sections although the refetch fails, so the curriculum survives
        // recreation without a new request.
        assertEquals(2, curriculum.getAdapter().getItemCount());
    }

    @Test
    public void theBackButtonClosingTheLessonsReleasesTheDownloadReceiver() {
        signIn();
        ActivityController<LessonActivity> opening = Robolectric.buildActivity(LessonActivity.class, lessonIntentFromGrid()).setup();
        waitFor(() -> LessonActivity.mSections.size() == 2);
        ((ViewGroup) opening.get().findViewById(R.id.lessonHeader)).getChildAt(0).performClick();
        opening.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void thePreviewPreparesItsPlayerOnceAndReleasesItWhenStoppedThenPlaysOnANewOneOnReturn() throws Exception {
        // The course is built directly, so the popup opens without fetching anything from the
        // server.
        Course course = new Course(1, "Physics: Motion and Force", "", "english", "Free", "R. Sharma", 4, 12, 2, "",
                "youtube", "https://www.youtube.com/watch?v=ovPhysics10");
        CountDownLatch hold = new CountDownLatch(1);                    // the screen's extractions wait behind it
        // This task occupies the serial executor for up to 20 s. Extractions queued by onCreate
        // and onResume run only after the listener below is attached.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        ActivityController<PopUpActivity> preview = Robolectric.buildActivity(PopUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PopUpActivity.class).putExtra("Course", course)).setup();
        // simpleExoPlayer is private, so reflection reads the player created in onCreate.
        Field field = PopUpActivity.class.getDeclaredField("simpleExoPlayer");
        field.setAccessible(true);
        SimpleExoPlayer first = (SimpleExoPlayer) field.get(preview.get());
        AtomicInteger prepared = new AtomicInteger();
        // Counts playlist changes, one for each time a media item is set on the player before
        // preparing.
        first.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) prepared.incrementAndGet();
            }
        });
        // Releasing the hold lets the queued extractions run in their queued order.
        hold.countDown();
        AtomicBoolean extracted = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> extracted.set(true));   // runs after the extractions queued before it
        waitFor(extracted::get);
        assertEquals(1, prepared.get());                                // onCreate's, not again at onResume
        assertEquals(first, shown(preview.get()));
        // Stopping must release the first player, and returning must show a different one.
        preview.pause().stop();
        released(first);
        preview.start().resume();
        waitFor(() -> shown(preview.get()) != first);
    }

    @Test
    public void thePortraitVideoReleasesItsPlayerWhenStoppedAndPlaysOnANewOneOnReturn() {
        ActivityController<PortraitVideo> video = Robolectric.buildActivity(PortraitVideo.class,
                new Intent(RuntimeEnvironment.getApplication(), PortraitVideo.class).putExtra("videourl", "phyMotion02")).setup();
        // shown waits because the player view gets its player only after a stream is extracted.
        SimpleExoPlayer first = shown(video.get());
        video.pause().stop();
        released(first);
        video.start().resume();
        waitFor(() -> shown(video.get()) != first);
        assertTrue(shown(video.get()).getPlayWhenReady());
    }

    @Test
    public void theFullScreenVideoReleasesItsPlayerWhenClosed() {
        ActivityController<PlayInFullScreen> video = Robolectric.buildActivity(PlayInFullScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayInFullScreen.class).putExtra("videourl", "phyMotion02")).setup();
        SimpleExoPlayer player = shown(video.get());
        // Destroying the full-screen activity must end the player's playback thread.
        video.pause().stop().destroy();
        released(player);
    }

    @Test
    public void aFailedAttachmentDownloadSaysSoAndLeavesNoOldFileToShow() {
        // Started directly with lessonUrl, so the viewer downloads without opening any lesson.
        PdfViewActivity pdf = start(PdfViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PdfViewActivity.class)
                .putExtra("lessonUrl", "http://school-one.example/uploads/lesson_files/motion-notes.pdf"));
        File file = new File(pdf.getExternalFilesDir("MyFileStorage"), "pdf_file.pdf");
        waitFor(() -> pdf.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(file.exists());
        // With the URL now failing, a refresh must delete the earlier download so it cannot be
        // shown, and report the failure in a toast.
        server.fail("/uploads/lesson_files/motion-notes.pdf");
        click(pdf, R.id.refreshView);
        waitFor(() -> pdf.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertToast("Unable to fetch data");
        assertFalse(file.exists());
    }

    /** The ExoPlayer a video screen shows once the extractor stand-in has handed it a stream. */
    private static SimpleExoPlayer shown(Activity activity) {
        PlayerView view = activity.findViewById(R.id.exoPlayer);
        waitFor(() -> view.getPlayer() != null);
        return (SimpleExoPlayer) view.getPlayer();
    }

    /** A released player's playback thread ends. */
    private static void released(SimpleExoPlayer player) {
        // The thread is captured before waiting. ExoPlayer's release quits its playback thread, so
        // that thread ending proves the player was released.
        Thread playback = player.getPlaybackLooper().getThread();
        waitFor(() -> !playback.isAlive());
    }
}
