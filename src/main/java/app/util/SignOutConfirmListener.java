/*
 * Turns the sign-out confirmation's answer into a result for the withdraw helper's resultListener.
 * Button 1 reports code 1 with the server case number; any other code reports -1 with null data.
 * Both pass the withdraw dialog, not the confirmation alert.
 */
package app.util;

import android.content.DialogInterface;

import ui.dialog.DialogClickListener;
import ui.dialog.DialogChoiceListener;

class SignOutConfirmListener implements DialogClickListener {

    final SignOutClickListener clickListener;

    SignOutConfirmListener(SignOutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dlg, int btnNo) {
        if(btnNo == 1) {

            DialogChoiceListener listener = clickListener.helper.resultListener;
            if(listener != null) {
                listener.onResult(clickListener.dialog, 1, DialogHelper.getCaseNo(clickListener.helper));
            }
        } else {
            DialogChoiceListener listener = clickListener.helper.resultListener;
            if(listener != null) {
                listener.onResult(clickListener.dialog, -1, null);
            }
        }
    }
}
