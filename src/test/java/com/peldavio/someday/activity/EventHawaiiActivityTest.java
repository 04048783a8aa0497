/*
 * Adds a FAQ entry whose detail text links a phrase to redirect 70 with detail 51, then opens it
 * from the signed-in home's more tab. The test clicks the link's span and checks that
 * EventHawaiiActivity starts, and that its report button starts an ACTION_SENDTO mail with the
 * expected subject. The entry goes into the stub server's state before sign-in, so the FAQ list
 * loads it.
 */
package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The event page (ScreenUtils' redirect 70/51), opened from a FAQ answer's link; its report button writes the mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EventHawaiiActivityTest {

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
    public void aFaqLinkOpensTheEventAndItsReportWritesTheMail() throws Exception {
        // The link's f_text_to_link phrase appears word for word in detail. Later the test takes
        // the first ClickableSpan in the shown detail text.
        JsonObject faq = new JsonObject(), link = new JsonObject();
        faq.addProperty("no", 3);
        faq.addProperty("title", "하와이 이벤트는 어떻게 참여하나요?");
        faq.addProperty("detail", "결혼 소식을 하와이 이벤트 페이지에서 알려 주세요.");
        faq.addProperty("title_color_02", "");
        link.addProperty("f_text_to_link", "하와이 이벤트 페이지");
        link.addProperty("f_redirect_to", 70);
        link.addProperty("f_redirect_to_detail", "51");
        faq.add("link", new JsonArray());
        faq.getAsJsonArray("link").add(link);
        server.state().faqs.asList().add(2, faq);    // the list's third row
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_faq).performClick();
        StartApp.settle(app);
        ListView list = main.findViewById(R.id.listView);
        // getChildAt counts from the first visible row, so the header count is skipped to reach
        // the third FAQ row. This holds only while the list sits at its top.
        list.getChildAt(list.getHeaderViewsCount() + 2).findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);

        // The row is looked up again after settling. Indexing the spans at 0 throws if the detail
        // text carries no clickable span.
        TextView detail = list.getChildAt(list.getHeaderViewsCount() + 2).findViewById(R.id.tv_detail);
        ((Spanned) detail.getText()).getSpans(0, detail.getText().length(), ClickableSpan.class)[0].onClick(detail);
        // The started Intent is only read here; the event page is built from it on the next lines.
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals(EventHawaiiActivity.class.getName(), event.getComponent().getClassName());
        EventHawaiiActivity page = Robolectric.buildActivity(EventHawaiiActivity.class, event).setup().get();
        page.findViewById(R.id.IV_report).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("[하와이 이벤트] 결혼사실 접수", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
