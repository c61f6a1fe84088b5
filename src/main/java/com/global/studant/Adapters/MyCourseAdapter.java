/*
 * BaseAdapter for the enrolled-course list, showing each course's thumbnail, title, completed and
 * total lesson counts, and a progress bar. A recycled convertView is reused, so every field of the
 * row is set again on each getView call. Tapping a row opens LessonActivity with the whole
 * MyCourse object and its id as separate extras.
 */
package com.global.studant.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.global.studant.Activities.LessonActivity;
import com.global.studant.Models.MyCourse;
import com.global.studant.R;

import java.util.ArrayList;

public class MyCourseAdapter extends BaseAdapter {
    private static final String TAG = "MyCourseAdapter";
    private Context mContext;
    private ArrayList<MyCourse> mMyCourses;
    private String mDefaultImageUrl;

    public MyCourseAdapter(Context context, ArrayList<MyCourse> myCourses, String defaultImageUrl) {
        this.mContext = context;
        this.mMyCourses = myCourses;
        this.mDefaultImageUrl = defaultImageUrl;
    }

    @Override
    public int getCount() {
        return mMyCourses.size();
    }

    @Override
    public Object getItem(int position) {
        return mMyCourses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The course id serves as the row id.
        return mMyCourses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when there is no recycled view to reuse.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_course, parent, false);
        final MyCourse myCourse = mMyCourses.get(position);
        ImageView thumbnail = convertView.findViewById(R.id.myCourseThumbnail);
        TextView title = convertView.findViewById(R.id.myCourseTitle);
        TextView lessons = convertView.findViewById(R.id.myCourseLessons);
        ProgressBar progressBar = convertView.findViewById(R.id.myCourseProgressBar);

        title.setText(myCourse.getTitle());
        // Example: 3 completed out of 10 shows "3/10 lessons".
        lessons.setText(myCourse.getTotalNumberOfCompletedLessons() + "/" + myCourse.getTotalNumberOfLessons() + " lessons");
        // The completion value goes straight into setProgress, so it is read against the bar's
        // maximum.
        progressBar.setProgress(myCourse.getCourseCompletion());
        String url = myCourse.getThumbnail();
        // A null or empty thumbnail falls back to the default image URL given to the constructor.
        if (url == null || url.isEmpty()) url = mDefaultImageUrl;
        try {
            Glide.with(mContext).load(url).into(thumbnail);
        } catch (Exception e) {
            // An exception from Glide is printed, and the row is still filled and returned.
            e.printStackTrace();
        }
        // A new listener is set on each call, replacing the one left by the recycled view's
        // previous course.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Course selected " + myCourse.getId());
                Intent intent = new Intent(mContext, LessonActivity.class);
                intent.putExtra("Course", myCourse);
                intent.putExtra("course_id", myCourse.getId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
