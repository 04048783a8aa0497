/*
 * Checks the ideal type page opened from the my tab. Choices are saved to the member's server
 * profile and shown as summaries, and a saved height range changes which cards the home lists.
 * Most tests give minho the ideal type item with a far expiry date. Without it, a woman is told
 * how many hearts she lacks. The helpers navigate, pick a value from a list dialog, save and
 * dismiss the result dialog, find a shown text, and collect every text on screen.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ServerState;
import stubserver.StubServer;

/** The ideal type, reached from the home's "my" tab: a height range saved on the server filters the home's cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class IdealTypeSettingFragmentTest {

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
    public void aSavedHeightRangeChangesTheHomesCards() throws Exception {
        // Gives member 1002 the ideal type item with a far expiry date, so the settings can be
        // changed.
        server.state().member(1002).items.put("ideal_type_setting_30_day", "2099-12-31");
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // Before the range is set, 지우 is among the home's cards.
        assertTrue(texts(main).contains("지우"));
        openIdealType(main);
        main.findViewById(R.id.rly_height).performClick();
        StartApp.settle(app);
        pick(main, R.id.ib_min_height, "155");
        pick(main, R.id.ib_max_height, "161");
        main.findViewById(R.id.ib_confirm).performClick();
        StartApp.settle(app);
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("이상형 설정이 저장되었습니다.", shadowOf(saved).getMessage().toString());
        // The saved range is on the server before the result dialog is dismissed.
        assertEquals(155, server.state().member(1002).profile.get("ideal_type_min_height").getAsInt());
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
        assertTrue(texts(main).contains("155~161cm"));
        main.findViewById(R.id.lly_tab_home).performClick();
        StartApp.settle(app);
        // With 155 to 161 cm, the home keeps 서연 and drops 지우.
        assertTrue(texts(main).contains("서연") && !texts(main).contains("지우"));
    }

    @Test
    public void bloodTypesSmokingAndABodyTypeArePickedAndShownByTheCodesTheyStore() throws Exception {
        server.state().member(1002).items.put("ideal_type_setting_30_day", "2099-12-31");
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        openIdealType(main);
        main.findViewById(R.id.rly_blood_type).performClick();
        StartApp.settle(app);
        // In the blood list, category2 is A and category4 is O. Category1 is the no-matter row.
        assertEquals("A형", ((TextView) main.findViewById(R.id.tv_category2)).getText().toString());
        assertEquals("O형", ((TextView) main.findViewById(R.id.tv_category4)).getText().toString());
        main.findViewById(R.id.lly_category2).performClick();
        main.findViewById(R.id.lly_category4).performClick();
        save(main);
        main.findViewById(R.id.rly_smoke).performClick();
        StartApp.settle(app);
        assertEquals("비흡연", ((TextView) main.findViewById(R.id.tv_category2)).getText().toString());
        main.findViewById(R.id.lly_category2).performClick();
        save(main);
        main.findViewById(R.id.rly_body_type).performClick();
        StartApp.settle(app);
        assertEquals("근육질", ((TextView) main.findViewById(R.id.tv_category7)).getText().toString());
        main.findViewById(R.id.lly_category7).performClick();
        save(main);
        assertEquals("근육질", ((TextView) main.findViewById(R.id.tv_body_type)).getText().toString());
        // Picking categories 2 and 4 gives five flags with positions 1 and 3 set: category k is
        // stored at position k - 1. Non-smoking, category2, is stored as 1.
        assertEquals("0,1,0,1,0", server.state().member(1002).profile.get("ideal_type_blood").getAsString());
        assertEquals(1, server.state().member(1002).profile.get("ideal_type_smoke").getAsInt());
        assertEquals("A형, O형", ((TextView) main.findViewById(R.id.tv_blood_type)).getText().toString());
        assertEquals("비흡연", ((TextView) main.findViewById(R.id.tv_smoke)).getText().toString());
    }

    @Test
    public void pickingABloodTypeShowsTheNoMatterRowUnchecked() throws Exception {
        server.state().member(1002).items.put("ideal_type_setting_30_day", "2099-12-31");
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        openIdealType(main);
        main.findViewById(R.id.rly_blood_type).performClick();
        StartApp.settle(app);
        ImageView noMatter = main.findViewById(R.id.iv_category1);
        // The no-matter row starts selected. Picking a blood type must clear it and paint its
        // check with the unchecked colour.
        assertTrue(noMatter.isSelected());
        main.findViewById(R.id.lly_category2).performClick();
        assertEquals(false, noMatter.isSelected());
        assertEquals(0xFFDDDDDD, ((GradientDrawable) noMatter.getBackground()).getColor().getDefaultColor());  // ic_check_off
    }

    @Test
    public void theLevelsAndReligionsRowsNameEachChoiceFromTheFirstAndTheSummaryTheOnesPicked() throws Exception {
        server.state().member(1002).items.put("ideal_type_setting_30_day", "2099-12-31");
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        openIdealType(main);
        // Pairs each row's id with the labels expected in categories 2 to 6.
        Object[][] conditions = {{R.id.rly_academic_ability, Arrays.asList("고등학교 졸업", "전문대 졸업", "대학교 졸업", "석사", "박사")},
                {R.id.rly_religion, Arrays.asList("무교", "기독교", "천주교", "불교", "기타")}};
        for (Object[] condition : conditions) {
            main.findViewById((Integer) condition[0]).performClick();
            StartApp.settle(app);
            List<String> labels = new ArrayList<>();
            for (int row : new int[]{R.id.tv_category2, R.id.tv_category3, R.id.tv_category4, R.id.tv_category5, R.id.tv_category6}) {
                labels.add(((TextView) main.findViewById(row)).getText().toString());
            }
            assertEquals(condition[1], labels);
            // Picks the first and last choices, categories 2 and 6, and saves before the next row
            // is opened.
            main.findViewById(R.id.lly_category2).performClick();
            main.findViewById(R.id.lly_category6).performClick();
            save(main);
        }
        // Summaries join the picked labels with ", ".
        assertEquals("고등학교 졸업, 박사", ((TextView) main.findViewById(R.id.tv_academic_ability)).getText().toString());
        assertEquals("무교, 기타", ((TextView) main.findViewById(R.id.tv_religion)).getText().toString());
    }

    @Test
    public void withoutTheItemAWomanIsToldTheHeartsShortOfItsHeartCost() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        openIdealType(main);
        main.findViewById(R.id.rly_height).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_min_height).performClick();
        // jiwoo has no item, so the first height button is expected to give the message about
        // needing 20 more hearts.
        assertEquals("이상형 설정 아이템이 필요해요. 하트 20개가 더 필요해요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Confirms, lets the save finish, then dismisses the result dialog so the next row can be
     * opened.
     */
    private void save(MainActivity main) throws Exception {
        main.findViewById(R.id.ib_confirm).performClick();
        StartApp.settle(app);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);
    }

    @Test
    public void leavingAnUnsavedChangeAsksAndCancelLeavesItUnsaved() throws Exception {
        server.state().member(1002).items.put("ideal_type_setting_30_day", "2099-12-31");
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        openIdealType(main);
        main.findViewById(R.id.rly_height).performClick();
        StartApp.settle(app);
        pick(main, R.id.ib_min_height, "155");
        pick(main, R.id.ib_max_height, "161");
        // Leaving with an unsaved range asks whether to apply it. The negative button leaves
        // without saving, so the server still holds 0 for the minimum height.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.you_want_to_apply_to_modify), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.settle(app);
        assertTrue(texts(main).contains("이상형 팁 : 조건을 너무 많이 정하면 추천 카드가 줄어요. 꼭 필요한 조건만 우선순위로 정하고 만나보세요."));
        assertEquals(0, server.state().member(1002).profile.get("ideal_type_min_height").getAsInt());
    }

    @Test
    public void twoSetConditionsCanBeRankedAndTheRankIsKept() throws Exception {
        // Seeds height and weight ranges, so exactly these two conditions appear on the priority
        // page.
        ServerState.Member minho = server.state().member(1002);
        minho.items.put("ideal_type_setting_30_day", "2099-12-31");
        minho.profile.addProperty("ideal_type_min_height", 155);
        minho.profile.addProperty("ideal_type_max_height", 170);
        minho.profile.addProperty("ideal_type_min_weight", 40);
        minho.profile.addProperty("ideal_type_max_weight", 60);
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        openIdealType(main);
        main.findViewById(R.id.Btn_ideal_type_priority).performClick();
        StartApp.settle(app);
        assertTrue(texts(main).containsAll(Arrays.asList("키", "체중")));
        ((View) withText(main.getWindow().getDecorView(), "체중").getParent()).findViewById(R.id.Btn_set_priority).performClick();
        StartApp.settle(app);
        assertTrue(texts(main).contains("1. 체중"));
        main.onBackPressed();
        StartApp.settle(app);
        // Leaving the priority page is expected to store the rank as the string "3-".
        assertEquals("3-", minho.profile.get("ideal_type_priority").getAsString());
    }

    private static TextView withText(View view, String text) {
        // Depth-first. It returns the first shown TextView whose text equals the given one, or
        // null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void openIdealType(MainActivity main) throws Exception {
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_ideal_type_setting).performClick();
        StartApp.settle(app);
    }

    private void pick(MainActivity main, int button, String value) throws Exception {
        main.findViewById(button).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The value's index in the dialog's items is clicked. A value missing from the list gives
        // index -1.
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf(value));
        StartApp.settle(app);
    }

    private static List<String> texts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        // Collects every text under the decor view, including dialogs only if they are part of
        // that view tree.
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        return texts;
    }
}
