/*
 * Robolectric tests of the account flows: the start screen, sign-in, forgot password, the two-step
 * sign-up and the saved-accounts switcher. Each test drives real activities by clicking views and
 * then starts the Intent each screen produced, so a flow across several screens is checked one
 * step at a time. Results are read from toasts, field errors, the shared preferences file, the
 * cached course file and the rows the switcher shows. Network replies and Room writes finish in
 * the background, so tests poll for them with waitFor and do not read them at once.
 */
package com.global.studant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.global.studant.Activities.Access;
import com.global.studant.Activities.ForgotPasswordActivity;
import com.global.studant.Activities.MainActivity;
import com.global.studant.Activities.SchoolSignUpActivity;
import com.global.studant.Activities.SignInActivity;
import com.global.studant.Activities.SignUp;
import com.global.studant.Activities.SwitchActivity;
import com.global.studant.RoomforSwitchAccounts.User;
import com.global.studant.Utils.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends StandIn {
    /**
     * Two accounts at the same school; the sign-up tests use a third address.
     */
    private static final String ASHA = "asha@school-one.example", RAVI = "ravi@school-one.example";
    /**
     * The SignUp form fields in the order the form validates them, which
     * signUpChecksEachFieldInTurn and signUpForm both rely on.
     */
    private static final int[] FIELDS = {R.id.FirstNameForSignup, R.id.LastNameForSignup, R.id.emailAddressForSignup, R.id.passwordForSignup, R.id.confpasswordForSignup};

    /**
     * With no stored validity the start screen stays open, sets notlogin with fromswitch 0, and
     * each of its three buttons opens its own screen.
     */
    @Test
    public void startOffersSignInSignUpAndSavedAccountsWhenNobodyIsSignedIn() {
        Access access = start(Access.class, new Intent());
        assertTrue(Access.notlogin);
        assertEquals(0, Access.fromswitch);
        click(access, R.id.signInButton);
        assertEquals(SignInActivity.class.getName(), nextStarted(access).getComponent().getClassName());
        click(access, R.id.signUpButton);
        assertEquals(SignUp.class.getName(), nextStarted(access).getComponent().getClassName());
        click(access, R.id.savedAccountsButton);
        assertEquals(SwitchActivity.class.getName(), nextStarted(access).getComponent().getClassName());
    }

    @Test
    public void startMovesASignedInUserToTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // A userValidity of 1 marks a signed-in user for the start screen. commit writes
        // synchronously, so the value is stored before the activity reads it.
        app.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).edit().putInt("userValidity", 1).commit();
        Access access = start(Access.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(access).getComponent().getClassName());
        // The start screen also finishes, so it does not stay behind the main screen.
        assertTrue(access.isFinishing());
    }

    /**
     * Full sign-in: the token, class, school id and base URL reach the preferences, and the course
     * list is fetched and cached both under Courses and in the file 1.txt under MyFileStorage. The
     * account is saved for switching, and a later sign-in reads the cached file.
     */
    @Test
    public void signInStoresTheUserAndLoadsMyCourses() throws Exception {
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        Spinner schools = inBihar(signIn, R.id.stateForSignIn, R.id.instituteForSignIn);
        choose(schools, "Patna Public School");
        // only the state's schools with a server, then "Others"
        assertEquals(Arrays.asList("Patna Public School", "Gaya Model School", "Others"), items(schools));
        ((EditText) signIn.findViewById(R.id.emailAddressForLogin)).setText("asha@school-one.example");
        ((EditText) signIn.findViewById(R.id.passwordForLogin)).setText("asha123");
        click(signIn, R.id.signInButton);
        SharedPreferences prefs = signIn.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // The courses come from a separate request after sign-in, so the test waits for the
        // preference before checking anything.
        waitFor(() -> prefs.getString("Courses", null) != null);
        assertEquals("tok-asha-7f3a", prefs.getString("userToken", null));
        assertEquals(1, prefs.getInt("class", 0));
        assertEquals(1, prefs.getInt("schoolId", 0));
        assertEquals("http://school-one.example/", prefs.getString("baseUrl", null));
        assertTrue(prefs.getString("Courses", null).contains("Physics: Motion and Force"));
        opens(MainActivity.class, nextStarted(signIn));
        // The saved account is written in the background too, hence a second wait.
        waitFor(() -> saved().contains("tok-asha-7f3a"));
        File file = new File(signIn.getExternalFilesDir("MyFileStorage"), "1.txt");
        // The file and the preference must hold exactly the same text.
        assertEquals(prefs.getString("Courses", null), new String(Files.readAllBytes(file.toPath())));

        // a later sign-in of the same user reads the courses from that file
        SignInActivity again = start(SignInActivity.class, new Intent());
        logIn(again, "Patna Public School", ASHA, "asha123");
        // The toast shows this sign-in took the courses from the file.
        assertToast("My courses Loaded");
        assertTrue(again.isFinishing());
        assertEquals(new String(Files.readAllBytes(file.toPath())), prefs.getString("Courses", null));
    }

    @Test
    public void signInWhoseCoursesRequestFailsCachesNoCourses() {
        // Only the courses endpoint fails; sign-in itself still goes through, as the finishing
        // activity shows.
        server.fail("/api/my_courses");
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        logIn(signIn, "Patna Public School", ASHA, "asha123");
        waitFor(signIn::isFinishing);
        // nothing cached, so the next sign-in fetches the courses again
        assertFalse(new File(signIn.getExternalFilesDir("MyFileStorage"), "1.txt").exists());
        assertFalse(prefs().contains("Courses"));
    }

    /**
     * Refusals are checked in turn: empty email, empty password, a school entry without server,
     * then a wrong password. None of them starts a screen or stores a token or courses.
     */
    @Test
    public void signInRefusesEmptyFieldsAWrongPasswordAndASchoolWithoutServer() {
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        EditText email = signIn.findViewById(R.id.emailAddressForLogin), password = signIn.findViewById(R.id.passwordForLogin);
        // Validation stops at the first empty field, so the email error appears before any
        // password check.
        click(signIn, R.id.signInButton);
        assertEquals("email is required", String.valueOf(email.getError()));
        email.setText(ASHA);
        click(signIn, R.id.signInButton);
        assertEquals("password is required", String.valueOf(password.getError()));
        // The "Others" entry has no server, so sign-in is refused before any request is made.
        choose(inBihar(signIn, R.id.stateForSignIn, R.id.instituteForSignIn), "Others");
        password.setText("asha123");
        click(signIn, R.id.signInButton);
        assertToast("Selected institute doesn't have working server, contact your IT team.");
        logIn(signIn, "Patna Public School", ASHA, "wrong-password");
        assertToast("Unverified/Invalid Login Credentials");

        // Nothing was started after all four attempts, so no refusal led on to the main screen.
        assertNull(nextStarted(signIn));
        assertFalse(prefs().contains("userToken"));
        assertFalse(prefs().contains("Courses"));
    }

    /**
     * A known email at a school with a server gets a toast, reopens sign-in and finishes the
     * screen.
     */
    @Test
    public void forgotPasswordSendsANewPasswordAndReturnsToSignIn() {
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        click(signIn, R.id.forgotPassword);
        // The Intent the link produced is started, which proves it targets ForgotPasswordActivity.
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, nextStarted(signIn));
        choose(inBihar(forgot, R.id.stateForSignup, R.id.instituteForSignup), "Patna Public School");
        ((EditText) forgot.findViewById(R.id.emailAddressForLogin)).setText(ASHA);
        click(forgot, R.id.send_notification);
        assertToast("New password sent to your e-mail Id");
        opens(SignInActivity.class, nextStarted(forgot));
        assertTrue(forgot.isFinishing());
    }

    /**
     * Refusals leave the send button enabled, so the user can try again.
     */
    @Test
    public void forgotPasswordRefusesAnUnknownEmailAndASchoolWithoutServer() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, new Intent());
        choose(inBihar(forgot, R.id.stateForSignup, R.id.instituteForSignup), "Others");
        ((EditText) forgot.findViewById(R.id.emailAddressForLogin)).setText("nobody@school-one.example");
        click(forgot, R.id.send_notification);
        assertToast("Selected institute doesn't have working server, contact your IT team.");
        // Only the school changes and the unknown email stays, so the second toast is about the
        // email, not the server.
        choose((Spinner) forgot.findViewById(R.id.instituteForSignup), "Patna Public School");
        click(forgot, R.id.send_notification);
        assertToast("User doesn't exist, please register yourself");
        assertNull(nextStarted(forgot));
        assertTrue(forgot.findViewById(R.id.send_notification).isEnabled());
    }

    /**
     * Sign-up spans two screens: SignUp collects the details and passes the email on, and
     * SchoolSignUpActivity takes school, class and OTP. A first run leaves a pending user; a
     * second run with the same email is refused.
     */
    @Test
    public void signUpRegistersAPendingUserAndReturnsToStart() {
        Intent school = signUpForm();
        assertEquals("mira@school-one.example", school.getStringExtra("email"));
        // The OTP accepted in these tests; schoolSignUpRefusesAWrongOtpAndAMissingClass shows a
        // different value is refused.
        SchoolSignUpActivity first = schoolSignUp(school, "4321");
        // the class list is the school's top-level categories
        assertEquals(Arrays.asList("class-10", "class-9"), items(first.findViewById(R.id.sp_class)));
        click(first, R.id.signUpButton);
        assertToast("Registration pending, waiting for admin approval");
        // A pending registration returns to the start screen instead of entering the app.
        opens(Access.class, nextStarted(first));

        // the stand-in now holds that (pending) user: the same e-mail is refused
        SchoolSignUpActivity second = schoolSignUp(school, "4321");
        click(second, R.id.signUpButton);
        assertToast("This e-mail already exists, try using another email");
        // The button is enabled again after the refusal, so the form can be resent.
        assertTrue(second.findViewById(R.id.signUpButton).isEnabled());
        assertNull(nextStarted(second));
    }

    /**
     * Each click shows an error only for the first empty field, then the loop fills that field, so
     * the five errors appear in field order; after that the mismatch and length rules are checked.
     */
    @Test
    public void signUpChecksEachFieldInTurn() {
        SignUp signUp = start(SignUp.class, new Intent());
        String[] values = {"Mira", "Das", "mira@school-one.example", "mira123", "mira124"};
        String[] errors = {"First name is required", "Last name is required", "Email is required", "Password is required", "Please confirm your Password"};
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = signUp.findViewById(FIELDS[i]);
            click(signUp, R.id.signUpButton);
            assertEquals(errors[i], String.valueOf(field.getError()));
            field.setText(values[i]);
        }
        EditText password = signUp.findViewById(R.id.passwordForSignup), confirm = signUp.findViewById(R.id.confpasswordForSignup);
        click(signUp, R.id.signUpButton);
        // All fields are filled but the confirmation differs by one character, so the mismatch
        // error sits on the confirm field.
        assertEquals("Please retype password correctly", String.valueOf(confirm.getError()));
        password.setText("mira1");
        confirm.setText("mira1");
        click(signUp, R.id.signUpButton);
        // Five characters fail the six-character minimum, and that error sits on the password
        // field.
        assertEquals("Password should be atleast 6 characters long", String.valueOf(password.getError()));
        assertNull(nextStarted(signUp));
    }

    @Test
    public void schoolSignUpRefusesAWrongOtpAndAMissingClass() {
        SchoolSignUpActivity s = start(SchoolSignUpActivity.class, signUpForm());
        Spinner schools = inBihar(s, R.id.stateForSignup, R.id.instituteForSignup);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // the school's class list can't be fetched
        choose(schools, "Patna Public School");
        assertToast("Please check your internet connection and try again");
        System.setProperty("http.proxyPort", port);

        EditText otp = s.findViewById(R.id.otpForSingUp);
        otp.setText("1234");
        click(s, R.id.signUpButton);
        // With a wrong OTP and no class chosen, the OTP error comes first, so the OTP is checked
        // before the class.
        assertEquals("Please enter correct OTP", String.valueOf(otp.getError()));
        otp.setText("4321");
        click(s, R.id.signUpButton);
        assertToast("Select a class first");
        assertNull(nextStarted(s));
    }

    /**
     * Two accounts are signed in one after the other and the switcher lists them newest first.
     * Tapping the older one and confirming signs in with its stored token and server, then the
     * newer one is deleted through its dot button.
     */
    @Test
    public void savedAccountsSwitchToAnotherSignedInAccountAndDeleteOne() {
        SwitchActivity accounts = savedAccounts(signIn(new Intent(), ASHA, "asha123"));
        click(accounts, R.id.addaccount);
        SwitchActivity both = savedAccounts(signIn(nextStarted(accounts), RAVI, "ravi123"));
        waitFor(() -> listed(both).equals(Arrays.asList("RaviVerma", "AshaKumari"))); // newest first

        row(both, "AshaKumari").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm message names the account by first and last name run together.
        assertEquals("Are you sure you want to Log In with AshaKumari account.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Switching passes through SignInActivity, which then opens the main screen with the
        // switched account's courses.
        SignInActivity switched = start(SignInActivity.class, nextStarted(both));
        assertEquals("tok-asha-7f3a", prefs().getString("userToken", null));
        assertEquals("http://school-one.example/", prefs().getString("baseUrl", null));
        Intent main = opens(MainActivity.class, nextStarted(switched));
        assertTrue(prefs().getString("Courses", "").contains("Physics: Motion and Force"));

        SwitchActivity after = savedAccounts(start(MainActivity.class, main));
        waitFor(() -> listed(after).contains("RaviVerma"));
        // The bluedot view in a row acts as that account's delete control, as the confirmation and
        // the vanished row show.
        row(after, "RaviVerma").findViewById(R.id.bluedot).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !listed(after).contains("RaviVerma"));
        assertTrue(listed(after).contains("AshaKumari"));
    }

    /**
     * Tapping the active account only shows a toast. Delete all removes every other account and is
     * refused once only the active one remains.
     */
    @Test
    public void deleteAllKeepsOnlyTheActiveAccount() {
        SwitchActivity accounts = savedAccounts(signIn(new Intent(), ASHA, "asha123"));
        click(accounts, R.id.addaccount);
        SwitchActivity both = savedAccounts(signIn(nextStarted(accounts), RAVI, "ravi123"));
        waitFor(() -> listed(both).equals(Arrays.asList("RaviVerma", "AshaKumari"))); // newest first
        row(both, "RaviVerma").performClick();
        assertToast("This Profile is Currently Active");

        click(both, R.id.deleteAll);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertToast("Deleted All");
        waitFor(() -> listed(both).equals(Arrays.asList("RaviVerma")));
        click(both, R.id.deleteAll);
        assertToast("Can't Delete Activated Account");
        // saved() yields stored tokens, so a single token means a single saved account.
        assertEquals(Arrays.asList("tok-ravi-2b9c"), saved());
    }

    /**
     * With the preferences cleared but Room untouched, the switcher hides add, delete-all and each
     * row's dot. Picking a row signs that account back in with validity 1.
     */
    @Test
    public void savedAccountsWithNobodySignedInOnlyOfferSigningIn() {
        signIn(new Intent(), ASHA, "asha123");
        prefs().edit().clear().commit(); // signed out; the saved account stays in Room
        Access access = start(Access.class, new Intent());
        click(access, R.id.savedAccountsButton);
        SwitchActivity accounts = start(SwitchActivity.class, nextStarted(access));
        assertEquals(View.GONE, accounts.findViewById(R.id.addaccount).getVisibility());
        assertEquals(View.GONE, accounts.findViewById(R.id.deleteAll).getVisibility());
        waitFor(() -> listed(accounts).contains("AshaKumari"));
        View asha = row(accounts, "AshaKumari");
        assertEquals(View.GONE, asha.findViewById(R.id.bluedot).getVisibility());

        asha.performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        SignInActivity signIn = start(SignInActivity.class, nextStarted(accounts));
        assertEquals("tok-asha-7f3a", prefs().getString("userToken", null));
        assertEquals(1, prefs().getInt("userValidity", 0));
        opens(MainActivity.class, nextStarted(signIn));
    }

    // ---------------------------------------------------------------- helpers

    /** SignUp filled in correctly: the intent it starts SchoolSignUpActivity with. */
    private static Intent signUpForm() {
        // All five fields get valid values with matching passwords of at least six characters, so
        // validation passes and SchoolSignUpActivity is started.
        SignUp signUp = start(SignUp.class, new Intent());
        String[] values = {"Mira", "Das", "mira@school-one.example", "mira123", "mira123"};
        for (int i = 0; i < FIELDS.length; i++) ((EditText) signUp.findViewById(FIELDS[i])).setText(values[i]);
        click(signUp, R.id.signUpButton);
        return nextStarted(signUp);
    }

    /**
     * Fills the second sign-up screen, school, class and the given OTP, without pressing sign up,
     * so each test decides when to submit.
     */
    private static SchoolSignUpActivity schoolSignUp(Intent form, String otp) {
        SchoolSignUpActivity s = start(SchoolSignUpActivity.class, form);
        choose(inBihar(s, R.id.stateForSignup, R.id.instituteForSignup), "Patna Public School");
        choose((Spinner) s.findViewById(R.id.sp_class), "class-10");
        ((EditText) s.findViewById(R.id.otpForSingUp)).setText(otp);
        return s;
    }

    /**
     * Opens the saved accounts screen through the main screen's menu and starts the activity that
     * menu item requested.
     */
    private static SwitchActivity savedAccounts(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menuSavedAccounts);
        return start(SwitchActivity.class, nextStarted(main));
    }

    /** The account names SwitchActivity shows, top to bottom. */
    private static List<String> listed(SwitchActivity accounts) {
        // Only the child views currently in the RecyclerView are read, so the names are those of
        // rows that are laid out.
        RecyclerView rv = laidOut(accounts.findViewById(R.id.allusersrec));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(text(rv.getChildAt(i), R.id.userrName));
        return names;
    }

    private static View row(SwitchActivity accounts, String name) {
        RecyclerView rv = accounts.findViewById(R.id.allusersrec);
        // A name not listed gives index -1, and getChildAt then returns null.
        return rv.getChildAt(listed(accounts).indexOf(name));
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the tasks the click posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
