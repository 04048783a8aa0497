/*
 * Positive-button listener for the power-search "use later" dialog; its onClick body is empty, so
 * pressing confirm triggers no action here.
 */
package app.profile;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.CustomDialog;

class HeartResultCallback implements CustomDialog.ButtonListener {
    final PurchasePopupTask task;

    HeartResultCallback(PurchasePopupTask task) {
        this.task = task;
    }

    @Override
    public void onClick(CustomDialog dialog, DialogAction dialogAction) {
    }
}
