/*
 * One notice with title, content, author id and name, and created and updated times as strings.
 * Unlike the other schemas it has a full constructor, so notices can be built in code as well as
 * parsed. Field names equal the JSON keys, with no @SerializedName.
 */
package com.global.studant.JSONSchemas;

public class NoticeResultSchema {
    private int id;
    private String title;
    private String content;
    private String created_at;
    private String updated_at;
    private int userid;
    private String user;

    public NoticeResultSchema(int id, String title, String content, String created_at, String updated_at, int userid, String user) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.userid = userid;
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getUserid() {
        return userid;
    }

    public String getUser() {
        return user;
    }
}
