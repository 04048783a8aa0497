package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.nio.file.Paths;

import stubserver.StubServer;

/** E-mail login as the user reaches it: the service guide's login button, then the login form. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(URI.create(app.getString(R.string.server_url)).getPort(), Paths.get("stubs/server/seed.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private LoginActivity logIn(String email, String password) {
        ServiceGuideActivity guide = Robolectric.buildActivity(ServiceGuideActivity.class).setup().get();
        guide.findViewById(R.id.ATV_login).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.AETV_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.IB_login).performClick();
        return login;
    }

    @Test
    public void memberOfTheServerReachesTheHome() throws Exception {
        logIn("minho@someday.example", "minho456");

        Intent main = StartApp.settle(app);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("page_id", -1));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenWithTheMessage() throws Exception {
        LoginActivity login = logIn("minho@someday.example", "minho457");

        assertNull(StartApp.settle(app));
        assertFalse(login.isFinishing());
        assertEquals(app.getString(R.string.no_match_email_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withTheDeviceNotificationsOffTheLoginOpensTheNotificationSettings() throws Exception {
        logIn("minho@someday.example", "minho456");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        Intent main = StartApp.settle(app);

        assertEquals(30, main.getIntExtra("page_id", -1));
        assertEquals(47, main.getIntExtra("next_frg_id", -1));
    }
}
