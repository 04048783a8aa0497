/*
 * A store item detail screen: it reads an item sku from its arguments, looks the item up in the
 * app catalogue, and fills in its name, price, heart cost and styled description, plus extra
 * sections chosen by sku family and the user's gender code. For sku families with several purchase
 * options it loads an option list from the server into items and then programmatically clicks an
 * option row, which replaces sku and the displayed texts with that option's values. Buy taps go
 * through checkHeartsAndBuy and checkBuyable, then either requestItemPurchase, a server-side heart
 * purchase, or MainActivity.launchPurchaseFlow for a store purchase; charm_point_top skus first
 * pass through checkCharmMatch. The fields sku, selectedIndex, items, useHeart and showPrice carry
 * state between these steps, and UserInfo.progressStep holds the heart balance that several of
 * them read and write. Each server call shows the loading indicator and calls resetDismissTimer in
 * both its success and failure callbacks.
 */
package app.renvevel;

import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.PurchasePrefs;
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
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.dialog.StarLevelDialog;
import app.profile.BaseFragment;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.view.PurchaseCompareView;

import span.CustomTypefaceSpan;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.CustomDialog.ButtonListener;
import com.afollestad.materialdialogs.DialogAction;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import model.OwnedItem;
import model.StoreItem;

public class ItemBuyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Current item sku. It starts as the "sku" argument, is replaced by the catalogue's own sku in
     * bindItemDetails, by the chosen option entry's "sku" in ItemOptionClickListener, and by fixed
     * values in showTodaySome and the btn_purchase tap. Every purchase and server call reads
     * whatever value it holds at that moment.
     */
    private String sku;
    /**
     * Host activity, assigned in onCreateView before bindItemDetails runs; dialogs, dp conversion
     * and font asset loading all use it.
     */
    private Context context;
    /**
     * Inflated root view, kept so that bindItemDetails can look up views that are not cached in
     * fields, such as the buy buttons and the no_miss section.
     */
    private View rootView3 = null;
    private ImageView iconImage;
    private TextView nameText;
    private TextView funcText;
    private TextView priceText;
    private TextView buyHeartCountText;
    private TextView myHeartCountText;
    private TextView descriptionText;
    private TextView heartBuyButton;
    /**
     * Copied from StoreItem.showPrice in bindItemDetails. When true, the screen shows the cash
     * price, cash option rows and a separate heart button; when false, it shows a heart-only
     * layout. It also decides which buy route the ib_buy tap takes and which text formats are
     * used.
     */
    private boolean showPrice;
    private ScrollView scrollView = null;

    private RelativeLayout heartBuyLayout;

    /**
     * The option block holds up to three rows; x1Layout, x2Layout and x3Layout map to items
     * indices 0, 1 and 2, and each row has a cash variant and a heart variant, only one of which
     * is visible at a time.
     */
    private LinearLayout multipleChoiceLayout,
            x1Layout, x2Layout, x3Layout,
            event1Layout,
            cashX1Layout, cashX2Layout, cashX3Layout,
            heartX1Layout, heartX2Layout, heartX3Layout,
            compareListLayout,
            noMissRewardLayout,
            bottomLikeLayout,
            addDescLayout,
            starInfoLayout,
            ifKeepFailLayout;
    private AppCompatTextView infoText1, infoText2, infoText3, infoText4, infoText5;
    private AnyTextView denominator1Text, denominator2Text, denominator3Text;
    private AnyTextView event1Text, event1TagText;
    private AnyTextView starLevelText;
    private AnyTextView productTitleText,
            presentTitleText,
            priceDetailText,
            ifKeepFailText,
            productPriceText,
            firstPeriodText,
            secondPeriodText,
            benefitWorthText,
            benefitAmountMsgText,
            presentPriceText,
            priceWithoutPresentText,
            heartTotalText,
            worth56800Text,
            worth20900Text,
            worth35900Text,
            item1Text,
            item2Text,
            item3Text,
            gift150Text,
            gift300Text,
            heartFromX1,
            heartFromX2,
            heartFromX3,
            heartToX1,
            heartToX2,
            heartToX3,
            discountRateX1,
            discountRateX2,
            discountRateX3;

    private AnyTextView descriptionView;
    private AnyTextView pricePerPartnerX1, pricePerPartnerX2, pricePerPartnerX3;

    /**
     * Chosen payment route. The heart button and the heart-only buy set it to true, and the cash
     * buy sets it to false. checkBuyable's dialogs and checkCharmMatch read it later to pick
     * between requestItemPurchase and launchPurchaseFlow.
     */
    private boolean useHeart = false;

    /**
     * Raw list of JSONObject option entries taken from the "list_data" array of the last option
     * load. A fresh list replaces it on each load, and its indices line up with selectedIndex and
     * the option rows.
     */
    private ArrayList items;
    /**
     * Index of the chosen option in items. It stays -1 until an option list loads, and
     * checkHeartsAndBuy treats -1 as "no options" and falls back to the catalogue heart cost.
     */
    private int selectedIndex = -1;

    /**
     * Loads the power search option list, stores it, fills the option rows, and selects the first
     * row.
     */
    private void loadPowerSearchProducts() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject>
                call = apiService.getRecommendCount("loadPowerSearchProducts", UserInfo.stepCount);

        showLoading();
        call.enqueue(new ApiCallback(activity, "loadPowerSearchProducts") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);
                resetDismissTimer();

                // The selection and the list are reset before filling, so entries from an earlier
                // load for another sku never mix with the new ones.
                selectedIndex = 0;
                items = new ArrayList();
                JSONArray jsonArray = jsonObject.optJSONArray("list_data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject adInfo = jsonArray.optJSONObject(i);
                    items.add(adInfo);
                }
                // updatePriceTexts reads entries 0 and 1 without checking, so the response must
                // hold at least two entries.
                updatePriceTexts();

                // callOnClick runs ItemOptionClickListener synchronously. It highlights row 1 and
                // replaces sku with entry 0's sku before this callback returns.
                x1Layout.callOnClick();
            }
        });
    }

    /**
     * Loads the today_some option list and picks the initial row from three sources in turn: the
     * server's default index, an entry flagged as selected, and markers in the current sku.
     */
    private void loadTodaySomeProducts() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject>
                call = apiService.getNotiCount("loadTodaySomeProducts", UserInfo.stepCount);

        showLoading();
        call.enqueue(new ApiCallback(activity, "loadTodaySomeProducts") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);
                resetDismissTimer();
                int default_selected_index, prevSelectedIndex;

                // prevSelectedIndex keeps the last entry whose "selected" field is "Y". If several
                // entries carry the flag, the highest index wins.
                selectedIndex = 0;
                items = new ArrayList();
                prevSelectedIndex = -1;
                JSONArray jsonArray = jsonObject.optJSONArray("list_data");
                // When the field is missing the default is -1, which skips the first selection
                // block entirely.
                default_selected_index = JsonUtils.getInt(jsonObject, "default_selected_index", -1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject adInfo = jsonArray.optJSONObject(i);
                    items.add(adInfo);

                    if ("Y".equals(JsonUtils.getString(adInfo, "selected"))) {
                        prevSelectedIndex = i;
                    }
                }
                Logger.logDebug("default_selected_index : " + default_selected_index);
                Logger.logDebug("selectedIndex : " + prevSelectedIndex);
                updatePriceTexts();

                // The three selection blocks run one after another, and each callOnClick
                // overwrites the previous one, so the final block decides the selection. An index
                // of 2 maps to row 3, 1 to row 2, and any other non-negative value to row 1.
                if (default_selected_index > -1) {
                    if (default_selected_index == 2) {
                        x3Layout.callOnClick();
                    } else if (default_selected_index == 1) {
                        x2Layout.callOnClick();
                    } else {
                        x1Layout.callOnClick();
                    }
                }
                if (prevSelectedIndex > -1) {
                    if (prevSelectedIndex == 2) {
                        x3Layout.callOnClick();
                    } else if (prevSelectedIndex == 1) {
                        x2Layout.callOnClick();
                    } else {
                        x1Layout.callOnClick();
                    }
                }
                // By this point sku may already hold the sku that an earlier click copied from its
                // option entry. For example, with default index 2 and entry 2's sku
                // "today_some_x_10", row 3 is clicked, sku becomes that value, and this block
                // clicks row 3 again. If entry 2's sku held neither marker, the else branch would
                // move the selection back to row 1.
                if (sku.contains("_x_5")) {
                    x2Layout.callOnClick();
                } else if (sku.contains("_x_10")) {
                    // Row 3 is hidden by updatePriceTexts when fewer than three entries loaded,
                    // and in that case the selection from the earlier blocks stays as it is.
                    if (x3Layout.getVisibility() == View.VISIBLE) {
                        x3Layout.callOnClick();
                    }
                } else {
                    x1Layout.callOnClick();
                }
            }
        });
    }

    /**
     * Creates the fragment with the given bundle as its arguments; onCreateView reads "sku" from
     * them. pos is stored in position, which is later passed as "from" when the screen navigates
     * to the heart page.
     */
    public static ItemBuyFragment newInstance(int pos, Bundle bundle) {
        ItemBuyFragment f = new ItemBuyFragment();
        f.setArguments(bundle);
        f.position = pos;
        Logger.logError("ItemBuyFragment : newInstance");
        return f;
    }

    /**
     * Store payment route. charm_point_top skus go to checkCharmMatch instead, and with useHeart
     * false that check itself calls launchPurchaseFlow once the server reports match status 0.
     */
    private void launchStorePurchase() {
        if (sku.contains("charm_point_top")) {
            checkCharmMatch();
        } else {
            tracker.logActivity("method", "try ((MainActivity) activity).launchPurchaseFlow " + sku);
            ((MainActivity) activity).launchPurchaseFlow(sku);
        }
    }

    /**
     * Heart payment route, with the same charm_point_top detour through checkCharmMatch.
     */
    private void purchaseItem() {
        if (sku.contains("charm_point_top")) {
            checkCharmMatch();
        } else {
            requestItemPurchase();
        }
    }

    /**
     * Sends the heart purchase of sku to the server and applies the result locally: it updates the
     * heart balance, adds an owned item record, and moves on to a follow-up flow or a dialog.
     */
    private void requestItemPurchase() {
        // The catalogue entry is looked up before the request so that its buyHeartCount can be
        // deducted in the success callback.
        StoreItem item = app.getStoreItem(sku);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        // The extra-like amount is 5 only when the bonus flag that matches the sku family was
        // marked today. The ideal_type_setting_30 check comes first; in every other case the value
        // sent is 0.
        int isExtraLike = 0;
        if( sku.contains("ideal_type_setting_30") && SomeDayPrefs.isCheckedToday(context, "item_exp_popup_bonus_2")){
            isExtraLike = 5;
        }
        else if( sku.contains("like_30") && SomeDayPrefs.isCheckedToday(context, "item_exp_popup_bonus_1")){
            isExtraLike = 5;
        }

        // AppState.isLoading is forwarded as 1 or 0. checkBuyable sets it to true when the event
        // section is visible, and onCreateView clears it, so this flag is how the event state
        // reaches the buy request.
        int useVer4 = AppState.isLoading ? 1 : 0;
        Call<com.google.gson.JsonObject> call = apiService.saveBonusPurchase("store/buy_item_v4", UserInfo.stepCount, sku, 1, isExtraLike, useVer4);

        showLoading();
        call.enqueue(new ApiCallback(activity, "store/buy_item_v4") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);
                resetDismissTimer();
                // result_value 0 means success, 4 means not enough hearts, and 9 means a server
                // message together with the current heart count. Any other value leaves this
                // screen unchanged apart from what ApiCallback itself does.
                if (jsonObject.optInt("result_value") == 0) {

                    // The bonus flag is cleared only after a successful purchase, so a failed
                    // purchase keeps the bonus available for a retry on the same day.
                    if( sku.contains("ideal_type_setting_30") && SomeDayPrefs.isCheckedToday(context, "item_exp_popup_bonus_2")){
                        SomeDayPrefs.clearMonthDay(context, "item_exp_popup_bonus_2");
                    }
                    else if( sku.contains("like_30") && SomeDayPrefs.isCheckedToday(context, "item_exp_popup_bonus_1")){
                        SomeDayPrefs.clearMonthDay(context, "item_exp_popup_bonus_1");
                    }

                    int nowMatchType = 0;
                    String freeSku = jsonObject.optString("sku_gift_1");

                    // The local balance drops by the catalogue heart count of the sku looked up
                    // when the request was built.
                    UserInfo.progressStep -= item.buyHeartCount;
                    OwnedItem dateRange = new OwnedItem();
                    // The owned record stores the sku after TextValidator.removeMarkers, which is
                    // the same form used for the analytics event names in onClick.
                    dateRange.sku = TextValidator.removeMarkers(sku);
                    dateRange.purchased = true;

                    // Both dates use the pattern year-month-day hour:minute:second. If either one
                    // fails to parse, both are set to null, but the record is still added to
                    // UserInfo.dateRanges.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        dateRange.buyDate = format.parse(jsonObject.optString("buy_date"));
                        dateRange.expirationDate = format.parse(jsonObject.optString("expiration_date"));
                    } catch (ParseException e) {
                        dateRange.buyDate = null;
                        dateRange.expirationDate = null;

                        e.printStackTrace();
                    }
                    UserInfo.dateRanges.add(dateRange);

                    // Owning like_30_day updates the owned-item screen counter in SomeDayPrefs.
                    if ( dateRange.sku.contains("like_30_day") ) {
                        SomeDayPrefs.updateCountOwnItemScreenAccessed(context, true);
                    }

                    // A non-empty gift sku resets AppState.currentPage and AppState.matchIndex and
                    // sets AppState.isAdShown before the follow-up flow starts.
                    if(!freeSku.equals("")) {
                        AppState.currentPage = -1;
                        AppState.matchIndex = 0;
                        AppState.isAdShown = true;
                    }

                    // Gift sku "today_some_x_10" maps to 10, "today_some_x_5" to 5 and
                    // "today_some" to 1. Any other value, including an empty one, stays 0 and
                    // leads to the payment complete dialog instead of requestSomePlusMatch.
                    nowMatchType = 0;
                    if( freeSku.equals("today_some_x_10") )     nowMatchType = 10;
                    else if( freeSku.equals("today_some_x_5") ) nowMatchType = 5;
                    else if( freeSku.equals("today_some") )     nowMatchType = 1;

                    final MainActivity mainActivity = (MainActivity) activity;
                    // The cast yields null when the fragment is no longer attached, and in that
                    // case neither follow-up runs.
                    if (mainActivity != null) {
                        if( nowMatchType > 0 ){
                            mainActivity.requestSomePlusMatch(nowMatchType, sku, freeSku);
                        }
                        else{
                            mainActivity.showPaymentCompleteDialog(sku, freeSku);
                        }
                    }
                } else if (jsonObject.optInt("result_value") == 4) {
                    // The confirm button navigates to page 7 with "from" set to position, the same
                    // navigation checkHeartsAndBuy uses when the balance is short.
                    new CustomDialog.Builder(context)
                            .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                            .content("해당 아이템 구매시 필요한 하트가 부족합니다.\n하트를 충전해 주세요.")
                            .positiveTextRes(R.string.confirm)
                            .onPositive(new ButtonListener() {
                                @Override
                                public void onClick(CustomDialog dialog, DialogAction action) {
                                    Bundle args = new Bundle();
                                    args.putInt("from", position);
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    mainActivity.navigateToPage(7, args);

                                }
                            })
                            .show();
                }
                else if ( jsonObject.optInt("result_value") == 9 ) {
                    String messageString;

                    // The server's heart count overwrites the local balance, and confirming the
                    // dialog re-runs bindItemDetails so the heart texts show the new value.
                    UserInfo.progressStep = jsonObject.optInt("heart_current");
                    messageString =jsonObject.optString("message");

                    new CustomDialog.Builder(context)
                            .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                            .content(messageString)
                            .positiveTextRes(R.string.confirm)
                            .onPositive(new ButtonListener() {
                                @Override
                                public void onClick(CustomDialog dialog, DialogAction action) {
                                    bindItemDetails();
                                }
                            })
                            .show();
                }
            }
        });
    }

    // Shows the item description with its highlighted range in the item's colour.
    private void updateDescriptionText(){
        // Splits the description at descriptionAnotherColorBeginIndex and
        // descriptionAnotherColorEndIndex into grey, item-coloured and grey parts at 13dp. The
        // indices must satisfy 0 <= begin <= end <= length. For a 20-character description with
        // begin 5 and end 9, the parts are [0,5), [5,9) and [9,20). ItemOptionClickListener calls
        // this after switching sku to a power_search option, so the text comes from that option's
        // catalogue entry.
        StoreItem item = null;

        // With no sku, the user is sent to page 5 with tab 1, the same fallback bindItemDetails
        // uses.
        if( sku != null ) {
            tracker.logActivity("variable", "m_strSku : " + sku);
            item = app.getStoreItem(sku);
        }
        else{
            tracker.logActivity("variable", "m_strSku : null");
            Bundle args = new Bundle();
            args.putInt("tab", 1);
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.navigateToPage(5, args);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(AppUtils.createStyledText(item.description.substring(0, item.descriptionAnotherColorBeginIndex), Typeface.NORMAL, Color.parseColor("#a0a0a0"), AppUtils.dpToPixels(getResources(), 13)));
        // descriptionAnotherColorValue is stored without a leading '#', so one is added before
        // Color.parseColor.
        builder.append(AppUtils.createStyledText(item.description.substring(item.descriptionAnotherColorBeginIndex, item.descriptionAnotherColorEndIndex), Typeface.NORMAL, Color.parseColor("#" + item.descriptionAnotherColorValue), AppUtils.dpToPixels(getResources(), 13)));
        builder.append(AppUtils.createStyledText(item.description.substring(item.descriptionAnotherColorEndIndex, item.description.length()), Typeface.NORMAL, Color.parseColor("#a0a0a0"), AppUtils.dpToPixels(getResources(), 13)));
        descriptionText.setText(builder);
    }

    // For "like_once" items, loads the comparison list shown below the item details.
    private void loadLikeOnceCompare(){
        // The section is hidden first, so it appears only when the server answers with is_view "Y"
        // for a like_once sku.
        addDescLayout.setVisibility(View.GONE);

        Logger.logDebug("m_strSku : " + sku);

        if ( (null != sku && sku.startsWith("like_once")) ) {
            ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            Call<com.google.gson.JsonObject>
                    call = apiService.logSource("compareLikeOnce30_v2", UserInfo.stepCount, "");

            showLoading();
            call.enqueue(new ApiCallback(activity, "compareLikeOnce30_v2") {
                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                    resetDismissTimer();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    super.onSuccess(jsonObject);
                    resetDismissTimer();

                    String _isView = JsonUtils.getString(jsonObject,"is_view");
                    String _desc = JsonUtils.getString(jsonObject,"desc");
                    if ( !"Y".equals(_isView) ) {
                        return;
                    }

                    addDescLayout.setVisibility(View.VISIBLE);

                    JSONObject _object;
                    JSONArray _jArray = JsonUtils.getJsonArray(jsonObject,"list");
                    // Old rows are removed before adding new ones, so repeated calls through
                    // bindItemDetails do not stack comparison views.
                    compareListLayout.removeAllViews();
                    for (int i = 0; i < _jArray.length(); i++) {
                        _object = JsonUtils.getJsonObject(_jArray, i);
                        // Each list entry becomes one PurchaseCompareView, bound directly from its
                        // JSON object.
                        PurchaseCompareView pcv = new PurchaseCompareView(getContext());
                        pcv.setDataBinding(_object);
                        compareListLayout.addView(pcv);
                    }

                    // An empty desc keeps whatever text descriptionView already shows.
                    if ( !TextValidator.isEmpty(_desc) ) {
                        descriptionView.setText(_desc);
                    }

                }
            });
        }
    }

    /**
     * Fetches the profile for the current sku. It refreshes the heart balance and then fills
     * either the event banner (star level 0) or the star benefit breakdown (like_30 or like_90
     * skus with a non-zero star level).
     */
    private void loadMyProfile() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        int userNo = SomeDayPrefs.getUserNo(activity);
        // The stored user number is used when it is positive; otherwise the key falls back to
        // UserInfo.stepCount, for example when the stored number is 0.
        int nKey = userNo > 0 ? userNo : UserInfo.stepCount;
        
        Call<com.google.gson.JsonObject>
                call = apiService.checkSku("getMyProfile", nKey, sku);

        showLoading();
        call.enqueue(new ApiCallback(activity, "getMyProfile") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                // Sets the shared heart balance that checkHeartsAndBuy and the buy button texts
                // compare against.
                UserInfo.progressStep = JsonUtils.getInt(jsonObject, "heart_cnt");
                myHeartCountText.setText(String.format(activity.getString(R.string.my_heart_cnt_text_format), formatNumber(String.valueOf(UserInfo.progressStep))));


                int starLevel = jsonObject.optInt("star_level");
                int priceBenefit = jsonObject.optInt("item_price");
                int countBenefit = jsonObject.optInt("benefit");

                // A non-zero star level with a sku outside like_30 and like_90 leaves both
                // sections as they are.
                if( starLevel == 0 ){
                    starInfoLayout.setVisibility(View.GONE);
                    
                    String event1text = jsonObject.optString("event_1_text", "");
                    String event1_tag = jsonObject.optString("event_tag", "");
                    
                    // An empty event_tag keeps the tag text from the layout.
                    if( !event1_tag.equals("") ) event1TagText.setText(event1_tag);
                    
                    if (event1text.equals("")) {
                        event1Layout.setVisibility(View.GONE);
                    } else {
                        event1Layout.setVisibility(View.VISIBLE);
                        // The bold font and up to three server arrays decorate the event text.
                        // Each listed fragment is located by indexOf, so only its first occurrence
                        // is styled, and fragments absent from the text are skipped.
                        SpannableStringBuilder builder = new SpannableStringBuilder((CharSequence) event1text);
                        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

                        JSONArray boldArr = jsonObject.optJSONArray("event_1_bold_arr");
                        JSONArray colorArr = jsonObject.optJSONArray("event_1_color_arr");
                        JSONArray colorArr2 = jsonObject.optJSONArray("event_1_color_arr_2");

                        if ( colorArr != null ) {
                            for (int i = 0; i < colorArr.length(); i++) {
                                String color_part = colorArr.optString(i);
                                if (event1text.contains(color_part)) {
                                    // Example: with text "Get 50% off" and colour fragment "50%",
                                    // the span covers [4,7) in blue at 1.15x size. Fragments from
                                    // the second colour array are coloured pink without resizing.
                                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#12aeff")), event1text.indexOf(color_part), event1text.indexOf(color_part) + color_part.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    builder.setSpan(new RelativeSizeSpan(1.15f), event1text.indexOf(color_part), event1text.indexOf(color_part) + color_part.length(), 0);
                                }
                            }
                        }

                        if ( colorArr2 != null ) {
                            for (int i = 0; i < colorArr2.length(); i++) {
                                String color_part = colorArr2.optString(i);
                                if (event1text.contains(color_part))
                                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00CC")), event1text.indexOf(color_part), event1text.indexOf(color_part) + color_part.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }

                        if ( boldArr != null ) {
                            for (int i = 0; i < boldArr.length(); i++) {
                                String bold_part = boldArr.optString(i);
                                // The bold fragments are applied last, so they add the bold
                                // typeface on top of any colour already set on the same range.
                                if (event1text.contains(bold_part))
                                    builder.setSpan(new CustomTypefaceSpan("", tf), event1text.indexOf(bold_part), event1text.indexOf(bold_part) + bold_part.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }

                        event1Text.setText(builder);
                    }
                }
                else{
                    if (sku.contains("like_30") || sku.contains("like_90")) {
                        starInfoLayout.setVisibility(View.VISIBLE);

                        starLevelText.setText(String.format(getString(R.string.star_title), starLevel));

                        // The benefit worth is item_price multiplied by benefit, formatted with
                        // the default locale's grouping; for example, 1000 × 3 shows as "3,000".
                        benefitWorthText.setText(String.format(getString(R.string.star_benefit_worth), "" + NumberFormat.getInstance().format(priceBenefit * countBenefit)));
                        benefitAmountMsgText.setText(String.format(getString(R.string.star_store_msg_2), countBenefit));

                        productTitleText.setText(app.getStoreItem(sku).name);
                        presentTitleText.setText(String.format(getString(R.string.star_present_quantity), countBenefit));

                        String productPrice = NumberFormat.getInstance().format(app.getStoreItem(sku).price) + getString(R.string.currency_unit);
                        productPriceText.setText(productPrice);
                        String presentPrice = "- " + NumberFormat.getInstance().format(priceBenefit * countBenefit) + getString(R.string.currency_unit);
                        presentPriceText.setText(presentPrice);
                        // The net price is the catalogue price minus the benefit worth, with a
                        // literal unit suffix instead of R.string.currency_unit. For example,
                        // 20000 - 3000 shows as "= 17,000" followed by that suffix.
                        String priceWithoutPresent = "= " + NumberFormat.getInstance().format(app.getStoreItem(sku).price - (priceBenefit * countBenefit)) + "원";
                        priceWithoutPresentText.setText(priceWithoutPresent);
                    }
                }
            }
        });
    }

    // Checks whether the charm point top match is possible before buying.
    private void checkCharmMatch(){
        // The result decides whether the purchase proceeds along the useHeart route or stops with
        // a server message.
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        // The screen code is 1 for any selection except the second option row, which sends 5.
        int screen_code = 1;
        if( selectedIndex == 1 ){
            screen_code = 5;
        }

        Call<com.google.gson.JsonObject>
                call = apiService.createPurchase("matchCharmRateTop", UserInfo.stepCount, "check", screen_code, "");

        showLoading();
        call.enqueue(new ApiCallback(activity, "matchCharmRateTop") {
            // Switches the screen to the today_some item; bindItemDetails then loads the
            // today_some options. The dialog arguments are not used.
            private void showTodaySome(CustomDialog dialog, DialogAction action) {
                sku = "today_some";
                bindItemDetails();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                int match_Status = jsonObject.optInt("match_status");
                String matchedPartnersNum = jsonObject.optString("matched_partners_expected");

                // The expected partner count is saved before the status check, so it is stored
                // whether or not the purchase goes ahead.
                PurchasePrefs pPref = new PurchasePrefs(activity);
                pPref.savePref("matched_partners_expected", matchedPartnersNum);

                // Status 0 continues the purchase that launchStorePurchase or purchaseItem
                // started, choosing the route again from useHeart.
                if( match_Status == 0 ) {
                    if( useHeart ){
                        requestItemPurchase();
                    }
                    else {
                        ((MainActivity) activity).launchPurchaseFlow(sku);
                    }
                }
                else{
                    // With the first option row selected, the dialog offers a second button that
                    // switches to today_some. With any other row, the confirm button selects row 1
                    // again.
                    if(selectedIndex == 0) {
                        String button1_title = jsonObject.optString("btn1_title", "확인");
                        String button2_title = jsonObject.optString("btn2_title", "오늘의 썸 + 회원 소개받기");

                        new CustomDialog.Builder(context)
                                .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                                .content(jsonObject.optString("match_msg"))
                                .negativeText(button1_title)
                                .positiveText(button2_title)
                                .onPositive((dialog, action) -> {
                                    showTodaySome(dialog, action);
                                })
                                .show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(jsonObject.optString("match_msg"));
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                x1Layout.callOnClick();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Compares the heart balance with the cost of the current choice. If the balance is short it
     * sends the user to the heart page; otherwise it passes the request to checkBuyable.
     */
    private void checkHeartsAndBuy() {
        int hearts_to_buy_discounted = 9999;

        // The cost is the selected option's hearts_to_buy_discounted, or the catalogue
        // buyHeartCount when no option list has loaded, and 9999 when neither is available. For
        // example, a balance of 120 against an option costing 150 counts as short.
        if( selectedIndex > -1 ){
            JSONObject jItem = (JSONObject) items.get(selectedIndex);
            hearts_to_buy_discounted = jItem.optInt("hearts_to_buy_discounted", 9999);
        }
        else {
            StoreItem item = app.getStoreItem(sku);
            if (item != null) {
                hearts_to_buy_discounted = item.buyHeartCount;
            }
        }

        Logger.logError("hearts_to_buy_discounted : " + hearts_to_buy_discounted);
        if (UserInfo.progressStep < hearts_to_buy_discounted) {
            // In cash mode the navigation happens at once; in heart-only mode a dialog comes first
            // and its confirm button does the same navigation.
            if (showPrice) {
                Bundle args = new Bundle();
                args.putInt("from", position);
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.navigateToPage(7, args);
            } else {
                new CustomDialog.Builder(context)
                        .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                        .content("해당 아이템 구매시 필요한 하트가 부족합니다.\n하트를 충전해 주세요.")
                        .positiveTextRes(R.string.confirm)
                        .onPositive(new ButtonListener() {
                            @Override
                            public void onClick(CustomDialog dialog, DialogAction action) {
                                Bundle args = new Bundle();
                                args.putInt("from", position);
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.navigateToPage(7, args);

                            }
                        })
                        .show();
            }
        } else {
            checkBuyable();
        }
    }

    /**
     * Asks the server whether sku can be bought. It may show a confirm dialog for an extension or
     * an explanatory dialog, and otherwise proceeds directly along the route given by useHeart.
     */
    private void checkBuyable() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.checkItemOwned("checkBuyable_v2", UserInfo.stepCount, sku);

        tracker.logActivity("api", "r=checkBuyable_v2&user_no=" + UserInfo.stepCount + "&item_sku=" + sku);
        showLoading();
        call.enqueue(new ApiCallback(activity, "checkBuyable_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                final String msg;
                boolean available, extendExpDate;
                String button2;
                int goTo;

                // Missing fields count as false, and a missing message becomes "!".
                available = jsonObject.optBoolean("available", false);
                extendExpDate = jsonObject.optBoolean("extend_exp_date", false);
                msg = jsonObject.optString("message", "!");

                if (available) {
                    tracker.logActivity("api_response", "available : true");
                    // When the purchase would extend an existing expiry date, the user must
                    // confirm in a dialog that cannot be cancelled by tapping outside, and only
                    // the positive button continues the purchase.
                    if( extendExpDate ){
                        tracker.logActivity("api_response", "extend_exp_date : true");
                        new CustomDialog.Builder(context)
                                .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                                .content(msg)
                                .positiveTextRes(R.string.confirm)
                                .negativeTextRes(R.string.cancel)
                                .cancelable(false)
                                .onPositive(new ButtonListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, DialogAction action) {
                                        if(useHeart) {
                                            tracker.logActivity("variable","use_heart : true");
                                            purchaseItem();
                                        }
                                        else{
                                            tracker.logActivity("variable","use_heart : false");
                                            launchStorePurchase();
                                        }
                                    }
                                })
                                .positiveText("확인")
                                .show();
                    }
                    else {
                        // A visible event section sets AppState.isLoading, which
                        // requestItemPurchase forwards as its version flag.
                        if( event1Layout.getVisibility() == View.VISIBLE ){
                            AppState.isLoading = true;
                        }
                        tracker.logActivity("api_response", "extend_exp_date : false");
                        if(useHeart){
                            tracker.logActivity("variable","use_heart : true");
                            purchaseItem();
                        }
                        else {
                            tracker.logActivity("variable","use_heart : false");
                            launchStorePurchase();
                        }
                    }


                } else {
                    //구매불가
                    tracker.logActivity("api_response", "available : false");
                    // The optional second button appears only when the server sends a non-empty
                    // label. Its action navigates only for go_to 56 and only when the host is
                    // MainActivity; other values just close the dialog.
                    button2 = jsonObject.optString("button2", "");
                    goTo = jsonObject.optInt("go_to", 0);
                    CustomDialog.Builder builder = new CustomDialog.Builder(context)
                            .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                            .content(msg)
                            .positiveTextRes(R.string.confirm)
                            .cancelable(false)
                            .positiveText("확인");
                    if (!button2.equals("")) {
                        builder.negativeText(button2);
                        builder.onNegative(new ButtonListener() {
                            @Override
                            public void onClick(CustomDialog dialog, DialogAction action) {
                                if (goTo == 56) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("tab", 1);
                                    if (activity instanceof MainActivity) {
                                        MainActivity mainActivity = (MainActivity) activity;
                                        mainActivity.navigateToPage(5, bundle);
                                    }
                                }
                            }
                        });
                    }
                    builder.show();

                }
            }
        });
    }

    /**
     * Time of the last accepted ib_buy tap, in SystemClock.elapsedRealtime milliseconds.
     */
    private long lastClickTime = 0;

    /**
     * Reads sku from the arguments and clears the shared loading flag, then sets up the base
     * screen and binds the item. context is assigned before bindItemDetails because that method
     * uses it for dp conversion and font assets. bindItemDetails also writes to the view fields
     * assigned in initViews, so those must already be set before it is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView3 = inflater.inflate(R.layout.fragment_item_buy, container, false);

        if (getArguments() != null) {
            sku = getArguments().getString("sku");
        }

        // Clearing the flag here means an event state left from an earlier screen is not forwarded
        // by this screen's buy request unless checkBuyable sets it again.
        if (AppState.isLoading) {
            AppState.isLoading = false;
        }

        super.initFragment(rootView3, inflater, container);
        super.setTitle(getString(R.string.item_buy2));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setTabBarVisible(false);
        screenName = "ProductDetailFrag";

        tracker.logActivity("screen", "onCreateView ItemBuyFragment");

        context = getActivity();
        bindItemDetails();


        return rootView3;
    }

    /**
     * Shows the action bar again when AppState.isPaused is set on resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppState.isPaused) {
            setActionBarVisible(true);
        }
    }

    private LinearLayout showBenefitLayout;

    /**
     * Looks up every view this screen writes to and wires the click listeners. It then starts
     * loadMyProfile, whose callback writes to myHeartCountText, the event views and the star
     * views, so those lookups must come first.
     */
    @Override
    public void initViews(View v) {
        scrollView = (ScrollView) v.findViewById(R.id.base_scroll);

        iconImage = (ImageView) v.findViewById(R.id.iv_icon);
        nameText = (TextView) v.findViewById(R.id.tv_name);
        funcText = (TextView) v.findViewById(R.id.tv_func);
        priceText = (TextView) v.findViewById(R.id.tv_price);
        buyHeartCountText = (TextView) v.findViewById(R.id.tv_buy_heart_cnt);
        myHeartCountText = (TextView) v.findViewById(R.id.tv_my_heart_cnt);
        descriptionText = (TextView) v.findViewById(R.id.tv_description);
        heartBuyButton = (TextView) v.findViewById(R.id.tv_heart_buy);
        bottomLikeLayout = (LinearLayout) v.findViewById(R.id.LL_bottom_for_like_30_90);

        heartBuyLayout = (RelativeLayout) v.findViewById(R.id.RL_heart_buy);
        multipleChoiceLayout = (LinearLayout) v.findViewById(R.id.LL_multiple_choice);
        x1Layout = (LinearLayout) v.findViewById(R.id.LL_x_1);
        x2Layout = (LinearLayout) v.findViewById(R.id.LL_x_2);
        x3Layout = (LinearLayout) v.findViewById(R.id.LL_x_3);
        event1Text = (AnyTextView) v.findViewById(R.id.ATV_event_1);
        event1Layout = (LinearLayout) v.findViewById(R.id.LL_event_1);
        event1TagText = (AnyTextView) v.findViewById(R.id.ATV_event_1_tag);

        cashX1Layout = (LinearLayout) v.findViewById(R.id.LL_cash_x_1);
        cashX2Layout = (LinearLayout) v.findViewById(R.id.LL_cash_x_2);
        cashX3Layout = (LinearLayout) v.findViewById(R.id.LL_cash_x_3);
        heartX1Layout = (LinearLayout) v.findViewById(R.id.LL_heart_x_1);
        heartX2Layout = (LinearLayout) v.findViewById(R.id.LL_heart_x_2);
        heartX3Layout = (LinearLayout) v.findViewById(R.id.LL_heart_x_3);

        compareListLayout = (LinearLayout) v.findViewById(R.id.base_compare_list);
        addDescLayout = (LinearLayout) v.findViewById(R.id.lly_add_desc);
        
        pricePerPartnerX1 = (AnyTextView) v.findViewById(R.id.TV_price_per_partner_x_1);
        pricePerPartnerX2 = (AnyTextView) v.findViewById(R.id.TV_price_per_partner_x_2);
        pricePerPartnerX3 = (AnyTextView) v.findViewById(R.id.TV_price_per_partner_x_3);

        // star info section
        starInfoLayout = (LinearLayout) v.findViewById(R.id.LL_star_info_container);
        starLevelText = (AnyTextView) v.findViewById(R.id.ATV_starLevel);
        benefitWorthText = (AnyTextView) v.findViewById(R.id.ATV_benefit_worth);
        benefitAmountMsgText = (AnyTextView) v.findViewById(R.id.ATV_benefit_amount_msg);
        productTitleText = (AnyTextView) v.findViewById(R.id.ATV_product_title);
        presentTitleText = (AnyTextView) v.findViewById(R.id.ATV_present_title);
        productPriceText = (AnyTextView) v.findViewById(R.id.ATV_product_price);
        presentPriceText = (AnyTextView) v.findViewById(R.id.ATV_present_price);
        priceWithoutPresentText = (AnyTextView) v.findViewById(R.id.ATV_price_without_present);
        showBenefitLayout = (LinearLayout) v.findViewById(R.id.LL_show_benefit);

        // The dialog's window size is set after show(). Its width is the screen width passed
        // through dpToPx, minus 6dp converted the same way.
        showBenefitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new StarLevelDialog(activity, 6);
                dialog.show();
                dialog.getWindow().setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(activity, 6), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        ifKeepFailLayout = (LinearLayout) v.findViewById(R.id.LL_if_keep_fail);
        priceDetailText = (AnyTextView) v.findViewById(R.id.ATV_price_detail);
        ifKeepFailText = (AnyTextView) v.findViewById(R.id.ATV_if_keep_fail);
        firstPeriodText = (AnyTextView) v.findViewById(R.id.ATV_first_period);
        secondPeriodText = (AnyTextView) v.findViewById(R.id.ATV_second_period);
        gift150Text = (AnyTextView) v.findViewById(R.id.ATV_gift_heart_150);
        gift300Text = (AnyTextView) v.findViewById(R.id.ATV_gift_heart_300);
        heartTotalText = (AnyTextView) v.findViewById(R.id.ATV_heart_total);
        worth56800Text = (AnyTextView) v.findViewById(R.id.ATV_worth_56800);
        worth20900Text = (AnyTextView) v.findViewById(R.id.ATV_worth_20900);
        worth35900Text = (AnyTextView) v.findViewById(R.id.ATV_worth_35900);
        discountRateX1 = (AnyTextView) v.findViewById(R.id.TV_discount_rate_x_1);
        discountRateX2 = (AnyTextView) v.findViewById(R.id.TV_discount_rate_x_2);
        discountRateX3 = (AnyTextView) v.findViewById(R.id.TV_discount_rate_x_3);

        heartFromX1 = (AnyTextView) v.findViewById(R.id.TV_heart_from_x_1);
        heartFromX2 = (AnyTextView) v.findViewById(R.id.TV_heart_from_x_2);
        heartFromX3 = (AnyTextView) v.findViewById(R.id.TV_heart_from_x_3);
        heartToX1 = (AnyTextView) v.findViewById(R.id.TV_heart_to_x_1);
        heartToX2 = (AnyTextView) v.findViewById(R.id.TV_heart_to_x_2);
        heartToX3 = (AnyTextView) v.findViewById(R.id.TV_heart_to_x_3);

        // One listener instance serves all three option rows and tells them apart by comparing the
        // clicked view.
        ItemOptionClickListener itemOptionClickListener = new ItemOptionClickListener();
        x1Layout.setOnClickListener(itemOptionClickListener);
        x2Layout.setOnClickListener(itemOptionClickListener);
        x3Layout.setOnClickListener(itemOptionClickListener);

        infoText1 = (AppCompatTextView) v.findViewById(R.id.TV_info_1);
        infoText5 = (AppCompatTextView) v.findViewById(R.id.TV_info_5);
        infoText2 = (AppCompatTextView) v.findViewById(R.id.TV_info_2);
        infoText3 = (AppCompatTextView) v.findViewById(R.id.TV_info_3);
        infoText4 = (AppCompatTextView) v.findViewById(R.id.TV_info_4);
        descriptionView = (AnyTextView) v.findViewById(R.id.txt_description);

        TextView comtReview = (TextView) v.findViewById(R.id.txtCoupleReview);
        comtReview.setText(Html.fromHtml("<u>" + "커플성공 리뷰 보기" + "</u>"));


        // The two buy buttons and the review link are routed to this fragment's onClick.
        v.findViewById(R.id.ib_heart_buy).setOnClickListener(this);
        v.findViewById(R.id.ib_buy).setOnClickListener(this);
        v.findViewById(R.id.btn_purchase).setOnClickListener(this);
        v.findViewById(R.id.txtCoupleReview).setOnClickListener(this);

        loadMyProfile();
    }

    /**
     * Looks up the catalogue entry for sku and fills the whole screen from it. The steps are the
     * price and heart layout chosen by showPrice, the styled description, the per-family
     * promotional sections, and the option list load. It runs again whenever sku changes through
     * showTodaySome, the btn_purchase tap, or a result_value 9 dialog.
     */
    private void bindItemDetails() {
        StoreItem item = null;

        if( sku != null ) {
            tracker.logActivity("variable", "m_strSku : " + sku);
            item = app.getStoreItem(sku);
            if( item != null ) {
                tracker.logActivity("variable", "item : " + item.sku);

                // sku is replaced by the catalogue entry's own sku, so later checks and requests
                // use that form.
                sku = app.getStoreItem(sku).sku;
                showPrice = item.showPrice;
                Logger.logError("show_price : " + showPrice);
                Logger.logError("ItemBuyFragment : onCreateView");
                Logger.logError("m_strSku : " + sku);
            }
        }
        else{
            tracker.logActivity("variable", "m_strSku : null");
            Bundle args = new Bundle();
            args.putInt("tab", 1);
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.navigateToPage(5, args);
        }

        // A missing catalogue entry navigates to page 5 with tab 1 and skips all the view binding
        // below.
        if( item == null ) {
            tracker.logActivity("variable", "item : null");
            Bundle args = new Bundle();
            args.putInt("tab", 1);
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.navigateToPage(5, args);
        }
        else {
            iconImage.setImageResource(app.getItemIcon(item.sku));

            Log.i("SomeDay", "item.name = " + item.name);
            nameText.setText(item.name);
            // The balance is formatted from the shared UserInfo.progressStep, which loadMyProfile
            // and the purchase callbacks keep up to date.
            String targetStr = String.valueOf(UserInfo.progressStep);
            funcText.setText(item.function);

            if (showPrice) {
                // The heart button area is 120dp wide in cash mode and 133dp in heart-only mode;
                // requestLayout applies the changed width.
                heartBuyLayout.getLayoutParams().width = ScreenUtils.dpToPx(context, 120);
                heartBuyLayout.requestLayout();
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(AppUtils.formatWithCommas(item.price + "") + getString(R.string.currency_unit));
                buyHeartCountText.setText(String.format(getString(R.string.buy_heart_cnt_text_format), NumberFormat.getInstance().format(item.buyHeartCount)));
                myHeartCountText.setText(String.format(getString(R.string.my_heart_cnt_text_format), formatNumber(targetStr)));
                myHeartCountText.setVisibility(View.VISIBLE);
                // The button reads as a charge prompt when the balance is below the catalogue
                // heart cost; an option click later compares against that option's cost instead.
                if (UserInfo.progressStep < item.buyHeartCount) {
                    heartBuyButton.setText(R.string.heart_charge);
                } else {
                    heartBuyButton.setText("하트로 구매하기");
                }
                heartBuyButton.setBackgroundResource(R.drawable.bg_green_btn);
                rootView3.findViewById(R.id.ib_heart_buy).setVisibility(View.VISIBLE);
                rootView3.findViewById(R.id.ib_heart_buy).setOnClickListener(this);
                ((AnyTextView) rootView3.findViewById(R.id.tv_buy)).setText("구매하기");
                cashX1Layout.setVisibility(View.VISIBLE);
                cashX2Layout.setVisibility(View.VISIBLE);
                cashX3Layout.setVisibility(View.VISIBLE);
                heartX1Layout.setVisibility(View.GONE);
                heartX2Layout.setVisibility(View.GONE);
                heartX3Layout.setVisibility(View.GONE);
            } else {
                heartBuyLayout.getLayoutParams().width = ScreenUtils.dpToPx(context, 133);
                heartBuyLayout.requestLayout();
                priceText.setVisibility(View.GONE);
                buyHeartCountText.setText(String.format(getString(R.string.use_heart_amount_format), NumberFormat.getInstance().format(item.buyHeartCount)));
                myHeartCountText.setVisibility(View.GONE);
                heartBuyButton.setText(String.format(getString(R.string.my_heart_cnt_text_format_without_bracket), formatNumber(targetStr)));
                heartBuyButton.setBackgroundResource(R.drawable.xml_shape_rectangle_gray);
                // In heart-only mode the separate heart button is made invisible and its listener
                // is removed, so only ib_buy starts a purchase.
                rootView3.findViewById(R.id.ib_heart_buy).setVisibility(View.INVISIBLE);
                rootView3.findViewById(R.id.ib_heart_buy).setOnClickListener(null);
                ((AnyTextView) rootView3.findViewById(R.id.tv_buy)).setText("하트로 구매하기");
                cashX1Layout.setVisibility(View.GONE);
                cashX2Layout.setVisibility(View.GONE);
                cashX3Layout.setVisibility(View.GONE);
                heartX1Layout.setVisibility(View.VISIBLE);
                heartX2Layout.setVisibility(View.VISIBLE);
                heartX3Layout.setVisibility(View.VISIBLE);
            }

            // The description is styled in one of three ways. With descriptionColoringPart, each
            // [from, to) pair gets the item colour and each phrase in descriptionBoldArray gets
            // the bold font at its first occurrence. With descriptionHasAnotherColor, the
            // grey/colour/grey split is used. Otherwise the text is plain. For example, the pair
            // [3,7] colours characters 3 to 6.
            try {
                if (item.descriptionColoringPart != null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder((CharSequence) item.description);
                    for (int i = 0; i < item.descriptionColoringPart.length(); i++) {
                        JSONArray value = item.descriptionColoringPart.optJSONArray(i);
                        int from = value.optInt(0, 0);
                        int to = value.optInt(1, 0);
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#" + item.descriptionAnotherColorValue)), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    String strFont = "NotoSansKR-Bold-Hestia.otf";
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/" + strFont);

                    // descriptionBoldArray is read only in this branch and must be non-null
                    // whenever descriptionColoringPart is present.
                    for (int i = 0; i < item.descriptionBoldArray.length(); i++) {
                        String bold_part = item.descriptionBoldArray.optString(i);
                        builder.setSpan(new CustomTypefaceSpan("", tf), item.description.indexOf(bold_part), item.description.indexOf(bold_part) + bold_part.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    descriptionText.setText(builder);


                } else if(item.descriptionHasAnotherColor){
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(AppUtils.createStyledText(item.description.substring(0, item.descriptionAnotherColorBeginIndex), Typeface.NORMAL, Color.parseColor("#a0a0a0"), AppUtils.dpToPixels(getResources(), 13)));
                    builder.append(AppUtils.createStyledText(item.description.substring(item.descriptionAnotherColorBeginIndex, item.descriptionAnotherColorEndIndex), Typeface.NORMAL, Color.parseColor("#" + item.descriptionAnotherColorValue), AppUtils.dpToPixels(getResources(), 13)));
                    builder.append(AppUtils.createStyledText(item.description.substring(item.descriptionAnotherColorEndIndex, item.description.length()), Typeface.NORMAL, Color.parseColor("#a0a0a0"), AppUtils.dpToPixels(getResources(), 13)));
                    descriptionText.setText(builder);
                } else{
                    descriptionText.setText(item.description);
                }

            }
            catch (Exception e){
                Logger.logException(e);
                e.printStackTrace();
            }



            // All three promotional sections are hidden first, so switching sku on the same screen
            // does not leave a section from the previous item visible.
            noMissRewardLayout = (LinearLayout) rootView3.findViewById(R.id.LL_no_miss_reward);
            noMissRewardLayout.setVisibility(View.GONE);
            bottomLikeLayout.setVisibility(View.GONE);
            ifKeepFailLayout.setVisibility(View.GONE);
            // The gift heart section is shown only for like_30 or like_90 skus when
            // UserInfo.genderCode is 1.
            if ((item.sku.contains("like_30") || item.sku.contains("like_90")) && UserInfo.genderCode == 1) {

                // gift hearts shown for like_30 / like_90

                bottomLikeLayout.setVisibility(View.VISIBLE);
                String strFont = "NanumPen.ttf";
                Typeface tf0 = Typeface.createFromAsset(activity.getAssets(), "font/" + strFont);
                infoText1.setTypeface(tf0);
                ifKeepFailText.setTypeface(tf0);

                strFont = "NotoSansKR-Bold-Hestia.otf";
                Typeface tf1 = Typeface.createFromAsset(activity.getAssets(), "font/" + strFont);
                strFont = "NotoSansKR-Light-Hestia.otf";
                Typeface tf2 = Typeface.createFromAsset(activity.getAssets(), "font/" + strFont);
                CustomTypefaceSpan typefaceSpan1 = new CustomTypefaceSpan("", tf1);
                CustomTypefaceSpan typefaceSpan2 = new CustomTypefaceSpan("", tf2);
                String gift1, gift2, gift3, worth56800, worth20900, worth35900;
                // like_30 shows gifts of 150, 300 and 450 hearts; any other sku reaching this
                // branch (like_90) shows 300, 600 and 900, with larger worth values to match.
                if( item.sku.contains("like_30") ) {
                    firstPeriodText.setText(R.string.popup_second_free);
                    secondPeriodText.setText(R.string.popup_4th_free);
                    gift1 = "150"; gift2 = "300"; gift3 = "450";
                    worth20900 = "20,900"; worth35900 = "35,900"; worth56800 = "56,800";
                }
                else {
                    firstPeriodText.setText(R.string.popup_first_free);
                    secondPeriodText.setText(R.string.popup_second_free);
                    gift1 = "300"; gift2 = "600"; gift3 = "900";
                    worth20900 = "35,900"; worth35900 = "68,900"; worth56800 = "104,800";
                }

                String gift = String.format(getString(R.string.popup_gift_heart_150), gift1);
                SpannableStringBuilder builder = new SpannableStringBuilder(gift);
                // The spans use fixed character offsets into the formatted resource string, so
                // they must change together with that string's wording. An end offset past the
                // string's length makes setSpan throw, and this code is outside the try block.
                builder.setSpan(typefaceSpan2, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan1, 3, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan2, 8, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                gift150Text.setText(builder);

                String gift2_ = String.format(getString(R.string.popup_gift_heart_300), gift2);
                builder = new SpannableStringBuilder(gift2_);
                builder.setSpan(typefaceSpan2, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan1, 3, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan2, 8, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                gift300Text.setText(builder);
                
                String total = String.format(getString(R.string.popup_gift_heart_450_total), gift3);
                builder = new SpannableStringBuilder(total);
                builder.setSpan(typefaceSpan2, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan1, 3, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan2, 10, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                heartTotalText.setText(builder);

                String txt = String.format(getString(R.string.popup_20900_worth), worth20900);
                Logger.logDebug("txt : " + txt);
                Logger.logDebug("txt.length() : " + txt.length());
                builder = new SpannableStringBuilder(txt);
                builder.setSpan(typefaceSpan2, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan1, 1, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan2, 8, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                worth20900Text.setText(builder);

                String worth35900_ = String.format(getString(R.string.popup_35900_worth), worth35900);
                builder = new SpannableStringBuilder(worth35900_);
                builder.setSpan(typefaceSpan2, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan1, 1, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(typefaceSpan2, 8, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                worth35900Text.setText(builder);

                String worth56800_ = String.format(getString(R.string.popup_56800_worth), worth56800);
                builder = new SpannableStringBuilder(worth56800_);
                builder.setSpan(typefaceSpan2, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The bold and blue range ends at 10, or at 11 for like_90, because "104,800" is
                // one character longer than "56,800".
                int max_ = 10;
                if( item.sku.contains("like_90") ) max_ = 11;
                builder.setSpan(typefaceSpan1, 1, max_, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#41beff")), 1, max_, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(typefaceSpan2, 10, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                worth56800Text.setText(builder);

                // The resource string must be at least 53 characters long; characters 22 to 52 are
                // shown in red between two grey parts.
                String freePrice = getString(R.string.like_30_90_give_for_free_1);
                infoText2.setText(AppUtils.createStyledText(freePrice.substring(0, 22), Typeface.NORMAL, Color.parseColor("#a0a0a0"), AppUtils.dpToPixels(getResources(), 13)));
                infoText2.append(AppUtils.createStyledText(freePrice.substring(22, 53), Typeface.NORMAL, Color.parseColor("#ff1e1d"), AppUtils.dpToPixels(getResources(), 13)));
                infoText2.append(AppUtils.createStyledText(freePrice.substring(53, freePrice.length()), Typeface.NORMAL, Color.parseColor("#a0a0a0"), AppUtils.dpToPixels(getResources(), 13)));

                infoText3.setText(R.string.like_30_90_give_for_free_2);
                infoText4.setText(R.string.like_30_90_give_for_free_3);
                // The day count is 90 for like_90 and 30 otherwise; infoText4 is filled and then
                // hidden.
                if( item.sku.contains("like_90") ) {
                    infoText5.setText(String.format(getString(R.string.like_30_90_free_for_days), 90));
                    infoText4.setText(String.format(getString(R.string.like_30_90_give_for_free_3), 90));
                }
                else{
                    infoText5.setText(String.format(getString(R.string.like_30_90_free_for_days), 30));
                    infoText4.setText(String.format(getString(R.string.like_30_90_give_for_free_3), 30));
                }
                infoText4.setVisibility(View.GONE);

                ifKeepFailLayout.setVisibility(View.VISIBLE);
            } else if (item.sku.contains("no_miss") && UserInfo.genderCode == 1) {
                noMissRewardLayout.setVisibility(View.VISIBLE);
                AnyTextView tv_noMissText1 = (AnyTextView) rootView3.findViewById(R.id.ATV_no_miss_reward_text1);
                AnyTextView tv_noMissText2 = (AnyTextView) rootView3.findViewById(R.id.ATV_no_miss_reward_text2);
                AnyTextView tv_noMissText3 = (AnyTextView) rootView3.findViewById(R.id.ATV_no_miss_reward_text3);
                tv_noMissText1.setText(AppUtils.createStyledText(getString(R.string.no_miss_reward_text1_1), Typeface.NORMAL, Color.parseColor("#323232"), AppUtils.dpToPixels(getResources(), 25)));
                tv_noMissText1.append(AppUtils.createStyledText(getString(R.string.no_miss_reward_text1_2), Typeface.NORMAL, Color.parseColor("#ff1e1d"), AppUtils.dpToPixels(getResources(), 32)));
                tv_noMissText1.append(AppUtils.createStyledText(getString(R.string.no_miss_reward_text1_3), Typeface.NORMAL, Color.parseColor("#323232"), AppUtils.dpToPixels(getResources(), 25)));
                tv_noMissText2.setText(getString(R.string.no_miss_reward_text2));
                tv_noMissText3.setText(getString(R.string.no_miss_reward_text3));

                AnyTextView tv_noMissInfo1 = (AnyTextView) rootView3.findViewById(R.id.ATV_no_miss_reward_info1);
                AnyTextView tv_noMissInfo2 = (AnyTextView) rootView3.findViewById(R.id.ATV_no_miss_reward_info2);
                tv_noMissInfo1.setText(AppUtils.createStyledText(getString(R.string.no_miss_reward_info1_1), Typeface.NORMAL, Color.parseColor("#a0a0a0"), AppUtils.dpToPixels(getResources(), 13)));
                tv_noMissInfo1.append(AppUtils.createStyledText(getString(R.string.no_miss_reward_info1_2), Typeface.NORMAL, Color.parseColor("#ff1e1d"), AppUtils.dpToPixels(getResources(), 13)));
                tv_noMissInfo1.append(AppUtils.createStyledText(getString(R.string.no_miss_reward_info1_3), Typeface.NORMAL, Color.parseColor("#a0a0a0"), AppUtils.dpToPixels(getResources(), 13)));
                tv_noMissInfo2.setText(getString(R.string.no_miss_reward_info2));
            }

            item1Text = (AnyTextView) rootView3.findViewById(R.id.ATV_item_1);
            item2Text = (AnyTextView) rootView3.findViewById(R.id.ATV_item_2);
            item3Text = (AnyTextView) rootView3.findViewById(R.id.ATV_item_3);
            denominator1Text = (AnyTextView) rootView3.findViewById(R.id.ATV_denominator_1);
            denominator2Text = (AnyTextView) rootView3.findViewById(R.id.ATV_denominator_2);
            denominator3Text = (AnyTextView) rootView3.findViewById(R.id.ATV_denominator_3);
            
            // Power search items for gender code 2 relabel the three option rows as 30, 60 and 90
            // days, each priced per month.
            if (item.sku.contains("power_search") && UserInfo.genderCode == 2) {
                item1Text.setText("30일");
                item2Text.setText("60일");
                item3Text.setText("90일");
                denominator1Text.setText(" / 월");
                denominator2Text.setText(" / 월");
                denominator3Text.setText(" / 월");
            }


            // The option block stays hidden until updatePriceTexts shows it after one of the loads
            // below succeeds.
            multipleChoiceLayout.setVisibility(View.GONE);
            
            // items with several purchase options load their option list
            if (item.sku.contains("today_some")) {
                loadTodaySomeProducts();
            }
            else if (item.sku.contains("charm_point_top")) {
                loadCharmPointTopProducts();
            }
            else if (item.sku.contains("power_search_30_day")) {
                loadPowerSearchProducts();
            }
            else{
                multipleChoiceLayout.setVisibility(View.GONE);
            }

        }

        // This runs even when no catalogue entry was found; it has its own check that sku starts
        // with like_once.
        loadLikeOnceCompare();
    }

    /**
     * Loads the charm_point_top option list the same way loadPowerSearchProducts does, using a
     * different action name, and selects row 1.
     */
    private void loadCharmPointTopProducts(){
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.getRecommendCount("loadCharmPointTopProducts", UserInfo.stepCount);

        showLoading();
        call.enqueue(new ApiCallback(activity, "loadCharmPointTopProducts") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);
                resetDismissTimer();

                selectedIndex = 0;
                items = new ArrayList();
                JSONArray jsonArray = jsonObject.optJSONArray("list_data");
                // Each entry is stored as is; ItemOptionClickListener reads sku, price, title,
                // description and heart counts from it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemInfo = jsonArray.optJSONObject(i);
                    items.add(itemInfo);
                }
                updatePriceTexts();

                x1Layout.callOnClick();
            }
        });
    }

    // Fills the option rows with prices, heart counts and discount rates of the loaded products.
    private void updatePriceTexts(){
        // Cash mode writes only the per-partner prices. Heart mode writes both the original and
        // the discounted heart counts for rows 2 and 3, but only the discounted count for row 1.
        if (showPrice) {
            pricePerPartnerX1.setText(((JSONObject) items.get(0)).optString("price_per_partner"));
            pricePerPartnerX2.setText(((JSONObject) items.get(1)).optString("price_per_partner"));
            if (items.size() >= 3) {
                pricePerPartnerX3.setText(((JSONObject) items.get(2)).optString("price_per_partner"));
            }
        } else {
            heartToX1.setText(((JSONObject) items.get(0)).optString("hearts_to_buy_discounted") + "개");
            heartFromX2.setText(((JSONObject) items.get(1)).optString("hearts_to_buy") + "개");
            heartToX2.setText(((JSONObject) items.get(1)).optString("hearts_to_buy_discounted") + "개");
            if (items.size() >= 3) {
                heartFromX3.setText(((JSONObject) items.get(2)).optString("hearts_to_buy") + "개");
                heartToX3.setText(((JSONObject) items.get(2)).optString("hearts_to_buy_discounted") + "개");
            }
        }

        String discountRate1 = ((JSONObject) items.get(0)).optString("discount_rate");
        // An empty discount rate makes the badge INVISIBLE rather than GONE, so the row keeps its
        // layout space.
        if (discountRate1.equals("")) {
            discountRateX1.setVisibility(View.INVISIBLE);
        } else {
            discountRateX1.setVisibility(View.VISIBLE);
            discountRateX1.setText(discountRate1);
        }
        String discountRate2 = ((JSONObject) items.get(1)).optString("discount_rate");
        if (discountRate2.equals("")) {
            discountRateX2.setVisibility(View.INVISIBLE);
        } else {
            discountRateX2.setVisibility(View.VISIBLE);
            discountRateX2.setText(discountRate2);
        }
        // Row 3 is shown only when at least three entries loaded; with two entries it is GONE,
        // which is why loadTodaySomeProducts checks its visibility before clicking it.
        if (items.size() >= 3) {
            x3Layout.setVisibility(View.VISIBLE);
            String discountRate3 = ((JSONObject) items.get(2)).optString("discount_rate");
            if (discountRate3.equals("")) {
                discountRateX3.setVisibility(View.INVISIBLE);
            } else {
                discountRateX3.setVisibility(View.VISIBLE);
                discountRateX3.setText(discountRate3);
            }
        } else {
            x3Layout.setVisibility(View.GONE);
        }
        multipleChoiceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Handles the heart button, the main buy button, the like_30_day promotion button and the
     * review link. Both buy paths set useHeart before starting the check chain, and that chain
     * reads it later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_heart_buy:
                tracker.logActivity("btn", "ib_heart_buy");
                // The separate heart button always takes the heart route, whatever showPrice
                // holds.
                useHeart = true;
                checkHeartsAndBuy();
                break;
            case R.id.ib_buy:
                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                // Example: taps at 5000ms and 5600ms are 600ms apart, so the second one returns
                // before it reaches here and the timestamp is not updated.
                lastClickTime = SystemClock.elapsedRealtime();
                tracker.logActivity("btn", "ib_buy");
                String _skuStr = TextValidator.removeMarkers(sku);

                if (showPrice) {
                    tracker.logActivity("variable", "show_price true");
                    // The analytics event name is built from the sku with markers removed plus a
                    // "_cash" suffix, or "_heart" in the branch below.
                    app.analytics.logEvent("click_buy_" + _skuStr + "_cash", null);

                    useHeart = false;
                    checkBuyable();
                }
                else {
                    tracker.logActivity("variable", "show_price false");
                    app.analytics.logEvent("click_buy_" + _skuStr + "_heart", null);

                    useHeart = true;
                    checkHeartsAndBuy();
                }
                break;


            case R.id.btn_purchase:
                addDescLayout.setVisibility(View.GONE);
                // Switches the screen to like_30_day. The scroll to the top is posted so it runs
                // after the current layout pass, and bindItemDetails then rebinds every section
                // for the new sku.
                sku = "like_30_day";
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {                             //맨 위 이동
                        scrollView.scrollTo(0, 0);
                    }
                });
                bindItemDetails();
                break;

            case R.id.txtCoupleReview:
                Intent intent = new Intent(activity, CoupleReviewContainer.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Applies an option row choice. It clears all three highlights, sets selectedIndex from the
     * clicked row, updates the heart cost and the buy button text, copies sku, price, title and
     * description from the matching items entry, and highlights the clicked row. It needs items to
     * hold an entry at that row's index.
     */
    private class ItemOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            x1Layout.setBackground(null);
            x2Layout.setBackground(null);
            x3Layout.setBackground(null);
            // Row 1 always hides the price detail text. Rows 2 and 3 show it only in cash mode,
            // using the power_search month strings for power_search skus and the partner-count
            // strings for other skus.
            if (view == x1Layout) {
                selectedIndex = 0;
                priceDetailText.setText("");
                priceDetailText.setVisibility(View.GONE);
            } else if (view == x2Layout) {
                selectedIndex = 1;
                if (showPrice) {
                    priceDetailText.setVisibility(View.VISIBLE);
                    int id = R.string.five_partners_price;
                    if (sku.contains("power_search")) {
                        id = R.string.two_month_price;
                    }
                    priceDetailText.setText(String.format(activity.getString(id), ((JSONObject) items.get(selectedIndex)).optString("price_per_partner")));
                }
            } else if (view == x3Layout) {
                selectedIndex = 2;
                if (showPrice) {
                    priceDetailText.setVisibility(View.VISIBLE);
                    int id = R.string.ten_partners_price;
                    if (sku.contains("power_search")) {
                        id = R.string.three_month_price;
                    }
                    priceDetailText.setText(String.format(activity.getString(id), ((JSONObject) items.get(selectedIndex)).optString("price_per_partner")));
                }
            }

            // A missing hearts_to_buy_discounted reads as 0 here, which makes the cash-mode button
            // read as a purchase for any non-negative balance.
            int hearts_to_buy_discounted = ((JSONObject) items.get(selectedIndex)).optInt("hearts_to_buy_discounted");
            if (showPrice) {
                buyHeartCountText.setText(String.format(activity.getString(R.string.buy_heart_cnt_text_format), NumberFormat.getInstance().format(hearts_to_buy_discounted)));
                if (UserInfo.progressStep < hearts_to_buy_discounted) {
                    heartBuyButton.setText(R.string.heart_charge);
                } else {
                    heartBuyButton.setText("하트로 구매하기");
                }
            } else {
                buyHeartCountText.setText(String.format(activity.getString(R.string.use_heart_amount_format), NumberFormat.getInstance().format(hearts_to_buy_discounted)));
            }

            // sku changes to the option's own sku here, so every later purchase call and every sku
            // check, including the ones in loadTodaySomeProducts' later selection blocks, sees the
            // option value.
            sku = ((JSONObject) items.get(selectedIndex)).optString("sku");
            priceText.setText(((JSONObject) items.get(selectedIndex)).optString("price"));
            nameText.setText(((JSONObject) items.get(selectedIndex)).optString("title"));
            funcText.setText(((JSONObject) items.get(selectedIndex)).optString("description"));
            // For power_search options the description is re-styled from the new sku's catalogue
            // entry, whose highlighted range may differ.
            if (sku.contains("power_search")) {
                updateDescriptionText();
            }
            
            view.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_red_out);
        }
    }


}
