/*
 * Opens the item page, page 6, by passing a sku argument to navigateToPage, and checks it against
 * a fresh stub server per test. The buy tests tap buy, then read the member's hearts and items on
 * the server and the app's static UserInfo. The other tests check the texts laid out for the
 * like_once and power-search item pages. openItemPage signs in, navigates with the sku and
 * settles, and buyFromItemPage taps buy on top of that.
 */
package app.renvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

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

import java.util.ArrayList;
import java.util.List;

import model.OwnedItem;
import app.util.UserInfo;
import stubserver.ServerState;
import stubserver.StubServer;

/** The store's item page (page 6): buying an item with hearts against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ItemBuyFragmentTest {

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

    /** Logs in with the stored login, opens the home, then the item page of sku. */
    private MainActivity openItemPage(String email, String password, String sku) throws Exception {
        MainActivity main = StartApp.signInToHome(app, email, password);
        // The page takes its item from the sku string in this Bundle.
        Bundle args = new Bundle();
        args.putString("sku", sku);
        main.navigateToPage(6, args);
        StartApp.settle(app);
        return main;
    }

    /** The item page of sku, with buy tapped. */
    private MainActivity buyFromItemPage(String email, String password, String sku) throws Exception {
        MainActivity main = openItemPage(email, password, sku);
        main.findViewById(R.id.ib_buy).performClick();
        StartApp.settle(app);
        return main;
    }

    @Test
    public void buyingWithHeartsLowersTheBalanceAndListsTheItemAsOwned() throws Exception {
        buyFromItemPage("jiwoo@someday.example", "someday123", "like_90_day");

        ServerState.Member member = server.state().member(1001);
        // After the purchase the server holds 10 hearts and the new item key for member 1001.
        assertEquals(10, member.hearts);
        assertTrue(member.items.containsKey("like_90_day"));
        // UserInfo is static app state: progressStep must read 10, and dateRanges must list an
        // OwnedItem with the new sku.
        assertEquals(10, UserInfo.progressStep);
        List<String> owned = new ArrayList<>();
        // dateRanges holds plain objects, so each one is cast to OwnedItem to read its sku.
        for (Object item : UserInfo.dateRanges) owned.add(((OwnedItem) item).sku);
        assertTrue(owned.toString(), owned.contains("like_90_day"));
    }

    @Test
    public void buyingWithTooFewHeartsIsRefusedWithTheAppsMessage() throws Exception {
        buyFromItemPage("minho@someday.example", "minho456", "like_90_day");

        List<String> texts = new ArrayList<>();
        // The refusal appears in a dialog, so texts are gathered from the dialog's window and not
        // the activity's.
        StartApp.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("해당 아이템 구매시 필요한 하트가 부족합니다.\n하트를 충전해 주세요."));
        ServerState.Member member = server.state().member(1002);
        // The balance stays at 5 and no item is added, so nothing on the server changes.
        assertEquals(5, member.hearts);
        assertTrue(!member.items.containsKey("like_90_day"));
    }

    @Test
    public void theLikeOncePageComparesItWithTheThirtyDayItem() throws Exception {
        MainActivity main = openItemPage("minho@someday.example", "minho456", "like_once");

        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        // The like_once page must show its own price, the 30-day price and the line comparing the
        // two.
        assertTrue(texts.toString(), texts.contains("1,100원") && texts.contains("4,900원")
                && texts.contains("좋아요를 5번 이상 보낸다면 30일 이용권이 더 이득이에요."));
    }

    @Test
    public void aWomansPowerSearchPageOffersHerOwnThirtySixtyAndNinetyDayItemsThirtyFirst() throws Exception {
        MainActivity main = openItemPage("jiwoo@someday.example", "someday123", "power_search_30_day_f");
        // The header is read before any tap, so it shows the page's own 30-day item.
        String first = header(main);
        main.findViewById(R.id.LL_x_3).performClick();    // her 90-day row shows its description too

        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        assertEquals("파워 검색 30일 5,500원", first);
        // After the 90-day row is tapped, the header switches to that row's name and price.
        assertEquals("파워 검색 90일 13,200원", header(main));
        assertTrue(texts.toString(), texts.containsAll(List.of("30일", "60일", "90일")));
    }

    /**
     * Joins the name and the price with one space, the form the assertions compare against.
     */
    private static String header(MainActivity main) {
        return ((android.widget.TextView) main.findViewById(R.id.tv_name)).getText() + " "
                + ((android.widget.TextView) main.findViewById(R.id.tv_price)).getText();
    }
}
