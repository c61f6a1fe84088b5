package com.global.studant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.global.studant.Activities.Access;
import com.global.studant.Activities.MainActivity;
import com.global.studant.Activities.SignInActivity;
import com.global.studant.Activities.SignUp;
import com.global.studant.Activities.SwitchActivity;
import com.global.studant.Utils.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends StandIn {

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
        app.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).edit().putInt("userValidity", 1).commit();
        Access access = start(Access.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(access).getComponent().getClassName());
        assertTrue(access.isFinishing());
    }

    @Test
    public void signInStoresTheUserAndLoadsMyCourses() {
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        select((Spinner) signIn.findViewById(R.id.stateForSignIn), "Bihar");
        select((Spinner) signIn.findViewById(R.id.instituteForSignIn), "Patna Public School");
        ((EditText) signIn.findViewById(R.id.emailAddressForLogin)).setText("asha@school-one.example");
        ((EditText) signIn.findViewById(R.id.passwordForLogin)).setText("asha123");
        click(signIn, R.id.signInButton);
        SharedPreferences prefs = signIn.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        waitFor(() -> prefs.getString("Courses", null) != null);
        assertEquals("tok-asha-7f3a", prefs.getString("userToken", null));
        assertEquals(1, prefs.getInt("class", 0));
        assertEquals("http://school-one.example/", prefs.getString("baseUrl", null));
        assertTrue(prefs.getString("Courses", null).contains("Physics: Motion and Force"));
        assertEquals(MainActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
    }
}
