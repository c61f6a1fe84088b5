/*
 * Lists the accounts held by UserViewModel and lets the user remove one, remove all but the active
 * account, or open the Access screen to add another. init binds views, loads the logo and observes
 * the view model's user list; each non-empty list is kept in Alluser and shown through a
 * UserAdapter, which reports single deletions back through onDeleteUsersClicklistener. The active
 * account is the one whose id equals the userToken preference, read when the list is shown, and
 * bulk deletion spares it.
 */
package com.global.studant.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.global.studant.R;
import com.global.studant.RoomforSwitchAccounts.User;
import com.global.studant.RoomforSwitchAccounts.UserAdapter;
import com.global.studant.RoomforSwitchAccounts.UserViewModel;
import com.global.studant.Utils.Helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwitchActivity extends AppCompatActivity implements UserAdapter.onDeleteUserClicklistener {
    RecyclerView allusersrec;
    /**
     * Stays empty until the first non-empty user list is shown, which keeps the delete-all button
     * from acting before then.
     */
    String authToken = "";
    UserViewModel viewModel;
    LinearLayout addaccount;
    String applicationLogoUrl;
    String BaseUrl;
    Button deleteAll;
    TextView noaccount;
    Context context;
    View addaccountview;
    List<User> Alluser = new ArrayList<>();
    private ImageView applicationLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch);
        context = SwitchActivity.this;

        init();
    }


    private void init() {
        applicationLogo = findViewById(R.id.applicationLogo);
        allusersrec = findViewById(R.id.allusersrec);
        deleteAll = findViewById(R.id.deleteAll);
        noaccount = findViewById(R.id.noaccount);
        addaccount=findViewById(R.id.addaccount);

        SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        BaseUrl = sharedPreferences.getString("baseUrl", "");
        applicationLogoUrl = sharedPreferences.getString("applicationLogoUrl", "");

        if (!applicationLogoUrl.equals("")) {
            try {
                Glide.with(this)
                        .asBitmap()
                        .load(applicationLogoUrl)
                        .into(applicationLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        viewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        viewModel.getAllUsers().observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(@Nullable List<User> users) {
                Log.e("onChanged", users.size() + "    ");
                // An empty list only reveals the no-account label; it does not clear the list
                // already shown or Alluser.
                if (users != null && context != null) {
                    if (users.size() == 0) {
                        noaccount.setVisibility(View.VISIBLE);
                    } else {
                        Alluser = users;
                        initUserListRecyclerView(users);
                    }
                }
            }
        });

        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a shown list and a token read from preferences; with a single account the
                // request is refused with a toast, and with more than one a confirmation dialog
                // opens.
                if (Alluser != null && !Alluser.isEmpty() && !authToken.equals("")) {
                    if (Alluser.size() > 1)
                        DeleteAllUsersDialog();
                    else {
                        Toast.makeText(context, "Can't Delete Activated Account", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "wait a sec", Toast.LENGTH_SHORT).show();
                }
            }
        });

        addaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SwitchActivity.this,Access.class);
                intent.putExtra("Switch",1);
                startActivity(intent);
            }
        });

        // When the static flag Access.notlogin is set, the add-account row, the addaccountview
        // view and delete-all are hidden, leaving only the list.
        if(Access.notlogin){
            addaccount.setVisibility(View.GONE);
            deleteAll.setVisibility(View.GONE);
            addaccountview=findViewById(R.id.addaccountview);
            addaccountview.setVisibility(View.GONE);
        }
    }


    private void DeleteAllUsersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete all accounts.");
        builder.setTitle("Delete All Accounts");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Delete All",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // keep the currently active account
                        for (User temp : Alluser) {
                            if (!temp.getId().equals(authToken))
                                viewModel.deleteUser(temp);
                        }
                        Toast.makeText(context, "Deleted All", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "Not now",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void initUserListRecyclerView(List<User> UserList) {
        SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // The token defaults to loggedOut when none is stored, and the adapter receives it
        // together with the list.
        authToken = sharedPreferences.getString("userToken", "loggedOut");
        // Reverses in place, so Alluser, which refers to the same list, is reversed too and the
        // rows appear in the reverse of the delivered order.
        Collections.reverse(UserList);

        LinearLayoutManager linearLayoutManagerCourse = new LinearLayoutManager(this);
        linearLayoutManagerCourse.setOrientation(LinearLayoutManager.VERTICAL);

        UserAdapter adapter = new UserAdapter(context, UserList, authToken, this);
        allusersrec.setAdapter(adapter);
        allusersrec.setLayoutManager(linearLayoutManagerCourse);

    }

    /**
     * Calls the superclass back handling directly, which matches the system back key here because
     * onBackPressed is not overridden.
     */
    public void handleBackButton(View view) {
        super.onBackPressed();
    }

    /**
     * Called by UserAdapter for a single row, and it deletes the given user with no token
     * comparison.
     */
    @Override
    public void onDeleteUsersClicklistener(User selectedUser) {
        viewModel.deleteUser(selectedUser);
    }
}
