/*
 * Signs in as member 1002 through IntroActivity and opens MainActivity. It then pauses and stops
 * that screen and waits for the stub server to receive the time-in-app log, whose fields it
 * checks. UserInOutService is hosted through StartApp.hostBoundService before any activity starts.
 * A fresh stub server is started and stopped around each test.
 */
package com.peldavio.someday.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import app.util.UserInfo;
import stubserver.StubServer;

/** The time-in-app log: UserInOutService, bound by MainActivity, reports when the main screen stops. */
@RunWith(RobolectricTestRunner.class)
public class UserInOutServiceTest {

    private Application app;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset by hand, so that a member number from an earlier test in the same JVM does not
        // carry over.
        UserInfo.stepCount = 0; // the signed-in member number, zero in a new process
        server = StartApp.startServer(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void leavingTheMainScreenLogsTheMembersTimeInTheApp() throws Exception {
        StartApp.storeLogin(app, "minho@someday.example", "minho456");
        server.state().member(1002).profile.addProperty("join_state", 0); // awaiting approval: home is page 0
        // Hosted before the intro, so the service is there when MainActivity binds to it.
        StartApp.hostBoundService(app, UserInOutService.class);
        Robolectric.buildActivity(IntroActivity.class).setup();
        // MainActivity is created from the intent that settle returns after the intro signs in.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, StartApp.settle(app)).setup();
        StartApp.settle(app);

        // Stopping the main screen triggers the log. Because it arrives in the background, the
        // loop polls at most 100 times, about 5 seconds, until a log is on the server.
        main.pause().stop();
        for (int i = 0; i < 100 && server.state().activityLogs.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        Map<String, String> log = server.state().activityLogs.get(0);
        assertEquals("log_user_in_out", log.get("r"));
        // user_no is the signed-in member's number.
        assertEquals("1002", log.get("user_no"));
        // Equal begin_at and end_at values pass, so a stay of zero length is accepted.
        assertEquals(true, Long.parseLong(log.get("begin_at")) <= Long.parseLong(log.get("end_at")));
    }
}
