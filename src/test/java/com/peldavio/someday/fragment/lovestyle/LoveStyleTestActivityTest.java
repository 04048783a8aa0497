/*
 * Runs the love-style test end to end against the stub server. It stores member 1001's answers,
 * signs in as member 1002, opens her profile's mind tab and goes through LoveStyleIntroActivity
 * into LoveStyleTestActivity. It then answers every shown question and checks both the saved
 * answers and the share shown on the profile. Activities started for result are built by hand from
 * the recorded intents, and their results are passed back with receiveResult, innermost screen
 * first. A second test checks the two buttons of the dialog that back opens.
 */
package com.peldavio.someday.fragment.lovestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The love-style test, started from a member's profile (mind tab): the answers reach the server, and her styles show as the server computes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LoveStyleTestActivityTest {

    private Application app;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theAnswersAreSavedAndAMembersStylesShowTheServersShares() throws Exception {
        String[] answers = new String[50];
        // An answer is 1 only for a question of type 4 with index below 25. If the type-4
        // questions are 1, 7, 13 … 49, that gives indexes 0, 6, 12, 18 and 24.
        for (int i = 0; i < 50; i++) answers[i] = server.state().loveStyleQuestions.get(i).getAsJsonObject().get("type").getAsInt() == 4 && i < 25 ? "1" : "0";
        server.state().loveStyleAnswers.put(1001, answers);  // 지우 said yes to 5 of the 9 passion questions
        server.state().member(1001).profile.addProperty("is_love_styles_vote", true);
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_tab5).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_love_type_diagnosis).performClick();  // her styles show once he has taken the test
        // The intro is started for result. The same start is also popped from the application's
        // list of started activities, so later reads of that list begin after it.
        Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        LoveStyleIntroActivity intro = Robolectric.buildActivity(LoveStyleIntroActivity.class, introIntent).setup().get();
        intro.findViewById(R.id.Abtn_start).performClick();
        Intent testIntent = shadowOf(intro).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        LoveStyleTestActivity test = Robolectric.buildActivity(LoveStyleTestActivity.class, testIntent).setup().get();
        StartApp.settle(app);
        // The first question's text must be on screen once the test screen settles.
        assertTrue(texts(test).contains("첫눈에 반한 적이 있다."));
        // Yes to the passion style's questions (1, 7, 13 ... 49), no to the others; 3, 18 and 24 are not asked.
        for (int asked = 0; asked < 47; asked++) {
            // Turns the count of questions asked into a 1-based question number, stepping over 3,
            // 18 and 24. Asked 2 gives 4, asked 16 gives 19, asked 21 gives 25 and asked 46 gives
            // 50.
            int question = asked + 1 + (asked >= 2 ? 1 : 0) + (asked >= 16 ? 1 : 0) + (asked >= 21 ? 1 : 0);
            test.findViewById(question % 6 == 1 ? R.id.ABtn_yes : R.id.ABtn_no).performClick();
            // Each answer is followed by 600 ms of looper time, so any delayed step the screen
            // queued runs before the next click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Settles at most 20 times, stopping as soon as the screen finishes after the last answer.
        for (int i = 0; i < 20 && !test.isFinishing(); i++) StartApp.settle(app);
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        // His nine passion yeses, and questions 3 and 18 taking the yes of 7 and 19.
        String[] saved = server.state().loveStyleAnswers.get(1002);
        assertEquals(11, java.util.Arrays.stream(saved).filter("1"::equals).count());
        // Index 2 is question 3.
        assertEquals("1", saved[2]);

        // Results travel back by hand. The test's RESULT_OK goes to the intro, which answers its
        // own caller with result code 11, and that code goes on to the main screen.
        shadowOf(intro).receiveResult(testIntent, shadowOf(test).getResultCode(), null);
        assertEquals(11, shadowOf(intro).getResultCode());
        shadowOf(main).receiveResult(introIntent, shadowOf(intro).getResultCode(), null);
        StartApp.settle(app);
        // The screen's texts are the failure message, so a miss shows everything that was visible.
        assertTrue(texts(main).toString(), texts(main).contains("55%"));  // passion: 5 of 9, as the profile rounds it down
    }

    @Test
    public void continuingFromTheQuitQuestionKeepsTheTestAndQuittingLeavesIt() throws Exception {
        StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // Built without an intent, straight after sign-in.
        LoveStyleTestActivity test = Robolectric.buildActivity(LoveStyleTestActivity.class).setup().get();
        StartApp.settle(app);
        test.findViewById(R.id.ABtn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Back opens a dialog instead of finishing the screen. The dialog's buttons are found by
        // their label in its view tree.
        test.onBackPressed();
        buttonNamed(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "계속하기").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!test.isFinishing());

        test.onBackPressed();
        buttonNamed(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "그만두기").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(test.isFinishing());
    }

    /**
     * Searches the view tree depth first for the first Button whose text matches exactly. It
     * returns null when none does, and the caller's performClick then throws NullPointerException.
     */
    private static android.view.View buttonNamed(android.view.View view, String text) {
        if (view instanceof android.widget.Button && text.equals(((android.widget.Button) view).getText().toString())) return view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = buttonNamed(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Collects every text under the screen's decor view through StartApp.collectTexts.
     */
    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(screen.getWindow().getDecorView(), texts);
        return texts;
    }
}
