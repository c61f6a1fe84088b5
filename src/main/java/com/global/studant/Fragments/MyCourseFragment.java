/*
 * Shows the student's class view: when a class id is stored, the subjects (subcategories) of that
 * class with a course count for each; otherwise, every category with a count of the stored courses
 * in it. Setup reads the base URL, logo URL and class id from the Helpers.SHARED_PREF store, then
 * starts loading default thumbnail URLs and one of the two lists. Each list is read from a JSON
 * cache in the default shared preferences and is fetched through Retrofit only when that cache is
 * empty; fetched lists are cached, then bound to their RecyclerView with the count map. The
 * refresh button clears the default shared preferences, so the next load goes to the network.
 */
package com.global.studant.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.style.Circle;
import com.global.studant.Activities.MainActivity;
import com.global.studant.Adapters.MyCoursesCategoryAdapter;
import com.global.studant.Adapters.MySubjectsAdapter;
import com.global.studant.JSONSchemas.CategorySchema;
import com.global.studant.JSONSchemas.CourseSchema;
import com.global.studant.Models.Category;
import com.global.studant.Models.DefaultImagesModel;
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

public class MyCourseFragment extends Fragment {

    private final static String TAG = "Subjects";
    /**
     * Read from SHARED_PREF in init; every Retrofit client here appends "api/" to it, so init must
     * run before any fetch.
     */
    private String BaseUrl;
    //categories of subjects
    private ArrayList<Category> mSubjects = new ArrayList<>();
    /**
     * Category list for the no-class mode; replaced wholesale from the cache or with a new list
     * before a fetch fills it.
     */
    private ArrayList<Category> mCategory0=new ArrayList<>();

    private ImageView applicationLogo;
    private ProgressBar progressBar;
    private RecyclerView recyclerViewForSubjects = null;
    private RecyclerView recyclerViewForMyClasses0=null;

    /**
     * Maps a category id to the number of stored courses in that category; rebuilt by getMyCourses
     * and passed to MyCoursesCategoryAdapter.
     */
    public Hashtable<Integer, Integer> MyClassCourses = new Hashtable<>();
    private String applicationLogoUrl;
    CoordinatorLayout subjectView;
    Button refreshView;

    LinearLayout ll1;
    TextView subject_heading,subject_of_class;
    Bundle bnx = new Bundle();

