/*
 * Signs in, opens the companies-to-avoid form from the my tab, types three names with one
 * repeated, and confirms. The first confirm raises a dialog whose positive button empties the
 * repeated third field. The second confirm saves the list. The server's list for member 1002 then
 * holds each name once, in the order typed. Leaving the form and reopening it shows the saved
 * names again.
 */
package app.profile;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** The companies to avoid, from the my tab's 지인 만나지 않기: a repeated name cleared, the list kept on the server and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MeetPreventCompanyFragmentTest {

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
     * Settles after every click, so the next findViewById sees the page the click led to.
     */
    private void tap(MainActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        StartApp.settle(app);
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void theCompaniesAreKeptOnTheServerEachOnce() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        tap(main, R.id.lly_tab_my);
        tap(main, R.id.lly_friend_meet_prevent);
        tap(main, R.id.tv_company);
        type(main, R.id.et_name1, "썸데이랩");
        type(main, R.id.et_name2, "한빛전자");
        type(main, R.id.et_name3, "썸데이랩");
        tap(main, R.id.ib_confirm);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The repeated name in field 3 is emptied.
        assertEquals("", ((EditText) main.findViewById(R.id.et_name3)).getText().toString());

        tap(main, R.id.ib_confirm);
        // Maps each stored record to its "company" value. The order must match the fields: 썸데이랩,
        // then 한빛전자.
        assertEquals(List.of("썸데이랩", "한빛전자"), server.state().meetPreventCompanies.get(1002).stream().map(r -> r.get("company").getAsString()).collect(Collectors.toList()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
        // Back leaves the form, and tv_company reopens it. Field 2 showing 한빛전자 shows the saved
        // list was loaded again.
        main.onBackPressed();
        StartApp.settle(app);
        tap(main, R.id.tv_company);
        assertEquals("한빛전자", ((EditText) main.findViewById(R.id.et_name2)).getText().toString());
    }
}
