package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.ServerState;
import stubserver.StubServer;

/**
 * E-mail sign-up as a new user reaches it: Intro, the guide's sign-up page, the e-mail form, the
 * terms sheet, the identity check page's result, and on to the first sign-up step.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpActivityTest {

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

    @Test
    public void signUpCreatesTheMemberAndReachesTheFirstSignUpStep() throws Exception {
        Robolectric.buildActivity(IntroActivity.class).setup();
        ServiceGuideActivity guide = Robolectric.buildActivity(ServiceGuideActivity.class, StartApp.settle(app)).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        for (int i = 0; i < 100 && pager.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        guide.findViewById(R.id.ATV_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.signup_email).performClick();
        EmailSignUpActivity signup = Robolectric.buildActivity(EmailSignUpActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) signup.findViewById(R.id.et_email)).setText("sora@someday.example");
        ((EditText) signup.findViewById(R.id.et_password)).setText("sora2468");
        ((EditText) signup.findViewById(R.id.et_password2)).setText("sora2468");
        signup.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View terms = signup.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").getView();
        terms.findViewById(R.id.checkbox_all).performClick();
        terms.findViewById(R.id.ABtn_next).performClick();

        Intent kcb = StartApp.settle(app);
        ServerState.Member member = server.state().memberByEmail("sora@someday.example");
        assertNotNull(member);
        assertEquals(0, member.profile.get("steps").getAsInt());
        assertTrue(kcb.getBooleanExtra("email_kcb", false));

        // The identity check page hands its result to the page's JavaScript interface.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, kcb).setup().get();
        web.kcbResult("{\"RSLT_CD\":\"B000\",\"RSLT_NAME\":\"한소라\",\"RSLT_BIRTHDAY\":\"19960812\",\"RSLT_SEX_CD\":\"F\",\"TEL_NO\":\"01055556666\",\"TEL_COM_CD\":\"02\",\"RSLT_NTV_FRNR_CD\":\"L\"}");
        shadowOf(signup).receiveResult(kcb, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        Intent first = StartApp.settle(app);
        while (first != null && !first.getComponent().getClassName().equals(SignupMainInfoInputActivity.class.getName())) {
            first = StartApp.settle(app);
        }
        assertNotNull(first);
        assertEquals("1996-08-12", member.profile.get("birthday").getAsString());
        assertEquals("01055556666", member.profile.get("phone").getAsString());
        assertEquals(2, member.profile.get("sex").getAsInt());
    }
}
