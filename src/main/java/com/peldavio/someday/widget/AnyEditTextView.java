package com.peldavio.someday.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText in the app's font face (app:fontName in its layout, Noto Sans KR Regular by default).
 */
public class AnyEditTextView extends AppCompatEditText {
    public AnyEditTextView(Context context) {
        super(context);
        FontFaces.apply(this, null);
    }

    public AnyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontFaces.apply(this, attrs);
    }

    public AnyEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontFaces.apply(this, attrs);
    }
}
