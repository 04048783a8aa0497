package com.peldavio.someday.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for a list inside a ScrollView: it measures every row
 * instead of a scrolling window.
 */
public class FitHeightListView extends ListView {
    public FitHeightListView(Context context) {
        super(context);
    }

    public FitHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
