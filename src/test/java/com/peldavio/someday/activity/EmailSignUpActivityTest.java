/*
 * Walks a new user from IntroActivity through ServiceGuideActivity's pager and sign-up button,
 * fills EmailSignUpActivity's form, agrees to the bottom-sheet terms, and checks what the stub
 * server recorded. The helpers build each screen in order. openTermsSheet keeps the sign-up screen
 * in the signup field, and the tests later deliver the identity page's result to it by hand. One
 * test hands a result to WebViewActivity's kcb_android script interface, one follows a terms link
 * and fetches the served page, and one goes through SignupPhoneCertActivity with a broadcast
 * carrying the SMS that the stub server sent.
 */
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
        server = StartApp.startServer(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Set only by openTermsSheet, so it must run before any test passes the web page's result to
     * the sign-up screen.
     */
    private EmailSignUpActivity signup;

    /** From the launcher to the e-mail form, filled in; the terms sheet it shows. */
    private View openTermsSheet() throws Exception {
        Robolectric.buildActivity(IntroActivity.class).setup();
        ServiceGuideActivity guide = Robolectric.buildActivity(ServiceGuideActivity.class, StartApp.settle(app)).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // Polls at most 100 times, advancing the main looper 50 ms and sleeping 20 ms of real
        // time, until the pager has two pages. If they never arrive the loop simply ends and the
        // clicks below run anyway.
        for (int i = 0; i < 100 && pager.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        guide.findViewById(R.id.ATV_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.signup_email).performClick();
        // getNextStartedActivity pops the Intent that the e-mail button started, so the form is
        // built the way the app would start it.
        signup = Robolectric.buildActivity(EmailSignUpActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) signup.findViewById(R.id.et_email)).setText("sora@someday.example");
        ((EditText) signup.findViewById(R.id.et_password)).setText("sora2468");
        ((EditText) signup.findViewById(R.id.et_password2)).setText("sora2468");
        signup.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper lets the start button's work run before the sheet is looked up by
        // its fragment tag.
        return signup.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").getView();
    }

    /** The form agreed to; the identity page it opens. */
    private Intent signUpUntilTheIdentityPage() throws Exception {
        View terms = openTermsSheet();
        terms.findViewById(R.id.checkbox_all).performClick();
        terms.findViewById(R.id.ABtn_next).performClick();

        return StartApp.settle(app);
    }

    /**
     * Settles again and drops each started Intent until one targets the given screen. If settle
     * gives null first, it returns null, so the caller's assertNotNull fails instead of the loop
     * going on.
     */
    private Intent next(Class<?> screen) throws Exception {
        Intent next = StartApp.settle(app);
        while (next != null && !next.getComponent().getClassName().equals(screen.getName())) next = StartApp.settle(app);
        return next;
    }

    @Test
    public void signUpCreatesTheMemberAndReachesTheFirstSignUpStep() throws Exception {
        Intent kcb = signUpUntilTheIdentityPage();
        // The member already exists at step 0 before the identity check, and the identity page's
        // Intent carries email_kcb as true.
        ServerState.Member member = server.state().memberByEmail("sora@someday.example");
        assertNotNull(member);
        assertEquals(0, member.profile.get("steps").getAsInt());
        assertTrue(kcb.getBooleanExtra("email_kcb", false));

        // The identity check page hands its result to the page's JavaScript interface.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, kcb).setup().get();
        ((WebViewActivity) shadowOf((WebView) web.findViewById(R.id.wv_content)).getJavascriptInterface("kcb_android")).kcbResult("{\"RSLT_CD\":\"B000\",\"RSLT_NAME\":\"한소라\",\"RSLT_BIRTHDAY\":\"19960812\",\"RSLT_SEX_CD\":\"F\",\"TEL_NO\":\"01055556666\",\"TEL_COM_CD\":\"02\",\"RSLT_NTV_FRNR_CD\":\"L\"}");
        // Robolectric does not pass results between activities that were built separately, so the
        // page's result code and Intent are handed to the sign-up screen here.
        shadowOf(signup).receiveResult(kcb, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        assertNotNull(next(SignupMainInfoInputActivity.class));
        // The birthday digits come back as a dashed date, and the F sex code is stored on the
        // server as 2.
        assertEquals("1996-08-12", member.profile.get("birthday").getAsString());
        assertEquals("01055556666", member.profile.get("phone").getAsString());
        assertEquals(2, member.profile.get("sex").getAsInt());
    }

    @Test
    public void theTermsSheetOpensTheTermsPageTheServerServes() throws Exception {
        openTermsSheet().findViewById(R.id.IB_1).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.use_rule), ((TextView) web.findViewById(R.id.tv_ab_title)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertEquals(app.getString(R.string.server_url) + "terms.html", url);
        // Opens a real connection to the URL, so the stub server itself must serve the page; its
        // text must contain the terms heading.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("이용약관"));
        }
    }

    @Test
    public void withoutAnIdentityAppTheSmsCodeIsReadAutomaticallyAndCertifiesThePhone() throws Exception {
        // Hosted before the sign-up starts; the last assertion reads the log this service sends to
        // the stub server.
        StartApp.hostBoundService(app, UserActivityInPhoneAuthService.class);
        Intent kcb = signUpUntilTheIdentityPage();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, kcb).setup().get();
        WebView page = web.findViewById(R.id.wv_content);
        // The page's client gets an intent URL for an identity app as if the page had navigated to
        // it. The result this sets leads the flow to SignupPhoneCertActivity.
        page.getWebViewClient().shouldOverrideUrlLoading(page, "intent://kcb#Intent;scheme=kcbauth;package=com.kcb.auth;end");
        shadowOf(signup).receiveResult(kcb, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        SignupPhoneCertActivity cert = Robolectric.buildActivity(SignupPhoneCertActivity.class, next(SignupPhoneCertActivity.class)).setup().get();
        ((EditText) cert.findViewById(R.id.ET_name)).setText("한소라");
        ((EditText) cert.findViewById(R.id.ET_birthdate)).setText("19960812");
        cert.findViewById(R.id.Btn_female).performClick();
        cert.findViewById(R.id.Btn_carrier_2).performClick();
        ((EditText) cert.findViewById(R.id.ET_phone_number)).setText("01055556666");
        cert.findViewById(R.id.Btn_request_cert_code).performClick();
        // Same polling as for the pager, up to 100 rounds until the stub server has recorded a
        // sent SMS; get(0) below throws if none came.
        for (int i = 0; i < 100 && server.state().sentSms.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The recorded entry has a prefix up to the first colon and space, and only the text after
        // it is broadcast. Without a colon and space, indexOf gives -1 and the substring drops
        // just the first character.
        String sms = server.state().sentSms.get(0);

        // Play services hands the app's receiver the SMS that arrived.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms.substring(sms.indexOf(": ") + 2)));

        assertNotNull(next(SignupMainInfoInputActivity.class));
        ServerState.Member member = server.state().memberByEmail("sora@someday.example");
        assertEquals("01055556666", member.profile.get("phone").getAsString());
        assertEquals("1996-08-12", member.profile.get("birthday").getAsString());
        // The bound service reported the certification's result (1: certified).
        assertTrue(server.state().activityLogs.stream().anyMatch(l -> "phone/cert_result_v2".equals(l.get("r")) && "1".equals(l.get("resultCode"))));
    }
}
