/*
 * RecyclerView adapter listing live classes with the title, date and time strings from each
 * LiveClassesDTO, shown without formatting. Tapping a row hands that class's link to the
 * CourseOnClickListner given to the constructor, which decides what to do with it.
 */
package com.global.studant.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.JSONSchemas.LiveClassesDTO;
import com.global.studant.Listner.CourseOnClickListner;
import com.global.studant.R;

import java.util.ArrayList;

public class LiveclassAdapter extends RecyclerView.Adapter<LiveclassAdapter.ViewHolder> {
    private static final String TAG = "LiveclassAdapter";
    private Context mContext;
    private ArrayList<LiveClassesDTO> mLiveClasses;
    private CourseOnClickListner mListener;

    public LiveclassAdapter(Context context, ArrayList<LiveClassesDTO> liveClasses, CourseOnClickListner listener) {
        this.mContext = context;
        this.mLiveClasses = liveClasses;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_class, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LiveClassesDTO liveClass = mLiveClasses.get(position);
        holder.title.setText(liveClass.getTitle());
        holder.date.setText(liveClass.getDate());
        holder.time.setText(liveClass.getTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Live class selected " + liveClass.getLink());
                // The link is passed exactly as stored in the DTO.
                mListener.onClick(liveClass.getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list shows no rows.
        return mLiveClasses.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.liveClassTitle);
            date = itemView.findViewById(R.id.liveClassDate);
            time = itemView.findViewById(R.id.liveClassTime);
        }
    }
}
