/*
 * Room data access for User rows: insert and update replace on an id conflict, delete removes by
 * primary key, and both reads return LiveData that updates when the table changes.
 */
package com.global.studant.RoomforSwitchAccounts;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface UserDao {

    @Insert (onConflict = OnConflictStrategy.REPLACE)
    void insert (User user);

     @Update(onConflict = OnConflictStrategy.REPLACE)
     void updateUsers(User user);

    @Delete
    void delete (User user);

    @Query ("SELECT * FROM User")
    LiveData< List<User> > getAll();

    /**
     * The LiveData holds null while no row has this id.
     */
    @Query ("SELECT * FROM User Where id=:id")
    LiveData<User> getuserDetail(String id);
}
