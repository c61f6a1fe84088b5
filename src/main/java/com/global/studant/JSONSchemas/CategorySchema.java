/*
 * Gson target for one category in a server reply. Plain fields are matched by their own names, and
 * number_of_courses is mapped onto numberOfCourses by annotation. It has getters only, so values
 * come only from parsing.
 */
package com.global.studant.JSONSchemas;

import com.google.gson.annotations.SerializedName;

public class CategorySchema {
    private int id;
    private String name;
    private String parent;
    private String slug;
    private String thumbnail;
    @SerializedName("number_of_courses")
    private int numberOfCourses;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public String getSlug() {
        return slug;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getNumberOfCourses() {
        return numberOfCourses;
    }
}
