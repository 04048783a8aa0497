/*
 * Clears the sub area label and sets its index back to -1 for the listener's slot, undoing a pick
 * that duplicated the other slot.
 */
package com.peldavio.someday.activity;

import android.content.DialogInterface;

class SubAreaResetListener implements DialogInterface.OnClickListener {

    final SubAreaItemClickListener listener;

    SubAreaResetListener(SubAreaItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.callback.activity.subArea1Buttons[listener.callback.index].setText("");
        listener.callback.activity.subArea1Indexes[listener.callback.index] = -1;
    }
}
