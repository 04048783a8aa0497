package app.profile;

import android.content.DialogInterface;

/**
 * Confirm button of the no_miss alert. purchaseMode selects the like action over the no-miss
 * action.
 */
class NoMissListener implements DialogInterface.OnClickListener {
    final PurchasePopupTask task;

    NoMissListener(PurchasePopupTask purchasePopupTask) {
        this.task = purchasePopupTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.task.purchaseMode) {
            ProfileDetailFragment.showLikeAction(this.task.fragment);
        } else {
            ProfileDetailFragment.showNoMissAction(this.task.fragment);
        }
    }
}
