/*
 * Shows the outcome of the quiz just taken, using the static question list and score held by
 * Native_Quiz, which must be set before this screen opens. The bar, score text and counts are
 * derived from those two values, and the buttons lead to the answer review or back.
 */
package com.global.studant.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;

public class Quiz_Result extends AppCompatActivity {

    Button check, return1;
    TextView score, correctanswers, incorrectanswers;
    ImageView applicationLogo;
    private ProgressBar progressBar;
    private String applicationLogoUrl, BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz__result);
        progressBar = findViewById(R.id.progressBar1);
        correctanswers = findViewById(R.id.correct_answers);
        incorrectanswers = findViewById(R.id.incorrect_answers);
        applicationLogo = findViewById(R.id.applicationLogo);
        check = findViewById(R.id.check);
        return1 = findViewById(R.id.return1);
        score = findViewById(R.id.score);

        // The secondary progress covers the whole bar, so the part beyond the score shows how far
        // the result is from full marks.
        progressBar.setSecondaryProgress(Native_Quiz.quizModal.size());
        // With 10 questions and a score of 7, the bar maximum is 10 and its progress is 7.
        progressBar.setMax(Native_Quiz.quizModal.size());
        progressBar.setProgress(Native_Quiz.score);
        score.setText(Native_Quiz.score + "/" + Native_Quiz.quizModal.size());
        correctanswers.setText("" + Native_Quiz.score);
        // Incorrect answers are counted as questions minus score, so 10 questions and a score of 7
        // display "3".
        incorrectanswers.setText(Native_Quiz.quizModal.size() - Native_Quiz.score + "");


        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // An empty logo address skips Glide and leaves the image view as it is.
        applicationLogoUrl = sharedPreferences.getString("applicationLogoUrl", "");
        if (!applicationLogoUrl.equals("")) {
            try {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(applicationLogoUrl)
                        .into(applicationLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Quiz_Result.this, Check_Answers.class);
                // The result screen stays on the stack, so leaving Check_Answers returns here.
                startActivity(intent);
            }
        });

        return1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default back handling to leave the result screen.
                Quiz_Result.super.onBackPressed();
            }
        });


    }
}
