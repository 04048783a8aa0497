/*
 * Launches IntroActivity against the stub server in two cases. With no stored login it must start
 * ServiceGuideActivity and store server text 70, so that AppViewModel's LiveData returns the
 * server's value. With a stored login and UserInOutService hosted, it must start MainActivity. The
 * home's window must then contain one expected name and not the signed-in member's own.
 */
package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.peldavio.someday.StartApp;
import com.peldavio.someday.room.AppViewModel;
import com.peldavio.someday.service.UserInOutService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.text.TextRecord;
import stubserver.StubServer;

/** The start: IntroActivity against the stub server, as the app opens from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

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
    public void withoutStoredLoginSyncsTheServerTextsAndOpensTheServiceGuide() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        Intent next = StartApp.settle(app);

        assertEquals(ServiceGuideActivity.class.getName(), next.getComponent().getClassName());
        // A no-op observer keeps the LiveData active so it can deliver. The loop then idles the
        // main looper up to 50 times, sleeping 20 ms each time, until a value appears.
        LiveData<TextRecord> loginConfig = new ViewModelProvider(intro).get(AppViewModel.class).getTextRecord(70);
        loginConfig.observeForever(record -> { });
        for (int i = 0; i < 50 && loginConfig.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the loop ran out, getValue is still null and this line throws rather than failing the
        // assertion.
        assertEquals(server.state().texts.get(70).value, loginConfig.getValue().getValueText());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void withStoredLoginLogsInAndOpensTheHomeWithTheOtherMembersCards() throws Exception {
        // The stored login and the hosted service are both in place before IntroActivity is built.
        StartApp.storeLogin(app, "minho@someday.example", "minho456");
        StartApp.hostBoundService(app, UserInOutService.class);
        Robolectric.buildActivity(IntroActivity.class).setup();

        Intent next = StartApp.settle(app);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StartApp.settle(app);

        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        // The whole list is the failure message, so a failing run prints every text found in the
        // window.
        assertTrue(texts.toString(), texts.contains("지우") && !texts.contains("민호"));
    }
}
