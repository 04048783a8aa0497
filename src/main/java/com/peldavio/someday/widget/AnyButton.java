package com.peldavio.someday.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button in the app's font face (app:fontName in its layout, Noto Sans KR Regular by default).
 */
public class AnyButton extends AppCompatButton {
    public AnyButton(Context context) {
        super(context);
        FontFaces.apply(this, null);
    }

    public AnyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontFaces.apply(this, attrs);
    }

    public AnyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontFaces.apply(this, attrs);
    }
}
