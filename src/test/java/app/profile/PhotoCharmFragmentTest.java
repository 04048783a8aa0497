/*
 * Checks the photo scoring page, tagged page_42, against a stub server. A touch on the rating bar
 * records a score for the shown photo and moves the counter on to the next photo. Back then
 * restores the home's action bar. The member's own photos, opened from the my tab, lead back to
 * the my tab. Fragments are found by their page_ tags through the support fragment manager.
 */
package app.profile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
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

import java.util.List;

import stubserver.StubServer;

/** Scoring other members' photos (page 42), opened from the home's photo charm button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoCharmFragmentTest {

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
    public void aScoreGivenOnTheBarIsKeptForThatPhotoAndTheNextPhotoShown() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.ib_photo_charm).performClick();
        StartApp.settle(app);
        // page_42 is looked up by tag, so ids are resolved inside the scoring page's own view.
        View page = main.getSupportFragmentManager().findFragmentByTag("page_42").getView();
        assertEquals("1 / 2", ((TextView) page.findViewById(R.id.tv_photo_num)).getText().toString());

        View bar = page.findViewById(R.id.rating_bar);
        long now = SystemClock.uptimeMillis();
        // The touch position picks the score, so this fraction is tied to the value checked on the
        // server below.
        float x = bar.getWidth() * 0.72f;
        // Down and up at the same x, 50 ms apart, make a tap on the bar; y is 0 and the meta state
        // is 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 0, 0));
        StartApp.settle(app);

        // Jiwoo's first photo (1001's photo 1) holds minho's score of 4 stars, 8 points.
        assertEquals(Integer.valueOf(8), server.state().photoCharms.get(List.of(1002, 100101)));
        // Once the score is sent, the counter moves from 1 / 2 to 2 / 2.
        assertEquals("2 / 2", ((TextView) page.findViewById(R.id.tv_photo_num)).getText().toString());

        main.onBackPressed();
        StartApp.settle(app);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rly_action_bar).getVisibility()); // the bar this page hid
        main.findViewById(R.id.ib_ab_right).performClick(); // the home's bell, back from a page as at sign-in
        StartApp.settle(app);
        assertEquals("page_41", main.getShownFragment().getTag());
    }

    @Test
    public void onesOwnPhotosFromMyInfoShowTheirScoresAndBackLeavesToMyInfo() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_tab_my).performClick(); // its own tab again opens nothing
        StartApp.settle(app);
        // The my tab shows page_11, and the second tap leaves it there.
        assertEquals("page_11", main.getShownFragment().getTag());
        // ib_photo on that page opens the scoring page for the member's own photos.
        main.findViewById(R.id.ib_photo).performClick();
        StartApp.settle(app);
        assertEquals("page_42", main.getShownFragment().getTag());

        main.onBackPressed();
        StartApp.settle(app);
        // Back returns to page_11, the page it came from, and not to the home.
        assertEquals("page_11", main.getShownFragment().getTag());
    }
}
