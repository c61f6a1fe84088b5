/*
 * Holds only a time value, kept as unparsed text.
 */
package com.global.studant.JSONSchemas;

public class QuizSchemaV2 {
    private String time;

    public String getTime() {
        return time;
    }
}
