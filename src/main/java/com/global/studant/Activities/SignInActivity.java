/*
 * Signs a user in to their institute's own server and prepares their course list before handing
 * over to MainActivity. Picking a state loads that state's institutes from the directory server
 * into a second spinner. Picking an institute sets BaseUrl, apiKey and school_id, which every
 * later call and the saved session depend on. logIn checks the form, then asks BaseUrl for the
 * logo and the user details; valid credentials clear the old session, store the new one in shared
 * preferences and the account list, start MainActivity, and load courses from a per-user cache
 * file or the server before this activity finishes. When opened from the account switcher, the
 * form is skipped and the chosen account is saved directly.
 */
package com.global.studant.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.github.ybq.android.spinkit.style.Circle;
import com.global.studant.Fragments.CourseFragment;
import com.global.studant.JSONSchemas.CourseSchema;
import com.global.studant.JSONSchemas.InstituteSchema;
import com.global.studant.JSONSchemas.SystemSettings;
import com.global.studant.JSONSchemas.UserSchema;
import com.global.studant.Models.Institute;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.RoomforSwitchAccounts.User;
import com.global.studant.RoomforSwitchAccounts.UserAdapter;
import com.global.studant.RoomforSwitchAccounts.UserViewModel;
import com.global.studant.Utils.Helpers;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SignInActivity extends AppCompatActivity {

    private final static String TAG = "SignInActivity";
    ImageView applicationLogo;
    TextView forgotPassword;
    EditText passwordForLogin, emailAddressForLogin;
    RelativeLayout signIn;
    Button signInButton;
    Spinner instituteForLoginSpinner, stateForLoginSpinner;
    ConstraintLayout rotator;
    /**
     * Last user-details body received; it is checked for validity and then passed to
     * saveUserDataOnSharedPreference.
     */
    UserSchema userSchema;
    private String applicationLogoUrl;
    /**
     * Institute server root for the current selection. Every institute request appends "api/" to
     * it, so it must end with a slash. It is empty after picking an entry with no match, such as
     * Others.
     */
    private String BaseUrl, apiKey;
    private int school_id;
    private ProgressBar progressBar;
    /**
     * Institutes of the selected state that have a non-empty base URL, in spinner order; spinner
     * position j before Others maps to instituteList.get(j).
     */
    final ArrayList<Institute> instituteList = new ArrayList<>();
    /**
     * Account record built at sign-in; the observer in isAlreadyAvailable inserts it only if its
     * token is new.
     */
    User data;
    String userTokenMainServer;
    /**
     * Scratch list of stored account ids, rebuilt on each change of the account list.
     */
    List<String> msUserIdlist = new ArrayList<>();
    /**
     * Folder name passed to getExternalFilesDir for the per-user course cache.
     */
    String filepath = "MyFileStorage";
    File myExternalFile;
    String filename;
    Bundle bundle = new Bundle();
    /**
     * Course fetch attempts in the current retry run; getMyCourses raises it before each call, and
     * the last failure resets it to 0.
     */
    int api_calls = 0;
    /**
     * Set to 0 when a sign-in attempt starts and back to 1 whenever an attempt ends in failure.
     */
    int flag=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);
        initids();

        // In switch mode the institute fields come from the intent extras and the user from
        // UserAdapter.userschemafromswitch, so no spinner, listener or progress bar is set up. The
        // save and course-loading steps reached from here never touch progressBar.
        if (Access.fromswitch == 2) {
            bundle = getIntent().getExtras();
            if (bundle != null) {
                school_id = bundle.getInt("school_id");
                applicationLogoUrl = bundle.getString("applicationLogoUrl");
                BaseUrl = bundle.getString("BaseUrl");
                apiKey = bundle.getString("apiKey");
            }
            // Clearing first stops keys of the previous account, such as Courses and DataLoaded,
            // from carrying over into the new session.
            logout();
            saveUserDataOnSharedPreference(UserAdapter.userschemafromswitch);

        } else {
            init();
            initProgressBar();
        }
    }

    private void initids() {
        signIn = findViewById(R.id.signIn);
        rotator = findViewById(R.id.rot);
        signInButton = findViewById(R.id.signInButton);
        emailAddressForLogin = findViewById(R.id.emailAddressForLogin);
        passwordForLogin = findViewById(R.id.passwordForLogin);
        applicationLogo = findViewById(R.id.applicationLogo);
        forgotPassword = findViewById(R.id.forgotPassword);
        instituteForLoginSpinner = findViewById(R.id.instituteForSignIn);
        stateForLoginSpinner = findViewById(R.id.stateForSignIn);
    }

    /**
     * Wires the state spinner, whose selection drives the institute list, plus the forgot-password
     * link and keyboard hiding on both spinners.
     */
    private void init() {
        final ArrayList<String> instituteNames = new ArrayList<>();

        setupStateSpinnerView();

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });


        stateForLoginSpinner.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    hidekeyboard();
                }

                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown after the keyboard is hidden on finger lift.
                return false;

            }
        });

        instituteForLoginSpinner.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    hidekeyboard();
                }

                return false;

            }
        });
    }

    private void hidekeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){
            // nothing focused, no keyboard to hide
        }
    }

    /**
     * Must run before any login call, since apicallfordetail shows and hides progressBar.
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    /**
     * Shows progressBar while system settings are fetched from a fixed host, and hides it on
     * either outcome.
     */
    private void getSystemSettings() {
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.learnhub.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        api.getSystemSettings().enqueue(new Callback<SystemSettings>() {
            @Override
            public void onResponse(Call<SystemSettings> call, Response<SystemSettings> response) {
                SystemSettings settingResponse = response.body();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SystemSettings> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SignInActivity.this, "Failed to fetch system data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupStateSpinnerView() {
        ArrayAdapter<CharSequence> stateSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.state_options, R.layout.support_simple_spinner_dropdown_item);
        stateSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        stateForLoginSpinner.setAdapter(stateSpinnerAdapter);
        // Each selection passes the item's text to getInstitutes, which refills the institute
        // spinner.
        stateForLoginSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String state = adapterView.getItemAtPosition(i).toString();
                getInstitutes(state);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Called from the layout with the tapped view. It checks email, then password, focusing the
     * first empty field, and calls out only when an institute with a server is selected.
     */
    public void logIn(View view) {
        flag =0;

        if(emailAddressForLogin.getText().toString().isEmpty()){
            emailAddressForLogin.setError("email is required");
            emailAddressForLogin.requestFocus();
            return;
        }

        if(passwordForLogin.getText().toString().isEmpty()){
            passwordForLogin.setError("password is required");
            passwordForLogin.requestFocus();
            return;
        }

        // Null means no institute was ever matched; empty means the last pick was Others or a name
        // not found in instituteList.
        if((BaseUrl == null) || (BaseUrl.isEmpty()) || (BaseUrl.equals(""))) {
            Toast.makeText(this, "Selected institute doesn't have working server, contact your IT team.", Toast.LENGTH_LONG).show();
        }
        else {
            // Both requests are asynchronous and run side by side. getLogo stores its own
            // preference, so the logo URL ends up saved whichever response arrives first.
            getLogo();
            apicallfordetail();
        }
    }

    /**
     * Fetches the institute's logo URL. It keeps the URL in the field, which
     * saveUserDataOnSharedPreference later writes, and also stores it under applicationLogoUrl.
     */
    private void getLogo() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        api.getLogo().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null) {

                   // For a non-2xx reply, body() is null, so the stored logo URL becomes null.
                   applicationLogoUrl =  response.body();

                    SharedPreferences preference = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString("applicationLogoUrl",applicationLogoUrl);
                    editor.apply();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Toast.makeText(SignInActivity.this, "Fetch logo failed, server issue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the typed email and password to the institute server. Validity 0 means the credentials
     * were rejected; any other value starts a fresh session.
     */
    private void apicallfordetail() {
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        api.getUserDetails(emailAddressForLogin.getText().toString(), passwordForLogin.getText().toString()).enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                userSchema = response.body();

                if (!Helpers.isEmpty(userSchema)) {

                    if (userSchema.getValidity() == 0) {
                        Toast.makeText(SignInActivity.this, "Unverified/Invalid Login Credentials", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        flag =1;
                    } else {
                        // The old session is wiped before the new user's keys are written;
                        // reversing these two calls would erase the new login.
                        logout();
                        saveUserDataOnSharedPreference(userSchema);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(SignInActivity.this, "Server Down, Technical Error", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                    flag =1;
                }
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                Toast.makeText(SignInActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                System.out.println(t.toString());
                progressBar.setVisibility(View.INVISIBLE);
                flag =1;
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Writes the session under Helpers.SHARED_PREF using the institute fields chosen earlier. It
     * then records the account and moves on to MainActivity and course loading.
     */
    private void saveUserDataOnSharedPreference(UserSchema userSchema) {
        SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreference.edit();

        editor.putInt("userId", userSchema.getUserId());
        editor.putInt("userValidity", userSchema.getValidity());
        editor.putString("userFirstName", userSchema.getFirstName());
        editor.putString("userLastName", userSchema.getLastName());
        editor.putString("userEmail", userSchema.getEmail());
        editor.putString("userRole", userSchema.getRole());
        editor.putString("userToken", userSchema.getToken());
        editor.putString("applicationLogoUrl", applicationLogoUrl);
        editor.putInt("class", userSchema.getCategory());
        editor.putInt("schoolId", school_id);
        editor.putString("baseUrl", BaseUrl);
        editor.putString("apiKey", apiKey);

        System.out.println("Sign In activity :Preferences baseurl= " +BaseUrl);

        // commit writes synchronously, so the keys are stored before MainActivity is started
        // below.
        editor.commit();
        UserViewModel userViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        // accounts reached through the switcher are already stored
        if (Access.fromswitch != 2) {
            // The display name joins first and last name with no space, so "X" and "Y" give "XY".
            // The token goes first and serves as the account's id in the duplicate check.
            data = new User(userSchema.getToken(), applicationLogoUrl, BaseUrl, apiKey, school_id, userSchema.getFirstName() + userSchema.getLastName(), userSchema, "https://upload.wikimedia.org/wikipedia/commons/thumb/b/b6/Image_created_with_a_mobile_phone.png/1200px-Image_created_with_a_mobile_phone.png");
            isAlreadyAvailable(userViewModel, userSchema.getToken());
        }
        // MainActivity is started before courses load; this activity keeps running until
        // getMyCourseFile or getMyCourses calls finish.
        startActivity(new Intent(SignInActivity.this, MainActivity.class));
        getMyCourseFile(userSchema.getUserId());
    }


    /**
     * Observes the stored accounts and inserts data when no stored id equals token t. The observer
     * also fires after the insert, but the list then holds t, so no second insert happens.
     */
    private void isAlreadyAvailable(UserViewModel userViewModel, String t) {

        userViewModel.getAllUsers().observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                msUserIdlist.clear();
                for (User user : users) {
                    msUserIdlist.add(user.getId());
                }
                if (!msUserIdlist.contains(t)) {
                    userViewModel.insert(data);
                }

            }
        });
    }


    /**
     * True only for MEDIA_MOUNTED_READ_ONLY; a writable mount returns false.
     */
    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * True only when storage is mounted read-write.
     */
    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    // loads the user's courses from the cached file if present, otherwise fetches them
    private void getMyCourseFile(int userid){
        signIn.setVisibility(View.INVISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(signInButton.getWindowToken(), 0);
        rotator.setVisibility(View.VISIBLE);
        RotateAnimation rotate;

        // One full turn around the image centre over 10000 ms at even speed, played once.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(10000);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView imageview=findViewById(R.id.rotL);
        imageview.startAnimation(rotate);


        StringBuilder text = new StringBuilder();
        // One cache file per user id; for example, user 42 reads 42.txt in the app's MyFileStorage
        // folder.
        filename = userid + ".txt";
        myExternalFile =new File(getExternalFilesDir(filepath),filename);
        if(myExternalFile.exists()){
            try (FileInputStream fis = new FileInputStream(myExternalFile)) {
                DataInputStream in = new DataInputStream(fis);
                BufferedReader br =
                        new BufferedReader(new InputStreamReader(in));
                String strLine;
                // Lines are joined with no separator; the cache holds single-line Gson JSON, so
                // the text comes back unchanged.
                while ((strLine = br.readLine()) != null) {
                    text.append(strLine);
                }
                in.close();
                Toast.makeText(this,"My courses Loaded",Toast.LENGTH_LONG).show();
            }
            catch (IOException e) {
                // A read error falls back to the network fetch, which rewrites the file on
                // success.
                e.printStackTrace();
                getMyCourses();
                return;
            }
            SharedPreferences preference = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();

            editor.putString("Courses", text.toString());
            // DataLoaded is true only when external storage is mounted and writable at this
            // moment.
            editor.putBoolean("DataLoaded", isExternalStorageAvailable() && !isExternalStorageReadOnly() ? true : false);
            editor.commit();
            imageview.clearAnimation();
            // Ends sign-in; MainActivity was already started by saveUserDataOnSharedPreference.
            finish();
        }
        else{
            getMyCourses();

        }
    }
    /**
     * Fetches the user's courses with the stored token and caches them in myExternalFile and in
     * preferences. It is reached only through getMyCourseFile, which sets myExternalFile first.
     */
    private void getMyCourses() {

        signIn.setVisibility(View.INVISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(signInButton.getWindowToken(), 0);
        rotator.setVisibility(View.VISIBLE);
        RotateAnimation rotate;

        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(10000);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView imageview=findViewById(R.id.rotL);
        imageview.startAnimation(rotate);
        SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // The literal loggedOut is sent as the token when none is stored.
        String userToken = sharedPreference.getString("userToken", "loggedOut");
        // Connect, read and write each get 200 seconds, which allows slow course downloads.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(200, TimeUnit.SECONDS)
                .readTimeout(200, TimeUnit.SECONDS).writeTimeout(200, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        // Counted before the call so that a failure can tell which attempt it was.
        api_calls++;
        api.getMyCourses(userToken).enqueue(new Callback<List<CourseSchema>>() {
            @Override
            public void onResponse(Call<List<CourseSchema>> call, Response<List<CourseSchema>> response) {

                Log.d("Size of response",response.toString());
                List<CourseSchema> myCourses = response.body();

                SharedPreferences preference = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                Gson gson = new Gson();
                // A null list serializes as the text null, but the check below stores nothing in
                // that case.
                String courses = gson.toJson(myCourses);

                // a failed request has no courses: cache nothing, so the next sign-in fetches them
                if (myCourses != null) {
                    try (FileOutputStream fos = new FileOutputStream(myExternalFile)) {
                        // The bytes use the platform default charset.
                        fos.write(courses.getBytes());

                        Toast.makeText(SignInActivity.this,"Saved",Toast.LENGTH_LONG).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    editor.putString("Courses", courses);
                    editor.putBoolean("DataLoaded", true);
                    editor.commit();
                }
                imageview.clearAnimation();

                // Finishes whether or not courses were cached.
                finish();
            }

            @Override
            public void onFailure(Call<List<CourseSchema>> call, Throwable t) {
                System.out.println(t.getMessage());
                Log.d("SignInActivity","My Courses Fetch Failed , api call number"+"------------>"+api_calls);
                Log.d("SignInActivity",t.toString());
                // retry up to three calls before giving up
              if(api_calls<3) {

                  Toast.makeText(SignInActivity.this, "Please Wait, Loading .....", Toast.LENGTH_LONG).show();

                  getMyCourses();
                  }
                else
                {
                   api_calls = 0;
                   Toast.makeText(SignInActivity.this, "Slow Internet Connection Detected, Please Try Again", Toast.LENGTH_LONG).show();
                   signIn.setVisibility(View.VISIBLE);
                   rotator.setVisibility(View.INVISIBLE);
                   flag = 1;

                }
            }
        });
    }

    /**
     * Loads the state's institutes from the directory at Api.BASE_URL. The list is cleared on
     * every response, so a null or empty body leaves only Others in the spinner.
     */
    void getInstitutes(String state) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        api.getInstitutes(state).enqueue(new Callback<List<InstituteSchema>>() {
            @Override
            public void onResponse(Call<List<InstituteSchema>> call, Response<List<InstituteSchema>> response) {
                List<InstituteSchema> institutelist = response.body();
                instituteList.clear();
                if(institutelist != null && !institutelist.isEmpty()) {
                    for(InstituteSchema s : institutelist) {
                        // Institutes without a base URL are dropped, so they can never be selected
                        // for login.
                        if(s.getBaseUrl() != null && !s.getBaseUrl().isEmpty())
                            instituteList.add(new Institute(s.getId(), s.getName(), s.getAddress(), s.getContactNo(), s.getEmail(),
                                    s.getThumbnail(), s.getBaseUrl(), s.getOtp(), s.getLogo(), s.getApiKey()));
                    }
                }
                setupinstituteSpinnerView();
            }

            @Override
            public void onFailure(Call<List<InstituteSchema>> call, Throwable t) {
                Toast.makeText(SignInActivity.this, "Server Down, Technical Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds names from Institute.toString in list order and appends Others, so index j below the
     * list size maps straight to instituteList.get(j). Others is preselected.
     */
    void setupinstituteSpinnerView() {
        final ArrayList<String> instituteNames = new ArrayList<>();
        for(int i=0; i<instituteList.size(); i++)
            instituteNames.add(instituteList.get(i).toString());
        instituteNames.add("Others");
        final ArrayAdapter<String> instituteSpinnerAdapter=new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, instituteNames);

        instituteSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        instituteForLoginSpinner.setAdapter(instituteSpinnerAdapter);
        instituteForLoginSpinner.setSelection(instituteNames.size() - 1);

        instituteForLoginSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // All institute fields are reset first, so a choice with no match, such as Others,
                // leaves BaseUrl empty and logIn refuses to call out.
                signInButton.setEnabled(true);
                BaseUrl = "";
                applicationLogoUrl = "";
                apiKey = "";
                school_id = 0;
                for(int j=0; j<instituteList.size(); j++) {
                    // Matches by displayed text, so when two institutes share a name the first one
                    // wins. applicationLogoUrl stays empty here until getLogo fills it.
                    if(adapterView.getItemAtPosition(i).equals(instituteNames.get(j))) {

                        BaseUrl = instituteList.get(j).getBaseUrl();
                        apiKey = instituteList.get(j).getApiKey();
                        school_id = instituteList.get(j).getId();
                        break;
                    }
                }


                System.out.println("School Sign Up Activity :" + BaseUrl);
                System.out.println("School Sign Up Activity App logo:"+applicationLogoUrl);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Wipes the stored session and resets the static live flag and class name; both sign-in paths
     * run it before saving the new session.
     */
    public void logout() {
        clearAllTheSharedPreferencesValues();
        MainActivity.islivee = false;
        CourseFragment.classname = "";
    }


    private void clearAllTheSharedPreferencesValues() {
        // The default preferences are cleared entirely, but in Helpers.SHARED_PREF only listed
        // keys are removed. schoolId, class and apiKey remain there until the next save overwrites
        // them.
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferences.clear();
        preferences.apply();

        SharedPreferences sharedPreference = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Each removal commits on its own and writes synchronously.
        sharedPreference.edit().remove("userId").commit();
        sharedPreference.edit().remove("userValidity").commit();
        sharedPreference.edit().remove("userFirstName").commit();
        sharedPreference.edit().remove("userLastName").commit();
        sharedPreference.edit().remove("userEmail").commit();
        sharedPreference.edit().remove("userRole").commit();
        sharedPreference.edit().remove("userToken").commit();
        sharedPreference.edit().remove("userTokenMainServer").commit();
        sharedPreference.edit().remove("Courses").commit();
        sharedPreference.edit().remove("DataLoaded").commit();
        sharedPreference.edit().remove("baseUrl").commit();
        sharedPreference.edit().remove("applicationLogoUrl").commit();
    }
}
