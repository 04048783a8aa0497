/*
 * Builds a wrapping grid of tappable text chips whose selection state lives in each child's View
 * selected flag, with child index equal to label index. Builder keeps optional settings as
 * nullable boxes, and build() copies only the ones set over the view's defaults before creating
 * the chips. A click goes to chipClicked, which applies the mode's selection rules, repaints
 * through paint and reports to the ChipListener. onMeasure and onLayout place chips with the same
 * row-wrapping rule, so the measured height matches the laid-out rows only while both loops stay
 * in step.
 */
package com.peldavio.someday.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipListener;

/**
 * A cloud of chips (rounded labels) laid out in rows that wrap, after ChipCloud: the Builder
 * fills it with labels, colours and a ChipListener. In MULTI mode a tap toggles a chip, in
 * SINGLE and REQUIRED modes it selects that chip alone (REQUIRED can't deselect it), and in NONE
 * mode a tap only reports the chip as selected.
 */
public class C_ChipCloud2 extends ViewGroup {

    /**
     * Read only by chipClicked to decide how a tap changes selection; SINGLE is the default.
     */
    public enum Mode { SINGLE, MULTI, REQUIRED, NONE }

    /**
     * Mirrors Mode name for name because setSelectMode converts with Mode.valueOf(name()), so
     * renaming a constant in only one enum makes that call throw IllegalArgumentException.
     */
    public enum SelectMode { SINGLE, MULTI, REQUIRED, NONE }

    /**
     * Defaults used when the Builder leaves a colour unset; all four are ARGB ints read by paint
     * each time a chip is repainted.
     */
    private int selectedColor = 0xFFFF5A5F;
    private int selectedFontColor = 0xFFFFFFFF;
    private int deselectedColor = 0xFFE0E0E0;
    private int deselectedFontColor = 0xFF333333;
    /**
     * Fade lengths in milliseconds; paint animates only when the duration is above 0, so 0 or less
     * switches colour at once.
     */
    private int selectTransitionMS = 500;
    private int deselectTransitionMS = 500;
    private Mode mode = Mode.SINGLE;
    /**
     * When false, tapping a selected chip keeps it selected in every mode except NONE, which never
     * touches selection.
     */
    private boolean deselectable = true;
    private boolean allCaps;
    /**
     * In pixels, as addChip passes COMPLEX_UNIT_PX; 0 leaves the TextView's own size. The spacings
     * below are pixels too and default to 0.
     */
    private float textSize;
    private int verticalSpacing;
    private int minHorizontalSpacing;
    private Typeface typeface;
    /**
     * May be null; every report checks it first, and build() always overwrites it, even with null.
     */
    private ChipListener chipListener;

    public C_ChipCloud2(Context context) {
        super(context);
    }

