/*
 * Runs 200 ms after an area pick and opens the sub area list for that slot. Slot 1 opens it only
 * when a real area was picked (code above -1), not the placeholder.
 */
package com.peldavio.someday.activity;

class AreaItemDelayedRunnable implements Runnable {

    final AreaItemClickListener clickListener;

    AreaItemDelayedRunnable(AreaItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        if (clickListener.callback.index == 0) {
            clickListener.callback.activity.loadSubAreaList(0);
        } else if (clickListener.callback.index == 1) {
            if (clickListener.callback.activity.area1Indexes[1] > -1) {
                clickListener.callback.activity.loadSubAreaList(1);
            }
        }
    }
}
