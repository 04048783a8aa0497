/*
 * Shows a list of heart-earning actions fetched from the server, framed by a header and a footer
 * that hold a best-review block, couple-success reviews and a support banner. initViews builds the
 * list, inflates the header and footer through inflateViews and fills the adapter through
 * loadHeartActions, while onCreateView starts loadBestReview and loadCoupleReview. A row tap is
 * dispatched on the row's saveType to navigation, dialogs or the review flow. That flow starts in
 * requestWordReview, which stores the response in fields such as reviewType, popupArray,
 * heartReceived and the faq targets. onButtonClick then walks through the popup steps and ends in
 * a FAQ dialog that either opens page 39 or hands values to the parent fragment and calls
 * leaveGather.
 */
package app.heart;

import app.profile.BaseFragment;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;
import app.view.CoupleReviewView;
import app.dialog.FacebookCommentDialog;
import app.dialog.PresentDialog;
import app.dialog.TwoButtonDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.BestReviewActivity;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import model.TextSpanItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.dialog.DialogClickListener;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

/**
 * The fragment registers itself as the listener for its own dialogs and list: showReviewPopup and
 * showCoupleReviewPopup set popup.listener to this, the comment dialogs get it as copyListener,
 * and the list uses it for item clicks and scroll state. onButtonClick is the single popup
 * callback, so it must tell the steps apart by direction and by the reviewType field.
 */
public class GatherHeartFragment extends BaseFragment implements FacebookCommentDialog.OnCopyListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, PresentDialog.ConfirmListener, TwoButtonDialog.ButtonClickListener {
    private ListView listView;
    // Alternates where the best review block is shown (footer or header)
    private static int toggleCount = 0;
    private HeartGatherAdapter adapter;
    private View coupleReviewView;
    private LinearLayout headerView;
    private View bestReviewBase;
    private ImageButton moreCoupleButton;
    /**
     * Public so the caller can set it before the view is created; the value 2 makes onCreateView
     * force toggleCount odd, which selects the header placement when inflateViews runs next.
     */
    public int faqTarget = 0;
    /**
     * Both flags come from go_to_faq only in the COUPLE_REVIEW response and are only read by
     * pushFlagsToParent; until such a response arrives they keep false and true.
     */
    private boolean showReviewAfterFaq = false;
    private boolean reviewSortLatest = true;
    private LinearLayout coupleReviewBody;
    private LinearLayout bestReviewContainer;
    private TextView reviewTitle;
    /**
     * The info_list array from the last review response, handed unchanged to
     * showPleaseReviewDialog by both FAQ dialogs.
     */
    private JSONArray infoList;
    /**
     * Set to "USE_REVIEW" or "COUPLE_REVIEW" at the start of requestWordReview, before the
     * response arrives; onButtonClick and the response callback branch on it, and while it is
     * still empty most of their branches do nothing.
     */
    private String reviewType = "";
    private JSONObject usageReviewBase;
    private JSONObject coupleReviewBase;
    /**
     * Both faq targets are read from go_to_faq with a default of 41 and end up in the parent's
     * pendingOpenId, the woman value for genderCode 2 and the man value otherwise.
     */
    private int manFaqTarget;
    private int womanFaqTarget;
    /**
     * Only decides which log id the first popup confirmation sends: 46 or 47 for couple reviews,
     * 33 or 34/93 for use reviews.
     */
    private boolean heartReceived = false;
    /**
     * The popup_arr steps shown by showReviewPopup; step 0 goes to the present popup, and a length
     * of exactly 5 makes step 4 open the FAQ dialog instead of a step 5.
     */
    private JSONArray popupArray;
    /**
     * 0 when the review flow starts from a list row or a header button, 1 when it starts from the
     * comment-button dialog; every use-review log call picks its id from it, for example 41 for
     * variant 0 and 100 for variant 1.
     */
    private int variant = 0;
    /**
     * The use_review_to_go and couple_review_to_go objects supply the title, message, button
     * labels and button order of the final male-user dialog in each FAQ flow.
     */
    private JSONObject useReviewToGo;
    private JSONObject coupleReviewToGo;
    /**
     * The getWordBestReview_v2 response that bindHeaderInfo reads every header value from.
     */
    private JSONObject displayInfo;

