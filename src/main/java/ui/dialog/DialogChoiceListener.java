package ui.dialog;

import android.content.DialogInterface;

/**
 * Told what was chosen in one of DialogHelper's choice dialogs: the result code and what goes
 * with it (the picked answers, a case number), or null.
 */
public interface DialogChoiceListener {
    void onResult(DialogInterface dialog, int result, Object extra);
}
