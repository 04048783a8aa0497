/*
 * Opens SignupPhoneCertActivity directly, with seen_necessity_screen set and
 * UserActivityInPhoneAuthService hosted, before each test. One test broadcasts an SMS Retriever
 * result and checks that the bracketed digits reach the code field. The other types a phone
 * number, then pauses and stops the screen. It waits for the stub server to record the leave log
 * with result code 0.
 */
package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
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
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubserver.StubServer;

/** The phone-cert screen's outside ends: the SMS Retriever's code, and the step log its bound service sends. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCertSmsAndLogTest {

    private Application app;
    private StubServer server;
    /**
     * Kept as a controller so a test can drive lifecycle steps such as pause and stop.
     */
    private ActivityController<SignupPhoneCertActivity> screen;

    @Before
    public void openPhoneCert() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        StartApp.hostBoundService(app, UserActivityInPhoneAuthService.class);
        screen = Robolectric.buildActivity(SignupPhoneCertActivity.class,
                new Intent(app, SignupPhoneCertActivity.class).putExtra("seen_necessity_screen", true)).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void retrievedSmsCodeReachesThePhoneCertCodeField() throws Exception {
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "[Web발신]\n[썸데이] 인증번호 [482913]를 입력해 주세요.");
        // Sent as an ordinary broadcast; the idle below lets the receiver run and update the
        // field.
        app.sendBroadcast(retrieved);
        shadowOf(Looper.getMainLooper()).idle();

        // Of the whole message, only the digits inside the brackets, 482913, land in the field.
        assertEquals("482913", ((EditText) screen.get().findViewById(R.id.ET_cert_code)).getText().toString());
    }

    @Test
    public void leavingBeforeVerifyingSendsTheLeaveStepThroughTheBoundService() throws Exception {
        ((EditText) screen.get().findViewById(R.id.ET_phone_number)).setText("01055556666");
        // Leaving without verifying is logged with resultCode 0, where the sign-up test's
        // certified phone logs 1.
        screen.pause().stop();
        // Polls up to 100 rounds, idling the looper and sleeping 50 ms, so the service's request
        // has real time to reach the stub server.
        for (int i = 0; i < 100 && server.state().activityLogs.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        Map<String, String> log = server.state().activityLogs.get(0);
        assertEquals("phone/cert_result_v2", log.get("r"));
        assertEquals("0", log.get("resultCode"));
        assertEquals("01055556666", log.get("phoneNo"));
    }
}
