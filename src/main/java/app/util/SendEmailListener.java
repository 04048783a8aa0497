/*
 * Send button for the email dialog: passes the span's context and address to MailHelper.sendMail
 * with two empty strings, the same call a plain tap on the span makes.
 */
package app.util;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

class SendEmailListener implements CustomDialog.ButtonListener {
    final EmailClickListener emailSpan;

    SendEmailListener(EmailClickListener emailSpan) {
        this.emailSpan = emailSpan;
    }

    @Override
    public void onClick(CustomDialog dialog, DialogAction action) {
        MailHelper.Companion mailHelper = MailHelper.Companion;
        EmailClickListener span = this.emailSpan;
        mailHelper.sendMail(span.context, span.email, "", "");
    }
}
