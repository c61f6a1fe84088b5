/*
 * Feeds a RecyclerView with notices: each row inflates item_notice and shows one
 * NoticeResultSchema's title, creation time text and content. The adapter holds the caller's list
 * by reference and reads it again on every bind, so after changing that list the caller must
 * notify the adapter for rows to update.
 */
package com.global.studant.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.JSONSchemas.NoticeResultSchema;
import com.global.studant.R;

import java.util.ArrayList;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    private static final String TAG = "NoticeAdapter";
    private Context mContext;
    private ArrayList<NoticeResultSchema> mNotices;

    public NoticeAdapter(Context context, ArrayList<NoticeResultSchema> notices) {
        this.mContext = context;
        this.mNotices = notices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position always lies below getItemCount, which is the list size, so the index is
        // valid; the date is shown as the raw created_at string with no formatting.
        NoticeResultSchema notice = mNotices.get(position);
        holder.title.setText(notice.getTitle());
        holder.date.setText(notice.getCreated_at());
        holder.content.setText(notice.getContent());
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size() is called on it directly.
        return mNotices.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The three views are looked up once per holder and reused on every later bind.
            title = itemView.findViewById(R.id.noticeTitle);
            date = itemView.findViewById(R.id.noticeDate);
            content = itemView.findViewById(R.id.noticeContent);
        }
    }
}
