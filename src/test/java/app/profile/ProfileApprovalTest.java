/*
 * Sets join_state, and for the dormant case suspend_type, on member 1002's profile in a stub
 * server before signing in, then checks which approval fragment the home shows. Each test starts
 * its own server because the profile must be changed before the sign-in; the shared teardown stops
 * it. The cases are a member waiting with a countdown, a member held off, and a dormant member
 * whose comeback reward restores approval.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

/** The pages a member waiting for, or held off from, profile approval is routed to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileApprovalTest {

    /**
     * Taken when the test instance is built; each test starts its own server.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void memberWaitingForApprovalSeesTheStandbyCountdownAlsoFromTheHomeTab() throws Exception {
        server = StartApp.startServer(app);
        // With join_state 0 the sign-in lands on ProfileApprovalStandbyFragment, as checked below.
        server.state().member(1002).profile.addProperty("join_state", 0);
        // Photo registration two hours ago, written in the yyyy-MM-dd HH:mm:ss local time format;
        // 3600_000 ms is one hour.
        String twoHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600_000L));
        server.state().member(1002).profile.addProperty("photo_reg_date", twoHoursAgo);
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");

        assertTrue(main.getShownFragment() instanceof ProfileApprovalStandbyFragment);
        assertEquals("프로필 승인 대기중!", ((TextView) main.findViewById(R.id.tv_join_state)).getText().toString());
        String remain = ((TextView) main.findViewById(R.id.tv_remain_time)).getText().toString();
        // Two hours after registration the countdown reads in the 21 or 22 hour range; accepting
        // both starts allows for seconds passing during the run.
        assertTrue(remain, remain.startsWith("21:") || remain.startsWith("22:"));

        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        // After a trip to the my tab, the home tab shows the standby page again, so the home tab
        // is redirected as well.
        main.findViewById(R.id.lly_tab_home).performClick();
        StartApp.settle(app);
        assertTrue(main.getShownFragment() instanceof ProfileApprovalStandbyFragment);
    }

    @Test
    public void suspendedMemberIsRoutedToTheHoldoffPage() throws Exception {
        server = StartApp.startServer(app);
        // join_state 4 routes the sign-in to ProfileApprovalHoldoffFragment.
        server.state().member(1002).profile.addProperty("join_state", 4);
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");

        assertTrue(main.getShownFragment() instanceof ProfileApprovalHoldoffFragment);
    }

    @Test
    public void dormantMemberTakesTheComebackPresentAndIsApprovedAgain() throws Exception {
        server = StartApp.startServer(app);
        // join_state 1 together with suspend_type 3 makes the sign-in show
        // ProfileApprovalStopFragment and the comeback popup.
        server.state().member(1002).profile.addProperty("join_state", 1);
        server.state().member(1002).profile.addProperty("suspend_type", 3);
        // The heart count is read first, so the reward is checked as a difference.
        int hearts = server.state().member(1002).hearts;
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        assertTrue(main.getShownFragment() instanceof ProfileApprovalStopFragment);

        AlertDialog comeback = ShadowAlertDialog.getLatestAlertDialog();    // the server's user_sleep popup
        comeback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);

        // Taking the present adds 20 hearts and sets join_state to 2 on the server.
        assertEquals(hearts + 20, server.state().member(1002).hearts);
        assertEquals(2, server.state().member(1002).profile.get("join_state").getAsInt());
    }
}
