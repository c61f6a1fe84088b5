/*
 * Room entity for one saved account, kept in a table named User with a string id as primary key.
 * Besides the display name, picture and school id, it keeps the account's application logo, base
 * URL and API key, plus the whole UserSchema, which Converter writes as JSON text. Room builds
 * rows through the empty constructor and the setters, because the full constructor is marked
 * Ignore.
 */
package com.global.studant.RoomforSwitchAccounts;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.global.studant.JSONSchemas.UserSchema;

import org.jetbrains.annotations.NotNull;

@Entity
@TypeConverters(Converter.class)
public class User {
    /**
     * Must be non-null; inserting another row with the same id replaces the old one under
     * UserDao's REPLACE strategy.
     */
    @NotNull
    @PrimaryKey
    @NonNull
    String id;
    String applicationLogoUrl;
    /**
     * The field name is capitalised, so Room names the column BaseUrl; renaming the field renames
     * the column.
     */
    String BaseUrl;
    String apiKey;
    int school_id;
    String name;
    /**
     * Room does not know this column type, hence the class-level TypeConverters(Converter.class).
     */
    UserSchema userSchema;
    String pic_url;

    public User() {
    }

    @Ignore
    public User(String id, String applicationLogoUrl, String baseUrl, String apiKey, int school_id, String name, UserSchema userSchema,String pic_url) {
        this.id = id;
        this.applicationLogoUrl = applicationLogoUrl;
        this.BaseUrl = baseUrl;
        this.apiKey = apiKey;
        this.school_id = school_id;
        this.name = name;
        this.userSchema = userSchema;
        this.pic_url = pic_url;
    }

    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getApplicationLogoUrl() {
        return applicationLogoUrl;
    }

    public void setApplicationLogoUrl(String applicationLogoUrl) {
        this.applicationLogoUrl = applicationLogoUrl;
    }

    public String getBaseUrl() {
        return BaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        BaseUrl = baseUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UserSchema getUserSchema() {
        return userSchema;
    }

    public void setUserSchema(UserSchema userSchema) {
        this.userSchema = userSchema;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
