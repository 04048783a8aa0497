/*
 * Checks the notification settings page against a stub server. A login made while the phone's
 * notifications are off opens the page directly. The device line is read again when the activity
 * returns to the foreground. Turning off the member's notifications is stored on the server and
 * shown again when the page is reopened through the more tab. The login is driven by hand instead
 * of through signInToHome, so that the notification state is set before IntroActivity runs.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.service.UserInOutService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The notification settings, which the login opens while the phone's notifications are off: the phone's own state, read again back from the phone's settings; the member's notifications turned off are kept on the server and shown off from the more tab at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationSettingFragmentTest {

    private Application app;
    private StubServer server;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in through the usual helper and opens the settings from the more tab; used for the
     * reopen at the end.
     */
    private MainActivity openSettings() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_noti_setting).performClick();
        StartApp.settle(app);
        return main;
    }

    /**
     * Reads the text of the TextView with the given id in the activity.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theLoginOpensThePhonesStateWhenItsNotificationsAreOffAndTheMembersOffIsKeptOnTheServer() throws Exception {
        // Notifications are disabled before the intro starts, so the login routes to the settings
        // page instead of the home.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // A stored login and a hosted UserInOutService let IntroActivity sign in without any
        // typing.
        StartApp.storeLogin(app, "minho@someday.example", "minho456");
        StartApp.hostBoundService(app, UserInOutService.class);
        Robolectric.buildActivity(IntroActivity.class).setup();
        // settle returns the intent the intro started, and that intent builds MainActivity.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, StartApp.settle(app)).setup();
        StartApp.settle(app);
        MainActivity main = home.get();
        // getShownFragment gives the fragment on screen, here the settings page and not the home.
        assertTrue(main.getShownFragment() instanceof NotificationSettingFragment);
        assertEquals("켜짐", text(main, R.id.tv_noti_on));
        assertEquals("꺼짐 (휴대폰 설정에서 켤 수 있어요)", text(main, R.id.tv_device_noti));

        // turned on in the phone's settings, and back to the page
        home.pause().stop();
        // Pausing, stopping, then restarting follows a trip to the phone's settings; the device
        // line must be read again on the way back, or it would still say off.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        home.restart().start().resume();
        assertEquals("켜짐", text(main, R.id.tv_device_noti));

        main.findViewById(R.id.tv_noti_on).performClick();
        StartApp.settle(app);
        // Tapping the member's switch sends notification_on false to the server, checked in member
        // 1002's profile.
        assertFalse(server.state().member(1002).profile.get("notification_on").getAsBoolean());
        assertEquals("꺼짐", text(main, R.id.tv_noti_on));
        main.onBackPressed(); // to the more tab, which forwarded here only once
        StartApp.settle(app);
        assertTrue(main.getShownFragment() instanceof MoreViewFragment);

        // A fresh sign-in builds the page again from the server, so the off state shown comes from
        // the server and not from the earlier page.
        main = openSettings();
        assertEquals("꺼짐", text(main, R.id.tv_noti_on));
    }
}
