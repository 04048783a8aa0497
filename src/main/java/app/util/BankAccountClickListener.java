/*
 * A clickable span for an account number that linkifyText found. A tap copies the number straight
 * to the clipboard. A long press shows a dialog with the number and a single copy button, handled
 * by CopyBankAccountListener. That listener reads the account and context fields set in the
 * constructor.
 */
package app.util;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.CustomDialog;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.TappableSpan;

class BankAccountClickListener extends TappableSpan {
    final String account;
    final Context context;
    BankAccountClickListener(String account, Context context) {
        this.account = account;
        this.context = context;
    }

    @Override public void onLongClick(View view) {
        Logger.logError("onLongClick : " + account);
        new CustomDialog.Builder(context)
                .setTitleColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setMessage(account)
                .setNegativeText("복사")
                .setNegativeListener(new CopyBankAccountListener(this)).show();
    }

    @Override public void onClick(View view) {
        Logger.logError("onClick : " + account);
        DateUtils.copyToClipboard(context, this.account);
    }
}
