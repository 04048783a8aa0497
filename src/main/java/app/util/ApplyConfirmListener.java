/*
 * Handles the answer to the apply confirmation. On button 1 it maps each selected chip index back
 * to its answer text, passes that list to the interview helper's resultListener with code 1, and
 * closes the interview dialog.
 */
package app.util;

import android.content.DialogInterface;

import ui.dialog.DialogClickListener;
import ui.dialog.DialogChoiceListener;

import java.util.ArrayList;

class ApplyConfirmListener implements DialogClickListener {
    final ApplyClickListener clickListener;

    ApplyConfirmListener(ApplyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dlg, int btnNo) {
        if (btnNo == 1) {
            ArrayList answers = new ArrayList();
            for (String idx : clickListener.helper.selected) {
                // Indices are held as decimal strings, so "2" becomes choices.get(2).
                answers.add(clickListener.helper.choices.get(Integer.parseInt(idx)));
            }

            DialogChoiceListener listener = clickListener.helper.resultListener;
            if (listener != null) {
                listener.onResult(clickListener.dialog, 1, answers);
            }

            clickListener.dialog.dismiss();
        }
    }
}
