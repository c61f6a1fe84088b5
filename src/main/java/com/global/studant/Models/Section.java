/*
 * App-side course section: title, lessons as LessonSchema objects, completed lesson count, total
 * duration as text, and the lesson number range it covers. SectionAdapter reads the range and
 * duration for its header line and passes the lessons to a nested LessonAdapter, using an empty
 * list when they are null. The lesson list is held by reference, so changes made to its
 * LessonSchema objects are seen here too.
 */
package com.global.studant.Models;

import com.global.studant.JSONSchemas.LessonSchema;
import java.util.List;

public class Section {
    private int id;
    private String title;
    private List<LessonSchema> mLesson;
    private int completedLessonNumber;
    private String totalDuration;
    private int lessonCounterStarts;
    private int lessonCounterEnds;

    public Section(int id, String title, List<LessonSchema> mLesson, int completedLessonNumber, String totalDuration, int lessonCounterStarts, int lessonCounterEnds) {
        this.id = id;
        this.title = title;
        this.mLesson = mLesson;
        this.completedLessonNumber = completedLessonNumber;
        this.totalDuration = totalDuration;
        this.lessonCounterStarts = lessonCounterStarts;
        this.lessonCounterEnds = lessonCounterEnds;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<LessonSchema> getmLesson() {
        return mLesson;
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
