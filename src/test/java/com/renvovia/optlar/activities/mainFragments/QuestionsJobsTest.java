/*
 * Drives the matching-questions screen of MainActivity under Robolectric. Each test creates a
 * fresh member over HTTP, logs in through open, selects drawer position 8, then taps views found
 * in that fragment's root view. The helpers share the controller, activity, screen and token
 * fields, so open must run before view, tap, pick or waitForQuestion, and token must be set before
 * firstOffered. Answers and skips go out asynchronously, so tests advance the main looper with
 * pass and poll with waitFor. Server state is checked afterwards by asking /all_questions.json
 * which question it offers first, and closeMain destroys the activity after each test.
 */
package com.renvovia.optlar.activities.mainFragments;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** Matching questions inside MainActivity (drawer position 8), against the stand-in server. */
public class QuestionsJobsTest extends AppTest {

    /**
     * Kept so closeMain can pause, stop and destroy the activity. It stays null when a test throws
     * before open runs.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Root view of the fragment in content_frame, captured once in open. Every lookup through view
     * searches it, so it goes stale once another drawer item replaces the fragment; the home test
     * therefore looks up its own view.
     */
    private View screen;
    /**
     * Token of the member made in the current test. firstOffered sends it, so it is only usable
     * after member has run.
     */
    private String token;

    /** A new member with a location and about-me cards, so the app goes on to MainActivity; returns the token. */
    private static String member(String email, String name) throws Exception {
        // finishedMember takes the name first and the email second, the reverse of this method's
        // parameters.
        return finishedMember(name, email).getString("token");
    }

