package app.util;

import app.popup.CustomDialog;
import app.popup.DialogAction;

/**
 * Copy button of the link dialog. Copying also shows the confirmation dialog.
 */
class CopyLinkListener implements CustomDialog.ButtonListener {
    final LinkClickListener linkSpan;

    CopyLinkListener(LinkClickListener linkSpan) {
        this.linkSpan = linkSpan;
    }

    @Override
    public void onButtonClick(CustomDialog dialog, DialogAction action) {
        LinkClickListener span = this.linkSpan;
        DateUtils.copyToClipboard(span.context, span.url);
    }
}
