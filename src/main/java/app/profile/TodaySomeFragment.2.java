package app.profile;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.util.AutoScrollViewPager;
import com.peldavio.someday.widget.AnyTextView;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.UserInfo;
import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import lib.Controller;
import app.text.TextRecord;
import network.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import model.StoreItem;

/**
 * Today screen: binds the header views, the banner dots and the customer-service block, applies
 * server-sent text settings, and runs the notice-count and recommend-item requests.
 */
public class TodaySomeFragment extends BaseFragment implements View.OnClickListener, ScreenUtils.Callback {

    private int currentLevel = 0;
    private int bannerIndex = 0;
    private RelativeLayout bannerContainer;
    private LinearLayout containerLayout;
    private View headerView;
    private View footerView;
    private TextView countdownView = null;
    private int columnCount = 1;
    private int bannerCount = 0;
    private StringBuilder headerBuilder = null;
    private SpannableStringBuilder countdownText = null;
    private boolean autoRefresh = true;
    private LinearLayout holdingRoot;
    private LinearLayout contentLayout;
    private LinearLayout holdingExtraLayout;
    private LinearLayout bannerLayout;

    private boolean holding = false;

    private ViewStub idealTypeItemStub;
    private ViewStub likeFilterStub;
    private LinearLayout bottomContainer;

    private ArrayList<CardItem> cardItems;
    private boolean csShown = false;
    private boolean isLoading = false;
    private int cardLimit = 0;
    private ImageButton prevButton;
    private int bottomOffset;
    private AnyTextView csTextView2;
    private TextView bottomMessageView;

    private ArrayList indicatorInfos;
    private ArrayList itemList;
    private ArrayList viewList;
    private ArrayList dataList;
    private ArrayList extraList;
    private ArrayList pageViews;
    private ArrayList dotViews;
    private int offsetX;
    private int offsetY;
    private int accentColor;
    private int bannerCount2;
    private AutoScrollViewPager bannerPager;
    private LinearLayout filterLayout;
    private TextView dateText;
    private TextView countText;
    private TextView infoText;
    private View topView;
    private View bottomView;
    private String headerTitle;
    private String headerMessage;
    private AnyTextView csTextView1;
    private AnyTextView labelView1;
    private AnyTextView labelView2;
    private AnyTextView labelView3;
    private AnyTextView labelView4;
    private AnyTextView labelView5;
    private Controller controller;
    private Handler handler;
    private ViewStub bannerStub;
    private ViewStub adStub;
    private ViewStub dot3Stub;
    private ViewStub dot4Stub;
    private ViewStub dot5Stub;
    private ViewStub csStub;
    private ViewStub dot7Stub;
    private ViewStub dot8Stub;
    private ViewStub dot9Stub;
    private ViewStub dot10Stub;
    private ViewStub dot11Stub;
    private ViewStub dot12Stub;
    private ViewStub dot13Stub;
    private ViewStub dot14Stub;
    private ViewStub dialogStub;
    private String banner1TitleRaw = "";
    private String banner1Text = "";
    private String banner2TitleRaw = "";
    private String banner2Text = "";
    private boolean isRefreshing = false;
    private int pageIndex = 0;
    private int scrollPosition = 0;
    private int selectedIndex = 0;


