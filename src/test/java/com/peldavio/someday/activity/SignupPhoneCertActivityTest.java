/*
 * Tests SMS phone certification reached from the login screen's find-id and find-password links,
 * against a stub server started and stopped around each test. requestCode drives the service
 * guide, the login screen, the confirm dialog and the certification form, then polls the server
 * until it records a certification and returns that code. requestCode also sets the cert field
 * that the tests type into afterwards, so it must run first. One test checks that a wrong code is
 * refused and that the texted code shows the member's id and then opens the main screen. The other
 * reads the new password from the last SMS the server sent and logs in with it.
 */
package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Phone certification by SMS code, reached from the login screen's "find id". */
@RunWith(RobolectricTestRunner.class)
public class SignupPhoneCertActivityTest {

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

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains the given string,
     * returning true at the first match. A view that is neither a TextView nor a ViewGroup, and an
     * empty group, both give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Set by requestCode and read by the tests after it returns; it is null until requestCode has
     * run.
     */
    private SignupPhoneCertActivity cert;

    /** From the login screen's find link through the certification form to the code texted to minho's phone. */
    private String requestCode(int findLink) throws Exception {
        StartApp.hostBoundService(app, UserActivityInPhoneAuthService.class);
        ServiceGuideActivity guide = Robolectric.buildActivity(ServiceGuideActivity.class).setup().get();
        guide.findViewById(R.id.ATV_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        login.findViewById(findLink).performClick();
        // Tapping either find link shows a confirm dialog; its positive button, once the looper
        // runs, starts the certification screen whose intent is taken next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cert = Robolectric.buildActivity(SignupPhoneCertActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        type(cert, R.id.ET_name, "이민호");
        type(cert, R.id.ET_birthdate, "19901102");
        cert.findViewById(R.id.Btn_male).performClick();
        cert.findViewById(R.id.Btn_carrier_1).performClick();
        type(cert, R.id.ET_phone_number, "01023456789");
        cert.findViewById(R.id.Btn_request_cert_code).performClick();
        // Polls for up to 100 rounds (50 ms of looper time plus 20 ms of real sleep each) until
        // the server has recorded a certification request.
        for (int i = 0; i < 100 && server.state().phoneCerts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Takes the code of the first stored certification; if none arrived, iterator().next()
        // throws NoSuchElementException.
        return server.state().phoneCerts.values().iterator().next().code;
    }

    @Test
    public void idFindRefusesAWrongCodeAndWithTheTextedCodeLogsTheMemberIn() throws Exception {
        String code = requestCode(R.id.ATV_id_find);

        // Builds a wrong code of the same length: the first character is dropped and that
        // character plus one is appended, with 9 wrapping to 0. For example, "4812" becomes "812"
        // + '5' = "8125".
        type(cert, R.id.ET_cert_code, code.substring(1) + (code.charAt(0) == '9' ? '0' : (char) (code.charAt(0) + 1)));
        cert.findViewById(R.id.Btn_next).performClick();
        // A refused code must start no new screen; the refusal appears only as a plain dialog,
        // which is searched for its message text.
        assertNull(StartApp.settle(app));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(shows(refused.getWindow().getDecorView(), "인증번호가 일치하지 않습니다"));
        refused.dismiss();

        type(cert, R.id.ET_cert_code, code);
        cert.findViewById(R.id.Btn_next).performClick();
        // The right code also starts nothing yet: the found id is shown in an alert first, and
        // only its positive button leads on to the main screen.
        assertNull(StartApp.settle(app));
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("회원님의 아이디는 minho@someday.example 입니다.", shadowOf(found).getMessage().toString());
        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = StartApp.settle(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void passwordFindStoresAndTextsANewPasswordThatLogsIn() throws Exception {
        String code = requestCode(R.id.ATV_pwd_find);
        type(cert, R.id.ET_cert_code, code);
        cert.findViewById(R.id.Btn_next).performClick();
        assertNull(StartApp.settle(app));
        // For password find, the alert's positive button opens the login screen with the member's
        // e-mail already filled in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, StartApp.settle(app)).setup().get();
        assertEquals("minho@someday.example", ((EditText) login.findViewById(R.id.AETV_email)).getText().toString());
        // The new password travels only in the SMS, so the last message the server sent is read.
        String sms = server.state().sentSms.get(server.state().sentSms.size() - 1);

        // Keeps only a token that starts with "sd" followed by at least eight lowercase letters or
        // digits; because the leading .* is greedy, the last such token on the line wins. For
        // example, "new password sd3k9x7p2q" becomes "sd3k9x7p2q". With no match, the text is left
        // unchanged.
        type(login, R.id.et_password, sms.replaceAll(".*(sd[0-9a-z]{8,}).*", "$1"));
        login.findViewById(R.id.IB_login).performClick();

        assertEquals(MainActivity.class.getName(), StartApp.settle(app).getComponent().getClassName());
    }
}
