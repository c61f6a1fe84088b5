/*
 * Builds a read-only answer key from the quiz list held in Native_Quiz.quizModal, so that list
 * must be filled before this screen opens. For each question it appends a numbered title view and
 * a line naming the correct options, in quiz order, to one LinearLayout.
 */
package com.global.studant.Activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.global.studant.JSONSchemas.QuizSchema;
import com.global.studant.R;

import java.util.List;

public class Check_Answers extends AppCompatActivity {
    private static final String TAG = "Check_Answers";
    LinearLayout answersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_answers);
        answersList = findViewById(R.id.answersList);

        List<QuizSchema> quizModal = Native_Quiz.quizModal;
        for (int i = 0; i < quizModal.size(); i++) {
            QuizSchema question = quizModal.get(i);

            TextView questionText = new TextView(this);
            // The index is shown counted from 1, so index 0 prints "Q1. " before the title.
            questionText.setText("Q" + (i + 1) + ". " + question.getTitle());
            questionText.setPadding(0, 24, 0, 0);
            answersList.addView(questionText);

            // correct_answers hold option numbers counted from 1
            StringBuilder correct = new StringBuilder();
            for (String answer : question.getCorrect_answers()) {
                // The separator is added before every answer except the first.
                if (correct.length() > 0) {
                    correct.append(", ");
                }
                // An answer of "2" selects getOptions().get(1). Several correct answers are
                // joined, giving text such as "Red, Blue".
                correct.append(question.getOptions().get(Integer.parseInt(answer) - 1));
            }
            TextView answerText = new TextView(this);
            answerText.setText("Correct answer: " + correct);
            answersList.addView(answerText);
        }
    }
}
