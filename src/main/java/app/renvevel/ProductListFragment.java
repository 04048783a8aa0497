/*
 * Shows a store screen whose ListView has one header of server-driven promotional sections, rows
 * built from the app's store items, and an optional charge footer. On view creation one header
 * request chain starts, chosen by the user's profile: either the 20s event request or the
 * paid-amount request. Each response decides which header section to bind. Section texts come from
 * text records observed through the view model; a bind method that finds its texts missing
 * requests the record, and onDataLoaded runs it again once the record arrives. A review flow
 * fetches popup definitions into popupArray and shows PresentDialog and TwoButtonDialog screens
 * with this fragment as their listener, and it can copy FAQ and sort settings into the parent
 * BuyTabFragment before opening the app store. Product taps open the purchase page, except
 * like_once products, which first ask the server whether a price comparison dialog should appear.
 */
package app.renvevel;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import app.profile.BaseFragment2;
import app.dialog.PresentDialog;
import app.dialog.StarLevelDialog;
import app.dialog.TwoButtonDialog;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import ui.dialog.DialogClickListener;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import span.CustomTypefaceSpan;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.StoreItem;

/**
 * Acts as its own click listener for the header's heart charge button and is the listener object
 * handed to the review dialogs. The network callbacks here write header views found in onViewInit,
 * so onViewInit must have run before any response is bound. Its own state lives in instance
 * fields, apart from the static lastListRefreshMillis.
 */
public class ProductListFragment extends BaseFragment2 implements View.OnClickListener, PresentDialog.ConfirmListener, TwoButtonDialog.ButtonClickListener {
    private ConstraintLayout paymentPolicyLayout;
    private ConstraintLayout event20sLayout;
    private LinearLayout freeRideLayout;
    private ConstraintLayout paidPerCoupleLayout;
    private AnyTextView freeRideText;
    private AnyTextView paidAmountText;
    private AnyTextView coupledCountText;
    private AnyTextView freeRideNoteText;
    /**
     * Parsed from text record 65 by onDataLoaded. While it is null, bindPaymentPolicySection
     * requests the record instead of binding, so null means "not loaded yet".
     */
    private JSONObject paymentPolicyInfo;
    private TextView heartCountText;
    private LinearLayout starBenefitLayout;
    private ViewStub starInfoStub;
    /**
     * Parsed from text record 69. The same null-means-not-loaded rule applies as for
     * paymentPolicyInfo, checked by bindPaidPerCoupleSection.
     */
    private JSONObject paidPerCoupleInfo;
    /**
     * Dialog texts for the genderCode 1 branch of showReviewRequestDialog, taken from the review
     * word response. It stays null until fetchReviewWord succeeds with a popup array.
     */
    private JSONObject coupleReviewToGo;
    /**
     * Passed with infoList to DialogHelper.showPleaseReviewDialog. It is set in the same success
     * branch as coupleReviewToGo.
     */
    private JSONObject coupleReviewBase;
    /**
     * Raw response of the 20s event request, stored only when it reports available. It supplies
     * the received, coming, total and count values bound into the event section.
     */
    private JSONObject event20sData;
    /**
     * Parsed from text record 73: the display templates and their bold lists for the 20s event
     * section.
     */
    private JSONObject event20sTexts;
    private LinearLayout starInfoLayout;
    private AnyTextView starLevelText;
    private AnyTextView starCoupledCountText;
    private AnyTextView coupleRankText;
    /**
     * Rows sit below one header view, so adapter positions and ListView positions differ by
     * getHeaderViewsCount().
     */
    public ListView listView;
    private View buyChargeView;
    /**
     * Popup definitions from the review word response, indexed by the position numbers used in
     * showReviewRuleDialog and onButtonClick. It is null until fetchReviewWord succeeds, and both
     * of those methods dereference it, so they may only be reached after that.
     */
    private JSONArray popupArray;
    private JSONArray infoList;
    /**
     * Star level shown in the star info block. The initial 2 matches the fallback used when the
     * paid amount response lacks star_level.
     */
    private int starLevel = 2;
    /**
     * Set from the paid amount response and substituted into the paid-per-couple templates and the
     * star block. It stays empty until that response arrives.
     */
    private String coupleCount = "";
    private String paidPerCouple = "";
    /**
     * Decides in bindPaidPerCoupleSection whether the second header button starts the review flow
     * or is hidden.
     */
    private boolean reviewAvailable = false;
    /**
     * Both flags come from the go_to_faq object of the review word response, and syncParentState
     * copies them into the parent fragment.
     */
    private boolean showReviewAfterFaq = false;
    private boolean reviewSortLatest = true;
    /**
     * FAQ target ids from go_to_faq, with 41 as the fallback when a key or the whole object is
     * missing. syncParentState picks one by genderCode.
     */
    private int manFaqLevel;
    private int womanFaqLevel;
    private boolean heartReceived = false;
    private ProductAdapter adapter;
    private View headerView;
    /**
     * Never reassigned in this class, so every currentTab.equals("COUPLE_REVIEW") test in
     * onButtonClick and elsewhere passes.
     */
    private String currentTab = "COUPLE_REVIEW";

    /**
     * Static copy of the last list load time, written together with listRefreshMillis. Nothing in
     * this class reads it.
     */
    public static long lastListRefreshMillis;
    /**
     * Time of this instance's last loadInitialList call. It is 0 on a new fragment, which forces
     * the first load in onViewInit.
     */
    private long listRefreshMillis;

    /**
     * Reached from onClick for ib_heart_charge. It forwards pendingRequest as "from", where
     * several other navigations in this class pass the fixed value 5.
     */
    private void onHeartChargeClick() {
        Bundle args = new Bundle();
        args.putInt("from", pendingRequest);
        ((MainActivity) activity).navigateToPage(7, args);
    }

    /**
     * Wired to the third 20s event button. It has the same target as the review page links in
     * onButtonClick position 3 and in showReviewRequestDialog.
     */
    private void onEventHistoryClick(View v) {
        Bundle args = new Bundle();
        args.putInt("from", pendingRequest);
        ((MainActivity) activity).navigateToPage(39, args);
    }

