/*
 * Applies a pick from the area dialog to slot callback.index of the signup activity. It shows the
 * chosen name, stores the parsed code in area1Indexes and clears that slot's sub area. It then
 * posts AreaItemDelayedRunnable to open the sub area list. Names and codes come from the
 * activity's shared area1Names and area1Codes, which AreaListCallback filled just before the
 * dialog appeared.
 */
package com.peldavio.someday.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class AreaItemClickListener implements DialogInterface.OnClickListener {

    final AreaListCallback callback;

    AreaItemClickListener(AreaListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            callback.activity.area1Buttons[callback.index].setText(callback.activity.area1Names[which]);
            callback.activity.subArea1Buttons[callback.index].setText("");
            callback.activity.subArea1Indexes[callback.index] = -1;
            callback.activity.area1Indexes[callback.index] = Integer.parseInt(callback.activity.area1Codes[which]);
            // Slot 1's list starts with a placeholder whose code is -1. Choosing it leaves area 2
            // unset and puts the placeholder label back on its sub area button.
            if (callback.activity.area1Indexes[1] == -1 && callback.index == 1) {
                callback.activity.subArea1Buttons[1].setText("선택");
                callback.activity.subArea1Indexes[1] = -1;
            }

            // Opens the sub area list right after the area is chosen
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new AreaItemDelayedRunnable(this), 200);

            Log.i("SomeDay", callback.activity.area1Names[which] + "=" + callback.activity.area1Indexes[callback.index]);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Intent intent = new Intent(callback.activity.context, IntroActivity.class);
            callback.activity.startActivity(intent);
            callback.activity.finishAffinity();
        }
    }
}
