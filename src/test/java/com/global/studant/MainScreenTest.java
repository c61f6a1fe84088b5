/*
 * Drives the main screen and the screens it launches under Robolectric against the test school
 * server, signing a seed user in and then checking tabs, menu items, course grids, notices, live
 * classes and search through what the user sees. Each test starts from signIn, which waits until
 * the My courses list that the user's class state selects has rows. The helpers nav, tab and open
 * switch tabs through the bottom navigation and read the fragment in the container. The helpers
 * rows, tap and courses turn lists and grids into joined texts or started intents. Static fields
 * such as MainActivity.context and CourseFragment.classID carry state between screens and are
 * asserted directly.
 */
package com.global.studant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.Activities.Access;
import com.global.studant.Activities.LessonActivity;
import com.global.studant.Activities.MainActivity;
import com.global.studant.Activities.MyFilteredCourses;
import com.global.studant.Activities.NoticeBoardWebview;
import com.global.studant.Activities.SignInActivity;
import com.global.studant.Activities.Subjects;
import com.global.studant.Activities.SwitchActivity;
import com.global.studant.Fragments.BlogFragment;
import com.global.studant.Fragments.CourseFragment;
import com.global.studant.Fragments.LiveClassFragment;
import com.global.studant.Fragments.MyCourseFragment;
import com.global.studant.Models.MyCourse;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends StandIn, whose helpers (signIn with an intent, start, waitFor, nextStarted, click,
 * choose, text, laidOut, assertToast and the server) these tests rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StandIn {

    @Test
    public void mainScreenHostsThreeTabsAndOffersSavedAccountsAndTheNoticeBoard() {
        // Cleared first so the later waitFor shows that this sign-in set the download flag, not a
        // value left in the static field by an earlier test.
        MainActivity.allow_pdf_download = null;
        MainActivity main = signIn("asha");
        assertSame(main, MainActivity.context);
        // asha has a class, so the static class id is 1, and signIn waited on the subjects list
        // rather than the class list.
        assertEquals(Integer.valueOf(1), CourseFragment.classID);
        assertTrue(MainActivity.checkconnection());
        assertTrue(tab(main) instanceof MyCourseFragment);
        assertEquals(R.id.navMyCourses, nav(main).getSelectedItemId());
        // The flag arrives asynchronously, so the test polls until it reads "1".
        waitFor(() -> "1".equals(MainActivity.allow_pdf_download));
        assertTrue(open(main, R.id.navNotices) instanceof BlogFragment);
        assertTrue(open(main, R.id.navLiveClasses) instanceof LiveClassFragment);
        shadowOf(main).clickMenuItem(R.id.menuSavedAccounts);
        assertEquals(SwitchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menuNoticeBoard);
        assertEquals(NoticeBoardWebview.class.getName(), nextStarted(main).getComponent().getClassName());
        // A second MainActivity, started with the "name" extra "enrolled", still opens on the My
        // courses tab.
        MainActivity enrolled = start(MainActivity.class, new Intent(main, MainActivity.class).putExtra("name", "enrolled"));
        assertTrue(tab(enrolled) instanceof MyCourseFragment);
        // Clearing the active network makes the static checkconnection report offline.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(MainActivity.checkconnection());
    }

    @Test
    public void myCoursesGoFromMySubjectsToTheCourseGridAndOpenALesson() {
        MainActivity main = signIn("asha");
        RecyclerView subjects = main.findViewById(R.id.recyclerViewForMySubjects);
        // With a class chosen, the class list is hidden and only the subjects list shows.
        assertEquals(View.GONE, main.findViewById(R.id.recyclerViewForMyClasses0).getVisibility());
        // Each row joins the subject name and its course count, and a subject with no courses
        // ("Hindi 0 courses") is still listed.
        assertEquals(Arrays.asList("Physics 2 courses", "Mathematics 2 courses", "Hindi 0 courses"),
                rows(subjects, R.id.subjectName, R.id.subjectNumberOfCourses));
        // Tapping the first subject (Physics) returns the intent it started, and that intent opens
        // the course grid.
        MyFilteredCourses grid = start(MyFilteredCourses.class, tap(main, subjects, 0));
        // Of Physics' two courses only one is in GFS English, so the grid shrinks to that course.
        choose((Spinner) grid.findViewById(R.id.languageSelectionSpinner), "GFS English");
        assertEquals(Arrays.asList("Physics: Motion and Force 1/7 lessons"), courses(grid));
        GridView view = grid.findViewById(R.id.myCoursesGridLayout);
        // getView builds a fresh cell for position 0, and clicking it starts the lesson screen.
        view.getAdapter().getView(0, null, view).performClick();
        Intent lesson = nextStarted(grid);
        assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(1, lesson.getIntExtra("course_id", 0));
        // The whole MyCourse travels as a Serializable extra beside its numeric course_id.
        assertEquals("Physics: Motion and Force", ((MyCourse) lesson.getSerializableExtra("Course")).getTitle());
        SharedPreferences defaults = main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Loading the screens also stores the school's default course thumbnail in MyPrefsFile.
        assertEquals("http://school-one.example/uploads/thumbnails/course.jpg", defaults.getString("default_course_thumbnail", ""));
    }

    @Test
    public void aUserWithoutAClassPicksOneOfHisClassesThenItsSubjects() {
        // ravi has no class, so the class list shows and the subjects list is hidden.
        MainActivity main = signIn("ravi");
        RecyclerView classes = main.findViewById(R.id.recyclerViewForMyClasses0);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerViewForMySubjects).getVisibility());
        assertEquals(Arrays.asList("Class 10 1 courses", "Class 9 2 courses"),
                rows(classes, R.id.categoryName, R.id.categoryNumberOfCourses));
        // Tapping row 1 ("Class 9") sets the static class id and name before Subjects is started.
        Intent intent = tap(main, classes, 1);
        assertEquals(Integer.valueOf(2), CourseFragment.classID);
        assertEquals("Class 9", CourseFragment.classname);
        Subjects subjects = start(Subjects.class, intent);
        RecyclerView list = subjects.findViewById(R.id.recyclerViewForMySubjects);
        // Subjects fetches its rows asynchronously, so the list has no adapter until the reply is
        // handled.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Science 1 courses", "English 1 courses"),
                rows(list, R.id.subjectName, R.id.subjectNumberOfCourses));
    }

    @Test
    public void serverErrorsForDefaultImagesAndSubjectsLeaveTheScreensUpAndSubjectsAreFetchedLater() throws Exception {
        // Both endpoints fail from sign-in onward.
        server.fail("/api/default_images");
        server.fail("/api/sub_categories");
        MainActivity main = signIn("ravi");
        Intent intent = tap(main, main.findViewById(R.id.recyclerViewForMyClasses0), 1);
        // With sub_categories failing, Subjects still sets an adapter, but it is empty.
        RecyclerView none = start(Subjects.class, intent).findViewById(R.id.recyclerViewForMySubjects);
        waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getItemCount());
        // The 1000/1000 codes with no language list all three of ravi's courses, even though the
        // default images failed.
        assertEquals(3, courses(filtered(main, 1000, 1000, null)).size());
        // A full second passes, then the server restarts without failures, and a fresh Subjects
        // screen from the same intent fetches again; this shows the failed result was not kept.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        server.stop();
        startStandIn();
        RecyclerView list = start(Subjects.class, intent).findViewById(R.id.recyclerViewForMySubjects);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Science 1 courses", "English 1 courses"),
                rows(list, R.id.subjectName, R.id.subjectNumberOfCourses));
    }

    @Test
    public void searchFromTheNoticesHeaderListsMyCoursesWhoseTitleHoldsTheText() {
        MainActivity main = signIn("asha");
        open(main, R.id.navNotices);
        EditText field = main.findViewById(R.id.searchStringInputField);
        // Showing the search bar reveals the field and hides its own button, and the hide button
        // reverses both.
        click(main, R.id.showSearchBarButton);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.showSearchBarButton).getVisibility());
        click(main, R.id.hideSearchBarButton);
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.showSearchBarButton).getVisibility());
        click(main, R.id.showSearchBarButton);
        field.setText("motion");
        // The IME search action starts MyFilteredCourses with the search codes 999/999 and the
        // text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = nextStarted(main);
        assertEquals(999, search.getIntExtra("classID", 0));
        assertEquals(999, search.getIntExtra("subject", 0));
        // The lowercase "motion" still matches "Motion", so the title match ignores case.
        assertEquals(Arrays.asList("Physics: Motion and Force 1/7 lessons"), courses(start(MyFilteredCourses.class, search)));
    }

    @Test
    public void noticesShowTheClassNoticesFiftyAtATimeCachedAndRefreshed() {
        MainActivity main = signIn("asha");
        open(main, R.id.navNotices);
        RecyclerView list = main.findViewById(R.id.recyclerViewForBlogs);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Only 50 rows are shown, although the cache in default preferences already holds notice
        // 60.
        assertEquals(50, list.getAdapter().getItemCount());
        assertEquals("Class 10 notice 1 2024-01-01 09:00:00 Please read notice number 1.",
                text(list.getChildAt(0), R.id.noticeTitle, R.id.noticeDate, R.id.noticeContent));
        SharedPreferences cache = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(cache.getString("mNotices", "").contains("Class 10 notice 60"));
        // Scrolling to the last shown row loads the remaining ten, bringing the adapter to 60.
        list.smoothScrollToPosition(49);
        waitFor(() -> list.getAdapter().getItemCount() == 60);
        // Reset so that assertToast sees only the toast raised by the refresh.
        ShadowToast.reset();
        click(main, R.id.refreshView);
        assertToast("Data Refreshed");
        // After refreshing, the list is back to the first 50 and the cache is filled again.
        waitFor(() -> list.getAdapter().getItemCount() == 50 && !cache.getString("mNotices", "").isEmpty());
    }

    @Test
    public void noticeBoardShowsTheClassTimeTable() {
        MainActivity main = signIn("asha");
        shadowOf(main).clickMenuItem(R.id.menuNoticeBoard);
        NoticeBoardWebview board = start(NoticeBoardWebview.class, nextStarted(main));
        WebView web = board.findViewById(R.id.noticeboardwebView);
        // The timetable URL ends with asha's class id 1.
        assertEquals("http://school-one.example/home/time_table/1", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The page runs JavaScript, while all three file-access settings are off.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void theNoticesAndLiveClassesTabsKeepTheSessionTokenOutOfTheLog() {
        MainActivity main = signIn("asha");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Everything printed while the two tabs open is captured, and the finally block restores
        // System.out even if opening fails.
        System.setOut(new PrintStream(log, true));
        try {
            open(main, R.id.navNotices);
            open(main, R.id.navLiveClasses);
        } finally {
            System.setOut(out);
        }
        // The stored session token must not appear anywhere in the captured output.
        assertFalse(log.toString().contains(prefs().getString("userToken", null)));
    }

    @Test
    public void liveClassesListTheClassSessionsAndATapOpensTheLink() {
        MainActivity main = signIn("asha");
        // Each row joins the live class title, date and time for asha's class.
        assertEquals(Arrays.asList("Physics doubt session 2024-07-01 10:00 AM", "Algebra practice 2024-07-02 11:00 AM"),
                liveClasses(main));
        // Tapping row 1 starts an ACTION_VIEW intent for that session's meeting link.
        Intent link = tap(main, main.findViewById(R.id.recyclerViewForMyCategories), 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://meet.example/class10-algebra", link.getDataString());
    }

    @Test
    public void liveClassesShowOnceWhenTheViewIsMadeAgainAndNoneOnAServerError() {
        MainActivity main = signIn("ravi");
        // With no class selected, ravi sees all three sessions.
        assertEquals(3, liveClasses(main).size());
        Fragment live = tab(main);
        // Detaching and reattaching recreates the fragment's view, and the count staying at 3
        // shows the rows were not added a second time.
        main.getSupportFragmentManager().beginTransaction().detach(live).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(live).commitNow();
        RecyclerView list = main.findViewById(R.id.recyclerViewForMyCategories);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        // Once the endpoint fails, reopening the tab shows an empty list.
        server.fail("/api/live_classes");
        open(main, R.id.navMyCourses);
        assertEquals(Arrays.asList(), liveClasses(main));
    }

    @Test
    public void liveClassesAreFilteredOnlyOnceAClassIsSelected() {
        MainActivity main = signIn("ravi");
        assertEquals(3, liveClasses(main).size());
        open(main, R.id.navMyCourses);
        RecyclerView classes = main.findViewById(R.id.recyclerViewForMyClasses0);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() > 0);
        // Choosing Class 9 sets the class id, after which Live classes keeps only that class's
        // session.
        tap(main, classes, 1);
        assertEquals(Arrays.asList("Science live class 2024-07-01 12:00 PM"), liveClasses(main));
    }

    @Test
    public void filteredCoursesFollowClassSubjectAndLanguageAndTheAllAndSearchCodes() {
        MainActivity main = signIn("asha");
        // Class 1, subject 4 and the "Institute" language give one course, and "GFS HM" on the
        // same class and subject gives another.
        assertEquals(Arrays.asList("Institute Maths Revision 0/2 lessons"), courses(filtered(main, 1, 4, "Institute")));
        assertEquals(Arrays.asList("Algebra (Hindi Medium) 0/2 lessons"), courses(filtered(main, 1, 4, "GFS HM")));
        assertEquals(Arrays.asList("Bhautiki: Gati aur Bal 0/2 lessons"), courses(filtered(main, 1, 3, "GFS Hindi")));
        // Class 2 has no courses for asha, so the grid is empty and the bar label reads "None
        // Found".
        MyFilteredCourses otherClass = filtered(main, 2, 3, "GFS English");
        assertEquals(Arrays.asList(), courses(otherClass));
        assertEquals("None Found", text(otherClass.findViewById(R.id.myCoursesBar), R.id.myCoursesLabel));
        // The 1000/1000 codes skip filtering and list all four of asha's courses.
        assertEquals(4, courses(filtered(main, 1000, 1000, null)).size());
        // The search "AL" matches both "Bal" and "Algebra", which again shows the match ignores
        // case.
        assertEquals(Arrays.asList("Bhautiki: Gati aur Bal 0/2 lessons", "Algebra (Hindi Medium) 0/2 lessons"),
                courses(filtered(main, 999, 999, "AL")));
    }

    @Test
    public void refreshReReadsMyCoursesFromTheSchoolWhenOnline() throws Exception {
        MainActivity main = signIn("asha");
        MyFilteredCourses physics = filtered(main, 1, 3, "GFS English");
        assertEquals(Arrays.asList("Physics: Motion and Force 1/7 lessons"), courses(physics));
        // Lesson progress is recorded straight on the server, so the grid changes from 1/7 to 2/7
        // only after the refresh re-reads it.
        new URL("http://school-one.example/api/save_course_progress?auth_token=tok-asha-7f3a&lesson_id=102&progress=1")
                .openStream().close();
        ShadowToast.reset();
        click(physics, R.id.refreshView);
        assertToast("My Courses Refreshed");
        assertEquals(Arrays.asList("Physics: Motion and Force 2/7 lessons"), courses(physics));
        // Offline, the refresh shows a connection message instead of fetching.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        click(physics, R.id.refreshView);
        assertToast("Please check your internet connection and try again");
    }

    @Test
    public void signedOutTabsHideTheirViews() {
        // No one is signed in, so the Notices and Live classes tabs hide their root views.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        open(main, R.id.navNotices);
        assertEquals(View.GONE, main.findViewById(R.id.BlogFragView).getVisibility());
        open(main, R.id.navLiveClasses);
        assertEquals(View.GONE, main.findViewById(R.id.LiveClassFragView).getVisibility());
    }

    /** Signs the seed user in through Access and SignInActivity, then waits for My courses' list. */
    private MainActivity signIn(String user) {
        // The email and password are built from the user name, e.g. "ravi" gives
        // ravi@school-one.example and ravi123.
        MainActivity main = signIn(new Intent(), user + "@school-one.example", user + "123");
        waitFor(() -> {
            // A nonzero class id means the subjects list is the one shown, while 0 means the class
            // list is shown; the helper waits on whichever has rows.
            RecyclerView shown = main.findViewById(CourseFragment.classID != 0 ? R.id.recyclerViewForMySubjects : R.id.recyclerViewForMyClasses0);
            return shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0;
        });
        return main;
    }

    private static BottomNavigationView nav(MainActivity main) {
        return main.findViewById(R.id.bottomNavigation);
    }

    private static Fragment tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static Fragment open(MainActivity main, int item) {
        nav(main).setSelectedItemId(item);
        // The fragment's view exists only after the transaction runs, so open waits for it before
        // returning.
        waitFor(() -> tab(main) != null && tab(main).getView() != null);
        return tab(main);
    }

    /** Opens the Live classes tab and returns its rows: title, date and time. */
    private static List<String> liveClasses(MainActivity main) {
        open(main, R.id.navLiveClasses);
        RecyclerView list = main.findViewById(R.id.recyclerViewForMyCategories);
        // The sessions arrive asynchronously, so the helper waits for the adapter before reading
        // the rows.
        waitFor(() -> list.getAdapter() != null);
        return rows(list, R.id.liveClassTitle, R.id.liveClassDate, R.id.liveClassTime);
    }

    /** MyFilteredCourses as the subjects list (then picking the language) or the search (999/999) starts it. */
    private static MyFilteredCourses filtered(MainActivity main, int classID, int subject, String languageOrSearch) {
        // Search (999) carries the text as searchString, and every other code carries chapterId 0
        // and update "no", as the subjects list sends them.
        Intent intent = new Intent(main, MyFilteredCourses.class).putExtra("classID", classID).putExtra("subject", subject);
        if (classID == 999) intent.putExtra("searchString", languageOrSearch);
        else intent.putExtra("chapterId", 0).putExtra("update", "no");
        MyFilteredCourses screen = start(MyFilteredCourses.class, intent);
        // A language is picked on the spinner only after the screen is up; null leaves the screen
        // unfiltered.
        if (classID != 999 && languageOrSearch != null)
            choose((Spinner) screen.findViewById(R.id.languageSelectionSpinner), languageOrSearch);
        return screen;
    }

    /** The rows' texts as the user reads them, the given text views of a row joined by spaces. */
    private static List<String> rows(RecyclerView rv, int... ids) {
        List<String> rows = new ArrayList<>();
        // Rows are laid out first, because findViewHolderForAdapterPosition returns null for a
        // position that has no bound view.
        laidOut(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            rows.add(text(rv.findViewHolderForAdapterPosition(i).itemView, ids));
        return rows;
    }

    /** Taps row i and returns the intent the tap started. */
    private static Intent tap(MainActivity main, RecyclerView rv, int i) {
        laidOut(rv).findViewHolderForAdapterPosition(i).itemView.performClick();
        return nextStarted(main);
    }

    /** The grid's courses: title and completed/total lessons. */
    private static List<String> courses(MyFilteredCourses screen) {
        waitFor(() -> true);
        GridView grid = screen.findViewById(R.id.myCoursesGridLayout);
        List<String> shown = new ArrayList<>();
        // Each cell is built fresh with getView, so rows off screen are read too, and a grid
        // without an adapter yields an empty list.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            shown.add(text(grid.getAdapter().getView(i, null, grid), R.id.myCourseTitle, R.id.myCourseLessons));
        return shown;
    }
}
