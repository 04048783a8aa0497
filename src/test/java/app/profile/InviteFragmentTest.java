/*
 * Each test starts the stub server, signs in and opens the invite page from the my tab, then
 * drives one invite route and checks either what the server recorded or which intent the app
 * started. The popup test only reads what the page showed while opening. The share and SMS tests
 * first register host-side fakes, a resolvable chat package or installed contacts. The last test
 * types a search while the contacts are still loading. The server is stopped after each test, so
 * each test begins with fresh server state.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.peldavio.someday.HostContactsProvider;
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

import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.StubServer;

/** Inviting friends from the my tab: the server's popup for the page, the server's invite text shared to KakaoTalk, and sent by SMS to a contact picked from the address book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class InviteFragmentTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void openInvite() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server comes first. The assertions later read the state of this same instance
        // through server.state().
        server = StartApp.startServer(app);
        main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // Each tap is followed by settle, so the invite page and the popup it raises exist before
        // any test body runs.
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_invite).performClick();
        StartApp.settle(app);
    }

    /** Runs the main looper a while with the network's answers arriving (whatever other screens the pages start). */
    private static void idle() throws InterruptedException {
        // Thirty rounds of 100 ms looper time plus 50 ms of real sleep give about 3 s of virtual
        // time and 1.5 s of wall time. This lets work done on other threads post its results back
        // to the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @After
    public void stopServer() {
        // Stopping after every test lets the next test's setup start a new server.
        server.stop();
    }

    @Test
    public void thePageShowsTheServersPopupForItOnce() throws Exception {
        // This is the popup raised while setup opened the page. The popupsShown entry checked
        // below shows the server recorded it for this page and member 1002.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("초대 코드로 친구가 가입하면 두 분 모두에게 하트를 드려요.", shadowOf(popup).getMessage().toString());
        assertEquals("친구 초대 이벤트", shadowOf(popup).getTitle().toString());
        assertTrue(server.state().popupsShown.contains("myinfo_invite:1002"));
    }

    @Test
    public void theServersInviteTextIsSharedToKakaoTalk() throws Exception {
        String text = "여기 괜찮은 사람들이 정말 많아! 추천인 코드 MH8K2P5를 넣고 가입하면 우리 둘 다 하트 10개씩 받아.";
        assertEquals(text, ((TextView) main.findViewById(R.id.message_sample_content)).getText().toString());
        // Registers a launcher activity for the chat package with the shadow package manager, so a
        // lookup of that exact launcher intent resolves in the sandbox.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kakao.talk");
        ResolveInfo talk = new ResolveInfo();
        talk.activityInfo = new ActivityInfo();
        talk.activityInfo.packageName = "com.kakao.talk";
        talk.activityInfo.name = "com.kakao.talk.activity.SplashActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, talk);

        main.findViewById(R.id.ib_kakao_invite).performClick();
        Intent share;
        // Other activities may start around the share, so started intents are skipped until an
        // ACTION_SEND. If none is left, getNextStartedActivity gives null and the loop ends with
        // an exception.
        do share = shadowOf(app).getNextStartedActivity(); while (!Intent.ACTION_SEND.equals(share.getAction()));
        assertEquals("com.kakao.talk", share.getPackage());
        // This uses startsWith, since the shared text may carry more after the server's text, as
        // the SMS body below does.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
    }

    @Test
    public void aContactPickedFromTheAddressBookGetsTheInviteBySms() throws Exception {
        // Two contacts are installed in the host's address book. The second, 01077778888, is the
        // one picked below.
        HostContactsProvider.install("김친구", "01055556666", "박동료", "01077778888");
        main.findViewById(R.id.ib_sms_invite).performClick();
        // The tap first requests READ_CONTACTS. The test grants it on the shadow and delivers the
        // result callback by hand, because Robolectric does not answer permission requests itself.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(45, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Member 1002's permission map on the server must now hold true under key 2.
        assertEquals(Boolean.TRUE, server.state().permissions.get(1002).get(2));

        StickyListHeadersListView list = main.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Child 1 of the wrapped list is the second visible row. Its number is the one expected in
        // the smsto URI below.
        list.getWrappedList().getChildAt(1).findViewById(R.id.lly_background).performClick();
        main.findViewById(R.id.tv_register).performClick();

        Intent sms;
        do sms = shadowOf(app).getNextStartedActivity(); while (!Intent.ACTION_VIEW.equals(sms.getAction()));
        // The SMS goes out as ACTION_VIEW on an smsto URI, with the chosen number and a trailing
        // semicolon. The body travels in the sms_body extra: the server text, a newline, then a
        // closing line.
        assertEquals("smsto:01077778888;", sms.getData().toString());
        assertEquals("여기 괜찮은 사람들이 정말 많아! 추천인 코드 MH8K2P5를 넣고 가입하면 우리 둘 다 하트 10개씩 받아.\n썸데이 앱에서 만나요!", sms.getStringExtra("sms_body"));
    }

    @Test
    public void clearingASearchTypedWhileTheContactsLoadListsEachContactOnce() throws Exception {
        HostContactsProvider.install("김친구", "01055556666", "박동료", "01077778888");
        main.findViewById(R.id.ib_sms_invite).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(45, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        while (!(main.getShownFragment() instanceof AddressBookInviteSmsFragment)) shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(1000);    // the contacts are read, and the list not yet given them
        ((EditText) main.findViewById(R.id.et_search_key)).setText("김");
        // Clearing while the load is pending must still end, after idle, with 2 rows, one per
        // contact and no duplicates.
        main.findViewById(R.id.ib_clear).performClick();
        idle();
        assertEquals(2, ((StickyListHeadersListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
