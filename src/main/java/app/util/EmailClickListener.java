/*
 * A clickable span for an email address that linkifyText found. A tap hands the address to
 * MailHelper.sendMail with two empty strings. A long press shows a dialog with the address, a send
 * button handled by SendEmailListener and a copy button handled by CopyEmailListener. Both
 * listeners read the fields set in the constructor.
 */
package app.util;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.CustomDialog;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.TappableSpan;

class EmailClickListener extends TappableSpan {
    final String email;
    final Context context;
    EmailClickListener(String email, Context context) {
        this.email = email;
        this.context = context;
    }

    @Override public void onLongClick(View view) {
        Logger.logError("onLongClick : " + email);
        new CustomDialog.Builder(context)
                .setTitleColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setMessage(email)
                .setNegativeText("메일 보내기")
                .setPositiveText("복사")
                .setNegativeListener(new SendEmailListener(this))
                .setPositiveListener(new CopyEmailListener(this))
                .show();
    }

    @Override public void onClick(View view) {
        MailHelper.Companion.sendMail(context, this.email, "", "");
    }
}
