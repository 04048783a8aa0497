/*
 * Runs the app against a StubServer under Robolectric on a fixed screen size. Each test seeds the
 * stub state for key 1002, signs in through StartApp to reach MainActivity's home, and inspects
 * the dialog the home opened by collecting every text in its window. The tests then press dialog
 * buttons and check which fragment is shown. They also check that an offer whose countdown ends
 * closes and its timer stops changing. A fresh server is started before each test and stopped
 * after it.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import app.search.MainTabFragment;
import app.renvevel.ItemBuyFragment;
import stubserver.StubServer;

/** The store dialogs the home opens: the member's limited-time offer and an item's expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeStoreDialogsTest {

    private Application app;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test edits server.state() before signing in, so the seeded data is in place when
        // the home loads.
        server = StartApp.startServer(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // Walks the whole decor view, so texts in nested layouts are included too.
        StartApp.collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void theHomeOpensTheMembersOfferWithTheServersOptionsAndItsButtonTheItemPageFromWhichTheHomeTabGoesBack() throws Exception {
        // JsonParser reads leniently, so the single-quoted JSON parses.
        server.state().limitedOffers.put(1002, JsonParser.parseString("{'target_sku': 'like_90_day', 'target_item_name': '좋아요 90일',"
                + " 'hours_1': 12, 'hours_2': 24, 'options': {'left_title_1': '12시간 안에', 'title_cta': '지금 구매하기'}}").getAsJsonObject());
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // The latest dialog shown after sign-in is expected to be the offer.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof LimitedTimeOfferDialog);
        // Passing the text list as the message makes a failure show what the dialog displayed.
        assertTrue(texts(offer).toString(), texts(offer).contains("12시간 안에") && texts(offer).contains("지금 구매하기"));

        offer.findViewById(R.id.AB_title_cta).performClick();
        // The app settles after each click before the shown fragment is checked.
        StartApp.settle(app);
        assertTrue(main.getShownFragment() instanceof ItemBuyFragment);

        // The home tab, pressed from the item page, must bring back MainTabFragment.
        main.findViewById(R.id.lly_tab_home).performClick();
        StartApp.settle(app);
        assertTrue(main.getShownFragment() instanceof MainTabFragment);
    }

    @Test
    public void anOfferWhoseCountdownEndsClosesAndStopsCounting() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // Built and shown directly over the signed-in activity, without seeding the server.
        LimitedTimeOfferDialog offer = new LimitedTimeOfferDialog(main, 0, 1002, "좋아요 90일", "", "", "", "", 1, 1, "like_90_day", 0);
        offer.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The offer must close within two seconds of idled looper time.
        assertFalse(offer.isShowing());

        // The timer view is read after the dialog has closed.
        TextView timer = offer.findViewById(R.id.ATV_timer_2);
        String shown = timer.getText().toString();
        Thread.sleep(1100);    // the countdown reads the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The text is unchanged after a real second plus three idled seconds, so no countdown tick
        // is still running.
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void aLikeItemEndedYesterdayAndAnIdealTypeItemEndingSoonAreOfferedForRenewalAsTheMansOwnItems() throws Exception {
        // Dates are ISO strings relative to today: one a day past, the other two days ahead,
        // giving one expired card and one ending soon.
        server.state().member(1002).items.put("like_30_day", LocalDate.now().minusDays(1).toString());
        server.state().member(1002).items.put("ideal_type_setting_30_day", LocalDate.now().plusDays(2).toString());
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        Dialog expire = ShadowDialog.getLatestDialog();
        // Both cards are expected in this one ItemExpireDialog, as the next two checks show.
        assertTrue(expire instanceof ItemExpireDialog);
        assertTrue(texts(expire).toString(), texts(expire).contains("좋아요 30일 이용권이 만료되었어요"));
        assertTrue(texts(expire).toString(), texts(expire).contains("이상형 설정 30일 이용권이 곧 만료돼요"));

        // The ideal-type card's button opens the man's own item (30 hearts), not the woman's (50).
        expire.findViewById(R.id.ABtn_cta_2).performClick();
        StartApp.settle(app);
        // The second card's button leads to the item page.
        assertTrue(main.getShownFragment() instanceof ItemBuyFragment);
        assertEquals("하트 30개 사용", ((TextView) main.findViewById(R.id.tv_buy_heart_cnt)).getText().toString());
    }
}
