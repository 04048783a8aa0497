/*
 * Handles the sign-out button of the withdraw dialog. It logs the message answer as "Y", then
 * opens a two-button confirmation from the helper's stored context; SignOutConfirmListener handles
 * the answer.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.peldavio.someday.R;

class SignOutClickListener implements View.OnClickListener {

    final DialogHelper helper;
    final Context context;
    final Dialog dialog;

    SignOutClickListener(DialogHelper helper, Context context, Dialog dialog) {
        this.helper = helper;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        DialogHelper.saveWithdrawLogFrom(helper, context, "Y");

        // A fresh helper keeps the withdraw helper's own closeListener untouched.
        DialogHelper hm = new DialogHelper();
        hm.setCloseListener(new SignOutConfirmListener(this));
        hm.showButtonAlert(DialogHelper.getContext(helper), DialogHelper.getContext(helper).getString(R.string.alert_sign_out), false, "확인", "취소");
    }
}
