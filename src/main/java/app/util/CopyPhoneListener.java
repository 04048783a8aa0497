package app.util;

import app.popup.CustomDialog;
import app.popup.DialogAction;

/**
 * Copy button of the phone dialog. It goes through the same confirmation dialog as other copies.
 */
class CopyPhoneListener implements CustomDialog.ButtonListener {
    final PhoneClickListener phoneSpan;

    CopyPhoneListener(PhoneClickListener phoneSpan) {
        this.phoneSpan = phoneSpan;
    }

    @Override
    public void onButtonClick(CustomDialog dialog, DialogAction action) {
        PhoneClickListener span = this.phoneSpan;
        DateUtils.copyToClipboard(span.context, span.phone);
    }
}
