/*
 * Positive-button handler for the alert PurchasePopupTask shows once the like popup limit is
 * reached; it sends MainActivity to page 5, or does nothing when the fragment has no activity.
 */
package app.profile;

import android.content.DialogInterface;

import com.peldavio.someday.activity.MainActivity;

class ConfirmListener implements DialogInterface.OnClickListener {
    final PurchasePopupTask task;

    ConfirmListener(PurchasePopupTask popupTask) {
        this.task = popupTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity;
        if ((mainActivity = (MainActivity) this.task.fragment.getActivity()) != null) {
            mainActivity.navigateToPage(5, null);
        }
    }
}
