/*
 * RecyclerView adapter listing the subjects (Category items) of one class, each with its
 * thumbnail, name and course count from the subject-count table. Unlike the class adapter, it
 * shows subjects as given without filtering, so a subject missing from the table shows "0
 * courses". Tapping opens MyFilteredCourses with the class id, the subject id, chapterId 0 and
 * "update" set to "no".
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
import com.global.studant.Activities.MyFilteredCourses;
import com.global.studant.Models.Category;
import com.global.studant.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class MySubjectsAdapter extends RecyclerView.Adapter<MySubjectsAdapter.ViewHolder> {
    private static final String TAG = "MySubjectsAdapter";
    private Context mContext;
    private ArrayList<Category> mSubjects;
    /**
     * The class that every listed subject belongs to; it is only forwarded when a subject is
     * tapped.
     */
    private int mClassID;
    private Hashtable<Integer, Integer> mSubjectCounts;
    private String mDefaultImageSubjectUrl;

    public MySubjectsAdapter(Context context, ArrayList<Category> subjects, int classID, Hashtable<Integer, Integer> subjectCounts, String defaultImageSubjectUrl) {
        this.mContext = context;
        this.mSubjects = subjects;
        this.mClassID = classID;
        this.mSubjectCounts = subjectCounts;
        this.mDefaultImageSubjectUrl = defaultImageSubjectUrl;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_subject, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Category subject = mSubjects.get(position);
        holder.name.setText(subject.getName());
        Integer count = mSubjectCounts.get(subject.getId());
        // A subject id absent from the table yields null, which is shown as 0.
        holder.numberOfCourses.setText((count == null ? 0 : count) + " courses");
        String thumbnail = subject.getThumbnail();
        // A null or empty thumbnail falls back to the default subject image URL.
        if (thumbnail == null || thumbnail.isEmpty()) thumbnail = mDefaultImageSubjectUrl;
        try {
            Glide.with(mContext).load(thumbnail).into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Subject selected " + subject.getId() + " of class " + mClassID);
                Intent intent = new Intent(mContext, MyFilteredCourses.class);
                intent.putExtra("classID", mClassID);
                intent.putExtra("subject", subject.getId());
                // chapterId 0 and update "no" are the same for every tap; only the class and
                // subject ids vary.
                intent.putExtra("chapterId", 0);
                intent.putExtra("update", "no");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list shows no rows.
        return mSubjects.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView name, numberOfCourses;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.subjectThumbnail);
            name = itemView.findViewById(R.id.subjectName);
            numberOfCourses = itemView.findViewById(R.id.subjectNumberOfCourses);
        }
    }
}
