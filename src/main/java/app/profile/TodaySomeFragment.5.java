package app.profile;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;
import app.util.WindowFlags;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.CustomPanel;
import com.peldavio.someday.util.AutoScrollViewPager;
import com.peldavio.someday.widget.AnyTextView;
import app.dialog.ItemExpireDialog;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

/**
 * This screen shows today's cards, the banner carousel, the filter bar and the bottom messages,
 * and it starts the server checks made when a card is tapped.
 */
public class TodaySomeFragment extends BaseFragment implements View.OnClickListener, ScreenUtils.Callback {

    /**
     * Delay between automatic banner page changes, used only when two or more banners exist.
     */
    private static final int INDICATOR_AUTO_SCROLL_INTERVAL_MS = 5000;

    /**
     * Static, so the value is shared by all instances and outlives any single fragment.
     */
    private static int lastSelectedIndex;
    private ArrayList cardItems;
    private int selectedTab;
    private int selectedPage;
    private int scrollOffset;
    private int visibleCount;
    private AutoScrollViewPager bannerPager;
    private LinearLayout contentLayout;
    private TextView bottomMessageView;
    private View csFilterView;
    private View filterRowView;
    private AnyTextView csText1View;
    private AnyTextView csTextView2;
    private ArrayList holdingItemList;
    private LinearLayout scrollHeader;
    private fa.e_2 dataSource;
    private Handler uiHandler;
    private Handler bannerLoadHandler;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private int todaySomeCount;
    private AnyTextView ageMinView;
    private AnyTextView ageMaxView;
    private TextView hintText;
    private ImageButton prevButton;
    private int filterLikeCount3;
    private ImageButton nextButton;
    private int filterLikeCount4;
    private boolean loading = false;
    private TextView countdownView = null;
    /**
     * 17 equals Gravity.CENTER, which is CENTER_HORIZONTAL (1) combined with CENTER_VERTICAL (16).
     */
    private int contentGravity = 17;
    private int currentPage = 0;
    private String bannerTitle = "";
    private String bannerText = "";
    private String bannerTitle3 = "";
    private String bannerText3 = "";
    private boolean middleCsAvailable = false;
    private boolean hasMoreCards = false;
    private int popupStep = 0;
    private boolean filterChanged = false;
    private boolean needsRefresh = false;
    private int savedScrollY = 0;
    private int lastScrollY = 0;
    private int scrollDelta = 0;

    private void onCardTapped(int position, View view) {
        // position must be a valid index into cardItems. The list is untyped, so every element
        // must be a CardItem.
        CardItem card = (CardItem) cardItems.get(position);

        // State "4": the profile is stopped and cannot be opened
        if ("4".equals(CardItem.getProfileState(card))) {
            new com.afollestad.materialdialogs.CustomDialog.Builder(activity)
                    .contentColor(androidx.core.content.a_2.c(activity, R.color.text_black_4))
                    .content(CardItem.getNickname(card) + " " + getString(R.string.cannot_open_profile_stop))
                    .positiveText(R.string.confirm)
                    .cancelable(false)
                    .show();

            return;
        }

        // State "3" replaces every "nick" in the banner texts with this card's nickname and stores
        // the result back in the fields. Only openOption 1 gets a confirm handler that continues
        // with the card; other values only show information.
        if ("3".equals(CardItem.getProfileState(card))) {
            bannerText = bannerText.replace("nick", CardItem.getNickname(card));
            bannerText3 = bannerText3.replace("nick", CardItem.getNickname(card));

            if (CardItem.getOpenOption(card) == 1) {
                new com.afollestad.materialdialogs.CustomDialog.Builder(activity)
                        .title(bannerTitle3)
                        .contentColor(androidx.core.content.a_2.c(activity, R.color.text_black_4))
                        .content(bannerText3)
                        .positiveText(R.string.confirm)
                        .onPositive((dialog, action) -> onCardDialogConfirm(card, view, dialog, action))
                        .cancelable(false)
                        .show();
            } else {
                new com.afollestad.materialdialogs.CustomDialog.Builder(activity)
                        .title(bannerTitle)
                        .contentColor(androidx.core.content.a_2.c(activity, R.color.text_black_4))
                        .content(bannerText)
                        .positiveText(R.string.confirm)
                        .cancelable(false)
                        .show();
            }

            // This return keeps states "3" and "4" from reaching the server status check below.
            return;
        }

        // Any other profile state needs the server to confirm that both users can proceed before
        // the profile opens.
        checkUserStatus(card, view);
    }

