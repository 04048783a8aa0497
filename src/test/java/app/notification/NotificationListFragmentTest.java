/*
 * Covers the notification page that MainActivity opens from the home's right action-bar button.
 * The page is a NotificationFragment2 whose child fragments make up the tabs: the all box, the two
 * answer boxes and the unread list. Each test seeds the stub server's notifications as needed
 * through hold, signs in as member 1002, opens a tab, collects texts and taps rows or links. The
 * assertions then read each notification's read flag on the server and SomeDayApp.noticeCount,
 * which the tests expect to drop by one for each unread notification opened. Native graphics mode
 * gives TextViews a real Layout, which the link-tap test uses to place its touch.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.ServerState;
import stubserver.StubServer;

/** The notification page reached from the home's notification tab, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationListFragmentTest {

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

    /** Logs in with a stored login, taps the home's bell, then the page's tab; the page's texts. */
    private MainActivity openNotifications(String email, String password, int tab, List<String> texts) throws Exception {
        // The right action-bar button opens the notification page, and the tab id then picks which
        // tab is shown; texts receives the whole window's texts.
        MainActivity main = StartApp.signInToHome(app, email, password);
        main.findViewById(R.id.ib_ab_right).performClick();
        StartApp.settle(app);
        main.findViewById(tab).performClick();
        StartApp.settle(app);
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        return main;
    }

    /** A notification the server holds for the member (unread, in the box given). */
    private void hold(int no, int userNo, String type, String message, String linkUrl, String box) {
        // Adds the notification unread; box decides which tab holds it, and linkUrl is stored as
        // given.
        ServerState.Notification n = new ServerState.Notification(no, userNo, type, message);
        n.linkUrl = linkUrl;
        n.regDate = "2026-12-15 08:00:00";
        n.box = box;
        server.state().notifications.add(n);
    }

    @Test
    public void listsTheMembersNotificationsAndOpeningOneMarksItReadOnTheServer() throws Exception {
        List<String> texts = new ArrayList<>();
        MainActivity main = openNotifications("minho@someday.example", "minho456", R.id.ib_tab1, texts);
        texts.clear();
        // Collecting from the tab's own view instead of the window keeps the pager's neighbouring
        // tabs out of texts.
        StartApp.collectTexts(findAll(main).getView(), texts);    // the all tab's rows (the pager keeps its neighbours too)
        assertTrue(texts.toString(), texts.contains("지우님이 회원님에게 호감을 보냈어요.") && texts.contains("썸데이에 오신 것을 환영해요."));
        // The answer notification sits in another box, so the all tab leaves it out.
        assertFalse(texts.toString(), texts.contains("문의하신 내용에 답변이 등록되었어요."));
        SomeDayApp someDay = (SomeDayApp) app;
        // Two of the member's notifications are unread and the listed welcome is read, so the
        // count is 2 though more rows exist.
        assertEquals(2, someDay.noticeCount);

        // findRow climbs from the matching text to its row, and the click goes to the row's
        // background button.
        View row = findRow(main.getWindow().getDecorView(), "지우님이 회원님에게 호감을 보냈어요.");
        row.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);

        // Opening 501 marks it read on the server, lowers the count from 2 to 1 and shows the
        // sender's profile, user 1001, with the name passed in its arguments.
        assertTrue(server.state().notifications.stream().filter(n -> n.no == 501).findFirst().get().read);
        assertEquals(1, someDay.noticeCount);
        android.os.Bundle profile = main.getShownFragment().getArguments();
        assertEquals(1001, profile.getInt("user_no"));
        assertEquals("지우", profile.getString("user_name"));
    }

    @Test
    public void aMemberWithoutNotificationsSeesTheEmptyImage() throws Exception {
        List<String> texts = new ArrayList<>();
        MainActivity main = openNotifications("jiwoo@someday.example", "someday123", R.id.ib_tab1, texts);
        View all = findAll(main).getView();
        // With no notifications the list is GONE and the empty image is VISIBLE.
        assertEquals(View.GONE, all.findViewById(R.id.listView).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.IV_no_items).getVisibility());
    }

    @Test
    public void theUnreadTabListsUnreadOnesAndATapOnATextOpensItsNotice() throws Exception {
        // An unread all-box notification whose text contains a link; it raises the unread count to
        // 3.
        hold(601, 1002, "6", "새 소식: https://someday.example/news 를 확인하세요.", "1", "all");
        List<String> texts = new ArrayList<>();
        MainActivity main = openNotifications("minho@someday.example", "minho456", R.id.ib_tab4, texts);
        texts.clear();
        StartApp.collectTexts(findUnread(main).getView(), texts);
        // Every box's unread rows (the answer's too), as many as the tab's title counts; not the read welcome.
        assertTrue(texts.toString(), texts.contains("지우님이 회원님에게 호감을 보냈어요.") && texts.contains("문의하신 내용에 답변이 등록되었어요."));
        assertFalse(texts.toString(), texts.contains("썸데이에 오신 것을 환영해요."));
        assertEquals(3, ((SomeDayApp) app).noticeCount);

        TextView content = (TextView) findRow(main.getWindow().getDecorView(), "새 소식: https://someday.example/news 를 확인하세요.").findViewById(R.id.tv_content);
        // The tap lands at the top-left of the text, which begins with plain words, so it opens
        // the notice rather than the link.
        tap(content, 2, 2);
        StartApp.settle(app);

        assertTrue(server.state().notifications.stream().filter(n -> n.no == 601).findFirst().get().read);
        // Opening 601 lowers the count from 3 to 2 and shows the notice fragment with its view
        // created.
        assertEquals(2, ((SomeDayApp) app).noticeCount);
        assertTrue(main.getShownFragment() instanceof app.profile.NoticeFragment && main.getShownFragment().getView() != null);
    }

    @Test
    public void theAnswerTabsListTheirAnswersAndOpeningOneMarksItRead() throws Exception {
        String report = "신고하신 회원의 이용을 정지했어요. 운영정책: https://someday.example/policy 참고";
        // A report-box notification whose text contains a link, shown in the third tab.
        hold(602, 1002, "8", report, "0", "report");
        List<String> texts = new ArrayList<>();
        MainActivity main = openNotifications("minho@someday.example", "minho456", R.id.ib_tab3, texts);
        assertTrue(texts.toString(), texts.contains(report));
        View reportRow = findRow(main.getWindow().getDecorView(), report);
        // A tap on the link in the text opens it.
        TextView content = reportRow.findViewById(R.id.tv_content);
        Layout layout = content.getLayout();
        // Three characters into the link, so the touch falls inside the link's span rather than at
        // its edge.
        int link = report.indexOf("https") + 3;
        // Converts that character offset to view coordinates: total left padding plus the layout's
        // horizontal position, and total top padding plus its line's top plus 2 px to stay inside
        // the line.
        tap(content, content.getTotalPaddingLeft() + layout.getPrimaryHorizontal(link), content.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(link)) + 2);
        // The link opens as an activity whose data is the URL taken from the text.
        assertEquals("https://someday.example/policy", shadowOf(app).getNextStartedActivity().getDataString());
        // A tap on the row's background, as opposed to the link, opens the notification and marks
        // 602 read.
        reportRow.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
        assertTrue(server.state().notifications.stream().filter(n -> n.no == 602).findFirst().get().read);

        // The second tab is the ask box, where answer 503 is listed.
        main.findViewById(R.id.ib_tab2).performClick();
        StartApp.settle(app);
        View row = findRow(main.getWindow().getDecorView(), "문의하신 내용에 답변이 등록되었어요.");
        row.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);

        // Both opened notifications are read, so the count falls from 3 to 1 and the ask answer
        // shows AskProposalFragment.
        assertTrue(server.state().notifications.stream().filter(n -> n.no == 503).findFirst().get().read);
        assertEquals(1, ((SomeDayApp) app).noticeCount);
        assertTrue(main.getShownFragment() instanceof app.profile.AskProposalFragment && main.getShownFragment().getView() != null);
    }

    @Test
    public void backFromAProfileOpenedFromTheListTheTabsListTheirRowsAgain() throws Exception {
        MainActivity main = openNotifications("minho@someday.example", "minho456", R.id.ib_tab4, new ArrayList<>());
        findRow(main.getWindow().getDecorView(), "지우님이 회원님에게 호감을 보냈어요.").findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
        main.onBackPressed(); // the profile's rating reminder
        // The second back leaves the profile and returns to the notification page.
        main.onBackPressed();
        StartApp.settle(app);

        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(findUnread(main).getView(), texts);
        // Back on the page, the unread tab lists only what is still unread: the opened
        // notification is gone and the answer remains.
        assertTrue(texts.toString(), texts.contains("문의하신 내용에 답변이 등록되었어요.") && !texts.contains("지우님이 회원님에게 호감을 보냈어요."));
        main.findViewById(R.id.ib_tab1).performClick();
        StartApp.settle(app);
        texts.clear();
        // The all tab still lists the opened notification next to the welcome, since reading does
        // not remove it from its box.
        StartApp.collectTexts(findAll(main).getView(), texts);
        assertTrue(texts.toString(), texts.contains("지우님이 회원님에게 호감을 보냈어요.") && texts.contains("썸데이에 오신 것을 환영해요."));
    }

    @Test
    public void aNotificationWithoutADateIsListedInEveryTabItIsIn() throws Exception {
        hold(611, 1002, "6", "날짜 없는 소식", "0", "all");
        hold(612, 1002, "7", "날짜 없는 문의 답변", "2", "ask");
        hold(613, 1002, "8", "날짜 없는 신고 답변", "0", "report");
        // Only the three notifications held here are numbered above 610, so only their dates are
        // emptied.
        for (ServerState.Notification n : server.state().notifications) if (n.no > 610) n.regDate = "";
        List<String> texts = new ArrayList<>();
        MainActivity main = openNotifications("minho@someday.example", "minho456", R.id.ib_tab1, texts);
        assertTrue(texts.toString(), texts.contains("날짜 없는 소식"));
        int[] tabs = {R.id.ib_tab2, R.id.ib_tab3, R.id.ib_tab4};
        // Each tab is paired with the text it must show; the all-box notification appears in the
        // unread tab because it is unread.
        String[] shown = {"날짜 없는 문의 답변", "날짜 없는 신고 답변", "날짜 없는 소식"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            StartApp.settle(app);
            texts.clear();
            StartApp.collectTexts(main.getWindow().getDecorView(), texts);
            assertTrue(texts.toString(), texts.contains(shown[i]));
        }
    }

    /**
     * Sends a down and then an up 50 ms later at one point in the view's own coordinates, so the
     * view treats it as a single tap.
     */
    private static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Searches the activity's fragments for the notification page, then its children for the first
     * NotificationFragment, and throws AssertionError if there is none.
     */
    private static NotificationFragment findUnread(MainActivity main) {
        for (androidx.fragment.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof NotificationFragment2) {
                for (androidx.fragment.app.Fragment tab : page.getChildFragmentManager().getFragments()) {
                    if (tab instanceof NotificationFragment) return (NotificationFragment) tab;
                }
            }
        }
        throw new AssertionError("no unread list");
    }

    /**
     * Same search as findUnread, but returns the first NotificationListFragment child, which is
     * the all tab.
     */
    private static NotificationListFragment findAll(MainActivity main) {
        for (androidx.fragment.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof NotificationFragment2) {
                for (androidx.fragment.app.Fragment tab : page.getChildFragmentManager().getFragments()) {
                    if (tab instanceof NotificationListFragment) return (NotificationListFragment) tab;
                }
            }
        }
        throw new AssertionError("no notification list");
    }

    /** The list row (item_notification) whose content reads text. */
    private static View findRow(View view, String text) {
        // Matches a shown TextView whose whole text equals text and returns its row, or null when
        // no such view exists in the tree.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return rowOf(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View rowOf(View view) {
        while (view.findViewById(R.id.ib_background) == null) view = (View) view.getParent();
        return view;
    }
}
