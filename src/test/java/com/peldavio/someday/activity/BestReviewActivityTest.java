/*
 * Signs a member in, opens the home's my tab, then the heart charge button, and finds the best
 * review block that actually holds reviews in the heart gathering list. It follows that block's
 * more button into BestReviewActivity and checks the row count and the first row's texts that the
 * stub server's data yields. A second test rewrites the stub server's stored text 36 so one
 * nickname is empty, then builds BestReviewActivity directly. Each test gets a stub server started
 * before it and stopped after it. The two helpers walk the view tree recursively and count
 * CoupleReviewView children.
 */
package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import app.heart.GatherHeartFragment;
import app.view.CoupleReviewView;
import stubserver.StubServer;

/** The best reviews: their block on the heart gathering page, and the whole list it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BestReviewActivityTest {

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
    public void theGatheringPagesBestReviewsOpenTheWholeListOfTheServersBestReviews() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.ll_heart_charge).performClick();
        StartApp.settle(app);
        // Scans the child fragments of the fragment tagged page_7 and keeps the last one that is a
        // GatherHeartFragment.
        Fragment gather = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("page_7").getChildFragmentManager().getFragments()) {
            if (f instanceof GatherHeartFragment) gather = f;
        }
        ListView list = gather.getView().findViewById(R.id.lv_heart_gather);
        // Scrolling to the last position makes the list lay out its footer row, so the recursive
        // search below can reach it.
        list.setSelection(list.getCount() - 1);
        StartApp.settle(app);
        ViewGroup block = bestReviewBlock(list);
        if (block == null) {
            // The block sits in the footer or the header by turns (the static toggleCount).
            list.setSelection(0);
            StartApp.settle(app);
            block = bestReviewBlock(list);
        }
        assertNotNull(block);
        // The block shows the latest week's two best reviews, each a CoupleReviewView.
        assertEquals(2, reviewViews((ViewGroup) block.findViewById(R.id.base_best_review_sub)));

        block.findViewById(R.id.ib_more_best_review).performClick();
        Intent next = StartApp.settle(app);
        BestReviewActivity reviews = Robolectric.buildActivity(BestReviewActivity.class, next).setup().get();
        StartApp.settle(app);
        ListView rows = reviews.findViewById(R.id.listView);
        // The count is one extra row plus three reviews, so adapter position 1, built fresh below
        // with no recycled view, is the first review row.
        assertEquals(1 + 3, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("2026.12.07 ~ 2026.12.13", ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("하*** (여/31세/서울)", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aBestReviewWithAnEmptyNicknameIsListedWithoutAnInitial() throws Exception {
        // Text 36 holds the best review JSON. It is edited by plain string replacement, so the
        // pattern must match exactly, spacing included, or nothing changes and the title keeps its
        // initial.
        stubserver.ServerState.Text reviews = server.state().texts.get(36);
        server.state().texts.put(36, new stubserver.ServerState.Text(36, reviews.tagName,
                reviews.value.replace("\"f_nickname\": \"하늘\"", "\"f_nickname\": \"\""), reviews.updatedAt));
        StartApp.signInToHome(app, "minho@someday.example", "minho456");
        // Built without an Intent, so the screen loads its list by itself rather than from the
        // gathering page's more button.
        BestReviewActivity list = Robolectric.buildActivity(BestReviewActivity.class).setup().get();
        StartApp.settle(app);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(1 + 3, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(1, null, rows);
        // With the nickname empty, the title starts straight at the mask, where the first test
        // shows the nickname's first character before it.
        assertEquals("*** (여/31세/서울)", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The best review block that holds the reviews (the page keeps an empty copy in its other place). */
    private static ViewGroup bestReviewBlock(View view) {
        // A block counts only if its sub container holds at least one CoupleReviewView. A match
        // returns before its children are searched, and the search is depth-first in child order,
        // so the first filled block wins.
        if (view.getId() == R.id.base_best_review
                && reviewViews((ViewGroup) view.findViewById(R.id.base_best_review_sub)) > 0) return (ViewGroup) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ViewGroup found = bestReviewBlock(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Counts direct children only; a CoupleReviewView nested deeper inside a child is not counted.
     */
    private static int reviewViews(ViewGroup container) {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CoupleReviewView) count++;
        }
        return count;
    }
}
