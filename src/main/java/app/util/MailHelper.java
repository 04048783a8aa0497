package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peldavio.someday.R;

/**
 * Opens the device's mail app with a prepared e-mail (inquiries to the service, or a mail to an
 * address tapped in a text).
 */
public class MailHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** A mail to the given address; an empty address lets the user fill it in. */
        public void sendMail(Context context, String email, String subject, String body) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : Uri.encode(email))));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.logException(e);
            }
        }

        /** An inquiry mail with the subject and body, to the service's inquiry address. */
        public void sendMail(Context context, String subject, String body) {
            sendMail(context, context.getString(R.string.inquiry_email), subject, body);
        }
    }
}
