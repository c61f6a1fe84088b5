/*
 * Lists notices fetched for CourseFragment.classID, adding them to the list 50 at a time.
 * getNotice fills mNotice either from a JSON cache kept in the default shared preferences under
 * "mNotices" or from the api. initNoticeListRecyclerView then copies the first window into
 * myNotice, which the adapter displays, and scrolling to the last row calls fetchdata for the next
 * window. Several methods share the prev/next window, myNotice and mNotice, so onResume and the
 * refresh button reset the window and clear myNotice before reloading. A search box opens
 * MyFilteredCourses, and a logged-out user has stored session values removed and the list hidden.
 */
package com.global.studant.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.global.studant.Activities.MyFilteredCourses;
import com.global.studant.Adapters.NoticeAdapter;
import com.global.studant.JSONSchemas.CourseSchema;
import com.global.studant.JSONSchemas.NoticeResultSchema;
import com.global.studant.Models.Blog;
import com.global.studant.Models.Notice;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Notice Fragment.
 * Shows all notices, loaded in pages of 50.
 */

public class BlogFragment extends Fragment{
    private RelativeLayout BlogFragView;
    private ArrayList<Blog> mBlogs=new ArrayList<>();
    /**
     * Full notice list loaded from the cache or the api; only the part copied into myNotice is
     * shown.
     */
    private ArrayList<NoticeResultSchema> mNotice=new ArrayList<>();
    private RecyclerView recyclerViewForBlogs=null;
    List<CourseSchema> MyCourses;
    private ProgressBar progressBar;
     Button hideSearchBoxButton,showSearchBoxButton,backButton,refreshView;
     ImageView applicationLogo;
     EditText searchStringInputField;
     TextView top_right_heading;
     Editable searchString;
    Hashtable<Integer,Integer> MyClassCourses=new Hashtable<>();
    private static final String TAG = "BlogFragment";
    private String BaseUrl,applicationLogoUrl;
    Bundle bx=new Bundle();
    /**
     * count holds how many empty response bodies getNotice has seen, so it can stop retrying at
     * three.
     */
    int k,count=0;
    SharedPreferences preferences;
    ScrollView homePageScrollView;
    /**
     * Refreshed on every scroll from the layout manager: visible child count, total item count and
     * first visible position, used to tell when the last row is on screen.
     */
    int currentitems,scrolledoutitems,totalitems;
    /**
     * Set by any scroll state change and cleared when a page load starts, so reaching the bottom
     * once starts only one fetchdata until the user scrolls again.
     */
    boolean isscrolling =false;
    NoticeAdapter adapter;
    LinearLayoutManager manager;
    /**
     * Half-open window [prev, next) of mNotice indexes to copy next; each page load moves both by
     * 50, and prev past the end of mNotice means nothing is left to show.
     */
    int prev=0,next=50;
    /**
     * Rows handed to the adapter; it grows page by page and is cleared whenever paging restarts.
     */
    ArrayList<NoticeResultSchema> myNotice = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blog_fragment,container,false);
        refreshView = view.findViewById(R.id.refreshView);
        init(view);
        initProgressBar(view);
        // Login is checked only after init has read baseUrl and the logo URL, because
        // loggedOutView removes those keys from the session preferences.
        if(isLoggedIn()){
            loggedInView();
        }else{
            loggedOutView();
        }
        // The notice cache lives in the default shared preferences, apart from the
        // Helpers.SHARED_PREF session store; this must be set here because onResume, which runs
        // after this method, calls getNotice.
        preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.checkconnection()) {
                    // Removing "mNotices" sends getNotice to the network, and resetting the window
                    // and myNotice makes the list start again at the first page instead of
                    // appending the same notices a second time.
                    prev = 0;
                    next = 50;
                    myNotice.clear();
                    preferences.edit().remove("mNotices").apply();
                    getNotice();
                    Toast.makeText(MainActivity.context, "Data Refreshed", Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(MainActivity.context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    public void init(View view){
        recyclerViewForBlogs=view.findViewById(R.id.recyclerViewForBlogs);
        BlogFragView=view.findViewById(R.id.BlogFragView);
        showSearchBoxButton=view.findViewById(R.id.showSearchBarButton);
        hideSearchBoxButton=view.findViewById(R.id.hideSearchBarButton);
        backButton=view.findViewById(R.id.backButton);
        applicationLogo=view.findViewById(R.id.applicationLogo);
        searchStringInputField=view.findViewById(R.id.searchStringInputField);
        homePageScrollView=view.findViewById(R.id.homePageScrollView);
        showSearchBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchBox(v);
            }
        });
        hideSearchBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchBox(v);
            }
        });
        searchStringInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other editor actions return
                // false so their default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCourse();
                    return true;
                }
                return false;
            }
        });
        SharedPreferences sp=getContext().getSharedPreferences(Helpers.SHARED_PREF,Context.MODE_PRIVATE);
        BaseUrl=sp.getString("baseUrl","");
        // Falls back to a fixed host when no base URL is stored, so getNotice always has an
        // address to build the api URL from.
        if(BaseUrl.equals("")) BaseUrl="http://www.school.example/";
        applicationLogoUrl=sp.getString("applicationLogoUrl","");
        // Logo loading is skipped when no URL is stored, leaving the layout's own image; load
        // errors are printed and ignored.
        if(!applicationLogoUrl.equals("")){
            try{
                Glide.with(getContext()).asBitmap().load(applicationLogoUrl).into(applicationLogo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        backButton.setVisibility(View.GONE);

    }

    /**
     * Returns true only when "userValidity" is stored as 1, and a missing key reads as 0. The
     * printed line only reports whether a "userToken" key exists and does not affect the result.
     */
    private boolean isLoggedIn(){
        SharedPreferences sp = getContext().getSharedPreferences(Helpers.SHARED_PREF,Context.MODE_PRIVATE);
        System.out.println(sp.contains("userToken")?"userToken set":"loggedOut");
        return (sp.getInt("userValidity",0)==1)?true:false;
    }

    private void loggedInView() {
        BlogFragView.setVisibility(View.VISIBLE);
    }

    private void loggedInView2() {
        BlogFragView.setVisibility(View.VISIBLE);
    }
    
    private void loggedOutView() {
        clearAllTheSharedPreferencesValues();
        BlogFragView.setVisibility(View.GONE);
    }


    private void initProgressBar(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        Circle spinner = new Circle();
        progressBar.setIndeterminateDrawable(spinner);

    }


    /**
     * Sets a minimum height of 90 dp per row plus 10, converted to pixels; 3 notices give 280 dp.
     * getNotice passes the size of the whole mNotice list, not only the rows shown so far.
     */
    private void setHeight(int length) {
        int height=Helpers.convertDpToPixel(length * 90 + 10);
        Log.d(TAG, "Lets change the height of recycler view");
        recyclerViewForBlogs.setMinimumHeight(height);
        recyclerViewForBlogs.requestLayout();
    }

    /**
     * Shows the first page and installs paging. With 120 notices the loop copies indexes 0 to 49
     * and moves the window to 50..100. Later fetchdata calls add 50 to 99 and then 100 to 119,
     * after which prev is 150 and the listener stops loading. Indexes past the end are skipped, so
     * a short list adds just what exists. Each call creates a new adapter and layout manager.
     */
    private void initNoticeListRecyclerView(){


        for(int i=prev;i<next;i++){
            if(i<mNotice.size()){
                myNotice.add(mNotice.get(i));
            }
        }
        prev=prev+50;
        next=next+50;

        progressBar.setVisibility(View.GONE);
        adapter= new NoticeAdapter(BlogFragment.this.getActivity(),myNotice);
        recyclerViewForBlogs.setAdapter(adapter);
        manager=new LinearLayoutManager(getContext());
        recyclerViewForBlogs.setLayoutManager(manager);

        recyclerViewForBlogs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newstate) {
                super.onScrollStateChanged(recyclerView, newstate);
                isscrolling=true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentitems=manager.getChildCount();
                totalitems=manager.getItemCount();

                scrolledoutitems=manager.findFirstVisibleItemPosition();
                // The last row is visible when the visible count plus the first visible position
                // equals the item count, for example 10 rows visible from position 40 of 50 items.
                if(prev<mNotice.size()){
                if(isscrolling && (currentitems+scrolledoutitems==totalitems)){
                    isscrolling=false;
                    progressBar.setVisibility(View.VISIBLE);
                    fetchdata();
                }}
            }
        });
    }

    /**
     * Adds the next window of up to 50 notices after a 5000 ms delay on a Handler tied to the
     * calling thread's looper, then redraws all rows. The window moves by 50 when the runnable
     * runs, not when it is posted.
     */
    private void fetchdata(){
        progressBar.setVisibility(View.VISIBLE);
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for(int i=prev;i<next;i++){
                    if(i<mNotice.size()){
                        myNotice.add(mNotice.get(i));
                    }
                }
                prev=prev+50;
                next=next+50;
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.INVISIBLE);
            }
        },5000);
    }

    /**
     * Removes the stored user session, courses, base URL and logo URL from the session
     * preferences, committing each removal synchronously; the "mNotices" cache in the default
     * preferences is not touched.
     */
    private void clearAllTheSharedPreferencesValues()
    {
        SharedPreferences sp=getContext().getSharedPreferences(Helpers.SHARED_PREF,Context.MODE_PRIVATE);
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

    public void searchCourse(){
        searchString=searchStringInputField.getText();
        getCourseBySearchString(searchString);
        // send the search string to get courses by search string given below
    }

    public void showSearchBox(View view){
        searchStringInputField.setVisibility(View.VISIBLE);
        searchStringInputField.setFocusableInTouchMode(true);
        searchStringInputField.requestFocus();
        applicationLogo.setVisibility(View.GONE);
        showSearchBoxButton.setVisibility(View.GONE);
        hideSearchBoxButton.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchStringInputField, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSearchBox(View view){
        searchStringInputField.setVisibility(View.GONE);
        applicationLogo.setVisibility(View.VISIBLE);
        showSearchBoxButton.setVisibility(View.VISIBLE);
        hideSearchBoxButton.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchStringInputField.getWindowToken(), 0);

    }

    /**
     * Opens MyFilteredCourses with the search text and 999 for both "classID" and "subject". bx is
     * a field, so the same Bundle is reused and overwritten on every search, and the keyboard is
     * hidden after the activity starts.
     */
    private void getCourseBySearchString(Editable searchstring){
        Intent intent=new Intent(getContext(), MyFilteredCourses.class);
        bx.putInt("classID",999);
        bx.putInt("subject",999);
        bx.putString("searchString",searchstring.toString());
        intent.putExtras(bx);
        startActivity(intent);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchStringInputField.getWindowToken(), 0);
    }

    private void getNotice() {

        // A stored, non-empty "mNotices" JSON is used instead of the network, so notices are only
        // fetched again after the refresh button removes it.
        if(!preferences.getString("mNotices","").equals("")){
            String notices=preferences.getString("mNotices","");
            Type listType = new TypeToken<ArrayList<NoticeResultSchema>>() {}.getType();
            mNotice=new Gson().fromJson(notices,listType);
            initNoticeListRecyclerView();
            setHeight(mNotice.size());
        }
        else {

            progressBar.setVisibility(View.VISIBLE);
            String baseUrl = BaseUrl + "api/";
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            Call<Notice> noticeCall = api.getNotices(CourseFragment.classID);
            noticeCall.enqueue(new Callback<Notice>() {
                @Override
                public void onResponse(Call<Notice> call, Response<Notice> response) {
                    // When Helpers.isEmpty reports the response empty, nothing more is done here;
                    // only an empty body leads to the retry below.
                    if (!Helpers.isEmpty(response)) {
                        Notice notice = response.body();

                        if (!Helpers.isEmpty(notice)) {
                            // Each non-empty result is copied into a new NoticeResultSchema, and
                            // the list is saved as JSON under "mNotices" for later loads before
                            // the first page is shown.
                            mNotice.clear();
                            for (NoticeResultSchema resultfromRetrofit : notice.getResult()) {
                                if (!Helpers.isEmpty(resultfromRetrofit)) {

                                    mNotice.add(new NoticeResultSchema(
                                            resultfromRetrofit.getId(),resultfromRetrofit.getTitle(),resultfromRetrofit.getContent(),
                                            resultfromRetrofit.getCreated_at(),resultfromRetrofit.getUpdated_at(),resultfromRetrofit.getUserid(),resultfromRetrofit.getUser()
                                    ));
                                }
                            }
                            Gson gson=new Gson();
                            String json=gson.toJson(mNotice);
                            preferences.edit().putString("mNotices",json).apply();
                            initNoticeListRecyclerView();
                            setHeight(mNotice.size());
                        }
                        else
                        {
                            // An empty body calls getNotice again while count is below 3; on the
                            // third empty body counted, the progress bar is hidden, a toast is
                            // shown and count goes back to 0.
                            count++;
                            if(count<3)
                                getNotice();
                            if(count==3){
                                progressBar.setVisibility(View.INVISIBLE);
                                Toast.makeText(MainActivity.context,"Unable to fetch data", Toast.LENGTH_SHORT).show();
                                count=0;
                            }
                        }
                    }


                }

                @Override
                public void onFailure(Call<Notice> call, Throwable t) {
                    Log.d(TAG,"BlogSchema Fetching Failed"+t.getMessage());
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(MainActivity.context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    @Override
    public void onResume() {
        // Every resume restarts paging: the window returns to 0..50 and myNotice is emptied before
        // getNotice reloads, so coming back to the fragment redraws the first page, from the cache
        // when present.
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        prev=0;
        next=50;
        myNotice.clear();
        getNotice();
    }
}
