/*
 * Lists live classes from the api, keeping only those whose category matches
 * CourseFragment.classID when that id is not 0. onCreateView reads the base URL and logo through
 * init, then a logged-in user triggers getLiveClasses, whose callback fills
 * liveClassesDTOArrayList and attaches a LiveclassAdapter. Tapping an item comes back through
 * onClick, which opens its URL with another app. onResume only rechecks login and toggles
 * visibility, so the list is fetched once per created view, and a logged-out user has stored
 * session values removed and the list hidden.
 */
package com.global.studant.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.style.Circle;
import com.global.studant.Activities.MainActivity;
import com.global.studant.Adapters.LiveclassAdapter;
import com.global.studant.JSONSchemas.CourseSchema;
import com.global.studant.JSONSchemas.LiveClassesDTO;
import com.global.studant.Listner.CourseOnClickListner;
import com.global.studant.Models.Category;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Live class fragment.
 * Lists the live classes, filtered by the selected class when one is set.
 */

public class LiveClassFragment extends Fragment implements CourseOnClickListner {
    private RelativeLayout LiveClassFragView;
    private ArrayList<Category> mCategory = new ArrayList<>();
    /**
     * Rows shown by the adapter; each response clears and refills this same list object.
     */
    public ArrayList<LiveClassesDTO> liveClassesDTOArrayList = new ArrayList<>();
    private RecyclerView recyclerViewForMyCategories = null;

