/*
 * RecyclerView adapter showing only the classes (Category items) that appear in the course-count
 * table, each with its thumbnail, name and course count looked up by class id. The constructor
 * filters the given categories once and keeps their order. Tapping a class writes its id and name
 * into CourseFragment's static fields, then opens Subjects with the same name and id as extras.
 */
package com.global.studant.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.global.studant.Activities.Subjects;
import com.global.studant.Fragments.CourseFragment;
import com.global.studant.Models.Category;
import com.global.studant.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyCoursesCategoryAdapter extends RecyclerView.Adapter<MyCoursesCategoryAdapter.ViewHolder> {
    private static final String TAG = "MyCoursesCategoryAdapter";
    private Context mContext;
    private ArrayList<Category> mCategories;
    private Hashtable<Integer, Integer> mClassCourseCounts;
    private String mDefaultImageUrl;

    public MyCoursesCategoryAdapter(Context context, ArrayList<Category> categories, Hashtable<Integer, Integer> classCourseCounts, String defaultImageUrl) {
        this.mContext = context;
        // only the classes I have courses in
        this.mCategories = new ArrayList<>();
        // Example: categories with ids 1, 2 and 3 and counts for ids 1 and 3 keep classes 1 and 3
        // in that order. A new list is built, so the caller's list is not modified.
        for (Category category : categories)
            if (classCourseCounts.containsKey(category.getId())) mCategories.add(category);
        // The count table is kept as given and is read again on every bind.
        this.mClassCourseCounts = classCourseCounts;
        this.mDefaultImageUrl = defaultImageUrl;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_course_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Category category = mCategories.get(position);
        holder.name.setText(category.getName());
        Integer count = mClassCourseCounts.get(category.getId());
        // The null check turns an id missing from the table into "0 courses" instead of failing on
        // unboxing.
        holder.numberOfCourses.setText((count == null ? 0 : count) + " courses");
        String thumbnail = category.getThumbnail();
        // A null or empty thumbnail falls back to the default image URL.
        if (thumbnail == null || thumbnail.isEmpty()) thumbnail = mDefaultImageUrl;
        try {
            Glide.with(mContext).load(thumbnail).into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Class selected " + category.getId());
                // The statics are set before Subjects starts, so code that reads
                // CourseFragment.classID afterwards sees the tapped class.
                CourseFragment.classID = category.getId();
                CourseFragment.classname = category.getName();
                Intent intent = new Intent(mContext, Subjects.class);
                intent.putExtra("class", category.getName());
                intent.putExtra("classID", category.getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView name, numberOfCourses;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.categoryThumbnail);
            name = itemView.findViewById(R.id.categoryName);
            numberOfCourses = itemView.findViewById(R.id.categoryNumberOfCourses);
        }
    }
}
