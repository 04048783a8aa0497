/*
 * Drives MyFcmListenerService the way Firebase Cloud Messaging does and checks where each kind of
 * message ends up. The service either shows a notification whose tap opens PushMessageActivity,
 * IntroActivity and then MainActivity and logs the touch, or sends a badge broadcast, or reports
 * to the stub server for a device, or registers a new token through onNewToken. Each message is
 * built from string fields and handed to onMessageReceived on a separate thread. Each test gets a
 * fresh stub server from startServer, which stopServer stops. Results are read from
 * server.state(), after waiting with await where the work finishes in the background.
 */
package com.peldavio.someday.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.PushMessageActivity;
import com.peldavio.someday.service.UserInOutService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.PurchasePrefs;
import app.util.SomeDayPrefs;
import app.util.UserInfo;
import stubserver.ServerState;
import stubserver.StubServer;

/** Push messages as FCM hands them to MyFcmListenerService (on its own thread), against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    private Application app;
    private StubServer server;
    /**
     * Posted notifications are read through Robolectric's shadow of this manager.
     */
    private NotificationManager notifications;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The reset is done by hand so that a member number left by an earlier test in the same
        // JVM does not carry over.
        UserInfo.stepCount = 0; // the signed-in member number, zero in a new process
        server = StartApp.startServer(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Fields alternate key then value, so deliver("title", "x", "link", "37") gives two entries.
     * An odd count throws ArrayIndexOutOfBoundsException on the last key. join() waits until
     * onMessageReceived returns, but anything it posts to the main looper stays queued until a
     * test idles the looper.
     */
    private void deliver(String... fields) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("from", "someday-sender");
        for (int i = 0; i < fields.length; i += 2) bundle.putString(fields[i], fields[i + 1]);
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        // Firebase calls onMessageReceived off the main thread, so the service is called the same
        // way here.
        Thread fcm = new Thread(() -> service.onMessageReceived(new RemoteMessage(bundle)));
        fcm.start();
        fcm.join();
    }

    /**
     * Polls at most 100 times, 50 ms apart, which is about 5 seconds. It returns quietly on
     * timeout and leaves the following assertions to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // Idling first runs callbacks that background work posted to the main thread, which
            // may be what makes the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void tappedNotificationLogsTheTouchAndOpensItsPageAfterIntroLogsIn() throws Exception {
        // The sign-in is stored and UserInOutService hosted before the message arrives, because
        // after the tap the intro screen must sign in without help.
        StartApp.storeLogin(app, "minho@someday.example", "minho456");
        server.state().member(1002).profile.addProperty("join_state", 0); // awaiting approval: home is page 0
        StartApp.hostBoundService(app, UserInOutService.class);
        deliver("title", "새 알림", "content", "지우님이 좋아요를 보냈어요", "link", "37", "uf_no", "1001",
                "uf_nm", "지우", "log_type", "push_like", "sender_no", "1001");

        // getNotification(0) looks up the notification posted with id 0.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("지우님이 좋아요를 보냈어요", shown.extras.getString(Notification.EXTRA_TEXT));
        // send() fires the PendingIntent. Robolectric only records the started activity, so each
        // screen along the tap's path is built by hand from the recorded intent.
        shown.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMessageActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(PushMessageActivity.class, tapped).setup();
        // The tapped push goes through IntroActivity before the main screen, not straight to the
        // page.
        Intent intro = StartApp.settle(app);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        Robolectric.buildActivity(IntroActivity.class, intro).setup();
        Intent main = StartApp.settle(app);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        StartApp.settle(app);
        // The fragment tag page_37 comes from the message's link value 37.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("page_37") instanceof app.profile.NoticeFragment);
        // The touch is the first activity log on the server. Its partner_no of 1001 matches the
        // member number the message carried.
        Map<String, String> log = server.state().activityLogs.get(0);
        assertEquals("Log/pushTouchAction", log.get("r"));
        assertEquals("push_like", log.get("log_type"));
        assertEquals("1001", log.get("partner_no"));
    }

    @Test
    public void unopenedMatchCountUpdatesTheBadgeWithoutANotification() throws Exception {
        // A title of unopenedmatch turns the content into a badge count rather than notification
        // text. Content 3 becomes badge_count 3 in a broadcast naming IntroActivity, and no
        // notification is posted.
        deliver("title", "unopenedmatch", "content", "3");

        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        assertEquals(IntroActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void link12WithAStoredPhoneReportsItForTheDeviceInsteadOfNotifying() throws Exception {
        // The stored phone number, the saved FCM token and a server device holding that same token
        // line up, so the report can be matched to this device.
        new PurchasePrefs(app).savePref("phone_number", "01023456789");
        SomeDayPrefs.setFcmToken(app, "token-1002");
        ServerState.Device device = new ServerState.Device("token-1002", "Pixel", "15", 35, "4.2.0");
        server.state().devices.add(device);

        deliver("title", "서명 완료", "content", "가입 서명이 완료되었어요", "link", "12");
        // The report is sent in the background, so the test waits until the device's signedEmail
        // is filled in.
        await(() -> device.signedEmail != null);

        // The stored phone number is the value that lands in signedEmail.
        assertEquals("01023456789", device.signedEmail);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void newTokenBeforeSignInIsRegisteredThroughIntro() throws Exception {
        // Only IntroActivity is on screen and no member is signed in.
        Robolectric.buildActivity(IntroActivity.class).setup();

        Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-fresh");
        // Registration is asynchronous, so the test waits until a device with the new token shows
        // up on the server.
        await(() -> server.state().devices.stream().anyMatch(d -> d.pushToken.equals("token-fresh")));

        assertEquals("token-fresh", SomeDayPrefs.getFcmToken(app));
        assertTrue(server.state().devices.stream().anyMatch(d -> d.pushToken.equals("token-fresh")));
    }

    @Test
    public void newTokenOfASignedInMemberIsRegisteredForThemThroughMain() throws Exception {
        server.state().member(1002).profile.addProperty("join_state", 0); // awaiting approval: home is page 0
        // signInToHome leaves a signed-in main screen behind, so the new token is registered under
        // member 1002.
        StartApp.signInToHome(app, "minho@someday.example", "minho456");

        Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-1002-new");
        await(() -> server.state().devices.stream().anyMatch(d -> d.pushToken.equals("token-1002-new")));

        assertEquals("token-1002-new", SomeDayPrefs.getFcmToken(app));
        // The registered device must carry both the new token and user number 1002.
        assertTrue(server.state().devices.stream().anyMatch(d -> d.pushToken.equals("token-1002-new") && d.userNo == 1002));
    }
}
