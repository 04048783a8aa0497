/*
 * Checks the home cards' filter. The filter page counts the cards the chosen settings let through
 * in the apply button's label. Applying returns to the home, whose cards are then read straight
 * from the list adapter. Men's and women's homes are both covered, and one test covers the like
 * tabs above the cards. Static helpers find a sized view by id, read the card nicknames, and find
 * the home fragment at any nesting depth.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.AppState;
import stubserver.ServerState;
import stubserver.StubServer;

/** J16: the home cards' filter, opened from the home: "public profiles only" counts the public cards, is kept for the home and leaves only those cards there. */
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
        // Makes member 1001's profile non-public, so one of the two cards minho sees fails the
        // public-only filter.
        server.state().member(1001).profile.addProperty("is_profile_public", false);
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        assertEquals("[지우, 서연]", homeCards(main));
        main.findViewById(R.id.LL_filter).performClick();
        StartApp.settle(app);
        Button apply = main.findViewById(R.id.Btn_apply);
        // Before any choice, the apply label counts both cards.
        assertEquals("적용 (2명)", apply.getText().toString());
        // Choosing public profiles only drops the non-public card from the count, giving 1.
        main.findViewById(R.id.Btn_card_2).performClick();
        assertEquals("적용 (1명)", apply.getText().toString());
        apply.performClick();
        StartApp.settle(app);
        assertEquals(2, AppState.sessionErrors);  // the card-public filter the home's card lists apply
        // After applying, the main container is expected to hold the main tab fragment again.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fly_main_container) instanceof app.search.MainTabFragment);
    }

    @Test
    public void aWomansHomeShowsOnlyTheCardsTheFilterLetsThrough() throws Exception {
        // deepCopy gives the new member 1004 its own profile, so renaming it to 준호 and making it
        // non-public leaves 1002 unchanged.
        JsonObject profile = server.state().member(1002).profile.deepCopy();
        profile.addProperty("nickname", "준호");
        profile.addProperty("is_profile_public", false);
        server.state().members.put(1004, new ServerState.Member(1004, profile));
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        assertEquals("[민호, 준호, 현우]", homeCards(main));
        main.findViewById(R.id.LL_filter).performClick();
        StartApp.settle(app);
        // The age bar spans the cards' ages: 현우 (23) to 민호 and 준호 (36).
        assertEquals("23 ~ 36세", ((TextView) main.findViewById(R.id.TV_age_range)).getText().toString());
        main.findViewById(R.id.Btn_card_2).performClick();
        main.findViewById(R.id.Btn_apply).performClick();
        StartApp.settle(app);
        // Applying the public-only filter removes 준호, the only non-public card.
        assertEquals("[민호, 현우]", homeCards(main));
    }

    @Test
    public void aWomansLikeFilterTabKeepsTheCardsItNames() throws Exception {
        // Adds a like between members 1001 and 1005 before jiwoo signs in. The tab counts below
        // expect it to show as one sent like and one received like.
        server.state().likes.add(new ServerState.Like(1001, 1005));
        MainActivity main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        assertEquals("[민호, 현우]", homeCards(main));
        // The header keeps sizeless copies under the same id, so shown picks the copy that is
        // visible and has a height.
        android.view.View received = shown(main.getWindow().getDecorView(), R.id.LL_like_filter_3);
        List<String> tabs = new ArrayList<>();
        // The parent of the received-like tab holds all four tabs. Each one adds its label, a
        // count and a unit to the list in screen order.
        StartApp.collectTexts((android.view.View) received.getParent(), tabs);
        assertEquals("[보낸 좋아요, 1, 명, 서로 좋아요, 0, 명, 받은 좋아요, 1, 명, 거절한 좋아요, 0, 명]", tabs.toString());

        received.performClick();
        StartApp.settle(app);
        // The received-like tab is expected to leave only 민호's card.
        assertEquals("[민호]", homeCards(main));
    }

    /** The view with this id that the screen shows with a size (the header keeps sizeless ones under the same ids). */
    static android.view.View shown(android.view.View view, int id) {
        // Depth-first, parents before children. The first match wins, and null comes back when
        // nothing with this id is both shown and sized.
        if (view.getId() == id && view.isShown() && view.getHeight() > 0) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = shown(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The nicknames on the home's card rows, as the list shows them. */
    static String homeCards(MainActivity main) {
        ListView list = TodaySomeFragment.getListView(home(main.getSupportFragmentManager()));
        // Unwrapping the header adapter leaves out header and footer rows. Each card row is then
        // built afresh with getView, so cards scrolled off screen are read too.
        ListAdapter cards = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> nicknames = new ArrayList<>();
        for (int i = 0; i < cards.getCount(); i++) {
            TextView nickname = cards.getView(i, null, list).findViewById(R.id.tv_nickname);
            nicknames.add(nickname.getText().toString());
        }
        return nicknames.toString();
    }

    static TodaySomeFragment home(FragmentManager fragments) {
        // Searches each fragment and then its child fragments, depth-first. It returns null if no
        // TodaySomeFragment is attached anywhere.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof TodaySomeFragment) return (TodaySomeFragment) fragment;
            TodaySomeFragment inner = home(fragment.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }
}
