/*
 * Gives screens the saved accounts as LiveData and writes changes off the main thread. The
 * LiveData list is requested once from the DAO at construction. Inserts and deletes run one at a
 * time on a single background thread shared by every instance, so they apply in call order.
 */
package com.global.studant.RoomforSwitchAccounts;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UserViewModel extends AndroidViewModel {

    /**
     * Static, so every UserViewModel queues onto the same thread; Room refuses database writes on
     * the main thread by default.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private UserDao userDao;
    private LiveData<List<User>> mAllUsers;

    public UserViewModel(@NonNull Application application) {
        super(application);
        userDao = UserDatabase.getInstance(application).userDao();
        mAllUsers = userDao.getAll();
    }

    public LiveData<List<User>> getAllUsers() {
        return mAllUsers;
    }

    public void insert(final User user) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                userDao.insert(user);
            }
        });
    }

    /**
     * Returns at once; the row is gone only after the queued task runs.
     */
    public void deleteUser(final User user) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                userDao.delete(user);
            }
        });
    }
}