    /**
     * Binds the 20s event section from two sources: the server numbers in event20sData and the
     * templates in event20sTexts. When the templates are missing it requests text record 73 and
     * returns; onDataLoaded stores them and calls this method again, which then passes the check.
     * event20sData must already be set, which holds because loadEvent20s assigns it before calling
     * here.
     */
    private void bindEvent20sSection() {
        if (event20sTexts == null) {
            loadSectionData(73);
            return;
        }

        // The section is made visible only once both sources are present. A record that never
        // arrives or fails to parse leaves the section at its layout visibility.
        event20sLayout.setVisibility(View.VISIBLE);

        AnyTextView titleText = event20sLayout.findViewById(R.id.ATV_20s_title);
        AnyButton btn20s1 = event20sLayout.findViewById(R.id.ABtn_20s_1);
        AnyButton btn20s2 = event20sLayout.findViewById(R.id.ABtn_20s_2);
        AnyButton btn20s3 = event20sLayout.findViewById(R.id.ABtn_20s_3);
        AnyTextView atv20s1 = event20sLayout.findViewById(R.id.ATV_20s_1);
        AnyTextView atv20s2 = event20sLayout.findViewById(R.id.ATV_20s_2);
        AnyTextView atv20s3 = event20sLayout.findViewById(R.id.ATV_20s_3);
        AnyTextView atv20s4 = event20sLayout.findViewById(R.id.ATV_20s_4);
        AnyTextView atv20s5 = event20sLayout.findViewById(R.id.ATV_20s_5);
        AnyTextView atv20s6 = event20sLayout.findViewById(R.id.ATV_20s_6);
        AnyTextView atv20s7 = event20sLayout.findViewById(R.id.ATV_20s_7);

        String text1 = event20sTexts.optString("text1");
        String text2 = event20sTexts.optString("text2");
        String text3 = event20sTexts.optString("text3");
        String text4 = event20sTexts.optString("text4");
        String text5 = event20sTexts.optString("text5");
        String text6 = event20sTexts.optString("text6");
        String text7 = event20sTexts.optString("text7");
        String text8 = event20sTexts.optString("text8");

        // Each *_bold_arr lists substrings of the matching template to embolden. A missing array
        // leaves that text plain.
        JSONArray arr1 = event20sTexts.optJSONArray("text1_bold_arr");

        SpannableStringBuilder spannable1 = new SpannableStringBuilder(text1);
        if (arr1 != null) {
            TextValidator.applyBoldSpans(activity, spannable1, arr1, text1);
        }
        titleText.setText(spannable1);

        // text2 to text5 are set as plain strings. text6 is not shown directly; it serves as the
        // template for atv20s7 below.
        btn20s1.setText(text2);
        atv20s1.setText(text3);
        atv20s3.setText(text4);
        atv20s5.setText(text5);


        JSONArray arr7 = event20sTexts.optJSONArray("text7_bold_arr");

        SpannableStringBuilder spannable7 = new SpannableStringBuilder(text7);
        if (arr7 != null) {
            TextValidator.applyBoldSpans(activity, spannable7, arr7, text7);
        }
        btn20s2.setText(spannable7);

        JSONArray arr8 = event20sTexts.optJSONArray("text8_bold_arr");

        SpannableStringBuilder spannable8 = new SpannableStringBuilder(text8);
        if (arr8 != null) {
            TextValidator.applyBoldSpans(activity, spannable8, arr8, text8);
        }
        btn20s3.setText(spannable8);


        // Each amount gets the suffix 원 appended, and then only the number part is made bold and
        // coloured #c1325c. For example, received "15000" gives "15000원" with "15000" styled and
        // the suffix left plain.
        String text2n = event20sData.optString("received");
        String text2n_won = text2n + "원";
        SpannableStringBuilder spannable2n = new SpannableStringBuilder(text2n_won);
        TextValidator.applyBoldSpan(activity, spannable2n, text2n, text2n_won);
        TextValidator.applyColorSpan(spannable2n, text2n, text2n_won, "#c1325c");
        atv20s2.setText(spannable2n);

        String text4n = event20sData.optString("coming");
        String text4n_won = text4n + "원";
        SpannableStringBuilder spannable4n = new SpannableStringBuilder(text4n_won);
        TextValidator.applyBoldSpan(activity, spannable4n, text4n, text4n_won);
        TextValidator.applyColorSpan(spannable4n, text4n, text4n_won, "#c1325c");
        atv20s4.setText(spannable4n);

        String text6n = event20sData.optString("total");
        String text6n_won = text6n + "원";
        SpannableStringBuilder spannable6n = new SpannableStringBuilder(text6n_won);
        TextValidator.applyBoldSpan(activity, spannable6n, text6n, text6n_won);
        TextValidator.applyColorSpan(spannable6n, text6n, text6n_won, "#c1325c");
        atv20s6.setText(spannable6n);

        // The count line reuses template text6. replaceAll treats "n" as a regex matching each
        // letter n, so every n in the template becomes the count; for example, "n people" with
        // count "7" gives "7 people". The count is then made bold and grey #666666.
        String text7n = event20sData.optString("count");
        String text7_final = text6.replaceAll("n", text7n);
        SpannableStringBuilder spannable7n = new SpannableStringBuilder(text7_final);
        TextValidator.applyBoldSpan(activity, spannable7n, text7n, text7_final);
        TextValidator.applyColorSpan(spannable7n, text7n, text7_final, "#666666");
        atv20s7.setText(spannable7n);

        // The first button starts the purchase redirect, the second opens the reward page and the
        // third opens the history page.
        btn20s1.setOnClickListener(this::onPurchaseClicked);
        btn20s2.setOnClickListener(this::onEventRewardClick);
        btn20s3.setOnClickListener(this::onEventHistoryClick);
    }


