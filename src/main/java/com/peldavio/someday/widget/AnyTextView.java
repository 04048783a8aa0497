package com.peldavio.someday.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's font face (app:fontName in its layout, Noto Sans KR Regular by default).
 */
public class AnyTextView extends AppCompatTextView {
    public AnyTextView(Context context) {
        super(context);
        FontFaces.apply(this, null);
    }

    public AnyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontFaces.apply(this, attrs);
    }

    public AnyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontFaces.apply(this, attrs);
    }
}
