/*
 * Checks the member's charm rate page, tagged page_23 and opened from the my tab while signed in
 * as jiwoo. Two stored rates are seeded on member 1001 for every test. With the charm point item
 * the page shows the figures on two tabs. Without the item the score is hidden and the item is
 * offered in a dialog.
 */
package app.profile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.StubServer;

/** My charm rate page (page 23), opened from my info as a signed-in member taps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CharmRateFragmentTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        // Seeds two rates that pair member 1001 with 1002 and with 1003, valued 7 and 9. The first
        // tab is expected to show only the 7, and the second tab both.
        server.state().charmRates.put(List.of(1002, 1001), 7);
        server.state().charmRates.put(List.of(1003, 1001), 9);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in, opens the my tab and then the charm rate row. The page is then looked up by its
     * fragment tag, page_23.
     */
    private View openMyCharmRate() throws Exception {
        main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_charm_rate).performClick();
        StartApp.settle(app);
        return main.getSupportFragmentManager().findFragmentByTag("page_23").getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theRatesReceivedMakeTheCharmFiguresFromMenAndFromAll() throws Exception {
        // Gives member 1001 the charm point item with a future expiry date, so the scores are
        // shown.
        server.state().member(1001).items.put("our_charm_point_30_day", "2030-01-31");
        View page = openMyCharmRate();
        // One rate of 7 gives 7.0, and all of it, 100%, in the percent4 row.
        assertEquals("7.0", text(page, R.id.tv_rating));
        assertEquals("100%", text(page, R.id.tv_percent4));

        page.findViewById(R.id.ib_tab2).performClick();
        StartApp.settle(app);
        // The second tab counts both rates: (7 + 9) / 2 = 8.0. Each rate is 1 of 2, 50%, in the
        // percent4 and percent5 rows.
        assertEquals("8.0", text(page, R.id.tv_rating));
        assertEquals("50%", text(page, R.id.tv_percent4));
        assertEquals("50%", text(page, R.id.tv_percent5));
    }

    @Test
    public void withoutTheCharmPointItemTheScoreIsHiddenAndTheItemOffered() throws Exception {
        View page = openMyCharmRate();
        // Without the item the rating shows "?", and the latest alert offers the item. Its text is
        // read from the framework's message view.
        assertEquals("?", text(page, R.id.tv_rating));
        assertEquals(app.getString(R.string.charm_buy_item),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
