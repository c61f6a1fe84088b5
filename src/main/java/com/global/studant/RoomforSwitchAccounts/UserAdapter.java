/*
 * RecyclerView adapter that lists saved accounts and lets the user switch to or delete one. Each
 * row compares the account's stored token with mAuthToken: a match marks the active account, and
 * any other account gets a red delete icon and opens dialogs on tap. Switching puts the chosen
 * UserSchema in a static field, sets Access.fromswitch and starts SignInActivity with the
 * account's logo URL, base URL, API key and school id as extras. Deleting only calls the
 * registered listener; the adapter neither removes the row nor changes its list.
 */
package com.global.studant.RoomforSwitchAccounts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.global.studant.Activities.Access;
import com.global.studant.Activities.SignInActivity;
import com.global.studant.JSONSchemas.UserSchema;
import com.global.studant.R;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    /**
     * Static, so every adapter instance shares one list, and each constructor call replaces it for
     * all of them.
     */
    public static List<User> mUserlist;
    Context mContext;
    String mAuthToken;
    /**
     * Carries the chosen account's schema to SignInActivity, since the Intent extras hold only
     * four simple values.
     */
    public static UserSchema userschemafromswitch;

    public UserAdapter(Context mContext, List<User> mUserlist, String mAuthToken,onDeleteUserClicklistener listener) {
        this.mContext = mContext;
        this.mUserlist = mUserlist;
        this.mAuthToken = mAuthToken;
        this.mListener=listener;
    }

    @NonNull
    @Override
    public UserAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_account, parent, false);
        return new UserAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserAdapter.ViewHolder holder, final int position) {
        final User user = mUserlist.get(position);
        holder.userrName.setText(user.getName());
        // Any exception thrown while starting the image load is printed, and binding carries on
        // with the name already set.
        try {
            Glide.with(mContext).asBitmap().load(user.pic_url).into(holder.userrimage);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tokens are compared with equals against mAuthToken; if mAuthToken is null no account
        // matches, so every row shows the delete icon and opens the switch dialog.
        if (!user.getUserSchema().getToken().equals(mAuthToken)) {

            holder.bluedot.setImageResource(R.drawable.ic_baseline_delete_24);
            holder.bluedot.setImageTintList(ColorStateList.valueOf(Color.RED));

        } else {
            // a reused row may hold another account's delete icon
            holder.bluedot.setImageResource(android.R.drawable.presence_online);
            holder.bluedot.setImageTintList(null);
        }
        // hide the account action icon when the user is not logged in
        if(Access.notlogin){
            holder.bluedot.setVisibility(View.GONE);
        } else {
            holder.bluedot.setVisibility(View.VISIBLE);
        }

        // Listeners are attached again on every bind so that they capture the user now shown in
        // this recycled row.
        holder.bluedot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the active account's icon do nothing.
                if (!(user.getUserSchema().getToken().equals(mAuthToken))) {
                    showDeleteDialogBox(user);

                }

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!(user.getUserSchema().getToken().equals(mAuthToken)))
                    switchAccountDialog(user);
                else {
                    Toast.makeText(mContext, "This Profile is Currently Active", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    private void switchAccountDialog(User user) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Are you sure you want to Log In with " + user.getName() + " account.");
        builder.setTitle("Log In Account");
        builder.setCancelable(true);

        builder.setPositiveButton("Log In", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Repeats the active-account check from the row click before switching.
                if (!(user.getUserSchema().getToken().equals(mAuthToken))) {
                    Access.fromswitch=2;
                    Intent intent = new Intent(mContext, SignInActivity.class);
                    userschemafromswitch=user.getUserSchema();
                    intent.putExtra("applicationLogoUrl", user.getApplicationLogoUrl());
                    intent.putExtra("BaseUrl", user.getBaseUrl());
                    intent.putExtra("apiKey", user.getApiKey());
                    intent.putExtra("school_id", user.getSchool_id());

                    mContext.startActivity(intent);
                }

                dialog.cancel();
            }
        });

        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showDeleteDialogBox(User user) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Are you sure you want to delete this Account");
        builder.setTitle("Delete Account");
        builder.setCancelable(true);

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener registered, confirming does nothing beyond closing the dialog.
                if (!(user.getUserSchema().getToken().equals(mAuthToken)) && mListener!=null ) {
                   mListener.onDeleteUsersClicklistener(user);


                }

                dialog.cancel();
            }
        });

        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, so the count reflects the list given to the latest
        // constructor.
        return mUserlist.size();
    }

    /**
     * Finds the name, picture and action icon once per inflated row so that each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView userrName;
        ImageView userrimage, bluedot;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userrName = itemView.findViewById(R.id.userrName);
            userrimage = itemView.findViewById(R.id.userrimage);
            bluedot = itemView.findViewById(R.id.bluedot);


        }
    }





    /**
     * The host receives the User whose deletion was confirmed and decides what removing it means.
     */
    public interface onDeleteUserClicklistener {
        void onDeleteUsersClicklistener(User userschema);
    }


    /**
     * Set from the constructor and may be null, which the delete confirmation checks before using
     * it.
     */
    onDeleteUserClicklistener mListener;


}
