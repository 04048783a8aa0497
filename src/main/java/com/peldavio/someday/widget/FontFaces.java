package com.peldavio.someday.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.peldavio.someday.R;

import java.util.HashMap;
import java.util.Map;

import ui.dialog.StyleableAttrIds;

/**
 * The font faces of the app's text widgets: the face named by app:fontName, loaded once from
 * assets/font/ and shared by every view that uses it.
 */
final class FontFaces {
    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    private FontFaces() {
    }

    /**
     * Sets the face that the view's layout names (the regular face when it names none or when
     * attrs is null). Without an android:textSize in the layout the size becomes 14dp.
     */
    static void apply(TextView view, AttributeSet attrs) {
        if (view.isInEditMode()) {
            return;
        }
        String fontName = null;
        if (attrs != null) {
            TypedArray ta = view.getContext().obtainStyledAttributes(attrs, StyleableAttrIds.fontAttrs);
            fontName = ta.getString(0);
            ta.recycle();
            if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize") == null) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
        }
        Typeface typeface = get(view.getContext(), fileName(fontName));
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    static String fileName(String fontName) {
        if ("Noto_Bold".equals(fontName)) {
            return "NotoSansKR-Bold-Hestia.otf";
        }
        if ("Noto_Light".equals(fontName)) {
            return "NotoSansKR-Light-Hestia.otf";
        }
        if ("NanumPen".equals(fontName)) {
            return "NanumPen.ttf";
        }
        if ("Roboto-Light.ttf".equals(fontName) || "Roboto-Medium.ttf".equals(fontName)
                || "Roboto-Regular.ttf".equals(fontName) || "Roboto-Thin.ttf".equals(fontName)) {
            return fontName;
        }
        return "NotoSansKR-Regular-Hestia.otf";
    }

    /** The face in assets/font/fileName, or null (logged) when the asset can't be loaded. */
    static synchronized Typeface get(Context context, String fileName) {
        Typeface typeface = typefaceCache.get(fileName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(),
                        context.getString(R.string.assets_fonts_folder) + fileName);
                typefaceCache.put(fileName, typeface);
            } catch (RuntimeException e) {
                Log.w(context.getString(R.string.app_name),
                        String.format(context.getString(R.string.typeface_not_found), fileName), e);
            }
        }
        return typeface;
    }
}
