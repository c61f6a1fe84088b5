/*
 * Shows one course passed in the serializable "Course" extra, then fetches its curriculum from the
 * server. onCreate fills the header text from that Course and wires the preview button to
 * PopUpActivity with the same object. It calls getCourseDetails last because the request needs
 * mCourse's id. The request runs asynchronously through Retrofit. On success, the sections of
 * every returned details record are flattened into one list and placed in the curriculum container
 * through CourseCurriculumFragment.
 */
package com.global.studant.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.global.studant.Fragments.CourseCurriculumFragment;
import com.global.studant.JSONSchemas.CourseDetailsSchema;
import com.global.studant.JSONSchemas.SectionSchema;
import com.global.studant.Models.Course;
import com.global.studant.Models.Section;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CourseDetailsActivity extends AppCompatActivity {
    private static final String TAG = "CourseDetailsActivity";
    /**
     * Static copy of the shown course's language, overwritten each time this screen is created.
     */
    public static String mcourseLanguage;
    private Course mCourse;
    TextView courseTitle, instructorName, courseLanguage, coursePrice, courseRating, totalEnrollment;
    Button previewButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        courseTitle = findViewById(R.id.courseTitle);
        instructorName = findViewById(R.id.instructorName);
        courseLanguage = findViewById(R.id.courseLanguage);
        coursePrice = findViewById(R.id.coursePrice);
        courseRating = findViewById(R.id.courseRating);
        totalEnrollment = findViewById(R.id.totalEnrollment);
        previewButton = findViewById(R.id.previewButton);

        // mCourse has to be read here, before the header lines and getCourseDetails use it.
        mCourse = (Course) getIntent().getSerializableExtra("Course");
        mcourseLanguage = mCourse.getLanguage();

        courseTitle.setText(mCourse.getTitle());
        instructorName.setText("By " + mCourse.getInstructorName());
        courseLanguage.setText("Language: " + mCourse.getLanguage());
        coursePrice.setText("Price: " + mCourse.getPrice());
        courseRating.setText("Rating: " + mCourse.getRating() + " (" + mCourse.getNumberOfRatings() + " ratings)");
        // The concatenation gives text such as "120 enrolled".
        totalEnrollment.setText(mCourse.getTotalEnrollment() + " enrolled");

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseDetailsActivity.this, PopUpActivity.class);
                intent.putExtra("Course", mCourse);
                startActivity(intent);
            }
        });

        getCourseDetails();
    }

    /**
     * Builds a fresh Retrofit client on each call from the stored base URL plus "api/", then asks
     * for the details of mCourse's id using the saved token. The result is handled only in the
     * callback, off the onCreate path.
     */
    private void getCourseDetails() {
        SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        String BaseUrl = sharedPreferences.getString("baseUrl", "");
        // When no token is saved, the literal "loggedOut" is sent as the token.
        String userToken = sharedPreferences.getString("userToken", "loggedOut");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<CourseDetailsSchema>> call = api.getCourseDetails(userToken, mCourse.getId());
        call.enqueue(new Callback<List<CourseDetailsSchema>>() {
            @Override
            public void onResponse(Call<List<CourseDetailsSchema>> call, Response<List<CourseDetailsSchema>> response) {
                List<CourseDetailsSchema> courseDetails = response.body();
                // Retrofit returns a null body for unsuccessful responses. In that case the
                // curriculum area stays empty and nothing is logged.
                if (courseDetails == null) {
                    return;
                }
                ArrayList<Section> sections = new ArrayList<>();
                // Sections from all returned records are merged in response order. Example: two
                // records with 3 and 2 sections give a list of 5.
                for (CourseDetailsSchema details : courseDetails) {
                    for (SectionSchema eachSection : details.getSections()) {
                        sections.add(new Section(
                                eachSection.getId(),
                                eachSection.getTitle(),
                                eachSection.getLessons(),
                                eachSection.getCompletedLessonNumber(),
                                eachSection.getTotalDuration(),
                                eachSection.getLessonCounterStarts(),
                                eachSection.getLessonCounterEnds()));
                    }
                }
                // commitAllowingStateLoss lets the replace go through even if the response arrives
                // after the activity saved its state, where commit() would throw.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.curriculumContainer, new CourseCurriculumFragment(sections))
                        .commitAllowingStateLoss();
            }

            @Override
            public void onFailure(Call<List<CourseDetailsSchema>> call, Throwable t) {
                // On failure the message is only logged; the header stays and no curriculum is
                // shown.
                Log.d(TAG, "course details: " + t.getMessage());
            }
        });
    }
}
