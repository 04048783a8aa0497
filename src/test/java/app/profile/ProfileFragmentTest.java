/*
 * Opens another member's profile, tagged page_3, from the first card on the home against a stub
 * server, signing in as member 1002 or 1001. It checks both what the profile shows and what the
 * server records. openTheFirstCardAs signs in and taps the card. tab clicks a pager tab among the
 * profile root's direct children and returns the view of the matching child fragment. cardButton
 * finds a card by nickname. Tests load likes, matches, hearts, items and profile fields into the
 * server before signing in, then press buttons and dialogs and read ServerState for the results.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.util.SomeDayPrefs;
import stubserver.ServerState;
import stubserver.StubServer;

/** Another member's profile, opened from a card on the home as a signed-in member taps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileFragmentTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
    }

    /** Signs in with a stored login, reaches the home and taps the first card there. */
    private void openTheFirstCardAs(String email, String password) throws Exception {
        main = StartApp.signInToHome(app, email, password);
        // findViewById searches from the activity root, so this is the first card's ib_background
        // in view order.
        main.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
    }

    /** Taps a tab under the opened profile's pager and answers the view of the page it shows. */
    private View tab(int tabId, Class<? extends Fragment> page) throws Exception {
        // The profile is looked up by its page_3 tag, and its root is expected to be a ViewGroup
        // holding the tab buttons.
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("page_3");
        ViewGroup root = (ViewGroup) profile.getView();
        // Tabs are matched among the root's direct children only.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == tabId) root.getChildAt(i).performClick();
        }
        StartApp.settle(app);
        View shown = null;
        // The last child fragment of the wanted class that has a view is returned; null if there
        // is none, which makes the caller's findViewById throw a NullPointerException.
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) shown = f.getView();
        }
        return shown;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tappingACardOpensThatMembersProfileFromTheServer() throws Exception {
        openTheFirstCardAs("minho@someday.example", "minho456");

        TextView nickname = main.findViewById(R.id.tv_detail_nickname);
        TextView info = main.findViewById(R.id.tv_detail_info);
        assertEquals("지우", nickname.getText().toString());
        assertTrue(info.getText().toString(), info.getText().toString().contains("마포구") && info.getText().toString().contains("회사원"));
    }

    @Test
    public void aLikeWithTheLikeItemIsRecordedAndMatchesAMemberWhoLikedBack() throws Exception {
        // Member 1001 signs in and likes member 1002, whose like of 1001 already exists, so the
        // like forms a match.
        openTheFirstCardAs("jiwoo@someday.example", "someday123");

        main.findViewById(R.id.btn_detail_like).performClick();
        StartApp.settle(app);

        ServerState state = server.state();
        assertTrue(state.liked(1001, 1002));
        assertNotNull(state.match(1001, 1002));
        // The like item pays for the like, and 1001's hearts read 30 afterwards.
        assertEquals(30, state.member(1001).hearts);
        assertEquals(app.getString(R.string.profile_detail_matched), messageOf(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aLikeWithoutHeartsOrTheItemIsRefusedWithTheServersMessage() throws Exception {
        // With no items and no hearts, the like cannot be paid for.
        server.state().member(1001).items.clear();
        server.state().member(1001).hearts = 0;
        // The need-item dialog has opened as often as the server allows (allowed_popup_open_cnt), so the server's message shows.
        SomeDayPrefs.setPopupOpenCount(app, 1001, "PopupNeedsItem", server.state().allowedPopupOpenCount);
        openTheFirstCardAs("jiwoo@someday.example", "someday123");

        main.findViewById(R.id.btn_detail_like).performClick();
        StartApp.settle(app);

        assertFalse(server.state().liked(1001, 1002));
        // The server's message is shown, starting with the text about not having enough hearts.
        assertTrue(messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("하트가 부족합니다."));
    }

    /**
     * Reads an AlertDialog's message through the platform id android.R.id.message.
     */
    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aCharmRateIsRecordedAndShownOnTheProfile() throws Exception {
        openTheFirstCardAs("minho@someday.example", "minho456");

        // The rate button opens a dialog whose tv_confirm sends the score selected in it, here 7.
        main.findViewById(R.id.btn_detail_rate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        StartApp.settle(app);

        // charmRates is keyed by rater, then rated member: 1002 gave 1001 a 7.
        assertEquals(Integer.valueOf(7), server.state().charmRates.get(List.of(1002, 1001)));
        TextView charmRate = main.findViewById(R.id.tv_detail_charm_rate);
        assertEquals(app.getString(R.string.profile_detail_my_rate, 7), charmRate.getText().toString());
        // Once the rating is given, the rate button is gone.
        assertEquals(View.GONE, main.findViewById(R.id.btn_detail_rate).getVisibility());
    }

    @Test
    public void theFourTabsShowTheMembersInterviewLifePhysicalAndSurveysFromTheServer() throws Exception {
        JsonObject jiwoo = server.state().member(1001).profile, minho = server.state().member(1002).profile;
        // Two answers to the same question are joined with a comma and a space in the interview
        // tab.
        jiwoo.addProperty("interview_a11", "전시회");
        jiwoo.addProperty("interview_a12", "산책");
        minho.addProperty("interview_a11", "운동");
        // life holds five colon-separated groups of nine comma-separated flags; only the second
        // flag of the first group is set.
        jiwoo.addProperty("life", "0,1,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0");
        jiwoo.add("life_etc", JsonParser.parseString("[{\"content\": \"캠핑을 자주 가요\"}]"));
        server.state().likes.add(new ServerState.Like(1001, 1002));
        jiwoo.addProperty("is_survey_vote", true);
        minho.addProperty("is_survey_vote", true);
        server.state().surveyVotes.add(new int[]{1, 1002, 12});
        openTheFirstCardAs("minho@someday.example", "minho456");

        View interview = tab(R.id.ib_tab2, ProfileInterviewFragment.class);
        assertEquals("전시회, 산책", ((TextView) interview.findViewById(R.id.interview1).findViewById(R.id.tv_answer)).getText().toString());
        View life = tab(R.id.ib_tab3, ProfileLifeFragment.class);
        assertEquals("캠핑을 자주 가요", ((TextView) life.findViewById(R.id.et_etc1_fragmentprofilelife)).getText().toString());
        // Under this life value, the life tab colours tv_theater white.
        assertEquals(Color.WHITE, ((TextView) life.findViewById(R.id.tv_theater)).getCurrentTextColor());
        // Her height (public by default) is shown.
        View physical = tab(R.id.ib_tab4, ProfilePhysicalFragment.class);
        assertEquals("164cm", ((TextView) physical.findViewById(R.id.tv_height)).getText().toString());
        assertEquals("회사원", ((TextView) physical.findViewById(R.id.tv_job)).getText().toString());
        ListView surveys = tab(R.id.ib_tab5, ProfileMindFragment.class).findViewById(R.id.listView);
        // getView on position 1 builds the second survey row straight from the adapter, without
        // scrolling the list.
        View row = surveys.getAdapter().getView(1, null, surveys);
        assertEquals("Q. 첫 만남 장소로 어디가 좋을까요?", ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
        View herChoice = ((ViewGroup) row.findViewById(R.id.lly_answer)).getChildAt(0);
        assertEquals("33%", ((TextView) herChoice.findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void herPhysicalTabShowsEveryRowForTheLastChoicesAndHighlightsTheBloodTypeOfHerIdealType() throws Exception {
        JsonObject minho = server.state().member(1002).profile;
        minho.addProperty("blood_type", 3);        // AB형
        minho.addProperty("drinking_count", 4);    // 거의 매일
        minho.addProperty("religion", 4);          // 기타
        // With only the fifth flag set in 1001's ideal_type_blood, 1002's blood type 3 is shown
        // highlighted.
        server.state().member(1001).profile.addProperty("ideal_type_blood", "0,0,0,0,1");
        openTheFirstCardAs("jiwoo@someday.example", "someday123");

        View physical = tab(R.id.ib_tab4, ProfilePhysicalFragment.class);
        TextView blood = physical.findViewById(R.id.tv_blood_type);
        assertEquals("AB형", blood.getText().toString());
        // The highlight is a ForegroundColorSpan in #12aeff over the start of the text.
        assertEquals(Color.parseColor("#12aeff"), ((android.text.Spanned) blood.getText())
                .getSpans(0, 1, android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("거의 매일", ((TextView) physical.findViewById(R.id.tv_drinking_count)).getText().toString());
        assertEquals("기타", ((TextView) physical.findViewById(R.id.tv_religion)).getText().toString());
        assertEquals("미혼", ((TextView) physical.findViewById(R.id.tv_marriage)).getText().toString());
    }

    @Test
    public void aMessageSentWithTheRefuseSettingIsKeptOnTheServerAndPaidInHearts() throws Exception {
        openTheFirstCardAs("jiwoo@someday.example", "someday123");

        // The first message try asks about a 20-heart price; the positive button then opens the
        // text input.
        main.findViewById(R.id.btn_detail_message).performClick();
        StartApp.settle(app);
        assertEquals("하트 20개로 메시지를 보낼까요?", messageOf(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the main looper is idled between dialogs, so each dialog is open before the next
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        editTextIn(input.getWindow().getDecorView()).setText("주말에 전시회 같이 가요");
        // The input's neutral button leads to a dialog whose IB_switch stores the refuse setting
        // for 1001 toward 1002.
        input.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.IB_switch).performClick();
        StartApp.settle(app);
        assertEquals(Boolean.TRUE, server.state().likeRefuseSettings.get(List.of(1001, 1002)));

        // The second try goes through the price dialog and the input's positive button; the text
        // sent is the one entered in the first input.
        main.findViewById(R.id.btn_detail_message).performClick();
        StartApp.settle(app);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.settle(app);

        JsonObject sent = server.state().messages.get(0);
        assertEquals("주말에 전시회 같이 가요", sent.get("message").getAsString());
        // The message carries like_refuse_value 1 from the setting switched on above.
        assertEquals(1, sent.get("like_refuse_value").getAsInt());
        // Hearts end at 10, that is 30 less the 20-heart price.
        assertEquals(10, server.state().member(1001).hearts);
        assertEquals(app.getString(R.string.profile_detail_message_sent), messageOf(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aLikeReceivedIsRefusedWithTheReasonsChosen() throws Exception {
        openTheFirstCardAs("jiwoo@someday.example", "someday123");

        // The refuse dialog lists its reason buttons in LL_example_container.
        main.findViewById(R.id.btn_detail_refuse).performClick();
        StartApp.settle(app);
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.LL_example_container);
        assertEquals(4, reasons.getChildCount()); // "나이 차이가 커요" is left out: they are 4 years apart
        // The second reason is picked, and it is sent as reason_code1 2.
        reasons.getChildAt(1).findViewById(R.id.ABtn_example).performClick();
        // Confirming opens a CustomDialog whose positive button sends the refusal.
        ShadowDialog.getLatestDialog().findViewById(R.id.ABtn_confirm).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StartApp.settle(app);

        JsonObject refusal = server.state().likeRefusals.get(0);
        assertEquals(1002, refusal.get("partner_no").getAsInt());
        assertEquals(2, refusal.get("reason_code1").getAsInt());
        assertEquals(app.getString(R.string.profile_detail_refused), messageOf(ShadowAlertDialog.getLatestAlertDialog()));
        // Once the refusal is done, the refuse button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btn_detail_refuse).getVisibility());
    }

    @Test
    public void aMatchedMembersContactIsKeptOnTheServerOnlyWithAKakaoIdOfFourToFifteen() throws Exception {
        // A like and a match with id 1 between 1002 and 1001 make the contact button available.
        server.state().likes.add(new ServerState.Like(1001, 1002));
        server.state().matches.add(new ServerState.Match(1, 1002, 1001));
        openTheFirstCardAs("jiwoo@someday.example", "someday123");

        main.findViewById(R.id.btn_detail_contact).performClick();
        StartApp.settle(app);
        android.app.Dialog contact = ShadowDialog.getLatestDialog();
        // LL_contact_type_2 selects contact type 2, the one with the ID field.
        contact.findViewById(R.id.LL_contact_type_2).performClick();
        ((EditText) contact.findViewById(R.id.ET_kakao_id)).setText("abc");
        // abc has 3 characters, under the 4 to 15 allowed, so the apply is refused and the dialog
        // stays open.
        contact.findViewById(R.id.Btn_apply).performClick();
        StartApp.settle(app);
        assertEquals("카카오톡 ID는 4~15자로 입력해 주세요.", messageOf(ShadowAlertDialog.getLatestAlertDialog()));

        ((EditText) contact.findViewById(R.id.ET_kakao_id)).setText("jiwoo_kakao");
        // The second ID has 11 characters, within 4 to 15, so type 2 and the ID are stored under
        // the key (1001, 1002) and the dialog closes.
        contact.findViewById(R.id.Btn_apply).performClick();
        StartApp.settle(app);
        JsonObject kept = server.state().contacts.get(List.of(1001, 1002));
        assertEquals(2, kept.get("contact_type").getAsInt());
        assertEquals("jiwoo_kakao", kept.get("contact_value").getAsString());
        assertFalse(contact.isShowing());
    }

    @Test
    public void aMatchNotYetOpenedIsCountedOnTheHomeTabUntilTheProfileIsOpened() throws Exception {
        server.state().likes.add(new ServerState.Like(1001, 1002));
        server.state().matches.add(new ServerState.Match(1, 1002, 1001));
        main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        // The home tab counts one match that 1001 has not yet opened.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_matched_user_cnt)).getText().toString());

        main.findViewById(R.id.ib_background).performClick();
        StartApp.settle(app);
        // Opening the card adds 1001 to the match's openedBy set.
        assertTrue(server.state().matches.get(0).openedBy.contains(1001));
    }

    @Test
    public void afterItsNoteAMosaicCardsButtonOpensTheProfileAndTheCardIsNoLongerAMosaic() throws Exception {
        main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // The first tap on a mosaic card only shows the note.
        cardButton("서연").performClick();
        StartApp.settle(app);
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("모자이크 사진이에요", shadowOf(note).getTitle().toString());
        note.dismiss();

        cardButton("서연").performClick();
        StartApp.settle(app);
        assertEquals("서연", ((TextView) main.findViewById(R.id.tv_detail_nickname)).getText().toString());

        main.onBackPressed();    // the profile's rating reminder
        // The second back leaves the profile for the home.
        main.onBackPressed();
        StartApp.settle(app);
        cardButton("서연").performClick();    // no longer a mosaic: the profile at once
        StartApp.settle(app);
        assertEquals("서연", ((TextView) main.findViewById(R.id.tv_detail_nickname)).getText().toString());
    }

    /** The 프로필 보기 button of the home's card showing the nickname. */
    private View cardButton(String nickname) {
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the nickname, ignoring case; the
        // first one is used.
        main.getWindow().getDecorView().findViewsWithText(shown, nickname, View.FIND_VIEWS_WITH_TEXT);
        View card = shown.get(0);
        while (card.findViewById(R.id.ib_some) == null) card = (View) card.getParent();
        return card.findViewById(R.id.ib_some);
    }

    /**
     * Searches depth first and returns the first EditText in the tree, or null if there is none.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
