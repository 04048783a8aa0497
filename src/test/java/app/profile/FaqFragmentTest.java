package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.service.UserInOutService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import app.util.AppUtils;
import app.util.PurchasePrefs;
import stubserver.StubServer;

/** The FAQ page, reached from the home through the more tab, listing the server's entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FaqFragmentTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void listsTheServersEntriesAndOpensOneTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StubServer.start(URI.create(app.getString(R.string.server_url)).getPort(), Paths.get("stubs/server/seed.json"));
        PurchasePrefs account = new PurchasePrefs(app);
        account.savePref("email", "minho@someday.example");
        account.savePref("password", AppUtils.sha1Hex("minho456"));
        StartApp.hostBoundService(app, UserInOutService.class);
        Robolectric.buildActivity(IntroActivity.class).setup();
        Intent next = StartApp.settle(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        main.findViewById(R.id.lly_tab_more).performClick();
        idle();
        main.findViewById(R.id.lly_faq).performClick();
        idle();

        ListView list = main.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Q. 카드는 언제 도착하나요?", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.lly_detail).getVisibility());

        row.findViewById(R.id.ib_background).performClick();
        idle();

        row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lly_detail).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.tv_detail)).getText().toString().startsWith("매일 낮 12시 30분에 새 카드가 도착해요."));
        assertEquals(Collections.singleton(1), server.state().faqReads.get(1002));
    }
}
