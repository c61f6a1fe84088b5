/*
 * Lets a user ask the server of a chosen institute to send a new password by e-mail. Picking a
 * state in the first spinner loads that state's institutes from the central API. Only institutes
 * with a server address are kept, and their names fill the second spinner, followed by a trailing
 * "Others" entry. Picking an institute stores its server address in BaseUrl. The send button
 * builds a client from BaseUrl and posts the typed e-mail, and a "success" status returns the user
 * to sign-in.
 */
package com.global.studant.Activities;

import android.content.Intent;
import android.os.Bundle;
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

import com.github.ybq.android.spinkit.style.Circle;
import com.global.studant.JSONSchemas.InstituteSchema;
import com.global.studant.JSONSchemas.SystemSettings;
import com.global.studant.JSONSchemas.UserSchema;
import com.global.studant.Models.Institute;
import com.global.studant.Network.Api;
import com.global.studant.R;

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

public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = "ForgotPassActivity";
    TextView forgotPassword;
    EditText emailAddressForLogin;
    UserSchema userSchema;
    ImageView applicationLogo;
    Button send_notif;
    Spinner stateSpinner;
    Spinner instituteSpinner;
    private ProgressBar progressBar;

    private String email;

    private String newPassword;
    /**
     * Server root of the selected institute; it is written only by the institute spinner listener
     * and reset to empty when "Others" or an unmatched entry is picked. Retrofit needs a base URL
     * ending in a slash, so the stored value must end in one for the appended "api/" to form a
     * valid path.
     */
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // init runs first because it finds the views and wires the spinners; the progress bar is
        // looked up afterwards but before any request can be started by the user.
        init();
        initProgressBar();
    }

    private void init() {
        emailAddressForLogin = findViewById(R.id.emailAddressForLogin);
        applicationLogo = findViewById(R.id.applicationLogo);
        stateSpinner = findViewById(R.id.stateForSignup);
        instituteSpinner =findViewById(R.id.instituteForSignup);
        send_notif = findViewById(R.id.send_notification);

        // The state spinner's listener is what triggers institute loading, so the institute
        // spinner stays empty until a state is selected.
        setupStateSpinnerView();

        send_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_notification(view);
            }
        });
    }

    private void initProgressBar(){
        progressBar = findViewById(R.id.progressBar);
        // The SpinKit Circle replaces the bar's default indeterminate animation.
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    /**
     * Needs BaseUrl to be set, since the client is built on the selected institute's server. The
     * progress bar is hidden on both outcomes, and a toast appears only when the call fails.
     */
    private void getSystemSettings() {
        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl+"api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);

        Call<SystemSettings> systemSettingsCall = api.getSystemSettings();
        systemSettingsCall.enqueue(new Callback<SystemSettings>() {
            @Override
            public void onResponse(Call<SystemSettings> call, Response<SystemSettings> response) {
                SystemSettings systemSettings = response.body();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SystemSettings> call, Throwable t) {
              progressBar.setVisibility(View.GONE);
                Toast.makeText(ForgotPasswordActivity.this, "Failed to fetch system data", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void send_notification(View v){
        // BaseUrl is null before any institute is chosen and empty after "Others", so the request
        // stops here with a message instead of building a client on an invalid base.
        if(BaseUrl == null || BaseUrl.isEmpty() || BaseUrl.equals("")){
            Toast.makeText(ForgotPasswordActivity.this, "Selected institute doesn't have working server, contact your IT team.", Toast.LENGTH_LONG).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The button stays disabled while the call is in flight so repeated taps cannot queue
        // duplicate mails; both callbacks enable it again.
        send_notif.setEnabled(false);
        email = emailAddressForLogin.getText().toString();
        Call<ResponseBody> call;
        // A new Retrofit instance is built per request because the base address depends on the
        // institute selected at the time of the tap.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl+"api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);

        // The field's current text is sent, read again at this moment rather than taken from the
        // email field.
        call = api.sendMail(emailAddressForLogin.getText());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String s = null;
                try {
                    // Non-200 replies are also read, from errorBody, so a server rejection goes
                    // through the same JSON status check as a success.
                    if(response.code()==200){
                        s  =  response.body().string();
                    }
                    else{
                        s =  response.errorBody().string();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
                System.out.println(s);


                if(s!=null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // Only an exact "success" status counts. Any other value, including one
                        // read from an error body, is reported as an unknown user. A reply without
                        // a "status" key throws JSONException and ends in onFailure.
                        if(json.getString("status").equals("success")){
                            Toast.makeText(ForgotPasswordActivity.this, "New password sent to your e-mail Id", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(ForgotPasswordActivity.this, SignInActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so going back
                            // from sign-in does not return here.
                            finish();
                        }else{
                            Toast.makeText(ForgotPasswordActivity.this, "User doesn't exist, please register yourself", Toast.LENGTH_LONG).show();
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                }
                send_notif.setEnabled(true);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(ForgotPasswordActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                send_notif.setEnabled(true);
            }
        });
    }

    /**
     * Options come from the state_options array resource, and the selected item's text is used
     * directly as the state name in the institutes query.
     */
    private void setupStateSpinnerView(){
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                ForgotPasswordActivity.this,
                R.array.state_options,
                R.layout.support_simple_spinner_dropdown_item);
        spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        stateSpinner.setAdapter(spinnerAdapter);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String sname = adapterView.getItemAtPosition(i).toString();
                getInstitutes(sname);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * One list is shared across fetches. Each response clears it before refilling, so only the
     * latest state's institutes remain. The same object is handed to the institute spinner, whose
     * listener reads it by index.
     */
    final ArrayList<Institute> instituteList = new ArrayList<>();

    void getInstitutes(String sname) {

        // This request uses the fixed central Api.BASE_URL, because no institute server is known
        // yet at this point.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<List<InstituteSchema>> institutes = api.getInstitutes(sname);

        institutes.enqueue(new Callback<List<InstituteSchema>>() {
            @Override
            public void onResponse(Call<List<InstituteSchema>> call, Response<List<InstituteSchema>> response) {
                // A null body (for example on an error status) or an empty list leaves
                // instituteList empty, so the spinner shows only "Others".
                List<InstituteSchema> institutes = response.body();
                instituteList.clear();
                if(institutes != null && !institutes.isEmpty()) {
                    for(InstituteSchema institute: institutes) {
                        // only institutes with a server address can be used
                        if(institute.getBaseUrl()!= null && !institute.getBaseUrl().isEmpty())
                        instituteList.add(new Institute(institute.getId(), institute.getName(), institute.getAddress(), institute.getContactNo(), institute.getEmail(), institute.getThumbnail(), institute.getBaseUrl(), institute.getOtp(), institute.getLogo(), institute.getApiKey()));
                        // Every returned institute is logged, including ones skipped for lacking a
                        // server address.
                        System.out.println("Institute List fetched :"+institute.getName());
                    }
                }
                setupInstituteSpinnerView(instituteList);
            }

            @Override
            public void onFailure(Call<List<InstituteSchema>> call, Throwable t) {
                Toast.makeText(ForgotPasswordActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * instituteNames holds each institute's toString() at the same index as in instituteList, with
     * "Others" appended at index size(). For example, two institutes A and B give [A, B, Others].
     */
    void setupInstituteSpinnerView(final ArrayList<Institute> instituteList){
        final ArrayList<String> instituteNames = new ArrayList<>();
        for(int i=0;i< instituteList.size();i++){
            instituteNames.add(instituteList.get(i).toString());
        }
        instituteNames.add("Others");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                ForgotPasswordActivity.this,
                R.layout.support_simple_spinner_dropdown_item,
                instituteNames);
        spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        instituteSpinner.setAdapter(spinnerAdapter);
        // Preselecting the last entry ("Others") keeps BaseUrl empty until the user picks a real
        // institute, so sending is blocked by default.
        instituteSpinner.setSelection(instituteNames.size()-1);

        instituteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected label is matched against the names by equality, and the first match
                // wins. Continuing the example [A, B, Others], position 1 matches j=1 and sets B's
                // URL. Position 2 matches neither j=0 nor j=1, so BaseUrl stays "".
                BaseUrl = "";
                for (int j = 0; j < instituteList.size(); j++) {
                    if(adapterView.getItemAtPosition(i).equals(instituteNames.get(j))){
                        BaseUrl = instituteList.get(j).getBaseUrl();
                        break;
                    }
                }
                System.out.println("Fogot password in activity: " + BaseUrl);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
