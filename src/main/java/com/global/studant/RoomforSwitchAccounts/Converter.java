/*
 * Room type converter pair that stores a UserSchema as Gson JSON text in one column and parses
 * that text back when a row is read.
 */
package com.global.studant.RoomforSwitchAccounts;

import androidx.room.TypeConverter;

import com.global.studant.JSONSchemas.UserSchema;
import com.google.gson.Gson;

public class Converter {
    @TypeConverter
    public String fromuserSchematoString(UserSchema userSchema) {
        return new Gson().toJson(userSchema);
    }

    @TypeConverter
    public UserSchema fromStringtoUserSchema(String value) {
        return new Gson().fromJson(value, UserSchema.class);
    }
}
