package com.peldavio.someday.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

/**
 * The app's range slider (age, height and income ranges of the search filters): a
 * CrystalRangeSeekbar with two thumbs over whole-number values.
 */
public class C_CrystalRangeSeekbar extends CrystalRangeSeekbar {
    public C_CrystalRangeSeekbar(Context context) {
        super(context);
    }

    public C_CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public C_CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
