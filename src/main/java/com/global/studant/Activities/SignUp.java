/*
 * Collects a new user's first and last name, email, password and its confirmation, checks them in
 * a fixed order and, once every check passes, hands all five values to SchoolSignUpActivity as
 * intent extras. onCreate binds the input views and styles the progress bar, while signUp(View)
 * reads the fields only when it runs, so nothing is validated before that call.
 */
package com.global.studant.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.global.studant.R;

public class SignUp extends AppCompatActivity {

    private static final String TAG = "SignInActivity";

    //views
    EditText FirstNameForSignup;
    EditText LastNameForSignup;
    EditText emailAddressForSignup;
    EditText passwordForSignup;
    EditText confpasswordForSignup;
    Button signUpButton;
    Spinner instituteForSignUp;
    Editable email_hp;
    Editable pass_hp;
    ImageView applicationLogo;

    //ProgressBar
    private ProgressBar progressBar;

    //vars
    int flag = 1;
    int selectedInstituteId;
    String fname, lname, email, password, confpass;
    boolean data = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        init();
        initProgressBar();

    }

    private void init(){
        FirstNameForSignup = findViewById(R.id.FirstNameForSignup);
        LastNameForSignup = findViewById(R.id.LastNameForSignup);
        emailAddressForSignup = findViewById(R.id.emailAddressForSignup);
        passwordForSignup = findViewById(R.id.passwordForSignup);
        confpasswordForSignup = findViewById(R.id.confpasswordForSignup);
        applicationLogo = findViewById(R.id.applicationLogo);
        signUpButton = findViewById(R.id.signUpButton);
    }
    /**
     * Replaces the bar's indeterminate animation with the spinkit Circle drawable; the bar's
     * visibility is not changed here.
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    /**
     * Each check sets an error on the first failing field, moves focus to it and returns, so at
     * most one error is shown per call and no intent is sent until all checks pass.
     */
    public void signUp(View view){

        email_hp = emailAddressForSignup.getText();
        pass_hp = passwordForSignup.getText();

        fname = FirstNameForSignup.getText().toString();
        lname = LastNameForSignup.getText().toString();
        email = emailAddressForSignup.getText().toString();
        password = passwordForSignup.getText().toString();
        confpass = confpasswordForSignup.getText().toString();


        if (fname.isEmpty()) {
            FirstNameForSignup.setError("First name is required");
            FirstNameForSignup.requestFocus();
            return;
        }

        if (lname.isEmpty()) {
            LastNameForSignup.setError("Last name is required");
            LastNameForSignup.requestFocus();
            return;
        }

        if (email.isEmpty()) {
            emailAddressForSignup.setError("Email is required");
            emailAddressForSignup.requestFocus();
            return;
        }

        if (password.isEmpty()) {
            passwordForSignup.setError("Password is required");
            passwordForSignup.requestFocus();
            return;
        }

        if (confpass.isEmpty()) {
            confpasswordForSignup.setError("Please confirm your Password");
            confpasswordForSignup.requestFocus();
            return;
        }
        // Mismatch is tested before length, so "abc" typed twice passes this check and is then
        // rejected by the six-character rule below, while "abcdef" and "abcdeg" fail here first.
        if (!confpass.equals(password)) {
            confpasswordForSignup.setError("Please retype password correctly");
            confpasswordForSignup.requestFocus();
            return;
        }


        // A length of exactly 6 is accepted and only 1 to 5 characters fail here, because an empty
        // password already returned above.
        if (password.length() < 6) {
            passwordForSignup.setError("Password should be atleast 6 characters long");
            passwordForSignup.requestFocus();
            return;
        }

        // The keys fname, lname, email, password and confpass are the names the receiving activity
        // must read, so renaming one here alone loses that value.
        Intent i = new Intent(this, SchoolSignUpActivity.class);
        i.putExtra("fname", fname);
        i.putExtra("lname", lname);
        i.putExtra("email", email);
        i.putExtra("password", password);
        i.putExtra("confpass", confpass);
        startActivity(i);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
