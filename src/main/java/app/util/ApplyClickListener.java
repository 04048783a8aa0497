/*
 * Handles the apply tap in the interview answer dialog. With at least one chip selected it shows a
 * two-button confirmation whose answer ApplyConfirmListener handles; otherwise it shows an alert
 * asking for a selection.
 */
package app.util;

import android.app.Dialog;
import android.view.View;

class ApplyClickListener implements View.OnClickListener {

    final DialogHelper helper;
    final Dialog dialog;

    ApplyClickListener(DialogHelper helper, Dialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (helper.selected != null && helper.selected.size() >= 1) {
            // A fresh helper is used so the confirmation's closeListener does not replace the one
            // on the interview helper.
            DialogHelper hm = new DialogHelper();
            hm.setCloseListener(new ApplyConfirmListener(this));
            hm.showButtonAlert(DialogHelper.getContext(helper), "선택하신 내용을 적용하시겠습니까?", false, "확인", "취소");
        } else {
            new DialogHelper().showAlert(DialogHelper.getContext(helper), "답변을 선택해 주세요.");
        }
    }
}