    /**
     * These package-level static accessors let the anonymous callbacks and other classes in this
     * package read and write the private fields.
     */
    static AutoScrollViewPager getBannerPager(TodaySomeFragment fragment) {
        return fragment.bannerPager;
    }

    static void setPrevButton(TodaySomeFragment fragment, ImageButton button) {
        fragment.prevButton = button;
    }

    static ArrayList getHoldingItemList(TodaySomeFragment fragment) {
        return fragment.holdingItemList;
    }

    static void setNextButton(TodaySomeFragment fragment, ImageButton button) {
        fragment.nextButton = button;
    }

    /**
     * Asks the server whether the user holds the item identified by sku before using it. The
     * outcome decides between using the item, showing a wait message, or opening page 6.
     */
    private void checkUserItems(int itemType, String sku) {
        retrofit2.Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .consumeItem("checkIfUserHasItems", UserInfo.stepCount, sku);

        showLoading();

        call.enqueue(new ApiCallback(app, "checkIfUserHasItems") {
            @Override
            public void onFailure(retrofit2.Call failedCall, Throwable t) {
                super.onFailure(failedCall, t);

                TodaySomeFragment.this.hideLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                TodaySomeFragment.this.hideLoading();

                boolean available = response.optBoolean("available", false);
                // If the server omits amount_to_match, one item is assumed.
                int amountToMatch = response.optInt("amount_to_match", 1);
                boolean availableTimeToUse = response.optBoolean("available_time_to_use", true);
                String useLaterMessage = response.optString("msg_use_later");

                // A missing "available" counts as not owned and leads to page 6 with the sku. If
                // the item is owned but available_time_to_use is false, the server's "use later"
                // message is shown instead of using it.
                if (available) {
                    if (availableTimeToUse) {
                        TodaySomeFragment.useItem(TodaySomeFragment.this, itemType, amountToMatch);
                    } else {
                        new com.afollestad.materialdialogs.CustomDialog.Builder(TodaySomeFragment.this.activity)
                                .contentColor(androidx.core.content.a_2.c(TodaySomeFragment.this.activity, R.color.text_black_4))
                                .content(useLaterMessage)
                                .positiveText("확인")
                                .negativeText("보유 아이템 보기")
                                .onNegative(new com.afollestad.materialdialogs.CustomDialog.ButtonListener() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.CustomDialog dialog, DialogAction action) {
                                        Bundle args = new Bundle();
                                        args.putInt("from", TodaySomeFragment.this.position);
                                        // Tab 1 of page 5 is opened, with this fragment's position
                                        // passed as the origin.
                                        args.putInt("tab", 1);

                                        if (TodaySomeFragment.this.activity instanceof MainActivity) {
                                            ((MainActivity) TodaySomeFragment.this.activity).navigateToPage(5, args);
                                        }
                                    }
                                })
                                .c(false)
                                .w();
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putInt("from", 2);
                    args.putString("sku", sku);

                    ((MainActivity) TodaySomeFragment.this.activity).navigateToPage(6, args);
                }
            }
        });
    }

    static boolean isLoading(TodaySomeFragment fragment) {
        return fragment.loading;
    }

    static void setTodaySomeCount(TodaySomeFragment fragment, int count) {
        fragment.todaySomeCount = count;
    }

    /**
     * Requests update information for versionName. A dialog appears only when the server reports
     * "available".
     */
    private void checkAppVersion(String versionName, int alertCount) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);

        // Logger.verbose selects the check value sent to the server: 1 when verbose, 3 otherwise.
        int check = !Logger.verbose ? 3 : 1;

        retrofit2.Call<com.google.gson.JsonObject> call = api.getAppUpdate("app/check_version", UserInfo.stepCount, versionName, check, alertCount);
        call.enqueue(new ApiCallback(app, "app/check_version") {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                String title = response.optString("title");
                String msg = response.optString("msg");
                String btnMsg = response.optString("btn");
                String btnMsg2 = response.optString("btn2");

                // A missing "cancelable" makes the update dialog non-dismissable, and a missing
                // "available" shows nothing.
                boolean cancelable = response.optBoolean("cancelable", false);
                boolean available = response.optBoolean("available", false);

                if (available) {
                    com.afollestad.materialdialogs.CustomDialog.Builder dialog = new com.afollestad.materialdialogs.CustomDialog.Builder(TodaySomeFragment.this.activity)
                            .title(title)
                            .contentColor(androidx.core.content.a_2.c(TodaySomeFragment.this.activity, R.color.text_black_4))
                            .content(msg)
                            .positiveText(btnMsg)
                            .cancelable(cancelable)
                            .onPositive(new com.afollestad.materialdialogs.CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.CustomDialog dialog, DialogAction action) {
                                    AppUtils.openAppStore(TodaySomeFragment.this.activity);
                                }
                            });

                    // optString yields "" for a missing key, so the second button appears only
                    // when the server sends a non-empty "btn2".
                    if (!btnMsg2.equals("")) {
                        dialog.negativeText(btnMsg2);
                        dialog.onNegative(new com.afollestad.materialdialogs.CustomDialog.ButtonListener() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.CustomDialog dialog, DialogAction action) {
                                Bundle args = new Bundle();
                                args.putInt("from", TodaySomeFragment.this.position);
                                ((MainActivity) TodaySomeFragment.this.activity).navigateToPage(39, args);
                            }
                        });
                    }

                    dialog.show();

                    // The alert count rises only when the dialog was actually shown. The new value
                    // is what the next check sends as alertCount.
                    SomeDayPrefs.setUpdateAlertCount(TodaySomeFragment.this.activity, alertCount + 1);
                }
            }
        });
    }

    static int getPopupStep(TodaySomeFragment fragment) {
        return fragment.popupStep;
    }

    static void setBottomMessageView(TodaySomeFragment fragment, TextView view) {
        fragment.bottomMessageView = view;
    }

    /**
     * Checks both the current user and the card's user on the server before opening the profile.
     * Either check failing shows an alert instead.
     */
    private void checkUserStatus(CardItem card, View anchor) {
        int userNo = SomeDayPrefs.getUserNo(activity);
        int user2No = CardItem.getUserNo(card);

        retrofit2.Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getPartnerMatch("user/user_status_v2", userNo, user2No);

        showLoading();

        call.enqueue(new ApiCallback(app, "user/user_status_v2") {
            @Override
            public void onFailure(retrofit2.Call failedCall, Throwable t) {
                super.onFailure(failedCall, t);

                TodaySomeFragment.this.hideLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                TodaySomeFragment.this.hideLoading();

                boolean availableU = response.optBoolean("available_u", false);
                boolean availableP = response.optBoolean("available_p", false);

                // The current user's availability is checked before the partner's. If the user is
                // blocked, the server's own message is shown, and if that is absent the message is
                // empty.
                if (!availableU) {
                    String message = response.optString("msg", "");

                    new DialogHelper().showAlert(TodaySomeFragment.this.activity, message);

                    return;
                }

                if (!availableP) {
                    new DialogHelper().showAlert(TodaySomeFragment.this.getContext(),
                            CardItem.getNickname(card) + " " + TodaySomeFragment.this.getString(R.string.cannot_open_profile_stop));

                    return;
                }

                // The profile opens only when both available_u and available_p are true. A missing
                // key counts as false.
                TodaySomeFragment.openProfile(TodaySomeFragment.this, card, anchor);
            }
        });
    }

    static LinearLayout getContentLayout(TodaySomeFragment fragment) {
        return fragment.contentLayout;
    }

    static void setCountdownView(TodaySomeFragment fragment, TextView view) {
        fragment.countdownView = view;
    }

    private void loadExpPopup() {
        ApiClient.getInstance().create(ApiService.class)
                .getExpPopup("item_exp/exp_popup", UserInfo.stepCount, UserInfo.genderCode, UserInfo.scoreValue)
                .enqueue(new ApiCallback(app, "item_exp/exp_popup") {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);

                        // The popup is recorded as shown before the response is checked. It
                        // therefore counts as shown even when neither recommendation is set or the
                        // activity is finishing and no dialog appears.
                        AppState.expPopupShown = true;
                        SomeDayPrefs.setExpPopupShown(TodaySomeFragment.this.activity);

                        boolean recommendLike = response.optBoolean("recommend_like_30");
                        boolean recommendIdeal = response.optBoolean("recommend_ideal_30");

                        if (!recommendLike && !recommendIdeal) {
                            TodaySomeFragment.this.showPopupStep(3);
                        } else if (!TodaySomeFragment.this.activity.isFinishing()) {
                            Dialog dialog = new ItemExpireDialog(TodaySomeFragment.this.activity, response, recommendLike, recommendIdeal);
                            dialog.setCancelable(false);
                            dialog.show();

                            Window window = dialog.getWindow();
                            // Width is the screen width minus 6 dp, converted to pixels. The
                            // height -2 is WindowManager.LayoutParams.WRAP_CONTENT. It is set
                            // after show(), once getWindow() belongs to a displayed dialog.
                            window.setLayout(ScreenUtils.dpToPx(TodaySomeFragment.this.activity, ScreenUtils.getScreenWidth(TodaySomeFragment.this.activity))
                                    - ScreenUtils.dpToPx(TodaySomeFragment.this.activity, 6.0F), -2);
                        }
                    }
                });
    }

    static Handler getUiHandler(TodaySomeFragment fragment) {
        return fragment.uiHandler;
    }

    static void setHintText(TodaySomeFragment fragment, TextView view) {
        fragment.hintText = view;
    }

    /**
     * Rebuilds the banner list, texts and adapters from the server each time it is called.
     */
    private void loadBannerList() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);

        String region = UserInfo.regionText;
        // isAddable is 1 only when the region text contains today's date string. A null region
        // gives 0.
        int isAddable = region != null && region.contains(TextValidator.todayDate()) ? 1 : 0;

        retrofit2.Call<com.google.gson.JsonObject> call = api.getApprovedCount("banner/getBannerList", UserInfo.stepCount, isAddable);
        call.enqueue(new ApiCallback(app, "banner/getBannerList") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                TodaySomeFragment fragment = TodaySomeFragment.this;

                JSONArray jsonArray = response.optJSONArray("list_data");

                TodaySomeFragment.getBannerList(fragment).clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    TodaySomeFragment.getBannerList(fragment).add(jsonArray.optJSONObject(i));
                }

                // Indicator dots are built only for two or more banners. activeDots takes the
                // first size() dot views, so getDotViews must hold at least as many.
                if (TodaySomeFragment.getBannerList(fragment).size() >= 2) {
                    TodaySomeFragment.createDotViews(fragment);

                    TodaySomeFragment.getActiveDots(fragment).clear();

                    for (int i = 0; i < TodaySomeFragment.getBannerList(fragment).size(); i++) {
                        TodaySomeFragment.getActiveDots(fragment).add((ImageView) TodaySomeFragment.getDotViews(fragment).get(i));
                    }
                }

                if (TodaySomeFragment.getBannerList(fragment).size() > 0) {
                    // The adapter and its three lists are created once and reused on later loads.
                    // They are cleared below rather than replaced, so the adapter keeps the same
                    // list instances.
                    if (TodaySomeFragment.getBannerAdapter(fragment) == null) {
                        TodaySomeFragment.setBannerAdapter(fragment, fragment.new BannerAdapter());
                        TodaySomeFragment.setRow1Texts(fragment, new ArrayList<>());
                        TodaySomeFragment.setRow2Texts(fragment, new ArrayList<>());
                        TodaySomeFragment.setBannerViewCache(fragment, new ArrayList<>());
                    }

                    TodaySomeFragment.getBannerViewCache(fragment).clear();
                    TodaySomeFragment.getRow1Texts(fragment).clear();
                    TodaySomeFragment.getRow2Texts(fragment).clear();

                    for (int i = 0; i < TodaySomeFragment.getBannerList(fragment).size(); i++) {
                        // A null placeholder per banner keeps the view cache the same length as
                        // bannerList, so index i in the cache, row1Texts and row2Texts all refer
                        // to banner i.
                        TodaySomeFragment.getBannerViewCache(fragment).add(null);

                        JSONObject banner = (JSONObject) TodaySomeFragment.getBannerList(fragment).get(i);

                        // The two-argument Html.fromHtml exists only from API 24 (N). Older
                        // devices fall back to the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            TodaySomeFragment.getRow1Texts(fragment).add(Html.fromHtml(banner.optString("row_1_html"), Html.FROM_HTML_MODE_COMPACT));
                            TodaySomeFragment.getRow2Texts(fragment).add(Html.fromHtml(banner.optString("row_2_html"), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            TodaySomeFragment.getRow1Texts(fragment).add(Html.fromHtml(banner.optString("row_1_html")));
                            TodaySomeFragment.getRow2Texts(fragment).add(Html.fromHtml(banner.optString("row_2_html")));
                        }
                    }

                    if (TodaySomeFragment.getLoopingAdapter(fragment) == null) {
                        TodaySomeFragment.setLoopingAdapter(fragment, new CustomPanel(TodaySomeFragment.getBannerAdapter(fragment)));
                    }

                    // A single banner uses the plain adapter, with no looping, indicator dots or
                    // auto scroll. Two or more banners get the wrapping adapter and a 5000 ms auto
                    // scroll.
                    if (TodaySomeFragment.getBannerList(fragment).size() == 1) {
                        TodaySomeFragment.getBannerPager(fragment).setAdapter(TodaySomeFragment.getBannerAdapter(fragment));
                    } else {
                        TodaySomeFragment.getBannerPager(fragment).setAdapter(TodaySomeFragment.getLoopingAdapter(fragment));

                        TodaySomeFragment.updateIndicatorFor(fragment, 0);

                        TodaySomeFragment.getBannerPager(fragment).setInterval(INDICATOR_AUTO_SCROLL_INTERVAL_MS);
                        TodaySomeFragment.getBannerPager(fragment).startAutoScroll();

                        TodaySomeFragment.getBannerPager(fragment).c(new ViewPager.j_2() {
                            @Override
                            public void a(int position, float offset, int offsetPixels) {
                            }

                            @Override
                            public void b(int state) {
                            }

                            @Override
                            public void c(int position) {
                                // The looping adapter reports virtual positions
                                int pos = position % TodaySomeFragment.getBannerList(TodaySomeFragment.this).size();

                                TodaySomeFragment.updateIndicatorFor(TodaySomeFragment.this, pos);
                            }
                        });
                    }
                } else {
                    // With no banners the whole banner area is hidden.
                    TodaySomeFragment.getBannerLayout(fragment).setVisibility(View.GONE);
                }
            }
        });
    }

    static Handler getBannerLoadHandler(TodaySomeFragment fragment) {
        return fragment.bannerLoadHandler;
    }

    static void setMiddleCsAvailable(TodaySomeFragment fragment, boolean available) {
        fragment.middleCsAvailable = available;
    }

    /**
     * Loads the first card set, applies the server's display settings, then shows cards, filters,
     * popups and guides in that order.
     */
    private void loadSomeList() {
        int userNo = SomeDayPrefs.getUserNo(activity);

        // userNo 0 means no stored user. The app sends the user back to the intro screen, and
        // finishAffinity clears this task so Back cannot return here.
        if (userNo == 0) {
            if (eventLogger != null) {
                eventLogger.log("error", "TodaySomeFrag getSomeList : userNo is missing");
            }

            Intent intent = new Intent(activity, IntroActivity.class);
            activity.startActivity(intent);
            activity.finishAffinity();

            return;
        }

        retrofit2.Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getCards("cards/first", userNo, 0, 0);

        // Every showLoading here is matched by hideLoading on both failure and success, so the
        // indicator never stays up after a reply.
        showLoading();

        call.enqueue(new ApiCallback(app, "cards/first") {
            @Override
            public void onFailure(retrofit2.Call failedCall, Throwable t) {
                super.onFailure(failedCall, t);

                TodaySomeFragment.this.hideLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                TodaySomeFragment fragment = TodaySomeFragment.this;

                fragment.hideLoading();

                // If the server omits these keys, they default to a popup limit of 0, a button
                // height of 152, distance hidden and both CS slots off.
                AppState.itemExpPopupLimit = response.optInt("item_exp_popup_limit", 0);
                TodaySomeFragment.setSomePlusButtonHeight(fragment, response.optInt("some_plus_btn_h", 152));
                AppState.showDistance = response.optBoolean("show_distance", false);
                TodaySomeFragment.setMiddleCsAvailable(fragment, response.optBoolean("middle_cs_available", false));
                TodaySomeFragment.setTopCsAvailable(fragment, response.optBoolean("top_cs_available", false));

                // This is an assignment, not a comparison: the server flag is stored in
                // AppState.isAllowScreenshot first, and window flags are applied only when it is true.
                if (AppState.isAllowScreenshot = response.optBoolean("capture_on", false)) {
                    WindowFlags.allowScreenshot(fragment.activity);
                }

                AppState.firstLoad = TodaySomeFragment.isFirstLoad(fragment);

                TodaySomeFragment.setMosaicPressMessage(fragment, response.optString("mosaic_photo_press_message"));
                TodaySomeFragment.setMosaicPressTitle(fragment, response.optString("mosaic_photo_press_title"));
                TodaySomeFragment.setSomeAgeMin(fragment, response.optInt("some_age_min"));
                TodaySomeFragment.setSomeAgeMax(fragment, response.optInt("some_age_max"));

                int cardsCount = response.optInt("cards_cnt");

                TodaySomeFragment.setFilterLikeCount1(fragment, response.optInt("filter_like_count_1"));
                TodaySomeFragment.setFilterLikeCount2(fragment, response.optInt("filter_like_count_2"));
                TodaySomeFragment.setFilterLikeCount3(fragment, response.optInt("filter_like_count_3"));
                TodaySomeFragment.setFilterLikeCount4(fragment, response.optInt("filter_like_count_4"));
                TodaySomeFragment.setTodaySomeCount(fragment, response.optInt("today_some_cnt"));

                String bottomMessage1 = response.optString("bottom_message1");
                String bottomMessage2 = response.optString("bottom_message2");
                String bottomMessage3 = response.optString("bottom_message3");
                JSONArray boldWords = response.optJSONArray("bottom_message2_bold_arr");

                JSONObject charmInfo = JsonUtils.getJSONObject(response, "photo_charm_info");

                if (charmInfo != null) {
                    AppState.photoCharmInfo = charmInfo;

                    // The photo charm panel is shown right away only for memberStatus 3. For other
                    // members, charmInfo is only stored in AppState.
                    if (UserInfo.scoreValue == 3) {
                        TodaySomeFragment.showPhotoCharm(fragment, TodaySomeFragment.getPhotoCharmLayout(fragment));
                    }
                }

                JSONObject charmMoreInfo = JsonUtils.getJSONObject(response, "photo_charm_more_info");

                // && binds tighter than ||, so the charm part only counts when charmInfo is
                // non-null and has at least one key. The message shows only when that text or
                // charm condition holds and there is also at least one card or memberStatus is 3.
                if ((!bottomMessage1.equals("") || !bottomMessage2.equals("") || charmInfo != null && charmInfo.length() > 0)
                        && (cardsCount > 0 || UserInfo.scoreValue == 3)) {
                    TodaySomeFragment.showBottomMessage(fragment, bottomMessage1, bottomMessage2, bottomMessage3, boldWords, charmInfo, charmMoreInfo, true);
                }

                // This needs more than two cards, while the filter bar below needs two or more.
                // With exactly two cards and gender 2, this branch sets GONE but showFilterBar
                // still runs.
                if (cardsCount > 2 && UserInfo.genderCode == 2) {
                    fragment.setFilterVisibility(View.VISIBLE);
                } else {
                    fragment.setFilterVisibility(View.GONE);
                }

                TodaySomeFragment.showCards(fragment);

                if (!response.optString("ideal_type_item_text_1", "").equals("")) {
                    TodaySomeFragment.showIdealTypeItems(fragment, response);
                }

                // Popup step 1 starts the popup sequence after cards are shown. loadExpPopup jumps
                // to step 3 when neither recommendation flag is set.
                fragment.showPopupStep(1);

                TodaySomeFragment.updateEmptyView(fragment);
                TodaySomeFragment.updateBottomViews(fragment);

                fragment.app.onDataLoaded();

                if (UserInfo.genderCode == 2 && cardsCount >= 2) {
                    TodaySomeFragment.showFilterBar(fragment);

                    TodaySomeFragment.getFilterCountText1(fragment).setText("" + TodaySomeFragment.getFilterLikeCount1(fragment));
                    TodaySomeFragment.getFilterCountText2(fragment).setText("" + TodaySomeFragment.getFilterLikeCount2(fragment));
                    TodaySomeFragment.getFilterCountText3(fragment).setText("" + TodaySomeFragment.getFilterLikeCount3(fragment));
                    TodaySomeFragment.getFilterCountText4(fragment).setText("" + TodaySomeFragment.getFilterLikeCount4(fragment));

                    // Characters 1..3 of the saved selection flag each filter button
                    for (int i = 1; i <= 3; i++) {
                        // filterSelection must be at least four characters long, or substring
                        // throws StringIndexOutOfBoundsException. Index 0 is never read here;
                        // indices 1, 2 and 3 map to filter buttons 1, 2 and 3.
                        if (AppState.pinCode.substring(i, i + 1).equals("1")) {
                            if (i == 1) {
                                TodaySomeFragment.getFilterButton1(fragment).setSelected(true);
                                TodaySomeFragment.applyFilterStyle(fragment, TodaySomeFragment.getFilterButton1(fragment));
                            } else if (i == 2) {
                                TodaySomeFragment.getFilterButton2(fragment).setSelected(true);
                                TodaySomeFragment.applyFilterStyle(fragment, TodaySomeFragment.getFilterButton2(fragment));
                            } else if (i == 3) {
                                TodaySomeFragment.getFilterButton3(fragment).setSelected(true);
                                TodaySomeFragment.applyFilterStyle(fragment, TodaySomeFragment.getFilterButton3(fragment));
                            }
                        }
                    }

                    // The extra filter button is restored from its own flag, separate from the
                    // character flags above.
                    if (AppState.isJumped) {
                        TodaySomeFragment.getFilterButtonExtra(fragment).setSelected(true);
                        TodaySomeFragment.applyFilterStyle(fragment, TodaySomeFragment.getFilterButtonExtra(fragment));
                    }
                }

                // The first-load guide runs after cards and filters are laid out, so it can point
                // at views that now exist.
                if (TodaySomeFragment.isFirstLoad(fragment)) {
                    TodaySomeFragment.showFirstLoadGuide(fragment);
                }
            }
        });
    }

    static int getContentGravity(TodaySomeFragment fragment) {
        return fragment.contentGravity;
    }

    static void setFilterChanged(TodaySomeFragment fragment, boolean changed) {
        fragment.filterChanged = changed;
    }
}
