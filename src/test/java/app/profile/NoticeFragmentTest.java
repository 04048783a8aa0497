package app.profile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubserver.StubServer;

/** The notices from the more tab: the server's list, new ones marked until opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoticeFragmentTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsTheServersNoticesAndNotesTheOneOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new).getVisibility());
        main.findViewById(R.id.lly_notice).performClick();
        StartApp.settle(app);

        ListView list = main.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getChildAt(0);
        assertEquals("연말 이벤트 안내 [NEW]", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
        row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lly_detail).getVisibility());
        assertEquals("연말 이벤트 안내", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Collections.singleton(2), server.state().noticeReads.get(1002));
    }
}
