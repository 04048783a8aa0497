/*
 * Copy button for the phone dialog: passes the span's number and context to
 * DateUtils.copyToClipboard, which copies the text and then confirms with a dialog.
 */
package app.util;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

class CopyPhoneListener implements CustomDialog.ButtonListener {
    final PhoneClickListener phoneSpan;

    CopyPhoneListener(PhoneClickListener phoneSpan) {
        this.phoneSpan = phoneSpan;
    }

    @Override
    public void onClick(CustomDialog dialog, DialogAction action) {
        PhoneClickListener span = this.phoneSpan;
        DateUtils.copyToClipboard(span.context, span.phone);
    }
}
