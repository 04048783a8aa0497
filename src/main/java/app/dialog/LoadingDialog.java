package app.dialog;

import android.content.Context;

/**
 * The loading dialog under the name some callers use (the spinner of CustomDialog), for files
 * where CustomDialog names the message dialog.
 */
public class LoadingDialog extends CustomDialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
