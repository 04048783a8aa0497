/*
 * Copy button for the email dialog: passes the span's address and context to
 * DateUtils.copyToClipboard, which copies the text and then shows a confirmation dialog.
 */
package app.util;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

class CopyEmailListener implements CustomDialog.ButtonListener {
    final EmailClickListener emailSpan;

    CopyEmailListener(EmailClickListener emailSpan) {
        this.emailSpan = emailSpan;
    }

    @Override
    public void onClick(CustomDialog dialog, DialogAction action) {
        EmailClickListener span = this.emailSpan;
        DateUtils.copyToClipboard(span.context, span.email);
    }
}
