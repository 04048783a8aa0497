/*
 * Exercises the survey page, page 8 of the main activity, against a fresh stub server per test.
 * One test finds a survey by its question, votes for an option, checks the server's votes and the
 * shown percentages, then follows the next-survey button. The other moves the pager and checks the
 * tab colours. withText does a depth-first search of the shown view tree for a TextView with
 * exactly the given text.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J-survey: a vote from the survey list is counted in the result the server gives back; the result leads to the next survey. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SurveyVoteFragmentTest {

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
    public void aVoteIsCountedInTheSurveysResult() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.navigateToPage(8, null);
        StartApp.settle(app);

        ((View) withText(main.getWindow().getDecorView(), "Q. 첫 만남 장소로 어디가 좋을까요?").getParent()).findViewById(R.id.ib_vote).performClick();
        StartApp.settle(app);
        ((View) withText(main.getWindow().getDecorView(), "식당").getParent()).findViewById(R.id.lly_background).performClick();
        main.getWindow().getDecorView().findViewById(R.id.IB_vote).performClick();
        StartApp.settle(app);

        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        // Each vote is an array whose first element is the survey id; survey 1 must hold three
        // votes after this one.
        assertEquals(3, server.state().surveyVotes.stream().filter(v -> v[0] == 1).count());
        // Three votes split two to one give 2/3 ≈ 66.7% and 1/3 ≈ 33.3%, shown rounded as 67% and
        // 33%; the list of texts is the failure message.
        assertTrue(texts.toString(), texts.contains("식당 (" + app.getString(R.string.my_choice) + ")") && texts.contains("67%") && texts.contains("33%"));

        // survey/next_survey: the result's "next survey" opens the list's next one, not yet voted.
        main.getWindow().getDecorView().findViewById(R.id.IB_show_next_survey).performClick();
        StartApp.settle(app);
        texts.clear();
        StartApp.collectTexts(main.getWindow().getDecorView(), texts);
        // The next survey must be one the member has not voted in, shown with its question and its
        // option text.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("연락은 하루에 몇 번이 좋을까요?")) && texts.contains("자주"));
    }

    @Test
    public void aSwipeToTheSecondPageMarksItsTab() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.navigateToPage(8, null);
        StartApp.settle(app);
        ((SurveyFragment) main.getShownFragment()).pager.setCurrentItem(1);
        StartApp.settle(app);
        assertEquals(Color.parseColor("#ff1e1d"), ((TextView) main.findViewById(R.id.tv_tab2)).getCurrentTextColor());
        assertEquals(Color.parseColor("#a0a0a0"), ((TextView) main.findViewById(R.id.tv_tab1)).getCurrentTextColor());
    }

    private static TextView withText(View view, String text) {
        // Only shown views match, so a hidden copy of the same text elsewhere is skipped;
        // contentEquals compares against the CharSequence without converting it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            // Depth first, so the first match in child order wins; null means no shown TextView
            // has the text.
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
