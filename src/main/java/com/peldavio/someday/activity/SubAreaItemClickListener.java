/*
 * Applies a sub area pick to slot callback.index by storing the parsed code from the shared
 * area1Codes and showing the matching name. If both slots would then hold the same area and sub
 * area, an alert appears instead and SubAreaResetListener clears the slot.
 */
package com.peldavio.someday.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.peldavio.someday.R;

class SubAreaItemClickListener implements DialogInterface.OnClickListener {

    final SubAreaListCallback callback;

    SubAreaItemClickListener(SubAreaListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores a position outside the current code array.
        if (callback.activity.area1Codes.length <= which) return;
        // The code is stored before the duplicate check because the check compares both slots'
        // stored values; the reset listener undoes it. For example, areas {5, 5} with subs {12,
        // 12} trigger the alert.
        callback.activity.subArea1Indexes[callback.index] = Integer.parseInt(callback.activity.area1Codes[which]);
        // Both areas must not point to the same area and sub area
        if (callback.activity.area1Indexes[0] == callback.activity.area1Indexes[1] && callback.activity.subArea1Indexes[0] == callback.activity.subArea1Indexes[1]) {
            new AlertDialog.Builder(callback.activity)
                    .setMessage(R.string.please_select_different_area)
                    .setPositiveButton(R.string.confirm, new SubAreaResetListener(this))
                    .setCancelable(false)
                    .show();
        } else {
            callback.activity.subArea1Buttons[callback.index].setText(callback.activity.area1Names[which]);
            Log.i("SomeDay", callback.activity.area1Names[which] + "=" + callback.activity.subArea1Indexes[callback.index]);
        }
    }
}