    public C_ChipCloud2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the chips by one chip per label, all deselected. */
    public void setLabels(String[] labels) {
        // Clearing first keeps child index equal to label index, which chipClicked and deselect
        // use to find a chip.
        removeAllViews();
        // Null labels leave the cloud empty rather than failing.
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.length; i++) {
            // The index is captured by the chip's click listener, so it must match the chip's
            // child position.
            addChip(labels[i], i);
        }
    }

    private void addChip(String label, final int index) {
        TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setAllCaps(allCaps);
        chip.setGravity(Gravity.CENTER);
        if (textSize > 0) {
            chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (typeface != null) {
            chip.setTypeface(typeface);
        }
        // Ten density-independent pixels across and half that up and down; at density 2 that is 20
        // px left and right and 10 px top and bottom.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chipClicked(index);
            }
        });
        addView(chip);
        // Duration 0 paints the new chip in deselected colours at once, with no fade.
        paint(chip, false, 0);
    }

    private void chipClicked(int index) {
        View chip = getChildAt(index);
        // In NONE mode the selected flag never changes, so every tap, even on the same chip,
        // reports chipSelected again and chipDeselected is never sent.
        if (mode == Mode.NONE) {
            if (chipListener != null) {
                chipListener.chipSelected(index);
            }
            return;
        }
        // A tap on a selected chip either does nothing, with no callback (REQUIRED or not
        // deselectable), or deselects it and reports chipDeselected.
        if (chip.isSelected()) {
            if (mode == Mode.REQUIRED || !deselectable) {
                return;
            }
            deselect(index);
            return;
        }
        // Other chips are deselected first, so the listener hears chipDeselected for the old chip
        // before chipSelected for the new one; MULTI skips this and selections add up.
        if (mode == Mode.SINGLE || mode == Mode.REQUIRED) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i != index && getChildAt(i).isSelected()) {
                    deselect(i);
                }
            }
        }
        // The flag is set before painting and reporting, so a listener that checks the chip
        // already sees it selected.
        chip.setSelected(true);
        paint((TextView) chip, true, selectTransitionMS);
        if (chipListener != null) {
            chipListener.chipSelected(index);
        }
    }

    /** Deselects the chip at index and tells the listener; an unselected chip is left as it is. */
    public void deselect(int index) {
        // getChildAt gives null for an index outside the children, so a bad index is ignored.
        View chip = getChildAt(index);
        if (chip == null || !chip.isSelected()) {
            return;
        }
        chip.setSelected(false);
        paint((TextView) chip, false, deselectTransitionMS);
        if (chipListener != null) {
            chipListener.chipDeselected(index);
        }
    }

    /** Colours the chip as selected or not, fading the background over durationMs. */
    private void paint(TextView chip, boolean selected, int durationMs) {
        // A fresh drawable per call lets the animator below change only this chip's background.
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        // Selecting fades from the deselected colour to the selected one and deselecting the
        // reverse; when animating the background starts at from, otherwise it takes to at once.
        // The text colour always switches at once.
        int from = selected ? deselectedColor : selectedColor;
        int to = selected ? selectedColor : deselectedColor;
        background.setColor(durationMs > 0 ? from : to);
        chip.setBackground(background);
        chip.setTextColor(selected ? selectedFontColor : deselectedFontColor);
        if (durationMs > 0) {
            // ofArgb blends each colour channel separately, so the in-between colours lie between
            // the two end colours.
            ValueAnimator fade = ValueAnimator.ofArgb(from, to);
            fade.setDuration(durationMs);
            fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    background.setColor((Integer) animation.getAnimatedValue());
                }
            });
            fade.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width there is no wrap limit and every chip goes on one row;
        // otherwise the limit is the width less the horizontal padding.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test puts a chip wider than the limit alone on its own row instead of
            // opening an empty row before it.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + verticalSpacing;
                x = 0;
                rowHeight = 0;
            }
            // x carries a trailing gap after each chip, and widest drops it. Example with spacing
            // 10 and limit 200: chips 100 and 80 wide give x 110 then 200 and widest 190 on one
            // row; a third chip 50 wide fails 200 + 50 <= 200 and wraps.
            x += w + minHorizontalSpacing;
            widest = Math.max(widest, x - minHorizontalSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is added here because the loop adds a row's height only when it wraps; with
        // no chips height and widest stay 0 and only padding is reported.
        height += rowHeight;
        // resolveSize keeps the result within an EXACTLY or AT_MOST limit from the parent.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width comes from the final bounds, but the wrap test is the same as in onMeasure, so
        // chips fall into the rows that were measured.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + verticalSpacing;
                x = 0;
                rowHeight = 0;
            }
            // Each chip keeps its measured size; rows start at the top padding and are indented by
            // the left padding.
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
            x += w + minHorizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    /** Sets up a chip cloud; build() applies the settings and fills it. */
    public static class Builder {
        /**
         * Settings are boxed so null means not set and the view's default stays; chipCloud must be
         * set before build(), which dereferences it.
         */
        private C_ChipCloud2 chipCloud;
        private Integer selectedColor;
        private Integer selectedFontColor;
        private Integer deselectedColor;
        private Integer deselectedFontColor;
        private Integer selectTransitionMS;
        private Integer deselectTransitionMS;
        private String[] labels;
        private ChipListener chipListener;
        private Mode mode;
        private Boolean deselectable;
        private Boolean allCaps;
        private Float textSize;
        private Integer verticalSpacing;
        private Integer minHorizontalSpacing;
        private Typeface typeface;

        public Builder chipCloud(C_ChipCloud2 chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        /**
         * The set-prefixed methods are aliases that write the same field as their short-named
         * partner.
         */
        public Builder setView(C_ChipCloud2 chipCloud) {
            return chipCloud(chipCloud);
        }

        public Builder selectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public Builder setSelectedBgColor(int selectedColor) {
            return selectedColor(selectedColor);
        }

        public Builder selectedFontColor(int selectedFontColor) {
            this.selectedFontColor = selectedFontColor;
            return this;
        }

        public Builder setSelectedTextColor(int selectedFontColor) {
            return selectedFontColor(selectedFontColor);
        }

        public Builder deselectedColor(int deselectedColor) {
            this.deselectedColor = deselectedColor;
            return this;
        }

        public Builder setDeselectedColor(int deselectedColor) {
            return deselectedColor(deselectedColor);
        }

        public Builder deselectedFontColor(int deselectedFontColor) {
            this.deselectedFontColor = deselectedFontColor;
            return this;
        }

        public Builder setDeselectedTextColor(int deselectedFontColor) {
            return deselectedFontColor(deselectedFontColor);
        }

        public Builder selectTransitionMS(int selectTransitionMS) {
            this.selectTransitionMS = selectTransitionMS;
            return this;
        }

        public Builder setAnimationDuration(int selectTransitionMS) {
            return selectTransitionMS(selectTransitionMS);
        }

        public Builder deselectTransitionMS(int deselectTransitionMS) {
            this.deselectTransitionMS = deselectTransitionMS;
            return this;
        }

        public Builder setRevealDuration(int deselectTransitionMS) {
            return deselectTransitionMS(deselectTransitionMS);
        }

        public Builder labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        public Builder setLabels(String[] labels) {
            return labels(labels);
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSelectMode(SelectMode selectMode) {
            // Converts by constant name, relying on SelectMode and Mode sharing names.
            return mode(Mode.valueOf(selectMode.name()));
        }

        public Builder setDeselectable(boolean deselectable) {
            this.deselectable = deselectable;
            return this;
        }

        public Builder allCaps(boolean allCaps) {
            this.allCaps = allCaps;
            return this;
        }

        public Builder textSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setTextSize(float textSize) {
            return textSize(textSize);
        }

        public Builder verticalSpacing(int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        public Builder setVerticalSpacing(int verticalSpacing) {
            return verticalSpacing(verticalSpacing);
        }

        public Builder minHorizontalSpacing(int minHorizontalSpacing) {
            this.minHorizontalSpacing = minHorizontalSpacing;
            return this;
        }

        public Builder setHorizontalSpacing(int minHorizontalSpacing) {
            return minHorizontalSpacing(minHorizontalSpacing);
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            return typeface(typeface);
        }

        public Builder chipListener(ChipListener chipListener) {
            this.chipListener = chipListener;
            return this;
        }

        public Builder setSelectionListener(ChipListener chipListener) {
            return chipListener(chipListener);
        }

        /** Applies the settings to the chip cloud and fills it with the labels. */
        public C_ChipCloud2 build() {
            // build() changes and returns the view it was given; it creates no new cloud.
            C_ChipCloud2 cloud = chipCloud;
            if (selectedColor != null) cloud.selectedColor = selectedColor;
            if (selectedFontColor != null) cloud.selectedFontColor = selectedFontColor;
            if (deselectedColor != null) cloud.deselectedColor = deselectedColor;
            if (deselectedFontColor != null) cloud.deselectedFontColor = deselectedFontColor;
            if (selectTransitionMS != null) cloud.selectTransitionMS = selectTransitionMS;
            if (deselectTransitionMS != null) cloud.deselectTransitionMS = deselectTransitionMS;
            if (mode != null) cloud.mode = mode;
            if (deselectable != null) cloud.deselectable = deselectable;
            if (allCaps != null) cloud.allCaps = allCaps;
            if (textSize != null) cloud.textSize = textSize;
            if (verticalSpacing != null) cloud.verticalSpacing = verticalSpacing;
            if (minHorizontalSpacing != null) cloud.minHorizontalSpacing = minHorizontalSpacing;
            if (typeface != null) cloud.typeface = typeface;
            // Assigned without a null check, so building without a listener removes any earlier
            // one.
            cloud.chipListener = chipListener;
            // Labels go last so the new chips pick up the text size, caps and typeface set above,
            // which addChip reads only when a chip is created.
            cloud.setLabels(labels);
            return cloud;
        }
    }
}
