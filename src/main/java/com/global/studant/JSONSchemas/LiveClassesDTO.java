/*
 * Gson target for one live class: title, category_id as a string, date, time and link. All are raw
 * text; nothing here parses or checks the date, time or link.
 */
package com.global.studant.JSONSchemas;

import com.google.gson.annotations.SerializedName;

public class LiveClassesDTO {
    private int id;
    private String title;
    @SerializedName("category_id")
    private String categoryId;
    private String date;
    private String time;
    private String link;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getLink() {
        return link;
    }
}
