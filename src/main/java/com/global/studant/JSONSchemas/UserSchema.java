/*
 * Gson target for a signed-in user: id, names, email, role, validity, token and category, with
 * snake_case keys mapped through @SerializedName. Absent numeric fields fall back to 0, so a
 * missing validity or category cannot be told apart from a real 0.
 */
package com.global.studant.JSONSchemas;

import com.google.gson.annotations.SerializedName;

public class UserSchema {
    @SerializedName("user_id")
    private int userId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String email;
    private String role;
    private int validity;
    private String token;
    private int category;

    public int getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public int getValidity() {
        return validity;
    }

    public String getToken() {
        return token;
    }

    public int getCategory() {
        return category;
    }
}
