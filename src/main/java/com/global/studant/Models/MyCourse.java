package com.global.studant.Models;

import java.io.Serializable;

public class MyCourse implements Serializable {
    private int id;
    private String title;
    private String thumbnail;
    private String language;
    private String price;
    private String instructorName;
    private int rating;
    private int numberOfRatings;
    private int totalEnrollment;
    private int courseCompletion;
    private int totalNumberOfLessons;
    private int totalNumberOfCompletedLessons;
    private String shareableLink;
    private String courseOverviewProvider;
    private String courseOverviewUrl;
    private String categoryId;
    private String subCategoryId;

    public MyCourse(int id, String title, String thumbnail, String language, String price, String instructorName, int rating, int numberOfRatings, int totalEnrollment, int courseCompletion, int totalNumberOfLessons, int totalNumberOfCompletedLessons, String shareableLink, String courseOverviewProvider, String courseOverviewUrl, String categoryId, String subCategoryId) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.language = language;
        this.price = price;
        this.instructorName = instructorName;
        this.rating = rating;
        this.numberOfRatings = numberOfRatings;
        this.totalEnrollment = totalEnrollment;
        this.courseCompletion = courseCompletion;
        this.totalNumberOfLessons = totalNumberOfLessons;
        this.totalNumberOfCompletedLessons = totalNumberOfCompletedLessons;
        this.shareableLink = shareableLink;
        this.courseOverviewProvider = courseOverviewProvider;
        this.courseOverviewUrl = courseOverviewUrl;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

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
