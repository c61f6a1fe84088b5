/*
 * Reply to a lesson completion change: the completed and total lesson counts plus course progress.
 * courseProgress is an Integer, so it stays null when its key is absent, while the two int counts
 * fall back to 0.
 */
package com.global.studant.JSONSchemas;

import com.google.gson.annotations.SerializedName;

public class LessonCompletionSchema {
    @SerializedName("number_of_completed_lessons")
    private int numberOfCompletedLessons;
    @SerializedName("number_of_lessons")
    private int numberOfLessons;
    @SerializedName("course_progress")
    private Integer courseProgress;

    public int getNumberOfCompletedLessons() {
        return numberOfCompletedLessons;
    }

    public int getNumberOfLessons() {
        return numberOfLessons;
    }

    public Integer getCourseProgress() {
        return courseProgress;
    }
}
