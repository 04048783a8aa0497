/*
 * Drives LoginActivity the way a user reaches it and checks where each login path leads. logIn
 * builds the guide directly and types the credentials. openLogin first runs IntroActivity, so the
 * server texts are synced. The tests cover e-mail success and failure, a Kakao account matched to
 * a member by sns_id, the identity page's script result, the convert-to-email dialogs, and the
 * notification settings route. Each test reads the next started Intent through settle or the
 * application shadow. stopServer also clears the Kakao test account so it does not reach the next
 * test.
 */
package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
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

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Gender;
import com.kakao.sdk.user.model.User;

import org.robolectric.shadows.ShadowDialog;

import app.util.AppState;
import app.util.SomeDayPrefs;
import stubserver.ServerState;
import stubserver.StubServer;

/** E-mail login as the user reaches it: the service guide's login button, then the login form. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
        UserApiClient.setTestAccount(null);
    }

    /** The launcher without a stored login (the server's texts synced), then the service guide's login button. */
    private LoginActivity openLogin() throws Exception {
        Robolectric.buildActivity(IntroActivity.class).setup();
        ServiceGuideActivity guide = Robolectric.buildActivity(ServiceGuideActivity.class, StartApp.settle(app)).setup().get();
        guide.findViewById(R.id.ATV_login).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private LoginActivity logIn(String email, String password) {
        ServiceGuideActivity guide = Robolectric.buildActivity(ServiceGuideActivity.class).setup().get();
        guide.findViewById(R.id.ATV_login).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Checks that the guide's button started LoginActivity before building it, so a wrong
        // target fails here and not later.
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

        // A null from settle means no new screen was started after the failed login.
        assertNull(StartApp.settle(app));
        assertFalse(login.isFinishing());
        assertEquals(app.getString(R.string.no_match_email_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void kakaoMemberOfTheServerReachesTheHome() throws Exception {
        // Member 1002 becomes login_type 2 with an sns_id equal to the test account's id, 7002, so
        // the Kakao login resolves to this member.
        server.state().member(1002).profile.addProperty("login_type", 2);
        server.state().member(1002).profile.addProperty("sns_id", "7002");
        UserApiClient.setTestAccount(new User(7002L, new Account("minho@kakao.example", Gender.MALE)));
        LoginActivity login = openLogin();

        login.findViewById(R.id.Btn_sns_2).performClick();

        Intent main = StartApp.settle(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The stored login type afterwards is the member's, 2.
        assertEquals(2, SomeDayPrefs.getLoginType(app));
    }

    @Test
    public void passIdentityCheckOfAMembersPhoneLogsTheMemberIn() throws Exception {
        PackageInfo identityApp = new PackageInfo();
        identityApp.packageName = "com.sktelecom.tauth";
        // From here on, the package manager shadow reports a package with this name as installed.
        shadowOf(app.getPackageManager()).installPackage(identityApp);
        LoginActivity login = openLogin();
        login.findViewById(R.id.RL_sns_5).performClick();
        Intent kcb = shadowOf(app).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, kcb).setup().get();
        // getNextStartedActivity pops in start order, so this reads the screen started after the
        // identity page.
        assertEquals(Necessity_phone_cert.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        WebView page = web.findViewById(R.id.wv_content);
        assertEquals(app.getString(R.string.server_url) + "kcb/request.php", shadowOf(page).getLastLoadedUrl());

        // The identity page's script hands the result to the app's interface.
        ((WebViewActivity) shadowOf(page).getJavascriptInterface("kcb_android")).kcbResult("{\"RSLT_CD\":\"B000\",\"RSLT_SEX_CD\":\"M\",\"TEL_NO\":\"01023456789\"}");
        // Delivered by hand. The login screen answers by starting IntroActivity, which in turn
        // starts MainActivity.
        shadowOf(login).receiveResult(kcb, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        Intent intro = StartApp.settle(app);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        Robolectric.buildActivity(IntroActivity.class, intro).setup();
        assertEquals(MainActivity.class.getName(), StartApp.settle(app).getComponent().getClassName());
    }

    @Test
    public void afterTheSnsLoginFailedTwiceTheMemberConvertsToEmailAndLogsInWithTheTemporaryPassword() throws Exception {
        // The member starts at login_type 1; after the conversion the server must hold 0.
        server.state().member(1002).profile.addProperty("login_type", 1);
        // The login config text as the server changes it now (an app that synced before gets it too).
        server.state().texts.put(70, new ServerState.Text(70, "login_config", "{\"gmail_disabled\":\"N\",\"convert_to_email_login\":"
                + "{\"text\":\"login_type 로그인이 되지 않아요. 이메일 계정으로 전환할까요?\",\"btn1\":\"취소\",\"btn2\":\"이메일로 전환\"}}", (int) (System.currentTimeMillis() / 1000)));
        // The stored user number and both AppState statics are set before openLogin, so
        // LoginActivity opens with them already in place.
        SomeDayPrefs.setUserNo(app, 1002);
        AppState.refreshCount = 1;
        AppState.lastPosition = 1;
        openLogin();
        // No screen starts here; the first convert dialog is shown instead.
        assertNull(StartApp.settle(app));
        CustomDialog ask = (CustomDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        // The positive button starts another LoginActivity, which shows a second dialog. Its
        // positive button sets the server's login_type to 0 and fills in the member's e-mail.
        LoginActivity converting = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertNull(StartApp.settle(app));
        ((CustomDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, server.state().member(1002).profile.get("login_type").getAsInt());
        assertEquals("minho@someday.example", ((EditText) converting.findViewById(R.id.AETV_email)).getText().toString());

        // Only the login button is pressed, and the password field is never typed into in this
        // test.
        converting.findViewById(R.id.IB_login).performClick();
        assertEquals(MainActivity.class.getName(), StartApp.settle(app).getComponent().getClassName());
    }

    @Test
    public void withTheDeviceNotificationsOffTheLoginOpensTheNotificationSettings() throws Exception {
        logIn("minho@someday.example", "minho456");
        // Notifications are switched off after the login click but before settling, so the login's
        // later work sees them off and asks for page 30 with next_frg_id 47 instead of page 2.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        Intent main = StartApp.settle(app);

        assertEquals(30, main.getIntExtra("page_id", -1));
        assertEquals(47, main.getIntExtra("next_frg_id", -1));
    }
}
