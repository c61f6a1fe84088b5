/*
 * One quiz question: title, optional image, option count, option texts and images, and correct
 * answers as strings. Field names equal the JSON keys. The option count is stored apart from the
 * option lists, and nothing here ties their lengths together.
 */
package com.global.studant.JSONSchemas;

import java.util.List;

public class QuizSchema {
    private String title;
    private String image;
    private int number_of_options;
    private List<String> options;
    private List<String> option_images;
    private List<String> correct_answers;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getNumber_of_options() {
        return number_of_options;
    }

    public List<String> getOptions() {
        return options;
    }

    public List<String> getOption_images() {
        return option_images;
    }

    public List<String> getCorrect_answers() {
        return correct_answers;
    }
}
