// Stand-in for material-dialogs 0.9.x (com.afollestad.material-dialogs:core; the served AAR is
// built on the old support library, which can't stand beside AndroidX): the dialog's buttons.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
