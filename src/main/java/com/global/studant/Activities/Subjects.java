/*
 * Shows the subjects of one class in a vertical list. init loads the base URL and logo from shared
 * preferences, starts a fetch of default images and takes the class id and label from the
 * launching intent. getSubjects then counts cached courses per subject for that class and calls
 * getSubCategories, which loads the subject list from a per-class cache or from the server and
 * builds the adapter. The adapter gets the subject list, class id, per-subject course counts and
 * default subject image URL as they stand when it is built. Network calls finish asynchronously,
 * so their callbacks set the list and its height again.
 */
package com.global.studant.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.style.Circle;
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

public class Subjects extends AppCompatActivity {
    private static final String TAG = "Subjects";
    /**
     * Subjects shown in the list; replaced wholesale when read from the cache, cleared and
     * refilled when fetched.
     */
    private ArrayList<Category> mSubjects = new ArrayList<>();
    private RecyclerView recyclerViewForSubjects = null;
    TextView subject_of_class;
    Bundle mainBundle = new Bundle();

    Hashtable<Integer, int[]> classWeights = new Hashtable<>();
    /**
     * Maps a subcategory id to the number of cached courses that belong to it and to the current
     * class, filled by getSubjects.
     */
    Hashtable<Integer, Integer> MyClassSubjects = new Hashtable<>();
    int[] subjectIds = {29,28,1,7,13,18,19};

    Bundle intentExtras = new Bundle();