    /**
     * Binds the payment policy section from text record 65, following the same request-then-rebind
     * pattern as bindEvent20sSection. The title gets bold spans only. text1 and text2 get bold
     * spans and then #c1325c colour spans from their own lists, so a substring listed in both ends
     * up bold and coloured.
     */
    private void bindPaymentPolicySection() {
        if (paymentPolicyInfo == null) {
            loadSectionData(65);
            return;
        }

        paymentPolicyLayout.setVisibility(View.VISIBLE);
        AnyTextView titleText = paymentPolicyLayout.findViewById(R.id.ATV_payment_policy_title);
        AnyTextView descText1 = paymentPolicyLayout.findViewById(R.id.ATV_payment_policy_text1);
        AnyTextView descText2 = paymentPolicyLayout.findViewById(R.id.ATV_payment_policy_text2);
        AnyTextView btnText = paymentPolicyLayout.findViewById(R.id.ATV_btn_payment_policy);
        RelativeLayout rlButton = paymentPolicyLayout.findViewById(R.id.RL_button);

        String title = paymentPolicyInfo.optString("title");
        JSONArray titleArr = paymentPolicyInfo.optJSONArray("title_bold_arr");

        SpannableStringBuilder spannableTitle = new SpannableStringBuilder(title);
        if (titleArr != null) {
            TextValidator.applyBoldSpans(activity, spannableTitle, titleArr, title);
        }
        titleText.setText(spannableTitle);

        String desc1 = paymentPolicyInfo.optString("text1");
        JSONArray desc1Arr = paymentPolicyInfo.optJSONArray("text1_bold_arr");
        JSONArray desc1ArrColor = paymentPolicyInfo.optJSONArray("text1_color_arr");

        SpannableStringBuilder spannableDesc1 = new SpannableStringBuilder(desc1);

        if (desc1Arr != null) {
            TextValidator.applyBoldSpans(activity, spannableDesc1, desc1Arr, desc1);
        }

        if (desc1ArrColor != null) {
            TextValidator.applyColorSpans(spannableDesc1, desc1ArrColor, desc1, "#c1325c");
        }

        descText1.setText(spannableDesc1);


        String desc2 = paymentPolicyInfo.optString("text2");

        JSONArray desc2Arr = paymentPolicyInfo.optJSONArray("text2_bold_arr");
        JSONArray desc2ArrColor = paymentPolicyInfo.optJSONArray("text2_color_arr");

        SpannableStringBuilder spannableDesc2 = new SpannableStringBuilder(desc2);
        if (desc2Arr != null) {
            TextValidator.applyBoldSpans(activity, spannableDesc2, desc2Arr, desc2);
        }

        if (desc2ArrColor != null) {
            TextValidator.applyColorSpans(spannableDesc2, desc2ArrColor, desc2, "#c1325c");
        }

        descText2.setText(spannableDesc2);

        btnText.setText(paymentPolicyInfo.optString("btn_title"));

        // Opens page 38 with a fixed origin of 5 and id_need_to_open 43. onEventRewardClick and
        // openSectionForItem use the same page with other id_need_to_open values.
        rlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("from", 5);
                b.putInt("id_need_to_open", 43);

                ((MainActivity) activity).navigateToPage(38, b);
            }
        });
    }

    /**
     * Builds a redirect descriptor and hands it to ScreenUtils.navigateByRedirect along with the
     * origin and genderCode, so the redirect logic there picks the actual destination.
     */
    private void openPurchaseRedirect() {
        JSONObject redirectInfo = new JSONObject();
        try {
            redirectInfo.put("redirect_to", 70);
            redirectInfo.put("redirect_to_detail", 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ScreenUtils.navigateByRedirect(activity, pendingRequest, redirectInfo, UserInfo.genderCode, null);
    }

    /**
     * Method-reference target for the first 20s event button; the View argument is not used.
     */
    private void onPurchaseClicked(View v) {
        openPurchaseRedirect();
    }

    /**
     * Binds the paid-per-couple section from text record 69 plus coupleCount, paidPerCouple,
     * starLevel and reviewAvailable, which loadPaidAmount sets before calling here. Besides the
     * texts, it inflates the star block, starts the couple rank request and wires the two header
     * buttons. Each call that gets past the null check starts one rank request.
     */
    private void bindPaidPerCoupleSection() {
        if (paidPerCoupleInfo == null) {
            loadSectionData(69);
            return;
        }

        paidPerCoupleLayout.setVisibility(View.VISIBLE);
        // inflateStarInfo must run before starInfoLayout is used below. It inflates the stub only
        // the first time, so repeated binds reuse the same layout.
        inflateStarInfo();
        loadStarRank();

        TextView paidPerCoupleTitle = paidPerCoupleLayout.findViewById(R.id.ATV_paid_per_couple_below_title);
        TextView coupleCountView = paidPerCoupleLayout.findViewById(R.id.ATV_couple_count);
        TextView paidPerCoupleView = paidPerCoupleLayout.findViewById(R.id.ATV_paid_per_couple);

        String text = paidPerCoupleInfo.optString("text");
        JSONArray textArr = paidPerCoupleInfo.optJSONArray("bold_arr_text");

        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
        if (textArr != null) {
            TextValidator.applyBoldSpans(activity, spannableText, textArr, text);
        }
        paidPerCoupleTitle.setText(spannableText);

        // String.replace swaps every letter n in the template, not only a placeholder; for
        // example, "n couples" with coupleCount "12" gives "12 couples". The substituted count is
        // then made bold and coloured #c73053, and text3 is built the same way with paidPerCouple.
        String text2 = paidPerCoupleInfo.optString("text2");
        String text2final = text2.replace("n", coupleCount);
        SpannableStringBuilder spannableText2 = new SpannableStringBuilder(text2final);
        TextValidator.applyBoldSpan(activity, spannableText2, coupleCount, text2final);
        TextValidator.applyColorSpan(spannableText2, coupleCount, text2final, "#c73053");
        coupleCountView.setText(spannableText2);

        String text3 = paidPerCoupleInfo.optString("text3");
        String text3final = text3.replace("n", paidPerCouple);
        SpannableStringBuilder spannableText3 = new SpannableStringBuilder(text3final);
        TextValidator.applyBoldSpan(activity, spannableText3, paidPerCouple, text3final);
        TextValidator.applyColorSpan(spannableText3, paidPerCouple, text3final, "#c73053");
        paidPerCoupleView.setText(spannableText3);

        // These views exist only after the stub has been inflated, which is why they are looked up
        // here rather than in onViewInit.
        starLevelText = starInfoLayout.findViewById(R.id.ATV_starLevel);
        starCoupledCountText = starInfoLayout.findViewById(R.id.ATV_coupledCount);
        starBenefitLayout = starInfoLayout.findViewById(R.id.LL_starBenefit);

        starBenefitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStarBenefit();
            }
        });

        // star_title receives starLevel as its single format argument. The coupled count beside it
        // is the raw coupleCount string.
        starLevelText.setText(String.format(getString(R.string.star_title), starLevel));
        starCoupledCountText.setText(coupleCount);

        String btn1Title = paidPerCoupleInfo.optString("btn1_title", "");
        String btn2Title = paidPerCoupleInfo.optString("btn2_title", "");

        // headerView is set in onViewInit. This guard skips the button wiring if this method runs
        // without it.
        if (headerView != null) {
            AnyButton btn1 = headerView.findViewById(R.id.ABtn_1);
            AnyButton btn2 = headerView.findViewById(R.id.ABtn_2);
            btn1.setText(btn1Title);
            btn2.setText(btn2Title);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scans adapter positions, not ListView positions, for the first row whose
                    // productKey contains today_some. Section and info rows have a null
                    // productKey, so they are skipped.
                    int todaySomePos = -1;

                    for (int i = 0; i < adapter.getCount(); i++) {
                        ProductRow row = (ProductRow) adapter.getItem(i);
                        if (row != null && row.productKey != null && row.productKey.contains("today_some")) {
                            todaySomePos = i;
                            break;
                        }
                    }

                    // todaySomePos stays -1 when no productKey contains "today_some", so nothing
                    // happens then.
                    if (todaySomePos >= 0) {
                        // setSelection works in ListView positions, so the header count is added.
                        // With one header, adapter position 4 becomes list position 5.
                        listView.setSelection(todaySomePos + listView.getHeaderViewsCount());
                        try {
                            // Simulate a tap on the matching product row
                            ProductAdapter.ProductViewHolder vh = (ProductAdapter.ProductViewHolder) adapter.getView(todaySomePos, null, null).getTag();
                            // getView with a null convertView inflates a fresh product row and
                            // binds its holder to this position. The click therefore follows the
                            // normal product tap path in ProductViewHolder.onClick, including the
                            // like_once check.
                            vh.backgroundButton.performClick();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logException(e);
                        }
                    }
                }
            });

            // The second button starts the review flow only when the paid amount response reported
            // review_available. Even then the parent must be a BuyTabFragment; otherwise the tap
            // does nothing.
            if (reviewAvailable) {
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getParentFragment() instanceof BuyTabFragment) {
                            logButtonClick(80);
                            fetchReviewWord("COUPLE_REVIEW");
                        }
                    }
                });
            } else {
                btn2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Observer for text record 44. It fills the two free-ride texts and emboldens each listed
     * substring with the bundled bold font, placing each span at the first occurrence of its
     * substring. A null record is ignored, and because this observer is never removed, it rebinds
     * whenever the record changes while the view lives.
     */
    private void bindFreeRideText(TextRecord data) {
        if (null != data) {
            try {
                JSONObject jsonObject = new JSONObject(data.getValueText());
                // The typeface is loaded from assets on every call and shared by all spans of both
                // texts.
                Typeface customTypeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                String text1 = jsonObject.optString("text1");
                SpannableStringBuilder spannableText = new SpannableStringBuilder(text1);
                JSONArray textArr = jsonObject.optJSONArray("text1_bold_arr");
                for (int i = 0; textArr != null && i < textArr.length(); i++) {
                    String boldText = textArr.optString(i);
                    CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", customTypeface);
                    spannableText.setSpan(customTypefaceSpan, text1.indexOf(boldText), text1.indexOf(boldText) + boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                freeRideText.setText(spannableText);

                String text2 = jsonObject.optString("text2");
                SpannableStringBuilder spannableText2 = new SpannableStringBuilder(text2);
                JSONArray textArr2 = jsonObject.optJSONArray("text2_bold_arr");
                for (int i = 0; textArr2 != null && i < textArr2.length(); i++) {
                    String boldText = textArr2.optString(i);
                    CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", customTypeface);
                    spannableText2.setSpan(customTypefaceSpan, text2.indexOf(boldText), text2.indexOf(boldText) + boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                freeRideNoteText.setText(spannableText2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the 20s event state. If the response says available, the event section is shown and
     * loadPaidAmount is not called for this view; otherwise the method falls back to
     * loadPaidAmount, so the two header paths are exclusive. Only onSuccess is overridden, so a
     * failed request binds neither section.
     */
    private void loadEvent20s() {
        Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class)).getUserPoints("added_area/event_for_20s", UserInfo.stepCount);
        call.enqueue(new ApiCallback(activity, "added_area/event_for_20s") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                boolean availableEventFor20s = result.optBoolean("available", false);
                if (availableEventFor20s) {
                    event20sData = result;
                    bindEvent20sSection();
                } else {
                    loadPaidAmount();
                }
            }
        });
    }

    /**
     * Requests the paid amount header data. The shared fields are stored before any branch, so the
     * paid-per-couple binding sees them even when it runs later through a LiveData callback. At
     * most one header variant is chosen, in this order: show_header shows the free-ride block,
     * else paid_per_couple_below binds the paid-per-couple section, else
     * show_payment_policy_header binds the payment policy section. When all three are false,
     * nothing is shown.
     */
    private void loadPaidAmount() {
        Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class)).getNotifications("store/paid_amount", UserInfo.stepCount);
        call.enqueue(new ApiCallback(activity, "store/paid_amount") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                boolean showHeader = result.optBoolean("show_header", false);
                boolean showPaidPerCoupleBelow = result.optBoolean("show_payment_policy_header", false);
                boolean showConnectPerCoupleBelow = result.optBoolean("paid_per_couple_below", false);
                coupleCount = result.optString("couple_count", "");
                paidPerCouple = result.optString("paid_per_couple", "");
                starLevel = result.optInt("star_level", 2);
                reviewAvailable = result.optBoolean("review_available", false);
                String paidAmount = result.optString("paid_amount");
                String coupledCount = result.optString("coupled_count");
                if (showHeader) {
                    freeRideLayout.setVisibility(View.VISIBLE);

                    // For each amount, the *_color_part array supplies substrings that become both
                    // bold and coloured #c73053. The helpers return the builder, and the result is
                    // reassigned to the same variable.
                    SpannableStringBuilder spannablePaidAmount = new SpannableStringBuilder(paidAmount);
                    JSONArray paidAmountArr = result.optJSONArray("paid_amount_color_part");
                    spannablePaidAmount = TextValidator.applyBoldSpans(activity, spannablePaidAmount, paidAmountArr, paidAmount);
                    spannablePaidAmount = TextValidator.applyColorSpans(spannablePaidAmount, paidAmountArr, paidAmount, "#c73053");

                    paidAmountText.setText(spannablePaidAmount);


                    SpannableStringBuilder spannableCoupledCount = new SpannableStringBuilder(coupledCount);
                    JSONArray coupledCountArr = result.optJSONArray("coupled_count_color_part");
                    spannableCoupledCount = TextValidator.applyBoldSpans(activity, spannableCoupledCount, coupledCountArr, coupledCount);
                    spannableCoupledCount = TextValidator.applyColorSpans(spannableCoupledCount, coupledCountArr, coupledCount, "#c73053");

                    coupledCountText.setText(spannableCoupledCount);

                } else if (showConnectPerCoupleBelow) {
                    bindPaidPerCoupleSection();
                } else if (showPaidPerCoupleBelow) {
                    bindPaymentPolicySection();
                }
            }
        });
    }

    /**
     * Inflates the layout and lets the base class set up the view. It then starts exactly one
     * header request chain and subscribes to text record 44. The responses arrive asynchronously,
     * after this method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragView = inflater.inflate(R.layout.fragment_product_list, container, false);
        super.initView(fragView, inflater, container);

        Logger.logError("onCreateView ProductListFrag");
        screenName = "ProductListFrag";

        // The 20s event only applies to users aged 24 or younger (by birth year)
        if ((UserInfo.statusText != null) && (UserInfo.genderCode == 1) && (UserInfo.selectedCode == 0)) {
            // statusText must begin with a four-digit year, because its first four characters go
            // through Integer.valueOf into app.getAge. Shorter strings, and any user outside
            // genderCode 1 with selectedCode 0, go straight to loadPaidAmount.
            if (UserInfo.statusText.length() >= 4 && app.getAge(Integer.valueOf(UserInfo.statusText.substring(0, 4))) <= 24) {
                loadEvent20s();
            } else {
                loadPaidAmount();
            }
        } else {
            loadPaidAmount();
        }


        // Observed with the view lifecycle owner, so the subscription ends when the view is
        // destroyed.
        LiveData<TextRecord> paidAmountTextSeq = viewModel.getTextRecord(44);
        paidAmountTextSeq.observe(getViewLifecycleOwner(), data -> bindFreeRideText(data));

        return fragView;
    }

    /**
     * Sets up the list, its header view and the header field references that every bind method and
     * network callback uses. A new adapter is created on each call, and the list load is throttled
     * through listRefreshMillis.
     */
    @Override
    public void onViewInit(View v) {
        adapter = new ProductAdapter(activity, new ArrayList<>());
        listView = (ListView) v.findViewById(R.id.listView);

        headerView = View.inflate(activity, R.layout.item_buy_item_header, null);
        // The header is added before setAdapter, which older ListView versions require for
        // addHeaderView.
        listView.addHeaderView(headerView);

        headerView.findViewById(R.id.ib_heart_charge).setOnClickListener(this);

        paymentPolicyLayout = (ConstraintLayout) headerView.findViewById(R.id.CL_payment_policy);
        event20sLayout = (ConstraintLayout) headerView.findViewById(R.id.CL_event_for_20s);
        paidPerCoupleLayout = (ConstraintLayout) headerView.findViewById(R.id.CL_paid_per_couple_below);
        freeRideLayout = (LinearLayout) headerView.findViewById(R.id.LL_free_ride);
        freeRideText = (AnyTextView) headerView.findViewById(R.id.ATV_free_ride);
        paidAmountText = (AnyTextView) headerView.findViewById(R.id.ATV_paid_amount);
        coupledCountText = (AnyTextView) headerView.findViewById(R.id.ATV_coupled_count);
        starInfoStub = (ViewStub) headerView.findViewById(R.id.LL_star_info_stub);
        coupleRankText = (AnyTextView) headerView.findViewById(R.id.ATV_couple_rank);
        freeRideNoteText = (AnyTextView) headerView.findViewById(R.id.ATV_free_ride_note);
        heartCountText = (TextView) headerView.findViewById(R.id.tv_heart_count);

        // Uses comma grouping; for example, progressStep 1234567 shows as "1,234,567".
        // refreshHeartCount repeats this after the profile response updates the value.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formattedString = formatter.format(UserInfo.progressStep);
        heartCountText.setText(formattedString);

        listView.setAdapter(adapter);
        adapter.clear();

        // Skip reloading the list when the view is re-created within 500 ms
        if(listRefreshMillis == 0){
            loadInitialList();
            lastListRefreshMillis = listRefreshMillis = System.currentTimeMillis();
        } else {
            // For example, a view re-created 300 ms after the last load skips loadInitialList and
            // keeps the old timestamp. One created 800 ms after the last load reloads and stamps
            // the current time.
            long diff = System.currentTimeMillis() - listRefreshMillis;
            if(diff > 500){
                loadInitialList();
                lastListRefreshMillis = listRefreshMillis = System.currentTimeMillis();
            }
        }
    }


    /**
     * Called after loadMyProfile writes UserInfo.progressStep. The null check covers a call that
     * comes before onViewInit has found the view.
     */
    void refreshHeartCount(){
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formattedString = formatter.format(UserInfo.progressStep);
        if(heartCountText != null) heartCountText.setText(formattedString);
    }

    /**
     * Inflates the footer shown below the product list when app.showFooter is set. It stores the
     * footer in buyChargeView for the delayed addFooterView in loadInitialList and also returns
     * it. The counts come from MainActivity.heartCounts, and the advice text is built from a
     * string resource whose two placeholders are filled from the ad config.
     */
    private View getChargeHeader() {
        MainActivity m = (MainActivity)activity;

        buyChargeView = View.inflate(activity, R.layout.item_buy_charge, null);
        ImageView mReviewButton = buyChargeView.findViewById(R.id.ib_review);
        ImageView mRecommendButton = buyChargeView.findViewById(R.id.ib_recommend);
        TextView mMoreButton = buyChargeView.findViewById(R.id.ib_more);
        TextView tv_msg = buyChargeView.findViewById(R.id.tv_msg);
        TextView review_count = buyChargeView.findViewById(R.id.tv_count_review);
        TextView recommend_count = buyChargeView.findViewById(R.id.tv_count_recommend);

        // genderCode 2 replaces both the message and the review count. Other codes keep the
        // defaults set just above.
        if(m != null) {
            String review_p_count = m.heartCounts[15];
            tv_msg.setText("썸데이 페이스북 좋아요! 하기");

            if(UserInfo.genderCode == 2){
                tv_msg.setText("사진 평가 (50장당)");
                review_p_count = m.heartCounts[20];
            }

            String recommend_p_count = m.heartCounts[6];

            review_count.setText(review_p_count);
            recommend_count.setText(recommend_p_count);
        }

        TextView tv_charge_advice = buyChargeView.findViewById(R.id.tv__charge_advice);

        String free_heart_text = activity.getString(R.string.txt_charge_advice);
        String heartCnt = "1";
        int multiplier = 0;
        int multiplier_min = 3;
        int multiplier_max = 6;
        String free_charge_count = "";
        String free_per_charge_count = "";

        // Missing config falls back to empty objects, so every optX call below returns its
        // default: heart_cnt "2", multiplier 3, multiplier_min 3 and multiplier_max 6.
        if (AppState.configJson == null) {
            AppState.configJson = new JSONObject();
        }

        JSONObject bokdariAdmobConfigJson = AppState.configJson.optJSONObject("0");
        if (bokdariAdmobConfigJson == null) {
            bokdariAdmobConfigJson = new JSONObject();
        }

        heartCnt = bokdariAdmobConfigJson.optString("heart_cnt", "2");
        multiplier = bokdariAdmobConfigJson.optInt("multiplier", 3);
        multiplier_min = bokdariAdmobConfigJson.optInt("multiplier_min", 3);
        multiplier_max = bokdariAdmobConfigJson.optInt("multiplier_max", 6);
        // With the defaults, heartCnt 2 × multiplier 3 gives "6".
        free_charge_count = String.valueOf((Integer.parseInt(heartCnt) * multiplier));

        // A multiplier of 0 switches to a range from heartCnt × min to heartCnt × max. With
        // heartCnt 2, min 3 and max 6, it reads "6개 ~ 12".
        if (multiplier == 0) {
            free_charge_count = (Integer.parseInt(heartCnt) * multiplier_min) + "개 ~ " + (Integer.parseInt(heartCnt) * multiplier_max);
        }

        // Fills [COUNT_01] and [COUNT_02] in txt_charge_advice. free_per_charge_count builds the
        // same daily phrase separately, and the code below uses only its length. With count "6",
        // that phrase is "하루에 6개", six characters long.
        free_heart_text = free_heart_text.replace("[COUNT_01]", heartCnt);
        free_heart_text = free_heart_text.replace("[COUNT_02]", free_charge_count);
        free_per_charge_count = "하루에 [COUNT_02]개";
        free_per_charge_count = free_per_charge_count.replace("[COUNT_02]", free_charge_count);

        // Split the advice text into alternating regular (0) and bold (1) parts
        tv_charge_advice.setText(AppUtils.createStyledText(free_heart_text.substring(0, 9), 0, Color.BLACK, AppUtils.dpToPixels(this.activity.getResources(), 12)));
        // The cut points 9, 16 and 28 are fixed character offsets into the filled resource text,
        // so editing txt_charge_advice means adjusting them. The fourth part starts at 28 and
        // spans the length of the daily phrase, for example 28 to 34 for a six-character phrase.
        // The rest is regular text.
        tv_charge_advice.append(AppUtils.createStyledText(free_heart_text.substring(9, 16), 1, Color.BLACK, AppUtils.dpToPixels(this.activity.getResources(), 12)));

        tv_charge_advice.append(AppUtils.createStyledText(free_heart_text.substring(16, 28), 0, Color.BLACK, AppUtils.dpToPixels(this.activity.getResources(), 12)));
        tv_charge_advice.append(AppUtils.createStyledText(free_heart_text.substring(28, free_per_charge_count.length() + 28), 1, Color.BLACK, AppUtils.dpToPixels(this.activity.getResources(), 12)));
        tv_charge_advice.append(AppUtils.createStyledText(free_heart_text.substring(free_per_charge_count.length() + 28, free_heart_text.length()), 0, Color.BLACK, AppUtils.dpToPixels(this.activity.getResources(), 12)));

        // For genderCode 1, this shows a notice, calls the parent's updateHeartCount(16) and opens
        // the page link resolved by AppUtils.resolveFacebookUrl. Other codes start the photo
        // rating flow.
        mReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserInfo.genderCode == 1){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("하트는 좋아요! 하시면 운영자가 48시간 내 확인 후 바로 지급해드려요.")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getParentFragment() instanceof BuyTabFragment) {
                                        ((BuyTabFragment) getParentFragment()).updateHeartCount(16);
                                    }

                                    // Any failure to resolve or start the link, such as no app
                                    // handling the intent, is caught and only printed.
                                    try {
                                        String fb_url = "https://m.facebook.com/example_page";
                                        String pageId = "YOUR_FACEBOOK_PAGE_ID";
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(AppUtils.resolveFacebookUrl(getContext(), fb_url, pageId)));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .show();
                } else{
                    startPhotoCharm();
                }
            }
        });

        // Both remaining buttons navigate with the fixed origin 5. The more button also selects
        // tab 1 of its target page.
        mRecommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("from", 5);
                ((MainActivity) activity).navigateToPage(24, b);
            }
        });

        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("from", 5);
                b.putInt("tab", 1);
                ((MainActivity) activity).navigateToPage(7, b);
            }
        });

        return buyChargeView;
    }

    /**
     * Only the heart charge button is registered with this listener, in onViewInit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_heart_charge) {
            onHeartChargeClick();
        }
    }


    /**
     * Second 20s event button: opens page 38 with id_need_to_open 37 and pendingRequest as the
     * origin.
     */
    private void onEventRewardClick(View v) {
        Bundle b = new Bundle();
        b.putInt("from", pendingRequest);
        b.putInt("id_need_to_open", 37);
        ((MainActivity) activity).navigateToPage(38, b);
    }

    /**
     * Records the level as seen only when it is positive, then shows the star level dialog. The
     * window size is set after show(): the screen width passed through dpToPx, less 6 dp, with the
     * height wrapping its content.
     */
    void openStarBenefit() {
        if (starLevel > 0) SomeDayPrefs.setStarLevelOfSeenPopup(activity, starLevel);
        Dialog dialog = new StarLevelDialog(activity, 5);
        dialog.show();

        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity))
                    - ScreenUtils.dpToPx(activity, 6), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Handles button reports from the review dialogs, keyed by position and by which button was
     * chosen. Position 0 opens rule popup 1. Position 1 opens popup 4 or 2, and position 2 opens
     * popup 3 or 4. Position 3 opens the review page, 4 opens the request dialog or popup 5, and 5
     * opens the review list or the request dialog. Most branches also log a distinct click code.
     */
    @Override
    public void onButtonClick(int position, boolean upSelected) {
        if (position == 0) {
            if (currentTab.equals("COUPLE_REVIEW")) {
                logButtonClick(81);
                showReviewRuleDialog(1);
            }
        } else if (position == 1) {
            if (upSelected) {
                if (currentTab.equals("COUPLE_REVIEW")) {
                    logButtonClick(83);
                }
                showReviewRuleDialog(4);
            } else {
                if (currentTab.equals("COUPLE_REVIEW")) {
                    logButtonClick(82);
                }
                showReviewRuleDialog(2);
            }
        } else if (position == 2) {
            if (upSelected) {
                logButtonClick(84);
                showReviewRuleDialog(3);
            } else {
                logButtonClick(85);
                showReviewRuleDialog(4);
            }
        } else if (position == 3) {
            if (upSelected) {
                Bundle b = new Bundle();
                b.putInt("from", pendingRequest);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).navigateToPage(39, b);
                }
            }
        } else if (position == 4) {
            if (upSelected) {
                // An array of exactly five entries (indexes 0 to 4) has no popup 5, so the request
                // dialog is shown instead; longer arrays show popup 5. The click is logged as 87
                // either way.
                if (popupArray.length() == 5) {
                    if (currentTab.equals("COUPLE_REVIEW")) {
                        showReviewRequestDialog();
                    }
                } else {
                    showReviewRuleDialog(5);
                }
                if (currentTab.equals("COUPLE_REVIEW")) {
                    logButtonClick(87);
                }
            } else {
                if (currentTab.equals("COUPLE_REVIEW")) {
                    logButtonClick(86);
                }
            }
        } else if (position == 5) {
            if (currentTab.equals("COUPLE_REVIEW")) {
                if (upSelected) {
                    // AppState.isRegistered is set before the review list activity starts with
                    // latest-first sorting.
                    AppState.isRegistered = true;
                    Intent intent = new Intent(activity, CoupleReviewContainer.class);
                    intent.putExtra("sort_latest", true);
                    startActivity(intent);
                } else {
                    showReviewRequestDialog();
                }
            }
        }
    }

    /**
     * Shows popup position from popupArray in a non-cancelable TwoButtonDialog, with this fragment
     * as the listener and position as selectedIndex. optJSONObject returns null for an index the
     * array lacks, so callers must pass only indexes the response provides. The window width is
     * set after show(), as in openStarBenefit.
     */
    private void showReviewRuleDialog(int position) {
        TwoButtonDialog helpDialog = new TwoButtonDialog(activity, popupArray.optJSONObject(position));
        helpDialog.setCancelable(false);
        helpDialog.listener = this;
        helpDialog.selectedIndex = position;
        helpDialog.show();
        Window window = helpDialog.getWindow();
        window.setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity))
                - ScreenUtils.dpToPx(activity, 6), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fetches the next photo rating target and opens page 42 with that user's number and photos.
     * The loading dialog shown before enqueue is closed through restartLoad on both success and
     * failure.
     */
    private void startPhotoCharm() {
        Call<com.google.gson.JsonObject> getNextPhotoCharmTarget = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .getOwnedItems("getNextPhotoCharmTarget_v2", UserInfo.stepCount);

        showLoadingDialog();
        getNextPhotoCharmTarget.enqueue(new ApiCallback(activity, "getNextPhotoCharmTarget_v2") {
            @Override
            public void onFailure(Call kail, Throwable error) {
                super.onFailure(kail, error);
                restartLoad();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartLoad();

                String photos = JsonUtils.getString(result, "photo");
                int userNo = JsonUtils.getInt(result, "target_user_no");
                JSONArray jsonArray = JsonUtils.getJsonArray(result, "photo_list");

                ArrayList<String> photoPaths = new ArrayList<>();
                ArrayList<String> photoPathsNo = new ArrayList<>();
                // photo is a comma-separated list aligned by index with photo_list. An entry with
                // an empty url is dropped from both lists, and a number is added only if the split
                // list reaches that index. For example, photo "11,12,13" with urls a, empty and c
                // gives paths [a, c] and numbers [11, 13].
                String[] photoPathsArray = photos.split(",");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject photoCharmTarget = JsonUtils.getJsonObject(jsonArray, i);
                    String serverPath = JsonUtils.getString(photoCharmTarget, "url");
                    if (!TextValidator.isEmpty(serverPath)) {
                        photoPaths.add(serverPath);
                        if (i < photoPathsArray.length) photoPathsNo.add(photoPathsArray[i]);
                    }
                }

                Bundle b = new Bundle();
                b.putInt("from", pendingRequest);
                b.putInt("user_no", userNo);
                b.putString("is_more_alert_yn", "N");
                b.putStringArrayList("photo_paths", photoPaths);
                b.putStringArrayList("photo_paths_no", photoPathsNo);


                // getActivity() is null if the fragment was detached before the response arrived;
                // navigation is then skipped.
                MainActivity m = (MainActivity) getActivity();
                if (null != m) {
                    m.navigateToPage(42, b);
                }
            }
        });
    }

    /**
     * Starts the review request flow for the given type. A response without popup_arr shows the
     * cannot-request notice. Otherwise the method stores the popups, info list, dialog texts and
     * go_to_faq settings, then opens popup 0 in a PresentDialog.
     */
    private void fetchReviewWord(String type) {
        Call<com.google.gson.JsonObject> getReviewWord = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .getTypeFrom("review/getWordPleaseReview_v4", UserInfo.stepCount, String.valueOf(type), "store");

        showLoadingDialog();
        getReviewWord.enqueue(new ApiCallback(activity, "review/getWordPleaseReview_v4") {
            @Override
            public void onFailure(Call kail, Throwable error) {
                super.onFailure(kail, error);
                restartLoad();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartLoad();

                heartReceived = result.optBoolean("heart_received");
                popupArray = result.optJSONArray("popup_arr");
                infoList = result.optJSONArray("info_list");

                if (popupArray == null) {
                    showCannotRequestDialog();
                } else {
                    coupleReviewToGo = result.optJSONObject("couple_review_to_go");
                    coupleReviewBase = result.optJSONObject("couple_review_base");
                    JSONObject faqLevel = result.optJSONObject("go_to_faq");
                    // A missing go_to_faq object is replaced with an empty one so the defaults
                    // below apply: 41 for both FAQ ids, no review after the FAQ and latest-first
                    // sorting.
                    if (faqLevel == null) faqLevel = new JSONObject();
                    manFaqLevel = faqLevel.optInt("man", 41);
                    womanFaqLevel = faqLevel.optInt("woman", 41);
                    showReviewAfterFaq = faqLevel.optBoolean("show_review_after_faq", false);
                    reviewSortLatest = faqLevel.optBoolean("review_sort_latest", true);
                    showRuleDialogFromJson(popupArray.optJSONObject(0));
                }
            }
        });
    }

    /**
     * Same window setup as showReviewRuleDialog, but for the opening popup, shown as a
     * PresentDialog without a selectedIndex.
     */
    private void showRuleDialogFromJson(JSONObject resultJson) {
        PresentDialog dialog = new PresentDialog(activity, resultJson);
        dialog.setCancelable(false);
        dialog.listener = this;
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity))
                - ScreenUtils.dpToPx(activity, 6), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the please-review dialog and acts on the code its close listener reports: 1 leads
     * toward the app store, and 2 and 4 open the review page. For genderCode 1, when
     * coupleReviewToGo has both a title and a message, an extra dialog lets the user choose;
     * otherwise the store opens directly. genderCode 2 always goes to the store, and other codes
     * only log 89.
     */
    private void showReviewRequestDialog() {
        DialogHelper dialog = new DialogHelper();
        dialog.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    logButtonClick(89);
                    if (UserInfo.genderCode == 1) {
                        String title = JsonUtils.getString(coupleReviewToGo, "title");
                        String message = JsonUtils.getString(coupleReviewToGo, "message");
                        String btn1Title = JsonUtils.getString(coupleReviewToGo, "btn1_title", "리뷰 작성하기");
                        String btn2Title = JsonUtils.getString(coupleReviewToGo, "btn2_title", "아쉬운 점은 1:1 문의/제안");
                        // btn1_is_positive decides only which side btn1 appears on. In both orders
                        // btn1 leads to the store and btn2 to the review page, and the default
                        // labels are used when the keys are missing.
                        boolean btn1Positive = JsonUtils.getBoolean(coupleReviewToGo, "btn1_is_positive", true);

                        // A missing title or message skips the choice dialog entirely.
                        if (TextValidator.isEmpty(title) || TextValidator.isEmpty(message)) {
                            syncParentState();
                            AppUtils.openAppStore(activity);
                        } else {
                            if (btn1Positive) {
                                new CustomDialog.Builder(activity)
                                        .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                                        .title(title)
                                        .content(message)
                                        .positiveText(btn1Title)
                                        .negativeText(btn2Title)
                                        .onPositive((witch, name) -> reinstallAndOpenStore(witch, name))
                                        .onNegative(((witch, name) -> openReviewPage(witch, name)))
                                        .cancelable(false)
                                        .show();
                            } else {
                                new CustomDialog.Builder(activity)
                                    .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                                    .title(title)
                                    .content(message)
                                    .positiveText(btn2Title)
                                    .negativeText(btn1Title)
                                    .onPositive((witch, name) -> openReviewPage(witch, name))
                                    .onNegative(((witch, name) -> reinstallAndOpenStore(witch, name)))
                                    .cancelable(false)
                                    .show();
                            }
                        }
                    } else if (UserInfo.genderCode == 2) {
                        syncParentState();
                        AppUtils.openAppStore(activity);
                    }
                } else if (which == 2) {
                    logButtonClick(88);
                    Bundle b = new Bundle();
                    b.putInt("from", pendingRequest);
                    ((MainActivity) activity).navigateToPage(39, b);
                } else if (which == 4) {
                    logButtonClick(88);
                    Bundle b = new Bundle();
                    b.putInt("from", pendingRequest);
                    ((MainActivity) activity).navigateToPage(39, b);
                }
            }

            // Lambda target for the choice dialog; the dialog and action parameters are not used.
            private void openReviewPage(CustomDialog witch, DialogAction name) {
                logButtonClick(90);
                Bundle b = new Bundle();
                b.putInt("from", pendingRequest);
                ((MainActivity) activity).navigateToPage(39, b);
            }

            // syncParentState runs before the store opens, as in the other store paths of this
            // listener.
            private void reinstallAndOpenStore(CustomDialog witch, DialogAction name) {
                syncParentState();
                logButtonClick(91);
                AppUtils.openAppStore(activity);
            }

        });
        dialog.showPleaseReviewDialog(getContext(), app, "COUPLE_REVIEW", infoList, coupleReviewBase);
    }

    /**
     * Shown when the review word response has no popup array. Code 2 from the alert opens the
     * review list activity; any other code just closes it.
     */
    private void showCannotRequestDialog() {
        DialogHelper dialog = new DialogHelper();
        dialog.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 2) {
                    Intent intent = new Intent(activity, CoupleReviewContainer.class);
                    startActivity(intent);
                }
            }
        });
        dialog.showButtonAlert(getContext(), getString(R.string.mgs_cannot_req_couple_review), false, "확인",
                "커플성공 리뷰 보기");
    }

    private void syncParentState() {
        // This writes into the parent StoreFragment. getParentFragment() must be a StoreFragment when non-null, or
        // the cast throws ClassCastException.
        if (getParentFragment() != null) {
            // genderCode 2 takes womanFaqLevel and every other code takes manFaqLevel.
            // fetchReviewWord sets both, with 41 as its fallback; before any fetch they are 0.
            if (UserInfo.genderCode == 2) {
                ((BuyTabFragment) getParentFragment()).faqStoreId = womanFaqLevel;
            } else {
                ((BuyTabFragment) getParentFragment()).faqStoreId = manFaqLevel;
            }
            ((BuyTabFragment) getParentFragment()).pendingCoupleReviewOpen = showReviewAfterFaq;
            ((BuyTabFragment) getParentFragment()).sortLatest = reviewSortLatest;
        }
    }

    /**
     * Asks the server whether a like_once purchase should first show a price comparison. If
     * available, a dialog compares the tapped product's price with like_30_day and like_90_day,
     * and the reported code picks the sku for page 6. Otherwise page 6 opens with the tapped
     * productKey.
     */
    private void checkLikeOnceProduct(String productKey) {
        Call<com.google.gson.JsonObject> checkLikeOnceProductSku = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .logSource("compareLikeOnce30_v2", UserInfo.stepCount, "click_product");

        // The request carries only the click_product source, not the tapped key. The key is
        // captured for use in the callback.
        showLoadingDialog();
        checkLikeOnceProductSku.enqueue(new ApiCallback(activity, "compareLikeOnce30_v2") {
            @Override
            public void onFailure(Call kail, Throwable error) {
                super.onFailure(kail, error);
                restartLoad();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartLoad();

                boolean isAvailable = result.optBoolean("available", false);

                if (isAvailable) {
                    int realPrice = app.findProduct(productKey).price;
                    int discountPrice1 = app.findProduct("like_30_day").price;
                    int discountPrice2 = app.findProduct("like_90_day").price;
                    // The prices go to showStoreCompareDialog in the order tapped product, 30-day,
                    // 90-day.
                    int[] discountPriceList = {realPrice, discountPrice1, discountPrice2};

                    DialogHelper dialog = new DialogHelper();
                    dialog.setCloseListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.logDebug("which : " + which);
                            Bundle b = new Bundle();
                            b.putInt("from", 5);
                            // -1 is the value of DialogInterface.BUTTON_POSITIVE, so a
                            // positive-button report is handled like code 1 and opens the fixed
                            // like_once sku rather than the tapped key. Any code other than -1, 1,
                            // 2 or 3 closes without navigating.
                            if (which == 1 || which == -1) {
                                b.putString("sku", "like_once");
                                ((MainActivity) activity).navigateToPage(6, b);
                            } else if (which == 2) {
                                b.putString("sku", "like_30_day");
                                ((MainActivity) activity).navigateToPage(6, b);
                            } else if (which == 3) {
                                b.putString("sku", "like_90_day");
                                ((MainActivity) activity).navigateToPage(6, b);
                            }
                        }
                    });

                    dialog.showStoreCompareDialog(getContext(), discountPriceList);
                } else {
                    Bundle b = new Bundle();
                    b.putInt("from", 5);
                    b.putString("sku", productKey);
                    ((MainActivity) activity).navigateToPage(6, b);
                }
            }
        });
    }

    /**
     * Logs a review button code twice: as an analytics event named button_review_<code> (for
     * example button_review_80) and through the Log/save_log request. The loading dialog shown
     * here is closed through restartLoad in either callback.
     */
    private void logButtonClick(int buttonIndex) {
        app.analytics.logEvent("button_review_" + buttonIndex, null);

        Call<com.google.gson.JsonObject> logFunction = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .saveSetting("Log/save_log", UserInfo.stepCount, buttonIndex);

        showLoadingDialog();
        logFunction.enqueue(new ApiCallback(activity, "Log/save_log") {
            @Override
            public void onFailure(Call kail, Throwable error) {
                super.onFailure(kail, error);
                restartLoad();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartLoad();
            }
        });
    }

    /**
     * Loads the couple rank line shown under the star block. An empty or missing message leaves
     * coupleRankText at its layout visibility. Otherwise bold_arr substrings are emboldened and
     * colored_arr substrings are coloured #ff1e1d.
     */
    private void loadStarRank() {
        Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class)).getNewMatches("star/couple_rank", UserInfo.stepCount);
        call.enqueue(new ApiCallback(activity, "star/couple_rank") {
            @Override
            public void onFailure(Call kail, Throwable error) {
                super.onFailure(kail, error);
                restartLoad();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                String message = result.optString("message", "");
                if (!message.equals("")) {
                    JSONArray coloredText = result.optJSONArray("colored_arr");
                    JSONArray boldText = result.optJSONArray("bold_arr");

                    coupleRankText.setVisibility(View.VISIBLE);

                    SpannableStringBuilder spannableText = new SpannableStringBuilder(message);
                    if (boldText != null) {
                        TextValidator.applyBoldSpans(activity, spannableText, boldText, message);
                    }

                    if (coloredText != null) {
                        for (int i = 0; i < coloredText.length(); i++) {
                            String text = coloredText.optString(i);
                            // The second colored part is located by its "회" suffix
                            if (i == 1) {
                                // For example, with message "rank 3, coupled 3회" and colored_arr
                                // ["3", "3"], index 0 colours the first 3. Index 1 searches for
                                // "3회" and colours only its digits, so the second span lands on
                                // the later number instead of the first one again.
                                spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), message.indexOf(text + "회"), message.indexOf(text + "회") + text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), message.indexOf(text), message.indexOf(text) + text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    coupleRankText.setText(spannableText);
                }
            }
        });
    }

    /**
     * Loads the store items through app.loadStoreItems and, on message 0, turns them into adapter
     * rows in order. Each item may first add a section row (categoryType 1) or an info row with
     * two buttons (categoryType 2), then a product row that is added only when visible. After the
     * rows it may add the charge footer, then asks the parent to prepare couple reviews and
     * refreshes the heart count from the profile.
     */
    private void loadInitialList() {
        app.loadStoreItems(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    for (int i = 0; i < app.storeItems.size(); i++) {
                        StoreItem storeItem = (StoreItem) app.storeItems.get(i);
                        // endFlag 1 stops the scan; the marked item and everything after it are
                        // left out.
                        if (storeItem.endFlag == 1) {
                            break;
                        }
                        ProductRow row0 = null;
                        ProductRow row1;
                        switch (storeItem.categoryType){
                            case 1:
                                row1 = new ProductRow();
                                row1.viewType = 1;
                                row1.title = storeItem.categoryName;
                                adapter.add(row1);
                            break;
                            case 2:
                                row1 = new ProductRow();
                                row1.viewType = 2;
                                row1.title = storeItem.categoryName;
                                row1.description = storeItem.message;
                                row1.primaryButtonText = storeItem.btn1Title;
                                row1.secondaryButtonText = storeItem.btn2Title;
                                row1.boldTextRanges = storeItem.boldArray;
                                adapter.add(row1);
                            break;
                        }


                        row0 = new ProductRow();
                        row0.viewType = 0;
                        row0.itemNumber = storeItem.no;
                        row0.productKey = storeItem.sku;
                        row0.title = storeItem.name;
                        row0.badgeText = storeItem.itemTag;
                        row0.badgeColor = storeItem.itemTagColor;
                        row0.showPrice = storeItem.showPrice;
                        row0.listed = storeItem.visible;
                        row0.showOwned = storeItem.owned;
                        row0.subtitle = storeItem.function;
                        row0.detailLine = storeItem.functionS;
                        row0.price = storeItem.price;
                        row0.heartCount = storeItem.buyHeartCount;
                        row0.extraNote = storeItem.description;
                        // ownedMarginTop is true when the row added just before is an owned
                        // product. Section and info rows never set showOwned, so a product
                        // following them gets no negative margin.
                        row0.ownedMarginTop = (adapter.getCount() > 0) && ((ProductRow) adapter.getItem(adapter.getCount() - 1)).showOwned;

                        if (row0.listed) {
                            adapter.add(row0);
                        }
                    }

                    adapter.notifyDataSetChanged();

                    // getChargeHeader inflates the footer at once, but addFooterView runs 200 ms
                    // later on the main thread and reads buyChargeView at that time.
                    if (app.showFooter) {
                        getChargeHeader();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.addFooterView(buyChargeView);
                            }
                        }, 200);
                    }
                    // Also after 200 ms, the parent BuyTabFragment creates its couple review views
                    // and starts loading reviews. Each step runs only when not yet done, so
                    // repeated list loads do not redo them.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getParentFragment() instanceof BuyTabFragment) {
                                if (((BuyTabFragment) getParentFragment()).coupleReviewView == null) {
                                    ((BuyTabFragment) getParentFragment()).initCoupleReviewViews();
                                }
                                if (((BuyTabFragment) getParentFragment()).coupleReviewList == null) {
                                    ((BuyTabFragment) getParentFragment()).loadCoupleReview();
                                }
                            }
                        }
                    }, 200);
                    // Refreshes progressStep from the profile so the header heart count matches
                    // the server after the list is built.
                    loadMyProfile();
                }
            }
        });
    }

    /**
     * ViewStub.inflate removes the stub from its parent, so getParent() is null afterwards and
     * later calls keep the starInfoLayout found the first time.
     */
    private void inflateStarInfo() {
        if (starInfoStub.getParent() != null) {
            View inflatedView = starInfoStub.inflate();
            starInfoLayout = inflatedView.findViewById(R.id.LL_star_info);
        }
    }

    /**
     * Requests text record textSeq and forwards its values to onDataLoaded. getViewLifecycleOwner
     * throws IllegalStateException when the fragment has no view; that case is caught, and the
     * section stays unbound.
     */
    private void loadSectionData(int textSeq) {

        LiveData<TextRecord> data = viewModel.getTextRecord(textSeq);

        try {
            data.observe(getViewLifecycleOwner(), resp -> onDataLoaded(data, textSeq, resp));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the first non-null value of a section record. It removes all of that LiveData's
     * observers for the view owner, so each request binds once. It then parses the JSON into the
     * field for textSeq (65 payment policy, 69 paid-per-couple, 73 20s event) and calls the
     * matching bind method again. A parse failure leaves the field null and the section unbound.
     */
    private void onDataLoaded(LiveData<TextRecord> liveData, int textSeq, TextRecord data) {
        if (null != data) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                if (textSeq == 65) {
                    paymentPolicyInfo = new JSONObject(data.getValueText());
                    bindPaymentPolicySection();
                } else if (textSeq == 69) {
                    paidPerCoupleInfo = new JSONObject(data.getValueText());
                    bindPaidPerCoupleSection();
                } else if (textSeq == 73) {
                    event20sTexts = new JSONObject(data.getValueText());
                    bindEvent20sSection();
                }


            } catch (JSONException je) {
            }
        }
    }

    /**
     * Reloads the user's profile to refresh the heart count. The stored user number is used when
     * it is positive; otherwise UserInfo.stepCount is sent in its place. An error while reading
     * heart_cnt is logged, and the shown count stays as it was.
     */
    private void loadMyProfile() {
        int userNo = SomeDayPrefs.getUserNo(activity);
        Call<com.google.gson.JsonObject> myProfileCall = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .checkSku("getMyProfile", userNo <= 0 ? UserInfo.stepCount : userNo, "");
        showLoadingDialog();
        myProfileCall.enqueue(new ApiCallback(activity, "getMyProfile") {
            @Override
            public void onFailure(Call kail, Throwable error) {
                super.onFailure(kail, error);
                restartLoad();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartLoad();

                try {
                    UserInfo.progressStep = JsonUtils.getInt(result, "heart_cnt");
                    refreshHeartCount();
                } catch (Exception e) {
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adapter over ProductRow objects of three view types: 0 for products, 1 for section titles
     * and 2 for info blocks with two buttons. Every getView call inflates a new view without
     * reusing convertView, and only type 0 rows get a ProductViewHolder as their tag.
     */
    public class ProductAdapter extends ArrayAdapter {
        public ProductAdapter(Context context, List list) {
            super(context, 0, list);
        }

        @Override
        public int getViewTypeCount() {
            // Reports four types while rows use only 0, 1 and 2. Each getItemViewType value must
            // stay below this count for ListView's view recycler.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            ProductRow row = (ProductRow) getItem(position);
            return row.viewType;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductRow row = (ProductRow) getItem(position);
            View _view = null;

            ProductViewHolder vh = null;
            if (row.viewType == 1) {
                _view = layoutInflater.inflate(R.layout.item_buy_item_section, parent, false);
            } else if (row.viewType == 2) {
                _view = layoutInflater.inflate(R.layout.row_like_90_free_info, parent, false);
            } else {
                _view = layoutInflater.inflate(R.layout.item_buy_item, parent, false);
                vh = new ProductViewHolder(_view, position);
                _view.setTag(vh);
            }

            if (row.viewType == 1) {
                TextView categoryName = (TextView) _view.findViewById(R.id.tv_category);
                categoryName.setText(row.title);
            } else if (row.viewType == 2) {
                TextView categoryName = (TextView) _view.findViewById(R.id.tv_category);
                categoryName.setText(row.title);

                AnyTextView atv_message = (AnyTextView) _view.findViewById(R.id.ATV_message);
                Typeface customTypeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                SpannableStringBuilder spannableText = new SpannableStringBuilder(row.description);
                // Applies the same first-occurrence bold rule as bindFreeRideText to the info
                // row's description. boldTextRanges is read without a null check, so categoryType
                // 2 items must carry a bold array.
                for (int i = 0; i < row.boldTextRanges.length(); i++) {
                    String boldText = row.boldTextRanges.optString(i);
                    CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", customTypeface);
                    spannableText.setSpan(customTypefaceSpan, row.description.indexOf(boldText), row.description.indexOf(boldText) + boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                atv_message.setText(spannableText);

                AnyButton btn1 = (AnyButton) _view.findViewById(R.id.ABtn_1);
                AnyButton btn2 = (AnyButton) _view.findViewById(R.id.ABtn_2);
                btn1.setText(row.primaryButtonText);
                btn2.setText(row.secondaryButtonText);
                // The info row's first button opens page 38 with id_need_to_open 42, and the
                // second opens the point tab.
                btn1.setOnClickListener(this::openSectionForItem);
                btn2.setOnClickListener(this::openPointTab);
            } else if (vh != null) {
                vh.bindItem(position);
            }

            return _view;
        }

        private void openSectionForItem(View v) {
            Bundle b = new Bundle();
            b.putInt("from", pendingRequest);
            b.putInt("id_need_to_open", 42);
            ((MainActivity) activity).navigateToPage(38, b);
        }

        /**
         * Detaches the main tab fragments, opens page 5 without arguments, then opens page 7 with
         * tab 1. The bundle goes only to the second navigation.
         */
        private void openPointTab(View v) {
            Bundle b = new Bundle();
            b.putInt("from", pendingRequest);
            b.putInt("tab", 1);
            ((MainActivity) activity).detachTabFragments();
            ((MainActivity) activity).navigateToPage(5, null);
            ((MainActivity) activity).navigateToPage(7, b);
        }

        /**
         * Holds the views of one product row and handles taps on its full-row background button.
         */
        private class ProductViewHolder implements View.OnClickListener {
            private RelativeLayout ownedLayout;
            private ImageView iconView;
            private TextView nameText;
            private TextView messageText;
            private TextView hotmarkText;
            private TextView detailText;
            private TextView priceText;
            private TextView heartCountText;
            private ImageButton backgroundButton;

            private int position;

            public ProductViewHolder(View view, int position) {
                ownedLayout = (RelativeLayout) view.findViewById(R.id.RL_owned);
                iconView = (ImageView) view.findViewById(R.id.iv_icon);
                nameText = (TextView) view.findViewById(R.id.tv_name);
                messageText = (TextView) view.findViewById(R.id.tv_msg);
                hotmarkText = (TextView) view.findViewById(R.id.tv_hotmark);
                detailText = (TextView) view.findViewById(R.id.tv_detail);
                priceText = (TextView) view.findViewById(R.id.tv_price);
                heartCountText = (TextView) view.findViewById(R.id.tv_heart_cnt);
                backgroundButton = (ImageButton) view.findViewById(R.id.ib_background);
                backgroundButton.setOnClickListener(this);
            }

            public void bindItem(int position) {
                // Stores the position before binding, so a later tap on this holder resolves the
                // same row through getItem.
                this.position = position;

                ProductRow row = (ProductRow) getItem(position);
                if (row.viewType == 0) {
                    iconView.setImageResource(app.getProductIcon(row.productKey));

                    // badgeText must be non-null, and an empty tag hides the badge. badgeColor is
                    // hex without the leading "#"; for example, "ff3366" becomes "#ff3366".
                    if (row.badgeText.equals("")) {
                        hotmarkText.setVisibility(View.GONE);
                    } else {
                        hotmarkText.setVisibility(View.VISIBLE);
                        hotmarkText.setText(row.badgeText);
                        hotmarkText.setTextColor(Color.parseColor("#" + row.badgeColor));
                    }

                    nameText.setText(row.title);
                    detailText.setText(row.detailLine);

                    if (row.showPrice) {
                        priceText.setVisibility(View.VISIBLE);
                        // The price goes through AppUtils.formatWithCommas and is followed by the
                        // currency_unit string. The price is hidden when showPrice is false.
                        priceText.setText(AppUtils.formatWithCommas(String.valueOf(row.price)) + activity.getString(R.string.currency_unit));
                    } else {
                        priceText.setVisibility(View.GONE);
                    }

                    if (row.showOwned) {
                        RelativeLayout.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) ownedLayout.getLayoutParams();
                        // -3 pixels pulls the owned badge up toward the previous owned row.
                        // Otherwise the margins are set to zero.
                        if (row.ownedMarginTop) {
                            layoutParams.setMargins(0, -3, 0, 0);
                            ownedLayout.setLayoutParams(layoutParams);
                        } else {
                            layoutParams.setMargins(0, 0, 0, 0);
                            ownedLayout.setLayoutParams(layoutParams);
                        }
                        ownedLayout.setVisibility(View.VISIBLE);
                    } else {
                        ownedLayout.setVisibility(View.GONE);
                    }

                    heartCountText.setText(AppUtils.formatWithCommas(String.valueOf(row.heartCount)) + getString(R.string.count_unit));
                }
            }

            /**
             * A productKey that app.findProduct does not know backs out two screens. like_once
             * keys go through checkLikeOnceProduct, and all others open page 6 with the sku and
             * origin 5.
             */
            @Override
            public void onClick(View v) {
                ProductRow row = (ProductRow) getItem(position);
                if (row.viewType == 0) {
                    Bundle b = new Bundle();
                    b.putInt("from", 5);
                    b.putString("sku", row.productKey);

                    if (app.findProduct(row.productKey) == null) {
                        activity.onBackPressed();
                        activity.onBackPressed();
                    } else {
                        if (row.productKey.contains("like_once")) {
                            checkLikeOnceProduct(row.productKey);
                        } else {
                            ((MainActivity) activity).navigateToPage(6, b);
                        }
                    }
                }
            }
        }

    }

    /**
     * Row model filled by loadInitialList. Which fields matter depends on viewType: 0 uses the
     * product fields, 1 only title, and 2 uses title, description, the two button texts and
     * boldTextRanges.
     */
    public class ProductRow {
        public int viewType;
        public int itemNumber;
        public String productKey;
        public String title;
        public String subtitle;
        public String detailLine;
        public int price;
        public int heartCount;
        public String extraNote;
        public boolean showOwned;
        /**
         * True when the row added before this one was an owned product; it drives the -3 pixel top
         * margin in bindItem.
         */
        public boolean ownedMarginTop;
        /**
         * Rows with listed set to false are never added to the adapter.
         */
        public boolean listed;
        public boolean showPrice;
        String description;
        String primaryButtonText;
        String secondaryButtonText;
        JSONArray boldTextRanges;
        private String badgeText;
        private String badgeColor;
    }
}
