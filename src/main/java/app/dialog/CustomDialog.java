/*
 * Shows a dialog that the user cannot cancel, with the custom_dialog layout on a transparent
 * window background. It requests window feature 1 and clears window flag 2 on its window.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.peldavio.someday.R;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCancelable(false);
        // Window features must be requested before setContentView on the next line; the framework
        // rejects a feature request once content has been set.
        requestWindowFeature(1);
        setContentView(R.layout.custom_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.color_transparent);
        }
        Window window2 = getWindow();
        if (window2 == null) {
            return;
        }
        window2.clearFlags(2);
    }
}
