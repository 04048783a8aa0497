/*
 * Checks the FAQ page reached from the home through the more tab. The list must hold the server's
 * eight entries, and each answer stays folded until its question is tapped. Tapping a question is
 * also expected to record the read on the server for the member. Instead of StartApp.settle the
 * test uses its own idle loop. It starts the server inside the test, and the teardown stops it.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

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

    /**
     * Runs 20 rounds of advancing the main looper by 100 ms and then sleeping 50 ms. This gives 2
     * seconds of looper time and about 1 second of real time, so the server's answers can arrive
     * between rounds and be handled.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void listsTheServersEntriesAndOpensOneTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No setup method exists here, so the server is started in the test and assigned to the
        // field the teardown stops.
        server = StartApp.startServer(app);
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_more).performClick();
        idle();
        main.findViewById(R.id.lly_faq).performClick();
        idle();

        ListView list = main.findViewById(R.id.listView);
        // The adapter count includes header and footer rows, so both are subtracted to count the
        // entries alone: 8.
        assertEquals(8, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        // The first entry's row sits just after the header rows.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Q. 카드는 언제 도착하나요?", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.lly_detail).getVisibility());
        assertFalse(row.findViewById(R.id.tv_detail).isShown());    // the answer shows only once its question is tapped

        // Tapping the row's background is what unfolds its answer.
        row.findViewById(R.id.ib_background).performClick();
        idle();

        // The row is fetched again after the tap, because the list may have rebound its child
        // views.
        row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lly_detail).getVisibility());
        assertTrue(row.findViewById(R.id.tv_detail).isShown());
        assertTrue(((TextView) row.findViewById(R.id.tv_detail)).getText().toString().startsWith("매일 낮 12시 30분에 새 카드가 도착해요."));
        // Member 1002's read set must hold just entry 1, the question tapped.
        assertEquals(Collections.singleton(1), server.state().faqReads.get(1002));
    }
}
