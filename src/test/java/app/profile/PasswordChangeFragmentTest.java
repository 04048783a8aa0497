/*
 * Changes the signed-in member's password through the account settings and checks both the stub
 * server's stored value and the login kept in preferences. The setup walks from the home through
 * the more tab and the account settings to the password page, running its own idle loop between
 * clicks. submit fills the three fields and confirms. The tests then read the texts of the latest
 * dialog and compare the server's password to the SHA-1 hex of the new one.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.PurchasePrefs;
import stubserver.StubServer;

/** The password change, reached from the home through the more tab and the account settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PasswordChangeFragmentTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void openPasswordChange() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_more).performClick();
        idle();
        main.findViewById(R.id.lly_account_setting).performClick();
        idle();
        main.findViewById(R.id.lly_password_change).performClick();
        idle();
    }

    /** Runs the main looper a short while, with the network's answers arriving. */
    private static void idle() throws InterruptedException {
        // Twenty rounds of 100 ms looper time plus 50 ms real sleep give about one second of wall
        // time and two seconds of looper time, enough for the network threads to post answers that
        // the looper then runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The fields are filled in order: current password, new password, new password repeated; the
     * confirm button sends them.
     */
    private void submit(String current, String new1, String new2) throws Exception {
        ((EditText) main.findViewById(R.id.et_current_password)).setText(current);
        ((EditText) main.findViewById(R.id.et_new_password1)).setText(new1);
        ((EditText) main.findViewById(R.id.et_new_password2)).setText(new2);
        main.findViewById(R.id.ib_confirm).performClick();
        idle();
    }

    /**
     * The server holds the password as a hex SHA-1 digest, so comparisons go through
     * AppUtils.sha1Hex.
     */
    private String serverPassword() {
        return server.state().member(1002).profile.get("password").getAsString();
    }

    @Test
    public void rightOldPasswordChangesItOnTheServerAndInTheStoredLogin() throws Exception {
        submit("minho456", "newpass77", "newpass77");

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // collectTexts gathers the texts in the dialog's view tree, so the message is found
        // without knowing its view id.
        StartApp.collectTexts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.change_password_confirm)));
        // The server already has the new password before the dialog is dismissed.
        assertEquals(AppUtils.sha1Hex("newpass77"), serverPassword());
        // button1 is the dialog's positive button; the stored login is checked after it is
        // pressed.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        // PurchasePrefs keeps the stored login's password, also as SHA-1 hex; the empty default
        // makes a missing key fail the check.
        assertEquals(AppUtils.sha1Hex("newpass77"), new PurchasePrefs(app).getPrefs().getString("password", ""));
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheServerKeepsTheOldOne() throws Exception {
        // The digest is read before the attempt, so the check does not depend on its value.
        String before = serverPassword();
        submit("wrong999", "newpass77", "newpass77");

        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        // The refusal text is no_match_current_password, shown in the latest dialog.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.no_match_current_password)));
        assertEquals(before, serverPassword());
    }
}
