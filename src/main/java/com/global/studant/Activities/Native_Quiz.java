/*
 * Runs a timed quiz over the question list taken from Quiz_Overview, showing one question at a
 * time with its options in a RecyclerView built by QuizAdapter. onCreate binds views, reads the
 * time limit and the stored URLs, shows question 0 through loadVisibility and load, and starts a
 * countdown that opens Quiz_Result once the index moves past the last question or time runs out.
 * Next calls calculate, which grades the adapter's static selection list and saves it in answers.
 * Back saves the current picks, steps the index down and takes back any point the earlier question
 * had earned. Every onStop cancels the timer, posts the score to the server and finishes the
 * activity.
 */
package com.global.studant.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.global.studant.Adapters.QuizAdapter;
import com.global.studant.JSONSchemas.DefaultResponse;
import com.global.studant.JSONSchemas.QuizSchema;
import com.global.studant.Network.Api;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import io.github.sidvenu.mathjaxview.MathJaxView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Native_Quiz extends AppCompatActivity {
    RecyclerView OptionRecyclerView;
    /**
     * Position of the question on screen; public and static, and reset to 0 in each onCreate.
     */
    public static int questionIndex;
    /**
     * Number of questions answered fully correctly: raised in calculate, lowered by Back, and sent
     * by updateScore.
     */
    public static int score;
    /**
     * Saved option selections, one list per question index, handed back to the adapter so a
     * revisited question shows its earlier picks.
     */
    private ArrayList<ArrayList<Integer>> answers;
    /**
     * Per question, whether it currently counts toward score, so Back can remove exactly the point
     * calculate added.
     */
    private ArrayList<Boolean> isScore;
    MathJaxView question;
    ImageView questionImage;
    TextView timer;
    ScrollView scroll;
    Button next, back;
    public static List<QuizSchema> quizModal;
    /**
     * Length of the whole quiz in milliseconds, used as the countdown length.
     */
    public static long QUIZ_TIME;
    public static final int TIMER_INTERVAL = 1000;
    CountDownTimer mCountDownTimer;
    public CountDownTimer countDownTimer;
    /**
     * Last millisUntilFinished reported by the timer.
     */
    public long RemainingTime;
    public boolean isPaused, isCancelled;
    QuizAdapter quizAdapter;
    private ProgressBar progressBar;
    private Long totalQuizDuration;
    private String BaseUrl;
    MaterialCardView question_card;
    private String applicationLogoUrl;
    ImageView applicationLogo;
    /**
     * Set to 1 by calculate when at least one option is selected; Next advances only when it is
     * non-zero, and then clears it.
     */
    int flag = 0;

    private static final String TAG = "Native_Quiz";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        timer = findViewById(R.id.header_timer);
        OptionRecyclerView = findViewById(R.id.OptionRecyclerView);
        question = findViewById(R.id.question);
        scroll = findViewById(R.id.scroll);
        applicationLogo = findViewById(R.id.applicationLogo);
        questionImage = findViewById(R.id.question_image);
        progressBar = findViewById(R.id.progress_bar_timer);
        next = findViewById(R.id.next);
        back = findViewById(R.id.previous);
        question_card = findViewById(R.id.question_card);
        quizModal = Quiz_Overview.quizModal;
        // Both lists get one slot per question so they can be indexed by questionIndex.
        isScore = new ArrayList<>(Collections.nCopies(quizModal.size(), false));
        answers = new ArrayList<>(
                Collections.nCopies(quizModal.size(), new ArrayList<>()));
        // Defaults to 60000 ms (one minute) when the extra is absent; a passed value of 0 also
        // falls back to 60000.
        long quizTime = getIntent().getLongExtra("quiz_time", 60000);
        if (quizTime != 0)
            QUIZ_TIME = quizTime;
        else
            QUIZ_TIME = 60000;
        // An empty string from these lookups means the value was never stored, and the logo is
        // then left as it is.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        BaseUrl = sharedPref.getString("baseUrl", "");
        applicationLogoUrl = sharedPref.getString("applicationLogoUrl", "");
        if (!applicationLogoUrl.equals("")) {
            try {
                Glide.with(getApplicationContext()).asBitmap().load(applicationLogoUrl).into(applicationLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.BLUE));

        // Next and Back set the progress to the number of questions still ahead, e.g. 10 questions
        // at index 3 show 7.
        progressBar.setMax(quizModal.size()); // set the maximum value to the number of questions

        isPaused = false;
        isCancelled = false;
        questionIndex = 0;
        score = 0;

        // loadVisibility hides the question views first, and load shows again only the parts the
        // current question has.
        loadVisibility();
        load(quizModal);
        // Ticks once per second and shows the whole seconds left.
        countDownTimer = new CountDownTimer(QUIZ_TIME, TIMER_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {

                timer.setText(millisUntilFinished / 1000 + "");
                RemainingTime = millisUntilFinished;
                // The index equals the size only after Next moves past the last question; the next
                // tick then stops the timer and opens the results, so the switch can lag by up to
                // one second.
                if (quizModal.size() == questionIndex) {
                    this.cancel();
                    Intent i = new Intent(Native_Quiz.this, Quiz_Result.class);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onFinish() {
                // Time ran out: the time-up dialog is shown and the results screen is opened.
                timesUpPopUp();
                Intent i = new Intent(Native_Quiz.this, Quiz_Result.class);
                startActivity(i);
                finish();
            }
        };
        countDownTimer.start();

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calculate must run first because it is what sets flag when an answer is
                // selected.
                calculate();
                if (flag != 0 && quizModal.size() > questionIndex) {
                    flag = 0;
                    questionIndex++;
                    progressBar.setProgress(quizModal.size() - questionIndex);

                    // After the last question the index equals the size, so nothing is loaded and
                    // the timer tick takes the user to the results.
                    if (quizModal.size() > questionIndex) {
                        loadVisibility();
                        load(quizModal);
                        scroll.smoothScrollTo(0, 0);
                    }

                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current selection into answers before leaving, so it is restored when
                // the user comes back to this question.
                ArrayList<Integer> list_back = new ArrayList<>();
                for (int i = 0; i < QuizAdapter.list.size(); i++) {
                    list_back.add(QuizAdapter.list.get(i));
                }
                // Guarded because the index can equal the size, which has no slot.
                if (quizModal.size() > questionIndex)
                    answers.set(questionIndex, list_back);
                questionIndex -= 1;
                Log.d(TAG, "onClick:quizModal.size() " + quizModal.size());
                Log.d(TAG, "onClick: questionIndex" + questionIndex);
                progressBar.setProgress(quizModal.size() - questionIndex);

                if (quizModal.size() > questionIndex) {
                    loadVisibility();
                    load(quizModal);
                    scroll.smoothScrollTo(0, 0);
                }
                // If the question being returned to had earned a point, the point is removed and
                // the flag cleared; it is graded again when Next is pressed.
                Log.d(TAG, "calculate: " + isScore.get(questionIndex));
                if (isScore.get(questionIndex)) {
                    score -= 1;
                    isScore.set(questionIndex, false);
                }
                Log.d(TAG, "calculate: " + isScore);
                Log.d(TAG, "calculate: score" + score);

            }
        });

    }

    /**
     * Builds a new adapter for the current question from its option count, option texts, option
     * images and saved selection.
     */
    private void initOptionListRecyclerView() {
        Log.d(TAG, "onBindViewHolder: answers.get(questionIndex)" + answers.get(questionIndex));
        QuizAdapter adapter = new QuizAdapter(this,
                quizModal.get(questionIndex).getNumber_of_options(),
                quizModal.get(questionIndex).getOptions(),
                quizModal.get(questionIndex).getOption_images(),
                answers.get(questionIndex));
        OptionRecyclerView.setAdapter(adapter);
        OptionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Shows the title and image of the current question when they are non-null and non-empty, then
     * rebuilds the option list and sets the Next label.
     */
    private void load(List<QuizSchema> quizModal) {

        next.setVisibility(View.GONE);
        // The size check keeps the get call within range.
        if (quizModal.size() >= questionIndex + 1 && quizModal.get(questionIndex).getTitle() != null && !quizModal.get(questionIndex).getTitle().equals("")) {
            question.setVisibility(View.VISIBLE);
            question_card.setVisibility(View.VISIBLE);
            question.setText(quizModal.get(questionIndex).getTitle());
        }
        if (quizModal.size() >= questionIndex + 1 && quizModal.get(questionIndex).getImage() != null && !quizModal.get(questionIndex).getImage().equals("")) {

            try {
                question_card.setVisibility(View.VISIBLE);
                questionImage.setVisibility(View.VISIBLE);

                Glide.with(this).asBitmap().load(quizModal.get(questionIndex).getImage()).into(questionImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        initOptionListRecyclerView();
        next.setVisibility(View.VISIBLE);
        // On the last question the button leads to the results instead of the next question.
        if (questionIndex == quizModal.size() - 1) {
            next.setText("Results");
        } else {
            next.setText("Next");
        }

    }

    /**
     * Grades the selection in QuizAdapter.list against the question's correct answers, compared as
     * strings. The loop stops at the first pick that is not a correct answer; the question scores
     * only if every pick matched and there are exactly as many picks as correct answers. Example:
     * correct answers "1","3" with picks 1,3 ends at i=2 and scores; picks 1 ends at i=1 and does
     * not; picks 1,2 breaks at i=1. In both cases a copy of the picks is saved in answers.
     */
    public void calculate() {
        ArrayList<Integer> list = QuizAdapter.list;
        Log.d(TAG, "calculate: list" + list);
        try {
            if (list.size() != 0) {
                flag = 1;
                int i = 0;
                for (i = 0; i < list.size(); i++) {
                    if (!quizModal.get(questionIndex).getCorrect_answers().contains(Integer.toString(list.get(i)))) {
                        Log.d(TAG, "calculate: first if ");
                        break;
                    }
                }
                if (i == quizModal.get(questionIndex).getCorrect_answers().size() && i == list.size()) {
                    Log.d(TAG, "calculate: second if " + quizModal.get(questionIndex).getCorrect_answers().size() + "\n i" + i);
                    score++;
                    Log.d(TAG, "calculate: questionIndex" + questionIndex);
                    isScore.set(questionIndex, true);
                    Log.d(TAG, "calculate: answers  if ");
                    ArrayList<Integer> list_temp = new ArrayList<>();
                    for (i = 0; i < QuizAdapter.list.size(); i++) {
                        list_temp.add(QuizAdapter.list.get(i));
                    }
                    answers.set(questionIndex, list_temp);
                } else {
                    Log.d(TAG, "calculate: answers  else ");
                    Log.d(TAG, "calculate: questionIndex" + questionIndex);
                    ArrayList<Integer> list_temp = new ArrayList<>();
                    for (i = 0; i < QuizAdapter.list.size(); i++) {
                        list_temp.add(QuizAdapter.list.get(i));
                    }
                    answers.set(questionIndex, list_temp);
                }
            } else {
                // With no selection flag stays 0, so Next does not advance.
                Toast.makeText(this, "Please select your answer", Toast.LENGTH_SHORT).show();

            }
            Log.d(TAG, "calculate: " + isScore);
            Log.d(TAG, "calculate: answers " + answers);
        } catch (Exception e) {
            // Any exception here is only logged, so the question is left ungraded.
            Log.e(TAG, "calculate(): " + e.getMessage());
        }

    }

    /**
     * Shows the time-up dialog without a title bar on a transparent background; its button only
     * dismisses it.
     */
    private void timesUpPopUp() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.time_up);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        MaterialButton dialogButton = dialog.findViewById(R.id.collect_quiz_points);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
        // After this call, touches outside the dialog no longer close it, though the back key
        // still can.
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Back is disabled on the first question; all question views are hidden until load shows the
     * ones the current question needs.
     */
    public void loadVisibility() {
        if (questionIndex < 1) {
            back.setEnabled(false);
        } else {
            back.setEnabled(true);
        }
        question.setVisibility(View.GONE);
        questionImage.setVisibility(View.GONE);
        question_card.setVisibility(View.GONE);
    }

    /**
     * Posts the lesson id from QuizActivity, the question count and the score as a string to the
     * server at BaseUrl plus "api/", sending the stored user token or "loggedOut" when none is
     * stored. The server's message is shown as a toast.
     */
    private void updateScore() {
        SharedPreferences sharedPref = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String authToken = sharedPref.getString("userToken", "loggedOut");
        Log.d(TAG, "updateScore: QuizActivity.lessonId" + QuizActivity.lessonId + "\nquizModal.size()" + quizModal.size() + "\nscore + \"\"" + score);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);

        Call<DefaultResponse> call = api.updateScore(QuizActivity.lessonId, quizModal.size(), score + "", authToken);


        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response != null) {
                    Log.d("Size of response", response.toString());
                    Log.d(TAG, "onResponse: response.message()" + response.message());
                    Log.d(TAG, "onResponse: response.body() " + response.body());
                    System.out.println("lessonId" + QuizActivity.lessonId + " " + quizModal.size() + " " + score + " " + LessonActivity.userid);
                    // A response with no body, such as an error status, shows nothing.
                    if (response.body() != null) {
                        Toast.makeText(Native_Quiz.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                // Any failed request shows this message, whatever its cause.
                Toast.makeText(Native_Quiz.this, "Quiz Already Attempted ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();

    }

    /**
     * Runs on every stop, so leaving the app, finishing the quiz and confirming exit all stop the
     * timer and submit the score.
     */
    @Override
    protected void onStop() {
        countDownTimer.cancel();
        updateScore();
        finish();
        super.onStop();
    }


    /**
     * Back and Home key presses are consumed and open the exit prompt instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                exitByBackKey();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Yes finishes the activity, which leads to onStop submitting the score; No only closes the
     * prompt.
     */
    protected void exitByBackKey() {

        AlertDialog alertbox = new AlertDialog.Builder(this)
                .setMessage("Do you want to exit the quiz? Results will be sent.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {


                        finish();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }


}
