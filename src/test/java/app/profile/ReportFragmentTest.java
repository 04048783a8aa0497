/*
 * Robolectric tests of reporting a member, run against a stub server that is started before each
 * test and stopped after it. Each test signs in, opens a profile by tapping the home's card, and
 * opens the report page from that profile's action bar. Two tests then fill the reason and text
 * and confirm, and check the report stored in server state or the home shown after a block. The
 * third goes back and checks that the profile is shown again.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Reporting a member from their profile (opened from a card on the home): the reason and text kept on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReportFragmentTest {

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
     * Casts the latest dialog, so it throws if the latest one is not an AlertDialog.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void aReportIsKeptOnTheServer() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_ab_right).performClick();
        StartApp.settle(app);
        assertTrue(main.getShownFragment() instanceof ReportFragment);

        // Confirming before a reason is chosen shows a request to pick one, and nothing is sent.
        main.findViewById(R.id.ib_confirm).performClick();
        assertEquals(app.getString(R.string.please_select_report_reason), shadowOf(latestAlert()).getMessage().toString());
        main.findViewById(R.id.ib_reason).performClick();
        // The item at position 7 shows as 기타, and the server stores it as reason code 6.
        shadowOf(latestAlert()).clickOnItem(7);
        assertEquals("기타", ((TextView) main.findViewById(R.id.tv_reason)).getText().toString());
        ((EditText) main.findViewById(R.id.et_content)).setText("약속 장소에 나오지 않았어요.");
        main.findViewById(R.id.ib_confirm).performClick();
        // The first positive button confirms the send. After the settle, the latest dialog is the
        // result message.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);

        JsonObject report = server.state().reports.get(0);
        // The reported member is the one whose card was tapped on the home.
        assertEquals(1001, report.get("partner_no").getAsInt());
        assertEquals(6, report.get("reason_code").getAsInt());
        assertEquals("약속 장소에 나오지 않았어요.", report.get("message").getAsString());
        assertEquals("신고가 접수되었습니다. 검토 후 알림으로 결과를 알려드릴게요.", shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void aBlockTakesTheMembersCardOffTheHome() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.ib_background).performClick();    // 지우's card
        StartApp.settle(app);
        main.findViewById(R.id.ib_ab_right).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_reason).performClick();
        // The block choice sends the same way as a report, then its result dialog is confirmed as
        // well.
        shadowOf(latestAlert()).clickOnItem(6);    // 차단하기
        ((EditText) main.findViewById(R.id.et_content)).setText("더 이상 연락을 원하지 않아요.");
        main.findViewById(R.id.ib_confirm).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);

        java.util.List<String> texts = new java.util.ArrayList<>();
        // Gathers the texts of the shown fragment's views. The blocked member's name must be gone
        // while the other card's name remains.
        StartApp.collectTexts(main.getShownFragment().getView(), texts);
        assertTrue(texts.toString(), texts.contains("서연") && !texts.contains("지우"));
        // The title shows that the home is on screen again.
        assertEquals("오늘의 썸", ((TextView) main.findViewById(R.id.tv_ab_title)).getText().toString());
    }

    @Test
    public void backFromTheReportPageTheProfileIsShownAgain() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_ab_right).performClick();
        StartApp.settle(app);
        main.onBackPressed();    // the profile's view and its tabs' views are made again
        StartApp.settle(app);

        assertTrue(main.getShownFragment() instanceof ProfileFragment);
        // isShown requires the tab label and all its parents to be visible, so the rebuilt tab
        // views are really on screen.
        assertTrue(main.findViewById(R.id.tv_tab1).isShown());
    }
}
