/*
 * Entry screen that either forwards a signed-in user straight to MainActivity or shows the sign-in
 * choices. onCreate reads the "Switch" extra and the stored "userValidity" flag into the two
 * public statics before anything else, so screens opened from here read this launch's values. A
 * signed-in user who did not arrive with Switch 1 is forwarded to MainActivity, and this activity
 * finishes. Otherwise three buttons open the sign-in, sign-up and saved-account screens.
 */
package com.global.studant.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.global.studant.R;
import com.global.studant.Utils.Helpers;

public class Access extends AppCompatActivity {
    private static final String TAG = "Access";
    // true while nobody is signed in (SwitchActivity/UserAdapter then only offer switching)
    public static boolean notlogin;
    // 1 = opened from SwitchActivity to add an account, 2 = set by UserAdapter for a switch
    public static int fromswitch;
    Button signInButton, signUpButton, savedAccountsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, which is handled like a normal launch.
        fromswitch = getIntent().getIntExtra("Switch", 0);
        SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Any stored value other than 1 counts as not signed in, including the default 0 when
        // nothing was ever saved.
        notlogin = sharedPreferences.getInt("userValidity", 0) != 1;
        Log.d(TAG, "notlogin " + notlogin + " fromswitch " + fromswitch);

        // Example: userValidity 1 with Switch 0 forwards to MainActivity, and userValidity 1 with
        // Switch 1 stays so another account can be added. userValidity 0 stays whatever the extra
        // is.
        if (!notlogin && fromswitch != 1) {
            startActivity(new Intent(Access.this, MainActivity.class));
            finish();
            // Returning before setContentView means no layout is inflated and no buttons are wired
            // for a screen that is already finishing.
            return;
        }

        setContentView(R.layout.activity_access);
        signInButton = findViewById(R.id.signInButton);
        signUpButton = findViewById(R.id.signUpButton);
        savedAccountsButton = findViewById(R.id.savedAccountsButton);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Access.this, SignInActivity.class));
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Access.this, SignUp.class));
            }
        });

        savedAccountsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Access.this, SwitchActivity.class));
            }
        });
    }
}
