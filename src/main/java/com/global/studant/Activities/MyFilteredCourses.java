/*
 * Shows the user's enrolled courses in a grid, filtered by class, subject and a language chosen in
 * a spinner. Display never waits on the network: getMyCourses reads a JSON list cached in shared
 * preferences under "Courses" and filters it by the grade and subject extras from the launching
 * intent. A refresh calls updateMyCourses, which downloads the list, stores it in a per-user file
 * and in preferences, then calls getMyCourses again. Categories and default images are fetched
 * asynchronously at start, so back navigation can name a class and the adapter has a fallback
 * thumbnail. The firstTime flag links the first spinner position to the language last set on
 * CourseDetailsActivity.
 */
package com.global.studant.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.style.Circle;
import com.global.studant.Adapters.MyCourseAdapter;
import com.global.studant.JSONSchemas.CategorySchema;
import com.global.studant.JSONSchemas.CourseSchema;
import com.global.studant.Models.Category;
import com.global.studant.Models.DefaultImagesModel;
import com.global.studant.Models.MyCourse;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyFilteredCourses extends AppCompatActivity {
    ImageView applicationLogo;
    Button backButton;
    GridView myCoursesGridLayout;
    SharedPreferences preferences;
    private Spinner languageSelectionSpinner;
    private ProgressBar progressBar;
    /**
     * Language filter compared, lower-cased, with each course's language; the spinner handler
     * derives it from the option label, and getMyCourses sets it directly when picking a default.
     */
    private String spinnerLanguageSelected = "";
    ArrayList<MyCourse> mMyCourse = new ArrayList<>();
    private ArrayList<Category> mCategory = new ArrayList<>();
    public static final String TAG = "MyFilteredCourses";
    TextView label;
    String emp = "None Found";
    String my_courses = "My Courses";
    private String BaseUrl;
    private String applicationLogoUrl;
    RelativeLayout myCourseView;
    Button refreshButton;
    Button showSearchBoxButton;
    /**
     * Category id to name, filled by the getCategories callback; handleBackButton reads it to pass
     * a class name to Subjects.
     */
    Hashtable<Integer, String> hmap = new Hashtable<>();
    /**
     * The grade, subject and chapter filters come from the intent extras classID, subject and
     * chapterId, and stay 0 when those are absent.
     */
    int grade = 0;
    int subject = 0;
    int chapter = 0;
    int flag = 0;
    String search = "";
    String update = "no";
    int chapterid = 0;
    MyCourse enrolledcourse;
    Bundle cs = new Bundle();
    Bundle bnx = new Bundle();
    /**
     * Cleared by the first getMyCourses pass that takes a language from CourseDetailsActivity,
     * falls back to GFS English, or finds courses; it limits both the default selection and the
     * one empty-result retry to a single use.
     */
    Boolean firstTime = true;
    /**
     * Retry counters for getCategories and updateMyCourses. They are never reset, so each limit of
     * 3 covers the activity's whole lifetime.
     */
    int count = 0, count2 = 0;
    private String defaultImageUrl = "", defaultImageSubjectUrl = "";
    /**
     * Set by the refresh button and cleared by updateMyCourses once it shows the refreshed toast;
     * being static, it is shared by all instances.
     */
    public static boolean isrefreshed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_filtered_courses);
        backButton =  findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass directly; the override below only delegates anyway.
                MyFilteredCourses.super.onBackPressed();
            }
        });

        // When MainActivity.context is null, preferences stays null and refreshCourses' try block
        // catches the resulting exception.
        if (MainActivity.context != null)
            preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
        // init must run before getMyCourses, which uses the spinner, label and grid that init
        // binds and the grade and subject it reads; the progress bar is bound next for the same
        // reason.
        init();
        initProgressBar();
        getMyCourses();
    }

    private void init() {
        applicationLogo = findViewById(R.id.applicationLogo);
        myCoursesGridLayout = findViewById(R.id.myCoursesGridLayout);
        label =  findViewById(R.id.myCoursesLabel);
        languageSelectionSpinner = findViewById(R.id.languageSelectionSpinner);
        refreshButton  = findViewById(R.id.refreshView);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh needs the network, so offline the button only shows a toast.
                if (!MainActivity.checkconnection())
                    Toast.makeText(MainActivity.context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                else {
                    // Read in updateMyCourses' callback, so the confirmation toast appears only
                    // for refreshes the user started.
                    isrefreshed = true;
                    refreshCourses();
                }
            }
        });
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Base server address; each Retrofit client here appends "api/" to it, and Retrofit's
        // builder throws unless the result is an http(s) URL ending in a slash.
        BaseUrl = sharedPreferences.getString("baseUrl", "");
        // Must come after BaseUrl is read, because it may build a Retrofit client from it.
        getDefaultImages();
        applicationLogoUrl = sharedPreferences.getString("applicationLogoUrl", "");
        // The logo is loaded only when a URL was saved; Glide loads it asynchronously into the
        // view.
        if (!applicationLogoUrl.equals(""))
            try {
                Glide.with(this)
                        .asBitmap()
                        .load(applicationLogoUrl)
                        .into(applicationLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // This only enqueues the request; hmap fills later, in the callback on the main thread.
        getCategories();
        Log.d("MyFilteredCourses", "Categories fetched  " + hmap.get(29));
        myCourseView = findViewById(R.id.myCourseView);
        // Extras may be absent; the three filters then keep their initial 0.
        cs = getIntent().getExtras();
        if (cs != null) {
            grade = cs.getInt("classID");
            subject = cs.getInt("subject");
            chapter = cs.getInt("chapterId");
        }
        // Spinner Language Selection
        ArrayAdapter<CharSequence> languagesAdapter = ArrayAdapter
                .createFromResource(this, R.array.language_options,
                        R.layout.support_simple_spinner_dropdown_item);

        languageSelectionSpinner.setAdapter(languagesAdapter);
        // Android calls onItemSelected when the adapter is first laid out and whenever
        // setSelection changes the position, so each programmatic selection in getMyCourses leads
        // to another filtering pass.
        languageSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Derives the language from the option label. For example, "GFS English"
                    // splits to ["GFS","English"] and gives "English", "GFS HM" gives
                    // "Hindi-Medium", and a one-word option such as "Institute" is kept whole.
                    String optional_key = parent.getItemAtPosition(position).toString();
                    String[] splitString = optional_key.split(" ");
                    if (splitString.length > 1) {
                        if (splitString[1].equals("HM"))
                            spinnerLanguageSelected = "Hindi-Medium";
                        else spinnerLanguageSelected = splitString[1];
                    } else spinnerLanguageSelected = splitString[0];
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
                // Refilters the cached list with the new language.
                getMyCourses();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Spinner Language Selection ------ ENDS HERE
    }

    //FUNCTION FOR HANDLING BACK CLICK
    public void handleBackButton(View view) {

        // The two special grade/subject pairs return to MainActivity's enrolled view; any other
        // filter returns to the Subjects screen for the same class.
        if ((grade == 1000 && subject == 1000) || (grade == 999 && subject == 999)) {

            Intent intent = new Intent(MyFilteredCourses.this, MainActivity.class);

            // bnx is a field, so keys put on earlier clicks carry over into later intents.
            bnx.putString("name", "enrolled");

            intent.putExtras(bnx);

            startActivity(intent);
        } else {

            Intent intent = new Intent(MyFilteredCourses.this, Subjects.class);

            // hmap.get returns null if categories have not loaded yet or the grade is unknown, so
            // "class" may be null.
            bnx.putString("class", hmap.get(grade));
            bnx.putInt("classID", grade);

            intent.putExtras(bnx);

            startActivity(intent);
        }
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        // Replaces the default indeterminate drawable with the SpinKit circle animation.
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    /**
     * Filters the cached course list into mMyCourse and shows it, without touching the network. If
     * the first pass finds nothing, it switches the language to GFS English and runs once more.
     */
    private void getMyCourses() {
        progressBar.setVisibility(View.VISIBLE);

        // Only the first pass follows the language last set in CourseDetailsActivity; each
        // recognised value clears firstTime, and an unrecognised one leaves it set.
        if(CourseDetailsActivity.mcourseLanguage != null && !CourseDetailsActivity.mcourseLanguage.equals("")
                && firstTime) {
            if(CourseDetailsActivity.mcourseLanguage.equals("english")) {
                firstTime = false;
                spinnerLanguageSelected = "GFS English";
                // getPosition looks up this label in the spinner's adapter; if the position
                // changes, the listener later recomputes spinnerLanguageSelected from the label
                // and filters again.
                languageSelectionSpinner.setSelection(((ArrayAdapter<String>)languageSelectionSpinner.getAdapter()).getPosition("GFS English"));
            }
            else if(CourseDetailsActivity.mcourseLanguage.equals("hindi")) {
                firstTime = false;
                spinnerLanguageSelected = "GFS Hindi";
                languageSelectionSpinner.setSelection(((ArrayAdapter<String>)languageSelectionSpinner.getAdapter()).getPosition("GFS Hindi"));
            }
            else if(CourseDetailsActivity.mcourseLanguage.equals("institute")) {
                firstTime = false;
                spinnerLanguageSelected = "Institute";
                languageSelectionSpinner.setSelection(((ArrayAdapter<String>)languageSelectionSpinner.getAdapter()).getPosition("Institute"));
            }
            else if(CourseDetailsActivity.mcourseLanguage.equals("hindi-medium")) {
                firstTime = false;
                spinnerLanguageSelected = "GFS HM";
                languageSelectionSpinner.setSelection(((ArrayAdapter<String>)languageSelectionSpinner.getAdapter()).getPosition("GFS HM"));
            }
        }

        // Default used when nothing above chose a language.
        if (spinnerLanguageSelected.equals("")) {
            spinnerLanguageSelected = "Institute";
            languageSelectionSpinner.setSelection(((ArrayAdapter<String>)languageSelectionSpinner.getAdapter()).getPosition("Institute"));
        }

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Null when nothing is cached; Gson then returns null, so no mode below runs and mMyCourse
        // keeps its current contents.
        String response = sharedPreferences.getString("Courses", null);
        Type type = new TypeToken<List<CourseSchema>>() {
        }.getType();
        List<CourseSchema> courses = new Gson().fromJson(response, type);

        if (courses != null) {
            mMyCourse.clear();
            // 999/999: search results, 1000/1000: all enrolled courses, subject 500: whole class
            if (grade == 999 && subject == 999) {
                // Search mode needs a searchString extra. Matching is a case-insensitive substring
                // test on the title, so "alg" matches "Algebra 1".
                search = cs.getString("searchString");
                for (CourseSchema course : courses) {
                    // Every mode skips courses that lack a category or subcategory id.
                    if(course.getCategoryId() == null || course.getSubCategoryId() == null) continue;
                    if (course.getTitle().toLowerCase().contains(search.toLowerCase())) {
                        mMyCourse.add(new MyCourse(course.getId(), course.getTitle(), course.getThumbnail(),
                                course.getLanguage(), course.getPrice(), course.getInstructorName(),
                                course.getRating(), course.getNumberOfRatings(), course.getTotalEnrollment(),
                                course.getCourseCompletion(), course.getTotalNumberOfLessons(),
                                course.getTotalNumberOfCompletedLessons(), course.getShareableLink(),
                                course.getCourseOverviewProvider(), course.getCourseOverviewUrl(),
                                course.getCategoryId(), course.getSubCategoryId()));
                    }
                }
            } else if (grade == 1000 && subject == 1000) {
                // All enrolled courses, with no language filter.
                for (CourseSchema course : courses) {
                    if(course.getCategoryId() == null || course.getSubCategoryId() == null) continue;
                    mMyCourse.add(new MyCourse(course.getId(), course.getTitle(), course.getThumbnail(),
                            course.getLanguage(), course.getPrice(), course.getInstructorName(),
                            course.getRating(), course.getNumberOfRatings(), course.getTotalEnrollment(),
                            course.getCourseCompletion(), course.getTotalNumberOfLessons(),
                            course.getTotalNumberOfCompletedLessons(), course.getShareableLink(),
                            course.getCourseOverviewProvider(), course.getCourseOverviewUrl(),
                            course.getCategoryId(), course.getSubCategoryId()));
                }
            } else {
                if (subject == 500) {
                    for (CourseSchema course : courses) {
                        if(course.getCategoryId() == null || course.getSubCategoryId() == null) continue;
                        // Category ids are strings in the schema, so the int grade is compared as
                        // text: grade 7 matches "7". This mode ignores language.
                        if (course.getCategoryId().equals(String.valueOf(grade)))
                            mMyCourse.add(new MyCourse(course.getId(), course.getTitle(), course.getThumbnail(),
                                    course.getLanguage(), course.getPrice(), course.getInstructorName(),
                                    course.getRating(), course.getNumberOfRatings(), course.getTotalEnrollment(),
                                    course.getCourseCompletion(), course.getTotalNumberOfLessons(),
                                    course.getTotalNumberOfCompletedLessons(), course.getShareableLink(),
                                    course.getCourseOverviewProvider(), course.getCourseOverviewUrl(),
                                    course.getCategoryId(), course.getSubCategoryId()));
                    }
                } else {
                    mMyCourse.clear();
                    // This mode reads an "update" extra, which is only printed.
                    update = cs.getString("update");
                    System.out.println(update + " update mycourses in file. This is the mode in my filter course");
                    for (CourseSchema course : courses) {
                        if(course == null) continue;
                        if(course.getLanguage() == null || course.getCategoryId() == null ||
                                course.getSubCategoryId() == null) continue;
                        // All three must match: class, subject and the lower-cased spinner
                        // language, so "English" matches a course whose language is "english".
                        if (course.getCategoryId().equals(String.valueOf(grade)) &&
                                course.getSubCategoryId().equals(String.valueOf(subject)) &&
                                course.getLanguage().equals(spinnerLanguageSelected.toLowerCase())) {
                            mMyCourse.add(new MyCourse(course.getId(), course.getTitle(), course.getThumbnail(),
                                    course.getLanguage(), course.getPrice(), course.getInstructorName(),
                                    course.getRating(), course.getNumberOfRatings(), course.getTotalEnrollment(),
                                    course.getCourseCompletion(), course.getTotalNumberOfLessons(),
                                    course.getTotalNumberOfCompletedLessons(), course.getShareableLink(),
                                    course.getCourseOverviewProvider(), course.getCourseOverviewUrl(),
                                    course.getCategoryId(), course.getSubCategoryId()));
                        }
                    }
                }
            }
        }

        if(mMyCourse != null)
        if (mMyCourse.isEmpty()) {
            // Only the first empty result triggers the fallback. firstTime is cleared before the
            // recursive call, so the recursion ends after one extra pass.
            if(firstTime) {
                firstTime = false;
                spinnerLanguageSelected = "GFS English";
                languageSelectionSpinner.setSelection(((ArrayAdapter<String>)languageSelectionSpinner.getAdapter()).getPosition("GFS English"));
                getMyCourses();
            }
            else
                label.setText(emp);
        } else {
            firstTime = false;
            label.setText(my_courses);
            // A new adapter is built on every non-empty pass.
            initMyCourseGridView(mMyCourse);
        }

        // Undoes the GONE set in onResume.
        myCoursesGridLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void initMyCourseGridView(ArrayList<MyCourse> mMyCourse) {
        // defaultImageUrl stays empty until getDefaultImages has a value, either from preferences
        // or from its callback.
        MyCourseAdapter adapter = new MyCourseAdapter(MyFilteredCourses.this, mMyCourse, defaultImageUrl);
        myCoursesGridLayout.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //function for getting categories
    private void getCategories() {
        // Replaced on every call, retries included, so earlier entries are dropped.
        mCategory = new ArrayList<>();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<CategorySchema>> call = api.getCategories();
        call.enqueue(new Callback<List<CategorySchema>>() {
            @Override
            public void onResponse(Call<List<CategorySchema>> call,
                                   Response<List<CategorySchema>> response) {
                Log.d(TAG, "CategorySchema Fetched Successfully");
                // Retrofit also gives a null body for a non-success HTTP status, and that counts
                // toward the retry limit below.
                List<CategorySchema> categories = response.body();
                if (categories != null) {
                    for (CategorySchema category : categories) {
                        if (category == null) continue;
                        hmap.put(category.getId(), category.getName());
                        mCategory.add(new Category(category.getId(), category.getName(), category.getThumbnail(),
                                category.getNumberOfCourses()));
                    }
                }  else {
                    // Retries on a null body. Three null bodies in a row give count 1 (retry), 2
                    // (retry), then 3, which shows the toast and stops.
                    count++;
                    if (count < 3)
                        getCategories();
                    if (count == 3) {
                        progressBar.setVisibility(View.INVISIBLE);

                        Toast.makeText(MyFilteredCourses.this, "Unable to fetch data", Toast.LENGTH_SHORT).show();
                    }
                }
                Log.d("Done", " category done");

                // Runs after every response, even right after a retry has been enqueued.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<List<CategorySchema>> call, Throwable t) {
                Log.d(TAG, "CategorySchema Fetching Failed");
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Downloads the enrolled course list using the saved user token. It caches the list both as a
     * file named after the user id and under "Courses" in shared preferences, then re-runs
     * getMyCourses on the new cache. The 200-second timeouts apply only to this call's client.
     */
    private void updateMyCourses(){

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Sent as "loggedOut" when no token is saved.
        String userToken = sharedPreferences.getString("userToken", "loggedOut");

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(200, TimeUnit.SECONDS)
                .readTimeout(200, TimeUnit.SECONDS)
                .writeTimeout(200, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<CourseSchema>> call = api.getMyCourses(userToken);
        call.enqueue(new Callback<List<CourseSchema>>() {
            @Override
            public void onResponse(Call<List<CourseSchema>> call,
                                   Response<List<CourseSchema>> response) {
                if (response == null) return;
                List<CourseSchema> courses = response.body();
                System.out.println(courses);
                if (courses != null) {
                    Log.d("updated", "call");
                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
                    int UserId = sharedPreferences.getInt("userId", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String text = new Gson().toJson(courses);
                    // User id 42 gives "42.txt"; a missing id gives "0.txt".
                    String filename = UserId + ".txt"; // text is stored in this file in file storage achieved by this line.

                    File file;
                    FileOutputStream fos;
                    // getExternalFilesDir returns the app-specific external directory, which needs
                    // no storage permission.
                    file = new File(getExternalFilesDir("MyFileStorage"), filename);
                    try {
                        fos = new FileOutputStream(file);
                        try {
                            // Bytes use the platform default charset.
                            fos.write(text.getBytes());
                        } finally {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The JSON goes into preferences even if the file write failed.
                    editor.putString("Courses", text);

                   if(isrefreshed){
                        Toast.makeText(MainActivity.context, "My Courses Refreshed", Toast.LENGTH_SHORT).show();
                        isrefreshed = false;
                    }

                    Log.d("updated", "call");
                    // commit updates the preferences before getMyCourses reads them at the end of
                    // this callback.
                    editor.commit();
                } else {
                    // Same retry scheme as count in getCategories, capped at 3 null bodies.
                    count2++;
                    if (count2 < 3)
                        updateMyCourses();
                    if (count2 == 3) {
                        progressBar.setVisibility(View.INVISIBLE);

                        Toast.makeText(MyFilteredCourses.this, "Unable to fetch data", Toast.LENGTH_SHORT).show();
                    }
                }
                // These steps run after every response, success or not, so the grid is refiltered
                // from whatever is cached.
                flag = 1;
                if(mMyCourse != null)
                    mMyCourse.clear();
                getMyCourses();
            }

            @Override
            public void onFailure(Call<List<CourseSchema>> call, Throwable t) {
                Log.d(TAG, "My Courses Fetch Failed");
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }
    /**
     * Clears the shown list, removes "Courses" from the preferences held in the preferences field,
     * then starts a fresh download through updateMyCourses.
     */
    public void refreshCourses(){
        if(mMyCourse != null)
            mMyCourse.clear();
        try {
            // preferences is null if MainActivity.context was null at creation; the catch then
            // logs the exception and the download still starts.
            preferences.edit().remove("Courses").apply();
        } catch (Exception e) {
            Log.e(TAG, "refreshCourses(): " + e.getMessage());
        }
        flag = 0;
        updateMyCourses();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden until getMyCourses finishes and shows it again.
        myCoursesGridLayout.setVisibility(View.GONE);
        flag = 1;
        // Refilters each time the screen returns, picking up cache changes. On first start this
        // follows the call in onCreate, so the list is filtered twice.
        getMyCourses();
    }

    /**
     * Takes the default course and subject thumbnail URLs from the "MyPrefsFile" preferences. If
     * any of the six default keys is missing or empty, it fetches all six from the server and
     * saves them.
     */
    private void getDefaultImages() {
        SharedPreferences prefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getString("default_course_thumbnail", "").equals("")
                || prefs.getString("default_category_thumbnail", "").equals("")
                || prefs.getString("default_institute_thumbnail", "").equals("")
                || prefs.getString("default_subject_thumbnail", "").equals("")
                || prefs.getString("default_blog_thumbnail", "").equals("")
                || prefs.getString("default_institute_logo", "").equals("")
                ) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            Call<DefaultImagesModel> call = api.getDefaultImages();
            call.enqueue(new Callback<DefaultImagesModel>() {
                @Override
                public void onResponse(Call<DefaultImagesModel> call,
                                       Response<DefaultImagesModel> response) {
                    DefaultImagesModel defaultImagesModel = response.body();
                    // Only a non-null body is saved. Otherwise the keys stay empty and the next
                    // call fetches again.
                    if (response != null && defaultImagesModel != null) {
                        editor.putString("default_course_thumbnail", defaultImagesModel.getDefault_course_thumbnail());
                        editor.putString("default_category_thumbnail", defaultImagesModel.getDefault_category_thumbnail());
                        editor.putString("default_institute_thumbnail", defaultImagesModel.getDefault_institute_thumbnail());
                        editor.putString("default_subject_thumbnail", defaultImagesModel.getDefault_subject_thumbnail());
                        editor.putString("default_blog_thumbnail", defaultImagesModel.getDefault_blog_thumbnail());
                        editor.putString("default_institute_logo", defaultImagesModel.getDefault_institute_logo());
                        editor.apply();
                        // Set only when this response arrives, so a grid built earlier was given
                        // an empty default URL.
                        defaultImageUrl = defaultImagesModel.getDefault_course_thumbnail();
                        defaultImageSubjectUrl = defaultImagesModel.getDefault_subject_thumbnail();
                        Log.d(TAG, "onResponse: " + defaultImagesModel.getDefault_course_thumbnail());
                        Log.d(TAG, "onResponse: " + defaultImagesModel.getDefault_category_thumbnail());
                        Log.d(TAG, "onResponse: " + defaultImagesModel.getDefault_institute_thumbnail());
                        Log.d(TAG, "onResponse: " + defaultImagesModel.getDefault_subject_thumbnail());
                        Log.d(TAG, "onResponse: " + defaultImagesModel.getDefault_blog_thumbnail());
                        Log.d(TAG, "onResponse: " + defaultImagesModel.getDefault_institute_logo());
                    }
                }

                @Override
                public void onFailure(Call<DefaultImagesModel> call, Throwable t) {
                }
            });
        } else {
            // All six keys are present, so no request is made and the two URLs used here are read
            // straight from preferences.
            defaultImageUrl = prefs.getString("default_course_thumbnail", "");
            defaultImageSubjectUrl = prefs.getString("default_subject_thumbnail", "");
        }
    }
}
