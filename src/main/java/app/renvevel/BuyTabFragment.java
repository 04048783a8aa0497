/*
 * Hosts a two-page store screen: a looping pager whose pages are a ProductListFragment and a
 * RenveVelFragment, with two tab headers kept in step with the selected page. Server settings
 * arrive through three observed text records. They decide the owned-count label, where a
 * customer-support block sits in the couple-review footers, and the purchase-failure limits kept
 * in AppState. loadReviewPopup fetches a list of popup definitions and shows entry 0, and
 * onButtonClick then picks the next step: another popup, a review dialog, an app-store visit or a
 * navigation. initCoupleReviewViews must run before loadCoupleReview, which fills two copies of a
 * review footer and attaches them under pages recorded in the two page lists.
 */
package app.renvevel;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.PurchasePrefs;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import app.dialog.PresentDialog;
import app.dialog.TwoButtonDialog;
import app.profile.BaseFragment;
import app.profile.BaseFragment2;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.view.CoupleReviewView;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.LoopViewPager;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;

import retrofit2.Call;

import ui.dialog.DialogClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyTabFragment extends BaseFragment implements View.OnClickListener, PresentDialog.ConfirmListener, TwoButtonDialog.ButtonClickListener {
    private StorePagerAdapter      pagerAdapter;
    public  LoopViewPager          pager;
    private TextView[]             tabTitles         = new TextView[2];
    private ImageView[]            tabLines          = new ImageView[2];
    /**
     * Static, so one value is shared by every instance of this fragment; it stays -1 until
     * selectTab actually switches the pager, and isTabZeroSelected reads it.
     */
    private static int             currentTab        = -1;
    /**
     * Indexed by page role, 0 for the product list and 1 for the other page; getItem overwrites
     * each slot with the newest page of that role.
     */
    public Fragment[]              fragments         = new Fragment[2];
    /**
     * -1 means nothing is pending. showReviewDialog sets a FAQ id before opening the app store,
     * and onResume opens that FAQ on return and then clears it. Values of 0 or below are never
     * opened.
     */
    public int                     faqStoreId        = -1;
    /**
     * One-shot request consumed by openPendingCoupleReview, which passes sortLatest on to the
     * couple review screen.
     */
    public boolean                 pendingCoupleReviewOpen = false;
    public boolean                 sortLatest        = true;
    /**
     * Either "COUPLE_REVIEW" or "USE_REVIEW" once loadReviewPopup has run; onButtonClick branches
     * on it, and the empty start value matches neither, so no step acts on it.
     */
    private String                 reviewType        = "";
    /**
     * Digits of the gender codes for which updateOwnedCount writes the count into the second tab
     * title; text record 3 replaces it.
     */
    private String                 ownedStatusTypes  = "2";
    /**
     * Flags from text record 66. A value of 1 shows the support block below (checked first) or
     * above the couple reviews in initCoupleReviewViews.
     */
    private int                    storeBelowCouple  = 0;
    private int                    storeAboveCouple  = 0;
    public  JSONArray              coupleReviewList;
    /**
     * Two copies of the same footer layout, because one view can have only one parent: the first
     * goes under a product list page, the Bottom copy under a RenveVelFragment page.
     */
    public  View                   coupleReviewView;
    public  View                   coupleReviewViewBottom;
    private LinearLayout           coupleReviewBody;
    private LinearLayout           coupleReviewBodyBottom;
    /**
     * Set when the screen opens on tab 1. loadCoupleReview then attaches the footer to the first
     * recorded product list page instead of the last, and clears the flag.
     */
    private boolean                giftFlag          = false;
    /**
     * Filled by loadReviewPopup. popupArray feeds the review dialog, and infoList holds popup
     * definitions read by index: entry 0 for the first popup and entries 1 to 5 for
     * showReviewPopup.
     */
    private JSONArray              popupArray;
    private JSONArray              infoList;
    private JSONObject             coupleReviewToGo;
    private JSONObject             useReviewToGo;
    private JSONObject             usageReviewBase;
    /**
     * FAQ ids from the go_to_faq object, 41 when a key is missing; one of them is copied into
     * faqStoreId before an app-store visit.
     */
    private int                    manFaqPosition;
    private int                    womanFaqPosition;
    /**
     * Each list keeps at most three pages. When a fourth is made, the third is dropped, so the
     * first two stay and the last entry is always the most recently made page, which most callers
     * use.
     */
    private ArrayList              useReviewFragments;
    private ArrayList              coupleReviewFragments;

    /**
     * The position set here is sent as "from" in navigation arguments and handed to each page as
     * pendingRequest.
     */
    public static BuyTabFragment newInstance(int position, Bundle args) {
        BuyTabFragment f = new BuyTabFragment();
        f.setArguments(args);
        f.position = position;
        return f;
    }

    /**
     * Each page is made fresh through getItem. saveState drops the page states and onCreateView
     * removes old pages, so nothing from an earlier view is carried into the new pages.
     */
    public class StorePagerAdapter extends FragmentStatePagerAdapter {
        public StorePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position2) {
            BaseFragment2 f = null;

            // Pages map through previousPosition, so adapter page 1 becomes the
            // ProductListFragment and pages 0 and 2 become the RenveVelFragment.
            switch (previousPosition(position2, 2)) {
                case 0:
                    f = new ProductListFragment();
                    // With [a, b, c] and a new page d, the list becomes [a, b, d].
                    if(useReviewFragments.size() >= 3)
                        useReviewFragments.remove(2);
                    useReviewFragments.add(f);
                    // Tells the new page which parent position it belongs to.
                    f.pendingRequest = BuyTabFragment.this.position;
                    break;
                case 1:
                    f = new RenveVelFragment();
                    if(coupleReviewFragments.size() >= 3)
                        coupleReviewFragments.remove(2);
                    coupleReviewFragments.add(f);
                    f.pendingRequest = BuyTabFragment.this.position;
                    break;
            }
            // Stored under the same mapped index as the switch; for example, position 2 maps
            // through previousPosition to slot 1.
            fragments[previousPosition(position2, 2)] = f;
            return f;
        }

        @Override
        public int getCount() {
            // Two real pages; getItem maps whatever position it is given onto them.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based, so position 0 reads "OBJECT 1".
            return "OBJECT " + (position + 1);
        }

        @Override
        public Parcelable saveState() {
            // Do Not Save the State of ViewPager.
            Bundle bundle =  (Bundle) super.saveState();
            // FragmentStatePagerAdapter keeps the saved page states under the "states" key.
            // Nulling it keeps only the bundle's other entries, so pages are rebuilt without their
            // earlier state.
            if(bundle!=null){
                bundle.putParcelableArray("states" , null);
            }
            return bundle;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        super.initFragment(view, inflater, container);
        super.setTitle(getString(R.string.store));
        super.setFilterVisible(View.GONE);
        super.setTabBarVisible(true);
        screenName = "StoreFrag";

        // openMainPage sets this flag; onResume also shows the tab bar under it.
        if (AppState.isPaused) {
            view.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
        }
        // Record 3 replaces ownedStatusTypes and record 66 the support block flags; both are
        // observed for the lifetime of this view.
        viewModel.getTextRecord(3).observe(getViewLifecycleOwner(), textRecord -> {
            onTabInfoLoaded(textRecord);
        });
        viewModel.getTextRecord(66).observe(getViewLifecycleOwner(), textRecord -> {
            onVisibilityLoaded(textRecord);
        });
        // Record 70 is kept in a local so its observer can detach itself; onIapFailLoaded handles
        // only the first value delivered.
        LiveData data70 = viewModel.getTextRecord(70);
        data70.observe(getViewLifecycleOwner(), textRecord -> {
            onIapFailLoaded(data70, (TextRecord) textRecord);
        });

        tracker.logActivity("screen","onCreateView StoreFragment");

        // The page lists are made before the adapter is set, since getItem appends to them.
        coupleReviewFragments = new ArrayList<>();
        useReviewFragments = new ArrayList<>();

        pager = view.findViewById(R.id.pager);
        // A view made again (back from a page above) gets new pages too, which register in these new
        // lists: the old view's, which the child manager keeps, go, and the pager doesn't restore them.
        for (Fragment page : getChildFragmentManager().getFragments()) getChildFragmentManager().beginTransaction().remove(page).commitNow();
        // The pager saves no instance state of its own, so its page comes only from selectTab
        // below.
        pager.setSaveEnabled(false);
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the shown page reaches the
        // resumed state.
        pagerAdapter = new StorePagerAdapter(getChildFragmentManager(), 1);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(final int position) {

            }

            @Override
            public void onPageSelected(int position) {
                position += 1; // LoopViewPager reports the real page; what follows reads the looping position (real + 1)
                // Real page 0 becomes 1 and maps back to 0; real page 1 becomes 2 and maps to 1.
                // So position1 is the real page index, the same index the loop below compares
                // against.
                int position1 = previousPosition(position, 2);
                Logger.logError("onPageSelected " + position1);
                // Restyles both headers: the selected one red with its underline shown, the other
                // grey with its underline hidden.
                for (int i = 0; i < tabTitles.length; i++) {
                    if (i == previousPosition(position, 2)) {
                        tabTitles[i].setTextColor(Color.parseColor("#ff1e1d"));
                        tabLines[i].setVisibility(View.VISIBLE);
                    } else {
                        tabTitles[i].setTextColor(Color.parseColor("#a0a0a0"));
                        tabLines[i].setVisibility(View.GONE);
                    }
                }
                if (position1 == 1) { // OWN.
                    // The visit is counted first, then the stored count is read to choose the last
                    // log argument. It is 1 when the count lies within AppState.minWordLength to
                    // AppState.maxHints inclusive, otherwise 0.
                    SomeDayPrefs.updateCountOwnItemScreenAccessed(activity, false);
                    int countOwnItemScreenAccessedAfterBuyLike30day = SomeDayPrefs.getCountOwnItemScreenAccessedAfterBuyLike30day(activity);
                    if (AppState.minWordLength <= countOwnItemScreenAccessedAfterBuyLike30day && countOwnItemScreenAccessedAfterBuyLike30day <= AppState.maxHints)
                        app.sendLog("store_own", BuyTabFragment.this.position, false, 0, 0, 1);
                    else
                        app.sendLog("store_own", BuyTabFragment.this.position, false, 0, 0, 0);
                }
            }
        });

        // Argument tab 1 opens the second page. Any other value, or no arguments at all, asks for
        // page 0, which selectTab skips when the pager already shows it.
        if (getArguments() != null) {
            Logger.logDebug("getArguments().getInt(tab) = " + getArguments().getInt("tab"));
            if (getArguments().getInt("tab") == 1) {
                // Remembered for loadCoupleReview, which then attaches the footer to the first
                // product list page.
                giftFlag = true;
                selectTab(1);

                boolean gift_already_used_popup = getArguments().getBoolean("gift_already_used_popup");
                boolean include_today_some = getArguments().getBoolean("include_today_some");

                // The gift notice can't be cancelled. The longer message, with one more item line,
                // is used when include_today_some is true, and confirming either message opens the
                // main screen.
                if (gift_already_used_popup) {
                    String message = "";
                    if(!include_today_some) {
                        message = "선물받으신 아래 아이템은 바로 사용되었습니다.\n\n* 매력지수 TOP + (5명)\n\n오늘의 썸 리스트에서 확인해 보세요.";
                    } else {
                        message = "선물받으신 아래 아이템은 바로 사용되었습니다.\n\n* 오늘의 썸 + (5명)\n* 매력지수 TOP + (5명)\n\n오늘의 썸 리스트에서 확인해 보세요.";
                    }

                    AlertDialog ad = new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openMainPage();
                                }
                            }).create();
                    ad.show();
                }
            } else {
                selectTab(0);
            }
        } else {
            selectTab(0);
        }

        return view;
    }

    @Override
    public void onButtonClick(int type, boolean confirm) {
        if (type == 0) {
            if (reviewType.equals("COUPLE_REVIEW")) {
                showReviewPopup(1);
            } else if (reviewType.equals("USE_REVIEW")) {
                // Usage reviews log each answer with its own button id through logReviewButton;
                // couple reviews log none of these steps.
                logReviewButton(66);
                showReviewPopup(2);
            }

        } else if (type == 1) {
            // A confirm on step 1 ends the chain; only a decline moves on.
            if (!confirm) {
                showReviewPopup(2);
            }
        } else if (type == 2) {
            if (confirm) {
                if (reviewType.equals("USE_REVIEW")) {
                    logReviewButton(67);
                }
                showReviewPopup(3);
            } else {
                if (reviewType.equals("USE_REVIEW")) {
                    logReviewButton(68);
                }
                showReviewPopup(4);
            }
        } else if (type == 3) {
            if (confirm) {
                Bundle args = new Bundle();
                args.putInt("from", position);
                // Only a MainActivity host can navigate; with any other host the click has no
                // effect.
                Activity activity = this.activity;
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).navigateToPage(39, args);
                }
            }
        } else if (type == 4) {
            if (confirm) {
                // With exactly five entries there is no entry 5, so the review dialog is asked for
                // directly, and only for usage reviews. With more entries, an entry 5 with an
                // empty title also skips popup 5.
                if (infoList.length() == 5) {
                    if (!reviewType.equals("COUPLE_REVIEW") && reviewType.equals("USE_REVIEW")) {
                        showReviewDialog();
                    }
                } else {
                    if (infoList.optJSONObject(5).optString("title").equals("")) {
                        showReviewDialog();
                    } else {
                        showReviewPopup(5);
                    }
                }

                if (reviewType.equals("USE_REVIEW")) {
                    logReviewButton(70);
                }
            } else {
                if (reviewType.equals("USE_REVIEW")) {
                    logReviewButton(69);
                }
            }
        } else if (type == 5) {
            // Confirm asks for the review; decline sets AppState.isRegistered and opens page 38
            // with id 22.
            if (reviewType.equals("USE_REVIEW")) {
                if (confirm) {
                    logReviewButton(72);
                    showReviewDialog();
                } else {
                    logReviewButton(71);

                    AppState.isRegistered = true;
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("id_need_to_open", 22);
                    ((MainActivity) activity).navigateToPage(38, args);
                }
            }
        }
    }

    /**
     * Shows the review request built from popupArray and usageReviewBase. Its close listener acts
     * on the pressed button: 1 leads to a gender-specific path, 2 and 4 log id 73 and open page
     * 39, and any other value does nothing.
     */
    private void showReviewDialog() {
        DialogHelper DialogHelper = new DialogHelper();
        DialogHelper.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                if (which == 1) {
                    logReviewButton(74);

                    // Gender 1 gets a follow-up dialog built from useReviewToGo. Gender 2 goes
                    // straight to the app store with the woman FAQ id and logs nothing. Other
                    // codes do nothing.
                    int genderCode = UserInfo.genderCode;
                    if (genderCode == 1) {
                        String btn1Title, btn2Title, title, message;
                        title =  JsonUtils.getString(useReviewToGo, "title");
                        message =  JsonUtils.getString(useReviewToGo, "message");
                        // Missing keys fall back to the given labels, and btn1_is_positive falls
                        // back to true.
                        btn1Title =  JsonUtils.getString(useReviewToGo, "btn1_title", "리뷰 작성하기");
                        btn2Title =  JsonUtils.getString(useReviewToGo, "btn2_title", "아쉬운 점은 1:1 문의/제안");
                        boolean isPositive = JsonUtils.getBoolean(useReviewToGo, "btn1_is_positive", true);
                        // btn1_is_positive only decides which side each label sits on. In both
                        // layouts the btn1 label leads to the app store (log 75) and the btn2
                        // label to page 39 (log 76).
                        if (isPositive) {
                            new CustomDialog.Builder(activity)
                                    .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                                    .title(title)
                                    .content(message)
                                    .positiveText(btn1Title)
                                    .negativeText(btn2Title)
                                    .onPositive((dialog1, which1) -> onReinstallConfirm(dialog1, which1))
                                    .onNegative((dialog12, which2) -> onEmailConfirm(dialog12, which2))
                                    .cancelable(false)
                                    .show();
                        } else {
                            new CustomDialog.Builder(activity)
                                    .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                                    .title(title)
                                    .content(message)
                                    .positiveText(btn2Title)
                                    .negativeText(btn1Title)
                                    .onPositive((dialog1, which1) -> onAltEmailConfirm(dialog1, which1))
                                    .onNegative((dialog12, which2) -> onAltReinstallConfirm(dialog12, which2))
                                    .cancelable(false)
                                    .show();
                        }
                    } else if (genderCode == 2) {	// 여자회원
                        // Set before leaving so onResume opens this FAQ on return from the store.
                        faqStoreId = womanFaqPosition;
                        AppUtils.openAppStore(activity);
                    }
                } else if (which == 2) {
                    logReviewButton(73);
                    Bundle args73 = new Bundle();
                    args73.putInt("from", position);
                    ((MainActivity) getActivity()).navigateToPage(39, args73);
                } else if (which == 4) {
                    // Handled like button 2, but the host is cast from getContext instead of
                    // getActivity.
                    logReviewButton(73);
                    Bundle args73 = new Bundle();
                    args73.putInt("from", position);
                    ((MainActivity) getContext()).navigateToPage(39, args73);
                }
            }

            // Sets the man FAQ id before the store opens, so onResume shows that FAQ on return.
            private void onReinstallConfirm(CustomDialog dialog1, DialogAction which) {
                logReviewButton(75);
                faqStoreId = manFaqPosition;
                AppUtils.openAppStore(activity);
            }

            // Opens page 39 with this fragment's position as from.
            private void onEmailConfirm(CustomDialog dialog12, DialogAction which) {
                logReviewButton(76);
                Bundle args76 = new Bundle();
                args76.putInt("from", position);
                ((MainActivity) getActivity()).navigateToPage(39, args76);
            }

            // Same action as onEmailConfirm, for the layout with swapped buttons.
            private void onAltEmailConfirm(CustomDialog dialog1, DialogAction which) {
                logReviewButton(76);
                Bundle args76 = new Bundle();
                args76.putInt("from", position);
                ((MainActivity) getActivity()).navigateToPage(39, args76);
            }

            // Same action as onReinstallConfirm, for the layout with swapped buttons.
            private void onAltReinstallConfirm(CustomDialog dialog12, DialogAction which) {
                logReviewButton(75);
                faqStoreId = manFaqPosition;
                AppUtils.openAppStore(activity);
            }
        });

        // The listener is set before the dialog is shown, so each close reaches it.
        DialogHelper.showPleaseReviewDialog(getContext(), app, "USE_REVIEW", popupArray, usageReviewBase);
    }

    /**
     * Maps a position one step back. For any position of 0 or more, the result lies in 0 to
     * length-1: with length 2, 0 gives 1, 1 gives 0, 2 gives 1 and 3 gives 0.
     */
    private int previousPosition(int position, int length) {
        position--;
        if (position < 0)
            position = position + length;
        else position %= length;

        Log.i("case_position = ", "" + position);
        return position;
    }

    private void onTabInfoLoaded(TextRecord textRecord) {
        // A null record keeps the previous value; the new text takes effect at the next
        // updateOwnedCount.
        if (textRecord != null) {
            ownedStatusTypes = textRecord.getValueText();
        }
    }

    /**
     * With a visibility object present, each missing key reads as 0. A null record, a missing
     * visibility object or malformed JSON leaves the flags as they were. The flags matter only if
     * they arrive before initCoupleReviewViews first builds the footers, since later calls return
     * early.
     */
    private void onVisibilityLoaded(TextRecord textRecord) {
        if (textRecord != null) {
            try {
                JSONObject visibility = new JSONObject(textRecord.getValueText()).optJSONObject("visibility");
                if (visibility != null) {
                    storeBelowCouple = visibility.optInt("store_below_couple_review_cs", 0);
                    storeAboveCouple = visibility.optInt("store_above_couple_review_cs", 0);
                }
            } catch (JSONException e) {
                // malformed settings are ignored
            }
        }
    }

    private void onIapFailLoaded(LiveData data, TextRecord textRecord) {
        // Detached before parsing, so only the first delivered value is read, even when it is
        // null.
        data.removeObservers(getViewLifecycleOwner());
        if (textRecord != null) {
            try {
                // getJSONObject throws when iap_fail is missing, which skips all four assignments.
                // Inside that object, absent keys take the defaults: 21600 seconds, 3 tries, and
                // the two messages from resources.
                JSONObject iapFail = new JSONObject(textRecord.getValueText()).getJSONObject("iap_fail");
                AppState.iapFailSeconds = iapFail.optInt("sec", 21600);
                AppState.iapFailCount = iapFail.optInt("cnt", 3);
                AppState.iapFailMessage1 = iapFail.optString("msg1", getString(R.string.iap_fail_msg1));
                AppState.iapFailMessage2 = iapFail.optString("msg2", getString(R.string.iap_fail_msg2));
            } catch (JSONException e) {
                // malformed settings are ignored
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("onResume, m_FaqStore : " + faqStoreId);

        // Under the paused flag, the host is cast to MainActivity to show its tab bar again.
        if (AppState.isPaused) {
            setActionBarVisible(true);
            ((MainActivity) activity).showTabBar();
        }

        // Consumes the FAQ id set before an app-store visit: page 38 opens with it once, then -1
        // marks it as done.
        if (faqStoreId > 0) {
            Bundle args = new Bundle();
            args.putInt("from", position);
            args.putInt("id_need_to_open", faqStoreId);
            ((MainActivity) activity).navigateToPage(38, args);
            faqStoreId = -1;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onBack() {
        Logger.logError("back");
    }

    public void loadCoupleReview() {
        // Runs only when the footers exist and their body is still empty, so a loaded list is
        // never added twice. An empty reply leaves the body empty, and a later call fetches again.
        if (coupleReviewBody != null && coupleReviewBody.getChildCount() <= 0) {
            ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            Call<com.google.gson.JsonObject> apiCall = apiService.getPhotoPage("getCoupleReview", UserInfo.stepCount, "Y", 0, 0);
            apiCall.enqueue(new ApiCallback(app, "getCoupleReview") {
                @Override
                public void onSuccess(JSONObject data) {
                    super.onSuccess(data);
                    if (coupleReviewBody == null || coupleReviewBodyBottom == null)
                        return;

                    coupleReviewList = JsonUtils.getJsonArray(data, "list");

                    // Each review gets two views bound to the same JSON, one per footer copy,
                    // because a view can sit in only one parent.
                    for (int i = 0; i < coupleReviewList.length(); i++) {
                        JSONObject review = JsonUtils.getJsonObject(coupleReviewList, i);
                        CoupleReviewView view = new CoupleReviewView(getContext());
                        CoupleReviewView view2 = new CoupleReviewView(getContext());
                        view.setDataBinding(app, review);
                        view2.setDataBinding(app, review);
                        coupleReviewBody.addView(view);
                        coupleReviewBodyBottom.addView(view2);
                    }

                    // While giftFlag is set, the footer goes under the first recorded product list
                    // page and the flag is cleared; otherwise it goes under the newest. With no
                    // recorded page, it isn't attached.
                    if (useReviewFragments.size() > 0) {
                        if (giftFlag) {
                            giftFlag = false;
                            ((ProductListFragment) useReviewFragments.get(0)).listView.addFooterView(coupleReviewView, null, false);
                        } else {
                            ((ProductListFragment) useReviewFragments.get(useReviewFragments.size() - 1)).listView.addFooterView(coupleReviewView, null, false);
                        }
                    }

                    // The second copy goes under the newest RenveVelFragment page.
                    if (coupleReviewFragments.size() > 0) {
                        ((RenveVelFragment) coupleReviewFragments.get(coupleReviewFragments.size() - 1)).listView.addFooterView(coupleReviewViewBottom);
                    }
                }
            });
        }
    }

    public void loadReviewPopup(String reviewType) {
        // Stored first because onButtonClick reads it through the whole chain; the reply then
        // replaces popupArray and infoList before the first popup shows.
        this.reviewType = reviewType;
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> apiCall = apiService.getTypeFrom("review/getWordPleaseReview_v4",
                UserInfo.stepCount, String.valueOf(reviewType), "store");
        showLoading();

        apiCall.enqueue(new ApiCallback(activity, "review/getWordPleaseReview_v4") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // Called on both outcomes, paired with the showLoading above.
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                resetDismissTimer();

                popupArray = data.optJSONArray("popup_arr");
                infoList = data.optJSONArray("info_list");

                if (BuyTabFragment.this.reviewType.equals("USE_REVIEW")) {
                    useReviewToGo = data.optJSONObject("use_review_to_go");
                    usageReviewBase = data.optJSONObject("usage_review_base");
                    JSONObject obj = (JSONObject) data.optJSONObject("go_to_faq");
                    // Both ids default to 41 when go_to_faq lacks the key.
                    manFaqPosition = obj.optInt("man", 41);
                    womanFaqPosition = obj.optInt("woman", 41);
                    // An empty title in entry 0 skips the first popup and starts the chain at step
                    // 2.
                    if (infoList.optJSONObject(0).optString("title").equals("")) {
                        showReviewPopup(2);
                    } else {
                        showStorePopup(infoList.optJSONObject(0));
                    }

                } else if (BuyTabFragment.this.reviewType.equals("COUPLE_REVIEW")) {
                    // Without info_list, the notice from showCoupleReviewRequired replaces the
                    // whole chain.
                    if(infoList == null) {
                        showCoupleReviewRequired();
                    } else {
                        coupleReviewToGo = data.optJSONObject("couple_review_to_go");
                        JSONObject obj2 = (JSONObject) data.optJSONObject("go_to_faq");
                        manFaqPosition = obj2.optInt("man", 41);
                        womanFaqPosition = obj2.optInt("woman", 41);
                        showStorePopup(infoList.optJSONObject(0));
                    }
                }

            }
        });
    }

    /**
     * Writes the number of UserInfo.dateRanges into the second tab title, but only when the user's
     * gender code appears in ownedStatusTypes. For example, with the default "2", a user with
     * gender 1 keeps the title unchanged.
     */
    private void updateOwnedCount() {
        int count = UserInfo.dateRanges.size();
        if (ownedStatusTypes.contains("" + UserInfo.genderCode)) {
            String n = String.valueOf(count);
            if (count > 0) {
                n = "" + count;
            }
            n = BaseFragment.formatNumber(n);

            String sText = String.format(activity.getString(R.string.owned_item_count), n);
            Spannable wordtoSpan = new SpannableStringBuilder(sText);

            // Characters from index 7 to the end turn red; with a 12-character text, characters 7
            // to 11 are coloured.
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 7, sText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tabTitles[1].setText(wordtoSpan);
        }
    }

    private void showCoupleReviewRequired() {
        DialogHelper dh = new DialogHelper();
        dh.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Only the second button (which 2) opens the couple review screen; the first just
                // closes the notice.
                if (which == 2) {
                    Intent couplePage = new Intent(activity, CoupleReviewContainer.class);
                    startActivity(couplePage);
                }

            }
        });
        dh.showButtonAlert(getContext(), getString(R.string.mgs_cannot_req_couple_review), false, "확인", "커플성공 리뷰 보기");
    }

    /**
     * Refreshes the newest RenveVelFragment page when there is one, then the owned count in the
     * tab title.
     */
    public void refreshCurrentFragment() {
        if (coupleReviewFragments.size() != 0)
            ((RenveVelFragment) coupleReviewFragments.get(coupleReviewFragments.size() - 1)).refreshItemList();
        updateOwnedCount();
    }

    private void showReviewPopup(int type) {
        // Uses infoList entry type as the popup content and tags the dialog with the same index.
        TwoButtonDialog dialog = new TwoButtonDialog(activity, infoList.optJSONObject(type));
        dialog.setCancelable(false);
        dialog.listener = this;
        dialog.selectedIndex = type;

        dialog.show();
        // The window size is set after show, once the dialog's window is laid out; the height
        // wraps its content.
        dialog.getWindow().setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity))
                - ScreenUtils.dpToPx(activity, 6.0F), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void showStorePopup(JSONObject data) {
        PresentDialog reviewAccountDialog = new PresentDialog(activity, data);
        reviewAccountDialog.setCancelable(false);
        reviewAccountDialog.listener = this;

        // A BadTokenException from show, thrown when the host window is no longer valid, is only
        // logged and the popup is skipped.
        try {
            reviewAccountDialog.show();
            reviewAccountDialog.getWindow().setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity))
                    - ScreenUtils.dpToPx(activity, 6.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (WindowManager.BadTokenException e) {
            Logger.logException(e);
        }

    }

    @Override
    public void initViews(View v){
        // selectTab and onPageSelected index these arrays, so they must be filled before either
        // runs; both headers send their clicks to onClick.
        tabTitles[0] = v.findViewById(R.id.tv_tab1);
        tabTitles[1] = v.findViewById(R.id.tv_tab2);
        tabLines[0] = v.findViewById(R.id.iv_tab1_line);
        tabLines[1] = v.findViewById(R.id.iv_tab2_line);

        v.findViewById(R.id.ib_tab1).setOnClickListener(this);
        v.findViewById(R.id.ib_tab2).setOnClickListener(this);
    }

    /**
     * Reads the static currentTab, so it reflects the last switching selectTab of any instance and
     * is false while the value is still -1.
     */
    public boolean isTabZeroSelected() {
        return currentTab == 0;
    }

    /**
     * Only a non-empty message shows a dialog and refreshes the user info; an empty reply changes
     * nothing on screen.
     */
    void requestReward() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> apiCall = apiService.getTypeInfo("store/get_reward", UserInfo.stepCount, 16);
        showLoading();

        apiCall.enqueue(new ApiCallback(activity, "store/get_reward") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                resetDismissTimer();

                String message = data.optString("message");
                if (!message.equals("")) {
                    new CustomDialog.Builder(activity)
                            .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                            .content(message)
                            .positiveTextRes(R.string.confirm)
                            .cancelable(false)
                            .show();

                    app.updateUserInfo(activity);
                }
            }
        });
    }

    /**
     * Each review button id (66 to 76 in this class) is sent both as an analytics event named
     * button_review_<id> and as a server log, with the loading state shown for the call.
     */
    void logReviewButton(int buttonID) {
        app.analytics.logEvent("button_review_"+buttonID, null);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> apiCall = apiService.saveSetting("Log/save_log", UserInfo.stepCount, buttonID);
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "Log/save_log") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                resetDismissTimer();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_tab1:
                selectTab(0);
                break;
            case R.id.ib_tab2:
                // Without a stored purchase, the second tab switches in place; with one, page 5
                // opens with tab 1 instead.
                if(new PurchasePrefs(activity).getPurchase() == null){
                    selectTab(1);
                }else{
                    Bundle tab2Args = new Bundle();
                    tab2Args.putInt("tab", 1);
                    showPage(5, tab2Args);
                }
                break;
        }
    }

    public void updateHeartCount(int heartCnt) {
        // Sends the heart count to the server; nothing in the reply is read.
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> apiCall = apiService.saveHeart("updateUserHeartCnt",
                UserInfo.stepCount, heartCnt, 0);
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "updateUserHeartCnt") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                resetDismissTimer();
            }
        });
    }

    @Override
    public void onFragResume() {
        super.onFragResume();
        if (isAdded()) {
            super.setTitle(getString(R.string.store));
            super.setTabBarVisible(true);
        }

        // Refreshes whichever page is shown. On page 1 only gender 1 gets its review buttons
        // updated, page 0 refreshes the heart count, and page 1 for other genders gets nothing.
        if (pager != null) {
            if (pager.getCurrentItem() == 1 && UserInfo.genderCode == 1) {
                if (coupleReviewFragments != null && coupleReviewFragments.size() > 0)
                    ((RenveVelFragment) coupleReviewFragments.get(coupleReviewFragments.size() - 1)).updateReviewButtons();
            } else {
                if (pager.getCurrentItem() == 0) {
                    if (useReviewFragments != null && useReviewFragments.size() > 0)
                        ((ProductListFragment) useReviewFragments.get(useReviewFragments.size() - 1)).refreshHeartCount();
                }
            }
        }
    }

    public void initCoupleReviewViews() {
        // Builds both footer copies only once, so the record 66 flags and AppState.settingsJson
        // are read on the first call only; later calls return at once.
        if (coupleReviewView == null) {
            coupleReviewView = ((LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_couple_review_with_2_cs, null, false);
            coupleReviewViewBottom = ((LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_couple_review_with_2_cs, null, false);
            coupleReviewBody = coupleReviewView.findViewById(R.id.base_couple_review_body);
            coupleReviewBodyBottom = coupleReviewViewBottom.findViewById(R.id.base_couple_review_body);

            ((TextView) coupleReviewView.findViewById(R.id.ib_review_title)).setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));
            ((TextView) coupleReviewViewBottom.findViewById(R.id.ib_review_title)).setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));
            coupleReviewView.findViewById(R.id.ib_more_couple_review).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent couplePage = new Intent(activity, CoupleReviewContainer.class);
                    startActivity(couplePage);
                }
            });
            coupleReviewViewBottom.findViewById(R.id.ib_more_couple_review).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent couplePage = new Intent(activity, CoupleReviewContainer.class);
                    startActivity(couplePage);
                }
            });

            LinearLayout includeCs = null;
            LinearLayout includeCsBottom = null;
            // Below is checked first, so with both flags at 1 only the block below the reviews
            // shows; with neither flag set, no block is shown.
            if (storeBelowCouple == 1) {
                includeCs = coupleReviewView.findViewById(R.id.include_cs_below);
                includeCsBottom = coupleReviewViewBottom.findViewById(R.id.include_cs_below);
            } else if (storeAboveCouple == 1) {
                includeCs = coupleReviewView.findViewById(R.id.include_cs_above);
                includeCsBottom = coupleReviewViewBottom.findViewById(R.id.include_cs_above);
            }

            if (includeCs != null) {
                includeCs.setVisibility(View.VISIBLE);
                includeCsBottom.setVisibility(View.VISIBLE);

                AnyTextView textCs1 = includeCs.findViewById(R.id.ATV_cs_1);
                AnyTextView textCs2 = includeCs.findViewById(R.id.ATV_cs_2);
                AnyTextView textBtn = includeCs.findViewById(R.id.ATV_cs_btn);
                AnyTextView textCs1Bottom = includeCsBottom.findViewById(R.id.ATV_cs_1);
                AnyTextView textCs2Bottom = includeCsBottom.findViewById(R.id.ATV_cs_2);
                AnyTextView textBtnBottom = includeCsBottom.findViewById(R.id.ATV_cs_btn);

                JSONObject obj = AppState.settingsJson;
                // Without settings, the block just made visible is hidden again.
                if (obj != null) {
                    String text1 = obj.optString("text_cs1");
                    String text2 = obj.optString("text_cs2");
                    String btnTitle = obj.optString("cs_btn_title");
                    String bold_color = obj.optString("text_cs1_bold_color");
                    JSONArray arr1 = obj.optJSONArray("text_cs1_bold_arr");
                    JSONArray arr2 = obj.optJSONArray("text_cs2_bold_arr");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text1);
                    if (arr1 != null) {
                        // Each phrase in text_cs1_bold_arr is set bold and coloured with
                        // text_cs1_bold_color; the text_cs2 phrases below are only made bold.
                        for (int i = 0; i < arr1.length(); i++) {
                            String bold = arr1.optString(i);
                            AppUtils.setFontSpan(activity, ssb, text1, bold, AppUtils.fontStyleBold);
                            AppUtils.setColorSpanByHex(ssb, text1, bold, bold_color);
                        }
                    }
                    // The same builder is set on both copies, then replaced by a new one for the
                    // second text.
                    textCs1.setText(ssb);
                    textCs1Bottom.setText(ssb);
                    ssb = new SpannableStringBuilder(text2);
                    if (arr2 != null) {
                        for (int i = 0; i < arr2.length(); i++) {
                            String bold = arr2.optString(i);
                            AppUtils.setFontSpan(activity, ssb, text2, bold, AppUtils.fontStyleBold);
                        }
                    }
                    textCs2.setText(ssb);
                    textCs2Bottom.setText(ssb);
                    textBtn.setText(btnTitle);
                    textBtnBottom.setText(btnTitle);
                    // Both copies open page 39 with this fragment's position as from.
                    includeCs.findViewById(R.id.RL_bottom_cs).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putInt("from", position);
                            ((MainActivity)activity).navigateToPage(39, args);
                        }
                    });
                    includeCsBottom.findViewById(R.id.RL_bottom_cs).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putInt("from", position);
                            ((MainActivity)activity).navigateToPage(39, args);
                        }
                    });
                } else {
                    includeCs.setVisibility(View.GONE);
                    includeCsBottom.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hands the guide to the newest RenveVelFragment page.
     */
    public void passReviewToFragment(boolean hideStatus, JSONObject _data, boolean showBubble) {
        ((RenveVelFragment) coupleReviewFragments.get(coupleReviewFragments.size() - 1)).setReviewGuide(hideStatus, _data, showBubble);
        // Back from a page above, the store's view and pages are made again and the guide comes only
        // now, after onFragResume ran: its buttons are brought up to date here as onFragResume does.
        onFragResume();
    }

    public void openPendingCoupleReview() {
        // The flag is cleared before the activity starts, so each request opens the screen once.
        if (pendingCoupleReviewOpen) {
            pendingCoupleReviewOpen = false;
            Intent couplePage = new Intent(activity, CoupleReviewContainer.class);
            couplePage.putExtra("sort_latest", sortLatest);
            startActivity(couplePage);
        }
    }

    private void openMainPage() {
        // Set before restarting MainActivity on page 2; onCreateView and onResume read it for the
        // bottom padding and the tab bar.
        AppState.isPaused = true;
        Intent main = new Intent(activity, MainActivity.class);
        main.putExtra("page_id", 2);
        startActivity(main);
    }

    private void selectTab(int tabNumber) {
        // Returns at once when the pager already shows that page, leaving currentTab and the
        // header styles as they are.
        if (pager.getCurrentItem() == tabNumber)
            return;

        currentTab = tabNumber;

        if (tabNumber == 0) {
            rootView.findViewById(R.id.iv_tab1_line).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_tab2_line).setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.iv_tab1_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab2_line).setVisibility(View.VISIBLE);

        }

        tabTitles[tabNumber].setTextColor(Color.parseColor("#ff1e1d"));
        tabTitles[1 - tabNumber].setTextColor(Color.parseColor("#a0a0a0"));
        // The page is switched last, after currentTab and the headers are updated.
        pager.setCurrentItem(currentTab);
    }

}
