/*
 * Runs a repeating page turn on the main looper. startAutoScroll sets the flag and posts
 * scrollTask after interval, and each run turns one page and posts itself again, so the chain
 * lasts until stopAutoScroll clears the flag and drops the pending post. While a finger is down,
 * heldByTouch makes scrollOnce skip its turn, and lifting the finger restarts the wait from a full
 * interval. Detaching removes the pending post but keeps the flag, so attaching again resumes the
 * chain.
 */
package com.peldavio.someday.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that turns to its next page every interval (ms) between startAutoScroll and
 * stopAutoScroll; from the last page it goes back to the first. A touch holds it until the finger
 * is lifted.
 */
public class AutoScrollViewPager extends ViewPager {
    public static final long DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll;
    private boolean heldByTouch;
    /**
     * Bound to the main looper, so scrollTask and its setCurrentItem calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // The repost below happens even when scrollOnce skipped its turn because of no
            // adapter, one page or a held touch, so the chain keeps going until stopped.
            scrollOnce();
            scheduleNext();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        // Takes effect at the next scheduleNext; a post already waiting keeps its old delay.
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        scheduleNext();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public boolean isAutoScrolling() {
        return autoScroll;
    }

    private void scheduleNext() {
        // Removing first keeps at most one scrollTask pending, so a second startAutoScroll or an
        // ACTION_UP during a wait doesn't double the speed.
        handler.removeCallbacks(scrollTask);
        if (autoScroll) {
            handler.postDelayed(scrollTask, interval);
        }
    }

    /** Turns to the next page, or back to the first from the last. */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1 || heldByTouch) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With 3 pages on item 2, next is 3, which is not below the count of 3, so the pager jumps
        // to 0 without animation instead of sliding back across every page.
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Masked actions let a second finger's POINTER_DOWN or POINTER_UP pass without changing
        // the hold; only the whole gesture's start and end do.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            heldByTouch = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            heldByTouch = false;
            scheduleNext();
        }
        // The event still reaches ViewPager, so the user can swipe pages by hand.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts only when autoScroll is still set.
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
