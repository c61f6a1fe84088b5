/*
 * Runs the quiz flow against the test school server: QuizActivity for a lesson finishes and hands
 * on to Quiz_Overview, then Native_Quiz asks the questions, and Quiz_Result and Check_Answers
 * follow. Answers are given by clicking option check boxes in the options RecyclerView and then
 * Next. Native_Quiz's static score and questionIndex, and QuizAdapter.list, are read directly to
 * check how Next and Previous change the score. Question data cached in default SharedPreferences
 * under the lesson id, and the stored previous score, are checked through the overview.
 */
package com.global.studant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.global.studant.Activities.Check_Answers;
import com.global.studant.Activities.Native_Quiz;
import com.global.studant.Activities.QuizActivity;
import com.global.studant.Activities.Quiz_Overview;
import com.global.studant.Activities.Quiz_Result;
import com.global.studant.Adapters.QuizAdapter;

import io.github.sidvenu.mathjaxview.MathJaxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuizTest extends StandIn {

    @Test
    public void quizRunsFromOverviewThroughResultToCheckAnswersAndTheScoreIsStored() {
        signIn(new Intent(), "asha@school-one.example", "asha123");
        Quiz_Overview overview = openOverview();
        TextView previousScore = overview.findViewById(R.id.previousScore);
        // asha has no stored score for lesson 104, so the previous score stays hidden.
        assertEquals(View.GONE, previousScore.getVisibility());

        click(overview, R.id.startButton);
        Intent quizIntent = nextStarted(overview);
        // Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
        assertEquals(5 * 60 * 1000L, quizIntent.getLongExtra("quiz_time", 0));
        // The controller is kept so that the quiz can be paused and stopped later, which is what
        // triggers the save toast.
        ActivityController<Native_Quiz> controller = Robolectric.buildActivity(Native_Quiz.class, quizIntent).setup();
        Native_Quiz quiz = controller.get();
        waitFor(() -> !((TextView) quiz.findViewById(R.id.header_timer)).getText().toString().isEmpty());
        int secondsLeft = Integer.parseInt(((TextView) quiz.findViewById(R.id.header_timer)).getText().toString());
        // The header counts down in seconds from 300, so a fresh read lies between 291 and 300.
        assertTrue(secondsLeft <= 300 && secondsLeft > 290);

        assertEquals("What is the SI unit of speed?", questionText(quiz));
        assertEquals(View.GONE, quiz.findViewById(R.id.question_image).getVisibility());
        assertEquals("m/s", option(quiz, 0).getText().toString());
        answer(quiz, 1);
        assertEquals("Which of these are vector quantities?", questionText(quiz));
        answer(quiz, 1, 3);
        // On the last question, Next is labelled Results.
        assertEquals("Results", ((TextView) quiz.findViewById(R.id.next)).getText().toString());
        answer(quiz, 1); // wrong: the answer is option 2

        waitFor(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        Intent resultIntent = nextStarted(quiz);
        controller.pause().stop();
        waitFor(() -> "Your score 2/3 is saved".equals(ShadowToast.getTextOfLatestToast()));

        Quiz_Result result = start(Quiz_Result.class, resultIntent);
        assertEquals("2/3", text(result, R.id.score));
        assertEquals("2", text(result, R.id.correct_answers));
        assertEquals("1", text(result, R.id.incorrect_answers));

        click(result, R.id.check);
        Check_Answers check = start(Check_Answers.class, nextStarted(result));
        LinearLayout answers = check.findViewById(R.id.answersList);
        // Seven children: the "Answers" heading, then a question and its answer for each of the
        // three questions.
        assertEquals(7, answers.getChildCount()); // the "Answers" heading, then a question and its answer each
        assertEquals("Q2. Which of these are vector quantities?", ((TextView) answers.getChildAt(3)).getText().toString());
        assertEquals("Correct answer: Velocity, Displacement", ((TextView) answers.getChildAt(4)).getText().toString());
        assertEquals("Correct answer: 0 m/s", ((TextView) answers.getChildAt(6)).getText().toString());

        click(result, R.id.return1);
        // Return finishes the result screen.
        assertTrue(result.isFinishing());

        Quiz_Overview again = openOverview();
        TextView score = again.findViewById(R.id.previousScore);
        waitFor(() -> score.getVisibility() == View.VISIBLE);
        assertEquals("2/3", score.getText().toString());
        // The overview now shows the score just saved, with a date and time in the form yyyy-MM-dd
        // HH:mm:ss.
        assertTrue(text(again, R.id.previousScoredate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void nextScoresOnlyExactlyTheCorrectOptionsAndPreviousUndoesTheScore() {
        signIn(new Intent(), "asha@school-one.example", "asha123");
        Quiz_Overview overview = openOverview();
        click(overview, R.id.startButton);
        Native_Quiz quiz = start(Native_Quiz.class, nextStarted(overview));

        // no choice: a message, and the question stays
        click(quiz, R.id.next);
        assertToast("Please select your answer");
        assertEquals("What is the SI unit of speed?", questionText(quiz));

        answer(quiz, 2);                       // Q1 wrong
        // A wrong answer moves on without adding a point.
        assertEquals(0, Native_Quiz.score);
        click(quiz, R.id.previous);            // back to Q1, its choice restored
        assertEquals("What is the SI unit of speed?", questionText(quiz));
        // QuizAdapter.list holds the restored choice as option number 2, which is the check box at
        // position 1.
        assertEquals(Arrays.asList(2), QuizAdapter.list);
        assertTrue(option(quiz, 1).isChecked());
        // Clicking a checked box unchecks it.
        check(quiz, 2);                        // uncheck 2
        answer(quiz, 1);                       // Q1 right
        assertEquals(1, Native_Quiz.score);
        click(quiz, R.id.previous);            // going back undoes Q1's point
        assertEquals(0, Native_Quiz.score);
        click(quiz, R.id.next);                // same choice scores again
        assertEquals(1, Native_Quiz.score);

        answer(quiz, 1);                       // Q2: only one of the two correct options
        assertEquals(1, Native_Quiz.score);
        click(quiz, R.id.previous);
        assertEquals(1, Native_Quiz.score);    // a wrong answer has nothing to undo
        // Option 1 is still checked from before, so this submits 1, 3 and 4, and the extra wrong
        // option earns nothing.
        answer(quiz, 3, 4);                    // Q2: 1, 3 and a wrong 4
        assertEquals(1, Native_Quiz.score);
        click(quiz, R.id.previous);
        check(quiz, 4);                        // uncheck 4: exactly 1 and 3
        click(quiz, R.id.next);
        assertEquals(2, Native_Quiz.score);

        answer(quiz, 2);                       // Q3 right
        click(quiz, R.id.next);                // a second tap on Results
        // A second tap on Results leaves questionIndex at 3, the count of questions, rather than
        // moving past it.
        assertEquals(3, Native_Quiz.questionIndex);
        waitFor(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        Quiz_Result result = start(Quiz_Result.class, nextStarted(quiz));
        assertEquals("3/3", text(result, R.id.score));
        assertEquals("0", text(result, R.id.incorrect_answers));
    }

    @Test
    public void overviewShowsTheStoredPreviousScoreAndRefreshRefetchesTheQuestions() {
        signIn(new Intent(), "ravi@school-one.example", "ravi123");
        Quiz_Overview overview = openOverview();
        TextView score = overview.findViewById(R.id.previousScore);
        waitFor(() -> score.getVisibility() == View.VISIBLE);
        assertEquals("2/3", score.getText().toString());
        // ravi's earlier score and its date come from the server.
        assertEquals("2024-03-10 10:15:00", text(overview, R.id.previousScoredate));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.previousScoretxt).getVisibility());

        SharedPreferences cache = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The overview caches lesson 104's questions under the key "104".
        waitFor(() -> cache.getString("104", "").contains("What is the SI unit of speed?"));
        // An empty array in the cache makes the next overview count zero questions.
        cache.edit().putString("104", "[]").commit();  // a stale cache is what the overview counts...
        Quiz_Overview stale = openOverview();
        assertEquals("0", text(stale, R.id.questionnumber));
        click(stale, R.id.refreshView);                // ...until refresh clears it and asks the server
        assertToast("Quiz refreshed");
        // Refresh clears the cache and asks the server, and the count returns to 3.
        waitFor(() -> "3".equals(text(stale, R.id.questionnumber)));
        assertTrue(cache.getString("104", "").contains("What is the SI unit of speed?"));
    }

    @Test
    public void aFailedQuestionFetchIsNotCachedAndStartsNoEarlierLessonsQuiz() throws Exception {
        signIn(new Intent(), "asha@school-one.example", "asha123");
        server.fail("/api/quiz_data");
        Quiz_Overview failed = overview(107);
        // The question fetch fails, yet the overview still shows the quiz time.
        waitFor(() -> "3 minutes".equals(text(failed, R.id.time)));
        server.stop();                                  // the server is well again on a later visit
        startStandIn();
        Quiz_Overview later = overview(107);
        // A later visit fetches again, which shows the failed reply was not cached.
        waitFor(() -> "2".equals(text(later, R.id.questionnumber)));

        server.stop();                                  // lesson 107's questions are loaded; lesson 302's can't be
        Quiz_Overview offline = overview(302);
        click(offline, R.id.startButton);
        // With the server down and nothing cached for 302, starting gives "Quiz empty", and lesson
        // 107's cached questions are not started in its place.
        assertToast("Quiz empty");
        assertNull(nextStarted(offline));
    }

    /** LessonActivity's Start Quiz for quiz lesson 104, then the overview QuizActivity hands on to, loaded. */
    private Quiz_Overview openOverview() {
        Quiz_Overview overview = overview(104);
        // The overview is ready once the question count is filled and the time reads five minutes.
        waitFor(() -> !text(overview, R.id.questionnumber).isEmpty() && "5 minutes".equals(text(overview, R.id.time)));
        return overview;
    }

    private Quiz_Overview overview(int lessonId) {
        Intent startQuiz = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class);
        // Boxing makes Java pick the Serializable overload of putExtra, so the lesson id travels
        // as an Integer object.
        startQuiz.putExtra("lessonId", Integer.valueOf(lessonId));
        QuizActivity quizActivity = start(QuizActivity.class, startQuiz);
        // QuizActivity finishes at once after starting the overview.
        assertTrue(quizActivity.isFinishing());
        return start(Quiz_Overview.class, nextStarted(quizActivity));
    }

    /** Clicks the check boxes of the given options (numbered from 1), then Next. */
    private static void answer(Native_Quiz quiz, int... options) {
        for (int o : options) check(quiz, o);
        click(quiz, R.id.next);
    }

    private static void check(Native_Quiz quiz, int option) {
        // Option numbers start at 1, so option n is the check box at adapter position n − 1.
        option(quiz, option - 1).performClick();
    }

    private static CheckBox option(Native_Quiz quiz, int position) {
        RecyclerView rv = quiz.findViewById(R.id.OptionRecyclerView);
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.optionCheckBox);
    }

    private static String questionText(Native_Quiz quiz) {
        // The question is rendered by a MathJaxView, whose getText returns the question text.
        return ((MathJaxView) quiz.findViewById(R.id.question)).getText();
    }

}
