/*
 * Shows the answer options of one question as check boxes, each with an optional image, and
 * records which ones are ticked. The ticked options live in the static list as 1-based option
 * numbers. The constructor replaces that list with a fresh copy of the given answers, so the
 * adapter built last owns it and other code reads the selection from QuizAdapter.list. Binding
 * first restores each box from the list, then the box's listener adds or removes its own number as
 * the user ticks it.
 */
package com.global.studant.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.global.studant.R;

import java.util.ArrayList;
import java.util.List;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.ViewHolder> {
    private static final String TAG = "QuizAdapter";
    // option numbers (1-based) checked for the question shown now
    public static ArrayList<Integer> list;
    private Context mContext;
    /**
     * The row count. It may exceed the option lists, and extra rows then get an empty label and no
     * image.
     */
    private int mNumberOfOptions;
    private List<String> mOptions;
    private List<String> mOptionImages;

    public QuizAdapter(Context context, int numberOfOptions, List<String> options, List<String> optionImages, ArrayList<Integer> answers) {
        this.mContext = context;
        this.mNumberOfOptions = numberOfOptions;
        this.mOptions = options;
        this.mOptionImages = optionImages;
        // A new list filled from answers, so ticking boxes never changes the list the caller
        // passed in; null answers start with nothing ticked.
        list = new ArrayList<>();
        if (answers != null) list.addAll(answers);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Kept as a boxed Integer so that list.remove(optionNumber) removes by value; with an int
        // it would remove by index. Position 0 becomes option 1.
        final Integer optionNumber = position + 1;
        holder.option.setText(mOptions != null && position < mOptions.size() ? mOptions.get(position) : "");
        // A recycled holder still carries the listener of the row it showed before, so it is
        // cleared first; otherwise setChecked would fire it and record this row's restored state
        // under the old option number.
        holder.option.setOnCheckedChangeListener(null);
        holder.option.setChecked(list.contains(optionNumber));
        holder.option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The contains check keeps each option number in the list at most once.
                    if (!list.contains(optionNumber)) list.add(optionNumber);
                } else {
                    list.remove(optionNumber);
                }
                Log.d(TAG, "Selected options " + list);
            }
        });

        // A null image list, a list shorter than the options, or an empty entry all mean this row
        // shows no image.
        String image = mOptionImages != null && position < mOptionImages.size() ? mOptionImages.get(position) : null;
        if (image != null && !image.isEmpty()) {
            holder.optionImage.setVisibility(View.VISIBLE);
            try {
                Glide.with(mContext).load(image).into(holder.optionImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Set explicitly because a recycled row may still show a previous option's image.
            holder.optionImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Uses the option count from the caller, not the size of mOptions.
        return mNumberOfOptions;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox option;
        ImageView optionImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            option = itemView.findViewById(R.id.optionCheckBox);
            optionImage = itemView.findViewById(R.id.optionImage);
        }
    }
}
