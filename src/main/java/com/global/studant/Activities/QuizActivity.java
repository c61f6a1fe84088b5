/*
 * A pass-through screen. It loads the stored application logo, reads the lesson id from the
 * intent, and immediately starts Quiz_Overview with that id before finishing itself. When
 * destroyed, it flushes and then removes all WebView cookies on API 21 and above.
 */
package com.global.studant.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;


public class QuizActivity extends AppCompatActivity {
    WebView quizView;
    private String applicationLogoUrl, BaseUrl;
    private ImageView applicationLogo;
    Button backButton;
    /**
     * Static, so the last id read is visible outside any single instance.
     */
    public static int lessonId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        init();
        getTheLessonId();
        setupQuizWebView();
    }

    private void init() {
        applicationLogo = findViewById(R.id.applicationLogo);

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        BaseUrl = sharedPref.getString("baseUrl", "");
        applicationLogoUrl = sharedPref.getString("applicationLogoUrl", "");
        // The logo is only requested when a non-empty URL was stored; load errors are just
        // printed.
        if(!applicationLogoUrl.equals("")) {
            try {
                Glide.with(this)
                        .asBitmap()
                        .load(applicationLogoUrl)
                        .into(applicationLogo);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void getTheLessonId() {
        // The extra is cast to int through unboxing, so a missing "lessonId" throws a
        // NullPointerException.
        lessonId = (int) getIntent().getSerializableExtra("lessonId");


    }

    private void setupQuizWebView() {
        Log.d("hi",""+lessonId);

        Intent intent = new Intent(QuizActivity.this , Quiz_Overview.class);
        intent.putExtra("lessonId" , lessonId);
        startActivity(intent);
        // Finishing right away removes this screen from the back stack, so back from the quiz
        // skips it.
        finish();
    }





    public void handleBackButton(View view) {
        super.onBackPressed();
    }

    public void nextLesson() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The flush and removeAllCookies calls are limited to API level 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
            CookieManager.getInstance().removeAllCookies(null);
        }
        super.onDestroy();
    }

    private void initProgressBar() {}
}
