/*
 * Checks the store page, registered as page_5, against a fresh stub server per test. One test
 * gathers the product rows, then switches to the second tab and gathers the owned rows from the
 * BuyTabFragment's child fragment. The other walks three usage-guide steps, reopening the store's
 * second tab before each one, then checks that the last button shows and that hearts rose by five.
 * collectRows walks the shown views and builds every ListView adapter row, so rows off screen
 * count too; collectVisible gathers a row's visible texts.
 */
package app.renvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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

import java.util.ArrayList;
import java.util.List;

import app.util.AppState;
import stubserver.StubServer;

/** The store tab (page 5): the product list and the owned items, from the stub server's store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BuyTabFragmentTest {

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
    public void theStoreTabListsTheProductsAndTheOwnedTabTheMembersItems() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        main.findViewById(R.id.lly_tab_store).performClick();
        StartApp.settle(app);
        List<String> products = new ArrayList<>();
        // Rows come from the whole window, so the rows of every shown list end up in one list.
        collectRows(main.getWindow().getDecorView(), products);

        main.findViewById(R.id.ib_tab2).performClick();
        StartApp.settle(app);
        List<String> owned = new ArrayList<>();
        // fragments[1] is the owned tab's fragment, and only its view is searched.
        collectRows(((BuyTabFragment) main.getSupportFragmentManager().findFragmentByTag("page_5")).fragments[1].getView(), owned);

        assertTrue(products.toString(), products.contains("좋아요 90일"));
        assertEquals(products.toString(), 1, java.util.Collections.frequency(products, "파워 검색 30일"));    // her own sku alone
        assertTrue(products.toString(), products.contains("5,500원"));
        assertTrue(owned.toString(), owned.contains("좋아요 30일"));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.iv_tab2_line).getVisibility());    // the owned tab marked
    }

    @Test
    public void theUsageGuidesStepsEachBackInTheStoreRevealItsLastButtonAndRewardOnce() throws Exception {
        AppState.wordList = null;    // the steps a member took, kept by the app (static)
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // Hearts are read after sign-in, so only what the steps add is measured.
        int hearts = server.state().member(1002).hearts;
        // Each step is reached from a freshly opened second tab, since tapping a step opens its
        // page over the store.
        for (int step : new int[]{R.id.ABtn_review_3, R.id.ABtn_review_4, R.id.ABtn_review_5}) {
            main.findViewById(R.id.lly_tab_store).performClick();
            StartApp.settle(app);
            main.findViewById(R.id.ib_tab2).performClick();
            StartApp.settle(app);
            main.findViewById(step).performClick();    // each step opens its page over the store
            StartApp.settle(app);
        }
        main.findViewById(R.id.lly_tab_store).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_tab2).performClick();
        StartApp.settle(app);

        // After the three steps the sixth button must be shown, and the balance must be exactly
        // five above the reading taken after sign-in.
        assertTrue(main.findViewById(R.id.ABtn_review_6).isShown());
        assertEquals(hearts + 5, server.state().member(1002).hearts);
    }

    /** The texts of every row of the shown lists, as they show when scrolled to. */
    private static void collectRows(android.view.View view, List<String> texts) {
        // A hidden branch is skipped whole, so lists in the tab that is not shown add nothing.
        if (!view.isShown()) return;
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            // getView with a null convertView builds each row fresh from the adapter, so rows that
            // were never laid out are included.
            for (int i = 0; i < list.getCount(); i++) collectVisible(list.getAdapter().getView(i, null, list), texts);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectRows(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void collectVisible(android.view.View view, List<String> texts) {
        // This checks getVisibility instead of isShown, because rows built from the adapter have
        // no parent and isShown would be false for them.
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        // A TextView adds its text; a GONE or INVISIBLE view drops its whole subtree.
        if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectVisible(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }
}
