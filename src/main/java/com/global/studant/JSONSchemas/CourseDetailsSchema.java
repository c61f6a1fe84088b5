/*
 * Wraps the section list of a course details reply; null when absent.
 */
package com.global.studant.JSONSchemas;

import java.util.List;

public class CourseDetailsSchema {
    private List<SectionSchema> sections;

    public List<SectionSchema> getSections() {
        return sections;
    }
}
