/*
 * RecyclerView adapter for the lessons of one section, created with that section's index and the
 * SectionAdapter whose mListener receives its events. The two static positions mark the one lesson
 * playing now, and every LessonAdapter reads the same pair. Tapping a row updates the pair, passes
 * the lesson to the listener and refreshes the whole SectionAdapter so the old highlight is
 * cleared. Each row's checkbox forwards completion changes to the same listener.
 */
package com.global.studant.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.JSONSchemas.LessonSchema;
import com.global.studant.R;

import java.util.List;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.ViewHolder> {
    private static final String TAG = "LessonAdapter";
    // section position and lesson position of the lesson playing now
    public static int currentSectionPosition;
    public static int currentLessonPosition;
    private Context mContext;
    private List<LessonSchema> mLessons;
    private int mSectionPosition;
    private SectionAdapter mSectionAdapter;

    public LessonAdapter(Context context, List<LessonSchema> lessons, int sectionPosition, SectionAdapter sectionAdapter) {
        this.mContext = context;
        this.mLessons = lessons;
        this.mSectionPosition = sectionPosition;
        this.mSectionAdapter = sectionAdapter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final LessonSchema lesson = mLessons.get(position);
        holder.title.setText(lesson.getTitle());
        // A row counts as current only when both indexes match. Example: section 2 and lesson 0
        // highlight only the first row of the third section's list.
        boolean current = mSectionPosition == currentSectionPosition && position == currentLessonPosition;
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setBackgroundColor(current ? Color.parseColor("#DDEEFF") : Color.TRANSPARENT);

        // Clearing the listener before setChecked stops a rebind of a recycled row from reporting
        // a completion change the user never made.
        holder.completed.setOnCheckedChangeListener(null);
        // Only isCompleted equal to 1 shows as checked; any other value shows unchecked.
        holder.completed.setChecked(lesson.getIsCompleted() == 1);
        holder.completed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "Lesson " + lesson.getId() + " completed " + isChecked);
                mSectionAdapter.mListener.ToggleLessonCompletionStatus(lesson, isChecked);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Lesson selected " + lesson.getId());
                currentSectionPosition = mSectionPosition;
                currentLessonPosition = position;
                mSectionAdapter.mListener.PassLesson(lesson, holder);
                // Notifying the parent rebinds every section and so every lesson list, which moves
                // the bold and background highlight to the new row.
                mSectionAdapter.notifyDataSetChanged();
            }
        });

        // After a restore, the first bind of the current row replays its selection once. The flag
        // is cleared first so later binds do not replay it, and post runs the call after this bind
        // returns instead of during it.
        if (current && mSectionAdapter.restored) {
            mSectionAdapter.restored = false;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    mSectionAdapter.mListener.PassLesson(lesson, holder);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mLessons.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CheckBox completed;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.lessonTitle);
            completed = itemView.findViewById(R.id.lessonCompleted);
        }
    }
}
