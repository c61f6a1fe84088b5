/*
 * Extends Course with progress figures (completion, lesson total and completed lessons) and the
 * category and sub-category ids as strings. The parent constructor takes the shared fields and
 * this class keeps the rest, all read-only after construction. Because Course is Serializable,
 * these extra fields travel with it when a MyCourse is passed in an Intent or Bundle.
 */
package com.global.studant.Models;

// an enrolled course: the course with my progress in it and its class and subject
public class MyCourse extends Course {
    private int courseCompletion;
    private int totalNumberOfLessons;
    private int totalNumberOfCompletedLessons;
    private String categoryId;
    private String subCategoryId;

    /**
     * The argument order is not Course's order with extras appended: the three progress ints come
     * right after totalEnrollment, before shareableLink, and the two category ids come last.
     */
    public MyCourse(int id, String title, String thumbnail, String language, String price, String instructorName, int rating, int numberOfRatings, int totalEnrollment, int courseCompletion, int totalNumberOfLessons, int totalNumberOfCompletedLessons, String shareableLink, String courseOverviewProvider, String courseOverviewUrl, String categoryId, String subCategoryId) {
        super(id, title, thumbnail, language, price, instructorName, rating, numberOfRatings, totalEnrollment, shareableLink, courseOverviewProvider, courseOverviewUrl);
        this.courseCompletion = courseCompletion;
        this.totalNumberOfLessons = totalNumberOfLessons;
        this.totalNumberOfCompletedLessons = totalNumberOfCompletedLessons;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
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

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }
}
