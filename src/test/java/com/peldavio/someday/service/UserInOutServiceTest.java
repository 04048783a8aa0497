package com.peldavio.someday.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.file.Paths;
import java.util.Map;

import app.util.AppState;
import stubserver.StubServer;

/** The time-in-app log: UserInOutService bound as MainActivity binds it, sending to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UserInOutServiceTest {

    private Application app;
    private StubServer server;
    private UserInOutService service;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(URI.create(app.getString(R.string.server_url)).getPort(), Paths.get("stubs/server/seed.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void boundServiceLogsTheMembersTimeInTheAppAndClearsTheLoginTimes() throws Exception {
        StartApp.hostBoundService(app, UserInOutService.class);
        app.bindService(new Intent(app, UserInOutService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((UserInOutService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        AppState.purchaseTime = 1765800000000L;

        service.logUserInOut(1002, 1765800000000L, 1765800600000L);
        for (int i = 0; i < 100 && server.state().activityLogs.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        Map<String, String> log = server.state().activityLogs.get(0);
        assertEquals("log_user_in_out", log.get("r"));
        assertEquals("1002", log.get("user_no"));
        assertEquals("1765800600000", log.get("end_at"));
        assertEquals("1765800000000", log.get("login_at"));
        assertEquals(0L, AppState.purchaseTime);
    }
}
