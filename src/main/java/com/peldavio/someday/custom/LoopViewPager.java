/*
 * Makes a ViewPager whose callers deal only in real page positions while the pager itself runs on
 * the positions of a LoopPagerAdapter wrapped round the given adapter. Every position going in is
 * mapped with toViewPosition and every one coming out with toRealPosition. Page change listeners
 * added from outside are kept in the pager's own list; a single inner listener, registered with
 * the base class, translates positions for them and calls jumpFromEdge whenever the pager settles
 * on the first or last pager position.
 */
package com.peldavio.someday.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that goes round: its adapter is wrapped in a LoopPagerAdapter, which adds one page
 * before the first and one after the last; when the pager comes to rest on one of those it jumps
 * without animation to the real page it stands for. Callers see real positions only:
 * getCurrentItem, setCurrentItem and the page change listeners.
 */
public class LoopViewPager extends ViewPager {
    /**
     * Null until an adapter is set; with it null the position methods pass values through
     * unchanged or report 0.
     */
    private LoopPagerAdapter loopAdapter;
    /**
     * Outside listeners are held here rather than in the base class, so they receive only
     * translated positions.
     */
    private final List<OnPageChangeListener> outerListeners = new ArrayList<>();

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** The real position (0..count-1) of pager position position, for a pager of count pages. */
    public static int wrapPosition(int position, int count) {
        // A count of 0 or less gives 0 rather than dividing by zero.
        if (count <= 0) {
            return 0;
        }
        // Shifts back by one and wraps; Java's % keeps the dividend's sign, hence the correction.
        // With count 3, position 0 gives -1 then 2, position 1 gives 0 and position 4 gives 0.
        int realPosition = (position - 1) % count;
        return realPosition < 0 ? realPosition + count : realPosition;
    }

    private void init() {
        // Calls super so the inner listener reaches the base class and not outerListeners; the
        // field initializer has already run, since initializers run after super() and before the
        // rest of the constructor.
        super.addOnPageChangeListener(innerListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = adapter == null ? null : new LoopPagerAdapter(adapter);
        if (loopAdapter != null) {
            loopAdapter.setLoopEnabled(true);
        }
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            // Starts on real page 0 without animation.
            super.setCurrentItem(loopAdapter.toViewPosition(0), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        // Hands back the caller's adapter, never the wrapper.
        return loopAdapter != null ? loopAdapter.getWrappedAdapter() : null;
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter != null ? loopAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (loopAdapter == null) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        super.setCurrentItem(loopAdapter.toViewPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // With an adapter set, a request for the page already shown does nothing.
        if (getCurrentItem() != item || loopAdapter == null) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Replaces every outside listener, including those added with addOnPageChangeListener.
        outerListeners.clear();
        if (listener != null) {
            outerListeners.add(listener);
        }
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        outerListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        outerListeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        outerListeners.clear();
    }

    /** Jumps from an extra page at either end to the real page it shows. */
    private void jumpFromEdge(int position) {
        // Pager positions 0 and getCount() - 1 are the two ends; the jump lands on the pager
        // position that toViewPosition gives for the same real page, without animation.
        if (loopAdapter != null && (position == 0 || position == loopAdapter.getCount() - 1)) {
            super.setCurrentItem(loopAdapter.toViewPosition(loopAdapter.toRealPosition(position)), false);
        }
    }

    private final OnPageChangeListener innerListener = new OnPageChangeListener() {
        // Remembers the last real position reported, so an edge jump to a page with the same real
        // position is not reported as a second selection.
        private int previousRealPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int realPosition = loopAdapter != null ? loopAdapter.toRealPosition(position) : position;
            // An offset of 0 means the pager sits exactly on position, the earliest point at which
            // an edge jump can go unseen.
            if (positionOffset == 0) {
                jumpFromEdge(position);
            }
            // A copy is iterated so a listener can add or remove listeners during the callback.
            for (OnPageChangeListener listener : new ArrayList<>(outerListeners)) {
                listener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int realPosition = loopAdapter != null ? loopAdapter.toRealPosition(position) : position;
            if (realPosition == previousRealPosition) {
                return;
            }
            previousRealPosition = realPosition;
            for (OnPageChangeListener listener : new ArrayList<>(outerListeners)) {
                listener.onPageSelected(realPosition);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle is checked too, so an edge page is also left once scrolling ends.
            if (state == SCROLL_STATE_IDLE) {
                jumpFromEdge(LoopViewPager.super.getCurrentItem());
            }
            for (OnPageChangeListener listener : new ArrayList<>(outerListeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };
}