    private void bindViews(View view) {
        filterLayout = view.findViewById(R.id.lly_today_date);
        dateText = view.findViewById(R.id.tv_today_date);
        countText = view.findViewById(R.id.tv_remain_time);
        likeFilterStub = view.findViewById(R.id.LL_like_filter_container_stub);
        idealTypeItemStub = view.findViewById(R.id.LL_ideal_type_item_stub);

        if (UserInfo.scoreValue == 3)
        {
            // A ViewStub loses its parent once inflated, and inflating it again throws. The parent
            // check lets this method run again on the same view.
            if (((ViewStub)view.findViewById(R.id.ll_area_holding_stub)).getParent() != null)
            {
                ((ViewStub)view.findViewById(R.id.ll_area_holding_stub)).inflate();
            }
            bannerContainer2 = view.findViewById(R.id.ll_area_holding);
            TextView duration1 = view.findViewById(R.id.tv_holding_duration_01);
            TextView duration2 = view.findViewById(R.id.tv_holding_duration_02);
            ImageButton cancelButton = view.findViewById(R.id.ib_cancel_holding);
            cancelButton.setOnClickListener(this);
            // The start date is read as yyyy-MM-dd and shown as yyyy.MM.dd.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat formatter2 = new SimpleDateFormat("yyyy.MM.dd");
            try {
                Date startDate = formatter.parse(UserInfo.genderText);
                String formattedStartDate = formatter2.format(startDate);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                // The end date is the start plus the day count in emailText. A value of "7" shows
                // "7일간" with an end date seven days after the start.
                calendar.add(Calendar.DATE, Integer.parseInt(UserInfo.emailText));
            
                Date endDate = calendar.getTime();
                String formattedEndDate = formatter2.format(endDate);
            
                duration1.setText(UserInfo.emailText + "일간");
                duration2.setText("(" + formattedStartDate + " ~ " + formattedEndDate + ")");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holdingRoot = view.findViewById(R.id.LL_cs_root);
        }

        bannerPager = view.findViewById(R.id.viewpager);
        bannerContainer = view.findViewById(R.id.RL_viewpager);

        bannerStub = view.findViewById(R.id.IV_dot_1_stub);
        adStub = view.findViewById(R.id.IV_dot_2_stub);
        dot3Stub = view.findViewById(R.id.IV_dot_3_stub);
        dot4Stub = view.findViewById(R.id.IV_dot_4_stub);
        dot5Stub = view.findViewById(R.id.IV_dot_5_stub);
        csStub = view.findViewById(R.id.IV_dot_6_stub);
        dot7Stub = view.findViewById(R.id.IV_dot_7_stub);
        dot8Stub = view.findViewById(R.id.IV_dot_8_stub);
        dot9Stub = view.findViewById(R.id.IV_dot_9_stub);
        dot10Stub = view.findViewById(R.id.IV_dot_10_stub);
        dot11Stub = view.findViewById(R.id.IV_dot_11_stub);
        dot12Stub = view.findViewById(R.id.IV_dot_12_stub);
        dot13Stub = view.findViewById(R.id.IV_dot_13_stub);
        dot14Stub = view.findViewById(R.id.IV_dot_14_stub);
        dialogStub = view.findViewById(R.id.IV_dot_15_stub);

        contentLayout = view.findViewById(R.id.include_top_cs);
    }

    /**
     * Fills dotViews with one dot per entry in indicatorInfos. It is cleared first, so calling it
     * again does not add the same dots twice.
     */
    private void bindDotViews() {

        ArrayList<ViewStub> allStubs = new ArrayList<>();
        allStubs.add(bannerStub);
        allStubs.add(adStub);
        allStubs.add(dot3Stub);
        allStubs.add(dot4Stub);
        allStubs.add(dot5Stub);
        allStubs.add(csStub);
        allStubs.add(dot7Stub);
        allStubs.add(dot8Stub);
        allStubs.add(dot9Stub);
        allStubs.add(dot10Stub);
        allStubs.add(dot11Stub);
        allStubs.add(dot12Stub);
        allStubs.add(dot13Stub);
        allStubs.add(dot14Stub);
        allStubs.add(dialogStub);

        ArrayList<Integer> allDots = new ArrayList<>();
        allDots.add(R.id.IV_dot_1);
        allDots.add(R.id.IV_dot_2);
        allDots.add(R.id.IV_dot_3);
        allDots.add(R.id.IV_dot_4);
        allDots.add(R.id.IV_dot_5);
        allDots.add(R.id.IV_dot_6);
        allDots.add(R.id.IV_dot_7);
        allDots.add(R.id.IV_dot_8);
        allDots.add(R.id.IV_dot_9);
        allDots.add(R.id.IV_dot_10);
        allDots.add(R.id.IV_dot_11);
        allDots.add(R.id.IV_dot_12);
        allDots.add(R.id.IV_dot_13);
        allDots.add(R.id.IV_dot_14);
        allDots.add(R.id.IV_dot_15);
        dotViews.clear();

        // One dot per indicator: inflate its stub once, afterwards look the dot up in the header
        for (int i=0; i<indicatorInfos.size(); i++) {
            if (allStubs.get(i).getParent() != null) {
                View layout = allStubs.get(i).inflate();
                ImageView dot = layout.findViewById(allDots.get(i));
                dotViews.add(dot);
            }
            else {
                // An inflated stub has no parent any more, so the dot is found under headerView
                // instead.
                ImageView dot = headerView.findViewById(allDots.get(i));
                dotViews.add(dot);
            }
        }
    }

    private void bindMatchItemView(CardItem cardItem, View view, final CustomDialog blurDialog, final DialogAction dialogAction) {
        checkUserStatus(cardItem, view);
    }

    private void onTextStyleLoaded(LiveData<TextRecord> liveData, TextRecord textRecord) {
        // A null record leaves the current colour and padding as they are.
        if (textRecord != null) {
            liveData.n(this);
            try {
                JSONObject jsonObject = new JSONObject(textRecord.getValueText());
                // Missing keys fall back to #517DFF and 124 dp. The padding is stored in pixels,
                // not dp.
                String textColor = jsonObject.optString("text_color", "#517DFF");
                accentColor = Color.parseColor(textColor);
                int paddingDp = jsonObject.optInt("left_padding", 124);
                bannerCount2 = ScreenUtils.dpToPx(activity, paddingDp);
            }
            catch (JSONException e) {}
        }
    }

    private void onExamplesLoaded(TextRecord textRecord) {
        if (textRecord != null) {
            try {
                JSONObject jsonObject = new JSONObject(textRecord.getValueText());
                // This is null when "examples" is missing or is not an array, and it is passed on
                // as is.
                JSONArray examples = jsonObject.optJSONArray("examples");
                app.setExamples(examples);
            }
            catch (JSONException e) {}
        }
    }

    private void onBanner1Loaded(TextRecord textRecord) {
        if (textRecord != null) {
            try {
                JSONObject jsonObject = new JSONObject(textRecord.getValueText());
                // Missing keys give "" rather than null. Bad JSON leaves the previous strings,
                // which start as "".
                banner1TitleRaw = jsonObject.optString("title");
                banner1Text = jsonObject.optString("text");
            }
            catch (JSONException e) {}
        }
    }

    private void onBanner2Loaded(TextRecord textRecord) {
        if (textRecord != null) {
            try {
                JSONObject jsonObject = new JSONObject(textRecord.getValueText());
                banner2TitleRaw = jsonObject.optString("title");
                banner2Text = jsonObject.optString("text");
            }
            catch (JSONException e) {}
        }
    }

    private void onConfigLoaded(LiveData<TextRecord> liveData, TextRecord textRecord) {
        if (textRecord != null) {
            liveData.n(this);
            try {
                JSONObject jsonObject = new JSONObject(textRecord.getValueText());
                // The block is optional. Without it, minWordLength and maxHints are not touched.
                JSONObject minMax = jsonObject.optJSONObject("min_max_values");
                if (minMax != null) {
                    // These key names must match the server's spelling exactly, including
                    // "bouhgt". Defaults are 1 and 3.
                    AppState.minWordLength = minMax.optInt("min_access_count_to_show_review_after_bouhgt_like_30_item", 1);
                    AppState.maxHints = minMax.optInt("max_access_count_to_show_review_after_bouhgt_like_30_item", 3);
                }

                // columnCount falls back to 1 when the key is missing.
                columnCount = jsonObject.optInt("update_alert_day_limit", 1);
            }
            catch (JSONException e) {}
        }
    }

    private LinearLayout bannerContainer2;

    private void loadNoticeCount() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<com.google.gson.JsonObject> call = apiService.getMsgList("getNoticeCount", UserInfo.stepCount, "", "");
        // The loader shown here is hidden on both the failure and the success path.
        showLoading();
        call.enqueue(new ApiCallback(app, "getNoticeCount")
        {
            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t)
            {
                super.onFailure(call, t);
                resetDismissTimer();
                app.hideLoading();
            }

            @Override
            public void onSuccess(JSONObject obj)
            {
                super.onSuccess(obj);
                resetDismissTimer();
                // The count is stored before the activity check, so it is kept even when the
                // fragment is no longer attached.
                AppState.lastStatus = obj.optInt("newcnt", 0);

                MainActivity mainActivity = (MainActivity)getActivity();
                if (mainActivity != null) {
                    // Any count above zero shows the new-item mark. Zero or a missing count hides
                    // it.
                    if (AppState.lastStatus > 0) {
                        mainActivity.setNewGlobalVisible(true);
                    }
                    else {
                        mainActivity.setNewGlobalVisible(false);
                    }
                }

                app.hideLoading();
            }
        });
    }

    private void loadRecommendItem(int from) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<com.google.gson.JsonObject> call = apiService.getInfo("store/recommendItem", UserInfo.stepCount);
        call.enqueue(new ApiCallback(app, "store/recommendItem")
        {
            @Override
            public void onSuccess(JSONObject obj)
            {
                super.onSuccess(obj);
                boolean ok = obj.optBoolean("available", false);
                String message = obj.optString("message", "");
                // When the item is available, show the alert and record its opening under the
                // given source. Otherwise fall through to popup step 5.
                if (ok) {
                    DialogHelper helper = new DialogHelper();
                    helper.setCloseListener(this::onSkuConfirm);
                    helper.showCancelableAlert(getContext(), message, false);

                    SomeDayPrefs.setPopupOpenCount(getContext(), UserInfo.stepCount, "POPUP_TODAY_OPEN_ITEM_INDUCE", from);
                } else {
                    showPopupStep(5);
                }
            }

            private void onSkuConfirm(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", 2);

                // Fallback used when no variant below is in the store list.
                String sku = "today_some";

                // There is no break, so when several variants are listed, the last one in
                // app.storeItems wins.
                for (int i = 0; i < app.storeItems.size(); i++) {
                    if (((StoreItem) app.storeItems.get(i)).sku.equals("today_some_m_l") || ((StoreItem) app.storeItems.get(i)).sku.equals("today_some_m_m") || ((StoreItem) app.storeItems.get(i)).sku.equals("today_some_m_h") || ((StoreItem) app.storeItems.get(i)).sku.equals("today_some_f")) {
                        sku = ((StoreItem) app.storeItems.get(i)).sku;
                        Logger.logDebug("today_some_sku : " + sku);
                    }
                }

                bundle.putString("sku", sku);
                ((MainActivity) activity).navigateToPage(6, bundle);
            }

        });
    }

    private void sendUserNoList() {
        ArrayList<String> userNoList = new ArrayList<>();
        // cardItems must be set before this is called. The user numbers keep the card order.
        for (CardItem item : cardItems) {
            userNoList.add(String.valueOf(item.userNo));
        }
        Logger.logDebug("user_no_list : " +userNoList.toString());
        app.submitUserNos(userNoList);
    }

    private void bindCustomerServiceView(View view) {
        // Nothing is bound without a view, nor without settings.
        if (view == null) {
            return;
        }

        JSONObject settingJson = AppState.settingsJson;
        if (settingJson != null) {
            // Missing keys give "", so the texts and button just show empty.
            String string1 = settingJson.optString("text_cs1");
            String string2 = settingJson.optString("text_cs2");
            String btnTxt = settingJson.optString("cs_btn_title");
            String highlightColor = settingJson.optString("text_cs1_bold_color");
            JSONArray bolds1Array = settingJson.optJSONArray("text_cs1_bold_arr");
            JSONArray bolds2Array = settingJson.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder processed1 = new SpannableStringBuilder(string1);
            if (bolds1Array != null) {
                // Each listed phrase in the first text is made bold and coloured. In the second
                // text it is only made bold.
                for (int i=0; i<bolds1Array.length(); i++) {
                    String target = bolds1Array.optString(i);
                    AppUtils.setFontSpan(activity, processed1, string1, target, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(processed1, string1, target, highlightColor);
                }
            }

            final TextView csTitleText = view.findViewById(R.id.ATV_cs_1);
            final AnyTextView csTextView2 = view.findViewById(R.id.ATV_cs_2);
            final AnyTextView csTextView3 = view.findViewById(R.id.ATV_cs_btn);
            RelativeLayout buttonArea = view.findViewById(R.id.RL_bottom_cs);

            csTitleText.setText(processed1);

            SpannableStringBuilder processed2 = new SpannableStringBuilder(string2);
            if (bolds2Array != null) {
                for (int i=0; i<bolds2Array.length(); i++) {
                    String target = bolds2Array.optString(i);
                    AppUtils.setFontSpan(activity, processed2, string2, target, AppUtils.fontStyleBold);
                }
            }

            csTextView2.setText(processed2);
            csTextView3.setText(btnTxt);
            buttonArea.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Bundle bundle = new Bundle();
                    // position is read when the click happens, not when the listener is set.
                    bundle.putInt("from", position);
                    ((MainActivity)activity).navigateToPage(39, bundle);
                }
            });
        }
    }

    // Marks the match shown on the given card as no longer public
    private void hideProfilePublic(int position) {
        // Does nothing when there is no match data, no cards, or a position past the last card.
        if (AppState.matchArray == null || cardItems == null || cardItems.size() <= position) {
            return;
        }

        long matchNo = cardItems.get(position).matchNo;
        for (int i=0; i<AppState.matchArray.length(); i++) {
            JSONObject obj = AppState.matchArray.optJSONObject(i);
            if (obj != null) {
                if (matchNo == obj.optLong("match_no")) {
                    try {
                        obj.put("is_profile_public", false);
                        // For genderCode 2, the photo mosaic flag is cleared as well.
                        if (UserInfo.genderCode == 2) {
                            obj.put("photo_mosaic", false);
                        }
                        // Only the first entry with this match number is changed.
                        break;
                    }
                    catch (JSONException e) {
                        // A failed put also ends the search, and entries after it are left
                        // unchanged.
                        break;
                    }
                }
            }
        }
    }

    public static TodaySomeFragment newInstance(int position, Bundle args) {
        TodaySomeFragment instance = new TodaySomeFragment();
        instance.setArguments(args);
        // position is set on the field directly, not carried in the arguments bundle.
        instance.position = position;
        return instance;
    }

}
