/*
 * Gson target for one course from the server, read-only after parsing. Snake_case JSON keys map to
 * camelCase fields through @SerializedName, while fields without it, such as id and title, must
 * match their JSON key exactly. Gson leaves absent fields at their defaults, so missing numbers
 * read as 0 and missing strings as null. Its fields are the union of what Course and MyCourse
 * hold.
 */
package com.global.studant.JSONSchemas;

import com.google.gson.annotations.SerializedName;

public class CourseSchema {
    private int id;
    private String title;
    private String thumbnail;
    private String language;
    /**
     * The price stays a String; nothing here parses it as a number.
     */
    private String price;
    @SerializedName("instructor_name")
    private String instructorName;
    /**
     * An int field, so a fractional rating such as 4.5 in the JSON makes Gson fail the parse
     * instead of rounding.
     */
    private int rating;
    @SerializedName("number_of_ratings")
    private int numberOfRatings;
    @SerializedName("total_enrollment")
    private int totalEnrollment;
    @SerializedName("course_completion")
    private int courseCompletion;
    @SerializedName("total_number_of_lessons")
    private int totalNumberOfLessons;
    @SerializedName("total_number_of_completed_lessons")
    private int totalNumberOfCompletedLessons;
    @SerializedName("shareable_link")
    private String shareableLink;
    @SerializedName("course_overview_provider")
    private String courseOverviewProvider;
    @SerializedName("course_overview_url")
    private String courseOverviewUrl;
    /**
     * Category ids arrive as strings here, while CategorySchema's id is an int, so comparing the
     * two needs a conversion.
     */
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("sub_category_id")
    private String subCategoryId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLanguage() {
        return language;
    }

    public String getPrice() {
        return price;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public int getRating() {
        return rating;
    }

    public int getNumberOfRatings() {
        return numberOfRatings;
    }

    public int getTotalEnrollment() {
        return totalEnrollment;
    }

    public int getCourseCompletion() {
        return courseCompletion;
    }

    public int getTotalNumberOfLessons() {
        return totalNumberOfLessons;
    }

    public int getTotalNumberOfCompletedLessons() {
        return totalNumberOfCompletedLessons;
    }

    public String getShareableLink() {
        return shareableLink;
    }

    public String getCourseOverviewProvider() {
        return courseOverviewProvider;
    }

    public String getCourseOverviewUrl() {
        return courseOverviewUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }
}
