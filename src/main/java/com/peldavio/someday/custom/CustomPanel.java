package com.peldavio.someday.custom;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager adapter that repeats the adapter it wraps without end (the banner pager): pager
 * position p shows the wrapped page p % count, so an auto-scrolling pager can always go on to
 * the next position.
 */
public class CustomPanel extends PagerAdapter {
    /** How many times the wrapped pages are repeated. */
    private static final int REPEAT = 1000;

    private final PagerAdapter wrapped;

    public CustomPanel(PagerAdapter wrapped) {
        this.wrapped = wrapped;
    }

    public int getRealCount() {
        return wrapped.getCount();
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount == 0 ? 0 : realCount * REPEAT;
    }

    private int toRealPosition(int position) {
        return position % getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return wrapped.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        wrapped.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrapped.finishUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return wrapped.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        wrapped.restoreState(state, loader);
    }

    @Override
    public void notifyDataSetChanged() {
        wrapped.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }
}
