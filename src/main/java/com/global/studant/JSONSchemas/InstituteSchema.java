/*
 * Gson target for one institute record: name, contact details, thumbnail and logo, the server
 * base_url and an api_key, with snake_case keys mapped by @SerializedName. It carries the same ten
 * fields as Models.Institute, whose constructor takes them all, and it is read-only after parsing.
 */
package com.global.studant.JSONSchemas;

import com.google.gson.annotations.SerializedName;

public class InstituteSchema {
    private int id;
    private String name;
    private String address;
    @SerializedName("contact_no")
    private String contactNo;
    private String email;
    private String thumbnail;
    @SerializedName("base_url")
    private String baseUrl;
    private String otp;
    private String logo;
    @SerializedName("api_key")
    private String apiKey;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getEmail() {
        return email;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getOtp() {
        return otp;
    }

    public String getLogo() {
        return logo;
    }

    public String getApiKey() {
        return apiKey;
    }
}
