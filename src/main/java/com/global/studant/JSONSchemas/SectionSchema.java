/*
 * Gson target for one course section: title, lessons, completed lesson count, total duration as
 * text, and the first and last lesson numbers it covers. Models.Section holds the same data, with
 * the lessons under mLesson. The lessons list is null when its key is absent, and numeric fields
 * then read as 0.
 */
package com.global.studant.JSONSchemas;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SectionSchema {
    private int id;
    private String title;
    private List<LessonSchema> lessons;
    @SerializedName("completed_lesson_number")
    private int completedLessonNumber;
    @SerializedName("total_duration")
    private String totalDuration;
    @SerializedName("lesson_counter_starts")
    private int lessonCounterStarts;
    @SerializedName("lesson_counter_ends")
    private int lessonCounterEnds;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<LessonSchema> getLessons() {
        return lessons;
    }

    public int getCompletedLessonNumber() {
        return completedLessonNumber;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public int getLessonCounterStarts() {
        return lessonCounterStarts;
    }

    public int getLessonCounterEnds() {
        return lessonCounterEnds;
    }
}
