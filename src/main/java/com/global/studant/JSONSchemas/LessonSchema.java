/*
 * Gson target for one lesson: its type, video source, attachment and completion flag. id is an
 * Integer, so it is null when the key is missing. isCompleted is an int, matching is_completed in
 * the JSON, and it is the only field with a setter, so callers can change a lesson's completion
 * after parsing.
 */
package com.global.studant.JSONSchemas;

import com.google.gson.annotations.SerializedName;

public class LessonSchema {
    private Integer id;
    private String title;
    @SerializedName("lesson_type")
    private String lessonType;
    @SerializedName("video_type")
    private String videoType;
    @SerializedName("video_url")
    private String videoUrl;
    private String attachment;
    @SerializedName("attachment_url")
    private String attachmentUrl;
    @SerializedName("is_completed")
    private int isCompleted;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLessonType() {
        return lessonType;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(int isCompleted) {
        this.isCompleted = isCompleted;
    }
}
