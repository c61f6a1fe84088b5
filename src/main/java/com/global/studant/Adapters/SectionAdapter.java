/*
 * Lists course sections. Each row shows the section title, a lesson range with the total duration,
 * and a nested list of that section's lessons. Every bind builds a new LessonAdapter for the
 * section and hands it the section position and this adapter. PassLessonToActivity is the callback
 * the hosting screen supplies, for receiving a lesson with its row holder and for toggling a
 * lesson's completion.
 */
package com.global.studant.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.JSONSchemas.LessonSchema;
import com.global.studant.Models.Section;
import com.global.studant.R;

import java.util.ArrayList;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {
    private static final String TAG = "SectionAdapter";
    private Context mContext;
    private ArrayList<Section> mSections;
    /**
     * Left package-visible, as is restored, so code given this adapter can read both.
     */
    PassLessonToActivity mListener;
    // true: pass the current lesson (LessonAdapter.currentSectionPosition / currentLessonPosition) to the activity once it is shown
    boolean restored;

    public interface PassLessonToActivity {
        /**
         * Receives a lesson together with the row holder that shows it.
         */
        void PassLesson(LessonSchema lesson, LessonAdapter.ViewHolder holder);

        int ToggleLessonCompletionStatus(LessonSchema lesson, boolean checked);
    }

    public SectionAdapter(Context context, ArrayList<Section> sections, PassLessonToActivity listener, boolean restored) {
        this.mContext = context;
        this.mSections = sections;
        this.mListener = listener;
        this.restored = restored;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Section section = mSections.get(position);
        holder.title.setText(section.getTitle());
        // For a section with starts 1, ends 5 and duration "1h 20m" this yields "Lessons 1-5  1h
        // 20m" with two spaces before the duration; a null or empty duration leaves "Lessons 1-5".
        String counter = "Lessons " + section.getLessonCounterStarts() + "-" + section.getLessonCounterEnds();
        if (section.getTotalDuration() != null && !section.getTotalDuration().isEmpty())
            counter += "  " + section.getTotalDuration();
        holder.counter.setText(counter);
        // A null lesson list becomes an empty one, so LessonAdapter is never given null. Because a
        // new adapter is made on each bind, the nested list is rebuilt whenever a section row is
        // recycled.
        holder.lessonRecyclerView.setAdapter(new LessonAdapter(mContext, section.getmLesson() == null
                ? new ArrayList<LessonSchema>() : section.getmLesson(), position, this));
    }

    @Override
    public int getItemCount() {
        // A null section list shows an empty list instead of failing.
        return mSections == null ? 0 : mSections.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, counter;
        RecyclerView lessonRecyclerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.sectionTitle);
            counter = itemView.findViewById(R.id.sectionLessonCounter);
            lessonRecyclerView = itemView.findViewById(R.id.lessonRecyclerView);
            // The nested list gets its layout manager once per holder. Nested scrolling is off so
            // it moves with the outer list instead of scrolling on its own.
            lessonRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            lessonRecyclerView.setNestedScrollingEnabled(false);
        }
    }
}
