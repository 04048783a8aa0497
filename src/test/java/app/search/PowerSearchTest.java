/*
 * Drives the home's power search tab, reached through the home TabLayout, against a fresh stub
 * server whose data each test edits first. openPowerSearch signs in as member 1002 and finds the
 * SearchTabsFragment nested in a page's child fragment manager. page then picks the form, results,
 * dibs or likes child by type. Tests set profile fields, likes, dibs and a saved age range in
 * shared preferences, tap choices, submit, then compare the collected texts with the server's
 * records. Several tests fire overlapping taps or scrolls before settling, to check that late
 * answers are applied once and that the latest request wins.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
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

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.ServerState;
import stubserver.StubServer;

/** The power search tab of the home, reached from the start as minho (male) against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PowerSearchTest {

    private Application app;
    private StubServer server;
    /**
     * Set by openPowerSearch or directly by a test; later steps use it for the activity-level
     * submit button and back presses.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        server.state().likes.removeIf(l -> l.from == 1002 && l.to == 1001);    // the seed's like of his would leave 지우 out of his search
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in with the stored login and taps the home's power search tab. */
    private SearchTabsFragment openPowerSearch() throws Exception {
        main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        StartApp.settle(app);
        // The tab sits two levels down, a page fragment of the activity and then that page's
        // children, so both levels are scanned.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                if (tab instanceof SearchTabsFragment) return (SearchTabsFragment) tab;
            }
        }
        // Fails the test instead of returning null when no page holds the tab.
        throw new AssertionError("no power search tab");
    }

    private View page(SearchTabsFragment search, Class<? extends Fragment> type) {
        for (Fragment page : search.getChildFragmentManager().getFragments()) {
            // Returns the view of the first child of that type; the view may be null if the
            // fragment has not created it yet.
            if (type.isInstance(page)) return page.getView();
        }
        throw new AssertionError("no page " + type);
    }

    private List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A new list on each call, so the result reflects the screen at the moment of the call.
        StartApp.collectTexts(view, texts);
        return texts;
    }

    /** A member's smoke, religion and drinking (profile codes), a copy of 지우 named 회원N if there is none. */
    private void lifestyle(int userNo, int smoke, int religion, int drinkingCount) {
        // A member that exists is edited in place. An unknown number gets a deep copy of member
        // 1001's profile with its own user_no and nickname, so it passes the same filters as 1001
        // except where these three fields differ.
        ServerState.Member member = server.state().member(userNo);
        if (member == null) {
            com.google.gson.JsonObject profile = server.state().member(1001).profile.deepCopy();
            profile.addProperty("user_no", userNo);
            profile.addProperty("nickname", "회원" + userNo);
            // The assignment inside put lets the field updates below apply to the new member too.
            server.state().members.put(userNo, member = new ServerState.Member(userNo, profile));
        }
        member.profile.addProperty("smoke", smoke);
        member.profile.addProperty("religion", religion);
        member.profile.addProperty("drinking_count", drinkingCount);
    }

    @Test
    public void theChoicesTappedInTheFormNarrowTheServersSearch() throws Exception {
        synchronized (server.state()) {
            // Only member 1001 has smoke 0, religion 1 and drinking 1: 1003 smokes, 2001 has
            // religion 0 and 2002 has drinking 4, so each tapped choice excludes one other member
            // and one result remains.
            lifestyle(1001, 0, 1, 1);
            lifestyle(1003, 1, 1, 1);
            lifestyle(2001, 0, 0, 1);
            lifestyle(2002, 0, 1, 4);
        }
        SearchTabsFragment search = openPowerSearch();
        View form = page(search, SearchFragment.class);
        // 비흡연, 기독교, 월 1회 이하
        for (int id : new int[]{R.id.Btn_category_smoke, R.id.LL_smoke_0, R.id.Btn_category_religion, R.id.LL_religion_0,
                R.id.Btn_category_drink_count, R.id.LL_drink_count_1}) {
            form.findViewById(id).performClick();
            StartApp.settle(app);
        }
        // The submit button belongs to the activity, not the form, so it is looked up on main.
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);

        List<String> shown = texts(search.getView());
        assertTrue(shown.toString(), shown.contains("지우") && shown.contains("검색 1명")
                && !shown.contains("서연") && !shown.contains("회원2001") && !shown.contains("회원2002"));
    }

    @Test
    public void aChoiceTappedBeforeTheLastSearchIsAnsweredIsSearchedToo() throws Exception {
        synchronized (server.state()) {
            // 1001 is the non-smoker and 1003 the smoker.
            lifestyle(1001, 0, 1, 1);
            lifestyle(1003, 1, 1, 1);
        }
        SearchTabsFragment search = openPowerSearch();
        View form = page(search, SearchFragment.class);
        form.findViewById(R.id.Btn_category_smoke).performClick();
        StartApp.settle(app);
        // Submit, the return to the form, the choice and a second submit all happen before
        // settling, so two searches are in flight; the shown results must be the second,
        // non-smoking one.
        main.findViewById(R.id.ATV_search_submit).performClick();
        search.getView().findViewById(R.id.LL_tab_1).performClick();    // back to the form before the search's answer is handled
        form.findViewById(R.id.LL_smoke_0).performClick();    // 비흡연
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);

        List<String> shown = texts(search.getView());
        assertTrue(shown.toString(), shown.contains("지우") && !shown.contains("서연"));
    }

    @Test
    public void backFromAResultsProfileTheFormShowsItsSavedChoicesAndSearchesAgain() throws Exception {
        SearchTabsFragment search = openPowerSearch();
        View form = page(search, SearchFragment.class);
        for (int id : new int[]{R.id.Btn_category_smoke, R.id.LL_smoke_0}) {
            form.findViewById(id).performClick();
        }
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);
        ((RecyclerView) page(search, SearchResultFragment.class).findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        StartApp.settle(app);
        assertEquals(View.GONE, main.findViewById(R.id.lly_search_bottom_buttons).getVisibility()); // only on the search tab
        main.onBackPressed(); // the profile's rating reminder
        main.onBackPressed();
        StartApp.settle(app);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lly_search_bottom_buttons).getVisibility());

        // The form shown on return must still hold the saved non-smoking choice.
        assertTrue(texts(page(search, SearchFragment.class)).contains("비흡연"));
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);
        List<String> shown = texts(search.getView());
        assertTrue(shown.toString(), shown.contains("검색 1명") && shown.contains("지우") && !shown.contains("서연"));
    }

    @Test
    public void backFromALikesTabProfileTheFormShowsItsSavedChoicesAndSearchesAgain() throws Exception {
        // A like from 1001 to 1002 gives the likes tab a row to open.
        server.state().likes.add(new ServerState.Like(1001, 1002));
        SearchTabsFragment search = openPowerSearch();
        for (int id : new int[]{R.id.Btn_category_smoke, R.id.LL_smoke_0}) {
            page(search, SearchFragment.class).findViewById(id).performClick();
        }
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);
        // LL_tab_3 opens the likes tab.
        search.getView().findViewById(R.id.LL_tab_3).performClick();
        StartApp.settle(app);
        ((RecyclerView) page(search, LikeListFragment.class).findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        StartApp.settle(app);
        main.onBackPressed(); // the profile's rating reminder
        main.onBackPressed();
        StartApp.settle(app);

        assertTrue(texts(search.getView()).toString(), texts(page(search, SearchFragment.class)).contains("비흡연"));
        main.findViewById(R.id.ATV_search_submit).performClick(); // the old form, attached again, threw here
        StartApp.settle(app);
        assertTrue(texts(search.getView()).toString(), texts(search.getView()).contains("지우"));
    }

    @Test
    public void theFormCountsTheServersMembersPerOption() throws Exception {
        // area_1 and area_choose open the distance and the region options. Texts are collected
        // after each tap into one list, in which each option's label is followed by its member
        // count.
        View form = page(openPowerSearch(), SearchFragment.class);
        List<String> shown = new ArrayList<>();
        for (int button : new int[]{R.id.Btn_category_area_1, R.id.Btn_category_area_choose}) {
            form.findViewById(button).performClick();
            StartApp.collectTexts(form, shown);
        }

        // Each label's count is the next text in the list, and no count may read (null명).
        assertTrue(shown.toString(), shown.contains("성남시") && !shown.contains("(null명)")
                && shown.get(shown.indexOf("20km 이내") + 1).equals("(0명)") && shown.get(shown.indexOf("30km 이내") + 1).equals("(1명)")
                && shown.get(shown.indexOf("서울") + 1).equals("(1명)") && shown.get(shown.indexOf("인천") + 1).equals("(0명)"));
    }

    @Test
    public void anAgeFilterFindsOnlyTheMembersOfThatAge() throws Exception {
        // ps_search_5 and ps_search_6 save an age range of 30 to 40 before the form loads, and
        // submitting with no taps searches with it.
        app.getSharedPreferences("SomeDay_Prefs", 0).edit().putInt("ps_search_5", 30).putInt("ps_search_6", 40).commit();
        SearchTabsFragment search = openPowerSearch();
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);

        List<String> shown = texts(search.getView());
        assertTrue(shown.toString(), shown.contains("지우") && !shown.contains("서연"));
    }

    @Test
    public void aFilterNobodyMatchesShowsAnEmptyListAndZeroFound() throws Exception {
        // A 40 to 50 range leaves both seeded members out, so the list is empty and the count
        // reads 0.
        app.getSharedPreferences("SomeDay_Prefs", 0).edit().putInt("ps_search_5", 40).putInt("ps_search_6", 50).commit();
        SearchTabsFragment search = openPowerSearch();
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);

        List<String> shown = texts(search.getView());
        assertTrue(shown.toString(), shown.contains("검색 0명") && !shown.contains("지우") && !shown.contains("서연"));
    }

    @Test
    public void aDibOnAResultIsKeptAndListedInTheDibsTab() throws Exception {
        app.getSharedPreferences("SomeDay_Prefs", 0).edit().putInt("ps_search_5", 30).putInt("ps_search_6", 40).commit();
        SearchTabsFragment search = openPowerSearch();
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);
        // The dib button found first belongs to the only result in the 30 to 40 range.
        page(search, SearchResultFragment.class).findViewById(R.id.IB_dibs).performClick();
        StartApp.settle(app);

        // The server must hold exactly one dib from 1002 to 1001.
        assertEquals(1, server.state().dibs.stream().filter(d -> d.from == 1002 && d.to == 1001).count());
        search.getView().findViewById(R.id.LL_tab_2).performClick();
        StartApp.settle(app);
        View dibsPage = page(search, DibsSearchFragment.class);
        assertTrue(texts(dibsPage).toString(), texts(dibsPage).contains("지우") && texts(search.getView()).contains("찜 1명"));
    }

    @Test
    public void aMemberHeSentALikeLeavesTheResultsTheCountsAndTheDibsList() throws Exception {
        synchronized (server.state()) {
            // 1002 has dibbed 1001 and 1003 and also sent a like to 1001. So 1001 must drop out of
            // the region counts, the results and the dibs tab, leaving one entry in each.
            server.state().dibs.add(new ServerState.Like(1002, 1001));
            server.state().dibs.add(new ServerState.Like(1002, 1003));
            server.state().likes.add(new ServerState.Like(1002, 1001));
        }
        SearchTabsFragment search = openPowerSearch();
        View form = page(search, SearchFragment.class);
        form.findViewById(R.id.Btn_category_area_choose).performClick();
        List<String> counts = texts(form);
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);
        List<String> shown = texts(search.getView());
        search.getView().findViewById(R.id.LL_tab_2).performClick();
        StartApp.settle(app);
        List<String> dibs = texts(page(search, DibsSearchFragment.class));

        // 서울 reads (1명) in theFormCountsTheServersMembersPerOption; with the liked member left out
        // it must read (0명).
        assertEquals(counts.toString(), "(0명)", counts.get(counts.indexOf("서울") + 1));
        assertTrue(shown.toString(), shown.contains("서연") && !shown.contains("지우") && shown.contains("검색 1명"));
        assertTrue(dibs.toString(), dibs.contains("서연") && !dibs.contains("지우") && texts(search.getView()).contains("찜 1명"));
    }

    @Test
    public void scrollingTheDibsTabToTheBottomTwiceBeforeTheAnswerListsEachDibOnce() throws Exception {
        synchronized (server.state()) {
            // Twelve copies of member 1001, each dibbed by 1002.
            for (int userNo = 2001; userNo <= 2012; userNo++) {
                lifestyle(userNo, 0, 0, 0);
                server.state().dibs.add(new ServerState.Like(1002, userNo));
            }
        }
        SearchTabsFragment search = openPowerSearch();
        search.getView().findViewById(R.id.LL_tab_2).performClick();
        StartApp.settle(app);
        RecyclerView dibs = page(search, DibsSearchFragment.class).findViewById(R.id.recyclerView);

        // Scrolling to the end and then nudging up and back down reaches the bottom twice before
        // any answer is settled.
        dibs.scrollBy(0, 100000);
        dibs.scrollBy(0, -1);
        dibs.scrollBy(0, 1);
        StartApp.settle(app);

        // The adapter holds one row more than the twelve dibs, as in the results test's 10 + 1; a
        // page appended twice would raise the count.
        assertEquals(12 + 1, dibs.getAdapter().getItemCount());
    }

    @Test
    public void takingTheDibsOffTwoRowsBeforeTheAnswersTakesThoseTwoOffTheList() throws Exception {
        synchronized (server.state()) {
            // Forty dibbed copies, listed newest first.
            for (int userNo = 2001; userNo <= 2040; userNo++) {
                lifestyle(userNo, 0, 0, 0);
                server.state().dibs.add(new ServerState.Like(1002, userNo));
            }
        }
        SearchTabsFragment search = openPowerSearch();
        search.getView().findViewById(R.id.LL_tab_2).performClick();
        StartApp.settle(app);
        RecyclerView dibs = page(search, DibsSearchFragment.class).findViewById(R.id.recyclerView);

        // latest first: 회원2040, 회원2039, 회원2038 ...
        dibs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.IB_dibs).performClick();
        dibs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.IB_dibs).performClick();
        StartApp.settle(app);

        List<String> shown = texts(page(search, DibsSearchFragment.class));
        assertTrue(shown.toString(), shown.contains("회원2038") && shown.contains("회원2037") && !shown.contains("회원2039") && !shown.contains("회원2040"));
    }

    /** A copy of 지우 (회원N) who answered only her first interview question. */
    private void oneAnswer(int userNo) {
        // Copies member 1001's profile, then removes interview_a41 so the copy keeps only the
        // other answer.
        lifestyle(userNo, 0, 0, 0);
        server.state().member(userNo).profile.remove("interview_a41");
    }

    @Test
    public void aMemberWhoAnsweredOneInterviewQuestionIsListedInTheResults() throws Exception {
        synchronized (server.state()) {
            oneAnswer(2001);
        }
        // The 30 to 40 range takes in member 1001 and its copy 2001.
        app.getSharedPreferences("SomeDay_Prefs", 0).edit().putInt("ps_search_5", 30).putInt("ps_search_6", 40).commit();
        SearchTabsFragment search = openPowerSearch();
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);

        List<String> shown = texts(search.getView());
        assertTrue(shown.toString(), shown.contains("회원2001") && shown.contains("지우"));
    }

    @Test
    public void aMemberWhoAnsweredOneInterviewQuestionIsListedInTheDibsTab() throws Exception {
        synchronized (server.state()) {
            oneAnswer(2001);
            server.state().dibs.add(new ServerState.Like(1002, 2001));
        }
        SearchTabsFragment search = openPowerSearch();
        search.getView().findViewById(R.id.LL_tab_2).performClick();
        StartApp.settle(app);

        List<String> shown = texts(page(search, DibsSearchFragment.class));
        assertTrue(shown.toString(), shown.contains("회원2001"));
    }

    @Test
    public void aMemberWhoAnsweredOneInterviewQuestionIsListedInTheLikesTab() throws Exception {
        synchronized (server.state()) {
            oneAnswer(2001);
            // A like from 2001 to 1002 is what puts the copy in 1002's likes tab.
            server.state().likes.add(new ServerState.Like(2001, 1002));
        }
        SearchTabsFragment search = openPowerSearch();
        search.getView().findViewById(R.id.LL_tab_3).performClick();
        StartApp.settle(app);

        List<String> shown = texts(page(search, LikeListFragment.class));
        assertTrue(shown.toString(), shown.contains("회원2001"));
    }

    @Test
    public void theLikesTabListsTheLikesTheServerHoldsLatestFirst() throws Exception {
        synchronized (server.state()) {
            // Two likes reach 1002, from 1001 today and from 1003 two days earlier, so the
            // header's 2 counts them and the newer one comes first; 1002's own like to 1001 goes
            // the other way.
            server.state().likes.add(new ServerState.Like(1002, 1001));
            server.state().likes.add(new ServerState.Like(1001, 1002));
            ServerState.Like earlier = new ServerState.Like(1003, 1002);
            earlier.date = LocalDate.now().minusDays(2).toString();
            server.state().likes.add(earlier);
        }
        SearchTabsFragment search = openPowerSearch();
        search.getView().findViewById(R.id.LL_tab_3).performClick();
        StartApp.settle(app);

        List<String> shown = texts(page(search, LikeListFragment.class));
        assertTrue(shown.toString(), shown.indexOf("지우") >= 0 && shown.indexOf("지우") < shown.indexOf("서연")
                && shown.contains("010-1234-5678") && shown.contains("D-5") && texts(search.getView()).contains("좋아요! 2명"));
    }

    @Test
    public void scrollingToTheBottomTwiceBeforeTheAnswerAppendsTheNextPageOnce() throws Exception {
        synchronized (server.state()) {
            for (int userNo = 2001; userNo <= 2011; userNo++) {
                // Eleven more copies of member 1001 in the same age range, so with 1001 there are
                // twelve matches.
                com.google.gson.JsonObject profile = server.state().member(1001).profile.deepCopy();
                profile.addProperty("user_no", userNo);
                profile.addProperty("nickname", "회원" + userNo);
                server.state().members.put(userNo, new ServerState.Member(userNo, profile));
            }
        }
        app.getSharedPreferences("SomeDay_Prefs", 0).edit().putInt("ps_search_5", 30).putInt("ps_search_6", 40).commit();
        SearchTabsFragment search = openPowerSearch();
        main.findViewById(R.id.ATV_search_submit).performClick();
        StartApp.settle(app);
        RecyclerView results = page(search, SearchResultFragment.class).findViewById(R.id.recyclerView);
        // The first answer holds ten of the twelve matches plus one extra row.
        assertEquals(10 + 1, results.getAdapter().getItemCount());

        results.scrollBy(0, 100000);
        results.scrollBy(0, -1);
        results.scrollBy(0, 1);
        StartApp.settle(app);

        // The remaining two matches are appended once, giving 12 + 1.
        assertEquals(12 + 1, results.getAdapter().getItemCount());
    }

    @Test
    public void theOwnedPowerSearchItemsUseOpensThePowerSearchTab() throws Exception {
        // An owned power-search item with ten days left gives the owned tab a row for it.
        server.state().member(1001).items.put("power_search_30_day", LocalDate.now().plusDays(10).toString());
        main = StartApp.signInToHome(app, "jiwoo@someday.example", "someday123");
        main.findViewById(R.id.lly_tab_store).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ib_tab2).performClick();
        StartApp.settle(app);
        View row = shownText(main.getWindow().getDecorView(), "파워 검색 30일");
        while (row.getId() != R.id.LL_container) row = (View) row.getParent();
        row.performClick();
        StartApp.settle(app);    // the home opens and turns to its power search tab (a crash before the tab had its view)

        // Item 1 of the home's ViewPager is the power search tab.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    private static View shownText(View view, String text) {
        // Stops at hidden views, so only visible text matches; for a view that is not a ViewGroup
        // the loop does not run and null is returned.
        if (!view.isShown()) return null;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
