/*
 * Runs a Robolectric test of signing up from the service guide with a Kakao test account. A stub
 * server is started before the test and stopped after it. The test waits for the guide's pager to
 * fill, taps join and then Kakao, and checks both the screen that opens next and the member record
 * the server now holds. It then follows phone certification, which opens the necessity screen
 * first and shows its own form only once that screen's result is handed back.
 */
package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Gender;
import com.kakao.sdk.user.model.User;
import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.service.UserActivityInPhoneAuthService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.ServerState;
import stubserver.StubServer;

/** The guide's sign-up page: SNS sign-up with the account the user chooses on the service's page. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGuideActivityTest {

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
        // The Kakao test account is set through a static call, so it is cleared here to keep it
        // from carrying into the next test.
        UserApiClient.setTestAccount(null);
    }

    @Test
    public void kakaoAccountTheUserChoosesBecomesAMemberAndGoesOnToPhoneCertification() throws Exception {
        StartApp.hostBoundService(app, UserActivityInPhoneAuthService.class);
        UserApiClient.setTestAccount(new User(4242L, new Account("dahye@kakao.example", Gender.FEMALE)));
        Robolectric.buildActivity(IntroActivity.class).setup();
        ServiceGuideActivity guide = Robolectric.buildActivity(ServiceGuideActivity.class, StartApp.settle(app)).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // Polls until the pager has at least two pages, for up to 100 rounds. Each round advances
        // the main looper by 50 ms and sleeps 20 ms so network answers can post back. If the pages
        // never arrive, the loop simply ends and the clicks below still run.
        for (int i = 0; i < 100 && pager.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        guide.findViewById(R.id.ATV_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.LL_kakao).performClick();

        Intent next = StartApp.settle(app);

        // The Kakao sign-up must start phone certification, and the server must store the member
        // under the account's e-mail with login_type 2 and the account id 4242 as its sns_id
        // string.
        assertEquals(SignupPhoneCertActivity.class.getName(), next.getComponent().getClassName());
        ServerState.Member member = server.state().memberByEmail("dahye@kakao.example");
        assertNotNull(member);
        assertEquals(2, member.profile.get("login_type").getAsInt());
        assertEquals("4242", member.profile.get("sns_id").getAsString());

        // Phone certification first tells why it is needed, in the server's words, then opens its form.
        SignupPhoneCertActivity cert = Robolectric.buildActivity(SignupPhoneCertActivity.class, next).setup().get();
        // Creating the certification screen starts the necessity screen, so that intent is taken
        // off the app's started-activity queue here.
        Intent why = shadowOf(app).getNextStartedActivity();
        Necessity_phone_cert necessity = Robolectric.buildActivity(Necessity_phone_cert.class, why).setup().get();
        StartApp.settle(app);
        assertEquals("휴대폰 인증이 꼭 필요한 이유", ((TextView) necessity.findViewById(R.id.ATV_title)).getText().toString());
        necessity.findViewById(R.id.AB_next).performClick();
        // Activities built one by one are not linked by Robolectric, so the necessity screen's
        // result code and intent are delivered to the certification screen by hand; after that the
        // form's name field must be present.
        shadowOf(cert).receiveResult(why, shadowOf(necessity).getResultCode(), shadowOf(necessity).getResultIntent());
        assertNotNull(cert.findViewById(R.id.ET_name));
    }
}
