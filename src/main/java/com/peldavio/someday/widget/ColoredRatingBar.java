/*
 * Tints the stars once, in the three-argument constructor, from two optional layout colours. The
 * other constructors chain into it with the theme's ratingBarStyle as the default style. Its own
 * listener interface wraps the platform one, so callbacks receive this typed view instead of a
 * plain RatingBar.
 */
package com.peldavio.someday.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.peldavio.someday.R;

/**
 * A star rating bar (5 stars, half-star steps) whose filled and empty stars take the colours
 * app:starColor and app:emptyStarColor. setIndicator(true) makes it read-only.
 */
public class ColoredRatingBar extends AppCompatRatingBar {

    /** Told of every change of the rating, with fromUser true when a touch made it. */
    public interface OnRatingBarChangeListener {
        void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser);
    }

    public ColoredRatingBar(Context context) {
        this(context, null);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs) {
        // The theme's rating bar style gives the bar its normal look when the layout names no
        // style.
        this(context, attrs, R.attr.ratingBarStyle);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing defStyleAttr lets colours from a style reached through that theme attribute
        // count as well as those in the layout.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColoredRatingBar, defStyleAttr, 0);
        if (ta.hasValue(R.styleable.ColoredRatingBar_starColor)) {
            // The 0 default is never used, because hasValue was checked first; the one colour
            // tints both the primary and the secondary progress layers.
            ColorStateList starColor = ColorStateList.valueOf(ta.getColor(R.styleable.ColoredRatingBar_starColor, 0));
            setProgressTintList(starColor);
            setSecondaryProgressTintList(starColor);
        }
        if (ta.hasValue(R.styleable.ColoredRatingBar_emptyStarColor)) {
            setProgressBackgroundTintList(ColorStateList.valueOf(ta.getColor(R.styleable.ColoredRatingBar_emptyStarColor, 0)));
        }
        // The TypedArray goes back to its pool here, so every read must come before this call.
        ta.recycle();
    }

    public void setIndicator(boolean indicator) {
        setIsIndicator(indicator);
    }

    public void setOnRatingBarChangeListener(final OnRatingBarChangeListener listener) {
        // A null listener clears the platform one; wrapping null instead would leave a wrapper
        // that dereferences null on every change.
        if (listener == null) {
            super.setOnRatingBarChangeListener(null);
            return;
        }
        super.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Hands on ColoredRatingBar.this, which is the same view as ratingBar but with the
                // subclass type the interface declares.
                listener.onRatingChanged(ColoredRatingBar.this, rating, fromUser);
            }
        });
    }
}
