package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;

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

import app.util.AppState;
import stubserver.StubServer;

/** J16: the home cards' filter, opened from the home: "public profiles only" counts the public cards and is kept for the home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FilterFragmentTest {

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
    public void publicProfilesOnlyCountsAndKeepsThePublicCards() throws Exception {
        server.state().member(1001).profile.addProperty("is_profile_public", false);
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.LL_filter).performClick();
        StartApp.settle(app);
        Button apply = main.findViewById(R.id.Btn_apply);
        assertEquals("적용 (2명)", apply.getText().toString());
        main.findViewById(R.id.Btn_card_2).performClick();
        assertEquals("적용 (1명)", apply.getText().toString());
        apply.performClick();
        StartApp.settle(app);
        assertEquals(2, AppState.sessionErrors);  // the card-public filter the home's card lists apply
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fly_main_container) instanceof app.search.MainTabFragment);
    }
}
