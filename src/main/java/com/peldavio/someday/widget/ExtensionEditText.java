package com.peldavio.someday.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An AnyEditTextView that tells its owner when the back key closes the soft keyboard: with
 * setHiddenKeyboardOnBackPressed(true), a back key released while the view has the keyboard sends
 * an empty message to the handler given to setOnBackPressedHandler.
 */
public class ExtensionEditText extends AnyEditTextView {
    private boolean hiddenKeyboardOnBackPressed;
    private Handler onBackPressedHandler;

    public ExtensionEditText(Context context) {
        super(context);
    }

    public ExtensionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtensionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHiddenKeyboardOnBackPressed(boolean hiddenKeyboardOnBackPressed) {
        this.hiddenKeyboardOnBackPressed = hiddenKeyboardOnBackPressed;
    }

    public void setOnBackPressedHandler(Handler onBackPressedHandler) {
        this.onBackPressedHandler = onBackPressedHandler;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (hiddenKeyboardOnBackPressed && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP && onBackPressedHandler != null) {
            onBackPressedHandler.sendEmptyMessage(0);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
