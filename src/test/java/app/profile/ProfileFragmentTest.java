package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.service.UserInOutService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.nio.file.Paths;
import java.util.List;

import app.util.AppUtils;
import app.util.PurchasePrefs;
import stubserver.ServerState;
import stubserver.StubServer;

/** Another member's profile, opened from a card on the home as a signed-in member taps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileFragmentTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = URI.create(app.getString(R.string.server_url)).getPort();
        server = StubServer.start(port, Paths.get("stubs/server/seed.json"));
    }

    /** Signs in with a stored login, reaches the home and taps the first card there. */
    private void openTheFirstCardAs(String email, String password) throws Exception {
        PurchasePrefs account = new PurchasePrefs(app);
        account.savePref("email", email);
        account.savePref("password", AppUtils.sha1Hex(password));
        StartApp.hostBoundService(app, UserInOutService.class);
        Robolectric.buildActivity(IntroActivity.class).setup();
        Intent next = StartApp.settle(app);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StartApp.settle(app);
        main.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tappingACardOpensThatMembersProfileFromTheServer() throws Exception {
        openTheFirstCardAs("minho@someday.example", "minho456");

        TextView nickname = main.findViewById(R.id.tv_detail_nickname);
        TextView info = main.findViewById(R.id.tv_detail_info);
        assertEquals("지우", nickname.getText().toString());
        assertTrue(info.getText().toString(), info.getText().toString().contains("마포구") && info.getText().toString().contains("디자이너"));
    }

    @Test
    public void aLikeWithTheLikeItemIsRecordedAndMatchesAMemberWhoLikedBack() throws Exception {
        openTheFirstCardAs("jiwoo@someday.example", "someday123");

        main.findViewById(R.id.btn_detail_like).performClick();
        StartApp.settle(app);

        ServerState state = server.state();
        assertTrue(state.liked(1001, 1002));
        assertNotNull(state.match(1001, 1002));
        assertEquals(30, state.member(1001).hearts);
        assertEquals(app.getString(R.string.profile_detail_matched), messageOf(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aLikeWithoutHeartsOrTheItemIsRefusedWithTheServersMessage() throws Exception {
        server.state().member(1001).items.clear();
        server.state().member(1001).hearts = 0;
        openTheFirstCardAs("jiwoo@someday.example", "someday123");

        main.findViewById(R.id.btn_detail_like).performClick();
        StartApp.settle(app);

        assertFalse(server.state().liked(1001, 1002));
        assertTrue(messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("하트가 부족합니다."));
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aCharmRateIsRecordedAndShownOnTheProfile() throws Exception {
        openTheFirstCardAs("minho@someday.example", "minho456");

        main.findViewById(R.id.btn_detail_rate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        StartApp.settle(app);

        assertEquals(Integer.valueOf(7), server.state().charmRates.get(List.of(1002, 1001)));
        TextView charmRate = main.findViewById(R.id.tv_detail_charm_rate);
        assertEquals(app.getString(R.string.profile_detail_my_rate, 7), charmRate.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_detail_rate).getVisibility());
    }
}
