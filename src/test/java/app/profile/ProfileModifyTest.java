/*
 * Robolectric tests of the profile editor reached from My info, run against a stub server that the
 * setup seeds and signs in to. Each test opens the editor, switches to a tab or interview page
 * through the helpers, and edits views. It saves through the action bar and its confirm dialog,
 * then reads member 1002's profile from the server state. Some tests reopen the editor to check
 * that saved values come back. StartApp.settle follows every click that navigates or talks to the
 * server, so the next lookup finds views that exist and requests that have finished.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.SignupBodyTypeSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import stubserver.StubServer;

/** My info's profile editor (four tabs), reached from the home's "my" tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileModifyTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void logInAndOpenMyInfo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        // The seeded fields are added to the server-side profile before sign-in, so the app loads
        // them on its first profile request.
        com.google.gson.JsonObject minho = server.state().member(1002).profile;
        minho.addProperty("weight", 72);
        minho.addProperty("body_type2", "0,1,0");
        minho.addProperty("brotherhood", "1,0,1");
        minho.addProperty("work", "반도체 연구");
        minho.addProperty("company_name", "성남연구소");
        // The array holds one answer per question, 50 in all, read by index from the server's
        // question list.
        String[] answers = new String[50];    // his love-style test: yes to 5 of the 9 passion questions
        // A question gets "1" only when its type is 4 and its index is below 25; all other
        // questions get "0".
        for (int i = 0; i < 50; i++) answers[i] = server.state().loveStyleQuestions.get(i).getAsJsonObject().get("type").getAsInt() == 4 && i < 25 ? "1" : "0";
        server.state().loveStyleAnswers.put(1002, answers);
        minho.addProperty("is_love_styles_vote", true);
        // Returns the main activity already on the home screen, and every test starts from here.
        main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // The click and settle leave My info showing, which the helpers need before they click
        // lly_profile_modify.
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** From My info, the profile editor's physical tab. */
    private EditText openPhysicalTabHeight() throws Exception {
        main.findViewById(R.id.lly_profile_modify).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_tab3).performClick();
        StartApp.settle(app);
        return main.findViewById(R.id.et_height);
    }

    @Test
    public void physicalTabSavedHeightAndBodyTypeComeBackFromTheServerOnReload() throws Exception {
        EditText height = openPhysicalTabHeight();
        // The stored height is shown with a "cm" suffix, while the field accepts a bare number, as
        // the next line types.
        assertEquals("178cm", height.getText().toString());
        height.setText("181");
        main.findViewById(R.id.ib_body_type).performClick();
        // The pick is started for a result, so the test takes the intent here and later hands the
        // picker's result back by hand.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Also drains the next start recorded on the application, so it is not left queued.
        shadowOf(app).getNextStartedActivity();
        // The picker is built from the very intent main sent, so it gets the same extras.
        Activity bodyType = Robolectric.buildActivity(SignupBodyTypeSelectActivity.class, pick.intent).setup().get();
        bodyType.findViewById(R.id.iv_normal).performClick();
        bodyType.findViewById(R.id.iv_ratio_good).performClick();
        bodyType.findViewById(R.id.btn_confirm).performClick();
        // Delivers the picker's result code and data to main as if the picker had finished.
        shadowOf(main).receiveResult(pick.intent, shadowOf(bodyType).getResultCode(), shadowOf(bodyType).getResultIntent());
        saveWithTheBarsComplete();
        assertEquals(181, server.state().member(1002).profile.get("height").getAsInt());
        // Tapping iv_normal gives body_type 2. Tapping iv_ratio_good turns the seeded "0,1,0" into
        // "0,1,1", setting the third flag.
        assertEquals(2, server.state().member(1002).profile.get("body_type").getAsInt());
        assertEquals("0,1,1", server.state().member(1002).profile.get("body_type2").getAsString());

        assertEquals("181cm", openPhysicalTabHeight().getText().toString());
        // After the reload, the label lists the normal type and then each set flag of body_type2,
        // here the second and third.
        assertEquals("보통, 탄력 있는 몸매, 비율 좋은 몸매", ((TextView) main.findViewById(R.id.tv_body_type)).getText().toString());
    }

    @Test
    public void aPastedCompanyNameOverThirtyCharactersIsCutToThirty() throws Exception {
        // Opened only so that the company field, which sits on this tab, exists.
        openPhysicalTabHeight();
        EditText company = main.findViewById(R.id.et_company_name);
        company.setText("성남연구소 반도체 설계 및 공정 개발 본부 제2연구동 분석실");
        // The pasted text is longer than 30 characters, and the field keeps just the first 30.
        assertEquals(30, company.getText().length());
    }

    /** The bar's 완료, which the physical tab shows, saves it; the saved dialog confirmed. */
    private void saveWithTheBarsComplete() throws Exception {
        main.findViewById(R.id.rly_right_text).performClick();
        StartApp.settle(app);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
    }

    @Test
    public void aHeightChangedWhenTheNamesFailedToLoadIsStillSaved() throws Exception {
        // The profile answer lacks this field, which makes the names' answer fail while the rest
        // of the editor still loads.
        server.state().member(1002).profile.remove("is_single_cert");    // the names' answer fails
        openPhysicalTabHeight().setText("181");
        ((EditText) main.findViewById(R.id.et_work)).setText("반도체 연구");
        saveWithTheBarsComplete();
        assertEquals(181, server.state().member(1002).profile.get("height").getAsInt());
    }

    @Test
    public void backWithAnUnsavedHeightAsksAndSavesIt() throws Exception {
        openPhysicalTabHeight().setText("185");
        main.onBackPressed();
        StartApp.settle(app);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Back does not leave while the height is unsaved: it shows this question, and the editor
        // stays on screen underneath.
        assertEquals(app.getString(R.string.you_want_to_apply_to_modify), shadowOf(ask).getMessage().toString());
        assertTrue(main.getShownFragment() instanceof ProfileModifyFragment);

        // The positive answer saves the pending 185 before leaving.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
        assertEquals(185, server.state().member(1002).profile.get("height").getAsInt());
    }

    @Test
    public void highSchoolIsLevelZeroAndHisMastersStillReadsSo() throws Exception {
        openPhysicalTabHeight();
        TextView level = main.findViewById(R.id.tv_academic_ability);
        // The seeded level shows as this label.
        assertEquals("석사", level.getText().toString());
        main.findViewById(R.id.rly_academicability).performClick();
        ShadowAlertDialog levels = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is picked by its label, not by position, and this label is saved as level 0.
        levels.clickOnItem(java.util.Arrays.asList(levels.getItems()).indexOf("고등학교 졸업"));
        saveWithTheBarsComplete();
        assertEquals(0, server.state().member(1002).profile.get("academic_ability").getAsInt());
    }

    @Test
    public void hisBloodTypeAndReligionReadFromZeroAndTheFirstChoicesAreSavedAsZero() throws Exception {
        openPhysicalTabHeight();
        View tab = null;
        // Searches the editor's child fragments so that the lookups below are made inside the
        // physical tab's own view. If no such page is found, tab stays null and the next line
        // throws.
        for (androidx.fragment.app.Fragment page : main.getShownFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof PhysicalModifyFragment) tab = page.getView();
        }
        TextView blood = tab.findViewById(R.id.tv_blood_type), religion = tab.findViewById(R.id.tv_religion);
        // Both seeded values are shown from their stored codes.
        assertEquals("O형 기독교", blood.getText() + " " + religion.getText());
        for (int field : new int[]{R.id.ib_blood_type, R.id.rly_religion}) {
            tab.findViewById(field).performClick();
            // Picks the first item of each dialog, and the next lines expect it to show as A형 and
            // 무교 and to be saved as 0.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        assertEquals("A형 무교", blood.getText() + " " + religion.getText());
        saveWithTheBarsComplete();
        assertEquals(0, server.state().member(1002).profile.get("blood_type").getAsInt());
        assertEquals(0, server.state().member(1002).profile.get("religion").getAsInt());
    }

    @Test
    public void backFromTheCertificationPageThePhysicalTabStillSaves() throws Exception {
        openPhysicalTabHeight();
        main.findViewById(R.id.txt_job_cert).performClick();    // his company's 인증하기: the certification page over the editor
        StartApp.settle(app);
        // Back closes the certification page and leaves the editor's physical tab in place, so its
        // height field is looked up again below.
        main.onBackPressed();
        StartApp.settle(app);
        ((EditText) main.findViewById(R.id.et_height)).setText("183");
        saveWithTheBarsComplete();
        assertEquals(183, server.state().member(1002).profile.get("height").getAsInt());
    }

    @Test
    public void mindTabShowsTheSharesOfHisLoveStyles() throws Exception {
        main.findViewById(R.id.lly_profile_modify).performClick();
        StartApp.settle(app);
        // The tab button is found inside the shown fragment's view.
        main.getShownFragment().getView().findViewById(R.id.ib_tab4).performClick();
        StartApp.settle(app);

        ArrayList<View> shares = new ArrayList<>();
        // Collects every view whose text contains "56%": 5 of 9 is 55.6%, which shows as 56%. The
        // first view found must be the fifth share.
        main.getWindow().getDecorView().findViewsWithText(shares, "56%", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(R.id.tv_percent5, shares.get(0).getId());    // passion: 5 of 9
    }

    /** From My info, the profile editor's interview tab and its first question's answer page. */
    private void openFirstInterviewAnswer() throws Exception {
        main.findViewById(R.id.lly_profile_modify).performClick();
        StartApp.settle(app);
        // The lookup goes through interview1 first, since each interview row has its own
        // lly_interview.
        main.findViewById(R.id.interview1).findViewById(R.id.lly_interview).performClick();
        StartApp.settle(app);
    }

    @Test
    public void interviewAnswersAreRefusedBelowTwoAndSavedOnTheServerWithTwo() throws Exception {
        openFirstInterviewAnswer();
        ((EditText) main.findViewById(R.id.et_answer1)).setText("등산을 가요");
        main.findViewById(R.id.ib_confirm_modify).performClick();
        StartApp.settle(app);
        // With one answer filled, the app refuses the save with this message, and nothing is
        // stored.
        assertEquals("인터뷰 답변은 2개 이상 입력해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(server.state().member(1002).profile.get("interview_a11"));

        ((EditText) main.findViewById(R.id.et_answer2)).setText("영화를 봐요");
        main.findViewById(R.id.ib_confirm_modify).performClick();
        StartApp.settle(app);
        // Keys are interview_a, then the question number, then the answer number: question 1
        // answer 1 gives interview_a11.
        assertEquals("등산을 가요", server.state().member(1002).profile.get("interview_a11").getAsString());
        assertEquals("영화를 봐요", server.state().member(1002).profile.get("interview_a12").getAsString());

        main.onBackPressed();
        StartApp.settle(app);
        // The page is reopened after back to show that the field is filled from the saved answer.
        openFirstInterviewAnswer();
        assertEquals("영화를 봐요", ((EditText) main.findViewById(R.id.et_answer2)).getText().toString());
    }

    @Test
    public void aBannedWordInTheLastQuestionsAnswerIsRefused() throws Exception {
        main.findViewById(R.id.lly_profile_modify).performClick();
        StartApp.settle(app);
        // By the same key rule, this page's first answer would be stored as interview_a221.
        main.findViewById(R.id.interview22).findViewById(R.id.lly_interview).performClick();    // question 22, page A22
        StartApp.settle(app);
        ((EditText) main.findViewById(R.id.et_answer1)).setText("카톡 주세요");
        ((EditText) main.findViewById(R.id.et_answer2)).setText("영화를 봐요");
        main.findViewById(R.id.ib_confirm_modify).performClick();
        StartApp.settle(app);
        // The refusal message lists the matched word after the detail request, and nothing is
        // saved.
        assertEquals(app.getString(R.string.please_input_interview_detail) + "\n\n※ 삭제 문구 : 카톡",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(server.state().member(1002).profile.get("interview_a221"));
    }

    @Test
    public void backWithAnUnsavedInterviewAnswerAsksBeforeLeaving() throws Exception {
        openFirstInterviewAnswer();
        ((EditText) main.findViewById(R.id.et_answer1)).setText("등산을 가요");
        main.onBackPressed();
        StartApp.settle(app);
        assertEquals(app.getString(R.string.you_want_to_apply_to_modify), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The answer page stays shown while the question is open.
        assertTrue(main.getShownFragment() instanceof ProfileInterviewAnswerModifyFragment);
    }

    @Test
    public void lifeTabSavedActivitiesAndOwnWordsComeBackFromTheServerOnReload() throws Exception {
        main.findViewById(R.id.lly_profile_modify).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_tab2).performClick();
        StartApp.settle(app);
        for (int id : new int[]{R.id.ib_film, R.id.ib_book, R.id.ib_cook, R.id.ib_walk, R.id.ib_travel, R.id.ib_pet}) {
            main.findViewById(id).performClick();
        }
        ((EditText) main.findViewById(R.id.et_etc1)).setText("보드게임");
        // This tab saves through ib_ab_right, not the bar's rly_right_text that the other tests
        // use, and then its confirm dialog.
        main.findViewById(R.id.ib_ab_right).performClick();
        StartApp.settle(app);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
        // The life value is five colon-separated groups of nine 0/1 flags.
        assertEquals("1,0,0,0,0,1,0,0,0:0,0,1,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:1,0,0,0,0,0,1,0,0:0,0,0,0,0,0,1,0,0",
                server.state().member(1002).profile.get("life").getAsString());

        main.findViewById(R.id.lly_profile_modify).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_tab2).performClick();
        StartApp.settle(app);
        assertEquals("보드게임", ((EditText) main.findViewById(R.id.et_etc1)).getText().toString());
        // White text on the film label is what the test takes as the toggle shown as selected
        // after the reload.
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_film)).getCurrentTextColor());
    }
}
