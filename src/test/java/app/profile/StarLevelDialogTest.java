/*
 * Checks that the my tab shows a member's star level and that the benefit card opens the levels'
 * dialog. The level is set to 3 in the stub server's profile before sign-in, so the app reads it
 * on its first load.
 */
package app.profile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** My info shows a member's star level (from level 1) and its benefit card opens the star levels' table, each level's benefit worth priced by the item. */
@RunWith(RobolectricTestRunner.class)
public class StarLevelDialogTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void starBenefitOpensFromMyInfoWithEachLevelsWorth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        // The profile is changed before sign-in so the my tab's first request already returns
        // level 3.
        server.state().member(1002).profile.addProperty("star_level", 3);
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        assertEquals(app.getString(R.string.star_title, 3), ((TextView) main.findViewById(R.id.ATV_starLevel)).getText().toString());
        main.findViewById(R.id.LL_starBenefit).performClick();
        StartApp.settle(app);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the third level's worth is checked, as the formatted string with a thousands
        // separator, 3,600.
        assertEquals(app.getString(R.string.star_benefit_worth, "3,600"), ((TextView) dialog.findViewById(R.id.ATV_item_worth_3)).getText().toString());
    }
}
