/*
 * Shows a lesson's quiz summary before the quiz starts: the question count, the time limit and the
 * learner's previous score. onCreate first reads the lesson id and the server address, then starts
 * three independent asynchronous requests whose callbacks fill the screen in whatever order they
 * return. The question list is kept in the static quizModal and cached as JSON in the default
 * preferences under the lesson id, so later visits read the cache instead of the network. Start
 * opens Native_Quiz only once quizModal is non-null, and Refresh drops the cached entry and
 * reloads the questions.
 */
package com.global.studant.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.global.studant.JSONSchemas.QuizSchema;
import com.global.studant.JSONSchemas.QuizSchemaV2;
import com.global.studant.Models.GetPreviousQuizResultModel;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Quiz_Overview extends AppCompatActivity {

    Button start, finish, refresh;
    TextView time, noOfQuestion, previousScoreTxt, previousScore,previousScoreDate, previousScoreDatetxt;
    ImageView applicationLogo;
    /**
     * Static, so the loaded questions outlive this screen and can be read from other classes; it
     * is null while nothing is loaded or a load is still pending.
     */
    public static List<QuizSchema> quizModal;
    private String BaseUrl, applicationLogoUrl;
    SharedPreferences preference;
    /**
     * Time limit in milliseconds handed to Native_Quiz; it stays 0 until fetch_time gets a numeric
     * answer.
     */
    private long totalQuizDuration;
    private static final String TAG = "Quiz_Overview";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz__overview);
        Log.d(TAG, "onResponse: "+"quiz overview ");
        previousScore = findViewById(R.id.previousScore);
        previousScoreTxt = findViewById(R.id.previousScoretxt);
        previousScoreDate = findViewById(R.id.previousScoredate);
        previousScoreDatetxt = findViewById(R.id.previousScoreDatetxt);
        time = findViewById(R.id.time);
        start = findViewById(R.id.startButton);
        finish = findViewById(R.id.finishButton);
        noOfQuestion = findViewById(R.id.questionnumber);
        applicationLogo = findViewById(R.id.applicationLogo);
        refresh = findViewById(R.id.refreshView);
        // Falls back to the lesson id already held in QuizActivity when the intent carries no
        // "lessonId" extra.
        QuizActivity.lessonId = getIntent().getIntExtra("lessonId", QuizActivity.lessonId);
        // Must run before the three requests below, because each builds its Retrofit base URL from
        // BaseUrl, which is set here.
        fetchUrls();
        getPreviousQuizResult();
        fetch_data();
        fetch_time();
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default back handling to leave the screen without starting the quiz.
                Quiz_Overview.super.onBackPressed();
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quizModal == null) {
                    Toast.makeText(Quiz_Overview.this, "Quiz empty", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Quiz_Overview.this, Native_Quiz.class);
                    intent.putExtra("quiz_time", totalQuizDuration);
                    startActivity(intent);
                    // Closing the overview means going back from the quiz does not return to this
                    // screen.
                    finish();
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the removal at once, so fetch_data below finds no cached entry and
                // fetches from the server.
                preference = PreferenceManager.getDefaultSharedPreferences(Quiz_Overview.this);
                preference.edit().remove("" + QuizActivity.lessonId).commit();
                fetch_data();
                Toast.makeText(Quiz_Overview.this, "Quiz refreshed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchUrls() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        BaseUrl = sharedPreferences.getString("baseUrl", "");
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
    }


    private void fetch_time() {
        SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // The default "loggedOut" is sent as the token when no user token is stored.
        String authToken = sharedPreferences.getString("userToken", "loggedOut");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<QuizSchemaV2> call = api.getQuizV2("" + QuizActivity.lessonId,authToken);
        call.enqueue(new Callback<QuizSchemaV2>() {
            @Override
            public void onResponse(Call<QuizSchemaV2> call, Response<QuizSchemaV2> response) {
                QuizSchemaV2 quizTime = response.body();
                try {
                    // Parsing sits inside the try so that a non-numeric time leaves the previous
                    // duration and the time label as they were.
                    if (!Helpers.isEmpty(quizTime)) {
                        String minutes = quizTime.getTime();
                        // quiz time is given in minutes; keep it in milliseconds
                        totalQuizDuration = Long.parseLong(minutes) * 60 * 1000;
                        time.setText(minutes + " minutes");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<QuizSchemaV2> call, Throwable t) {
                Toast.makeText(Quiz_Overview.this, "Please check your internet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the question list, preferring the cached JSON; for lesson 42 the cache key is "42".
     */
    public void fetch_data() {
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        // Clearing first means Start reports an empty quiz until this load finishes, instead of
        // running an older list.
        quizModal = null;
        if (!preference.getString("" + QuizActivity.lessonId, "").equals("")) {
            String json = preference.getString("" + QuizActivity.lessonId, "");
            Type type = new TypeToken<ArrayList<QuizSchema>>() {
            }.getType();
            // Gson rebuilds the list as an ArrayList of QuizSchema from the JSON that the network
            // branch stored.
            quizModal = new Gson().fromJson(json, type);
            if (quizModal != null) {
                noOfQuestion.setText("" + quizModal.size());
            }
        } else {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(this.BaseUrl + "api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Api api = retrofit.create(Api.class);
            Call<List<QuizSchema>> call = api.getQuiz("" + QuizActivity.lessonId);
            call.enqueue(new Callback<List<QuizSchema>>() {
                @Override
                public void onResponse(Call<List<QuizSchema>> call, Response<List<QuizSchema>> response) {
                    quizModal = response.body();
                    if (quizModal != null) {
                        noOfQuestion.setText("" + quizModal.size());
                        Log.d("QuizDetails", new Gson().toJson(quizModal));
                        String json = new Gson().toJson(quizModal);
                        // apply writes the cache in the background; the next fetch_data for this
                        // lesson reads it and skips the request.
                        preference.edit().putString(QuizActivity.lessonId + "", json).apply();
                    }
                }

                @Override
                public void onFailure(Call<List<QuizSchema>> call, Throwable t) {
                    // A failed load leaves quizModal null, so Start keeps showing "Quiz empty".
                    Toast.makeText(Quiz_Overview.this, "Please check your internet", Toast.LENGTH_SHORT).show();
                }
            });
        }


    }

    private void getPreviousQuizResult() {
        SharedPreferences sharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String authToken = sharedPreferences.getString("userToken", "loggedOut");
        Log.d(TAG, "onResponse: QuizActivity.lessonId,"+QuizActivity.lessonId+"\nLessonActivity.userid "+LessonActivity.userid);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<GetPreviousQuizResultModel> call = api.getPreviousQuizResult(String.valueOf(QuizActivity.lessonId),authToken);
        call.enqueue(new Callback<GetPreviousQuizResultModel>() {
            @Override
            public void onResponse(Call<GetPreviousQuizResultModel> call, Response<GetPreviousQuizResultModel> response) {
                // Retrofit gives a null body for an unsuccessful HTTP status, so such replies
                // leave the previous-score views unchanged.
                GetPreviousQuizResultModel previousQuizResult = response.body();
                Log.d(TAG, "onResponse: "+response.message());
                if(response != null){
                    if (previousQuizResult!=null)
                    {
                        // The four previous-score views are only made visible when a
                        // correct-answer count came back.
                        if (previousQuizResult.getCorrect_answers()!=null)
                        {
                            previousScoreTxt.setVisibility(View.VISIBLE);
                            previousScore.setVisibility(View.VISIBLE);
                            previousScoreDate.setVisibility(View.VISIBLE);
                            previousScoreDatetxt.setVisibility(View.VISIBLE);
                            // Shown as correct over total, for example "7/10".
                            previousScore.setText(previousQuizResult.getCorrect_answers()+ "/"+ previousQuizResult.getTotal_questions());
                            previousScoreDate.setText(previousQuizResult.getCreated_at());
                            Log.d(TAG, "onResponse: "+ previousQuizResult.getCorrect_answers());
                            Log.d(TAG, "onResponse: "+ previousQuizResult.getTotal_questions());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetPreviousQuizResultModel> call, Throwable t) {
                // A failure is only logged, so the previous-score views stay in their layout
                // state.
                Log.d(TAG, "onFailure: "+t.getMessage());
            }
        });
    }
}
