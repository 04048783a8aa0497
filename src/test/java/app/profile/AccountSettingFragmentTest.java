/*
 * Opens the account settings from the more tab as member 1001 and works the examples dialog, whose
 * rows come from the server's status examples. The first test counts the seven default rows, taps
 * the third, accepts the offer dialog that follows and checks that the server gave member 1001 the
 * item. The second adds one more example to the server before sign-in, taps it as the last row and
 * checks that a dialog with a confirm button still opens.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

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

import stubserver.StubServer;

/** The account page's "what is hard" examples (a female member): one tapped leads to the present the server's answer offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AccountSettingFragmentTest {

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

    @Test
    public void anIdealTypeExampleWithoutTheItemGivesTheItem() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_account_setting).performClick();
        StartApp.settle(app);

        // The examples dialog is the newest one; its container holds one child per example the
        // server lists, seven by default.
        ViewGroup examples = ShadowDialog.getLatestDialog().findViewById(R.id.LL_example_container);
        assertEquals(7, examples.getChildCount());
        // Index 2 is the third example, whose text must be the ideal-type line before it is
        // tapped.
        TextView idealType = examples.getChildAt(2).findViewById(R.id.ABtn_example);
        assertEquals("이상형이 아닌 분이 소개돼요", idealType.getText().toString());
        idealType.performClick();
        StartApp.settle(app);

        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer dialog's subtitle must start with the gift sentence for the ideal-type setting
        // item.
        assertTrue(((TextView) offer.findViewById(R.id.ATV_sub_title)).getText().toString().startsWith("이상형 설정 아이템을 선물해드릴게요."));
        offer.findViewById(R.id.ABtn_confirm).performClick();
        StartApp.settle(app);
        // Confirming the offer makes the server add the ideal_type_setting_30_day item to member
        // 1001.
        assertTrue(server.state().member(1001).items.containsKey("ideal_type_setting_30_day"));
    }

    @Test
    public void anExampleTheAppHasNoTextForStillOpensItsDialog() throws Exception {
        com.google.gson.JsonObject example = new com.google.gson.JsonObject();
        example.addProperty("code", 8);
        example.addProperty("text", "다른 이유가 있어요");
        example.add("bold_arr", new com.google.gson.JsonArray());
        // Added before sign-in so the dialog built afterwards lists it last; with an empty
        // bold_arr its text must appear exactly as sent.
        server.state().statusExamples.add(example);
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_account_setting).performClick();
        StartApp.settle(app);

        ViewGroup examples = ShadowDialog.getLatestDialog().findViewById(R.id.LL_example_container);
        // The last child is the example just added.
        TextView other = examples.getChildAt(examples.getChildCount() - 1).findViewById(R.id.ABtn_example);
        assertEquals("다른 이유가 있어요", other.getText().toString());
        other.performClick();
        StartApp.settle(app);

        // A confirm button in the newest dialog shows that a dialog opened for this example too.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ABtn_confirm) != null);
    }
}
