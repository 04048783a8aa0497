/*
 * Exercises the charging station's gather tab (the second tab of page 7) under Robolectric,
 * against a stub server restarted for each test. tapTask finds the shown gather ListView, matches
 * adapter items by their title field and clicks them through the adapter. Tests then inspect the
 * latest dialog and member 1001's hearts on the server. Other tests check that page 7 stays shown
 * with the store tab marked, that the review task's present popup leads to a follow-up dialog, and
 * that the best-review block opens the comment dialog from either end of the list.
 */
package app.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.PresentDialog;
import stubserver.StubServer;

/** The charging station's gather tab: the tasks that earn hearts, rewarded by the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GatherHeartFragmentTest {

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

    /** Opens the charging station's gather tab and taps the task row titled title. */
    private void tapTask(MainActivity main, String title) throws Exception {
        main.navigateToPage(7, null);
        StartApp.settle(app);
        // The second tab holds the gather list, which is looked up only after settling so that its
        // shown state is current.
        main.findViewById(R.id.ib_tab2).performClick();
        StartApp.settle(app);
        ListView list = shownList(main.getWindow().getDecorView());
        // Walks every adapter position, not just the laid-out children, and clicks each item whose
        // title matches; entries that are not HeartGatherItem are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GatherHeartFragment.HeartGatherItem && title.equals(((GatherHeartFragment.HeartGatherItem) item).title)) {
                // getView builds a fresh row for the click, since the matching row may be scrolled
                // off; the position doubles as the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        StartApp.settle(app);
    }

    /**
     * Returns the first shown view with the gather list id in a depth-first walk, or null; the
     * cast relies on that id being a ListView.
     */
    private static ListView shownList(View view) {
        if (view.getId() == R.id.lv_heart_gather && view.isShown()) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTaskIsRewardedOnceAndThenShownAsAlreadyRewarded() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        tapTask(main, "썸데이 페이스북 좋아요");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
        assertEquals(33, server.state().member(1001).hearts);

        // A second tap on the same task must not pay again: the dialog shows the already-rewarded
        // text and hearts stay at 33.
        tapTask(main, "썸데이 페이스북 좋아요");
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.you_already_rewarded_heart)));
        assertEquals(33, server.state().member(1001).hearts);
    }

    @Test
    public void theChargingStationMarksTheStoreTabAndStaysShown() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        main.navigateToPage(7, null);
        StartApp.settle(app);

        assertTrue(main.getShownFragment() instanceof HeartChargingStationFragment);
        assertTrue(main.findViewById(R.id.lly_tab_store).isSelected());
    }

    /**
     * Gathers every text under the dialog's decor view, so callers can look for a line anywhere in
     * it.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void theReviewTaskOpensTheServersPresentPopupAndItsConfirmTheNextStep() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        tapTask(main, "사용 리뷰 쓰고 하트 받기");
        // The first dialog is the server's present popup, and it names the 30-heart reward.
        Dialog present = ShadowDialog.getLatestDialog();
        assertTrue(present instanceof PresentDialog);
        assertTrue(texts(present).toString(), texts(present).contains("하트 30개"));

        // Confirming the popup must open the next dialog, which asks whether the member likes the
        // app.
        present.findViewById(R.id.ABtn_confirm).performClick();
        StartApp.settle(app);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("썸데이가 마음에 드셨나요?"));
    }

    @Test
    public void theBestReviewBlocksFacebookButtonOpensTheCommentToCopy() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        main.navigateToPage(7, null);
        StartApp.settle(app);
        main.findViewById(R.id.ib_tab2).performClick();
        StartApp.settle(app);
        ListView list = shownList(main.getWindow().getDecorView());
        // The block sits in the footer or the header by turns (the static toggleCount).
        for (int position : new int[] {list.getCount() - 1, 0}) {
            list.setSelection(position);
            StartApp.settle(app);
            for (int i = 0; i < list.getChildCount(); i++) {
                View block = list.getChildAt(i).findViewById(R.id.base_best_review);
                // The dialog check stops a second click once the comment dialog is already open,
                // so the block found at the other end is not tapped again.
                if (block != null && block.isShown() && !(ShadowDialog.getLatestDialog() instanceof app.dialog.FacebookCommentDialog)) {
                    block.findViewById(R.id.ib_go_facebook).performClick();
                }
            }
        }
        StartApp.settle(app);
        Dialog comment = ShadowDialog.getLatestDialog();
        assertTrue(comment instanceof app.dialog.FacebookCommentDialog);
        assertTrue(texts(comment).toString(), texts(comment).contains("페이스북 게시물에 댓글을 남겨 주세요."));
    }
}
