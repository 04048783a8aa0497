package app.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dialog.LimitedTimeOfferDialog;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.UserInfo;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.CustomDialog;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import java.util.ArrayList;
import java.util.Locale;
import ui.dialog.DialogClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodaySomeFragment extends BaseFragment implements View.OnClickListener, ScreenUtils.Callback {
    /**
     * Static fields are shared by all instances and keep the list scroll state when the fragment
     * is recreated in the same process.
     */
    private static int savedPosition;
    private static int savedOffset;

    private ArrayList cardItems;
    private LinearLayout headerLayout;
    private AnyTextView emptyText;
    private AnyTextView offerValue;
    private ArrayList indicatorInfos;
    private ArrayList receivedItems;
    private ArrayList bannerItems;
    private int layoutHeight;
    private ArrayList tabItems;
    private int layoutWidth;
    private BannerAdapter bannerAdapter;
    private int layoutOffset;
    private View headerView;
    private RelativeLayout bannerContainer;
    private TextView dateText;
    private ViewStub emptyStub;
    private View contentView;
    private LinearLayout csLayout;
    private ArrayList indicatorViews;
    private fa.e_2 dataSource;
    private Handler handler;

    // filter
    private LinearLayout containerLayout;
    private LinearLayout holdingExtraLayout;
    private LinearLayout bottomContainer;
    private LinearLayout bannerLayout;
    private AnyTextView likeFilterTitle1;
    private AnyTextView likeFilterTitle2;
    private AnyTextView headerText;
    private AnyTextView likeFilterTitle4;
    private AnyTextView ageMinView;
    private AnyTextView infoText2;
    private AnyTextView infoText3;
    private AnyTextView infoText4;
    private AnyTextView ageMaxView;
    private AnyTextView counterView;
    private AnyTextView likeFilterUnit3;
    private AnyTextView likeFilterUnit4;

    private ViewStub bannerStub;
    private int itemCount;
    /**
     * Day names are ordered from Sunday, at index 0, through Saturday, at index 6.
     */
    final String[] dayNames = {"일", "월", "화", "수", "목", "금", "토"};
    private int bannerIndex = 0;
    private StringBuilder statusBuilder = null;
    private int bannerCount = 0;
    private boolean needsRefresh = true;
    private StringBuilder textBuilder = null;
    private StringBuilder countBuilder = null;
    private int currentLevel = 0;
    private String extraText = "";
    private int defaultDialogType = 1;
    private boolean frontFilterEmpty = false;
    private boolean requestNightMode = false;
    private boolean requestEmptyView = false;
    private int scrollPosition = 0;

    /**
     * These static accessors let the anonymous callbacks and helper classes reach this fragment's
     * private fields and methods.
     */
    static boolean isFrontFilterEmpty(TodaySomeFragment fragment) {
        return fragment.frontFilterEmpty;
    }

    static void accessHideProfilePublic(TodaySomeFragment fragment, int index) {
        fragment.hideProfilePublic(index);
    }

    /**
     * 프로필 공개 여부를 서버에 요청하고 결과에 따라 카드를 갱신합니다.
     */
    private void toggleProfilePublic(final int index, final View targetView, final boolean animate) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = apiService.setMatchPublic("setProfilePublic_v2", UserInfo.stepCount,
                CardItem.getProfileId((CardItem) cardItems.get(index)), 1,
                CardItem.getProfileKey((CardItem) cardItems.get(index)));

        // 로딩 처리
        showLoading();

        call.enqueue(new ApiCallback(app, "setProfilePublic_v2") {
            @Override
            public void onFailure(retrofit2.Call apiCall, Throwable throwable) {
                // The failure path also resets the dismiss timer, so the loading shown before the
                // call is handled on both outcomes.
                super.onFailure(apiCall, throwable);
                TodaySomeFragment.this.resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                super.onSuccess(responseBody);
                TodaySomeFragment.this.resetDismissTimer();
                // This runs on every successful response, before the hidden_p branch, so the hide
                // step happens whether the list is reloaded or patched in place.
                TodaySomeFragment.accessHideProfilePublic(TodaySomeFragment.this, index);

                // When the server reports the profile as hidden, the list is reloaded from page 0
                // instead of patching the single card.
                if (responseBody.optBoolean("hidden_p")) {
                    TodaySomeFragment.setFetchPending(TodaySomeFragment.this, true);
                    TodaySomeFragment.setPendingPage(TodaySomeFragment.this, 0);
                    TodaySomeFragment.requestUpdate(TodaySomeFragment.this);
                }
                else {
                    TodaySomeFragment.this.app.notifyProfileChanged();

                    // The index was captured before the request. If the list shrank while it was
                    // in flight, the card is gone and nothing is updated.
                    if (TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() <= index) {
                        return;
                    }

                    // The local flag is flipped, not set from the response. It stays in step only
                    // if each success matches exactly one toggle.
                    CardItem.setProfilePublic((CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(index),
                            !CardItem.isProfilePublic((CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(index)));

                    if (!CardItem.isExpanded((CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(index))) {
                        TodaySomeFragment.getAdapter(TodaySomeFragment.this).notifyDataSetChanged();
                    }
                    else {
                        // An expanded card is collapsed first. With animate, only the view at this
                        // index is rebound; otherwise the whole adapter is refreshed.
                        CardItem.setExpanded((CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(index), Boolean.FALSE);

                        if (animate) {
                            TodaySomeFragment.bindDotAt(TodaySomeFragment.this, index, targetView);
                        }
                        else {
                            TodaySomeFragment.getAdapter(TodaySomeFragment.this).notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    static RelativeLayout getBannerRoot(TodaySomeFragment fragment) {
        return fragment.bannerContainer;
    }

    static fa.e_2 getDataSource(TodaySomeFragment fragment) {
        return fragment.dataSource;
    }

    static void accessToggleProfilePublic(TodaySomeFragment fragment, int index, View view, boolean animate) {
        fragment.toggleProfilePublic(index, view, animate);
    }

    private void bindCsSection() {
        // AnyTextView
        TextView textView1 = (AnyTextView) csLayout.findViewById(R.id.ATV_cs_1);
        TextView textView2 = (AnyTextView) csLayout.findViewById(R.id.ATV_cs_2);
        AnyTextView btnView = (AnyTextView) csLayout.findViewById(R.id.ATV_cs_btn);

        JSONObject jsonObject = AppState.settingsJson;

        // Without settings the method returns before the listener is attached and before the
        // section is made visible.
        if (jsonObject == null) return;

        // optString returns "" for a missing key. An empty text leaves the view's existing text in
        // place, as the length checks below show.
        String text_cs1 = jsonObject.optString("text_cs1");
        String text_cs2 = jsonObject.optString("text_cs2");
        String cs_btn_title = jsonObject.optString("cs_btn_title");
        String text_cs1_bold_color = jsonObject.optString("text_cs1_bold_color");

        JSONArray arr1 = jsonObject.optJSONArray("text_cs1_bold_arr");
        JSONArray arr2 = jsonObject.optJSONArray("text_cs2_bold_arr");

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text_cs1);
        if (arr1 != null) {

            for (int i = 0; i < arr1.length(); i++) {
                final String boldText = arr1.optString(i);

                // Every listed substring is set in bold and in text_cs1_bold_color. The second
                // text below gets bold only, with no color.
                AppUtils.setFontSpan(activity, ssb, text_cs1, boldText, AppUtils.fontStyleBold);
                AppUtils.setColorSpanByHex(ssb, text_cs1, boldText, text_cs1_bold_color);
            }

        }

        if (ssb.toString().length() > 0) {
            textView1.setText(ssb);
        }

        ssb = new SpannableStringBuilder();
        ssb.append(text_cs2);
        if (arr2 != null) {

            for (int i = 0; i < arr2.length(); i++) {
                final String boldText = arr2.optString(i);

                AppUtils.setFontSpan(activity, ssb, text_cs2, boldText, AppUtils.fontStyleBold);
            }

        }

        if (ssb.toString().length() > 0) {
            textView2.setText(ssb);
        }

        if (cs_btn_title.length() > 0) {
            btnView.setText(cs_btn_title);
        }

        csLayout.findViewById(R.id.RL_bottom_cs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The current tab position is passed as "from" so the target page knows where it
                // was opened from.
                bundle.putInt("from", TodaySomeFragment.this.position);
                ((MainActivity) TodaySomeFragment.this.activity).navigateToPage(39, bundle);
            }
        });

        csLayout.setVisibility(View.VISIBLE);
    }

    static int getLayoutOffset(TodaySomeFragment fragment) {
        return fragment.layoutOffset;
    }

    static ViewStub getBannerStub(TodaySomeFragment fragment) {
        return fragment.bannerStub;
    }

    static void accessBindCsSection(TodaySomeFragment fragment) {
        fragment.bindCsSection();
    }

    /**
     * 보유 아이템을 바로 사용할지 묻는 다이얼로그를 표시합니다.
     */
    private void showOwnItemDialog(final int mode, final int userNo) {
        new CustomDialog.Builder(activity)
                .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                .content(R.string.are_you_going_to_user_your_own_item)
                // 버튼설정
                .u(R.string.use_immediately)
                .n(R.string.show_own_item)
                .t(new CustomDialog.ButtonListener() {
                    @Override
                    public void onClick(CustomDialog dlg, DialogAction action) {
                        // Only modes 1 and 2 do anything on the positive button. Any other mode
                        // just closes the dialog.
                        if (mode == 1) {
                            // The -1 is passed as the second argument to requestSomePlusMatch.
                            TodaySomeFragment.this.requestSomePlusMatch(userNo, -1);
                        }
                        else if (mode == 2) {
                            TodaySomeFragment.this.matchCharmRate(userNo);
                        }
                    }
                })
                .r(new CustomDialog.ButtonListener() {
                    @Override
                    public void onClick(CustomDialog dlg, DialogAction action) {
                        Bundle param = new Bundle();
                        // The negative button opens page 5 on tab 1, and only when the host is a
                        // MainActivity.
                        param.putInt("tab", 1);

                        Activity activity = TodaySomeFragment.this.activity;
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).navigateToPage(5, param);
                        }
                    }
                })
                .c(false)
                // 다이얼로그 생성 및 실행
                .w();
    }

    static StringBuilder getStatusBuilder(TodaySomeFragment fragment) {
        return fragment.statusBuilder;
    }

    static boolean isRequestNightMode(TodaySomeFragment fragment) {
        return fragment.requestNightMode;
    }

    static void accessShowOwnItemDialog(TodaySomeFragment fragment, int mode, int userNo) {
        fragment.showOwnItemDialog(mode, userNo);
    }

    /**
     * 한정 시간 제안 레이아웃을 표시합니다.
     */
    private void bindOfferLayout(boolean lastShow) {
        View offerStub = headerView.findViewById(R.id.LL_offer_stub);

        // A ViewStub can inflate only once. After that it has no parent, so later calls skip
        // inflation and reuse the inflated LL_offer.
        if (offerStub != null && offerStub.getParent() != null) {
            ((ViewStub) offerStub).inflate();
        }

        headerLayout = (LinearLayout) headerView.findViewById(R.id.LL_offer);

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TodaySomeFragment.accessShowOfferDialog(TodaySomeFragment.this);
            }
        });

        // The banner is hidden while the offer header is shown.
        bannerContainer.setVisibility(View.GONE);

        AnyTextView textView1 = (AnyTextView) headerView.findViewById(R.id.ATV_text_1);
        AnyTextView textView2 = (AnyTextView) headerView.findViewById(R.id.ATV_target_item);
        AnyTextView textView3 = (AnyTextView) headerView.findViewById(R.id.ATV_text_2);
        offerValue = (AnyTextView) headerView.findViewById(R.id.ATV_offer_value);
        AnyTextView textView4 = (AnyTextView) headerView.findViewById(R.id.ATV_text_3);
        ImageView imageView = (ImageView) headerView.findViewById(R.id.IV_offer_item);

        emptyText = (AnyTextView) headerView.findViewById(R.id.ATV_offer_timer);
        textView1.setText(AppState.profileId);

        textView2.setText(AppState.userToken);
        textView3.setText(AppState.settingsId);
        offerValue.setText(AppState.deviceId);
        textView4.setText(AppState.lastStatusMsg);

        Context context = imageView.getContext();
        String drawableName = AppState.trialId;
        // getIdentifier returns 0 when no drawable has this name, so a wrong pageTwoName leaves
        // the image without a valid resource.
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        imageView.setImageResource(id);

        // With lastShow the offer dialog opens right away; otherwise popup step 2 is shown
        // instead.
        if (lastShow) {
            showOfferDialog();
        }
        else {
            showPopupStep(2);
        }
    }

    static BannerAdapter getBannerAdapter(TodaySomeFragment fragment) {
        return fragment.bannerAdapter;
    }

    static void setReceivedItems(TodaySomeFragment fragment, ArrayList list) {
        fragment.receivedItems = list;
    }

    static void accessBindOfferLayout(TodaySomeFragment fragment, boolean lastShow) {
        fragment.bindOfferLayout(lastShow);
    }

    /**
     * Offer 뷰를 표시합니다.
     */
    private void showOfferDialog() {
        Dialog offerDialog = new LimitedTimeOfferDialog(
                this.activity,
                0, UserInfo.stepCount, AppState.userToken, AppState.registrationId,
                AppState.statusMsg, AppState.modeName, AppState.premiumId, AppState.matchIndex,
                AppState.currentPage, AppState.lastErrorMsg, defaultDialogType
                );

        // The window size is set after show() so the dialog's own setup does not override it.
        offerDialog.show();

        Window window = offerDialog.getWindow();

        Activity activity = this.activity;
        // The width is the converted screen width minus 6 dp, and the height follows the content.
        int width = ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(this.activity, 6.0F);
        // Dialog 크기 지정
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    static StringBuilder getTextBuilder(TodaySomeFragment fragment) {
        return fragment.textBuilder;
    }

    static void setBannerItems(TodaySomeFragment fragment, ArrayList list) {
        fragment.bannerItems = list;
    }

    static void accessShowOfferDialog(TodaySomeFragment fragment) {
        fragment.showOfferDialog();
    }

    private void updateFilterTabColor(View v) {
        Logger.logError("updateFrontFilterUI" + v);

        // In a selected tab all three labels turn white. In an unselected tab the title and third
        // label are dark gray and the middle value is red. Views other than the four tabs are
        // ignored.
        if (v.isSelected()) {
            if (v == containerLayout) {
                likeFilterTitle1.setTextColor(ContextCompat.getColor(activity, R.color.white));
                ageMinView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                ageMaxView.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            else if (v == holdingExtraLayout) {
                likeFilterTitle2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                infoText2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                counterView.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            else if (v == bottomContainer) {
                headerText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                infoText3.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterUnit3.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            else if (v == bannerLayout) {
                likeFilterTitle4.setTextColor(ContextCompat.getColor(activity, R.color.white));
                infoText4.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterUnit4.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
        }
        else {
            if (v == containerLayout) {
                likeFilterTitle1.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
                ageMinView.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
                ageMaxView.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
            }
            else if (v == holdingExtraLayout) {
                likeFilterTitle2.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
                infoText2.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
                counterView.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
            }
            else if (v == bottomContainer) {
                headerText.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
                infoText3.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
                likeFilterUnit3.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
            }
            else if (v == bannerLayout) {
                likeFilterTitle4.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
                infoText4.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
                likeFilterUnit4.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
            }
        }
    }

    static int getLayoutWidth(TodaySomeFragment fragment) {
        return fragment.layoutWidth;
    }

    static void setTabItems(TodaySomeFragment fragment, ArrayList list) {
        fragment.tabItems = list;
    }

    static void accessUpdateFilterTabColor(TodaySomeFragment fragment, View view) {
        fragment.updateFilterTabColor(view);
    }

    /**
     * 현재 배열에 따라 페이지 인디케이터를 설정합니다.
     */
    private void updateIndicator(int position) {
        // optString gives "" when btn_color is missing, and Color.parseColor throws on an empty or
        // malformed color. Every indicator uses this one color.
        final String color = ((JSONObject) indicatorInfos.get(position)).optString("btn_color");

        for (int j = 0; j < indicatorViews.size(); j++) {

            if (j == position) {
                ((ImageView) indicatorViews.get(j)).setBackground(ContextCompat.getDrawable(activity, R.drawable.xml_indicator_filled));
                Drawable background = ((ImageView) indicatorViews.get(j)).getBackground();

                // The filled drawable is tinted according to its runtime type. A type not listed
                // here keeps its default color.
                if (background instanceof ShapeDrawable) {
                    // cast to 'ShapeDrawable'
                    ShapeDrawable shapeDrawable = (ShapeDrawable) background;
                    shapeDrawable.getPaint().setColor(Color.parseColor(color));
                }
                else if (background instanceof GradientDrawable) {
                    // cast to 'GradientDrawable'
                    GradientDrawable gradientDrawable = (GradientDrawable) background;
                    gradientDrawable.setColor(Color.parseColor(color));
                }
                else if (background instanceof ColorDrawable) {
                    ColorDrawable colorDrawable = (ColorDrawable) background;
                    colorDrawable.setColor(Color.parseColor(color));
                }
            }
            else {
                ((ImageView) indicatorViews.get(j)).setBackground(ContextCompat.getDrawable(activity, R.drawable.xml_indicator_empty));
                // This cast assumes xml_indicator_empty is a shape drawable. Empty dots get a 1 dp
                // outline in the active color.
                GradientDrawable drawable = (GradientDrawable) ((ImageView) indicatorViews.get(j)).getBackground();
                drawable.setStroke(ScreenUtils.dpToPx(activity, 1.0F), Color.parseColor(color));
            }
        }
    }

    static int getLayoutHeight(TodaySomeFragment fragment) {
        return fragment.layoutHeight;
    }

    static void setBannerAdapter(TodaySomeFragment fragment, BannerAdapter adapter) {
        fragment.bannerAdapter = adapter;
    }

    static void accessUpdateIndicator(TodaySomeFragment fragment, int position) {
        fragment.updateIndicator(position);
    }

    /**
     * 남은 시간을 표시합니다.
     */
    private void updateTimer() {
        // A value of 0 means the offer period has ended. It is marked -1 and the offer header is
        // hidden, and nothing else runs on this call.
        if (AppState.currentPage == 0) {
            AppState.currentPage = -1;

            if (headerLayout != null) { headerLayout.setVisibility(View.GONE); }

            return;
        }

        int time;

        // The sid260 countdown takes priority. While it is still running it is the only time
        // shown, and pageTwoDate is not checked on this call.
        if (AppState.matchIndex > 0) {
            final int sidxTime = (int) ((System.currentTimeMillis()) / 1000L);
            time = AppState.matchIndex - sidxTime;

            if (time > 0) {
                if (emptyText != null) {
                    // Remaining seconds become hh:mm:ss, so 3725 shows as 01:02:05. Hours are not
                    // capped at 24, so 100 hours or more prints as three digits.
                    final int hour = time / 3600;
                    final int minutes = (time / 60) % 60;
                    final int seconds = (time % 60);
                    final String h = hour < 10 ? String.format(Locale.KOREA, "%02d", hour) : Integer.toString(hour);
                    final String m = minutes < 10 ? String.format(Locale.KOREA, "%02d", minutes) : Integer.toString(minutes);
                    final String s = seconds < 10 ? String.format(Locale.KOREA, "%02d", seconds) : Integer.toString(seconds);
                    // countBuilder starts out null, so it must be created before emptyText is
                    // bound, or this line throws. It is reused on every tick instead of allocating
                    // a new string.
                    countBuilder.delete(0, countBuilder.length());
                    countBuilder.append(h).append(":").append(m).append(":").append(s);
                    emptyText.setText(countBuilder);
                }

                return;
            }

        }

        // This is reached when there is no sid260 countdown or it has run out. Once this countdown
        // is over, the value is set to 0 so the next call hides the header.
        time = AppState.currentPage - (int) (System.currentTimeMillis() / 1000L);

        if (time > 0) {
            if (emptyText != null) {
                final int hour = time / 3600;
                final int minutes = (time / 60) % 60;
                final int seconds = (time % 60);
                final String h = hour < 10 ? String.format(Locale.KOREA, "%02d", hour) : Integer.toString(hour);
                final String m = minutes < 10 ? String.format(Locale.KOREA, "%02d", minutes) : Integer.toString(minutes);
                final String s = seconds < 10 ? String.format(Locale.KOREA, "%02d", seconds) : Integer.toString(seconds);
                countBuilder.delete(0, countBuilder.length());
                countBuilder.append(h).append(":").append(m).append(":").append(s);
                emptyText.setText(countBuilder);
            }

        }
        else {
            AppState.currentPage = 0;
        }

        // This check repeats after the display logic. An expired sid260 is cleared to 0 and the
        // offer value falls back to pageOneText, so later calls skip its countdown.
        if (AppState.matchIndex > 0) {

            // time변수 재사용!!
            time = AppState.matchIndex - (int) (System.currentTimeMillis() / 1000L);

            if (time <= 0) {
                AppState.matchIndex = 0;

                if (offerValue != null) {
                    offerValue.setText(AppState.appVersionName);
                }
            }

        }
    }

    static int getCurrentLevel(TodaySomeFragment fragment) {
        return fragment.currentLevel;
    }

    static void setScrollPosition(TodaySomeFragment fragment, int position) {
        fragment.scrollPosition = position;
    }

    static void accessUpdateTimer(TodaySomeFragment fragment) {
        fragment.updateTimer();
    }

    private void cancelHolding() {
        DialogHelper dialog = new DialogHelper();
        dialog.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int btnIndex) {
                // Only button index 1 sends the request. Any other button just closes the confirm
                // dialog.
                if (btnIndex == 1) {
                    ApiService apiService = ApiClient.getInstance().create(ApiService.class);
                    // The "R" argument is sent with requestHolding for this cancel action.
                    retrofit2.Call<com.google.gson.JsonObject> call = apiService.updateHolding("requestHolding", UserInfo.stepCount, "R", "");

                    // 로딩 처리
                    TodaySomeFragment.this.showLoading();

                    call.enqueue(new ApiCallback(TodaySomeFragment.this.app, "requestHolding") {
                        @Override
                        public void onFailure(retrofit2.Call apiCall, Throwable throwable) {
                            super.onFailure(apiCall, throwable);
                            // 로딩 처리
                            TodaySomeFragment.this.resetDismissTimer();
                        }

                        @Override
                        public void onSuccess(JSONObject responseBody) {
                            super.onSuccess(responseBody);
                            TodaySomeFragment.this.resetDismissTimer();

                            final ApiClient.ApiResult result = ApiClient.parseResult(responseBody);

                            // The view updates are guarded so that a failure here still lets the
                            // result message below be shown.
                            try {
                                // before_join_state defaults to 2 when the key is absent.
                                UserInfo.scoreValue = JsonUtils.getInt(result.resultJson, "before_join_state", 2);

                                // 하단 영역을 숨깁니다.
                                TodaySomeFragment.getBannerContainer(TodaySomeFragment.this).setVisibility(View.GONE);
                                View messageLayout = (LinearLayout) TodaySomeFragment.getContentView(TodaySomeFragment.this)
                                        .findViewById(R.id.base_bottom_message);
                                View photoLayout = (LinearLayout) TodaySomeFragment.getContentView(TodaySomeFragment.this)
                                        .findViewById(R.id.base_bottom_photo);
                                messageLayout.setVisibility(View.GONE);
                                photoLayout.setVisibility(View.GONE);
                                TodaySomeFragment.getContentView(TodaySomeFragment.this).findViewById(R.id.LL_cs_root).setVisibility(View.GONE);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                Logger.logException(e);
                            }

                            String resultMsg = result.resultMsg;
                            // A null or empty message shows no dialog and does not navigate.
                            if (resultMsg != null && !"".equals(resultMsg)) {
                                final DialogHelper dialog = new DialogHelper();
                                dialog.setCloseListener(new DialogClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int btnIndex) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("from", TodaySomeFragment.this.position);
                                        MainActivity mainActivity = (MainActivity) TodaySomeFragment.this.activity;

                                        if (mainActivity != null) {
                                            mainActivity.navigateToPage(41, bundle);
                                        }

                                    }
                                });
                                dialog.showAlert(TodaySomeFragment.this.K(), result.resultMsg);
                            }

                        }

                    });

                }

            }
        });
        // The confirm dialog is created with false as its third argument and with the "확인" and
        // "취소" button labels.
        dialog.showButtonAlert(C(), l0(R.string.you_want_to_holding_off), false, "확인", "취소");
    }
}
