/*
 * Copy button for the account dialog: reads the number and context from the span it was built with
 * and passes them to DateUtils.copyToClipboard, which also shows the confirmation.
 */
package app.util;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

class CopyBankAccountListener implements CustomDialog.ButtonListener {
    final BankAccountClickListener accountSpan;

    CopyBankAccountListener(BankAccountClickListener accountSpan) {
        this.accountSpan = accountSpan;
    }

    @Override
    public void onClick(CustomDialog dialog, DialogAction action) {
        BankAccountClickListener span = this.accountSpan;
        DateUtils.copyToClipboard(span.context, span.account);
    }
}
