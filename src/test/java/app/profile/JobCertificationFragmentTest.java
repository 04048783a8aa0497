/*
 * Signs in a member whose server profile carries a company name and opens page 19. From there it
 * asks for a code mailed to a work address. It then confirms twice: first with a code that cannot
 * match, then with the mailed one. The code is read from the stub server's sentMail log. The
 * member's is_job_cert flag is checked after each attempt.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** J03: the job certification by a code mailed to the company address, from the certification page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class JobCertificationFragmentTest {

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

    @Test
    public void theMailedCodeCertifiesTheJobAndAWrongCodeIsRefused() throws Exception {
        server.state().member(1002).profile.addProperty("company_name", "썸데이");  // the login fills UserInfo.companyName
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.navigateToPage(19, null);
        StartApp.settle(app);

        main.findViewById(R.id.ib_job_cert).performClick();
        StartApp.settle(app);
        ((EditText) main.findViewById(R.id.et_mail)).setText("minho@company.example");
        main.findViewById(R.id.ib_certinum_recv).performClick();
        StartApp.settle(app);
        // The first mail must read "address: ...[NNNNNN]". Because .* is greedy, group 1 captures
        // the last six-digit bracket on the line.
        Matcher mailed = Pattern.compile("minho@company.example: .*\\[(\\d{6})\\]").matcher(server.state().sentMail.get(0));
        assertTrue(mailed.find());

        EditText code = main.findViewById(R.id.et_certi_num);
        // Picks a wrong code that is sure to differ: 111111 if the mailed code is 000000, else
        // 000000.
        code.setText(mailed.group(1).equals("000000") ? "111111" : "000000");
        main.findViewById(R.id.ib_confirm).performClick();
        StartApp.settle(app);
        assertEquals(app.getString(R.string.no_matched_certi_code), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused code must leave the server flag false.
        assertFalse(server.state().member(1002).profile.get("is_job_cert").getAsBoolean());

        // The same field is reused, and setText replaces the wrong code with the mailed one.
        code.setText(mailed.group(1));
        main.findViewById(R.id.ib_confirm).performClick();
        StartApp.settle(app);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.you_completed_job_cert), shadowOf(done).getMessage().toString());
        assertTrue(server.state().member(1002).profile.get("is_job_cert").getAsBoolean());
    }
}
