package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.peldavio.someday.StartApp;
import com.peldavio.someday.service.UserInOutService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.util.PrefsHelper;
import app.util.UserInfo;
import stubserver.StubServer;

/** A deep link opened from outside the app, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    private Application app;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserInfo.stepCount = 0; // the signed-in member number, zero in a new process
        server = StartApp.startServer(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void deepLinkOpensItsPageAfterIntroLogsIn() throws Exception {
        StartApp.storeLogin(app, "minho@someday.example", "minho456");
        server.state().member(1002).profile.addProperty("join_state", 0); // awaiting approval: home is page 0
        StartApp.hostBoundService(app, UserInOutService.class);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("someday://open/page?link=38&uf_no=1001&uf_nm=지우"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution goes through the manifest's intent filters, so this fails if the scheme or
        // category stop matching SchemeActivity.
        assertEquals(SchemeActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        // SchemeActivity does not open the page itself; it starts IntroActivity, which logs in
        // before MainActivity opens.
        Robolectric.buildActivity(SchemeActivity.class, view).setup();
        Intent intro = StartApp.settle(app);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        Robolectric.buildActivity(IntroActivity.class, intro).setup();
        Intent main = StartApp.settle(app);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The link's uf_no parameter is kept in preferences as the string 1001.
        assertEquals("1001", new PrefsHelper(app).getString("uf_no", ""));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        StartApp.settle(app);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("page_38") instanceof app.profile.FaqFragment);
    }
}
