/*
 * Checks holding from the more tab's account settings. Picking a period and confirming with the
 * password stores the hold on member 1002's server profile. Opening the same row again offers
 * release, which returns the member's state and restores the row's label. The helper taps a view
 * and lets the app settle.
 */
package app.profile;

import static org.junit.Assert.assertEquals;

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

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

/** Holding from the more tab's account settings: a period stored on the member, then released from the same row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HoldingRequestFragmentTest {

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

    private void tap(MainActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        StartApp.settle(app);
    }

    @Test
    public void aHoldingIsStoredOnTheMemberAndReleased() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        tap(main, R.id.lly_tab_more);
        tap(main, R.id.lly_account_setting);
        tap(main, R.id.lly_holding_request);
        tap(main, R.id.ib_holding_time);
        // The period list's second item is expected to be 14 days.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("14일", ((TextView) main.findViewById(R.id.tv_holding_time)).getText().toString());
        ((EditText) main.findViewById(R.id.et_password)).setText("minho456");
        tap(main, R.id.ib_confirm);

        JsonObject member = server.state().member(1002).profile;
        // The test expects join_state 3 while held and the period stored as the string "14".
        assertEquals(3, member.get("join_state").getAsInt());
        assertEquals("14", member.get("holding_duration").getAsString());

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
        tap(main, R.id.lly_tab_more);
        tap(main, R.id.lly_account_setting);
        tap(main, R.id.lly_holding_request);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
        // The same profile object is read again, because the server changes it in place.
        // join_state is back to 2.
        assertEquals(2, member.get("join_state").getAsInt());
        assertEquals(app.getString(R.string.holding_request), ((TextView) main.findViewById(R.id.holding)).getText().toString());
    }
}
