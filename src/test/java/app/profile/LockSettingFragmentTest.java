/*
 * Tests the PIN lock three ways: setting it from the more tab and being asked for it on the next
 * launch, unlocking after three wrong PINs with a PIN taken from the mail, and turning a set lock
 * off. Two tests seed lock_on and lock_password in member 1002's server profile before signing in.
 * tapPin presses number pad buttons through DIGITS. StartApp.settle follows each step so that
 * dialogs and server calls finish before the assertions.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.LockActivity;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The PIN lock: set from the more tab's lock button, then asked for by LockActivity when the app starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LockSettingFragmentTest {

    /**
     * The array is indexed by digit value, so DIGITS[3] is R.id.number_3. tapPin depends on this
     * order.
     */
    private static final int[] DIGITS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};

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

    private static void tapPin(Activity screen, String pin) {
        // digit - '0' turns '2' into 2. A character that is not a digit gives an index outside
        // 0..9 and throws ArrayIndexOutOfBoundsException.
        for (char digit : pin.toCharArray()) screen.findViewById(DIGITS[digit - '0']).performClick();
    }

    @Test
    public void aPinSetAsksForItAtTheNextStartAndRefusesAWrongOne() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_lock_setting).performClick();
        // The same PIN is tapped twice before settling. Afterwards the server must hold lock_on
        // true and lock_password "2580", and the button must show as selected.
        tapPin(main, "2580");
        tapPin(main, "2580");
        StartApp.settle(app);

        assertTrue(server.state().member(1002).profile.get("lock_on").getAsBoolean());
        assertEquals("2580", server.state().member(1002).profile.get("lock_password").getAsString());
        assertTrue(main.findViewById(R.id.ib_lock_setting).isSelected());

        // Simulates a fresh launch. The intent settle returns after the intro builds MainActivity,
        // and the intent returned after that must target LockActivity.
        Robolectric.buildActivity(IntroActivity.class).setup();
        Intent next = StartApp.settle(app);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent lock = StartApp.settle(app);
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        LockActivity screen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();

        // A wrong PIN must show no_match_password in the latest dialog and leave the lock screen
        // open.
        tapPin(screen, "1111");
        StartApp.settle(app);
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.no_match_password)));
        assertFalse(screen.isFinishing());

        ((CustomDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        tapPin(screen, "2580");
        StartApp.settle(app);
        assertTrue(screen.isFinishing());
        // The right PIN finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void threeWrongPinsOfferANewPinByMailThatUnlocks() throws Exception {
        server.state().member(1002).profile.addProperty("lock_on", true);
        server.state().member(1002).profile.addProperty("lock_password", "2580");
        StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // Built without an intent, straight after sign-in, with the lock seeded on the server.
        LockActivity screen = Robolectric.buildActivity(LockActivity.class).setup().get();
        // Three wrong tries, each settled. After the third, the latest dialog's positive button
        // asks for the mail.
        for (int i = 0; i < 3; i++) {
            tapPin(screen, "1111");
            StartApp.settle(app);
        }
        ((CustomDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StartApp.settle(app);
        // The last entry in sentMail is the mail just sent. It must go to the signed-in address.
        String mail = server.state().sentMail.get(server.state().sentMail.size() - 1);
        assertTrue(mail, mail.startsWith("MAIL to minho@someday.example"));
        ((CustomDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StartApp.settle(app);
        assertFalse(screen.isFinishing());

        // The mail's last four characters are tapped as the PIN, and they must unlock the screen.
        tapPin(screen, mail.substring(mail.length() - 4));
        StartApp.settle(app);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLockButtonTurnsASetLockOff() throws Exception {
        server.state().member(1002).profile.addProperty("lock_on", true);
        server.state().member(1002).profile.addProperty("lock_password", "2580");
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        assertTrue(main.findViewById(R.id.ib_lock_setting).isSelected());

        // With the lock on, the same button turns it off: it becomes unselected, and the server
        // stores lock_on false and an empty lock_password.
        main.findViewById(R.id.ib_lock_setting).performClick();
        StartApp.settle(app);
        assertFalse(main.findViewById(R.id.ib_lock_setting).isSelected());
        assertFalse(server.state().member(1002).profile.get("lock_on").getAsBoolean());
        assertEquals("", server.state().member(1002).profile.get("lock_password").getAsString());
    }
}
