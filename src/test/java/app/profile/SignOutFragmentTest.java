/*
 * Drives account deletion through the more tab and account settings against a stub server that is
 * started before every test and stopped after it. Each test checks the shown fragment or dialog
 * and also the server's records. openSignOutDetail walks the warning dialog and the withdraw
 * message as far as the detail form. The tests then cover the recommendation dialog, the
 * short-reason check and final removal with the jump to login, and the reason that sends member
 * 1001 to DontLeaveFragment instead.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.LoginActivity;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Sign-out from the more tab's account settings: the warnings, the reason, the password, then the member gone from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SignOutFragmentTest {

    /**
     * The Robolectric application, used by StartApp for signing in and settling; it is set again
     * before each test.
     */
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
     * Clicks the view, then lets StartApp.settle run the app's pending work so the next step sees
     * the screen the click produced.
     */
    private void tap(MainActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        StartApp.settle(app);
    }

    /**
     * The most recent AlertDialog Robolectric recorded, or null if none was shown; the cast
     * assumes it is the platform AlertDialog.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** From the home through the more tab, the account settings, the warning and the withdraw message to the sign-out details. */
    private MainActivity openSignOutDetail(String email, String password) throws Exception {
        MainActivity main = StartApp.signInToHome(app, email, password);
        tap(main, R.id.lly_tab_more);
        tap(main, R.id.lly_account_setting);
        tap(main, R.id.ATV_sign_out);
        assertTrue(main.getShownFragment() instanceof SignOutFragment);

        // On the first dialog, ABtn_1 goes on toward leaving, while ABtn_2 (used in the
        // recommendation test) asks for a recommendation instead.
        tap(main, R.id.ib_sign_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.ABtn_1).performClick();
        StartApp.settle(app);
        // btnBuy01 on the withdraw message opens an alert whose positive button confirms; the
        // detail fragment only shows after settling.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBuy01).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
        assertTrue(main.getShownFragment() instanceof SignOutDetailFragment);
        // The server logs the withdraw-message choice, and the first log entry must hold choice_yn
        // Y to match the positive button tapped above.
        assertEquals("Y", server.state().withdrawLogs.get(0).get("choice_yn").getAsString());
        return main;
    }

    @Test
    public void theRecommendationNamesTheMembersNotYetLikedInBold() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        tap(main, R.id.lly_tab_more);
        tap(main, R.id.lly_account_setting);
        tap(main, R.id.ATV_sign_out);
        tap(main, R.id.ib_sign_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.ABtn_2).performClick();    // 추천 받기
        StartApp.settle(app);

        // The recommendation dialog's subtitle must read exactly this line, and its
        // CustomTypefaceSpan must cover the name alone.
        android.widget.TextView named = ShadowDialog.getLatestDialog().findViewById(R.id.ATV_sub_title);
        assertEquals("서연 님을 추천해 드려요. 홈에서 만나 보세요.", named.getText().toString());
        android.text.Spanned text = (android.text.Spanned) named.getText();
        // Takes the first CustomTypefaceSpan, so the test fails with an index error if the text
        // carries none.
        span.CustomTypefaceSpan bold = text.getSpans(0, text.length(), span.CustomTypefaceSpan.class)[0];
        assertEquals("서연", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
    }

    @Test
    public void aSignOutRemovesTheMemberOnTheServer() throws Exception {
        MainActivity main = openSignOutDetail("minho@someday.example", "minho456");
        tap(main, R.id.ib_reason);
        // Item 3 is the fourth reason in the list, and the server later records it as reason_code
        // 5, so list positions and codes differ.
        shadowOf(latestAlert()).clickOnItem(3);
        ((EditText) main.findViewById(R.id.et_detail_content)).setText("앱을 쉬려고요");
        ((EditText) main.findViewById(R.id.et_password)).setText("minho456");
        // The detail typed above is under ten characters, so confirming only shows the length
        // alert and member 1002 stays on the server.
        tap(main, R.id.ib_confirm);
        assertEquals("탈퇴 사유를 10자 이상 적어 주세요. 서비스 개선에 참고하겠습니다.", shadowOf(latestAlert()).getMessage().toString());
        assertNotNull(server.state().member(1002));

        ((EditText) main.findViewById(R.id.et_detail_content)).setText("당분간 일이 바빠서 쉬려고 합니다");
        // A longer detail passes the check. The confirm alert's positive button then deletes the
        // member, and settle returns the next activity's intent, which must name LoginActivity.
        tap(main, R.id.ib_confirm);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = StartApp.settle(app);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(server.state().member(1002));
        assertEquals(5, server.state().withdrawals.get(0).get("reason_code").getAsInt());
    }

    @Test
    public void aMemberWithLikesNotAnsweredIsOfferedAPresentInstead() throws Exception {
        MainActivity main = openSignOutDetail("jiwoo@someday.example", "someday123");
        tap(main, R.id.ib_reason);
        // Choosing the third reason sends member 1001 to DontLeaveFragment instead of finishing on
        // the detail form.
        shadowOf(latestAlert()).clickOnItem(2);
        StartApp.settle(app);
        assertTrue(main.getShownFragment() instanceof DontLeaveFragment);

        tap(main, R.id.TV_take_present);
        // The page's heart pack (50 and 10 more) and its items, held from today.
        assertEquals(90, server.state().member(1001).hearts);
        // All three 30-day items must be among the member's item keys; other keys may also be
        // present.
        assertTrue(server.state().member(1001).items.keySet().containsAll(java.util.List.of("power_search_30_day", "ideal_type_setting_30_day", "no_miss_30_day")));
        assertEquals("감사합니다! 해당 아이템과 하트를 바로 선물해 드렸습니다.", shadowOf(latestAlert()).getMessage().toString());
    }
}
