/*
 * Handles the server's answer on whether an item can be used, for one of three item types fixed at
 * construction: "like", "no_miss" and "power_search". When the item is available, it either runs
 * the action on ProfileDetailFragment directly or asks for confirmation first. When it is not, it
 * shows dialogs whose buttons route MainActivity to pages 5, 6 or 7. Those calls carry "from" 3
 * and either an "sku" or a "tab" of 1. Both success and failure reset the fragment's dismiss
 * timer. The listener classes in this package reach back into this task for its fragment,
 * purchaseMode and itemType.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.remote.ApiCallback;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import retrofit2.Call;

import org.json.JSONObject;

class PurchasePopupTask extends ApiCallback {
    /**
     * Selects the branch in onSuccess; a value matching none of the three types produces no UI.
     */
    final String itemType;
    /**
     * For likes and for the NoMissListener confirmation, true means showLikeAction and false means
     * showNoMissAction.
     */
    final boolean purchaseMode;
    final ProfileDetailFragment fragment;

    PurchasePopupTask(ProfileDetailFragment profileDetailFragment, Context context, String apiName,
                      String itemType, boolean purchaseMode) {
        super(context, apiName);
        this.fragment = profileDetailFragment;
        this.itemType = itemType;
        this.purchaseMode = purchaseMode;
    }

    /**
     * Negative button of the unavailable no_miss dialog. It acts only when genderCode is 2 and
     * hearts fall short, opening page 6 for the "no_miss" item and setting AppState.isSoundOn; in
     * every other case the press does nothing.
     */
    private void openNoMissPurchase(int heartCount, int heartNeed, DialogInterface dialog, int id) {
        if (UserInfo.genderCode == 2 && heartCount < heartNeed) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 3);
            bundle.putString("sku", "no_miss");
            MainActivity mainActivity = (MainActivity) this.fragment.activity;
            if (mainActivity != null) {
                mainActivity.navigateToPage(6, bundle);
                AppState.isSoundOn = true;
            }
        }
    }

    /**
     * Positive button of the unavailable no_miss dialog. When genderCode is 2 and hearts fall
     * short, it detaches the tab fragments, goes to page 5, then opens page 7 on tab 1. Otherwise
     * it opens page 6 for the "no_miss" item, like the other button.
     */
    private void collectHeartsOrPurchase(int heartCount, int heartNeed, DialogInterface dialog, int id) {
        Bundle bundle = new Bundle();
        if (UserInfo.genderCode == 2 && heartCount < heartNeed) {
            bundle.putInt("from", 3);
            bundle.putInt("tab", 1);
            ((MainActivity) this.fragment.getActivity()).detachTabFragments();
            ((MainActivity) this.fragment.getActivity()).navigateToPage(5, null);
            ((MainActivity) this.fragment.getActivity()).navigateToPage(7, bundle);
            return;
        }
        bundle.putInt("from", 3);
        bundle.putString("sku", "no_miss");
        MainActivity mainActivity = (MainActivity) this.fragment.activity;
        if (mainActivity != null) {
            mainActivity.navigateToPage(6, bundle);
            AppState.isSoundOn = true;
        }
    }

    private static void doNothing(DialogInterface dialog, int id) {
    }

    /**
     * Confirm button when the server reports enough hearts; it opens page 6 for the 30-day
     * power-search item.
     */
    private void purchasePowerSearch(DialogInterface dialog, int id) {
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putString("sku", "power_search_30_day");
        ((MainActivity) this.fragment.activity).navigateToPage(6, args);
    }

    /**
     * Item-purchase button when hearts are short; it opens the same page 6 target as
     * purchasePowerSearch.
     */
    private void openPowerSearchItemPurchase(DialogInterface dialog, int id) {
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putString("sku", "power_search_30_day");
        ((MainActivity) this.fragment.activity).navigateToPage(6, args);
    }

    /**
     * Collect-heart button when hearts are short; it opens page 7 on tab 1.
     */
    private void openHeartCollection(DialogInterface dialog, int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        bundle.putInt("tab", 1);
        ((MainActivity) this.fragment.activity).navigateToPage(7, bundle);
    }

    @Override
    public void onFailure(Call apiCall, Throwable th) {
        super.onFailure(apiCall, th);
        this.fragment.resetDismissTimer();
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        this.fragment.resetDismissTimer();
        String str;
        boolean available = jsonObject.optBoolean("available");
        String message = jsonObject.optString("message");
        // With the default of 0, any stored count passes the limit check below, so the need-item
        // dialog appears only when the server sends a positive limit.
        int allowedPopupOpenCount = jsonObject.optInt("allowed_popup_open_cnt", 0);
        // goTo is passed to ChoiceListener only for the like-once use path.
        int goTo = jsonObject.optInt("go_to", -1);
        int heartCountHave = jsonObject.optInt("heart_cnt_have");
        int heartCountNeed = jsonObject.optInt("heart_cnt_need");
        if (this.itemType.equals("like")) {
            if (available) {
                if (this.purchaseMode) {
                    ProfileDetailFragment.showLikeAction(this.fragment);
                    return;
                } else {
                    ProfileDetailFragment.showNoMissAction(this.fragment);
                    return;
                }
            }
            // The counter is kept per UserInfo.stepCount under the "PopupNeedsItem" key. With a
            // limit of 3, calls at counts 0, 1 and 2 show the need-item dialog; the fourth call
            // sees 3 and shows the plain alert instead.
            int popupOpenCount = SomeDayPrefs.getPopupOpenCount(
                    this.fragment.getContext(), UserInfo.stepCount, "PopupNeedsItem");
            Logger.logDebug("popupOpenCount : " + popupOpenCount);
            if (popupOpenCount >= allowedPopupOpenCount) {
                new AlertDialog.Builder(this.fragment.getActivity()).setCancelable(false).setMessage(message)
                        .setPositiveButton(R.string.confirm, new ConfirmListener(this))
                        .setNegativeButton(R.string.cancel, null).show();
                return;
            }
            // The count is increased before the dialog is shown, so each display uses up one
            // allowance even if no button is pressed.
            SomeDayPrefs.setPopupOpenCount(this.fragment.getContext(), UserInfo.stepCount,
                    "PopupNeedsItem", popupOpenCount + 1);
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.setCloseListener(new ChoiceListener(this, goTo));
            dialogHelper.showNeedItemDialog(this.fragment.activity, jsonObject);
        } else if (this.itemType.equals("no_miss")) {
            if (available) {
                new AlertDialog.Builder(this.fragment.activity).setMessage(message)
                        .setCancelable(false).setPositiveButton(R.string.confirm,
                        new NoMissListener(this)).setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
            // Wording comes from the fragment's purchase messages, not from the response; when the
            // "no_miss" entry is absent, no dialog is shown.
            JSONObject optJSONObject = ProfileDetailFragment.getPurchaseMessages(this.fragment)
                    .optJSONObject("no_miss");
            if (optJSONObject != null) {
                int i;
                String negativeText = this.fragment.getString(R.string.cancel);
                String positiveText = this.fragment.getString(R.string.confirm);
                // For genderCode 2, "_heart_" in the template is replaced with the hearts held
                // when there are enough, or with the shortfall otherwise. For example, holding 30
                // and needing 50 inserts the number 20, formatted by AppUtils.formatWithCommas.
                // Every other genderCode gets the fixed "male" text.
                if (UserInfo.genderCode == 2) {
                    if (heartCountHave >= heartCountNeed) {
                        message = optJSONObject.optString("female_heart_enough");
                        i = heartCountHave;
                    } else {
                        message = optJSONObject.optString("female_heart_not_enough");
                        i = heartCountNeed - heartCountHave;
                        // When hearts fall short, both button labels are replaced with hard-coded
                        // text.
                        negativeText = "아이템 구매";
                        positiveText = "하트 모으기";
                    }
                    str = Integer.toString(i);
                    message = message.replace("_heart_", AppUtils.formatWithCommas(str));
                } else {
                    message = optJSONObject.optString("male");
                }
                // Negative goes to openNoMissPurchase and positive to collectHeartsOrPurchase;
                // both get the heart counts to repeat the same shortfall check.
                new AlertDialog.Builder(this.fragment.activity).setCancelable(false).setMessage(message)
                        .setNegativeButton(negativeText,
                                (dialog, id) -> openNoMissPurchase(heartCountHave, heartCountNeed, dialog, id)).setPositiveButton(
                        positiveText, (dialog, id) -> collectHeartsOrPurchase(heartCountHave, heartCountNeed, dialog, id)).show();
            }
        } else if (this.itemType.equals("power_search")) {
            // When the field is missing, use is treated as allowed now.
            boolean availableTimeToUse = jsonObject.optBoolean("available_time_to_use", true);
            str = jsonObject.optString("msg_use_later");
            if (available) {
                if (availableTimeToUse) {
                    // Available power search that can be used now runs the same action as no_miss,
                    // with no confirmation.
                    ProfileDetailFragment.showNoMissAction(this.fragment);
                } else {
                    new com.afollestad.materialdialogs.CustomDialog.Builder(this.fragment.activity)
                            .contentColor(ContextCompat.getColor(this.fragment.activity,
                                    R.color.text_black_4)).content(str)
                            .positiveText(R.string.confirm)
                            .onPositive(new HeartResultCallback(this))
                            .cancelable(false).show();
                }
            } else {
                // heart_enough equal to 1 gives cancel/confirm buttons that lead to purchase. Any
                // other value gives item-purchase and heart-collection buttons.
                int heartEnough = jsonObject.optInt("heart_enough", 0);
                // An empty message suppresses the dialog completely.
                if (!message.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
                    builder.setMessage(message);
                    if (heartEnough == 1) {
                        builder.setNegativeButton(R.string.cancel, (dialog, id) -> doNothing(dialog, id));
                        builder.setPositiveButton(R.string.confirm, (dialog, id) -> purchasePowerSearch(dialog, id));
                    } else {
                        builder.setNegativeButton(R.string.item_purchase, (dialog, id) -> openPowerSearchItemPurchase(dialog, id));
                        builder.setPositiveButton(R.string.collect_heart,(dialog, id) -> openHeartCollection(dialog, id));
                    }
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        }
    }
}
