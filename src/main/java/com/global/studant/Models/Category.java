/*
 * App-side category holding id, name, thumbnail and course count, set once by the constructor and
 * read-only afterwards. Unlike CategorySchema it keeps no parent or slug.
 */
package com.global.studant.Models;

public class Category {
    private int id;
    private String name;
    private String thumbnail;
    private int numberOfCourses;

    public Category(int id, String name, String thumbnail, int numberOfCourses) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.numberOfCourses = numberOfCourses;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getNumberOfCourses() {
        return numberOfCourses;
    }
}
