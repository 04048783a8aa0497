/*
 * Exercises the app's custom widgets one at a time on the application context, with no activity.
 * It covers font choice from a layout attribute, a looping pager and an auto-scrolling pager, a
 * multi-select chip cloud, a range seekbar, back-key handling in an edit field and a rating bar's
 * listener. pages() feeds the pagers with simple text pages. Timed behaviour is driven by
 * advancing the main looper's clock.
 */
package com.peldavio.someday.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.adroitandroid.chipcloud.ChipListener;
import com.peldavio.someday.R;
import com.peldavio.someday.custom.C_ChipCloud2;
import com.peldavio.someday.custom.C_CrystalRangeSeekbar;
import com.peldavio.someday.custom.CustomPanel;
import com.peldavio.someday.custom.LoopViewPager;
import com.peldavio.someday.util.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds count TextViews labelled "page N". instantiateItem adds each view to the container
     * and returns that view as its key, which is why isViewFromObject compares by identity.
     */
    private static PagerAdapter pages(final int count) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    @Test
    public void fontNameInTheLayoutPicksTheFace() {
        // Only fontName is set. assertSame below needs both widgets to get the very same Typeface
        // instance for the same name.
        AttributeSet bold = Robolectric.buildAttributeSet().addAttribute(R.attr.fontName, "Noto_Bold").build();
        AnyTextView title = new AnyTextView(context, bold);
        AnyButton button = new AnyButton(context, bold);
        AnyTextView plain = new AnyTextView(context);

        assertNotNull(title.getTypeface());
        assertSame(title.getTypeface(), button.getTypeface());
        // A widget without the attribute must end up with a different face.
        assertNotSame(title.getTypeface(), plain.getTypeface());
    }

    @Test
    public void loopViewPagerShowsRealPositions() {
        LoopViewPager pager = new LoopViewPager(context);
        final List<Integer> selected = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        pager.setAdapter(pages(3));
        pager.setCurrentItem(2, false);

        assertEquals(2, pager.getCurrentItem());
        // Setting the adapter selects 0 and the jump selects 2, and both are reported as real
        // positions.
        assertEquals(List.of(0, 2), selected);
        // The end positions map to the opposite real page: with count 3, position 0 gives 2, and 4
        // (count + 1) gives 0.
        assertEquals(2, LoopViewPager.wrapPosition(0, 3));
        assertEquals(0, LoopViewPager.wrapPosition(4, 3));
    }

    @Test
    public void bannerPagerScrollsOnThroughTheRepeatingPanel() {
        AutoScrollViewPager pager = new AutoScrollViewPager(context);
        CustomPanel panel = new CustomPanel(pages(2));
        pager.setAdapter(panel);
        pager.setInterval(5000);
        pager.startAutoScroll();

        // 10000 ms of looper time at a 5000 ms interval moves the pager two steps, from 0 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(2, pager.getCurrentItem());
        // CustomPanel repeats its two pages, so panel position 2 instantiates page 0 (2 mod 2).
        assertEquals("page 0", ((TextView) panel.instantiateItem(new FrameLayout(context), 2)).getText().toString());

        pager.stopAutoScroll();
        // After stopAutoScroll, another full interval passes without the pager moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void chipCloudTogglesChipsInMultiMode() {
        C_ChipCloud2 cloud = new C_ChipCloud2(context);
        final List<String> events = new ArrayList<>();
        new C_ChipCloud2.Builder()
                .setView(cloud)
                .setLabels(new String[] {"a", "b", "c"})
                .setSelectMode(C_ChipCloud2.SelectMode.MULTI)
                .setSelectionListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        events.add("+" + index);
                    }

                    @Override
                    public void chipDeselected(int index) {
                        events.add("-" + index);
                    }
                })
                .build();

        // In MULTI mode clicks toggle: chip 1 on, chip 2 on, chip 1 off. deselect(2) then reports
        // -2, while deselect(0) on an unselected chip reports nothing, leaving four events.
        cloud.getChildAt(1).performClick();
        cloud.getChildAt(2).performClick();
        cloud.getChildAt(1).performClick();
        cloud.deselect(2);
        cloud.deselect(0);

        assertEquals(List.of("+1", "+2", "-1", "-2"), events);
    }

    @Test
    public void rangeSeekbarAppliesStartValuesInsideItsRange() {
        C_CrystalRangeSeekbar seekbar = new C_CrystalRangeSeekbar(context);
        final List<String> changes = new ArrayList<>();
        seekbar.setOnRangeSeekbarChangeListener((min, max) -> changes.add(min + "~" + max));
        // The start value 25 lies inside 18..56 and is kept. The start value 70 lies above the
        // maximum of 56 and ends up as 56.
        seekbar.setMinValue(18).setMaxValue(56).setMinStartValue(25).setMaxStartValue(70).apply();

        assertEquals(25, seekbar.getSelectedMinValue().intValue());
        assertEquals(56, seekbar.getSelectedMaxValue().intValue());
        // The listener's last call carries the pair that was applied.
        assertEquals("25~56", changes.get(changes.size() - 1));
    }

    @Test
    public void backKeyClosingTheKeyboardReachesTheHandler() {
        ExtensionEditText edit = new ExtensionEditText(context);
        final List<Message> messages = new ArrayList<>();
        // With hide-keyboard-on-back on, a back key-up passed to onKeyPreIme sends exactly one
        // message to the handler. The message is delivered once the main looper idles.
        edit.setHiddenKeyboardOnBackPressed(true);
        edit.setOnBackPressedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(message);
            }
        });

        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, messages.size());
    }

    @Test
    public void ratingBarReportsItselfWithTheRating() {
        ColoredRatingBar bar = new ColoredRatingBar(context);
        final List<Float> ratings = new ArrayList<>();
        bar.setOnRatingBarChangeListener(new ColoredRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser) {
                assertSame(bar, ratingBar);
                ratings.add(rating);
            }
        });
        // setRating calls the listener once, with the bar itself and 3.5.
        bar.setRating(3.5f);

        assertEquals(List.of(3.5f), ratings);
        // 3.5 is kept exactly, so doubling it gives 7.
        assertEquals(7, (int) (bar.getRating() * 2));
    }
}
