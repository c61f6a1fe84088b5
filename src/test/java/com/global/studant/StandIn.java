package com.global.studant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.Activities.Access;
import com.global.studant.Activities.MainActivity;
import com.global.studant.Activities.SignInActivity;
import com.global.studant.RoomforSwitchAccounts.User;
import com.global.studant.RoomforSwitchAccounts.UserDatabase;
import com.global.studant.Utils.Helpers;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The tests' one helper: each test starts as a fresh app process with the stand-in server running and the
 * JVM's HTTP proxy pointed at it; plus the steps a user takes on the screens that many jobs begin with.
 */
public abstract class StandIn {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // the host JVM stands for Android's runtime: Retrofit then hands its callbacks to the main looper
        System.setProperty("java.vm.name", "Dalvik");
        // spinners report a selection on the next layout, as on a device (by default Robolectric calls the
        // listener of the moment at once, so the app's reloaded lists would fire stale listeners)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        startStandIn();
        // a new process has no Room database open (an earlier test's activities still observe the old one)
        Field database = UserDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // the app starts at Access, which resets Access.fromswitch that another test's switch left
        start(Access.class, new Intent());
    }

    /** Starts a fresh stand-in (seed loaded anew, no failing paths) and points the JVM's HTTP proxy at it. */
    protected void startStandIn() throws IOException {
        // The proxy below is pointed at server.getPort(), so it follows whichever port this start
        // gave.
        server = StubServer.start(0);
        // every request goes to the stand-in, https too (which it refuses), so no test reaches an outside address
        for (String scheme : new String[]{"http", "https"}) {
            // These properties are JVM-wide and are not cleared in stopServer; the next test's
            // startStandIn overwrites them.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
    }

    @After
    public void stopServer() {
        // Only this property is cleared. The proxy and java.vm.name settings stay set until the
        // next @Before sets them again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds; the app's HTTP answers arrive on it. */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second deadline is wall-clock time. Each round advances the looper clock by 100
        // ms and sleeps 20 ms of real time, so HTTP threads get to answer.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs whatever the last round posted, so callers see settled state; a
        // condition already true needs only this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void assertToast(String text) {
        try {
            // This waits for the expected text rather than any toast, because an older toast may
            // still be the latest.
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError timedOut) {
            // On timeout this fails with the expected and actual texts instead of a bare "timed
            // out".
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    public static SharedPreferences prefs() {
        // This is the file the app writes to, named by the app's own Helpers.SHARED_PREF.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    public static Intent nextStarted(Activity activity) {
        // Each call takes the next queued intent off the shadow; it gives null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Intent opens(Class<?> activity, Intent started) {
        // A null intent (nothing started) throws NullPointerException here rather than failing the
        // assertion.
        assertEquals(activity.getName(), started.getComponent().getClassName());
        return started;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted, such as a started activity or a queued request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view, int... ids) {
        StringBuilder text = new StringBuilder();
        // Texts are joined by one space, added only after non-empty text: "A","B" gives "A B",
        // "","B" gives "B", "A","" gives "A ". Each id must be a TextView.
        for (int id : ids) text.append(text.length() > 0 ? " " : "").append(((TextView) view.findViewById(id)).getText());
        return text.toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out on a phone-sized screen, so that its rows exist. */
    public static RecyclerView laidOut(RecyclerView rv) {
        // The width is exactly 1080 px and the height up to 10000 px, so even a long list creates
        // its rows; rows below 10000 px are not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 10000);
        return rv;
    }

    /** Picks an item once the list holds it; the listener hears of it on the next layout. */
    public static void choose(Spinner spinner, String item) {
        waitFor(() -> items(spinner).contains(item));
        // With duplicate items the first match is chosen.
        spinner.setSelection(items(spinner).indexOf(item));
        // Lets the next layout run, which is when the real spinner selection reaches the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // With no adapter yet this gives an empty list. Items are compared by their toString text.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return items;
    }

    /** Picks Bihar once the first (empty) school list is in; returns the school spinner holding Bihar's schools. */
    public static Spinner inBihar(Activity activity, int stateId, int schoolsId) {
        Spinner schools = activity.findViewById(schoolsId);
        waitFor(() -> schools.getAdapter() != null);
        choose(activity.findViewById(stateId), "Bihar");
        // Patna Public School appearing shows that Bihar's list has replaced the first, empty one.
        waitFor(() -> items(schools).contains("Patna Public School"));
        return schools;
    }

    public static void logIn(SignInActivity signIn, String school, String email, String password) {
        choose(inBihar(signIn, R.id.stateForSignIn, R.id.instituteForSignIn), school);
        ((EditText) signIn.findViewById(R.id.emailAddressForLogin)).setText(email);
        ((EditText) signIn.findViewById(R.id.passwordForLogin)).setText(password);
        click(signIn, R.id.signInButton);
    }

    /** Access (opened with this intent) → Sign in → the form at Patna Public School; returns the MainActivity it opens. */
    public static MainActivity signIn(Intent accessIntent, String email, String password) {
        Access access = start(Access.class, accessIntent);
        click(access, R.id.signInButton);
        // This uses a controller rather than start() so the finished activity can be taken down
        // below.
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class, nextStarted(access)).setup();
        logIn(controller.get(), "Patna Public School", email, password);
        // Finishing is the sign that sign-in succeeded and MainActivity's intent is queued.
        waitFor(controller.get()::isFinishing);
        Intent main = nextStarted(controller.get());
        // If no token was stored, the wait below times out after 20 s, because Room holds no null
        // id.
        String token = prefs().getString("userToken", null);
        // Waiting until Room saves the account keeps MainActivity from reading the account list
        // before it is written.
        waitFor(() -> saved().contains(token));
        controller.pause().stop().destroy(); // finished, so the system destroys it
        return start(MainActivity.class, main);
    }

    /** The account ids (tokens) Room holds now. */
    public static List<String> saved() {
        // After the reset in @Before this opens this test's own database.
        LiveData<List<User>> all = UserDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().getAll();
        List<String> ids = new ArrayList<>();
        AtomicBoolean answered = new AtomicBoolean();
        // observeForever is used because no lifecycle owner exists here; the list is refilled on
        // each delivery.
        Observer<List<User>> observer = users -> {
            ids.clear();
            for (User u : users) ids.add(u.getId());
            answered.set(true);
        };
        all.observeForever(observer);
        // Room's query answers off the main thread and delivers on the main looper, which waitFor
        // runs.
        waitFor(answered::get);
        // Removing the observer keeps later changes from altering the returned list.
        all.removeObserver(observer);
        return ids;
    }
}
