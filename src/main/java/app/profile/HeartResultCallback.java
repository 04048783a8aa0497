package app.profile;

import c2.b_2;
import c2.f_2;

/**
 * Its action callback is empty, so pressing the dialog button triggers nothing further.
 */
class HeartResultCallback implements f_2.h_2 {
    final PurchasePopupTask task;

    HeartResultCallback(PurchasePopupTask task) {
        this.task = task;
    }

    @Override
    public void a(f_2 dialog, b_2 dialogAction) {
    }
}