    /**
     * Shown when a COUPLE_REVIEW response has no popup_arr, so none of the popup steps can be
     * offered.
     */
    private void showCoupleReviewDialog() {
        DialogHelper dialog = new DialogHelper();
        dialog.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only which == 2 opens the couple review list; any other value just closes the
                // alert.
                if (which == 2) {
                    Intent intent = new Intent(GatherHeartFragment.this.activity, CoupleReviewContainer.class);
                    GatherHeartFragment.this.startActivity(intent);
                }
            }
        });

        String msg = getString(R.string.mgs_cannot_req_couple_review);
        String btnTitle = "확인";
        String cancelTitle = "커플성공 리뷰 보기";
        dialog.showButtonAlert(getContext(), msg, false, btnTitle, cancelTitle);
    }

    /**
     * Used for rows flagged gray, in place of the row's normal action.
     */
    private void showAlreadyRewardedDialog() {
        new CustomDialog.Builder(activity)
                .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                .contentRes(R.string.you_already_rewarded_heart)
                .positiveTextRes(R.string.confirm)
                .cancelable(false)
                .show();
    }

    /**
     * Final step of the couple-review flow. which 1 logs 53 and then either leaves right away
     * (genderCode 2, or a male user whose couple_review_to_go lacks a title or message) or shows a
     * two-button dialog. which 2 and which 4 log 52 and open page 39; any other value does
     * nothing.
     */
    private void showCoupleReviewFaqDialog() {
        DialogHelper dialog = new DialogHelper();
        dialog.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    logButtonClick(53);
                    // A genderCode other than 1 or 2 only sends the log 53 and stays on the
                    // screen.
                    if (UserInfo.genderCode == 2) {
                        pushFlagsToParent();
                        leaveGather();
                    } else if (UserInfo.genderCode == 1) {
                        String titleValue = JsonUtils.getString(coupleReviewToGo, "title");
                        String message = JsonUtils.getString(coupleReviewToGo, "message");
                        String btn1Title = JsonUtils.getString(coupleReviewToGo, "btn1_title", "리뷰 작성하기");
                        String btn2Title = JsonUtils.getString(coupleReviewToGo, "btn2_title", "아쉬운 점은 1:1 문의/제안");
                        boolean btn1Positive = JsonUtils.getBoolean(coupleReviewToGo, "btn1_is_positive", true);

                        // The custom dialog needs both the title and the message, so if either is
                        // empty the flow behaves as it does for genderCode 2.
                        if (TextValidator.isEmpty(titleValue) || TextValidator.isEmpty(message)) {
                            pushFlagsToParent();
                            leaveGather();
                        } else if (btn1Positive) {
                            new CustomDialog.Builder(activity)
                                    .contentColor(
                                            ContextCompat.getColor(activity, R.color.text_black_4))
                                    .title(titleValue)
                                    .content(message)
                                    .positiveText(btn1Title)
                                    .negativeText(btn2Title)
                                    .onPositive(
                                            (dialog1, which1) -> {
                                                pushFlagsToParent();
                                                logButtonClick(55);
                                                leaveGather();
                                            })
                                    .onNegative(
                                            (dialog2, which2) -> {
                                                logButtonClick(54);
                                                Bundle bundle = new Bundle();
                                                // position is passed as "from" on every
                                                // navigateToPage call in this class.
                                                bundle.putInt("from", position);
                                                ((MainActivity) activity).navigateToPage(39, bundle);
                                            })
                                    .cancelable(false)
                                    .show();
                        } else {
                            new CustomDialog.Builder(activity)
                                    .contentColor(
                                            ContextCompat.getColor(activity, R.color.text_black_4))
                                    .title(titleValue)
                                    .content(message)
                                    .positiveText(btn2Title)
                                    .negativeText(btn1Title)
                                    .onPositive(
                                            (dialog1, which1) -> {
                                                logButtonClick(54);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("from", position);
                                                ((MainActivity) activity).navigateToPage(39, bundle);
                                            })
                                    .onNegative(
                                            (dialog2, which2) -> {
                                                pushFlagsToParent();
                                                logButtonClick(55);
                                                leaveGather();
                                            })
                                    .cancelable(false)
                                    .show();
                        }
                    }
                } else if (which == 2) {
                    logButtonClick(52);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    ((MainActivity) activity).navigateToPage(39, bundle);
                } else if (which == 4) {
                    logButtonClick(52);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    ((MainActivity) activity).navigateToPage(39, bundle);
                }
            }
        });
        // The type string selects the content of the please-review dialog together with infoList
        // and the base object that the COUPLE_REVIEW response stored.
        dialog.showPleaseReviewDialog(getContext(), app, "COUPLE_REVIEW", infoList, coupleReviewBase);
    }

    /**
     * step indexes popup_arr, and the dialog keeps it in popup.selectedIndex.
     */
    private void showReviewPopup(int step) {
        TwoButtonDialog popup = new TwoButtonDialog(this.activity, popupArray.optJSONObject(step));
        // With cancel disabled, back presses and outside taps do not close the popup, so the flow
        // only moves on through its buttons and onButtonClick.
        popup.setCancelable(false);
        popup.listener = this;
        popup.selectedIndex = step;
        popup.show();
        Window window = popup.getWindow();
        // The second argument -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the
        // content while the width is set explicitly.
        window.setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(this.activity, 6.0F), -2);
    }

    private void showCoupleReviewPopup(JSONObject popupInfo) {
        // Always given popup_arr entry 0, which makes it the opening step of both review types;
        // its confirmation reaches onButtonClick with direction 0.
        PresentDialog popup = new PresentDialog(this.activity, popupInfo);
        popup.setCancelable(false);
        popup.listener = this;
        popup.show();
        Window window = popup.getWindow();
        window.setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(this.activity, 6.0F), -2);
    }

    /**
     * Final step of the use-review flow, like showCoupleReviewFaqDialog but with log ids chosen by
     * variant (42/101, 43/102, 44/103, 41/100). Women set only pendingOpenId and leave, without
     * touching the parent's review or sort flags. The dialog calls pushFlagsToParent nowhere.
     */
    private void showUseReviewFaqDialog() {
        DialogHelper dialog = new DialogHelper();
        dialog.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    // which 1 is logged as 42 for variant 0 and as 101 for variant 1, before any
                    // branch on gender.
                    if (variant == 0) {
                        logButtonClick(42);
                    } else {
                        logButtonClick(101);
                    }
                    if (UserInfo.genderCode == 2) {
                        if (getParentFragment() != null) {
                            ((HeartChargingStationFragment) getParentFragment()).pendingOpenId = womanFaqTarget;
                        }
                        leaveGather();
                    } else if (UserInfo.genderCode == 1) {
                        String titleValue = JsonUtils.getString(useReviewToGo, "title");
                        String message = JsonUtils.getString(useReviewToGo, "message");
                        String btn1Title = JsonUtils.getString(useReviewToGo, "btn1_title", "리뷰 작성하기");
                        String btn2Title = JsonUtils.getString(useReviewToGo, "btn2_title", "아쉬운 점은 1:1 문의/제안");
                        boolean btn1Positive = JsonUtils.getBoolean(useReviewToGo, "btn1_is_positive", true);

                        // When use_review_to_go lacks a title or message, a male user gets
                        // manFaqTarget and leaves without the extra dialog.
                        if (TextValidator.isEmpty(titleValue) || TextValidator.isEmpty(message)) {
                            if (getParentFragment() != null) {
                                ((HeartChargingStationFragment) getParentFragment()).pendingOpenId = manFaqTarget;
                            }
                            leaveGather();
                        } else if (btn1Positive) {
                            new CustomDialog.Builder(activity)
                                    .contentColor(
                                            ContextCompat.getColor(activity, R.color.text_black_4))
                                    .title(titleValue)
                                    .content(message)
                                    .positiveText(btn1Title)
                                    .negativeText(btn2Title)
                                    .onPositive(
                                            (dialog12, which1) -> {
                                                if (getParentFragment() != null) {
                                                    ((HeartChargingStationFragment) getParentFragment()).pendingOpenId = manFaqTarget;
                                                }
                                                if (variant == 0) {
                                                    logButtonClick(44);
                                                } else {
                                                    logButtonClick(103);
                                                }
                                                leaveGather();
                                            })
                                    .onNegative(
                                            (dialog1, which12) -> {
                                                if (variant == 0) {
                                                    logButtonClick(43);
                                                } else {
                                                    logButtonClick(102);
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("from", position);
                                                ((MainActivity) activity).navigateToPage(39, bundle);
                                            })
                                    .cancelable(false)
                                    .show();
                        } else {
                            new CustomDialog.Builder(activity)
                                    .contentColor(
                                            ContextCompat.getColor(activity, R.color.text_black_4))
                                    .title(titleValue)
                                    .content(message)
                                    .positiveText(btn2Title)
                                    .negativeText(btn1Title)
                                    .onPositive(
                                            (dialog13, which13) -> {
                                                if (variant == 0) {
                                                    logButtonClick(43);
                                                } else {
                                                    logButtonClick(102);
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("from", position);
                                                ((MainActivity) activity).navigateToPage(39, bundle);
                                            })
                                    .onNegative(
                                            (dialog14, which14) -> {
                                                if (getParentFragment() != null) {
                                                    ((HeartChargingStationFragment) getParentFragment()).pendingOpenId = manFaqTarget;
                                                }
                                                if (variant == 0) {
                                                    logButtonClick(44);
                                                } else {
                                                    logButtonClick(103);
                                                }
                                                leaveGather();
                                            })
                                    .cancelable(false)
                                    .show();
                        }
                    }
                } else if (which == 2) {
                    // which 2 and which 4 log the same id (41 or 100) and both open page 39.
                    if (variant == 0) {
                        logButtonClick(41);
                    } else {
                        logButtonClick(100);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    ((MainActivity) activity).navigateToPage(39, bundle);
                } else if (which == 4) {
                    if (variant == 0) {
                        logButtonClick(41);
                    } else {
                        logButtonClick(100);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    ((MainActivity) activity).navigateToPage(39, bundle);
                }
            }
        });
        // The base object comes from the USE_REVIEW response; it is null until such a response has
        // been received.
        dialog.showPleaseReviewDialog(getContext(), app, "USE_REVIEW", infoList, usageReviewBase);
    }

    private void loadBestReview() {
        // Requests the best-review display data under the action name getWordBestReview_v2; unlike
        // the other requests, no loading indicator is shown here.
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).updateGlobalAge("getWordBestReview_v2", UserInfo.stepCount, 1);
        call.enqueue(new ApiCallback(this.app, "getWordBestReview_v2") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The response is kept in displayInfo because bindHeaderInfo reads it and the
                // click listeners it sets up capture values taken from it.
                displayInfo = response;
                bindHeaderInfo();
            }
        });
    }

    private void loadCoupleReview() {
        // Skips the request when the footer body is missing or already holds reviews, so a second
        // call does not add the same reviews again.
        if (coupleReviewBody == null || coupleReviewBody.getChildCount() > 0) return;

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getPhotoPage("getCoupleReview", UserInfo.stepCount, "Y", 0, 0);

        call.enqueue(new ApiCallback(this.app, "getCoupleReview") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                // Checked again inside the callback because the response arrives asynchronously.
                if (coupleReviewBody == null) return;

                JSONArray list = JsonUtils.getJsonArray(response, "list");

                // Each entry becomes one CoupleReviewView, appended in server order below any
                // views already in the body.
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = JsonUtils.getJsonObject(list, i);

                    CoupleReviewView reviewView = new CoupleReviewView(GatherHeartFragment.this.getContext());
                    reviewView.setDataBinding(app, item);

                    coupleReviewBody.addView(reviewView);
                }
            }
        });
    }

    /**
     * Fetches the next photo-charm target and opens page 42 with that user's photo URLs and photo
     * numbers. Like the other request methods with a loading indicator, it calls showLoading
     * before enqueueing and resetDismissTimer in both onSuccess and onFailure.
     */
    private void loadPhotoCharm() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).getOwnedItems("getNextPhotoCharmTarget_v2", UserInfo.stepCount);
        showLoading();
        call.enqueue(new ApiCallback(this.activity, "getNextPhotoCharmTarget_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();
                String photoNoList = JsonUtils.getString(response, "photo");
                int targetUserNo = JsonUtils.getInt(response, "target_user_no");
                JSONArray photoList = JsonUtils.getJsonArray(response, "photo_list");
                ArrayList<String> photoPaths = new ArrayList<>(), photoPathsNo = new ArrayList<>();
                // photo is a comma-separated list of photo numbers that lines up by index with
                // photo_list.
                String[] split = photoNoList.split(",");
                // Empty URLs are skipped together with their photo numbers.
                for (int i = 0; i < photoList.length(); i++) {
                    JSONObject item = JsonUtils.getJsonObject(photoList, i);
                    String url = JsonUtils.getString(item, "url");

                    // Worked example: photo "11,12,13" with URLs "a", "" and "c" gives photo_paths
                    // [a, c] and photo_paths_no [11, 13]. When photo has fewer numbers than
                    // photo_list has URLs, the extra URLs get no number, so the two lists can
                    // differ in length.
                    if (!TextValidator.isEmpty(url)) {
                        photoPaths.add(url);
                        if (i < split.length) photoPathsNo.add(split[i]);
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                bundle.putInt("user_no", targetUserNo);
                bundle.putString("is_more_alert_yn", "N");
                bundle.putStringArrayList("photo_paths", photoPaths);
                bundle.putStringArrayList("photo_paths_no", photoPathsNo);

                // getActivity() is read at response time and checked for null, so navigation is
                // skipped when the fragment is no longer attached.
                MainActivity activity = (MainActivity) GatherHeartFragment.this.getActivity();
                if (activity != null)
                    activity.navigateToPage(42, bundle);
            }
        });
    }

    /**
     * Starts either review flow. The response fills the shared fields that onButtonClick and the
     * FAQ dialogs read later, and the first popup is shown from here.
     */
    private void requestWordReview(String type) {
        // Stored before the request, so the callback compares against the type of the latest call.
        reviewType = type;
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).getTypeFrom("review/getWordPleaseReview_v4", UserInfo.stepCount, type, "gather_heart");

        showLoading();

        call.enqueue(new ApiCallback(this.activity, "review/getWordPleaseReview_v4") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();
                // These three values are stored for both types before the type branch; missing
                // keys leave false and null.
                heartReceived = response.optBoolean("heart_received");
                popupArray = response.optJSONArray("popup_arr");
                infoList = response.optJSONArray("info_list");
                if (reviewType.equals("USE_REVIEW")) {
                    // The use-review objects are stored even when popup_arr is missing, although
                    // no popup follows in that case.
                    useReviewToGo = response.optJSONObject("use_review_to_go");
                    usageReviewBase = response.optJSONObject("usage_review_base");
                    // Without popup_arr no popup is shown.
                    if (popupArray == null) return;
                    JSONObject goToFaq = response.optJSONObject("go_to_faq");
                    manFaqTarget = goToFaq.optInt("man", 41);
                    womanFaqTarget = goToFaq.optInt("woman", 41);

                    // optString returns "" for a missing title, so an absent title also skips the
                    // present popup and starts at step 2. The 0 index assumes popup_arr is
                    // non-empty.
                    if (popupArray.optJSONObject(0).optString("title").equals("")) {
                        // Skipping the present popup starts the flow at step 2, which is where a
                        // confirmed present popup would also lead for USE_REVIEW (see direction 0
                        // in onButtonClick).
                        showReviewPopup(2);
                    } else {
                        showCoupleReviewPopup(popupArray.optJSONObject(0));
                    }
                } else if (reviewType.equals("COUPLE_REVIEW")) {
                    // Without popup_arr the couple flow falls back to a plain alert that links to
                    // the couple review list.
                    if (popupArray == null) {
                        showCoupleReviewDialog();
                    } else {
                        coupleReviewToGo = response.optJSONObject("couple_review_to_go");
                        coupleReviewBase = response.optJSONObject("couple_review_base");
                        JSONObject goToFaq = response.optJSONObject("go_to_faq");
                        manFaqTarget = goToFaq.optInt("man", 41);
                        womanFaqTarget = goToFaq.optInt("woman", 41);
                        // show_review_after_faq defaults to false and review_sort_latest to true;
                        // both reach the parent only through pushFlagsToParent.
                        showReviewAfterFaq = goToFaq.optBoolean("show_review_after_faq", false);
                        reviewSortLatest = goToFaq.optBoolean("review_sort_latest", true);
                        // The couple flow always opens with the present popup, with no title check
                        // as in the use-review branch.
                        showCoupleReviewPopup(popupArray.optJSONObject(0));
                    }
                }
            }
        });
    }

    /**
     * Opens a profile from a like-me entry. setProfilePublic is only enqueued, so navigation to
     * page 3 happens without waiting for its response.
     */
    private void openLikeMeMatch(boolean isTodaySome, int targetUserNo, String targetName, long matchNo, int matchingType) {
        setProfilePublic(targetUserNo, matchNo);
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        bundle.putInt("user_no", targetUserNo);
        bundle.putString("user_name", targetName);
        bundle.putBoolean("is_today_some", isTodaySome);
        // matchNo is passed through AppState.firstRunTime rather than the bundle.
        AppState.firstRunTime = matchNo;
        bundle.putInt("matchingType", matchingType);
        ((MainActivity) activity).navigateToPage(3, bundle);
    }

    /**
     * The header and the footer layouts both contain a view with the reward-info id, so both
     * copies are hidden. headerView and coupleReviewView must already have been inflated.
     */
    private void hideRewardInfo() {
        LinearLayout rewardInfoHeader_v2 = (LinearLayout) headerView.findViewById(R.id.LL_facebook_reply_reward_info_part);
        rewardInfoHeader_v2.setVisibility(View.GONE);

        LinearLayout rewardInfoFooter_v2 = (LinearLayout) coupleReviewView.findViewById(R.id.LL_facebook_reply_reward_info_part);
        rewardInfoFooter_v2.setVisibility(View.GONE);
    }

    /**
     * Confirm handler of the saveType 27 dialog; it opens page 11 and asks it, through next_frg_id
     * 14, to open another page in turn.
     */
    private void openNextFragment(CustomDialog dialog, DialogAction which) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        bundle.putInt("next_frg_id", 14);
        showPage(11, bundle);
    }

    /**
     * Reports an earned action by its saveType. The response is not read and the list is not
     * reloaded afterwards, so gray states change only on the next loadHeartActions.
     */
    private void updateUserHeartCount(int saveType) {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).saveHeart("updateUserHeartCnt", UserInfo.stepCount, saveType, 0);
        showLoading();

        call.enqueue(new ApiCallback(this.activity, "updateUserHeartCnt") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();
            }
        });
    }

    private void leaveGather() {
        // lastSyncTime is stamped with the current time only when Logger.verbose is off;
        // AppUtils.openAppStore is called in both cases.
        if (!Logger.verbose) {
            AppState.lastSyncTime = System.currentTimeMillis();
        }

        AppUtils.openAppStore(activity);
    }

    /**
     * Every log goes to two places: an analytics event named "button_review_" plus the id (32
     * becomes "button_review_32") and a server call to Log/save_log with the raw id. Each call
     * also shows the loading indicator until its own callback resets it.
     */
    private void logButtonClick(int buttonName) {
        String eventName = "button_review_" + buttonName;
        app.analytics.logEvent(eventName, null);
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).saveSetting("Log/save_log",UserInfo.stepCount,buttonName);
        showLoading();
        call.enqueue(new ApiCallback(this.activity, "Log/save_log") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();
            }
        });
    }

    /**
     * Fills the best-review block from displayInfo and wires its buttons. bestReviewBase and
     * bestReviewContainer come from inflateViews, so it must not run before the views have been
     * inflated.
     */
    private void bindHeaderInfo() {
        String is_display = JsonUtils.getString(displayInfo, "is_display", "N");
        Logger.logDebug("is_display : " + is_display);

        // Only "Y" shows the block, and only "N" stops binding. Another value such as "X" hides
        // the block but still binds everything below.
        this.bestReviewBase.setVisibility("Y".equals(is_display) ? View.VISIBLE : View.GONE);

        if (is_display.equals("N")) return;
        ((AnyTextView) this.bestReviewBase.findViewById(R.id.ATV_title)).setText(displayInfo.optString("title")); // 타이틀

        LinearLayout mLLPresentPart = (LinearLayout) bestReviewBase.findViewById(R.id.LL_present_part);
        ImageButton mMoreBestReviewBtn = (ImageButton) bestReviewBase.findViewById(R.id.ib_more_best_review);
        boolean showPresentPart = displayInfo.optBoolean("show_present_part", true);
        // The present part is only ever hidden here, never made visible again, so it keeps the
        // layout's own visibility when the flag is true or missing.
        if (!showPresentPart) {
            mLLPresentPart.setVisibility(View.GONE);
        }

        String productHeart    = JsonUtils.getString(displayInfo, "product_heart");
        // Every "pp" in the item name becomes "+", so "Boostpp" is shown as "Boostplus" would not
        // be, but as "Boost+".
        String productItem     = JsonUtils.getString(displayInfo, "product_item").replace("pp", "+");
        String productHeartCnt = JsonUtils.getString(displayInfo, "product_heart_cnt");
        String productItemCnt  = JsonUtils.getString(displayInfo, "product_item_cnt");
        String desc_0    = JsonUtils.getString(displayInfo, "desc_0");
        String desc_0_01 = JsonUtils.getString(displayInfo, "desc_0_01");
        String desc_0_02 = JsonUtils.getString(displayInfo, "desc_0_02");
        String desc_0_03 = JsonUtils.getString(displayInfo, "desc_0_03");
        String desc_0_04 = JsonUtils.getString(displayInfo, "desc_0_04");
        String can_best_review = JsonUtils.getString(displayInfo, "can_best_review");
        String can_best_review_msg = JsonUtils.getString(displayInfo, "can_best_review_msg");
        String noReview = JsonUtils.getString(displayInfo, "no_review");
        String reviewFacebook = JsonUtils.getString(displayInfo, "review_facebook");

        JSONArray userList = JsonUtils.getJsonArray(displayInfo, "best_reviews");
        // The reviews are appended to whatever bestReviewContainer already holds, each one limited
        // to four lines.
        for (int i = 0; i < userList.length(); i++) {
            JSONObject item = JsonUtils.getJsonObject(userList, i);

            CoupleReviewView reviewView = new CoupleReviewView(getContext());
            reviewView.setMaxLines(4);
            reviewView.setDataBinding(app, item);

            bestReviewContainer.addView(reviewView);
        }

        // 베스트 리뷰 가기
        mMoreBestReviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, BestReviewActivity.class);
                startActivity(it);
            }
        });

        // Each product text overwrites the layout's text only when the server value is not blank;
        // the two counts get a unit suffix appended, so "10" is shown as "10" followed by that
        // suffix.
        if (!AppUtils.isBlank(productHeart))
            ((TextView) bestReviewBase.findViewById(R.id.txt_product_heart)).setText(productHeart);

        if (!AppUtils.isBlank(productHeartCnt))
            ((TextView) bestReviewBase.findViewById(R.id.txt_product_heart_cnt)).setText(productHeartCnt + "명씩");

        if (!AppUtils.isBlank(productItem))
            ((TextView) bestReviewBase.findViewById(R.id.txt_product_item)).setText(productItem);

        if (!AppUtils.isBlank(productItemCnt))
            ((TextView) bestReviewBase.findViewById(R.id.txt_product_item_cnt)).setText(productItemCnt + "명씩");

        TextView txt_sub_00 = bestReviewBase.findViewById(R.id.txt_sub_00);
        // desc_0 is set as HTML first, and then four styled runs alternating bold and light are
        // handed to AppUtils.applyStyledRuns for the same TextView.
        if (!AppUtils.isBlank(desc_0)) {
            txt_sub_00.setText(Html.fromHtml(desc_0));
            List<TextSpanItem> spannList = new ArrayList<>();
            spannList.add(new TextSpanItem("bold", desc_0_01, ""));
            spannList.add(new TextSpanItem("light", desc_0_02, ""));
            spannList.add(new TextSpanItem("bold", desc_0_03, ""));
            spannList.add(new TextSpanItem("light", desc_0_04, ""));

            AppUtils.applyStyledRuns(getContext(), spannList, txt_sub_00);
        }

        String desc_1 = JsonUtils.getString(displayInfo, "desc_1");
        String desc_2 = JsonUtils.getString(displayInfo, "desc_2");
        String desc_3 = JsonUtils.getString(displayInfo, "desc_3");
        String desc_bottom = JsonUtils.getString(displayInfo, "desc_bottom");

        TextView txt_sub_01 = bestReviewBase.findViewById(R.id.txt_sub_01);
        TextView txt_sub_02 = bestReviewBase.findViewById(R.id.txt_sub_02);
        TextView txt_sub_03 = bestReviewBase.findViewById(R.id.txt_sub_03);
        TextView txt_desc = bestReviewBase.findViewById(R.id.txt_desc);

        // An empty server value falls back to built-in HTML for each line, so the three sub-lines
        // and the bottom note always have text.
        if (desc_1.isEmpty())
            desc_1 = "<font color='#c20049'>매주 10명씩</font>에게 드리는 선물!";

        if (desc_2.isEmpty())
            desc_2 = "당첨자는 <font color='#c20049'>매주 월요일</font>에 발표!";

        if (desc_3.isEmpty())
            desc_3 = "<font color='#c20049'>모두에게 하트 30개</font> 드려요!";

        if (desc_bottom.isEmpty()) {
            desc_bottom = " • 사용 리뷰, 커플성공 리뷰 <font color='#c20049'><b>각 1회씩 당첨</b></font>될 수 있습니다." +
                    "<br>" + " • 2019.10.15 이전의 리뷰 작성자도 <font color='#c20049'><b>재등록하면 당첨</b></font>됩니다." +
                    "<br>" + " • 리뷰에 회원님의 닉네임을 작성하지 않으셔도 됩니다";
        }
        txt_sub_01.setText(Html.fromHtml(desc_1));
        txt_sub_02.setText(Html.fromHtml(desc_2));
        txt_sub_03.setText(Html.fromHtml(desc_3));
        txt_desc.setText(Html.fromHtml(desc_bottom));

        ImageButton useReview = (ImageButton) bestReviewBase.findViewById(R.id.btnButton01);
        ImageButton couplsReview = (ImageButton) bestReviewBase.findViewById(R.id.btnButton02);
        ImageButton bestReview = (ImageButton) bestReviewBase.findViewById(R.id.ib_more_best_review);
        ImageButton facebookImg = (ImageButton) bestReviewBase.findViewById(R.id.ib_go_facebook);

        // Same entry as list row saveType 6: logs 32, resets variant to 0 and starts the
        // USE_REVIEW flow.
        useReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logButtonClick(32);
                variant = 0;
                requestWordReview("USE_REVIEW");
            }
        });

        // Same entry as list row saveType 5: logs 45, resets variant to 0 and starts the
        // COUPLE_REVIEW flow.
        couplsReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logButtonClick(45);
                variant = 0;
                requestWordReview("COUPLE_REVIEW");
            }
        });

        // bestReview is the same ib_more_best_review view as mMoreBestReviewBtn, so this listener
        // replaces the earlier one. The button therefore opens BestReviewActivity only when
        // can_best_review is "Y", and otherwise shows can_best_review_msg.
        bestReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("Y".equals(can_best_review)) {
                    Intent it = new Intent(getContext(), BestReviewActivity.class);
                    startActivity(it);
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showAlert(getContext(), can_best_review_msg);
                }
            }
        });

        facebookImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no_review "Y", the message offers a button that starts the USE_REVIEW flow
                // with variant 1 and log id 92. Otherwise the comment dialog opens with a fixed
                // count of 30 and onCopied runs on copy.
                if ("Y".equals(noReview)) {
                    DialogHelper dialog = new DialogHelper();
                    dialog.setCloseListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 1) {
                                logButtonClick(92);
                                variant = 1;
                                requestWordReview("USE_REVIEW");
                            }
                        }
                    });
                    String msg = reviewFacebook;
                    String btnTitle = "리뷰 작성하기";
                    String cancelTitle = "확인";
                    dialog.showButtonAlert(getContext(), msg, false, btnTitle, cancelTitle);
                } else {
                    FacebookCommentDialog commentDialog = new FacebookCommentDialog(getActivity(), null);
                    commentDialog.copyListener = GatherHeartFragment.this;
                    commentDialog.setData(reviewFacebook, 30, "https://m.facebook.com/samplepage/posts/1000000000000001");
                    commentDialog.show();
                }
            }
        });
    }

    /**
     * Passes the FAQ target and the review options to the fragment returned by getParentFragment(), cast to
     * HeartChargingStationFragment.
     */
    private void pushFlagsToParent() {
        if (getParentFragment() != null) {
            // Women (genderCode 2) get womanFaqTarget, everyone else manFaqTarget. Nothing is set
            // when getParentFragment() returns null.
            if (UserInfo.genderCode == 2) {
                ((HeartChargingStationFragment) getParentFragment()).pendingOpenId = womanFaqTarget;
            } else {
                ((HeartChargingStationFragment) getParentFragment()).pendingOpenId = manFaqTarget;
            }
            ((HeartChargingStationFragment) getParentFragment()).pendingOpenReview = showReviewAfterFaq;
            ((HeartChargingStationFragment) getParentFragment()).sortLatest = reviewSortLatest;
        }
    }

    /**
     * Inflates the list header and footer and finds every view that later methods use. The
     * best-review block lives in both layouts, and the parity of toggleCount chooses which copy
     * bestReviewBase points to.
     */
    private void inflateViews() {
        headerView = (LinearLayout) View.inflate(getActivity(), R.layout.header_gather, null);

        coupleReviewView = View.inflate(getActivity(), R.layout.layout_couple_review_with_event, null);

        LinearLayout.LayoutParams bestReviewLayoutParam;
        // Even counts use the footer copy with a top margin of 36, odd counts the header copy with
        // a bottom margin of 36. Margins in LayoutParams are raw pixels. Starting from 0, the
        // first inflation uses the footer and leaves the count at 1, so the next one uses the
        // header.
        if (toggleCount % 2 == 0) {
            bestReviewBase = coupleReviewView.findViewById(R.id.base_best_review);
            bestReviewLayoutParam = (LinearLayout.LayoutParams) bestReviewBase.getLayoutParams();
            bestReviewLayoutParam.topMargin = 36;
            bestReviewBase.setLayoutParams(bestReviewLayoutParam);
        } else {
            bestReviewBase = headerView.findViewById(R.id.base_best_review);
            bestReviewLayoutParam = (LinearLayout.LayoutParams) bestReviewBase.getLayoutParams();
            bestReviewLayoutParam.topMargin = 0;
            bestReviewLayoutParam.bottomMargin = 36;
            bestReviewBase.setLayoutParams(bestReviewLayoutParam);
        }
        toggleCount++;
        // Starts hidden; only bindHeaderInfo makes it visible, when is_display is "Y".
        bestReviewBase.setVisibility(View.GONE);

        bestReviewContainer = bestReviewBase.findViewById(R.id.base_best_review_sub);

        LinearLayout.LayoutParams reviewLayoutParam;
        View reviewBase = coupleReviewView.findViewById(R.id.base_review);
        reviewLayoutParam = (LinearLayout.LayoutParams) reviewBase.getLayoutParams();
        reviewLayoutParam.topMargin = 36;
        reviewBase.setLayoutParams(reviewLayoutParam);

        coupleReviewBody = coupleReviewView.findViewById(R.id.base_couple_review_body);

        reviewTitle = coupleReviewView.findViewById(R.id.ib_review_title);
        moreCoupleButton = coupleReviewView.findViewById(R.id.ib_more_couple_review);
        View baseHidden = coupleReviewView.findViewById(R.id.base_hidden);
        // INVISIBLE rather than GONE, so the view keeps its space in the layout.
        baseHidden.setVisibility(View.INVISIBLE);

        reviewTitle.setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));

        // moreCoupleButton and moreBtn below are the same ib_more_couple_review view, and the
        // second setOnClickListener replaces this one with the same action.
        moreCoupleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, CoupleReviewContainer.class);
                startActivity(it);
            }
        });

        final LinearLayout csLayout = coupleReviewView.findViewById(R.id.LL_cs_root);
        final AnyTextView csText1 = coupleReviewView.findViewById(R.id.ATV_cs_1);
        final AnyTextView csText2 = coupleReviewView.findViewById(R.id.ATV_cs_2);
        final AnyTextView csButton = coupleReviewView.findViewById(R.id.ATV_cs_btn);

        ImageButton moreBtn = coupleReviewView.findViewById(R.id.ib_more_couple_review);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, CoupleReviewContainer.class);
                startActivity(it);
            }
        });

        // The support banner is filled from the settings JSON and hidden entirely when that JSON
        // has not been loaded.
        JSONObject mSettingsJson = AppState.settingsJson;
        if (mSettingsJson != null) {
            String text_cs1 = mSettingsJson.optString("text_cs1");
            String text_cs2 = mSettingsJson.optString("text_cs2");
            String cs_btn_title = mSettingsJson.optString("cs_btn_title");
            String text_cs1_bold_color = mSettingsJson.optString("text_cs1_bold_color");
            JSONArray text_cs1_bold_arr = mSettingsJson.optJSONArray("text_cs1_bold_arr");
            JSONArray text_cs2_bold_arr = mSettingsJson.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder ssb1 = new SpannableStringBuilder(text_cs1);

            // Every listed key gets a bold font span, plus a color span from text_cs1_bold_color,
            // at its occurrence in text_cs1. For text_cs2 the keys get only the bold span.
            if (text_cs1_bold_arr != null) {
                for (int i = 0; i < text_cs1_bold_arr.length(); i++) {
                    String key = text_cs1_bold_arr.optString(i);
                    AppUtils.setFontSpan(activity, ssb1, text_cs1, key, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(ssb1, text_cs1, key, text_cs1_bold_color);
                }
            }

            csText1.setText(ssb1);

            SpannableStringBuilder ssb2 = new SpannableStringBuilder(text_cs2);
            if (text_cs2_bold_arr != null) {
                for (int i = 0; i < text_cs2_bold_arr.length(); i++) {
                    String key = text_cs2_bold_arr.optString(i);
                    AppUtils.setFontSpan(activity, ssb2, text_cs2, key, AppUtils.fontStyleBold);
                }
            }

            csText2.setText(ssb2);
            csButton.setText(cs_btn_title);

            // A tap on the bottom support area opens page 39, the same page the FAQ dialogs use.
            coupleReviewView.findViewById(R.id.RL_bottom_cs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    ((MainActivity) activity).navigateToPage(39, bundle);
                }
            });

        } else {
            csLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gather_heart_fragment, container, false);
        screenName = "GatherHeartFrag";

        // With faqTarget 2 an even count is bumped by one, so 4 becomes 5 and the best-review
        // block goes in the header; an odd count is left as it is.
        if (faqTarget == 2) {
            if (toggleCount % 2 == 0)
                toggleCount++;
        }

        super.initFragment(view, inflater, container);
        Logger.logError("OnCreate gatherHeartFragment");
        // Both requests start here, so their responses depend on the header and footer views
        // already existing when they arrive.
        loadBestReview();
        loadCoupleReview();
        return view;
    }

    /**
     * Marks the matched profile as public for matchNo; on success the app refreshes the user info.
     */
    private void setProfilePublic(int targetUserNo, long matchNo) {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).setMatchPublic("setProfilePublic_v2", UserInfo.stepCount, targetUserNo, 1, matchNo);
        showLoading();
        call.enqueue(new ApiCallback(this.activity, "setProfilePublic_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();
                app.refreshUserInfo();
            }
        });
    }

    /**
     * Advances the popup flow. direction 0 (present popup) goes to step 1 for couples and step 2
     * for use reviews. direction 1 goes yes to 4 and no to 2. direction 2 goes yes to 3 and no to
     * 4. direction 3 with yes opens page 39. direction 4 with yes opens the FAQ dialog or step 5.
     * direction 5 ends the flow. Example: a USE_REVIEW with variant 0 and no heart received logs
     * 34 and shows step 2, then a yes logs 35 and shows step 3.
     */
    @Override
    public void onButtonClick(int direction, boolean answer) {
        if (direction == 0) {
            if (reviewType.equals("COUPLE_REVIEW")) {
                if (heartReceived) {
                    logButtonClick(46);
                } else {
                    logButtonClick(47);
                }
                // Couple reviews go through step 1, and its answer leads on to step 4 or step 2;
                // use reviews skip step 1.
                showReviewPopup(1);
            } else if (reviewType.equals("USE_REVIEW")) {
                if (heartReceived) {
                    logButtonClick(33);
                } else {
                    if (variant == 0) {
                        logButtonClick(34);
                    } else {
                        logButtonClick(93);
                    }
                }
                showReviewPopup(2);
            }
        } else if (direction == 1) {
            if (answer) {
                if (reviewType.equals("COUPLE_REVIEW")) {
                    logButtonClick(49);
                }
                showReviewPopup(4);
            } else {
                if (reviewType.equals("COUPLE_REVIEW")) {
                    logButtonClick(48);
                }
                showReviewPopup(2);
            }

        } else if (direction == 2) {
            if (answer) {
                if (reviewType.equals("USE_REVIEW")) {
                    if (variant == 0) {
                        logButtonClick(35);
                    } else {
                        logButtonClick(94);
                    }
                }
                showReviewPopup(3);
            } else {
                if (reviewType.equals("USE_REVIEW")) {
                    if (variant == 0) {
                        logButtonClick(36);
                    } else {
                        logButtonClick(95);
                    }
                }
                showReviewPopup(4);
            }
        } else if (direction == 3) {
            if (answer) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                Activity activity = this.activity;
                // The instanceof check means that with another host activity a yes on step 3
                // simply closes the flow.
                if (activity instanceof MainActivity)
                    ((MainActivity) activity).navigateToPage(39, bundle);
            }
        } else if (direction == 4) {
            if (answer) {
                // A length of 5 means that indices 0 to 4 exist and there is no step 5, so the FAQ
                // dialog for the current type opens at once; a longer array shows step 5 first.
                // The yes log is sent after either dialog is shown.
                if (popupArray.length() == 5) {
                    if (reviewType.equals("COUPLE_REVIEW")) {
                        showCoupleReviewFaqDialog();
                    } else if (reviewType.equals("USE_REVIEW")) {
                        showUseReviewFaqDialog();
                    }
                } else {
                    showReviewPopup(5);
                }
                if (reviewType.equals("USE_REVIEW")) {
                    if (variant == 0) {
                        logButtonClick(38);
                    } else {
                        logButtonClick(97);
                    }
                } else if (reviewType.equals("COUPLE_REVIEW")) {
                    logButtonClick(51);
                }
            } else {
                // A no at step 4 only sends a log, and the popup flow ends there.
                if (reviewType.equals("USE_REVIEW")) {
                    if (variant == 0) {
                        logButtonClick(37);
                    } else {
                        logButtonClick(96);
                    }
                } else if (reviewType.equals("COUPLE_REVIEW")) {
                    logButtonClick(50);
                }
            }
        } else if (direction == 5) {
            if (reviewType.equals("COUPLE_REVIEW")) {
                if (answer) {
                    // A yes on couple step 5 sets AppState.isRegistered and opens the couple
                    // review list with sort_latest true.
                    AppState.isRegistered = true;
                    Intent intent = new Intent(activity, CoupleReviewContainer.class);
                    intent.putExtra("sort_latest", true);
                    startActivity(intent);
                } else {
                    showCoupleReviewFaqDialog();
                }
            } else if (reviewType.equals("USE_REVIEW")) {
                if (answer) {
                    if (variant == 0) {
                        logButtonClick(40);
                    } else {
                        logButtonClick(99);
                    }
                    showUseReviewFaqDialog();
                } else {
                    if (variant == 0) {
                        logButtonClick(39);
                    } else {
                        logButtonClick(98);
                    }
                    // A no on use step 5 sets AppState.isRegistered and opens page 38 with
                    // id_need_to_open 22, after logging 39 or 98.
                    AppState.isRegistered = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    bundle.putInt("id_need_to_open", 22);
                    ((MainActivity) activity).navigateToPage(38, bundle);
                }
            }
        }
    }

    /**
     * Called when the comment dialog copies its text. The heart update for saveType 18 is sent
     * first, and then the URL of the first saveType 18 row is opened in a browser view.
     */
    @Override
    public void onCopied(String url) {
        updateUserHeartCount(18);
        int adpPos = adapter.findPositionOfSaveType(18);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Logger.logDebug("m_adpGather.getCount() : " + adapter.getCount());
        Logger.logDebug("position : " + adpPos);
        // findPositionOfSaveType returns -1 when no row matches, and that case and any
        // out-of-range position fall back to the fixed post URL.
        if (adapter.getCount() <= adpPos || adpPos <= -1) {
            intent.setData(Uri.parse("https://m.facebook.com/samplepage/posts/1000000000000001"));
        } else {
            HeartGatherItem item = (HeartGatherItem) adapter.getItem(adpPos);
            intent.setData(Uri.parse(item.url));
        }

        // When no app can handle ACTION_VIEW, the exception is only logged, and the heart update
        // has already been sent.
        try {
            GatherHeartFragment.this.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Logger.logException(exception);
        }
    }

    @Override
    public void initViews(View view) {

        super.initViews(view);

        // The scroll listener only clears focus; see onScrollStateChanged.
        listView = (ListView) view.findViewById(R.id.lv_heart_gather);
        listView.setOnScrollListener(this);

        // Must run before addHeaderView and addFooterView, which need the inflated headerView and
        // coupleReviewView.
        inflateViews();

        adapter = new HeartGatherAdapter(this.getActivity(), new ArrayList());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The header takes list position 0 and the footer the last position, which is why
        // onItemClick subtracts the header count and bounds-checks the result.
        listView.addHeaderView(headerView);
        listView.addFooterView(coupleReviewView);

        // The list is filled asynchronously; until the response arrives the adapter is empty and
        // only the header and footer are shown.
        loadHeartActions();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Converts the ListView position into an adapter index. With one header, pos 1 is item 0,
        // pos 0 (the header) becomes -1, and the footer becomes adapter.getCount(); both of those
        // are rejected below.
        int index = pos;

        if (listView.getHeaderViewsCount() > 0) {
            index -= listView.getHeaderViewsCount();
        }

        Logger.logDebug("onItemClick, m_adpGather.getCount() : " + adapter.getCount());
        Logger.logDebug("onItemClick, position: " + index);

        // Header and footer rows have no adapter item
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }

        HeartGatherItem item = (HeartGatherItem) adapter.getItem(index);
        int saveType = item.saveType;
        String message = item.message;

        // Gray rows only show the already-rewarded dialog and never reach their saveType action.
        if (item.grayed) {
            showAlreadyRewardedDialog();
            return;
        }

        switch (saveType) {
            // saveTypes 1, 2, 3, 4, 7 and 8 only navigate to a fixed page (2, 15, 29, 8 and 24),
            // and 3 also passes a title. saveType 4 passes a null bundle, so that page gets no
            // "from".
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                ((MainActivity) this.getActivity()).navigateToPage(2, bundle);
            }
            break;
            case 2: {
                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                ((MainActivity) this.getActivity()).navigateToPage(15, bundle);
            }
            break;
            case 3: {
                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                bundle.putString("title", getString(R.string.heart_charging_station));
                ((MainActivity) this.getActivity()).navigateToPage(29, bundle);
            }
            break;
            case 4:
                ((MainActivity) this.getActivity()).navigateToPage(8, null);
                break;
            // saveTypes 5 and 6 start the same review flows as the header buttons, with the same
            // log ids and variant 0.
            case 5:
                logButtonClick(45);
                variant = 0;
                requestWordReview("COUPLE_REVIEW");
                break;
            case 6:
                logButtonClick(32);
                variant = 0;
                requestWordReview("USE_REVIEW");
                break;
            case 23: {
                // Walks like_me_list in order and opens only the first entry with an empty
                // open_date; with no such entry, or an empty or missing list, the tap does
                // nothing.
                JSONArray list = JsonUtils.getJsonArray(item.source, "like_me_list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject listItem = JsonUtils.getJsonObject(list, i);

                        int targetUserNo = JsonUtils.getInt(listItem, "f_user_no");
                        int matchingType = JsonUtils.getInt(listItem, "matching_type");
                        boolean isTodaySome = JsonUtils.getInt(listItem, "isTodaySome", 0) == 1;
                        long matchNo = JsonUtils.getLong(listItem, "match_no", 0L);
                        String targetName = JsonUtils.getString(listItem, "f_nickname", "");
                        String openDate = JsonUtils.getString(listItem, "open_date", "");

                        // Opens the first match that has not been opened yet
                        if (TextValidator.isEmpty(openDate)) {
                            openLikeMeMatch(isTodaySome, targetUserNo, targetName, matchNo, matchingType);
                            break;
                        }
                    }
                }
            }
            break;
            case 24: {
                loadPhotoCharm();
            }
            break;
            case 7:
            case 8: {
                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                ((MainActivity) activity).navigateToPage(24, bundle);
            }
            break;
            case 16:
            case 17: {
                new AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row's saveType is reported before the link is opened, and
                                // the confirm button is the only way to report it.
                                updateUserHeartCount(saveType);
                                // Failures from resolving the URL or starting the activity are
                                // caught and printed, so the tap never crashes the screen, but the
                                // heart update has already been sent.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Context context = getContext();
                                    intent.setData(Uri.parse(AppUtils.resolveFacebookUrl(context, item.url, item.fbPageId)));
                                    GatherHeartFragment.this.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
            break;
            case 18: {
                // With no_review set, the row only shows its message; otherwise the comment dialog
                // uses the row's message, heart count and URL, and onCopied handles the copy.
                if (item.noReview) {
                    new CustomDialog.Builder(activity)
                            .contentColor(
                                    ContextCompat.getColor(activity, R.color.text_black_4))
                            .content(item.message)
                            .positiveTextRes(R.string.confirm)
                            .cancelable(false)
                            .show();
                } else {
                    FacebookCommentDialog commentDialog = new FacebookCommentDialog(getActivity(), null);
                    commentDialog.copyListener = this;
                    commentDialog.setData(message, item.heartCount, item.url);
                    commentDialog.show();
                }
            }
            break;
            case 27: {
                new CustomDialog.Builder(activity)
                        .contentColor(
                                ContextCompat.getColor(activity, R.color.text_black_4))
                        .content(item.message)
                        .positiveTextRes(R.string.confirm)
                        .onPositive(
                                (dialog, which) -> {
                                    openNextFragment(dialog, which);
                                })
                        .cancelable(false)
                        .show();
            }

            // saveTypes not listed above, for example 9, do nothing on tap.
            break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Focus is cleared whenever the scroll state changes while the list holds it, so a focused
        // child gives up focus as scrolling starts.
        if (absListView.hasFocus()) {
            absListView.clearFocus();
        }
    }

    /**
     * One row of the heart action list, filled by loadHeartActions from an entry of list_datas;
     * source keeps the whole entry so that saveType 23 can read like_me_list from it.
     */
    public class HeartGatherItem {
        public int saveType;
        public String title;
        public String message;
        public boolean noReview;
        public String url;
        public String fbPageId;
        public int heartCount;
        public boolean grayed;
        public JSONObject source;
        public boolean underlined;
    }

    public class HeartGatherAdapter extends ArrayAdapter {
        public HeartGatherAdapter(Context context, List objects) {
            // Resource id 0 is passed because getView inflates item_heart_gather itself and never
            // uses the ArrayAdapter default view.
            super(context, 0, objects);
        }

        private class ViewHolder {
            private TextView titleView;
            private TextView heartCountView;

            public ViewHolder(View v, int position) {
                titleView = (TextView) v.findViewById(R.id.tv_title);
                heartCountView = (TextView) v.findViewById(R.id.tv_heart_cnt);
            }

            /**
             * Rebinds every styled property on each call because getView reuses row views.
             * setText(item.title) first clears any underline span from a recycled row, and each
             * branch sets its own colors and heart icon.
             */
            public void bindItem(int position) {
                HeartGatherItem item = (HeartGatherItem) HeartGatherAdapter.this.getItem(position);

                titleView.setText(item.title);

                if (item.grayed) {
                    titleView.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
                    heartCountView.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
                    heartCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heart16_gray, 0, 0, 0);
                } else {
                    titleView.setTextColor(ContextCompat.getColor(activity, R.color.text_black_4));
                    heartCountView.setTextColor(ContextCompat.getColor(activity, R.color.text_blue));
                    heartCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heart9, 0, 0, 0);
                    // An underline is applied only to rows that are not gray, covering the whole
                    // title from index 0 to its length.
                    if (item.underlined) {
                        SpannableStringBuilder spannable = AppUtils.createStyledText(item.title, 0, titleView.getCurrentTextColor(), (int) titleView.getTextSize());
                        spannable.setSpan(new UnderlineSpan(), 0, item.title.length(), 0);
                        titleView.setText(spannable);
                    }
                }
                // The count is followed by the count_unit string, so 30 is shown as "30" plus that
                // unit.
                heartCountView.setText(item.heartCount + getString(R.string.count_unit));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // View holder pattern: a new row is inflated and tagged only when no recycled view is
            // offered; otherwise the holder comes back from the tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_heart_gather, parent, false);
                holder = new ViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.bindItem(position);

            return convertView;
        }

        /**
         * Linear scan that returns the first row with the given saveType, or -1. With saveTypes
         * [1, 18, 6], 18 gives 1; 99 runs the loop to pos 3, which equals the count, so it becomes
         * -1.
         */
        public int findPositionOfSaveType(int saveType) {
            int pos;
            HeartGatherItem item;

            for (pos = 0; pos < adapter.getCount(); pos++) {
                item = (HeartGatherItem) adapter.getItem(pos);
                if (item.saveType == saveType) {
                    break;
                }
            }
            if (pos == adapter.getCount()) {
                pos = -1;
            }

            Logger.logError(pos + " is position of save_type " + saveType);
            return pos;
        }
    }

    /**
     * Reloads the whole list: the adapter is cleared and refilled from list_datas in server order,
     * and the reward info is hidden when no row has saveType 18.
     */
    public void loadHeartActions() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).getHeartActionList("store/getHeartActionList_v5", UserInfo.stepCount, UserInfo.genderCode);
        showLoading();
        call.enqueue(new ApiCallback(this.activity, "store/getHeartActionList_v5") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }


            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();
                // Cleared before parsing, so if the response fails to parse the list stays empty
                // or partly filled rather than showing old rows.
                adapter.clear();
                boolean showReward = false;
                // save_type, title and heart_cnt are read with the throwing getters, so an entry
                // missing one ends the loop with a logged JSONException, and notifyDataSetChanged
                // and hideRewardInfo are skipped. The other keys use opt getters and default to
                // empty or false.
                try {
                    JSONArray ja = response.getJSONArray("list_datas");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        HeartGatherItem item = new HeartGatherItem();

                        item.saveType = jo.getInt("save_type");
                        item.title = jo.getString("title");
                        item.message = jo.optString("message");
                        item.noReview = jo.optBoolean("no_review");
                        item.underlined = jo.optBoolean("underline");
                        item.url = jo.optString("url");
                        item.fbPageId = jo.optString("fb_page_id");
                        item.heartCount = jo.getInt("heart_cnt");
                        item.grayed = jo.optBoolean("gray");
                        item.source = jo;

                        adapter.add(item);
                        if (item.saveType == 18)
                            showReward = true;
                    }
                    adapter.notifyDataSetChanged();
                    // The reward info is only ever hidden here and never shown again, so a later
                    // reload that adds a saveType 18 row does not bring it back.
                    if (!showReward) {
                        hideRewardInfo();
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }
}
