/*
 * A clickable span for a phone number that linkifyText found. A tap opens the dialer with the
 * number filled in through ACTION_DIAL, which does not place the call itself. A long press shows a
 * dialog whose dial button does the same and whose copy button goes to CopyPhoneListener. Both
 * paths read the phone and context fields set in the constructor.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.TappableSpan;

class PhoneClickListener extends TappableSpan {
    final String phone;
    final Context context;
    PhoneClickListener(String phone, Context context) {
        this.phone = phone;
        this.context = context;
    }

    @Override public void onLongClick(View view) {
        Logger.logError("onLongClick : " + phone);
        new CustomDialog.Builder(context)
                .setTitleColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setMessage(phone)
                .setNegativeText("전화걸기")
                .setPositiveText("복사")
                .setNegativeListener(new CustomDialog.ButtonListener() {
                    @Override
                    public void onClick(CustomDialog dialog, DialogAction action) {
                        // The matched text, hyphens included, becomes the tel: URI, e.g.
                        // tel:010-1234-5678.
                        Uri number = Uri.parse("tel:" + phone);
                        // A device without a dialer throws ActivityNotFoundException, which is
                        // logged, so the button just does nothing.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_DIAL, number));
                        } catch (ActivityNotFoundException e) {
                            Logger.logException(e);
                        }
                    }
                })
                .setPositiveListener(new CopyPhoneListener(this))
                .show();
    }

    @Override public void onClick(View view) {
        Logger.logError("onClick : " + phone);
        // Same URI and guard as the dialog's dial button.
        Uri number = Uri.parse("tel:" + phone);
        try {
            context.startActivity(new Intent(Intent.ACTION_DIAL, number));
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }
}
