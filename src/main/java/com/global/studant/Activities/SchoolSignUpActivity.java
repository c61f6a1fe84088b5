/*
 * Handles the school step of sign-up. The user picks a state, and the app fetches that state's
 * institutes from the central API into a spinner. Picking an institute copies its server URL, OTP,
 * logo, API key and id into fields. getClasses then reads those fields to load top-level
 * categories from that institute's own server. signUpServer needs the same fields, plus the typed
 * OTP and a chosen class, before it posts the new user to that server. Everything depends on this
 * order: state, then institute, then class, then the button.
 */
package com.global.studant.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.github.ybq.android.spinkit.style.Circle;
import com.global.studant.JSONSchemas.CategorySchema;
import com.global.studant.JSONSchemas.CourseSchema;
import com.global.studant.JSONSchemas.InstituteSchema;
import com.global.studant.JSONSchemas.UserSchema;
import com.global.studant.Models.Institute;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.RoomforSwitchAccounts.User;
import com.global.studant.RoomforSwitchAccounts.UserViewModel;
import com.global.studant.Utils.Helpers;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads the user's name, email and passwords from the launching intent's extras; this screen only
 * adds the institute, OTP and class.
 */
public class SchoolSignUpActivity extends AppCompatActivity {
    private static final String TAG = "SignInActivity";
    ImageView applicationLogo;
    private String applicationLogoUrl;
    User datas;
    private String baseUrl;
    private String apiKey;
    /**
     * Holds the same institute id as selectedInstituteId and is -1 when no listed institute is
     * selected; it is written to preferences as "schoolId".
     */
    private int school_id;
    int selectedInstituteId;
    private String selectedInstituteOtp;
    String fname, lname, email, password, confpass;
    Editable email_hp, pass_hp;
    /**
     * Rebuilt from scratch on every emission of the stored user list and compared against the
     * signed-in token.
     */
    List<String> msUserIdlist =new ArrayList<>();
    Spinner stateForSignUp, instituteForSignUp, sp_classes;
    private String selectedClass;
    TextView otpForSignupTitle;
    EditText otpForSignUp;
    Button signUpButton;
    /**
     * Holds only institutes with a non-empty base URL, in the same order as the first entries of
     * the institute spinner; the institute listener relies on that order.
     */
    final ArrayList<Institute> instituteList = new ArrayList<>(); //Store all the Colleges
    /**
     * Central client used only to look up institutes; every per-institute call builds its own
     * Retrofit from the selected baseUrl.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Api.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    /**
     * Set to 0 when a sign-up request starts and back to 1 on every path where the user may try
     * again.
     */
    int flag = 1;
    boolean data = false;
    /**
     * Serialized into preferences under "Courses"; while it is null, Gson writes the JSON literal
     * null.
     */
    List<CourseSchema> myCourseSchema = null;
    public static final String MY_PREFS_NAME = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_signup);
        init();
        initProgressBar();
    }

    private void init() {
        //Initialize all the objects
        applicationLogo = findViewById(R.id.applicationLogo);
        signUpButton = findViewById(R.id.signUpButton);
        stateForSignUp = findViewById(R.id.stateForSignup);
        instituteForSignUp = findViewById(R.id.instituteForSignup);
        otpForSignupTitle = findViewById(R.id.otpForSignUpTitle);
        otpForSignUp = findViewById(R.id.otpForSingUp);
        sp_classes = findViewById(R.id.sp_class);
        // Kept disabled until the institute listener runs, so signUpServer cannot run before
        // selectedInstituteOtp and baseUrl have been assigned.
        signUpButton.setEnabled(false);
        // The launching intent must carry extras; getExtras returns null otherwise, and the
        // getString calls below would throw.
        Bundle b = getIntent().getExtras();
        fname = b.getString("fname");
        lname = b.getString("lname");
        email = b.getString("email");
        password = b.getString("password");
        confpass = b.getString("confpass");
        // -1 marks "no listed institute selected", which is also the value the "Others" entry
        // leaves behind.
        selectedInstituteId = -1;

        // Attaching the adapter makes the spinner report its initial item, so institutes for the
        // default state load without any user action.
        setupStateSpinnerView();
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpServer();
            }
        });
    }

    private ProgressBar progressBar;

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        // Uses the SpinKit Circle animation as the indeterminate drawable; the bar is shown only
        // while a request is in flight.
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    /**
     * Combined with isExternalStorageAvailable to decide the "DataLoaded" flag when user data is
     * saved.
     */
    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    private void setupStateSpinnerView() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.state_options
                , R.layout.support_simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        stateForSignUp.setAdapter(adapter);
        stateForSignUp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each state selection starts a new institute request, and the institute spinner
                // is rebuilt when that request returns.
                getInstitutes(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Exact, case-sensitive comparison with no trimming, so "1234 " does not match "1234".
     */
    private boolean otpVerified() {
        if (selectedInstituteOtp.equals(otpForSignUp.getText().toString())) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order: OTP, then class, then server URL. Only when all pass is the
     * button disabled, the progress bar shown and the request sent. Each early return leaves the
     * button enabled so the user can correct the input.
     */
    public void signUpServer() {
        flag = 0;
        if (!otpVerified()) {
            otpForSignUp.setError("Please enter correct OTP");
            otpForSignUp.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(selectedClass)) {
            Toast.makeText(this, "Select a class first", Toast.LENGTH_SHORT).show();
            return;
        }

        // baseUrl is "" only after "Others" is chosen, because institutes without a URL never
        // enter instituteList.
        if (baseUrl.isEmpty() || baseUrl.equals("")) {
            Toast.makeText(this, "Selected institute doesn't have working server, contact your IT team.", Toast.LENGTH_LONG).show();
            return;
        }
        signUpButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        final Retrofit schoolRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = schoolRetrofit.create(Api.class);
        Call<ResponseBody> call = api.createUser(fname, lname, email, password, confpass, selectedInstituteId, selectedClass);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-200 response still has its error body read, so the server's JSON status is
                // handled the same way as on success.
                String jso = null;
                try {
                    if (response.code() == 200)
                        jso = response.body().string();
                    else
                        jso = response.errorBody().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Calls onFailure directly to reuse its reset: the button is re-enabled, the
                    // progress bar hidden and the connection toast shown.
                    onFailure(call, e);
                }
                if (jso != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jso);
                        // Any status other than "success" is reported to the user as a duplicate
                        // email.
                        if (jsonObject.getString("status").equals("success")) {
                            Toast.makeText(SchoolSignUpActivity.this, "Registration pending, waiting for admin approval", Toast.LENGTH_LONG).show();
                            Intent in = new Intent(SchoolSignUpActivity.this, Access.class);
                            // Access is started without finishing this activity, so this screen
                            // stays on the back stack.
                            startActivity(in);
                        } else {
                            Toast.makeText(SchoolSignUpActivity.this, "This e-mail already exists, try using another email", Toast.LENGTH_LONG).show();
                            SchoolSignUpActivity.this.signUpButton.setEnabled(true);
                            flag = 1;
                        }
                        // Reached for both status outcomes; a JSON parse error instead hides the
                        // bar through onFailure.
                        progressBar.setVisibility(View.INVISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //Let user try to sign up again
                flag = 1;
                signUpButton.setEnabled(true);
                Toast.makeText(SchoolSignUpActivity.this, "Please check your internet connection and try again", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Writes the user and the selected institute under Helpers.SHARED_PREF. It uses commit rather
     * than apply, so the values are on disk before MainActivity starts and reads them. It adds the
     * account to the switch-account store unless Access.fromswitch is 2.
     */
    private void saveUserDataOnSharedPreference(UserSchema user) {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("userId", user.getUserId());
        editor.putInt("userValidity", user.getValidity());
        editor.putString("userFirstName", user.getFirstName());
        editor.putString("userLastName", user.getLastName());
        editor.putString("userEmail", user.getEmail());
        editor.putInt("class", user.getCategory());
        editor.putString("userRole", user.getRole());
        editor.putString("userToken", user.getToken());
        editor.putString("applicationLogoUrl", applicationLogoUrl);
        System.out.println("applicationLogoUrl after signup= " + applicationLogoUrl);
        editor.putInt("schoolId", school_id);
        editor.putString("baseUrl", baseUrl);
        editor.putString("apiKey", apiKey);
        // True only when external storage is mounted and writable.
        data = isExternalStorageAvailable() && !isExternalStorageReadOnly();
        Gson gson = new Gson();
        String json = gson.toJson(myCourseSchema);
        editor.putString("Courses", json);
        editor.putBoolean("DataLoaded", data);
        editor.commit();
        UserViewModel userViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        // When Access.fromswitch equals 2, no User row is built or inserted for this sign-in.
        if (Access.fromswitch !=2) {

            // The display name joins first and last name with no separator, so "Ann" and "Lee"
            // become "AnnLee".
            datas = new User(user.getToken(), applicationLogoUrl, baseUrl, apiKey, school_id, user.getFirstName() + user.getLastName(), user, "https://upload.wikimedia.org/wikipedia/commons/thumb/b/b6/Image_created_with_a_mobile_phone.png/1200px-Image_created_with_a_mobile_phone.png");

            isAlreadyAvailable(userViewModel, user.getToken());
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Observes every stored user tied to this activity's lifecycle. On each emission it rebuilds
     * the id list and inserts datas only when no stored id equals the token, so a token already
     * saved is never added twice.
     */
    private void isAlreadyAvailable(final UserViewModel userViewModel, final String token) {
        userViewModel.getAllUsers().observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                msUserIdlist.clear();
                for (User user : users) {
                    msUserIdlist.add(user.getId());
                }
                if (!msUserIdlist.contains(token)) {
                    userViewModel.insert(datas);
                }
            }
        });
    }

    /**
     * Fetches the user by email and password from the selected institute's server. A validity of 0
     * means wrong credentials; any other value saves the user and opens MainActivity. A null body,
     * such as on an error status, only hides the progress bar.
     */
    void signInLogic() {
        final Retrofit schoolRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = schoolRetrofit.create(Api.class);
        Call<UserSchema> call = api.getUserDetails(email, password);
        call.enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                UserSchema userSchema = response.body();
                if (userSchema != null) {
                    if (userSchema.getValidity() == 0) {
                        //INVALID USER
                        Toast.makeText(SchoolSignUpActivity.this, "Wrong Login Credentials", Toast.LENGTH_SHORT).show();
                        flag = 1;
                    } else {
                        //VALID USER
                        saveUserDataOnSharedPreference(userSchema);
                    }
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                Toast.makeText(SchoolSignUpActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                flag = 1;
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Asks the central API for the state's institutes. The old list is cleared on every response,
     * even an empty or failed one, so the spinner may then show only "Others".
     */
    void getInstitutes(String state) {
        Api retrofitApi = retrofit.create(Api.class);
        Call<List<InstituteSchema>> call = retrofitApi.getInstitutes(state);
        call.enqueue(new Callback<List<InstituteSchema>>() {
            @Override
            public void onResponse(Call<List<InstituteSchema>> call, Response<List<InstituteSchema>> response) {
                List<InstituteSchema> data = response.body();
                instituteList.clear(); //Clear the previous data
                if (data != null && !data.isEmpty()) {
                    for (InstituteSchema schema : data) {
                        // Institutes without a server URL are left out because none of their
                        // per-institute calls could be made.
                        if (schema.getBaseUrl() != null && !schema.getBaseUrl().isEmpty())
                            instituteList.add(new Institute(schema.getId(), schema.getName(),
                                    schema.getAddress(), schema.getContactNo(), schema.getEmail(),
                                    schema.getThumbnail(), schema.getBaseUrl(), schema.getOtp(), schema.getLogo(), schema.getApiKey()));
                    }
                }
                // Runs even when nothing was added, so the previous state's institutes are always
                // replaced.
                setupinstituteSpinnerView();
            }

            @Override
            public void onFailure(Call<List<InstituteSchema>> call, Throwable t) {
                Toast.makeText(SchoolSignUpActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds two parallel lists in which classes.get(i) is the slug shown and category_id.get(i)
     * is the id sent at sign-up. Only categories whose parent is "0" count as classes. With no
     * baseUrl, the spinner is emptied at once, dropping the previous institute's classes. On a
     * null or empty response, the class spinner is left as it was.
     */
    void getClasses() {

        final ArrayList<String> classes = new ArrayList<>();
        final ArrayList<Integer> category_id = new ArrayList<>();
        if (baseUrl == null || baseUrl.equals("") || baseUrl.isEmpty()) {
            initClassesSpinner(classes, category_id);
            return;
        }
        final Retrofit schoolRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "api/").addConverterFactory(GsonConverterFactory.create()).build();
        Api api = schoolRetrofit.create(Api.class);
        Call<List<CategorySchema>> call = api.getCategories();
        call.enqueue(new Callback<List<CategorySchema>>() {
            @Override
            public void onResponse(Call<List<CategorySchema>> call, Response<List<CategorySchema>> response) {
                List<CategorySchema> data = response.body();
                if (data != null && !data.isEmpty()) {
                    for (CategorySchema schema : data) {
                        if (TextUtils.equals(schema.getParent(), "0")) {
                            classes.add(schema.getSlug());
                            category_id.add(Integer.valueOf(schema.getId()));
                        }
                    }
                    // Called only after the loop, so the spinner receives the complete filtered
                    // lists at once.
                    initClassesSpinner(classes, category_id);
                }
            }

            @Override
            public void onFailure(Call<List<CategorySchema>> call, Throwable t) {
                Toast.makeText(SchoolSignUpActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Lists institute names in instituteList order, then appends "Others" last and preselects it.
     * The initial selection therefore leaves every institute field blank until the user picks a
     * real institute.
     */
    void setupinstituteSpinnerView() {
        ArrayList<String> instituteNames = new ArrayList<>();
        for (int i = 0; i < instituteList.size(); i++)
            instituteNames.add(instituteList.get(i).toString());
        instituteNames.add("Others"); //Add in the end
        ArrayAdapter dataAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, instituteNames);
        dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        instituteForSignUp.setAdapter(dataAdapter);
        // Selecting the last index fires the listener below once, which resets the fields and
        // empties the class spinner through getClasses.
        instituteForSignUp.setSelection(instituteNames.size() - 1);
        instituteForSignUp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every field is reset before matching, so "Others" or an unmatched name leaves
                // blanks rather than the previous institute's values. The button is enabled
                // regardless, and signUpServer rejects the blanks.
                selectedInstituteId = -1;
                // A fixed placeholder replaces the previous institute's OTP, so that OTP can no
                // longer pass otpVerified.
                selectedInstituteOtp = "WTF Dude :p";
                baseUrl = "";
                applicationLogoUrl = "";
                apiKey = "";
                school_id = -1;
                // Cleared so a class from the previous institute is never sent; selecting in the
                // rebuilt class spinner sets it again.
                selectedClass = null;
                signUpButton.setEnabled(true);
                for (int i = 0; i < instituteList.size(); i++) {
                    // Matches by display name, so the first institute with an equal name wins. For
                    // names [A, B, Others], picking position 1 ("B") stops at i = 1.
                    if (parent.getItemAtPosition(position).equals(instituteNames.get(i))) {
                        selectedInstituteId = instituteList.get(i).getId();
                        baseUrl = instituteList.get(i).getBaseUrl();
                        applicationLogoUrl = instituteList.get(i).getLogo();
                        selectedInstituteOtp = instituteList.get(i).getOtp();
                        apiKey = instituteList.get(i).getApiKey();
                        school_id = instituteList.get(i).getId();
                        break;
                    }
                }
                // Called after the fields are set because it reads baseUrl to reach the chosen
                // institute's server.
                getClasses();
                System.out.println("School Sign Up Activity :" + baseUrl);
                System.out.println("School Sign Up Activity App logo:" + applicationLogoUrl);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The spinner position indexes both lists, so they must stay the same length and order. The
     * last class is preselected. Each selection stores the category id for sign-up and saves the
     * slug under "selectedclass" in MY_PREFS_NAME, using asynchronous apply.
     */
    void initClassesSpinner(ArrayList<String> classes, ArrayList<Integer> category_id) {

        ArrayAdapter classesAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, classes);
        classesAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_classes.setAdapter(classesAdapter);
        sp_classes.setSelection(classes.size() - 1);
        sp_classes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id, not the slug, becomes selectedClass; for ids [5, 7], choosing position 1
                // sends "7".
                selectedClass = category_id.get(position).toString();
                String Classes = parent.getItemAtPosition(position).toString();
                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("selectedclass", Classes);
                editor.apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