    Hashtable<Integer,int[]> classWeights=new Hashtable<>();
    /**
     * Maps a subcategory id to the number of stored courses of the current class in it; rebuilt by
     * getSubjects and passed to MySubjectsAdapter.
     */
    Hashtable<Integer,Integer> MyClassSubjects = new Hashtable<>();
    private String grade;
    /**
     * Zero means no class is stored, which selects the category mode in allmyBasicFunc.
     */
    private int classID;
    int subjectCount;
    int courseCount;
    List<CourseSchema> MyCourses;
    int subjectIds[] = {29, 28, 1, 7, 13, 18, 19};
    Bundle b = new Bundle();
    Bundle bx = new Bundle();
    /**
     * Default category and subject thumbnail URLs handed to the adapters; they stay empty until
     * getDefaultImages finds them cached or its response arrives.
     */
    private String defaultImageUrl = "";
    private String defaultImageSubjectUrl = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_course_fragment, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        refreshView = view.findViewById(R.id.refreshView);
        // The check is made on each tap, so an offline tap only shows a toast and leaves the
        // caches untouched.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.checkconnection()) {
                    Toast.makeText(MainActivity.context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                } else {
                    //remove all values from shared preferences and reload the data

                    clearrefreshSharedPreferencesValues();
                    // Reruns the whole setup on the same view; because the caches were just
                    // cleared, both list loads and the default image load go to the network.
                    allmyBasicFunc(view);

                    Toast.makeText(MainActivity.context, "Data Refreshed", Toast.LENGTH_SHORT).show();

                }

            }
        });


        //init
        allmyBasicFunc(view);
        return view;
    }

    /**
     * Clears every key in the default shared preferences, which include the two list caches. The
     * SHARED_PREF store, with the courses, base URL and class id, and the MyPrefsFile image cache
     * are left as they were.
     */
    private void clearrefreshSharedPreferencesValues() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Order matters: init must set BaseUrl and classID before getDefaultImages builds its client
     * and before the branch below picks a mode. Each mode hides the views of the other mode.
     */
    public void allmyBasicFunc(View view){
        initProgressBar();
        progressBar.setVisibility(View.VISIBLE);
        init(view);
        getDefaultImages();
        if(classID!=0){
            getSubjects();
            ll1.setVisibility(View.GONE);
            recyclerViewForMyClasses0.setVisibility(View.GONE);
        }
        else{
            getMyCourses();
            recyclerViewForSubjects.setVisibility(View.GONE);
        }
    }
    /**
     * Looks up the views, loads the stored logo, and reads the base URL and class id; calling it
     * again rereads them from storage.
     */
    public void init(View view) {
        applicationLogo = view.findViewById(R.id.applicationLogo);

        recyclerViewForSubjects = view.findViewById(R.id.recyclerViewForMySubjects);
        recyclerViewForMyClasses0 = view.findViewById(R.id.recyclerViewForMyClasses0);

        subjectView = view.findViewById(R.id.MySubjectView);
        ll1=view.findViewById(R.id.ll1);
        subject_of_class=view.findViewById(R.id.subject_of_class_Label);
        SharedPreferences activity_share = MainActivity.context.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);

        BaseUrl= activity_share.getString("baseUrl", "");
        applicationLogoUrl = activity_share.getString("applicationLogoUrl", "");

        //now get the image of logo for institute
        if(!applicationLogoUrl.equals("")){
            try{
                // Any exception from Glide is caught and printed, so a bad logo URL or context
                // cannot stop the setup.
                Glide.with(getContext()).asBitmap().load(applicationLogoUrl).into(applicationLogo);

            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

        //check base url

        if(BaseUrl.equals("")){
            //instance not yet created,
            BaseUrl="http://www.school.example/";

            // Warns the user that the built-in default base URL is in use because none was stored.
            Toast.makeText(MainActivity.context,"Base Url of SchoolHub loaded as no institute instance available",Toast.LENGTH_LONG).show();
        }

        // A missing key gives 0, which means category mode.
        classID = (activity_share.getInt("class", 0));

    }

    /**
     * Swaps the default indeterminate drawable for the SpinKit Circle animation.
     */
    private void initProgressBar() {
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);

    }

    //return to MainActivity showing the enrolled items
    public void handleBackButton(View view){
        // The shared bnx bundle carries name "enrolled" to MainActivity as an extra; any other
        // keys already in bnx go along too.
        Intent in = new Intent(getContext(), MainActivity.class);
        bnx.putString("name","enrolled");
        in.putExtras(bnx);
        startActivity(in);
    }

    /**
     * Builds a new adapter on each call, so it has to run after mSubjects, MyClassSubjects and
     * defaultImageSubjectUrl are set; the adapter gets the values held at that moment.
     */
    private void initCategoryListRecyclerView() {
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);

        MySubjectsAdapter  recycleradapter = new MySubjectsAdapter (getContext(), mSubjects,classID,MyClassSubjects,defaultImageSubjectUrl);
        recyclerViewForSubjects.setAdapter(recycleradapter);
        recyclerViewForSubjects.setLayoutManager(layoutmanager);
        recycleradapter.notifyDataSetChanged();
        System.out.println("Adapter called");


    }
    /**
     * Binds the category list with its counts and hides the progress bar. It is called both from
     * the cache path and from the network callback.
     */
    public void initCategoryListRecyclerView0() {
        MyCoursesCategoryAdapter recycleradapter = new MyCoursesCategoryAdapter(getActivity(), mCategory0,MyClassCourses,defaultImageUrl);
        recyclerViewForMyClasses0.setAdapter(recycleradapter);
        recyclerViewForMyClasses0.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar.setVisibility(View.GONE);
   }

    /**
     * Cache first: a non-empty "mycategoryCourses0" string is decoded with Gson into Category
     * objects and shown without any network call.
     */
    private void getCategories0() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
        //now check categories
        String categories = sharedPreferences.getString("mycategoryCourses0", "");

        if(!categories.equals("")){
            String json = sharedPreferences.getString("mycategoryCourses0", "");
            Type type = new TypeToken<ArrayList<Category>>(){}.getType();
            mCategory0 = new Gson().fromJson(json,type);
            initCategoryListRecyclerView0();
        }else{
            // A fresh list is assigned before the request so the callback fills this instance
            // rather than one read from the cache earlier.
            mCategory0 = new ArrayList<>();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);

            Call<List<CategorySchema>> call = api.getCategories();

            call.enqueue(new Callback<List<CategorySchema>>() {
                @Override
                public void onResponse(Call<List<CategorySchema>> call, Response<List<CategorySchema>> response) {
                    if (response != null) {
                        Log.d(TAG, "CategorySchema Fetched Successfully");
                        List<CategorySchema> categoryList = response.body();
                        if (categoryList != null) {
                            // Clears first, so a repeated response does not duplicate entries;
                            // null elements of the body are skipped.
                            mCategory0.clear();
                            for (CategorySchema category : categoryList) {
                                if (category != null) {
                                    // The course count shown per category comes from the server's
                                    // number of courses; MyClassCourses is passed to the adapter
                                    // separately.
                                    mCategory0.add(new Category(category.getId(), category.getName(), category.getThumbnail(), category.getNumberOfCourses()));
                                }
                            }
                            //cache in shared preferences
                            String json = new Gson().toJson(mCategory0);
                            // apply writes the cache in the background; the next load reads this
                            // JSON instead of calling the API.
                            sharedPreferences.edit().putString("mycategoryCourses0", json).apply();
                            //now apply changes
                            initCategoryListRecyclerView0();

                        } else {
                            Log.d(TAG, "CategorySchema is null");
                        }
                    }

                }

                @Override
                public void onFailure(Call<List<CategorySchema>> call, Throwable t) {
                    Log.d(TAG, "CategorySchema Fetching Failed");
                    // Only on failure is the bar hidden here; on success
                    // initCategoryListRecyclerView0 hides it.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            });
        }


    }


    /**
     * Sets a minimum height of 40 dp per row plus 10 dp; for example 5 subjects give 5*40+10 = 210
     * dp, which Helpers converts to pixels.
     */
    private void setHeight(int i) {
        int height = Helpers.convertDpToPixel(i * 40 + 10);
        Log.d(TAG,"Lets change the height of recycler view");
        recyclerViewForSubjects.setMinimumHeight(height);
        recyclerViewForSubjects.requestLayout();

    }


    /**
     * Counts stored courses by subcategory for the current class only, then loads the subject
     * list.
     */
    private void getSubjects() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sp=MainActivity.context.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        //get courses
        String coursesJson=sp.getString("Courses",null);
        Gson gson = new Gson();
        Type type = new TypeToken<List<CourseSchema>>(){}.getType();
        // Gson returns null for a null string, so with no stored courses the map stays as it was
        // and only the subject list loads.
        List<CourseSchema> courses=gson.fromJson(coursesJson,type);
        if(courses!=null && !courses.isEmpty()){
            MyClassSubjects.clear();
            for(CourseSchema course:courses){
                // A course counts only when both ids are present and its category id string equals
                // classID; for classID 5, courses ("5","12"), ("5","12"), ("5","14") and
                // ("6","12") give {12=2, 14=1}.
                if(course.getCategoryId()!=null && course.getSubCategoryId()!=null && course.getCategoryId().equals(String.valueOf(classID))){
                    //count the courses of each subject in this class
                    if(MyClassSubjects.containsKey(Integer.valueOf(course.getSubCategoryId()))){
                        //yes it contains, get value
                        subjectCount=MyClassSubjects.get(Integer.valueOf(course.getSubCategoryId()));
                        subjectCount+=1;
                        MyClassSubjects.put(Integer.valueOf(course.getSubCategoryId()),subjectCount);

                    }
                    else{
                        //no,put new record
                        MyClassSubjects.put(Integer.valueOf(course.getSubCategoryId()),1);
                    }

                }
            }

        }

        // Fills mSubjects from the cache at once, or later from the network callback.
        getSubCategories();

        // On the cache path this sizes the list just loaded; on the network path mSubjects still
        // holds its earlier contents, and the callback calls setHeight again once the response
        // arrives.
        setHeight(mSubjects.size());


    }

    /**
     * Counts every stored course by category id, whatever the class, then loads the category list.
     * Ids must be numeric strings, because Integer.valueOf throws on anything else.
     */
    private void getMyCourses() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sp=MainActivity.context.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        //get courses
        String coursesJson=sp.getString("Courses",null);
        Gson gson = new Gson();
        Type type = new TypeToken<List<CourseSchema>>(){}.getType();
        MyCourses=gson.fromJson(coursesJson,type);
        if(MyCourses!=null && !MyCourses.isEmpty()){
            //clear all before reset
            MyClassCourses.clear();
            for(CourseSchema course:MyCourses){
                // The first course of a category inserts 1 and each later one adds 1; for category
                // ids "3", "3", "4" the map becomes {3=2, 4=1}. Courses with a null category id
                // are skipped.
                if(course.getCategoryId()!=null && MyClassCourses.containsKey(Integer.valueOf(course.getCategoryId()))){
                    //yes it contains, get value, increment and insert
                    courseCount=MyClassCourses.get(Integer.valueOf(course.getCategoryId()));
                    courseCount+=1;
                    MyClassCourses.put(Integer.valueOf(course.getCategoryId()),courseCount);

                }
                else{
                    if(course.getCategoryId()!=null) {
                        //no,put new record
                        MyClassCourses.put(Integer.valueOf(course.getCategoryId()), 1);
                    }
                }
            }

        }

        // Runs after the map is rebuilt, so the adapter built from the cache path gets the new
        // counts.
        getCategories0();
    }


    /**
     * Same cache-then-fetch pattern as getCategories0, keyed by "myysubcategoryCourses" and
     * fetched for the current classID.
     */
    private void getSubCategories() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
        //first check, if we already have downloaded categories within shared preferences
        String subcategories = sp.getString("myysubcategoryCourses", "");

        if(!subcategories.equals("")){
            String json = sp.getString("myysubcategoryCourses", "");
            Type type = new TypeToken<ArrayList<Category>>(){}.getType();
            // The cached list is not filtered by class, so it is reused until the default shared
            // preferences are cleared.
            mSubjects = new Gson().fromJson(json,type);
            initCategoryListRecyclerView();
            progressBar.setVisibility(View.INVISIBLE);
        }
        else{
            progressBar.setVisibility(View.VISIBLE);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            Call<List<CategorySchema>> call = api.getSubCategories(classID);
            call.enqueue(new Callback<List<CategorySchema>>() {
                @Override
                public void onResponse(Call<List<CategorySchema>> call, Response<List<CategorySchema>> response) {
                    if (response != null) {
                        //now refresh category list with subject
                        Log.d(TAG, "SubCategories fetched successfully");
                        List<CategorySchema> SubCategories = response.body();
                        if (SubCategories != null) {

                            // Cleared before refilling, so the same list object used in the
                            // earlier setHeight call is updated in place.
                            mSubjects.clear();
                            for (CategorySchema scheme : SubCategories) {
                                if (scheme != null) {

                                    System.out.println("SUb categoreis " + scheme.getId() + " " +
                                            scheme.getName() + " " + scheme.getParent() + " " + scheme.getThumbnail());
                                    // Subject rows get a count of 0 here; the real per-subject
                                    // counts come from MyClassSubjects in the adapter.
                                    mSubjects.add(new Category(scheme.getId(), scheme.getName(), scheme.getThumbnail(), 0));
                                }
                            }
                            //cache in shared preferences
                            String json = new Gson().toJson(mSubjects);
                            sp.edit().putString("myysubcategoryCourses", json).apply();
                        }
                        // Runs even when the body is null, so the view is still rebound with
                        // whatever mSubjects holds.
                        initCategoryListRecyclerView();
                        setHeight(mSubjects.size());
                        progressBar.setVisibility(View.INVISIBLE);

                    }
                }

                @Override
                public void onFailure(Call<List<CategorySchema>> call, Throwable t) {
                    // Only hides the bar and shows a toast; mSubjects and the cache are left
                    // unchanged.
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(MainActivity.context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Uses the "MyPrefsFile" store, not the default one, so the refresh button does not clear this
     * cache.
     */
    private void getDefaultImages() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        String default_course_thumbnail = sharedPreferences.getString("default_course_thumbnail", "");
        String default_category_thumbnail = sharedPreferences.getString("default_category_thumbnail", "");
        String default_institute_thumbnail = sharedPreferences.getString("default_institute_thumbnail", "");
        String default_subject_thumbnail = sharedPreferences.getString("default_subject_thumbnail", "");
        String default_blog_thumbnail = sharedPreferences.getString("default_blog_thumbnail", "");
        String default_institute_logo = sharedPreferences.getString("default_institute_logo", "");
        // All six cached URLs must be non-empty to skip the network; if any one is missing, all
        // six are fetched again.
        if(!default_course_thumbnail.equals("")
                && !default_category_thumbnail.equals("")
                && !default_institute_thumbnail.equals("")
                && !default_subject_thumbnail.equals("")
                && !default_blog_thumbnail.equals("")
                && !default_institute_logo.equals("")){

            defaultImageUrl= sharedPreferences.getString("default_category_thumbnail", "");
            defaultImageSubjectUrl= sharedPreferences.getString("default_subject_thumbnail", "");

        }else{
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            api.getDefaultImages().enqueue(new Callback<DefaultImagesModel>() {
                @Override
                public void onResponse(Call<DefaultImagesModel> call, Response<DefaultImagesModel> response) {

                    DefaultImagesModel defaultImagesModel = response.body();
                    // On a non-null body, all six URLs are stored and the two used here are set;
                    // adapters built before this point keep their earlier values.
                    if(response!=null && defaultImagesModel != null){
                        editor.putString("default_course_thumbnail",defaultImagesModel.getDefault_course_thumbnail());
                        editor.putString("default_category_thumbnail",defaultImagesModel.getDefault_category_thumbnail());
                        editor.putString("default_institute_thumbnail",defaultImagesModel.getDefault_institute_thumbnail());
                        editor.putString("default_subject_thumbnail",defaultImagesModel.getDefault_subject_thumbnail());
                        editor.putString("default_blog_thumbnail",defaultImagesModel.getDefault_blog_thumbnail());
                        editor.putString("default_institute_logo",defaultImagesModel.getDefault_institute_logo());


                        editor.apply();
                        defaultImageUrl= defaultImagesModel.getDefault_category_thumbnail();
                        defaultImageSubjectUrl= defaultImagesModel.getDefault_subject_thumbnail();

                        Log.d(TAG, "onResponse: "+defaultImagesModel.getDefault_course_thumbnail());
                        Log.d(TAG, "onResponse: "+defaultImagesModel.getDefault_category_thumbnail());
                        Log.d(TAG, "onResponse: "+defaultImagesModel.getDefault_institute_thumbnail());
                        Log.d(TAG, "onResponse: "+defaultImagesModel.getDefault_subject_thumbnail());
                        Log.d(TAG, "onResponse: "+defaultImagesModel.getDefault_blog_thumbnail());
                        Log.d(TAG, "onResponse: "+defaultImagesModel.getDefault_institute_logo());
                    }

                }

                // On failure nothing changes: the default URL fields keep their earlier values,
                // empty on a first load.
                @Override
                public void onFailure(Call<DefaultImagesModel> call, Throwable t) {

                }
            });
        }
    }

}
