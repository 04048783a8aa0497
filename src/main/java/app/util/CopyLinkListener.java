/*
 * Copy button for the link dialog: passes the span's URL and context to DateUtils.copyToClipboard,
 * which copies the text and confirms with a dialog.
 */
package app.util;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

class CopyLinkListener implements CustomDialog.ButtonListener {
    final LinkClickListener linkSpan;

    CopyLinkListener(LinkClickListener linkSpan) {
        this.linkSpan = linkSpan;
    }

    @Override
    public void onClick(CustomDialog dialog, DialogAction action) {
        LinkClickListener span = this.linkSpan;
        DateUtils.copyToClipboard(span.context, span.url);
    }
}
