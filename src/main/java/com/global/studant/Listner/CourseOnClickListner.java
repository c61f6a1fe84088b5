/*
 * Callback that passes the id of a clicked course, as a string.
 */
package com.global.studant.Listner;

public interface CourseOnClickListner {
    void onClick(String courseId);
}
