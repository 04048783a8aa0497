package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.PurchasePrefs;
import stubserver.StubServer;

/** Another member's profile, opened from a card on the home as a signed-in member taps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileFragmentTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void startServerAndReachTheHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = URI.create(app.getString(R.string.server_url)).getPort();
        server = StubServer.start(port, Paths.get("stubs/server/seed.json"));
        PurchasePrefs account = new PurchasePrefs(app);
        account.savePref("email", "minho@someday.example");
        account.savePref("password", AppUtils.sha1Hex("minho456"));
        StartApp.hostBoundService(app, UserInOutService.class);
        Robolectric.buildActivity(IntroActivity.class).setup();
        Intent next = StartApp.settle(app);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StartApp.settle(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void tappingACardOpensThatMembersProfileFromTheServer() throws Exception {
        View card = main.findViewById(R.id.ib_background);
        card.performClick();
        StartApp.settle(app);

        TextView nickname = main.findViewById(R.id.tv_detail_nickname);
        TextView info = main.findViewById(R.id.tv_detail_info);
        assertEquals("지우", nickname.getText().toString());
        assertTrue(info.getText().toString(), info.getText().toString().contains("마포구") && info.getText().toString().contains("디자이너"));
    }
}