    /** Logs the member in, starts the screen the app goes on to (MainActivity) and selects the drawer position. */
    private void open(String email, int position) {
        // setup drives the activity through create, start and resume, so selectItem can replace
        // fragments straight away.
        controller = Robolectric.buildActivity(MainActivity.class, logIn(email, "secret12")).setup();
        main = controller.get();
        main.selectItem(position);
        // Idling the main looper runs the pending fragment transaction; without it
        // findFragmentById would not yet return the selected fragment.
        shadowOf(Looper.getMainLooper()).idle();
        screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    @After
    public void closeMain() {
        // The guard keeps a test that threw before open from ending in a NullPointerException here
        // as well.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Returns the email so a test can reuse it; the token is stored in the field as a side effect.
     */
    private String openQuestions() throws Exception {
        String email = newEmail();
        token = member(email, "Member");
        open(email, 8);
        return email;
    }

    private static void pass(long ms) {
        // Advances the paused main looper's clock by ms and runs everything that falls due. For
        // example, pass(1000) runs work posted up to a second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
    }

    private void waitForQuestion(final String title) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checking the title as well as the visibility means a question still on screen
                // from before does not satisfy the wait.
                return view(R.id.questionLayout).getVisibility() == View.VISIBLE
                        && title.equals(((TextView) view(R.id.questionTitleTextView)).getText().toString());
            }
        });
    }

    private void start() {
        // The short pass lets the work the tap posts run before the caller starts polling.
        tap(R.id.questionsStart);
        pass(200);
    }

    private void pick(int listId, int... positions) {
        ListView list = (ListView) view(listId);
        // Builds the row through the adapter and passes p as both position and id, which fires the
        // list's item-click handling as a tap on row p would. Each listed position is clicked in
        // turn.
        for (int p : positions) list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    /** Answers the question shown: my answer, the answers I accept, the importance box; then waits for the next. */
    private void answer(int mine, int[] accepted, int importance, String next) {
        pick(R.id.answersListView, mine);
        pick(R.id.prefanswersListView, accepted);
        tap(importance);
        tap(R.id.answerBtn);
        // Lets the answer request finish before waiting for the next title to appear.
        pass(1000);
        waitForQuestion(next);
    }

    private String firstOffered() throws Exception {
        // Returns the title of the first question the server still offers this member, or null
        // when none are left. Tests compare it with the screen to show that an answer or skip
        // reached the server.
        JSONArray q = new JSONObject(http("GET", "/all_questions.json", token, null)).getJSONArray("questions");
        return q.length() == 0 ? null : q.getJSONObject(0).getString("title");
    }

    @Test
    public void startShowsFirstUnansweredAndAnswerSendsItAndShowsNext() throws Exception {
        String email = newEmail();
        token = member(email, "Member");
        // Question 1 is answered over HTTP before the screen opens. The first title shown
        // therefore differs from the one skipSendsSkipAndShowsNext starts with.
        http("POST", "/useranswers.json", token, "{\"useranswer\":{\"question_id\":1,\"answer_id\":11,\"importance\":0},\"custom_field\":[11]}");
        open(email, 8);
        start();
        waitForQuestion("Do you want children some day?");
        pick(R.id.answersListView, 1);
        pick(R.id.prefanswersListView, 0, 1);
        tap(R.id.impo_4);
        // Checked before submitting, so this proves the importance tap alone updates the label.
        assertEquals("Mandatory", ((TextView) view(R.id.importanceText)).getText().toString());
        tap(R.id.answerBtn);
        pass(1000);
        waitForQuestion("Are you a morning person?");
        assertEquals("Are you a morning person?", firstOffered());
    }

    @Test
    public void skipSendsSkipAndShowsNext() throws Exception {
        openQuestions();
        start();
        waitForQuestion("Do you like to travel?");
        tap(R.id.skipBtn);
        pass(1000);
        waitForQuestion("Do you want children some day?");
        assertEquals("Do you want children some day?", firstOffered());
    }

    @Test
    public void finishPanelShowsWhenNoneIsLeft() throws Exception {
        String email = newEmail();
        token = member(email, "Member");
        // Skipping questions 1 through 6 over HTTP leaves this member nothing unanswered, so start
        // has to reach the finish panel.
        for (int q = 1; q <= 6; q++) http("POST", "/questions/" + q + "/skip.json", token, "{}");
        open(email, 8);
        start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the looper by 100 ms, since the panel appears only after
                // posted work has run.
                pass(100);
                return view(R.id.questionsFinish).getVisibility() == View.VISIBLE;
            }
        });
        // The question is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.questionLayout).getVisibility());
    }

    @Test
    public void answeringWithoutPreferredAnswerIsRefused() throws Exception {
        openQuestions();
        start();
        waitForQuestion("Do you like to travel?");
        // No preferred answer has been picked, so the answer button has to refuse and keep the
        // question showing.
        tap(R.id.answerBtn);
        pass(1000);
        assertEquals("you need to select at least one preferred answer", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.questionLayout).getVisibility());
        // Clearing the shadow means the next assertion proves the importance tap raises the toast
        // again, rather than reading the old one.
        ShadowToast.reset();
        tap(R.id.impo_3);
        assertEquals("you need to select at least one preferred answer", ShadowToast.getTextOfLatestToast());
        // The label still changes even though the tap is refused.
        assertEquals("A little important(Irrelevant )", ((TextView) view(R.id.importanceText)).getText().toString());
    }

    @Test
    public void retryAfterFailedLoadShowsTheQuestion() throws Exception {
        openQuestions();
        QuestionsFragment fragment = (QuestionsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // all_questions_url is reached directly. Pointing it at a call the server lacks makes the
        // load fail and shows the error layout; the saved URL is put back before the retry.
        String url = fragment.all_questions_url;
        fragment.all_questions_url = api + "/no_such_call.json";
        start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.errorLayout).getVisibility() == View.VISIBLE;
            }
        });
        fragment.all_questions_url = url;
        // The tap retries the load with the restored URL.
        tap(R.id.errorLayout);
        waitForQuestion("Do you like to travel?");
        assertEquals(View.INVISIBLE, view(R.id.errorLayout).getVisibility());
    }

    // Store.match: weights importance+1; A's satisfaction 11/62 (B's answer to question 1 is not one A accepts),
    // B's 1/12 (A's answer to question 2 is not one B accepts): round(100*sqrt(11/62*1/12)) = 12.
    @Test
    public void homeShowsTheMatchPercentOfTwoMembersAnswers() throws Exception {
        String email = openQuestions();
        // A second member whose HTTP answers to questions 1 and 2 feed the percentage worked out
        // above.
        String other = member(newEmail(), "Zeinab");
        http("POST", "/useranswers.json", other, "{\"useranswer\":{\"question_id\":1,\"answer_id\":12,\"importance\":0},\"custom_field\":[11,12]}");
        http("POST", "/useranswers.json", other, "{\"useranswer\":{\"question_id\":2,\"answer_id\":22,\"importance\":10},\"custom_field\":[21]}");
        start();
        waitForQuestion("Do you like to travel?");
        answer(1, new int[]{0}, R.id.impo_3, "Do you want children some day?");
        answer(1, new int[]{0, 1}, R.id.impo_2, "Are you a morning person?");
        // Position 1 is the home screen. The screen field still points at the questions view, so
        // the grid is found through a freshly looked-up view.
        main.selectItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final View home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // A one-element array lets the anonymous Callable pass the found text out, since captured
        // locals must be effectively final.
        final String[] shown = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AbsListView grid = (AbsListView) home.findViewById(R.id.gridView1);
                ListAdapter a = grid.getAdapter();
                // Cells are built through the adapter, so rows not laid out yet are still seen. A
                // null adapter before the grid loads ends the loop and polling goes on.
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    View cell = a.getView(i, null, grid);
                    if (cell != null && "Zeinab".equals(((TextView) cell.findViewById(R.id.textView1)).getText().toString())) {
                        shown[0] = ((TextView) cell.findViewById(R.id.matchText)).getText().toString();
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals("12%", shown[0]);
    }

    @Test
    public void skippingKeepsOneRequestQueueAndAFailedSkipShowsTheQuestionAgain() throws Exception {
        openQuestions();
        start();
        waitForQuestion("Do you like to travel?");
        // Thread count before the skips. The final check allows fewer than 4 new Volley threads,
        // which holds only if the screen reuses its request queue rather than creating one per
        // skip.
        int threads = volleyThreads();
        tap(R.id.skipBtn);
        pass(1000);
        waitForQuestion("Do you want children some day?");
        // Later skip calls get no reply, so the second skip must show the error toast and leave
        // the same question on screen.
        dropRequestsTo("/skip.json");
        tap(R.id.skipBtn);
        pass(1000);
        waitForQuestion("Do you want children some day?");
        assertEquals("There was an error in skip that question", ShadowToast.getTextOfLatestToast());
        assertTrue(volleyThreads() - threads < 4);
    }
}
