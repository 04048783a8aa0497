/*
 * Handles a button press on the need-item dialog that PurchasePopupTask shows when a like is
 * unavailable. Button value 1 opens the CoupleReviewContainer activity. Value 2 either buys or
 * spends a like-once item, depending on whether the app holds a "like_once" value. Every press,
 * including any other value, then dismisses the dialog when one is passed.
 */
package app.profile;

import android.content.DialogInterface;
import android.content.Intent;

import com.peldavio.someday.activity.CoupleReviewContainer;

import ui.dialog.DialogClickListener;

class ChoiceListener implements DialogClickListener {
    final PurchasePopupTask task;
    final int goTo;

    ChoiceListener(PurchasePopupTask purchasePopupTask, int goTo) {
        this.task = purchasePopupTask;
        this.goTo = goTo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        if (which == 1) {
            intent = new Intent(this.task.fragment.activity, CoupleReviewContainer.class);
            try {
                // Starting an activity from a fragment that is not attached throws
                // IllegalStateException; it is swallowed here so the dismiss below still runs.
                this.task.fragment.startActivity(intent);
            } catch (IllegalStateException ignored) {
            }
        } else if (which == 2) {
            // A missing "like_once" value leads to purchase; otherwise goTo, taken from the
            // response's "go_to" field (default -1), is passed along.
            if (this.task.fragment.app.getValue("like_once") == null) {
                ProfileDetailFragment.purchaseLikeOnce(this.task.fragment);
            } else {
                ProfileDetailFragment.useLikeOnce(this.task.fragment, this.goTo);
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