    List<CourseSchema> MyCourses;
    private ProgressBar progressBar;
    Button hideSearchBoxButton, showSearchBoxButton, backButton;
    ImageView applicationLogo;
    EditText searchStringInputField;
    TextView top_right_heading;
    Editable searchString;
    Hashtable<Integer, Integer> MyClassCourses = new Hashtable<>();
    private static final String TAG = "LiveClassFragment";
    private String BaseUrl, applicationLogoUrl;
    Bundle bx = new Bundle();
    int k;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_classes_fragment, container, false);
        recyclerViewForMyCategories = view.findViewById(R.id.recyclerViewForMyCategories);
        init(view);
        initProgressBar(view);
        Log.d("Done", "Start");
        // Login is checked after init has read baseUrl and the logo URL, because loggedOutView
        // removes both keys.
        if (isLoggedIn()) {
            loggedInView();
        } else {
            loggedOutView();
        }

        return view;
    }

    public void init(View view) {
        LiveClassFragView = view.findViewById(R.id.LiveClassFragView);
        top_right_heading = view.findViewById(R.id.top_right_heading);
        backButton = view.findViewById(R.id.backButton);
        applicationLogo = view.findViewById(R.id.applicationLogo);
        searchStringInputField = view.findViewById(R.id.searchStringInputField);
        SharedPreferences sp = getContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        BaseUrl = sp.getString("baseUrl", "");
        applicationLogoUrl = sp.getString("applicationLogoUrl", "");
        if (!applicationLogoUrl.equals("")) {
            try {
                Glide.with(getContext()).asBitmap().load(applicationLogoUrl).into(applicationLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a stored base URL a default host is used and a long toast says so; init runs on
        // every view creation, so the toast can appear again.
        if (BaseUrl.equals("")) {
            BaseUrl = "http://www.sampleschool.example/";
            Toast.makeText(MainActivity.context, "Base Url of SampleSchool loaded as no institute instance available", Toast.LENGTH_LONG).show();
        }
        backButton.setVisibility(View.GONE);
    }

    /**
     * Returns true only when "userValidity" is stored as 1; the printed line only reports whether
     * "userToken" exists.
     */
    private boolean isLoggedIn() {
        SharedPreferences sp = getContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        System.out.println(sp.contains("userToken") ? "userToken set" : "loggedOut");
        return (sp.getInt("userValidity", 0) == 1) ? true : false;
    }

    @Override
    public void onResume() {
        // A resume never fetches again: loggedInView2 only shows the container, while a logout
        // found here clears the session values and hides it.
        super.onResume();
        if (isLoggedIn()) {
            loggedInView2();
        } else {
            loggedOutView();
        }
    }

    private void loggedInView() {
        getLiveClasses();
        LiveClassFragView.setVisibility(View.VISIBLE);
    }

    private void loggedInView2() {
        LiveClassFragView.setVisibility(View.VISIBLE);
    }

    private void loggedOutView() {
        clearAllTheSharedPreferencesValues();
        LiveClassFragView.setVisibility(View.GONE);
    }

    private void initProgressBar(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        Circle spinner = new Circle();
        progressBar.setIndeterminateDrawable(spinner);

    }



    private void initLiveClassListRecyclerView() {

        System.out.println(MyClassCourses + "in recycler");
        // Passes this fragment as the click listener so taps reach onClick below; a new adapter is
        // made on each response.
        LiveclassAdapter liveclassAdapter = new LiveclassAdapter(getActivity(), liveClassesDTOArrayList,LiveClassFragment.this);
        recyclerViewForMyCategories.setAdapter(liveclassAdapter);
        recyclerViewForMyCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setHeight(int length) {
        int height = Helpers.convertDpToPixel(length * 90 + 10);
        Log.d(TAG, "Lets change the height of recycler view");
        recyclerViewForMyCategories.setMinimumHeight(height);
        recyclerViewForMyCategories.requestLayout();
    }

    /**
     * Builds a Retrofit client for BaseUrl plus "api/" and enqueues the request; the callbacks run
     * later, so the list stays empty until a response arrives.
     */
    public void getLiveClasses() {

        mCategory = new ArrayList<>();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl+"api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<LiveClassesDTO>> liveClassesCall = api.getLiveClasses();
        liveClassesCall.enqueue(new Callback<List<LiveClassesDTO>>() {
            @Override
            public void onResponse(Call<List<LiveClassesDTO>> call, Response<List<LiveClassesDTO>> response) {

                // A null body, as Retrofit gives for an unsuccessful response, is treated as an
                // empty list, so the adapter is still attached with no rows.
                List<LiveClassesDTO> liveClassesDTOList = response.body();
                if (liveClassesDTOList == null) liveClassesDTOList = new ArrayList<>();
                liveClassesDTOArrayList.clear();
                liveClassesDTOArrayList.addAll(liveClassesDTOList);
                // When a class is selected the unfiltered copy is discarded and only items whose
                // categoryId text equals the id's text are kept; with classID 7 an item with
                // categoryId "7" stays, and items with an empty categoryId are dropped.
                if(CourseFragment.classID!=0) {
                    liveClassesDTOArrayList.clear();
                    for (LiveClassesDTO liveClass : liveClassesDTOList) {
                        if (!TextUtils.isEmpty(liveClass.getCategoryId()) && liveClass.getCategoryId().equals(CourseFragment.classID.toString()))
                            liveClassesDTOArrayList.add(liveClass);
                    }
                }
                initLiveClassListRecyclerView();
                Log.d("Done", " category done");
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<List<LiveClassesDTO>> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }




    /**
     * Removes each session key with its own synchronous commit, including baseUrl and
     * applicationLogoUrl, so the next init falls back to the default host.
     */
    private void clearAllTheSharedPreferencesValues() {
        SharedPreferences sp = getContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        sp.edit().remove("userId").commit();
        sp.edit().remove("userValidity").commit();
        sp.edit().remove("userFirstName").commit();
        sp.edit().remove("userLastName").commit();
        sp.edit().remove("userEmail").commit();
        sp.edit().remove("userRole").commit();
        sp.edit().remove("userToken").commit();
        sp.edit().remove("Courses").commit();
        sp.edit().remove("DataLoaded").commit();
        sp.edit().remove("baseUrl").commit();
        sp.edit().remove("applicationLogoUrl").commit();
    }


    /**
     * Opens the URL with an ACTION_VIEW intent; if starting it throws, for example because no
     * installed app handles the URL, a toast is shown and the message logged.
     */
    @Override
    public void onClick(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(MainActivity.context, "Invalid Url", Toast.LENGTH_SHORT).show();
            Log.d(TAG, e.getMessage());
        }
    }
}
