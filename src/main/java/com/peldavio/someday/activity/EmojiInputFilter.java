/*
 * Input filter for the nickname field that drops an insertion made only of surrogate-pair
 * characters and shows the configured message in an alert instead.
 */
package com.peldavio.someday.activity;

import app.util.DialogHelper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

class EmojiInputFilter implements InputFilter {

    final String emoji;
    final SignupMainInfoInputActivity activity;

    EmojiInputFilter(SignupMainInfoInputActivity activity, String emoji) {
        this.activity = activity;
        this.emoji = emoji;
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
        for (int index = i; index < i1; index++) {
            // Rejects input made only of surrogate pairs (emoji)
            Pattern emojiPattern = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+");
            if (emojiPattern.matcher(charSequence).matches()) {
                if (charSequence.toString().matches(".*-.*")) {
                    continue;
                }
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showAlert(activity.getContext(), emoji);
                // As InputFilter defines, returning an empty string discards the inserted text,
                // and returning null at the end keeps it unchanged.
                return "";
            }
        }
        return null;
    }
}
