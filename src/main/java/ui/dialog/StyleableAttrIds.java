package ui.dialog;

import com.peldavio.someday.R;

/**
 * The attribute ids of the app's font styleable: index 0 is app:fontName, the font face that
 * AnyTextView, AnyButton and AnyEditTextView take from their layout.
 */
public final class StyleableAttrIds {
    public static final int[] fontAttrs = R.styleable.AnyTextView;

    private StyleableAttrIds() {
    }
}
