/*
 * RecyclerView adapter with one row per curriculum Section, showing the section title and all of
 * its lesson titles in a single text view. It keeps the list passed to the constructor, so later
 * changes to that list appear only after the owner notifies the adapter.
 */
package com.global.studant.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.JSONSchemas.LessonSchema;
import com.global.studant.Models.Section;
import com.global.studant.R;

import java.util.ArrayList;

public class CourseCurriculumSectionAdapter extends RecyclerView.Adapter<CourseCurriculumSectionAdapter.ViewHolder> {
    private static final String TAG = "CourseCurriculumSectionAdapter";
    private Context mContext;
    private ArrayList<Section> mSections;

    public CourseCurriculumSectionAdapter(Context context, ArrayList<Section> sections) {
        this.mContext = context;
        this.mSections = sections;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_curriculum_section, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Section section = mSections.get(position);
        holder.title.setText(section.getTitle());
        // Lesson titles are joined with line breaks, so lessons A, B and C show on three lines. A
        // null lesson list leaves the text empty.
        StringBuilder lessons = new StringBuilder();
        if (section.getmLesson() != null) {
            for (LessonSchema lesson : section.getmLesson()) {
                if (lessons.length() > 0) lessons.append("\n");
                lessons.append(lesson.getTitle());
            }
        }
        holder.lessons.setText(lessons.toString());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mSections == null ? 0 : mSections.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, lessons;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.curriculumSectionTitle);
            lessons = itemView.findViewById(R.id.curriculumSectionLessons);
        }
    }
}
