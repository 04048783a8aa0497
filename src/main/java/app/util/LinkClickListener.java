/*
 * A clickable span for a URL that linkifyText found. A tap opens the URL through an ACTION_VIEW
 * intent. A long press shows a dialog offering copy, through CopyLinkListener, and open, through
 * the same intent inside an inline listener. Both paths read the url and context fields.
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

class LinkClickListener extends TappableSpan {
    final String url;
    final Context context;
    LinkClickListener(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override public void onLongClick(View view) {
        Logger.logError("onLongClick : " + url);
        new CustomDialog.Builder(context)
                .setTitleColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setMessage(url)
                .setPositiveText("복사")
                .setNegativeText("열기")
                .setPositiveListener(new CopyLinkListener(this))
                .setNegativeListener(new CustomDialog.ButtonListener() {
                    @Override
                    public void onClick(CustomDialog dialog, DialogAction action) {
                        // Uri.parse adds no scheme, so the intent carries the URL exactly as
                        // matched, with or without one.
                        final Intent oIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        // With no app to handle the intent, startActivity throws
                        // ActivityNotFoundException; it is logged and nothing opens.
                        try {
                            context.startActivity(oIntent);
                        } catch (ActivityNotFoundException e) {
                            Logger.logException(e);
                        }
                    }
                }).show();
    }

    @Override public void onClick(View view) {
        Logger.logError("onClick : " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Same guard as the dialog's open button, so a tap with no handler is logged instead of
        // crashing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }
}
