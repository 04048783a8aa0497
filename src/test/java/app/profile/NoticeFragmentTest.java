/*
 * Drives the signed-in home through the more tab into the notice list, against a stub server
 * started before each test and stopped after it. After each click, a test calls StartApp.settle so
 * queued work and network answers land before it checks the list's rows, the dialogs or the
 * server's recorded state. The cases are the row count, the [NEW] title suffix that goes once a
 * row is opened together with the read stored for the member, the tappable mail and phone spans in
 * a notice body, a blank date, and the prompt shown when the server stops before the list is
 * requested.
 */
package app.profile;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.TappableSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.StubServer;

/** The notices from the more tab: the server's list, new ones marked until opened; with the server down, the can't-connect prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoticeFragmentTest {

    private Application app;
    /**
     * Started in start and stopped in stopServer; tests read and edit its state directly to set up
     * data or check results.
     */
    private StubServer server;
    private MainActivity main;

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server starts before the sign-in so the sign-in has a server to answer it.
        server = StartApp.startServer(app);
        main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
    }

    @Test
    public void listsTheServersNoticesAndNotesTheOneOpened() throws Exception {
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        // Before any notice is opened, the more tab shows its iv_new mark.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new).getVisibility());
        main.findViewById(R.id.lly_notice).performClick();
        StartApp.settle(app);

        ListView list = main.findViewById(R.id.listView);
        // The adapter count includes footer views, so they are subtracted to count only notice
        // rows; the stub server's list yields four.
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getChildAt(0);
        // Row 0 is unread, so its title carries the [NEW] suffix.
        assertEquals("연말 이벤트 안내 [NEW]", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
        // The row is fetched again after settling, because the list may rebind its children when
        // the row expands.
        row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lly_detail).getVisibility());
        assertEquals("연말 이벤트 안내", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // noticeReads maps a member number to the set of notice ids that member has read; member
        // 1002, the one signed in, now has notice 2.
        assertEquals(Collections.singleton(2), server.state().noticeReads.get(1002));
    }

    @Test
    public void theMailAndPhoneInANoticeOpenMailAndCopy() throws Exception {
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_notice).performClick();
        StartApp.settle(app);
        ListView list = main.findViewById(R.id.listView);
        // Row 1's notice body holds the mail and phone text; its background button expands the
        // detail.
        list.getChildAt(1).findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);

        TextView detail = list.getChildAt(1).findViewById(R.id.tv_detail);
        Spanned text = (Spanned) detail.getText();
        // indexOf gives the start of each piece of text, and getSpans with an empty range at that
        // offset returns the TappableSpan covering it.
        int mail = text.toString().indexOf("help@"), phone = text.toString().indexOf("02-1234");
        // A click on the mail span starts an activity with a mailto URI, in which @ is
        // percent-encoded as %40.
        text.getSpans(mail, mail, TappableSpan.class)[0].onClick(detail);
        assertEquals("mailto:help%40someday.example", shadowOf(app).getNextStartedActivity().getData().toString());
        // A long press on the phone span opens a CustomDialog whose positive button copies the
        // number to the clipboard.
        text.getSpans(phone, phone, TappableSpan.class)[0].onLongClick(detail);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("02-1234-5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aNoticeWithoutADateIsListedWithAnEmptyDate() throws Exception {
        // notices is a JSON array; the second notice's date is blanked before the list is opened.
        server.state().notices.get(1).getAsJsonObject().addProperty("date", "");
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_notice).performClick();
        StartApp.settle(app);

        ListView list = main.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Row 1 shows an empty date while row 0 keeps its formatted date, so a blank date affects
        // only its own row.
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.tv_date)).getText().toString());
        assertEquals("2026.12.01", ((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void theServerDownShowsTheCantConnectPrompt() throws Exception {
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        // The server stops after the more tab has loaded, so only the notice request fails.
        server.stop();
        main.findViewById(R.id.lly_notice).performClick();
        StartApp.settle(app);

        CustomDialog prompt = null;
        // The last CustomDialog still showing is kept, so dismissed ones are skipped; if none is
        // showing, prompt stays null and the next line throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown instanceof CustomDialog && shown.isShowing()) prompt = (CustomDialog) shown;
        assertEquals("앱 다시 설치하기", prompt.getActionButton(DialogAction.POSITIVE).getText().toString());
        // The neutral button starts IntroActivity, checked through the component of the next
        // started activity.
        prompt.getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
