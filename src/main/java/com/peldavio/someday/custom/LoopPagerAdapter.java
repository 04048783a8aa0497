package com.peldavio.someday.custom;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Adapter for working with a {@link PagerAdapter} because that can only go forward and backward and this class infinitely goes forward or backward by using the
 * {@link #getFirstPosition()} method.
 */

public class LoopPagerAdapter extends PagerAdapter {

    private PagerAdapter wrapped;           //The wrapped adapter
    private boolean loopEnabled;            //True if we are looping, false otherwise
    private SparseArray pendingItems = new SparseArray();

    /**
     * @param wrapped The wrapped adapter
     */
    LoopPagerAdapter(PagerAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * @return 1, the offset for the position
     */
    private int getFirstPosition() {
        // Pager position 0 and getCount()-1 are the extra wrap slots, so pager position 1 is real
        // item 0.
        return 1;
    }

    /**
     * @return The last position before the wrapped adapter wraps
     */
    private int getLastPosition() {
        // With 3 real items, pager positions run 0..4, first is 1 and last is 3.
        return getFirstPosition() + getRealCount() - 1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        /*
         * if the position is looped, we store the item in a cache so it can be reused
         * when instantiateItem is called
         */
        final int firstPosition = getFirstPosition();
        final int lastPosition = getLastPosition();

        final int pos;
        // Fragment adapters receive the pager position unchanged; other adapters receive the real
        // position.
        if((wrapped instanceof FragmentPagerAdapter) || wrapped instanceof FragmentStatePagerAdapter)
            pos = position;
        else
            pos = toRealPosition(position);

        // While looping, only the first and last real slots are cached, so instantiateItem at the
        // same pager position reuses the object instead of recreating it.
        if (loopEnabled && (position == firstPosition || position == lastPosition)) {
            pendingItems.put(position, new CachedItem(container, pos, object));
        }else {
            wrapped.destroyItem(container, pos, object);
        }
    }


    @Override
    public void startUpdate(ViewGroup container) {
        wrapped.startUpdate(container);
    }


    @Override
    public void finishUpdate(ViewGroup container) {
        // Exceptions from the wrapped finishUpdate are printed and swallowed, so the pager
        // continues.
        try {
            wrapped.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Using the wrapped adapter's getCount method, we increase the count to accommodate for the first and last items
     * @return The wrapped adapter's item count plus two
     */
    @Override
    public int getCount() {
        // Adds one slot before the first item and one after the last, giving 2 even when the
        // wrapped adapter is empty.
        return wrapped.getCount() + 2;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return wrapped.isViewFromObject(arg0, arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final int pos;
        if((wrapped instanceof FragmentPagerAdapter) || wrapped instanceof FragmentStatePagerAdapter) {
            pos = position;
        }else
            pos = toRealPosition(position);


        if (loopEnabled) {
            /*
             * If the item has been cached, return the cached item
             */
            CachedItem cached = (CachedItem) pendingItems.get(position);
            if (cached != null) {
                pendingItems.remove(position);
                return cached.object;
            }
        }

        return wrapped.instantiateItem(container, pos);
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classloader) {
        wrapped.restoreState(parcelable, classloader);
    }

    @Override
    public Parcelable saveState() {
        return wrapped.saveState();
    }

    public PagerAdapter getWrappedAdapter() {
        return wrapped;
    }

    public int getRealCount() {
        return wrapped.getCount();
    }

    void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cached items were held back from destroyItem, so they are destroyed before the cache is
        // dropped.
        for (int i = 0; i < pendingItems.size(); i++) {
            CachedItem cached = (CachedItem) pendingItems.valueAt(i);
            wrapped.destroyItem(cached.container, cached.position, cached.object);
        }
        pendingItems.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Takes the real position of a target view in the wrapped adapter
     * and returns the position its supposed to be at so looping can work properly.
     *
     * @param realPosition The position in the wrapped adapter
     * @return The position the view is supposed to be at in the pager
     */
    public int toViewPosition(int realPosition) {
        return realPosition + getFirstPosition();
    }

    /**
     * Takes the position of a target view and returns the real position. We subtract the {@link #getFirstPosition()} value
     * from the position and mod the result by the real count to get the real position for the target view.
     *
     * @param position The position of the {@link View} who's position will be retrieved in the method
     * @return The posotion retrieved
     */
    int toRealPosition(int position) {
        int realCount = getRealCount();
        // An empty wrapped adapter maps every position to 0, which avoids a modulo by zero.
        if (realCount == 0) return 0;

        // With realCount 3: position 0 gives (0-1)%3 = -1, corrected to 2, the last item; position
        // 4 gives 3%3 = 0, the first item.
        int realPosition = (position - getFirstPosition()) % realCount;

        return realPosition < 0 ? realPosition + realCount : realPosition;
    }

    /**
     * Class that holds fields about the cached item
     */
    static class CachedItem {

        ViewGroup container;    //The container
        int position;           //The target's supposed position
        Object object;          //The target object

        /**
         * Creates a cached item
         */
        public CachedItem(ViewGroup container, int position, Object object) {
            this.container = container;
            this.position = position;
            this.object = object;
        }
    }
}
