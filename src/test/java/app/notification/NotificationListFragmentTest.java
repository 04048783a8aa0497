package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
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

/** The notification page reached from the home's notification tab, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationListFragmentTest {

    private Application app;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = URI.create(app.getString(R.string.server_url)).getPort();
        server = StubServer.start(port, Paths.get("stubs/server/seed.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in with a stored login, taps the home's bell, then the page's "all" tab; the page's texts. */
    private MainActivity openNotifications(String email, String password, List<String> texts) throws Exception {
        PurchasePrefs account = new PurchasePrefs(app);
        account.savePref("email", email);
        account.savePref("password", AppUtils.sha1Hex(password));
        StartApp.hostBoundService(app, UserInOutService.class);
        Robolectric.buildActivity(IntroActivity.class).setup();
        Intent next = StartApp.settle(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StartApp.settle(app);
        main.findViewById(R.id.ib_ab_right).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_tab1).performClick();
        StartApp.settle(app);
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        return main;
    }

    @Test
    public void listsTheMembersNotificationsAndOpeningOneMarksItReadOnTheServer() throws Exception {
        List<String> texts = new ArrayList<>();
        MainActivity main = openNotifications("minho@someday.example", "minho456", texts);
        assertTrue(texts.toString(), texts.contains("지우님이 회원님에게 호감을 보냈어요.") && texts.contains("썸데이에 오신 것을 환영해요."));
        assertFalse(texts.toString(), texts.contains("문의하신 내용에 답변이 등록되었어요."));
        SomeDayApp someDay = (SomeDayApp) app;
        assertEquals(2, someDay.noticeCount);

        View row = findRow(main.getWindow().getDecorView(), "지우님이 회원님에게 호감을 보냈어요.");
        row.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);

        assertTrue(server.state().notifications.stream().filter(n -> n.no == 501).findFirst().get().read);
        assertEquals(1, someDay.noticeCount);
        android.os.Bundle profile = main.getShownFragment().getArguments();
        assertEquals(1001, profile.getInt("user_no"));
        assertEquals("지우", profile.getString("user_name"));
    }

    @Test
    public void aMemberWithoutNotificationsSeesTheEmptyImage() throws Exception {
        List<String> texts = new ArrayList<>();
        MainActivity main = openNotifications("jiwoo@someday.example", "someday123", texts);
        View all = findAll(main).getView();
        assertEquals(View.GONE, all.findViewById(R.id.listView).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.IV_no_items).getVisibility());
    }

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
