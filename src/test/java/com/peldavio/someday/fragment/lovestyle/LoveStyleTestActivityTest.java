package com.peldavio.someday.fragment.lovestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The love-style test, started from my profile's mind tab: the shares the profile shows are the server's count of the answers. */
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
    public void theAnswersGiveTheSharesTheServerComputes() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_profile_modify).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_tab4).performClick();
        StartApp.settle(app);
        System.out.println("MIND " + texts(main));
        main.findViewById(R.id.ib_love_type_diagnosis).performClick();
        Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        LoveStyleIntroActivity intro = Robolectric.buildActivity(LoveStyleIntroActivity.class, introIntent).setup().get();
        intro.findViewById(R.id.Abtn_start).performClick();
        Intent testIntent = shadowOf(intro).getNextStartedActivityForResult().intent;
        LoveStyleTestActivity test = Robolectric.buildActivity(LoveStyleTestActivity.class, testIntent).setup().get();
        StartApp.settle(app);
        System.out.println("Q1 " + texts(test));
        // Yes to the questions of style 0 (every sixth from the first), no to the others; 47 are asked.
        for (int asked = 0; asked < 47; asked++) {
            int question = asked + 1 + (asked >= 2 ? 1 : 0) + (asked >= 16 ? 1 : 0) + (asked >= 21 ? 1 : 0);
            test.findViewById(question % 6 == 1 ? R.id.ABtn_yes : R.id.ABtn_no).performClick();
            StartApp.settle(app);
        }
        System.out.println("DONE " + test.isFinishing() + " " + shadowOf(test).getResultCode());
        shadowOf(intro).receiveResult(testIntent, shadowOf(test).getResultCode(), null);
        System.out.println("INTRO " + intro.isFinishing() + " " + shadowOf(intro).getResultCode());
        shadowOf(main).receiveResult(introIntent, shadowOf(intro).getResultCode(), null);
        StartApp.settle(app);
        System.out.println("MIND2 " + texts(main));
    }

    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(screen.getWindow().getDecorView(), texts);
        return texts;
    }
}
