/*
 * Course summary: identity, title, thumbnail, language, price, instructor, rating figures, share
 * link and overview video provider and URL. All values are set once through the constructor and
 * only read afterwards. It implements Serializable and every field is a primitive or a String, so
 * a course can travel whole as an Intent extra or in a Bundle.
 */
package com.global.studant.Models;

import java.io.Serializable;

public class Course implements Serializable {
    private int id;
    private String title;
    private String thumbnail;
    private String language;
    private String price;
    private String instructorName;
    private int rating;
    private int numberOfRatings;
    private int totalEnrollment;
    private String shareableLink;
    private String courseOverviewProvider;
    private String courseOverviewUrl;

    /**
     * MyCourse's constructor uses a different order, with its three progress counts between
     * totalEnrollment and shareableLink. With this many String arguments in a row, swapped values
     * still compile, so match the order carefully.
     */
    public Course(int id, String title, String thumbnail, String language, String price, String instructorName, int rating, int numberOfRatings, int totalEnrollment, String shareableLink, String courseOverviewProvider, String courseOverviewUrl) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.language = language;
        this.price = price;
        this.instructorName = instructorName;
        this.rating = rating;
        this.numberOfRatings = numberOfRatings;
        this.totalEnrollment = totalEnrollment;
        this.shareableLink = shareableLink;
        this.courseOverviewProvider = courseOverviewProvider;
        this.courseOverviewUrl = courseOverviewUrl;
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

    public String getShareableLink() {
        return shareableLink;
    }

    public String getCourseOverviewProvider() {
        return courseOverviewProvider;
    }

    public String getCourseOverviewUrl() {
        return courseOverviewUrl;
    }
}
