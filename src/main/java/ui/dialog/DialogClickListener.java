package ui.dialog;

import android.content.DialogInterface;

/**
 * Told which button closed one of DialogHelper's dialogs (the codes each dialog documents, -1 for
 * a plain close).
 */
public interface DialogClickListener {
    void onClick(DialogInterface dialog, int which);
}
