package com.peldavio.someday.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round image view (profile photos): de.hdodenhof's CircleImageView, which crops its
 * image to a circle with an optional border (app:civ_border_width, app:civ_border_color).
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