    private String BaseUrl;
    private int classID;
    int subjectCount;
    private String grade;
    private ImageView applicationLogo;
    private String applicationLogoUrl;
    CoordinatorLayout subjectView;
    TextView subject_heading;
    private ProgressBar progressBar;
    /**
     * Counts attempts at reading cached courses in getSubjects; it is never reset, so the
     * three-attempt limit holds for the life of this activity.
     */
    int count = 0;
    private String defaultImageUrl ="";
    private String defaultImageSubjectUrl  ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjects);
        init();
        initProgressBar();
        getSubjects();

        Log.d("Done","Start");
    }


    public void init(){
        applicationLogo = findViewById(R.id.applicationLogo);
        recyclerViewForSubjects = findViewById(R.id.recyclerViewForMySubjects);
        subjectView = findViewById(R.id.MySubjectView);
        subject_of_class=findViewById(R.id.subject_of_class_Label);

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);

        // An empty string marks a missing value here, and for the base URL the fallback below is
        // used in that case.
        BaseUrl = sharedPreferences.getString("baseUrl","");
        applicationLogoUrl = sharedPreferences.getString("applicationLogoUrl","");

        if(!applicationLogoUrl.equals("")) {
            try {
                Glide.with(this)
                        .asBitmap()
                        .load(applicationLogoUrl)
                        .into(applicationLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This fallback must be set before getDefaultImages runs, because that call builds its
        // Retrofit client from BaseUrl.
        if (BaseUrl.equals("")) {
            BaseUrl = "http://www.globalfreeschool.com/";
            Toast.makeText(this,"Base Url of GFS loaded as no institute instance available",Toast.LENGTH_LONG).show();
        }
        getDefaultImages();
        classID = sharedPreferences.getInt("class",0);
        classID = 0;
        intentExtras = getIntent().getExtras();
        // Class id and grade label come from the extras keys classID and class; with no extras,
        // classID stays 0 and the label keeps its layout text.
        if (classID == 0) {
            if (intentExtras != null) {
                grade = intentExtras.getString("class");
                classID = intentExtras.getInt("classID");
                subject_of_class.setText("Class " + grade);
            }
        }
    }
    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }
    /**
     * Starts MainActivity with name set to enrolled, instead of finishing this screen as the
     * system back key does.
     */
    public void handleBackButton(View view)
    {
        Intent intent = new Intent(this, MainActivity.class);
        mainBundle.putString("name", "enrolled");
        intent.putExtras(mainBundle);

        startActivity(intent);
    }

    /**
     * Builds a fresh adapter on each call, so calling it after mSubjects is replaced or refilled
     * is what makes the change visible.
     */
    private void initCategoryListRecyclerView() {
        LinearLayoutManager linearLayoutManagerSubject = new LinearLayoutManager(this);
        linearLayoutManagerSubject.setOrientation(LinearLayoutManager.VERTICAL);
        MySubjectsAdapter adapter = new MySubjectsAdapter(this, mSubjects, classID,MyClassSubjects,defaultImageSubjectUrl);
        recyclerViewForSubjects.setAdapter(adapter);
        recyclerViewForSubjects.setLayoutManager(linearLayoutManagerSubject);
        System.out.println("Adapter called");
    }

    /**
     * Sets a minimum height of 90 dp per row plus 10 dp, converted to pixels; for 4 subjects that
     * is 370 dp. Only the minimum is raised, so the view can still grow past it.
     */
    private void setHeight(int size)
    {
        int totalHeight = 90 * size + 10;
        totalHeight = Helpers.convertDpToPixel(totalHeight);
        Log.d(TAG,"Lets change the height of recycler view");
        recyclerViewForSubjects.setMinimumHeight(totalHeight);
        recyclerViewForSubjects.requestLayout();
    }

    /**
     * Courses are read as a JSON list from the Courses key of Helpers.SHARED_PREF; a missing key
     * makes Gson return null, which is treated the same as an empty list.
     */
    private void getSubjects() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        String coursesJson = sharedPreferences.getString("Courses", null);
        Type type = new TypeToken<List<CourseSchema>>() {
        }.getType();
        List<CourseSchema> courses = new Gson().fromJson(coursesJson, type);

        if (courses == null || courses.isEmpty()) {
            // retry reading the cached courses up to three times
            count++;
            if (count < 3) {
                getSubjects();
            }
            if (count == 3) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(Subjects.this, "Unable to fetch data", Toast.LENGTH_SHORT).show();
            }
        } else {
            // count courses per subject of the current class
            for (CourseSchema course :
                    courses) {
                // Category ids are compared with classID as text, and subcategory ids must parse
                // as integers because parseInt gives the map key. For example, three matching
                // courses with subcategory 7 leave 7 mapped to 3.
                if (course.getCategoryId() != null && course.getSubCategoryId() != null && course.getCategoryId().equals(String.valueOf(classID))) {
                    if (MyClassSubjects.containsKey(Integer.parseInt(course.getSubCategoryId()))) {
                        subjectCount = MyClassSubjects.get(Integer.parseInt(course.getSubCategoryId()));
                        subjectCount++;
                        MyClassSubjects.put(Integer.parseInt(course.getSubCategoryId()), subjectCount);
                    } else {
                        MyClassSubjects.put(Integer.parseInt(course.getSubCategoryId()), 1);
                    }
                }
            }
        }

        // When getSubCategories goes to the network, mSubjects may still be empty here, so this
        // setHeight uses the old size and the callback sets it again.
        getSubCategories();
        setHeight(mSubjects.size());
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void getSubCategories() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The cache key is mSubject followed by the class id, e.g. mSubject5 for class 5, kept in
        // the default shared preferences rather than Helpers.SHARED_PREF.
        if (!sharedPreferences.getString("mSubject"+classID, "").equals("")) {
            String json = sharedPreferences.getString("mSubject"+classID, "");

            Type type = new TypeToken<ArrayList<Category>>() {
            }.getType();
            mSubjects = new Gson().fromJson(json, type);
            initCategoryListRecyclerView();
        } else {
            // Retrofit needs a base URL ending in a slash, which the appended api/ supplies as
            // long as BaseUrl itself ends with one.
            Retrofit retrofitClient = new Retrofit.Builder()
                    .baseUrl(BaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Api retrofitAPI = retrofitClient.create(Api.class);

            retrofitAPI.getSubCategories(classID).enqueue(new Callback<List<CategorySchema>>() {
                @Override
                public void onResponse(Call<List<CategorySchema>> call, Response<List<CategorySchema>> response) {

                    if (response != null) {
                        Log.d(TAG, "SubCategories fetched successfully");
                        List<CategorySchema> subCategories = response.body();
                        // The list is cleared first so only this response's subjects are shown;
                        // null entries in the body are skipped.
                        mSubjects.clear();
                        if (subCategories != null) {
                            for (CategorySchema subCategory : subCategories) {
                                if (subCategory != null) {
                                    System.out.println("SUb categoreis " + subCategory.getId() + " " + subCategory.getName() + " " + subCategory.getParent() + " " + subCategory.getThumbnail());
                                    mSubjects.add(new Category(subCategory.getId(), subCategory.getName(), subCategory.getThumbnail(), 0));
                                }
                            }
                            // Only a non-null body is cached, so a later visit to the same class
                            // reads this list and makes no request.
                            String json = new Gson().toJson(mSubjects);
                            sharedPreferences.edit().putString("mSubject"+classID, json).apply();
                        }
                        // The list and height are refreshed here because the request finishes
                        // after getSubjects has already set them.
                        initCategoryListRecyclerView();
                        setHeight(mSubjects.size());
                    }
                }

                @Override
                public void onFailure(Call<List<CategorySchema>> call, Throwable t) {
                    // A failed request leaves the list as it was and writes no cache, so the next
                    // visit requests again.
                    Toast.makeText(Subjects.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    /**
     * Back finishes this activity without starting another, unlike handleBackButton.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void getDefaultImages()
    {
        // Default images use a separate preferences file, MyPrefsFile, and a request is made when
        // any one of the six keys is empty.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (sharedPreferences.getString("default_course_thumbnail", "").equals("") || sharedPreferences.getString("default_category_thumbnail", "").equals("")
                || sharedPreferences.getString("default_institute_thumbnail", "").equals("") || sharedPreferences.getString("default_subject_thumbnail", "").equals("")
                || sharedPreferences.getString("default_blog_thumbnail", "").equals("") || sharedPreferences.getString("default_institute_logo", "").equals(""))
        {
            Retrofit retrofitClient = new Retrofit.Builder()
                    .baseUrl(BaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Api retrofitAPI = retrofitClient.create(Api.class);

            retrofitAPI.getDefaultImages().enqueue(new Callback<DefaultImagesModel>() {
                @Override
                public void onResponse(Call<DefaultImagesModel> call, Response<DefaultImagesModel> response) {
                    // All six values are stored with one apply, and the course and subject URLs
                    // are also kept in fields; an adapter keeps the subject URL it got when built,
                    // so a value set here reaches only adapters built afterwards.
                    DefaultImagesModel defaultImagesModel = response.body();
                    if(response != null && defaultImagesModel != null) {
                        editor.putString("default_course_thumbnail", defaultImagesModel.getDefault_course_thumbnail());
                        editor.putString("default_category_thumbnail", defaultImagesModel.getDefault_category_thumbnail());
                        editor.putString("default_institute_thumbnail", defaultImagesModel.getDefault_institute_thumbnail());
                        editor.putString("default_subject_thumbnail", defaultImagesModel.getDefault_subject_thumbnail());
                        editor.putString("default_blog_thumbnail", defaultImagesModel.getDefault_blog_thumbnail());
                        editor.putString("default_institute_logo", defaultImagesModel.getDefault_institute_logo());
                        editor.apply();
                        defaultImageUrl = defaultImagesModel.getDefault_course_thumbnail();
                        defaultImageSubjectUrl = defaultImagesModel.getDefault_subject_thumbnail();
                        Log.d("Subjects", "onResponse: " + defaultImagesModel.getDefault_course_thumbnail());
                        Log.d("Subjects", "onResponse: " + defaultImagesModel.getDefault_category_thumbnail());
                        Log.d("Subjects", "onResponse: " + defaultImagesModel.getDefault_institute_thumbnail());
                        Log.d("Subjects", "onResponse: " + defaultImagesModel.getDefault_subject_thumbnail());
                        Log.d("Subjects", "onResponse: " + defaultImagesModel.getDefault_blog_thumbnail());
                        Log.d("Subjects", "onResponse: " + defaultImagesModel.getDefault_institute_logo());
                    }
                }

                @Override
                public void onFailure(Call<DefaultImagesModel> call, Throwable t) {

                }
            });
        }else{
            // With all six keys cached, only the course and subject thumbnails are read into
            // fields.
            defaultImageUrl = sharedPreferences.getString("default_course_thumbnail", "");
            defaultImageSubjectUrl = sharedPreferences.getString("default_subject_thumbnail", "");
        }
    }
}
