/*
 * Main screen with a toolbar, bottom navigation that swaps fragments, and an options menu for
 * saved accounts and the notice board. onCreate stores the activity in the static context that
 * checkconnection depends on and copies the saved class id into CourseFragment.classID. It then
 * loads My courses on first creation and requests system settings asynchronously. The settings
 * response fills the static allow_pdf_download, which stays null until a response with a body
 * arrives, and also when no base URL is saved.
 */
package com.global.studant.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.global.studant.Fragments.BlogFragment;
import com.global.studant.Fragments.CourseFragment;
import com.global.studant.Fragments.LiveClassFragment;
import com.global.studant.Fragments.MyCourseFragment;
import com.global.studant.JSONSchemas.SystemSettings;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Set in onCreate; checkconnection dereferences it, so it only works once a MainActivity has
     * been created.
     */
    public static Context context;
    public static boolean islivee;
    public static String allow_pdf_download;
    BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Defaults to 0 when no class has been saved.
        CourseFragment.classID = sharedPreferences.getInt("class", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Only three item ids swap the fragment. Any other item still returns true, so it
                // is shown as selected while the current fragment stays.
                if (item.getItemId() == R.id.navMyCourses) {
                    loadFragment(new MyCourseFragment());
                } else if (item.getItemId() == R.id.navNotices) {
                    loadFragment(new BlogFragment());
                } else if (item.getItemId() == R.id.navLiveClasses) {
                    loadFragment(new LiveClassFragment());
                }
                return true;
            }
        });

        // My courses is the default tab, and the one asked for by the "name"="enrolled" extra
        if (savedInstanceState == null) {
            loadFragment(new MyCourseFragment());
        }

        getSystemSettings();
    }

    /**
     * replace removes whatever fragment is in the container, so each tab selection creates a new
     * fragment instance.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSavedAccounts) {
            startActivity(new Intent(MainActivity.this, SwitchActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menuNoticeBoard) {
            startActivity(new Intent(MainActivity.this, NoticeBoardWebview.class));
            return true;
        }
        // Items not matched above go to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    public static boolean checkconnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the result is false.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void getSystemSettings() {
        SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        String BaseUrl = sharedPreferences.getString("baseUrl", "");
        // With no saved base URL no request is made, since Retrofit's builder rejects a base URL
        // that is only "api/".
        if (BaseUrl.equals("")) {
            return;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<SystemSettings> call = api.getSystemSettings();
        call.enqueue(new Callback<SystemSettings>() {
            @Override
            public void onResponse(Call<SystemSettings> call, Response<SystemSettings> response) {
                if (response.body() != null) {
                    // The value is kept as the String the server returned.
                    allow_pdf_download = response.body().getAllowPdfDownload();
                    Log.d(TAG, "allow_pdf_download " + allow_pdf_download);
                }
            }

            @Override
            public void onFailure(Call<SystemSettings> call, Throwable t) {
                Log.d(TAG, "system settings: " + t.getMessage());
            }
        });
    }
}
