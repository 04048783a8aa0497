/*
 * Drives the charging station's heart-buying tab in MainActivity under Robolectric, against a stub
 * server that is started fresh before each test. Each test then checks member 1001's heart count
 * and the server's set of granted purchase tokens. The tests differ in how the purchase is set up:
 * BillingClient gets no purchase, BillingClient.setTestPurchase supplies one, the server already
 * holds the token, or a bound purchase service host sends the tap down the store's path. Two
 * history tests instead open the third tab and read the rows the server's heart history yields.
 * Shared helpers sign in, navigate and call StartApp.settle after each step, so assertions run
 * once that work is done.
 */
package app.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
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

import app.util.Logger;
import com.lanrania.extern.iap.PurchaseServiceHost;
import stubserver.StubServer;

/** The charging station's heart packs (page 7) bought through the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BuyHeartFragmentTest {

    private Application app;
    /**
     * A new server per test means member 1001's hearts start at the 30 the assertions expect, and
     * the token set starts empty unless a test adds to it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
    }

    @After
    public void stopServer() {
        server.stop();
        // Logger.verbose is static and the store-build test switches it off, so it is set back
        // here to keep that setting from carrying into later tests.
        Logger.verbose = true;
    }

    /** Logs jiwoo in with the stored login and opens the charging station. */
    private MainActivity openChargingStation() throws Exception {
        // The assertions read member 1001 on the server, so they rely on this stored login being
        // that member.
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        main.navigateToPage(7, null);
        StartApp.settle(app);
        return main;
    }

    /** Taps the first heart pack of the charging station's buy tab. */
    private MainActivity tapFirstHeartPack() throws Exception {
        MainActivity main = openChargingStation();
        List<View> packs = new ArrayList<>();
        // Collects every shown view with the pack background id across the whole window in tree
        // order, so index 0 is the first pack laid out.
        find(main.getWindow().getDecorView(), R.id.ib_background, packs);
        // Fails with a clear assertion when no pack has rendered, instead of an index error on
        // get(0).
        assertFalse(packs.isEmpty());
        packs.get(0).performClick();
        StartApp.settle(app);
        return main;
    }

    /**
     * Depth-first walk that adds each shown view with the given id; a matching ViewGroup is still
     * descended into, so nested matches are collected too, and found stays empty when nothing
     * matches.
     */
    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    @Test
    public void aHeartPackThroughTheBillingStandInEndsUnpaidWithNoHeartsAdded() throws Exception {
        tapFirstHeartPack();

        // With no test purchase set, the flow ends unpaid: hearts stay at the starting 30 and no
        // token reaches the server.
        assertEquals(30, server.state().member(1001).hearts);
        assertTrue(server.state().grantedPurchaseTokens.isEmpty());
    }

    @Test
    public void aPurchaseTheTestSetsIsConsumedVerifiedByTheServerAndAddsTheHearts() throws Exception {
        // The purchase carries token-1 for the heart_30 product; the app is expected to pass this
        // token to the server, which grants it.
        BillingClient.setTestPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"heart_30\",\"purchaseTime\":1765900000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "signature"));
        MainActivity main = tapFirstHeartPack();

        // Worked numbers: the starting 30 plus this pack's 30 gives 60, and token-1 is then in the
        // granted set.
        assertEquals(60, server.state().member(1001).hearts);
        assertTrue(server.state().grantedPurchaseTokens.contains("token-1"));
        List<String> texts = new ArrayList<>();
        // The latest dialog is the payment result, and its text must include the app's
        // payment_complete string.
        StartApp.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.payment_complete)));
        texts.clear();
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("내 하트 60개"));    // the station's header
    }

    @Test
    public void theHistoryTabListsTheServersHeartHistoryNewestFirst() throws Exception {
        MainActivity main = openChargingStation();
        // The third tab holds the heart history, which is listed only after settling.
        main.findViewById(R.id.ib_tab3).performClick();
        StartApp.settle(app);

        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        // indexOf gives tree order, so saved > used means the used entry is drawn above the saved
        // one; the -10 and +5 texts show the signed amounts of the two rows.
        int used = texts.indexOf("좋아요 30일"), saved = texts.indexOf("출석 체크");
        assertTrue(texts.toString(), used >= 0 && saved > used && texts.contains("-10") && texts.contains("+5"));
    }

    @Test
    public void aHistoryRowWithoutADateIsListed() throws Exception {
        // A history row with an empty date string goes straight into the server's list, to check
        // that it is neither dropped nor breaks the rows after it.
        com.google.gson.JsonObject row = new com.google.gson.JsonObject();
        row.addProperty("user_no", 1001);
        row.addProperty("type", 1);
        row.addProperty("title", "날짜 없는 적립");
        row.addProperty("heart_cnt", 3);
        row.addProperty("date", "");
        server.state().heartHistory.add(row);
        MainActivity main = openChargingStation();
        main.findViewById(R.id.ib_tab3).performClick();
        StartApp.settle(app);

        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("날짜 없는 적립") && texts.contains("출석 체크"));
    }

    @Test
    public void aPurchaseTokenTheServerHasGrantedIsRefusedWithItsMessage() throws Exception {
        // Marking token-1 as granted before the purchase makes the same token sent again a
        // duplicate for the server.
        server.state().grantedPurchaseTokens.add("token-1");
        BillingClient.setTestPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"heart_30\",\"purchaseTime\":1765900000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "signature"));
        tapFirstHeartPack();

        // The refused duplicate adds nothing, so hearts stay at 30 and the dialog shows the
        // server's refusal text.
        assertEquals(30, server.state().member(1001).hearts);
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("이미 처리된 결제입니다."));
    }

    @Test
    public void aHeartPackInTheOneStoreBuildGoesThroughTheStoresServiceAndEndsUnpaid() throws Exception {
        Logger.verbose = false;
        // The host as a device with the ONE store app installed: its purchase service resolves and binds.
        String action = "com.lanrania.extern.iap.PurchaseService.ACTION";
        ComponentName store = new ComponentName("com.lanrania.extern", PurchaseServiceHost.class.getName());
        // Registers the store's service component and its action filter with the shadow package
        // manager, so the app's lookup for the action resolves.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(action));
        Intent bind = new Intent(action).setPackage(store.getPackageName()).setComponent(store);
        // The shadow application answers a bindService for an intent matching bind with the binder
        // of a Robolectric-built PurchaseServiceHost; an intent that does not match gets no
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store,
                Robolectric.setupService(PurchaseServiceHost.class).onBind(bind));
        tapFirstHeartPack();

        assertEquals(30, server.state().member(1001).hearts);
        assertTrue(server.state().grantedPurchaseTokens.isEmpty());
        // Finding the app's connection among the unbound ones shows the app both bound the store's
        // service and released it once the flow ended.
        assertTrue(shadowOf(app).getUnboundServiceConnections().stream().anyMatch(c -> c.getClass().getName().contains("PurchaseServiceConnection")));
    }
}
