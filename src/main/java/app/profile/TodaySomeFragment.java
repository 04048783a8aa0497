/*
 * Runs the daily card screen. It loads cards from cards/first and cards/rest through Retrofit
 * callbacks, filters them against AppState flags and the invisible-users list, and shows them in a
 * ListView. The list has a header (date bar, remaining-time text, banner pager with dots, like
 * filter bar, offer strip) and a footer (bottom messages, photo rank, CS block). Static accessors
 * let the inner adapters and anonymous callbacks reach private fields, while AppState and UserInfo
 * statics carry state to and from the rest of the app. onResume builds the header once per view
 * and picks a load path, two self-reposting handlers keep the countdown texts current, and popups
 * run as a chain of numbered steps in showPopupStep.
 */
package app.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.LiveData;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.CustomPanel;
import com.peldavio.someday.util.AutoScrollViewPager;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import app.text.TextRecord;
import app.remote.ApiClient;
import app.util.AppState;
import app.util.JsonUtils;
import app.util.AppUtils;
import app.util.TextValidator;
import app.util.UserSession;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.widget.ImageView;
import com.peldavio.someday.R;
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
import java.util.Calendar;
import java.util.Date;
import lib.Controller;
import org.json.JSONException;
import app.remote.ApiCallback;
import app.remote.ApiService;
import model.StoreItem;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.ViewGroup;
import android.view.Window;
import androidx.core.content.ContextCompat;
import app.dialog.LimitedTimeOfferDialog;
import java.util.Locale;
import ui.dialog.DialogClickListener;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.AbsListView;
import retrofit2.Call;
import java.util.Collections;
import app.util.WindowFlags;
import android.content.Intent;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import com.peldavio.someday.activity.IntroActivity;
import app.dialog.ItemExpireDialog;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import loading.LoadingIndicator;
import app.search.MainTabFragment;
import app.util.PurchasePrefs;
import com.peldavio.someday.activity.CoupleReviewContainer;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import android.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import image.PhotoTransformation;
import androidx.annotation.NonNull;
import java.util.Comparator;

/**
 * Fragment showing the daily card list with its like filter bar, ideal type item and footer. Its
 * static accessors let the nested listener reach private state, and it receives ApiClient
 * responses.
 *
 * Today screen: binds the header views, the banner dots and the customer-service block, applies
 * server-sent text settings, and runs the notice-count and recommend-item requests.
 *
 * This screen shows today's cards, the banner carousel, the filter bar and the bottom messages,
 * and it starts the server checks made when a card is tapped.
 */
//오늘의 som e
public class TodaySomeFragment extends BaseFragment implements View.OnClickListener, ScreenUtils.Callback, ApiClient.ResponseListener {


    // Toggles a like filter tab and reloads the list with the new filter code
    private class LikeFilterClickListener implements View.OnClickListener {

        /**
         * Flips the tapped tab, then rebuilds the filter code from the states of tabs 1 to 3. The
         * code has four characters: a leading 0, then one character per tab, 1 when selected and 0
         * when not. With tabs 1 and 3 selected the code is "0101". loadMatchList and
         * loadMatchList2 read character j as "admit cards whose like_state_2 equals j". Tab 4
         * never enters the code and drives AppState.isJumped instead.
         */
        @Override
        public void onClick(View v) {
            // The selected state is the only record that a tab is on. Both updateFilterTabColor
            // and the code built below read it, so it has to flip before either runs.
            v.setSelected(!v.isSelected());
            TodaySomeFragment.accessUpdateFilterTabColor(TodaySomeFragment.this, v);
            // Character 0 is always "0" here, so no tab ever admits like_state_2 value 0 on its
            // own. With no tab selected the code is "0000", and the loaders treat that as no like
            // filter at all, unless isJumped is also set.
            String code = new StringBuilder().append("").append("0").toString() + (TodaySomeFragment.getRecommendLayout(TodaySomeFragment.this).isSelected() ? "1":"0")
                    + (TodaySomeFragment.getNoticeLayout(TodaySomeFragment.this).isSelected() ? "1":"0") + (TodaySomeFragment.getHoldingExtraLayout(TodaySomeFragment.this).isSelected() ? "1":"0");
            // Kept in AppState so the selection outlives list rebuilds. loadSomeList's reply reads
            // characters 1 to 3 back to restore the tabs' selected state.
            AppState.pinCode = code;
            // Tab 4's state. When true, cards whose like was refused pass the like filter whatever
            // the code says, and the all-pass shortcut for "0000" and "1111" is switched off.
            AppState.isJumped = TodaySomeFragment.getBannerLayout(TodaySomeFragment.this).isSelected();
            // With csShown set, the list is fetched from the server again and the cards/rest reply
            // acts on m_type 1. Otherwise the cached AppState.matchArray is filtered again on the
            // spot, with no request.
            if(TodaySomeFragment.isCsShown(TodaySomeFragment.this)) {
                TodaySomeFragment.setPendingTab(TodaySomeFragment.this, 1);
                TodaySomeFragment.requestUpdate(TodaySomeFragment.this);
            } else {
                // loadMatchList rebuilds cardItems from the cached JSON only, so the change shows
                // at once without a network round trip.
                TodaySomeFragment.reloadData(TodaySomeFragment.this);
            }
        }
    }

    private static int savedScrollPosition;

    /**
     * Set by onUserSelected to the user_no of the card just opened. Being static, it outlives this
     * fragment instance.
     */
    private static int lastSelectedUserNo;

    /**
     * Assigned the same list object as matchedUsers in onCreate: user_no strings read from the
     * invisible-users preference. Both loaders skip any card whose user_no, turned into a string,
     * is in it.
     */
    private ArrayList bannerViews;

    /**
     * Inflated at most once by bindIdealTypeItem. After inflation the stub has no parent, and that
     * is the test used to skip later calls.
     */
    private ViewStub idealTypeItemStub;

    /**
     * The LL_offer strip, looked up by bindOfferLayout. updateTimer hides it once the second offer
     * has ended, and skips that step while this is still null.
     */
    private LinearLayout headerLayout;

    /**
     * Two-digit seconds part of the daily countdown, written by updateClock and zero-padded below
     * 10.
     */
    private String pendingNote;

    private AnyTextView headerText;

    /**
     * Message of the mosaic photo info popup, from mosaic_photo_press_message in the cards/first
     * reply.
     */
    private String banner1Title;

    /**
     * ATV_offer_timer inside the offer strip. updateTimer writes the hh:mm:ss countdown into it
     * and skips the write while it is null.
     */
    private AnyTextView emptyText;

    /**
     * Title of the mosaic photo info popup, from mosaic_photo_press_title. The popup shows only
     * when this is non-empty.
     */
    private String banner2Title;

    /**
     * Dots in use: loadBannerList fills it with the first N entries of dotViews for N banners, and
     * updateIndicator walks it to colour them.
     */
    private ArrayList indicatorViews;

    /**
     * Assigned the same list object as bannerList in onCreate. bindDotViews therefore loops once
     * per loaded banner, and updateIndicator reads each banner's btn_color from it.
     */
    private ArrayList indicatorInfos;

    /**
     * The rows behind CardAdapter. Both loaders clear or extend it and then call
     * notifyDataSetChanged. Holders read it by position at bind time and again at tap time, so it
     * can change under a visible row.
     */
    private ArrayList<CardItem> cardItems;

    private int headerHeight;

    private ArrayList bannerItems;

    private int marginHeight;

    /**
     * Created once by loadBannerList. A single banner is shown through it directly; several are
     * shown through the CustomPanel wrapper held in customPanel.
     */
    private ProfilePagerAdapter bannerAdapter;

    private int filterHeight;

    /**
     * Looked up in onViewCreated and again in onResume when the header is built, and set to null
     * in onDestroyView.
     */
    private ListView listView;

    /**
     * The looping wrapper around bannerAdapter. getLoopingAdapter and setLoopingAdapter both use
     * this field, and loadBannerList creates it once.
     */
    private CustomPanel customPanel;

    private int keywordCount;

    /**
     * Inflated in onResume while null and added as the list header. Its being null is what
     * onResume treats as a new view, which is why onDestroyView clears it.
     */
    private View headerView;

    /**
     * The banner pager. Auto scroll is started in onResume and onFragResume and stopped in onPause
     * and onUserSelected; every use checks for null first.
     */
    private AutoScrollViewPager bannerPager;

    /**
     * Inflated and added to the list by the first bindFooter call, then reused by later calls.
     * onDestroyView clears it, so a new view gets a fresh footer.
     */
    private View footerView;

    /**
     * RL_viewpager around the banner pager. It is hidden when no banners arrive, when the offer
     * strip takes its place, and after holding is cancelled.
     */
    private RelativeLayout bannerContainer;

    // filter
    private LinearLayout containerLayout;

    private ViewStub dialogStub;

    /**
     * tv_today_date. onResume writes the shown date into it, and loadMatchList compares the first
     * card's date with its text.
     */
    private TextView dateText;

    private ViewStub dot3Stub;

    private TextView statusText;

    private ViewStub dot4Stub;

    /**
     * LL_cs_root, looked up only for score value 3 members in bindViews.
     */
    private LinearLayout holdingRoot;

    private ViewStub dot5Stub;

    private View filterRowView;

    private ViewStub dot7Stub;

    /**
     * tv_remain_time. CountdownHandler copies logBuilder into it on every tick, and
     * loadStartDayInfo also writes its text2 into it.
     */
    private TextView countText;

    private ViewStub dot8Stub;

    private View bottomView;

    private ViewStub dot9Stub;

    private View csBottomView;

    /**
     * Two-digit hours part of the daily countdown, written by updateClock.
     */
    private String hourText;

    private ViewStub dot10Stub;

    private AnyTextView csText1View;

    /**
     * Two-digit minutes part of the daily countdown, written by updateClock.
     */
    private String minuteText;

    private ViewStub dot11Stub;

    private AnyTextView csTextView2;

    /**
     * Created in onResume only when the current list has no adapter, and wrapped around cardItems.
     */
    private CardAdapter adapter;

    private ViewStub dot12Stub;

    /**
     * Every dot image bindDotViews found, in stub order. loadBannerList copies a prefix of it, one
     * dot per banner, into indicatorViews.
     */
    private ArrayList dotViews;

    private ViewStub dot13Stub;

    private ViewStub dot14Stub;

    private ViewStub adStub;

    private ViewStub csStub;

    private ViewStub csStub2;

    private LinearLayout bottomContainer;

    /**
     * Banner JSON objects from banner/getBannerList, in server order. indicatorInfos,
     * getBannerList and getItemPageList all reach this same list.
     */
    private ArrayList bannerList;

    /**
     * Created in onCreateView and handed out through getDataSource.
     */
    private LoadingIndicator dataSource;

    private ArrayList itemsCache;

    /**
     * Like filter bar stub, inflated once by inflateLikeFilter.
     */
    private ViewStub likeFilterStub;

    /**
     * CountdownHandler. It reposts itself every delayMs milliseconds while the fragment is alive;
     * onPause and onUserSelected remove its pending messages to end the chain.
     */
    private Handler autoScrollHandler;

    private LinearLayout likeFilterLayout1;

    /**
     * TickHandler. Once a second it rebuilds the daily countdown text and, while the second
     * offer's end time is 0 or more, the offer countdown.
     */
    private Handler uiHandler;

    private LinearLayout likeFilterLayout2;

    private LinearLayout likeFilterLayout3;

    private LinearLayout likeFilterLayout4;

    private AnyTextView likeFilterTitle1;

    private AnyTextView likeFilterTitle2;

    private AnyTextView likeFilterTitle3;

    /**
     * Running total of cards received from cards/rest. A first page resets it to that page's
     * length; each later page adds its own length.
     */
    private int loadedCount;

    private AnyTextView likeFilterTitle4;

    /**
     * some_age_min from cards/first, handed to the filter page by openFilter.
     */
    private int pageCount;

    private AnyTextView likeFilterCount1;

    /**
     * Compared with 0 in several places: at 0 the first card shows its own date and the header
     * date bar is hidden. loadMatchList2 also uses currentPage - 1 as the in-page index of the
     * genderCode 1 card it marks editable, and popup step 3 compares it with the first-day
     * matching amount.
     */
    private int currentPage;

    private AnyTextView likeFilterCount2;

    /**
     * some_age_max from cards/first, handed to the filter page by openFilter.
     */
    private int currentPage2;

    private AnyTextView likeFilterCount3;

    private AnyTextView likeFilterCount4;

    private AnyTextView likeFilterUnit1;

    private AnyTextView likeFilterUnit2;

    private AnyTextView likeFilterUnit3;

    private LinearLayout bannerLayout;

    private AnyTextView likeFilterUnit4;

    private ViewStub bannerStub;

    /**
     * Line spacing bind uses for level 5 relation labels instead of cardHeight2.
     */
    private int scrollOffset;

    private TextView bottomMessageView;

    private int bottomOffset;

    private ImageButton nextButton;

    private int scrollAnchor;

    private ImageButton prevButton;

    /**
     * Scroll offset seen at the previous scroll event. A change of more than 100 from it resets
     * the tab bar anchor instead of toggling the bar.
     */
    private int lastScrollY;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 holds Sunday's label and index 6
     * Saturday's.
     */
    final String[] weekdayNames = {"일", "월", "화", "수", "목", "금", "토"};

    private boolean hasMoreCards = false;

    /**
     * Scroll anchor the tab bar show/hide distance is measured from. setSelectedSection writes it
     * and getBannerCount reads it.
     */
    private int bannerCount = 0;

    private int bannerIndex2 = 0;

    private TextView countdownView2 = null;

    /**
     * Set before a reload from page 0 when the server hides a profile. The cards/rest reply then
     * scrolls to the top, taps the first card's some button and clears it.
     */
    private boolean fetchPending = false;

    /**
     * Reused by every bind to build the age/area line without a new allocation; it is cleared at
     * the start of each use.
     */
    private StringBuilder headerBuilder = null;

    private StringBuilder dateBuilder = null;

    /**
     * Reused by every bind for the two interview lines; cleared before each line is built.
     */
    private SpannableStringBuilder spanBuilder = null;

    private int lastOffset = 0;

    private int counter = 0;

    private int attemptCount = 0;

    /**
     * Repost delay of CountdownHandler in milliseconds. At 17 ms the remaining-time text is
     * rewritten about 59 times a second, though updateClock changes it only once a second.
     */
    private int delayMs = 17;

    /**
     * While false, CountdownHandler keeps reposting but stops writing the remaining-time text. It
     * is cleared when leaving for a detail or notice page and set again in onFragResume.
     */
    private boolean autoRefresh = true;

    /**
     * Holds a six-character prefix set in onCreate followed by hh:mm:ss from updateClock.
     * updateClock deletes from index 6 onward, so the prefix is kept.
     */
    private StringBuilder logBuilder = null;

    /**
     * Offer countdown text, cleared and rebuilt by updateTimer on every tick.
     */
    private StringBuilder countBuilder = null;

    /**
     * Layout resource for card rows, chosen by gender in onCreate and inflated by
     * CardAdapter.getView.
     */
    private int currentLevel = 0;

    /**
     * update_alert_day_limit from text record 66, default 1.
     */
    private int columnCount = 1;

    /**
     * Title and text of the state "3" dialogs, filled from text records; both stay empty until the
     * records load.
     */
    private String banner1TitleRaw = "";

    private String banner1Text = "";

    private String banner2TitleRaw = "";

    private String banner2Text = "";

    /**
     * Dialog type handed to LimitedTimeOfferDialog.
     */
    private int defaultDialogType = 1;

    /**
     * some_plus_btn_h from cards/first, default 152.
     */
    private int itemHeight = 152;

    private boolean autoScrollEnabled = false;

    private boolean filterOpen = false;

    /**
     * Set in onCreate when the screen width is 360 or less. bind then stops adding appeal tags
     * once their combined length passes 12 characters.
     */
    private boolean holding = false;

    private int bannerIndex = 0;

    private boolean isJumped = false;

    /**
     * When true, a filter tab change and openFilter fetch from the server again instead of
     * rebuilding locally or opening the filter page.
     */
    private boolean csShown = false;

    private int filterCount1 = 0;

    private int filterCount2 = 0;

    /**
     * Sent as fetch_all to cards/rest: 1 from onResume's promotion path, 2 from openFilter, and
     * unchanged by any other caller.
     */
    private int cardLimit = 0;

    static View getFilterRowView(TodaySomeFragment fragment) {
        return fragment.filterRowView;
    }

    static void setBannerIndex2(TodaySomeFragment fragment, int index) {
        fragment.bannerIndex2 = index;
    }

    // Stops timers and auto scroll before moving to the selected user's detail page
    private void onUserSelected(CardItem user, View view) {
        // Called only after checkUserStatus has confirmed both sides are available. Removing the
        // pending messages ends both handler chains, so no timer runs behind the detail page;
        // onFragResume starts them again.
        autoRefresh = false;
        autoScrollHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        AutoScrollViewPager pager = bannerPager;
        if(pager != null) {
            pager.stopAutoScroll();
        }

        openUserDetail(user);
        lastSelectedUserNo = CardItem.getPriority(user);
    }

    /**
     * Route for text record 66 from the observer onResume registers; the LiveData is passed so the
     * handler can remove its observers.
     */
    public static void dispatchConfigLoaded(TodaySomeFragment fragment, LiveData data, TextRecord record) {
        fragment.onConfigLoaded(data, record);
    }

    static ImageButton getNextButton(TodaySomeFragment fragment) {
        return fragment.nextButton;
    }

    static void setBannerCount(TodaySomeFragment fragment, int count) {
        fragment.bannerCount = count;
    }

    // 유저 디테일 페이지 이동
    private void openUserDetail(CardItem item) {
        // Page 3 receives the card's user_no, nickname, today flag, sub-area visibility flags and
        // matching_type. from carries this fragment's position, as every navigation bundle here
        // does.
        Bundle args = new Bundle();
        args.putInt("from", position);
        args.putInt("user_no", CardItem.getPriority(item));
        args.putString("user_name", CardItem.getLabel(item));
        args.putBoolean("is_today_some", CardItem.getOverrideVisible(item));
        args.putBoolean("sub_area_1_public", CardItem.isSelected2(item));
        args.putBoolean("sub_area_2_public", CardItem.isEnabled(item));
        // The card's match_no travels through AppState.firstRunTime rather than the bundle, so it
        // must be stored before navigateToPage runs.
        AppState.firstRunTime = CardItem.getTimestamp(item);
        args.putInt("matchingType", CardItem.getLevel(item));
        ((MainActivity) activity).navigateToPage(3, args);
    }

    /**
     * Route for text record 51 or 52 (by gender) from the observer onResume registers.
     */
    public static void dispatchBanner1Loaded(TodaySomeFragment fragment, TextRecord record) {
        fragment.onBanner1Loaded(record);
    }

    static ImageButton getPrevButton(TodaySomeFragment fragment) {
        return fragment.prevButton;
    }

    static void setCurrentPage2(TodaySomeFragment fragment, int page) {
        fragment.currentPage2 = page;
    }

    // Inflates the ideal type item once and binds its texts and click actions
    private void bindIdealTypeItem(JSONObject item) {
        // The stub loses its parent once inflated, so only the first reply carrying ideal type
        // text fills the item. Later replies leave the texts and click actions as first bound.
        if(idealTypeItemStub.getParent() == null) {
            return;
        }
        View view = idealTypeItemStub.inflate();
        AnyTextView statusView1 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_status_1);
        AnyTextView statusView2 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_status_2);
        TextView textView = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_text);
        AnyButton button = (AnyButton) view.findViewById(com.peldavio.someday.R.id.ATV_btn);
        String text1 = item.optString("ideal_type_item_text_1", "");
        String text2 = item.optString("ideal_type_item_text_2", "");
        String text3 = item.optString("ideal_type_item_text_3", "");
        JSONArray boldArray = item.optJSONArray("ideal_type_item_text_3_bold_arr");
        String buttonText = item.optString("ideal_type_item_text_4", "");
        Boolean prioritySet = item.optBoolean("priority_set", false);
        // Both status lines are underlined over their full length. text2 also gets a red span over
        // the ON or OFF marker, when present.
        SpannableStringBuilder builder1 = new SpannableStringBuilder(text1);
        builder1.setSpan(new UnderlineSpan(), 0, text1.length(), 0);
        statusView1.setText(builder1);
        SpannableStringBuilder builder2 = new SpannableStringBuilder(text2);
        // The red span starts at the first occurrence of the marker and runs 5 characters for the
        // ON form and 6 for the OFF form, the length of each marker.
        if(text2.contains("ON \uc0c1\ud0dc")) {
            builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#FD213D")), text2.indexOf("ON \uc0c1\ud0dc"),
                    text2.indexOf("ON \uc0c1\ud0dc") + 5, 34);
        }
        if(text2.contains("OFF \uc0c1\ud0dc")) {
            builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#FD213D")), text2.indexOf("OFF \uc0c1\ud0dc"),
                    text2.indexOf("OFF \uc0c1\ud0dc") + 6, 34);
        }
        builder2.setSpan(new UnderlineSpan(), 0, text2.length(), 0);
        statusView2.setText(builder2);
        SpannableStringBuilder builder3 = new SpannableStringBuilder(text3);
        // Each entry of ideal_type_item_text_3_bold_arr is made bold where AppUtils.setFontSpan
        // finds it in text3. A missing array leaves text3 plain.
        if(boldArray != null) {
            for(int i = 0; i < boldArray.length(); i++) {
                String boldText = boldArray.optString(i);
                AppUtils.setFontSpan(activity, builder3, text3, boldText, AppUtils.fontStyleBold);
            }
        }
        textView.setText(builder3);
        button.setText(buttonText);
        // Both status lines open page 11 with next_frg_id 17. show_item_info is false when text2
        // contains "OFF" anywhere and true otherwise, so the test is a plain substring match.
        statusView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(text2.contains("OFF")) {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("show_item_info", false);
                    showPage(11, args);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("show_item_info", true);
                    showPage(11, args);
                }
            }
        });
        statusView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(text2.contains("OFF")) {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("show_item_info", false);
                    showPage(11, args);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("show_item_info", true);
                    showPage(11, args);
                }
            }
        });
        // The button goes to the priority setting (move_to_priority_set) only when the status is
        // not OFF and priority_set is false. Every other case opens the same page with
        // show_item_info false.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!text2.contains("OFF") && !prioritySet) {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("move_to_priority_set", true);
                    showPage(11, args);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("show_item_info", false);
                    showPage(11, args);
                }
            }
        });
    }

    /**
     * Route for text record 74 from the observer onResume registers.
     */
    public static void dispatchExamplesLoaded(TodaySomeFragment fragment, TextRecord record) {
        fragment.onExamplesLoaded(record);
    }

    static ListView getListView(TodaySomeFragment fragment) {
        return fragment.listView;
    }

    static void setCurrentPage(TodaySomeFragment fragment, int page) {
        fragment.currentPage = page;
    }

    // Inflates the like filter bar once and wires its tabs
    private void inflateLikeFilter() {
        // Inflates once; a second call finds the stub detached and returns, leaving every field
        // bound to the first inflation.
        if(likeFilterStub.getParent() == null) {
            return;
        }
        View view = likeFilterStub.inflate();
        likeFilterLayout1 = (LinearLayout) view.findViewById(com.peldavio.someday.R.id.LL_like_filter_1);
        likeFilterLayout2 = (LinearLayout) view.findViewById(com.peldavio.someday.R.id.LL_like_filter_2);
        likeFilterLayout3 = (LinearLayout) view.findViewById(com.peldavio.someday.R.id.LL_like_filter_3);
        likeFilterLayout4 = (LinearLayout) view.findViewById(com.peldavio.someday.R.id.LL_like_filter_4);
        // A single listener serves all four tabs. It tells them apart only through the selected
        // state of the stored layouts, so all four fields must be bound before any tap.
        LikeFilterClickListener listener = new LikeFilterClickListener();
        likeFilterLayout1.setOnClickListener(listener);
        likeFilterLayout2.setOnClickListener(listener);
        likeFilterLayout3.setOnClickListener(listener);
        likeFilterLayout4.setOnClickListener(listener);
        likeFilterTitle1 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_title_1);
        likeFilterTitle2 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_title_2);
        likeFilterTitle3 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_title_3);
        likeFilterTitle4 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_title_4);
        likeFilterCount1 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_count_1);
        likeFilterCount2 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_count_2);
        likeFilterCount3 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_count_3);
        likeFilterCount4 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_count_4);
        likeFilterUnit1 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_unit_1);
        likeFilterUnit2 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_unit_2);
        likeFilterUnit3 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_unit_3);
        likeFilterUnit4 = (AnyTextView) view.findViewById(com.peldavio.someday.R.id.ATV_like_filter_unit_4);
        // Forwards to the activity's LL_filter view. onResume sets that view's listener to this
        // fragment, so the tap ends in onClick and then openFilter.
        view.findViewById(com.peldavio.someday.R.id.ABtn_show_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.findViewById(com.peldavio.someday.R.id.LL_filter).callOnClick();
            }
        });
    }

    static LinearLayout getContainerLayout(TodaySomeFragment fragment) {
        return fragment.containerLayout;
    }

    static void setItemHeight(TodaySomeFragment fragment, int height) {
        fragment.itemHeight = height;
    }

    // Adds the list footer if needed and fills in bottom messages, photo rank and CS texts
    private void bindFooter(String message1, String message2, String message2Postfix, JSONArray boldArray,
                            JSONObject rankInfo, JSONObject nextRankInfo, boolean updateMessage) {
        // The footer is inflated on the first call only; later calls rebind the same view. The
        // list must exist for it to be attached.
        if(footerView == null) {
            View view = footerView = View.inflate(activity, com.peldavio.someday.R.layout.item_today_some_footer, null);
            ListView list = listView;
            if(list == null) {
                return;
            }
            list.addFooterView(view);
        }
        new SpannableStringBuilder();
        // The photo charm button routes to this fragment's onClick, which calls
        // fetchNextPhotoCharmTarget.
        View charmButton = (ImageButton) footerView.findViewById(com.peldavio.someday.R.id.ib_photo_charm);
        if(charmButton != null) {
            charmButton.setOnClickListener(this);
        }
        View messageLayout = (LinearLayout) footerView.findViewById(com.peldavio.someday.R.id.base_bottom_message);
        LinearLayout photoLayout = (LinearLayout) footerView.findViewById(com.peldavio.someday.R.id.base_bottom_photo);
        // Score value 3 hides the bottom message block. The photo rank and CS parts below are
        // still bound.
        if(UserSession.scoreValue == 3) {
            messageLayout.setVisibility(8);
        }
        TextView messageView1 = (TextView) footerView.findViewById(com.peldavio.someday.R.id.TV_bottom_message1);
        TextView messageView2 = (TextView) footerView.findViewById(com.peldavio.someday.R.id.TV_bottom_message2);
        AnyTextView focusView = (AnyTextView) footerView.findViewById(com.peldavio.someday.R.id.ATV_focus);
        TextView rankView = (TextView) footerView.findViewById(com.peldavio.someday.R.id.tv_photo_rank);
        TextView rankMoreView = (TextView) footerView.findViewById(com.peldavio.someday.R.id.tv_photo_rank_more);
        // Rank numbers fall back to 0 when a key is absent, which hides the "more" line below.
        int photoCount = JsonUtils.getInt(rankInfo, "total_count", 0);
        int photoRank = JsonUtils.getInt(rankInfo, "rank", 0);
        int nextRank = JsonUtils.getInt(nextRankInfo, "rank", 0);
        int nextRankCount = JsonUtils.getInt(nextRankInfo, "total_count", 0);
        // False when called from loadPhotoRateInfo. The messages then keep their current text,
        // only the photo rank part is rebuilt, and the list scrolls to it.
        if(updateMessage) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // With no bottom_message2 the fallback string resource is coloured by fixed character
            // ranges: 0 to 13 gray, 13 to 15 red, 15 to 49 gray, 49 to 52 red, the rest gray. The
            // resource must be at least 52 characters long or substring throws.
            if(message2.equals("")) {
                String advice = activity.getString(com.peldavio.someday.R.string.txt_today_some_footer_advice2);
                builder.append(advice);
                AppUtils.setColorSpan(builder, advice, advice.substring(0, 13), -7829368);
                AppUtils.setColorSpan(builder, advice, advice.substring(13, 15), -65536);
                AppUtils.setColorSpan(builder, advice, advice.substring(15, 49), -7829368);
                AppUtils.setColorSpan(builder, advice, advice.substring(49, 52), -65536);
                AppUtils.setColorSpan(builder, advice, advice.substring(52), -7829368);
            } else {
                // message1 is set only in this branch, so with the fallback text the first line
                // keeps whatever text it had.
                messageView1.setText(message1);
                builder.append(message2);
                // When boldArray is sent, every entry is coloured red wherever it occurs in
                // message2.
                for(int i = 0; boldArray != null && i < boldArray.length(); i++) {
                    AppUtils.setColorSpanByHex(builder, message2, boldArray.optString(i), "#ff0000");
                }
                // A non-empty postfix is appended as a separate run in #ff1e1d, sized through
                // AppUtils.dpToPixels(13), after the coloured message2.
                if(!TextValidator.isEmpty(message2Postfix)) {
                    builder.append(AppUtils.createStyledText(message2Postfix, 0, Color.parseColor("#ff1e1d"),
                            AppUtils.dpToPixels(activity.getResources(), 13)));
                }
            }
            messageView2.setText(builder);
        }
        String countText = AppUtils.formatWithCommas(String.valueOf(photoCount));
        // Photos still needed for the next rank. With nextRankCount 1200 and photoCount 950 the
        // remaining value is 250.
        String remainText = AppUtils.formatWithCommas(String.valueOf(nextRankCount - photoCount));
        String rankText = AppUtils.formatWithCommas(String.valueOf(photoRank));
        String nextRankText = AppUtils.formatWithCommas(String.valueOf(nextRank));
        Object[] formatArgs = new Object[2];
        formatArgs[0] = countText;
        formatArgs[1] = rankText;
        String rankHtml = String.format("<font color='#ff1e1d'>%s</font>\uc7a5 / <font color='#ff1e1d'>%s</font>\uc704", formatArgs);
        // With no photos yet only the count is shown. From one photo on, count and rank are shown
        // together.
        String photoHtml = photoCount < 1 ? String.format("<font color='#ff1e1d'>%s</font>\uc7a5", countText) : rankHtml;
        String moreHtml = String.format("(<font color='#ff1e1d'>%s</font>\uc7a5\ub9cc \ub354 \ub3c4\uc640\uc8fc\uc2dc\uba74 <font color='#ff1e1d'>%s</font>\uc704\ub85c \uc0c1\uc2b9!)",
                remainText, nextRankText);
        rankView.setText(Html.fromHtml(photoHtml));
        rankMoreView.setText(Html.fromHtml(moreHtml));
        // The "more to rise" line shows only when there is at least one photo and the rank is
        // above 1. Rank 1, rank 0 or a count of 0 hide it.
        rankMoreView.setVisibility(photoRank > 1 && photoCount >= 1 ? 0 : 8);
        // After a purchase the list is scrolled so the rank part is in view. Posting defers the
        // scroll until the list has laid out, so focusView.getBottom() is measured; 160 pixels are
        // added below it.
        if(!updateMessage) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    TodaySomeFragment.getListView(TodaySomeFragment.this).scrollTo(0, focusView.getBottom() + 160);
                    rankMoreView.requestFocus();
                }
            });
        }
        TextView csView1 = (AnyTextView) footerView.findViewById(com.peldavio.someday.R.id.ATV_cs_1);
        TextView csView2 = (AnyTextView) footerView.findViewById(com.peldavio.someday.R.id.ATV_cs_2);
        TextView csButton = (AnyTextView) footerView.findViewById(com.peldavio.someday.R.id.ATV_cs_btn);
        // A missing rankInfo is read as empty. optString returns "" for absent keys, so the length
        // checks below keep the layout's default texts when the server sends nothing.
        if (rankInfo == null) {
            rankInfo = new JSONObject();
        }
        String csText1 = rankInfo.optString("text_cs1");
        String csText2 = rankInfo.optString("text_cs2");
        String csButtonTitle = rankInfo.optString("cs_btn_title");
        String csBoldColor = rankInfo.optString("text_cs1_bold_color");
        JSONArray csBoldArray1 = rankInfo.optJSONArray("text_cs1_bold_arr");
        JSONArray csBoldArray2 = rankInfo.optJSONArray("text_cs2_bold_arr");
        SpannableStringBuilder csBuilder1 = new SpannableStringBuilder();
        csBuilder1.append(csText1);
        if(csBoldArray1 != null) {
            for(int i = 0; i < csBoldArray1.length(); i++) {
                String boldText = csBoldArray1.optString(i);
                AppUtils.setFontSpan(activity, csBuilder1, csText1, boldText, AppUtils.fontStyleBold);
                AppUtils.setColorSpanByHex(csBuilder1, csText1, boldText, csBoldColor);
            }
        }
        // An empty server text keeps the layout's own CS text. A non-empty one replaces it with
        // the styled version.
        if(csBuilder1.toString().length() > 0) {
            csView1.setText(csBuilder1);
        }
        SpannableStringBuilder csBuilder2 = new SpannableStringBuilder();
        csBuilder2.append(csText2);
        if(csBoldArray2 != null) {
            for(int i = 0; i < csBoldArray2.length(); i++) {
                String boldText = csBoldArray2.optString(i);
                AppUtils.setFontSpan(activity, csBuilder2, csText2, boldText, AppUtils.fontStyleBold);
            }
        }
        if(csBuilder2.toString().length() > 0) {
            csView2.setText(csBuilder2);
        }
        if(csButtonTitle.length() > 0) {
            csButton.setText(csButtonTitle);
        }
        // The whole CS row opens page 39.
        footerView.findViewById(com.peldavio.someday.R.id.RL_bottom_cs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("from", position);
                ((MainActivity) activity).navigateToPage(39, args);
            }
        });
    }

    /**
     * Route for text record 53 or 54 from the observer onResume registers.
     */
    public static void dispatchBanner2Loaded(TodaySomeFragment fragment, TextRecord record) {
        fragment.onBanner2Loaded(record);
    }

    static int getLoadedCount(TodaySomeFragment fragment) {
        return fragment.loadedCount;
    }

    static void setFilterOpen(TodaySomeFragment fragment, boolean open) {
        fragment.filterOpen = open;
    }

    private TextView countdownView = null;

    private LinearLayout contentLayout;

    private LinearLayout holdingExtraLayout;

    private boolean isLoading = false;

    private ArrayList itemList;

    private ArrayList viewList;

    private ArrayList dataList;

    private ArrayList extraList;

    private ArrayList pageViews;

    private int offsetX;

    private int offsetY;

    private int accentColor;

    private int bannerCount2;

    private LinearLayout filterLayout;

    private TextView infoText;

    private View topView;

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

    private boolean isRefreshing = false;

    private int pageIndex = 0;

    private int scrollPosition = 0;

    private int selectedIndex = 0;


    /**
     * Looks up the header's views, once per header inflation from onResume. The holding block
     * exists only for score value 3 members and is built here along with its dates.
     */
    private void bindViews(View view) {
        filterLayout = view.findViewById(R.id.lly_today_date);
        dateText = view.findViewById(R.id.tv_today_date);
        countText = view.findViewById(R.id.tv_remain_time);
        likeFilterStub = view.findViewById(R.id.LL_like_filter_container_stub);
        idealTypeItemStub = view.findViewById(R.id.LL_ideal_type_item_stub);

        // Score value 3: the holding area is inflated once, its cancel button is routed to
        // onClick, and the period is shown as a day count with start and end dates.
        if (UserInfo.scoreValue == 3)
        {
            if (((ViewStub)view.findViewById(R.id.ll_area_holding_stub)).getParent() != null)
            {
                ((ViewStub)view.findViewById(R.id.ll_area_holding_stub)).inflate();
            }
            bannerContainer2 = view.findViewById(R.id.ll_area_holding);
            TextView duration1 = view.findViewById(R.id.tv_holding_duration_01);
            TextView duration2 = view.findViewById(R.id.tv_holding_duration_02);
            ImageButton cancelButton = view.findViewById(R.id.ib_cancel_holding);
            cancelButton.setOnClickListener(this);
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat formatter2 = new SimpleDateFormat("yyyy.MM.dd");
            try {
                // UserInfo.genderText holds the start as yyyy-MM-dd and UserInfo.emailText the
                // length in days, which must be a decimal integer. A length of 30 puts the end
                // date 30 days after the start; both are printed as yyyy.MM.dd.
                Date startDate = formatter.parse(UserInfo.genderText);
                String formattedStartDate = formatter2.format(startDate);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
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

        // The fifteen dot stubs are kept in separate fields in dot order. bindDotViews pairs each
        // with its dot id by index, so the order here and there must match.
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

        // include_top_cs, shown or hidden by setTopCsAvailable from the cards/first reply.
        contentLayout = view.findViewById(R.id.include_top_cs);
    }

    /**
     * Collects one dot view per loaded banner into dotViews. It runs on every banner load, so it
     * must cope with stubs that an earlier load already inflated.
     */
    private void bindDotViews() {

        // Index i of allStubs pairs with index i of allDots. More than 15 banners would run past
        // both lists.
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
        // Rebuilt from scratch on every banner load so it never holds dots from a previous load.
        dotViews.clear();

        // One dot per indicator: inflate its stub once, afterwards look the dot up in the header
        for (int i=0; i<indicatorInfos.size(); i++) {
            if (allStubs.get(i).getParent() != null) {
                View layout = allStubs.get(i).inflate();
                ImageView dot = layout.findViewById(allDots.get(i));
                dotViews.add(dot);
            }
            else {
                // An inflated stub was replaced in the header by its layout, so the dot is found
                // from headerView by its id.
                ImageView dot = headerView.findViewById(allDots.get(i));
                dotViews.add(dot);
            }
        }
    }

    /**
     * The dialog and action arguments are not read. Confirming the dialog runs the same server
     * check as a plain card tap.
     */
    private void bindMatchItemView(CardItem cardItem, View view, final CustomDialog blurDialog, final DialogAction dialogAction) {
        checkUserStatus(cardItem, view);
    }

    /**
     * Applies text record 60 once: observers are removed on the first non-null record. text_color
     * becomes the appeal tag colour, and left_padding (default 124 dp) is stored in pixels in
     * bannerCount2. Malformed JSON leaves the defaults onResume set.
     */
    private void onTextStyleLoaded(LiveData<TextRecord> liveData, TextRecord textRecord) {
        if (textRecord != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                JSONObject jsonObject = new JSONObject(textRecord.getValueText());
                String textColor = jsonObject.optString("text_color", "#517DFF");
                accentColor = Color.parseColor(textColor);
                int paddingDp = jsonObject.optInt("left_padding", 124);
                bannerCount2 = ScreenUtils.dpToPx(activity, paddingDp);
            }
            catch (JSONException e) {}
        }
    }

    /**
     * Text record 74. Observers stay registered, so each newer record replaces the examples handed
     * to app.setItemArray.
     */
    private void onExamplesLoaded(TextRecord textRecord) {
        if (textRecord != null) {
            try {
                JSONObject jsonObject = new JSONObject(textRecord.getValueText());
                JSONArray examples = jsonObject.optJSONArray("examples");
                app.setItemArray(examples);
            }
            catch (JSONException e) {}
        }
    }

    /**
     * Keeps the title and text of text record 51 or 52. onCardTapped shows them for profile state
     * "3" when the open option is not 1.
     */
    private void onBanner1Loaded(TextRecord textRecord) {
        if (textRecord != null) {
            try {
                JSONObject jsonObject = new JSONObject(textRecord.getValueText());
                banner1TitleRaw = jsonObject.optString("title");
                banner1Text = jsonObject.optString("text");
            }
            catch (JSONException e) {}
        }
    }

    /**
     * Keeps the title and text of text record 53 or 54. onCardTapped shows them for profile state
     * "3" with open option 1, and confirming continues to the server check.
     */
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

    /**
     * Text record 66, read once. The two review count bounds go to AppState (defaults 1 and 3),
     * and update_alert_day_limit goes to columnCount (default 1).
     */
    private void onConfigLoaded(LiveData<TextRecord> liveData, TextRecord textRecord) {
        if (textRecord != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                JSONObject jsonObject = new JSONObject(textRecord.getValueText());
                JSONObject minMax = jsonObject.optJSONObject("min_max_values");
                if (minMax != null) {
                    AppState.minWordLength = minMax.optInt("min_access_count_to_show_review_after_bouhgt_like_30_item", 1);
                    AppState.maxHints = minMax.optInt("max_access_count_to_show_review_after_bouhgt_like_30_item", 3);
                }

                columnCount = jsonObject.optInt("update_alert_day_limit", 1);
            }
            catch (JSONException e) {}
        }
    }

    private LinearLayout bannerContainer2;

    /**
     * Asks for the count of new notices and stores it in AppState.lastStatus. A count of 3 shows
     * MainActivity's global new mark; 0 or a missing key hides it. The loading indicator is
     * dismissed on both paths.
     */
    private void loadNoticeCount() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<com.google.gson.JsonObject> call = apiService.getMsgList("getNoticeCount", UserInfo.stepCount, "", "");
        showLoading();
        call.enqueue(new ApiCallback(app, "getNoticeCount")
        {
            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t)
            {
                super.onFailure(call, t);
                resetDismissTimer();
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject obj)
            {
                super.onSuccess(obj);
                resetDismissTimer();
                AppState.lastStatus = obj.optInt("newcnt", 0);

                // getActivity is null once the fragment has detached while the call ran. The mark
                // is then left alone, but the count is still stored.
                MainActivity mainActivity = (MainActivity)getActivity();
                if (mainActivity != null) {
                    if (AppState.lastStatus > 0) {
                        mainActivity.setNewGlobalVisible(true);
                    }
                    else {
                        mainActivity.setNewGlobalVisible(false);
                    }
                }

                hideLoading();
            }
        });
    }

    /**
     * from is the epoch second popup step 4 computed. It is stored under
     * POPUP_TODAY_OPEN_ITEM_INDUCE only when the item is available, so step 4's 48-hour gap counts
     * from the last offer actually shown.
     */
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
                if (ok) {
                    DialogHelper helper = new DialogHelper();
                    helper.setCloseListener(this::onSkuConfirm);
                    helper.showCancelableAlert(getContext(), message, false);

                    SomeDayPrefs.setPopupOpenCount(getContext(), UserInfo.stepCount, "POPUP_TODAY_OPEN_ITEM_INDUCE", from);
                } else {
                    // Not available: the chain moves on to the version check.
                    showPopupStep(5);
                }
            }

            // Opens store page 6 with a today SKU. The loop keeps the last store item whose sku is
            // one of the four listed values, falling back to "today_some" when none is present.
            // With items today_some_m_l and then today_some_f, "today_some_f" is sent.
            private void onSkuConfirm(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", 2);

                String sku = "today_some";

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

    /**
     * Reports the user_no of every card now in the list, in list order, to app.submitUserNos.
     * loadMatchList2 calls it after every page, so each report covers the whole list.
     */
    private void sendUserNoList() {
        ArrayList<String> userNoList = new ArrayList<>();
        for (CardItem item : cardItems) {
            userNoList.add(String.valueOf(item.priority));
        }
        Logger.logDebug("user_no_list : " +userNoList.toString());
        app.submitUserNos(userNoList);
    }

    /**
     * Fills a CS block from AppState.settingsJson. Unlike bindCsSection and bindFooter it sets all
     * three texts even when they are empty. Only the first text's bold entries also get
     * text_cs1_bold_color. A null view or missing settings leaves the block untouched.
     */
    private void bindCustomerServiceView(View view) {
        if (view == null) {
            return;
        }

        JSONObject settingJson = AppState.settingsJson;
        if (settingJson != null) {
            String string1 = settingJson.optString("text_cs1");
            String string2 = settingJson.optString("text_cs2");
            String btnTxt = settingJson.optString("cs_btn_title");
            String highlightColor = settingJson.optString("text_cs1_bold_color");
            JSONArray bolds1Array = settingJson.optJSONArray("text_cs1_bold_arr");
            JSONArray bolds2Array = settingJson.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder processed1 = new SpannableStringBuilder(string1);
            if (bolds1Array != null) {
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
                    bundle.putInt("from", position);
                    ((MainActivity)activity).navigateToPage(39, bundle);
                }
            });
        }
    }

    // Marks the match shown on the given card as no longer public
    private void hideProfilePublic(int position) {
        // Edits the cached server JSON rather than the CardItem, so a later local rebuild
        // (loadMatchList) sees the profile as private. The entry is found by match_no, kept in the
        // card's timestamp. For genderCode 2 the mosaic flag is cleared too. Only the first
        // matching entry changes, and an out-of-range position does nothing.
        if (AppState.matchArray == null || cardItems == null || cardItems.size() <= position) {
            return;
        }

        long matchNo = cardItems.get(position).timestamp;
        for (int i=0; i<AppState.matchArray.length(); i++) {
            JSONObject obj = AppState.matchArray.optJSONObject(i);
            if (obj != null) {
                if (matchNo == obj.optLong("match_no")) {
                    try {
                        obj.put("is_profile_public", false);
                        if (UserInfo.genderCode == 2) {
                            obj.put("photo_mosaic", false);
                        }
                        break;
                    }
                    catch (JSONException e) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * position is the BaseFragment field every navigation bundle here sends as from.
     */
    public static TodaySomeFragment newInstance(int position, Bundle args) {
        TodaySomeFragment instance = new TodaySomeFragment();
        instance.setArguments(args);
        instance.position = position;
        return instance;
    }

    private static int savedPosition;

    private static int savedOffset;

    private AnyTextView offerValue;

    private ArrayList receivedItems;

    private int layoutHeight;

    private ArrayList tabItems;

    private int layoutWidth;

    private int layoutOffset;

    private ViewStub emptyStub;

    private View contentView;

    private LinearLayout csLayout;

    private AnyTextView ageMinView;

    private AnyTextView infoText2;

    private AnyTextView infoText3;

    private AnyTextView infoText4;

    private AnyTextView ageMaxView;

    private AnyTextView counterView;

    private int itemCount;

    final String[] dayNames = {"일", "월", "화", "수", "목", "금", "토"};

    private StringBuilder statusBuilder = null;

    private boolean needsRefresh = true;

    private StringBuilder textBuilder = null;

    private String extraText = "";

    private boolean frontFilterEmpty = false;

    private boolean requestNightMode = false;

    private boolean requestEmptyView = false;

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
        // Sends the card's user_no and match_no with flag 1 to setProfilePublic_v2. On success the
        // cached JSON is updated first. With hidden_p in the reply, the list reloads from page 0
        // with fetchPending set, so that reply taps the first card. Otherwise the card's public
        // flag is flipped in place, and an expanded card is collapsed; with animate the tap is
        // replayed through onCardTapped.
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = apiService.setMatchPublic("setProfilePublic_v2", UserInfo.stepCount,
                CardItem.getProfileId((CardItem) cardItems.get(index)), 1,
                CardItem.getProfileKey((CardItem) cardItems.get(index)));

        // 로딩 처리
        showLoading();

        call.enqueue(new ApiCallback(app, "setProfilePublic_v2") {
            @Override
            public void onFailure(retrofit2.Call apiCall, Throwable throwable) {
                super.onFailure(apiCall, throwable);
                TodaySomeFragment.this.resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                super.onSuccess(responseBody);
                TodaySomeFragment.this.resetDismissTimer();
                TodaySomeFragment.accessHideProfilePublic(TodaySomeFragment.this, index);

                if (responseBody.optBoolean("hidden_p")) {
                    TodaySomeFragment.setFetchPending(TodaySomeFragment.this, true);
                    TodaySomeFragment.setPendingPage(TodaySomeFragment.this, 0);
                    TodaySomeFragment.requestUpdate(TodaySomeFragment.this);
                }
                else {
                    TodaySomeFragment.this.app.refreshUserInfo();

                    // The list may have shrunk while the request ran, so the index is checked
                    // again before the card is read.
                    if (TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() <= index) {
                        return;
                    }

                    // Flips the flag instead of setting it: a private card becomes public and a
                    // public one private.
                    CardItem.setProfilePublic((CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(index),
                            !CardItem.isProfilePublic((CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(index)));

                    if (!CardItem.isExpanded((CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(index))) {
                        TodaySomeFragment.getAdapter(TodaySomeFragment.this).notifyDataSetChanged();
                    }
                    else {
                        CardItem.setExpanded((CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(index), Boolean.FALSE);

                        if (animate) {
                            TodaySomeFragment.this.onCardTapped(index, targetView);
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

    static LoadingIndicator getDataSource(TodaySomeFragment fragment) {
        return fragment.dataSource;
    }

    static void accessToggleProfilePublic(TodaySomeFragment fragment, int index, View view, boolean animate) {
        fragment.toggleProfilePublic(index, view, animate);
    }

    /**
     * Same styling as bindCustomerServiceView, but each text replaces the layout's only when
     * non-empty, and the layout is made visible at the end. With no settings it returns before the
     * click listener is set.
     */
    private void bindCsSection() {
        // AnyTextView
        TextView textView1 = (AnyTextView) csLayout.findViewById(R.id.ATV_cs_1);
        TextView textView2 = (AnyTextView) csLayout.findViewById(R.id.ATV_cs_2);
        AnyTextView btnView = (AnyTextView) csLayout.findViewById(R.id.ATV_cs_btn);

        JSONObject jsonObject = AppState.settingsJson;

        if (jsonObject == null) return;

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
        // Mode 1 uses a today item through matchSomePlus and mode 2 a charm point item through
        // matchCharmRateTop. userNo carries the amount_to_match that checkUserItems received. The
        // negative button opens page 5 on tab 1, and the dialog cannot be dismissed without a
        // choice.
        new CustomDialog.Builder(activity)
                .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                .content(R.string.are_you_going_to_user_your_own_item)
                // 버튼설정
                .positiveText(R.string.use_immediately)
                .negativeText(R.string.show_own_item)
                .onPositive(new CustomDialog.ButtonListener() {
                    @Override
                    public void onClick(CustomDialog dlg, DialogAction action) {
                        if (mode == 1) {
                            TodaySomeFragment.this.requestSomePlusMatch(userNo, -1);
                        }
                        else if (mode == 2) {
                            TodaySomeFragment.this.matchCharmRate(userNo);
                        }
                    }
                })
                .onNegative(new CustomDialog.ButtonListener() {
                    @Override
                    public void onClick(CustomDialog dlg, DialogAction action) {
                        Bundle param = new Bundle();
                        param.putInt("tab", 1);

                        Activity activity = TodaySomeFragment.this.activity;
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).navigateToPage(5, param);
                        }
                    }
                })
                .cancelable(false)
                // 다이얼로그 생성 및 실행
                .show();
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
        // Shows the limited-time offer strip in place of the banner pager, filled from the
        // AppState values loadLimitedOffer stored. The offer stub inflates once; headerLayout and
        // offerValue are looked up on every call.
        View offerStub = headerView.findViewById(R.id.LL_offer_stub);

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
        // The item image is found by its drawable name, img_resource_name. Resources.getIdentifier
        // returns 0 when no drawable has that name.
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        imageView.setImageResource(id);

        // With show_popup the offer dialog opens now; otherwise the popup chain continues at step
        // 2.
        if (lastShow) {
            showOfferDialog();
        }
        else {
            showPopupStep(2);
        }
    }

    /**
     * The banner adapter, null until the first non-empty banner load.
     */
    static ProfilePagerAdapter getBannerAdapter(TodaySomeFragment fragment) {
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
        // Hands the offer values, gift prices, both end times and target sku from AppState to the
        // dialog, along with defaultDialogType.
        Dialog offerDialog = new LimitedTimeOfferDialog(
                this.activity,
                0, UserInfo.stepCount, AppState.userToken, AppState.registrationId,
                AppState.statusMsg, AppState.modeName, AppState.premiumId, AppState.matchIndex,
                AppState.currentPage, AppState.lastErrorMsg, defaultDialogType
                );

        offerDialog.show();

        Window window = offerDialog.getWindow();

        Activity activity = this.activity;
        // The layout is applied after show(), once the window exists: the screen width less 6,
        // both converted through ScreenUtils.dpToPx, with wrap-content height.
        int width = ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(this.activity, 6.0F);
        // Dialog 크기 지정
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    static StringBuilder getTextBuilder(TodaySomeFragment fragment) {
        return fragment.logBuilder;
    }

    static void setBannerItems(TodaySomeFragment fragment, ArrayList list) {
        fragment.bannerItems = list;
    }

    static void accessShowOfferDialog(TodaySomeFragment fragment) {
        fragment.showOfferDialog();
    }

    /**
     * Selected tabs show all three texts in white. Unselected tabs go back to text_black_5 with
     * the count in text_red. A view that is none of the four tabs changes nothing.
     */
    private void updateFilterTabColor(View v) {
        Logger.logError("updateFrontFilterUI" + v);

        if (v.isSelected()) {
            if (v == likeFilterLayout1) {
                likeFilterTitle1.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterCount1.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterUnit1.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            else if (v == likeFilterLayout2) {
                likeFilterTitle2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterCount2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterUnit2.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            else if (v == likeFilterLayout3) {
                likeFilterTitle3.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterCount3.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterUnit3.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            else if (v == likeFilterLayout4) {
                likeFilterTitle4.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterCount4.setTextColor(ContextCompat.getColor(activity, R.color.white));
                likeFilterUnit4.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
        }
        else {
            if (v == likeFilterLayout1) {
                likeFilterTitle1.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
                likeFilterCount1.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
                likeFilterUnit1.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
            }
            else if (v == likeFilterLayout2) {
                likeFilterTitle2.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
                likeFilterCount2.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
                likeFilterUnit2.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
            }
            else if (v == likeFilterLayout3) {
                likeFilterTitle3.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
                likeFilterCount3.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
                likeFilterUnit3.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
            }
            else if (v == likeFilterLayout4) {
                likeFilterTitle4.setTextColor(ContextCompat.getColor(activity, R.color.text_black_5));
                likeFilterCount4.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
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
        // The whole dot row takes the selected banner's btn_color: the selected dot is filled with
        // it and the others are empty rings stroked 1 dp in it. Color.parseColor throws on an
        // empty or malformed btn_color.
        final String color = ((JSONObject) indicatorInfos.get(position)).optString("btn_color");

        for (int j = 0; j < indicatorViews.size(); j++) {

            if (j == position) {
                ((ImageView) indicatorViews.get(j)).setBackground(ContextCompat.getDrawable(activity, R.drawable.xml_indicator_filled));
                Drawable background = ((ImageView) indicatorViews.get(j)).getBackground();

                // The filled drawable's concrete type depends on the resource, so each known type
                // is tinted through its own setter. Any other type keeps its resource colour.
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
                // The empty resource is cast to GradientDrawable, so it has to be a shape
                // drawable.
                GradientDrawable drawable = (GradientDrawable) ((ImageView) indicatorViews.get(j)).getBackground();
                drawable.setStroke(ScreenUtils.dpToPx(activity, 1.0F), Color.parseColor(color));
            }
        }
    }

    static int getLayoutHeight(TodaySomeFragment fragment) {
        return fragment.layoutHeight;
    }

    static void setBannerAdapter(TodaySomeFragment fragment, ProfilePagerAdapter adapter) {
        fragment.bannerAdapter = adapter;
    }

    static void accessUpdateIndicator(TodaySomeFragment fragment, int position) {
        fragment.updateIndicator(position);
    }

    /**
     * 남은 시간을 표시합니다.
     */
    private void updateTimer() {
        // AppState.matchIndex and AppState.currentPage hold the two offer end times in epoch
        // seconds (offer_1_end and offer_2_end). A currentPage of 0 means the second offer is
        // over: it becomes -1 and the strip is hidden once, and TickHandler stops calling this
        // while the value is negative.
        if (AppState.currentPage == 0) {
            AppState.currentPage = -1;

            if (headerLayout != null) { headerLayout.setVisibility(View.GONE); }

            return;
        }

        int time;

        // While the first offer is running, its countdown takes the timer text and the method
        // returns; the second offer is not checked on that tick.
        if (AppState.matchIndex > 0) {
            final int sidxTime = (int) ((System.currentTimeMillis()) / 1000L);
            time = AppState.matchIndex - sidxTime;

            if (time > 0) {
                if (emptyText != null) {
                    // 3725 seconds left give hour 1, minutes 2 and seconds 5, shown as 01:02:05.
                    // Hours do not wrap at 24, so 100 hours show as 100.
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

                return;
            }

        }

        // The second offer counts down the same way. At or past its end, currentPage becomes 0 and
        // the next tick hides the strip.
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

        // Once the first offer has ended, its end time is cleared and the value text switches to
        // offer_value_2nd.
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

    /**
     * Asks for confirmation, and button index 1 sends requestHolding with code R. On success the
     * returned before_join_state (default 2) becomes the score value and the holding-related parts
     * of the screen are hidden. A server message follows, and closing its alert opens page 41.
     */
    private void cancelHolding() {
        DialogHelper dialog = new DialogHelper();
        dialog.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int btnIndex) {
                if (btnIndex == 1) {
                    ApiService apiService = ApiClient.getInstance().create(ApiService.class);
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

                            try {
                                // A missing view throws inside this try and is logged, so the
                                // result message below still shows.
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
                                dialog.showAlert(TodaySomeFragment.this.getContext(), result.resultMsg);
                            }

                        }

                    });

                }

            }
        });
        dialog.showButtonAlert(getActivity(), getString(R.string.you_want_to_holding_off), false, "확인", "취소");
    }


    private static int selectPosition;

    private static int targetUserNo;

    private View joinStateView;

    private AnyTextView anyTextView;

    private int firstCount;

    private int secondCount;

    private int thirdCount;

    private int fourthCount;

    private boolean tabBarHidden = false;

    private boolean loading = false;

    private int firstIndex = 0;

    private int secondIndex = 0;

    private int thirdIndex = 0;

    private boolean isFirstLoad = true;

    private int lastCount = 0;

    private String lastText = "";

    private boolean loadingMore = false;

    private int pageNumber = 0;

    static int getThirdIndex(TodaySomeFragment fragment) {
        return fragment.thirdIndex;
    }

    static void setLoadingMore(TodaySomeFragment fragment, boolean loadingMore) {
        fragment.loadingMore = loadingMore;
    }

    static int getSelectPosition() {
        return selectPosition;
    }

    static int getFirstIndex(TodaySomeFragment fragment) {
        return fragment.firstIndex;
    }

    static void setFirstCount(TodaySomeFragment fragment, int firstCount) {
        fragment.firstCount = firstCount;
    }

    static int getTargetUserNo() {
        return targetUserNo;
    }

    static int getSecondIndex(TodaySomeFragment fragment) {
        return fragment.secondIndex;
    }

    static void setSecondCount(TodaySomeFragment fragment, int secondCount) {
        fragment.secondCount = secondCount;
    }

    static void setSelectPosition(int position) {
        selectPosition = position;
    }

    static int getPageNumber(TodaySomeFragment fragment) {
        return fragment.pageNumber;
    }

    static void setThirdCount(TodaySomeFragment fragment, int thirdCount) {
        fragment.thirdCount = thirdCount;
    }

    static void setTargetUserNo(int userNo) {
        targetUserNo = userNo;
    }

    static boolean isLoadingMore(TodaySomeFragment fragment) {
        return fragment.loadingMore;
    }

    static void setFourthCount(TodaySomeFragment fragment, int fourthCount) {
        fragment.fourthCount = fourthCount;
    }

    /**
     * Logs a banner tap; apart from ApiCallback's own handling the reply is ignored.
     */
    private void logBannerClick(int bannerNo) {
        ((ApiService) ApiClient.getRetrofit().create(ApiService.class))
                .getBanner("banner/logBannerClickEvent", UserInfo.stepCount, bannerNo)
                .enqueue(new ApiCallback(app, "banner/logBannerClickEvent") {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                    }
                });
    }

    static int getFirstCount(TodaySomeFragment fragment) {
        return fragment.firstCount;
    }

    static void setLoading(TodaySomeFragment fragment, boolean loading) {
        fragment.loading = loading;
    }

    /**
     * One listener does two jobs: requesting the next page near the end of the list, and showing
     * or hiding the tab bar by scroll direction with a 200-pixel dead zone.
     */
    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View childAt = getListView(TodaySomeFragment.this).getChildAt(0);
                if (childAt == null) {
                    return;
                }
                // 목록 끝에 가까워지면 다음 목록을 요청한다
                if (AppState.matchArray != null && m_has_more
                        && !isLoadingMore(TodaySomeFragment.this) && AppState.matchArray.length() >= 1) {
                    // The gap uses the count of cached JSON entries and the list position, which
                    // includes the header. With 60 cached entries and last visible position 41 the
                    // gap is 19, so a page is requested. loadMatchList2's running flag drops
                    // requests while one is in flight.
                    int lastVisiblePosition = getListView(TodaySomeFragment.this).getLastVisiblePosition();
                    if (AppState.matchArray.length() - lastVisiblePosition <= 20) {
                        requestUpdate(TodaySomeFragment.this);
                    }
                }
                // 스크롤 방향에 따라 탭바를 보이거나 숨긴다
                if (AppState.isScrollHideEnabled) {
                    // Estimates the offset as the rows above times the first child's height, so it
                    // assumes rows of equal height.
                    int scrollY = -childAt.getTop() + getListView(TodaySomeFragment.this).getPaddingTop()
                            + getListView(TodaySomeFragment.this).getFirstVisiblePosition() * childAt.getHeight();
                    Logger.logError("scrolly : " + scrollY + "previous " + getUserTabIndex(TodaySomeFragment.this)
                            + " changed : " + getBannerCount(TodaySomeFragment.this));
                    // A change of more than 100 pixels in one event, such as a setSelection jump,
                    // moves both the last offset and the anchor to the new value without toggling
                    // the tab bar.
                    if (Math.abs(scrollY - getUserTabIndex(TodaySomeFragment.this)) > 100) {
                        setSelectedPosition(TodaySomeFragment.this, scrollY);
                        setSelectedSection(TodaySomeFragment.this, scrollY);
                        return;
                    }
                    setSelectedPosition(TodaySomeFragment.this, scrollY);
                    // Tab bar hidden: the anchor follows the deepest offset, and scrolling back up
                    // more than 200 pixels from it shows the bar. With anchor 1500, reaching
                    // offset 1290 shows it.
                    if (isReady(TodaySomeFragment.this)) {
                        if (getBannerCount(TodaySomeFragment.this) < scrollY) {
                            setSelectedSection(TodaySomeFragment.this, scrollY);
                        }
                        if (getBannerCount(TodaySomeFragment.this) - scrollY > 200) {
                            setTabBarHidden(TodaySomeFragment.this, false);
                            setSelectedSection(TodaySomeFragment.this, scrollY);
                            ((MainActivity) TodaySomeFragment.this.activity).showTabBar();
                        }
                    } else {
                        // Tab bar shown: the anchor follows the shallowest offset, and scrolling
                        // down more than 200 pixels past it hides the bar through hideTabBar(250).
                        // With anchor 400, reaching offset 601 hides it.
                        if (getBannerCount(TodaySomeFragment.this) > scrollY) {
                            setSelectedSection(TodaySomeFragment.this, scrollY);
                        }
                        if (scrollY - getBannerCount(TodaySomeFragment.this) > 200) {
                            setTabBarHidden(TodaySomeFragment.this, true);
                            setSelectedSection(TodaySomeFragment.this, scrollY);
                            ((MainActivity) TodaySomeFragment.this.activity).hideTabBar(250);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle (scroll state 0) with the last card row visible counts as the end of the
                // list: the tab bar is marked hidden, and with scroll-hide enabled it is hidden
                // 500 ms later.
                if (scrollState == 0 && getListView(TodaySomeFragment.this).getLastVisiblePosition()
                        - getListView(TodaySomeFragment.this).getHeaderViewsCount()
                        - getListView(TodaySomeFragment.this).getFooterViewsCount()
                        >= getAdapter(TodaySomeFragment.this).getCount() - 1) {
                    setTabBarHidden(TodaySomeFragment.this, true);
                    if (AppState.isScrollHideEnabled) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) TodaySomeFragment.this.activity).hideTabBar(250);
                            }
                        }, 500L);
                    }
                }
            }
        });
    }

    static int getSecondCount(TodaySomeFragment fragment) {
        return fragment.secondCount;
    }

    static void setCustomPanel(TodaySomeFragment fragment, CustomPanel panel) {
        fragment.customPanel = panel;
    }

    /**
     * Rebuilds cardItems locally from the cached AppState.matchArray with the current filters; no
     * request is made. Filter tab changes and a finished purchase use it. Scroll tracking restarts
     * from offset 0.
     */
    private void loadMatchList() {
        // 서버 데이터로 아이템 리스트 추가
        JSONArray arr = AppState.matchArray;
        if (arr == null) {
            return;
        }
        resetListState(0);
        cardItems.clear();

        Date setDate = null;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            CardItem newItem = new CardItem();
            // Every field is read through an opt getter, so a missing key gives 0, false or an
            // empty string instead of an exception.
            CardItem.setPriority(newItem, obj.optInt("user_no"));
            CardItem.setLevel(newItem, obj.optInt("matching_type"));
            CardItem.setRatio(newItem, obj.optDouble("charm_rate"));
            CardItem.setSequence(newItem, obj.optInt("income"));
            CardItem.setKind(newItem, obj.optInt("age"));
            CardItem.setStatus(newItem, obj.optInt("like_state_2"));
            CardItem.setDeleted(newItem, obj.optBoolean("like_refused"));
            CardItem.setAmount(newItem, obj.optDouble("distance"));
            CardItem.setItems(newItem, obj.optJSONArray("appeal_tags"));
            CardItem.setFlagged(newItem, obj.optBoolean("view_3_times_by_me"));
            CardItem.setStarred(newItem, obj.optBoolean("view_3_times_by_some"));
            CardItem.setPinned(newItem, obj.optBoolean("high_charm_rate_by_me"));
            CardItem.setRecent(newItem, obj.optBoolean("high_charm_rate_by_some"));
            CardItem.setPattern(newItem, obj.optString("name"));
            CardItem.setLabel(newItem, obj.optString("nickname"));
            CardItem.setUrl(newItem, obj.optString("contact_type"));
            CardItem.setImageUrl(newItem, obj.optString("contact_value"));
            CardItem.setDescription(newItem, obj.optString("photo_url"));
            CardItem.setSortKey(newItem, obj.optString("birthday"));
            CardItem.setTag(newItem, obj.optString("height"));
            CardItem.getBounds(newItem)[0] = obj.optInt("area_code1");
            CardItem.getBounds(newItem)[1] = obj.optInt("area_code2");
            CardItem.getOffsets(newItem)[0] = obj.optInt("sub_area_code1");
            CardItem.getOffsets(newItem)[1] = obj.optInt("sub_area_code2");
            CardItem.setSelected2(newItem, obj.optBoolean("sub_area_1_public", false));
            CardItem.setEnabled(newItem, obj.optBoolean("sub_area_2_public", false));
            CardItem.setVisible(newItem, obj.optBoolean("is_profile_public", true));
            CardItem.setOverrideConfirmed(newItem, obj.optBoolean("photo_mosaic", false));
            CardItem.setTimestamp(newItem, obj.optLong("match_no", 0L));
            CardItem.setNote(newItem, obj.optString("d_day", ""));
            CardItem.setExtra(newItem, obj.optString("interview_1", ""));
            CardItem.setExtraText(newItem, obj.optString("interview_2", ""));
            CardItem.setLocked(newItem, obj.optBoolean("is_age_public", false));

            JSONObject bonusItemObj = obj.optJSONObject("bonus_item");
            if (bonusItemObj != null) {
                CardItem.setArchived(newItem, bonusItemObj.optBoolean("is_bonus"));
                CardItem.setBonusMessage(newItem, bonusItemObj.optString("message"));
            }

            CardItem.setName(newItem, obj.optString("f_join_state"));

            CardItem.setOverrideVisible(newItem, obj.optBoolean("isTodaySome"));
            CardItem.setEditable(newItem, false);

            // DateFormat.parse reads only the leading date, so any time part is ignored and cards
            // compare by day.
            DateFormat date_ = new SimpleDateFormat("yyyy-MM-dd");
            try {
                CardItem.setCreatedAt(newItem, date_.parse(obj.optString("reg_date", "2000-01-01 00:00:00")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            CardItem.setCategory(newItem, obj.optInt("like_state"));
            // sender_no is read only for like_state 0 or above; -1 keeps count at its default 0.
            if (!(CardItem.getCategory(newItem) < 0)) {
                CardItem.setCount(newItem, obj.optInt("sender_no"));
            }

            // Either photo flag set to 1 hides the photo; bind then shows the secret placeholder
            // while like_state is below 1.
            if (obj.optInt("is_photo_public") == 1 || obj.optInt("is_photo_public_admin") == 1) {
                CardItem.setHidden(newItem, true);
            } else {
                CardItem.setHidden(newItem, false);
            }

            // 상태별 표시 여부 필터
            boolean checkedPin = false;
            // Like filter: each "1" at index j of pinCode admits like_state_2 equal to j, except
            // state 3 when the like was refused. "0000" and "1111" admit every card unless
            // isJumped is set. With code "0010", only state 2 is admitted.
            if ((!AppState.pinCode.equals("0000") && !AppState.pinCode.equals("1111")) || AppState.isJumped) {
                for (int j = 0; j <= 3; j++) {
                    if (!AppState.pinCode.substring(j, j+1).equals("1")) {
                        continue;
                    }
                    if (CardItem.getStatus(newItem) == j) {
                        if ((CardItem.getStatus(newItem) == 3 && CardItem.isDeleted(newItem)) ) {
                            continue;
                        } else {
                            checkedPin = true;
                        }
                    }
                }
            } else {
                checkedPin = true;
            }
            // With tab 4 on, refused likes pass whatever the code says.
            if (AppState.isJumped && CardItem.isDeleted(newItem)) {
                checkedPin = true;
            }
            // 3회 조회 / 높은 호감도 조건 필터
            boolean checkedToday = false;
            boolean checkedEdit = false;
            boolean checkedMethod = false;
            boolean checkedPage = false;
            // View and charm filters: when any of the four flags is on, a card passes if at least
            // one switched-on flag matches the card's own flag. With all four off, every card
            // passes.
            if (AppState.isScoreSaved || AppState.isStreakBroken || AppState.isHintShown || AppState.isBillingChecked) {
                if (AppState.isScoreSaved && CardItem.isFlagged(newItem)) {
                    checkedToday = true;
                }
                if (AppState.isStreakBroken && CardItem.isStarred(newItem)) {
                    checkedToday = true;
                }
                if (AppState.isHintShown && CardItem.isPinned(newItem)) {
                    checkedEdit = true;
                }
                if (AppState.isBillingChecked  && CardItem.isRecent(newItem)) {
                    checkedEdit = true;
                }
            } else {
                checkedToday = true;
                checkedEdit = true;
            }

            // Public filter by AppState.sessionErrors: 1 keeps private profiles, 2 keeps public
            // ones, 0 and 3 keep all, and any other value keeps none.
            if (AppState.sessionErrors != 0 && AppState.sessionErrors != 3) {
                if (AppState.sessionErrors == 1) {
                    if (CardItem.isVisible(newItem)) {
                        checkedMethod = false;
                    } else {
                        checkedMethod = true;
                    }
                } else if (AppState.sessionErrors == 2) {
                    if (CardItem.isVisible(newItem)) {
                        checkedMethod = true;
                    } else {
                        checkedMethod = false;
                    }
                }
            } else {
                checkedMethod = true;
            }
            // Age filter: a nonzero sessionMisses keeps ages from sessionMisses to sessionSkips
            // inclusive, and 0 switches it off. With 25 and 30, ages 25 to 30 pass.
            if (AppState.sessionMisses != 0) {
                if (AppState.sessionMisses <= CardItem.getKind(newItem) && CardItem.getKind(newItem) <= AppState.sessionSkips) {
                    checkedPage = true;
                }
            } else {
                checkedPage = true;
            }

            if (checkedPin && (checkedToday || checkedEdit) && checkedMethod && checkedPage) {
                // Invisible users are compared as strings, so user_no 12 matches the entry "12".
                if (bannerViews != null) {
                    String targetUserNo = CardItem.getPriority(newItem) + "";
                    if (bannerViews.contains(targetUserNo)) {
                        continue;
                    }
                }
                cardItems.add(newItem);
            }
        }
        // 날짜별 구분 표시 처리
        if (UserInfo.genderCode == 2) {
            boolean checkedTimeline = false;
            int todayCount = 0;
            for (Object item : cardItems) {
                CardItem itemView = (CardItem) item;
                // The first card's date is set against the header date bar. When currentPage is 0,
                // or the dates differ, the card shows its own date and the bar is hidden; when
                // they match, the bar shows the date instead of the card.
                if (cardItems.indexOf(itemView) == 0) {
                    Calendar todayDate = Calendar.getInstance();
                    todayDate.setTime(CardItem.getCreatedAt(itemView));
                    String setTodayDate =  String.format(
                            "%d/%d(%s)",
                            todayDate.get(Calendar.MONTH) + 1,
                            todayDate.get(Calendar.DAY_OF_MONTH),
                            weekdayNames[todayDate.get(Calendar.DAY_OF_WEEK) - 1]
                    );
                    if (currentPage == 0) {
                        CardItem.setChecked(itemView, true);
                        filterLayout.setVisibility(View.GONE);
                    } else {
                        if (!dateText.getText().toString().equals(setTodayDate)) {
                            filterLayout.setVisibility(View.GONE);
                            CardItem.setChecked(itemView, true);
                        } else {
                            filterLayout.setVisibility(View.VISIBLE);
                            CardItem.setChecked(itemView, false);
                        }
                    }
                } else {
                    CardItem.setChecked(itemView, true);
                }
                if (CardItem.getOverrideVisible(itemView)) {
                    todayCount++;
                }
                // Later cards show a date only when it differs from the previous card's.
                // checkedTimeline records that at least two different days are present.
                if (setDate == null) {
                    setDate = CardItem.getCreatedAt(itemView);
                } else if (setDate.compareTo(CardItem.getCreatedAt(itemView)) == 0) {
                    CardItem.setChecked(itemView, false);
                } else {
                    setDate = CardItem.getCreatedAt(itemView);
                    CardItem.setChecked(itemView, true);
                    checkedTimeline = true;
                }
            }

            Logger.logError("today_cnt : " + todayCount);
            // Sorting runs after the separators are set. Collections.sort may throw
            // IllegalArgumentException when it detects a comparator that breaks its contract, such
            // as the constant 1 for an unknown mode; the exception is swallowed and the list keeps
            // the order the sort left.
            try {
                Collections.sort(cardItems, new ItemComparator(AppState.sessionHits));
            } catch (IllegalArgumentException re) {
            }
            // With sort mode 0 the card at index todayCount - 1 is marked editable: with 3 today
            // cards, index 2.
            if (todayCount > 0 && AppState.sessionHits == 0) {
                CardItem.setEditable((CardItem) cardItems.get(todayCount - 1), true);
            }
            // A nonzero sort mode marks the last card. Mode 0 marks it only when several dates
            // appear and csShown is false.
            if (AppState.sessionHits > 0) {
                if (cardItems.size() > 0) {
                    CardItem.setEditable((CardItem) cardItems.get(cardItems.size() - 1), true);
                }
            } else if (checkedTimeline && AppState.sessionHits == 0) {
                if (cardItems.size() > 0 && !csShown) {
                    CardItem.setEditable((CardItem) cardItems.get(cardItems.size() - 1), true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // 대상 유저가 지정된 경우 해당 위치로 이동한다.
        if (TodaySomeFragment.getTargetUserNo() != 0) {
            // Searched from the end, so the last card carrying the target user_no wins.
            for (int j = cardItems.size(); j > 0; j--) {
                CardItem item =  (CardItem) cardItems.get(j-1);
                if (CardItem.getPriority(item) == TodaySomeFragment.getTargetUserNo()) {
                    TodaySomeFragment.setSelectPosition(cardItems.indexOf(item));
                    break;
                }
            }
        }
        // selectPosition is a static int that starts at 0, so a first pass enters this block even
        // without a target. The list jumps only when AppState.isNetworkBusy is set, and both
        // static values are reset afterwards.
        if (-1 != TodaySomeFragment.getSelectPosition()) {
            if (AppState.isNetworkBusy) {
                AppState.isNetworkBusy = false;
                listView.setSelection(TodaySomeFragment.getSelectPosition());
            }
            TodaySomeFragment.setSelectPosition(-1);
            TodaySomeFragment.setTargetUserNo(0);
        }
    }

    /**
     * Third stored filter count; setThirdCount writes it.
     */
    static int getThirdCount(TodaySomeFragment fragment) {
        return fragment.thirdCount;
    }

    static void setTabBarHidden(TodaySomeFragment fragment, boolean hidden) {
        fragment.tabBarHidden = hidden;
    }

    private void updateClock() {
        // 기준 시각 이후 다음 날까지 남은 초
        long millis = System.currentTimeMillis();
        // The countdown reaches zero whenever the epoch second minus the fixed offset is a
        // multiple of 86400. The result runs from 1 to 86400: a remainder of 0 gives 86400, shown
        // as 24:00:00, and a remainder of 3600 gives 82800, shown as 23:00:00.
        int second = (int) (millis/1000L);
        second = second - 1587351600;
        second = 86400 - (second % 86400);
        int hour = second / 3600;
        int minute = second / 60 % 60;
        int remain = second % 60;
        // 남은 시간이 정확히 12시간이 되면 한 번만 갱신
        if (hour == 12 && minute == 0 && remain == 0 && AppState.isAdShown) {
            AppState.isAdShown = false;
            loadLimitedOffer();
        }
        if (hour < 10) {
            hourText = String.format(Locale.KOREA, "%02d", hour);
        } else {
            hourText = Integer.toString(hour);
        }
        if (minute < 10) {
            minuteText = String.format(Locale.KOREA, "%02d", minute);
        } else {
            minuteText = Integer.toString(minute);
        }
        if (remain < 10) {
            pendingNote = String.format(Locale.KOREA, "%02d", remain);
        } else {
            pendingNote = Integer.toString(remain);
        }
        // Keeps the six-character prefix set in onCreate. CountdownHandler copies the whole
        // builder into the remaining-time view.
        logBuilder.delete(6, logBuilder.length());
        logBuilder.append(hourText);
        logBuilder.append(":");
        logBuilder.append(minuteText);
        logBuilder.append(":");
        logBuilder.append(pendingNote);
    }

    static int getFourthCount(TodaySomeFragment fragment) {
        return fragment.fourthCount;
    }

    static void setSelectedIndex(TodaySomeFragment fragment, int index) {
        fragment.selectedIndex = index;
    }

    /**
     * Requests the next photo charm target. The photo field is a comma list of photo numbers
     * matched by index with the photo_list entries. With photo "11,12,13" and URLs a, empty and c,
     * photo_paths gets a and c and photo_paths_no gets 11 and 13.
     */
    private void fetchNextPhotoCharmTarget() {
        Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getRetrofit().create(ApiService.class))
                .getOwnedItems("getNextPhotoCharmTarget_v2", UserInfo.stepCount);
        showLoading();
        call.enqueue(new ApiCallback(app, "getNextPhotoCharmTarget_v2") {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                        TodaySomeFragment.this.hideLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        TodaySomeFragment.this.hideLoading();
                        String photo = JsonUtils.getString(response, "photo");
                        int targetUserNo = JsonUtils.getInt(response, "target_user_no");
                        JSONArray photoArr= JsonUtils.getJsonArray(response, "photo_list");
                        final ArrayList<String> photoPath = new ArrayList<>();
                        final ArrayList<String> photoPathNo = new ArrayList<>();
                        if (photoArr != null) {
                            // photo_paths_no is filled from the comma-separated photo field only
                            // when photo_list is present, skipping the number of an entry without
                            // a URL. An empty photo field falls through to the alert.
                            String arr[] = photo.split(",");
                            for (int i = 0; i < photoArr.length(); i++) {
                                String url = JsonUtils.getString(JsonUtils.getJsonObject(photoArr, i), "url");
                                if(TextValidator.isEmpty(url)) continue;
                                photoPath.add(url);
                                if (i < arr.length) photoPathNo.add(arr[i]);
                            }
                        }
                        // An empty photo field means there is no target: the server's result_msg
                        // is shown instead of opening page 42.
                        if (photo.equals("")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showAlert(TodaySomeFragment.this.getContext(), response.optString("result_msg"));
                        } else {
                            Bundle args = new Bundle();
                            int from = TodaySomeFragment.this.position;
                            args.putInt("from",  from);
                            args.putInt("user_no", targetUserNo);
                            args.putString("is_more_alert_yn", "N");
                            args.putStringArrayList("photo_paths", photoPath);
                            args.putStringArrayList("photo_paths_no", photoPathNo);

                            MainActivity activity = (MainActivity) TodaySomeFragment.this.getActivity();
                            if (activity != null) {
                                activity.navigateToPage(42, args);
                            }
                        }
                    }
                });
    }

    static boolean isLoading(TodaySomeFragment fragment) {
        return fragment.loading;
    }

    static void setScrollOffset(TodaySomeFragment fragment, int scrollOffset) {
        fragment.scrollOffset = scrollOffset;
    }

    /**
     * Stores approval_day in UserInfo.regionText, which loadBannerList and popup step 3 read. The
     * join-state block is inflated from csStub once, and its two buttons route to onClick
     * (btnButton01 opens page 8, btnButton02 the couple review screen). text2 with its bold words
     * goes into countText.
     */
    private void loadStartDayInfo() {
        ((ApiService) ApiClient.getRetrofit().create(ApiService.class))
                .getSomeStartDay("getSomeStartDay_v2", UserInfo.stepCount)
                .enqueue(new ApiCallback(app, "getSomeStartDay_v2") {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        UserInfo.regionText = response.optString("approval_day", "");
                        String str1 = response.optString("text1");
                        String str2 = response.optString("text2");
                        String str3 = response.optString("text3");
                        JSONArray boldArr = response.optJSONArray("text2_bold_arr");
                        SpannableStringBuilder s2 = new SpannableStringBuilder(str2);
                        if (boldArr != null) {
                            for (int i = 0; i < boldArr.length(); i++) {
                                String item = boldArr.optString(i);
                                AppUtils.setFontSpan(TodaySomeFragment.this.activity, s2, str2, item, AppUtils.fontStyleBold);
                            }
                        }
                        // 뷰가 아직 인플레이트되지 않은 경우에만 생성한다
                        if(getCsStub(TodaySomeFragment.this) != null && getCsStub(TodaySomeFragment.this).getParent() != null) {
                            View joinedView = getCsStub(TodaySomeFragment.this).inflate();
                            setJoinStateBase(TodaySomeFragment.this, joinedView.findViewById(R.id.base_join_state));
                            setTitleView(TodaySomeFragment.this, (TextView) joinedView.findViewById(R.id.tv_join_state));
                            setBottomMessageView(TodaySomeFragment.this, (TextView) joinedView.findViewById(R.id.tv_tip_wait_new));
                            setSubtitleView(TodaySomeFragment.this, (TextView) joinedView.findViewById(R.id.tv_tip_preview));
                            setPrevButton(TodaySomeFragment.this, (ImageButton) joinedView.findViewById(R.id.btnButton01));
                            setNextButton(TodaySomeFragment.this, (ImageButton) joinedView.findViewById(R.id.btnButton02));
                            getPrevButton(TodaySomeFragment.this).setOnClickListener(TodaySomeFragment.this);
                            getNextButton(TodaySomeFragment.this).setOnClickListener(TodaySomeFragment.this);
                            getCountText(TodaySomeFragment.this).setText(s2);
                            getJoinStateView(TodaySomeFragment.this).setVisibility(View.VISIBLE);
                        }

                        // The title and detail are written on every reply, so these views must
                        // have been bound by this or an earlier inflation.
                        Typeface iconFace = AppUtils.getTypeface(TodaySomeFragment.this.activity, AppUtils.fontStylePen);
                        getTitleText(TodaySomeFragment.this).setTypeface(iconFace);
                        getTitleText(TodaySomeFragment.this).setText(str1);
                        getDetailText(TodaySomeFragment.this).setText(str3);
                    }
                });
    }

    static CustomPanel getCustomPanel(TodaySomeFragment fragment) {
        return fragment.customPanel;
    }

    static void setJoinStateBase(TodaySomeFragment fragment, View view) {
        fragment.joinStateView = view;
    }


    private static final int INDICATOR_AUTO_SCROLL_INTERVAL_MS = 5000;

    private static int lastSelectedIndex;

    private int selectedTab;

    private int selectedPage;

    private int visibleCount;

    private View csFilterView;

    private ArrayList holdingItemList;

    private LinearLayout scrollHeader;

    private Handler bannerLoadHandler;

    private ViewPager.OnPageChangeListener bannerPageListener;

    private LinearLayout footerLayout;

    private int todaySomeCount;

    private TextView hintText;

    private int filterLikeCount3;

    private int filterLikeCount4;

    private int contentGravity = 17;

    private String bannerTitle = "";

    private String bannerText = "";

    private String bannerTitle3 = "";

    private String bannerText3 = "";

    private boolean middleCsAvailable = false;

    private int popupStep = 0;

    private boolean filterChanged = false;

    private int savedScrollY = 0;

    private int scrollDelta = 0;

    /**
     * Decides from the card's f_join_state whether the profile may be opened. "4" only informs,
     * "3" shows the text loaded from the text records, and any other value goes straight to the
     * server check.
     */
    private void onCardTapped(int position, View view) {
        CardItem card = (CardItem) cardItems.get(position);

        // State "4": the profile is stopped and cannot be opened
        if ("4".equals(CardItem.getProfileState(card))) {
            new com.afollestad.materialdialogs.CustomDialog.Builder(activity)
                    .contentColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text_black_4))
                    .content(CardItem.getNickname(card) + " " + getString(R.string.cannot_open_profile_stop))
                    .positiveText(R.string.confirm)
                    .cancelable(false)
                    .show();

            return;
        }

        // State "3" shows the loaded banner texts with every "nick" replaced by this card's
        // nickname. Only openOption 1 gets a confirm handler that continues
        // with the card; other values only show information.
        if ("3".equals(CardItem.getProfileState(card))) {
            // The text records fill banner1Text and banner2Text after onResume registers their
            // observers. Until then both are empty and the dialog has no content.
            String dialogText = banner1Text.replace("nick", CardItem.getNickname(card));
            String dialogText3 = banner2Text.replace("nick", CardItem.getNickname(card));

            if (CardItem.getOpenOption(card) == 1) {
                new com.afollestad.materialdialogs.CustomDialog.Builder(activity)
                        .title(banner2TitleRaw)
                        .contentColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text_black_4))
                        .content(dialogText3)
                        .positiveText(R.string.confirm)
                        .onPositive((dialog, action) -> bindMatchItemView(card, view, dialog, action))
                        .cancelable(false)
                        .show();
            } else {
                new com.afollestad.materialdialogs.CustomDialog.Builder(activity)
                        .title(banner1TitleRaw)
                        .contentColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text_black_4))
                        .content(dialogText)
                        .positiveText(R.string.confirm)
                        .cancelable(false)
                        .show();
            }

            return;
        }

        checkUserStatus(card, view);
    }

    /**
     * The banner pager, read by loadBannerList to attach adapters and listeners.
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
     * itemType 1 belongs to the today item (sku today_some) and 2 to the charm point item (sku
     * charm_point_top), as the one-more buttons pass them. Owned and usable now: ask whether to
     * use it. Owned but not usable at this time: show msg_use_later with a link to owned items.
     * Not owned: open store page 6 for the sku.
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
                int amountToMatch = response.optInt("amount_to_match", 1);
                boolean availableTimeToUse = response.optBoolean("available_time_to_use", true);
                String useLaterMessage = response.optString("msg_use_later");

                if (available) {
                    if (availableTimeToUse) {
                        TodaySomeFragment.accessShowOwnItemDialog(TodaySomeFragment.this, itemType, amountToMatch);
                    } else {
                        new com.afollestad.materialdialogs.CustomDialog.Builder(TodaySomeFragment.this.activity)
                                .contentColor(androidx.core.content.ContextCompat.getColor(TodaySomeFragment.this.activity, R.color.text_black_4))
                                .content(useLaterMessage)
                                .positiveText("확인")
                                .negativeText("보유 아이템 보기")
                                .onNegative(new com.afollestad.materialdialogs.CustomDialog.ButtonListener() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.CustomDialog dialog, DialogAction action) {
                                        Bundle args = new Bundle();
                                        args.putInt("from", TodaySomeFragment.this.position);
                                        args.putInt("tab", 1);

                                        if (TodaySomeFragment.this.activity instanceof MainActivity) {
                                            ((MainActivity) TodaySomeFragment.this.activity).navigateToPage(5, args);
                                        }
                                    }
                                })
                                .cancelable(false)
                                .show();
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

    static void setTodaySomeCount(TodaySomeFragment fragment, int count) {
        fragment.todaySomeCount = count;
    }

    /**
     * check is 3 in normal builds and 1 when Logger.verbose is set. When an update is available
     * the dialog's positive button opens the app store, and a btn2 label adds a button to page 39.
     * Each dialog shown raises the stored alert count that step 5 compares with updateAlertLimit.
     */
    private void checkAppVersion(String versionName, int alertCount) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);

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

                boolean cancelable = response.optBoolean("cancelable", false);
                boolean available = response.optBoolean("available", false);

                if (available) {
                    com.afollestad.materialdialogs.CustomDialog.Builder dialog = new com.afollestad.materialdialogs.CustomDialog.Builder(TodaySomeFragment.this.activity)
                            .title(title)
                            .contentColor(androidx.core.content.ContextCompat.getColor(TodaySomeFragment.this.activity, R.color.text_black_4))
                            .content(msg)
                            .positiveText(btnMsg)
                            .cancelable(cancelable)
                            .onPositive(new com.afollestad.materialdialogs.CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.CustomDialog dialog, DialogAction action) {
                                    AppUtils.openAppStore(TodaySomeFragment.this.activity);
                                }
                            });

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
     * Asks user_status_v2 about the stored user and the card's user. available_u false shows the
     * server message, available_p false shows the cannot-open text, and only both true open the
     * detail page.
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

                TodaySomeFragment.this.onUserSelected(card, anchor);
            }
        });
    }

    static LinearLayout getContentLayout(TodaySomeFragment fragment) {
        return fragment.contentLayout;
    }

    static void setCountdownView(TodaySomeFragment fragment, TextView view) {
        fragment.countdownView = view;
    }

    /**
     * Marks the popup as shown for this session and counts it for today before reading the reply,
     * so it counts even when no dialog follows. With neither recommendation the chain moves to
     * step 3; otherwise the expiry dialog opens at the screen width less 6, and no further step is
     * called from here.
     */
    private void loadExpPopup() {
        ApiClient.getInstance().create(ApiService.class)
                .getExpPopup("item_exp/exp_popup", UserInfo.stepCount, UserInfo.genderCode, UserInfo.scoreValue)
                .enqueue(new ApiCallback(app, "item_exp/exp_popup") {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);

                        AppState.expPopupShown = true;
                        SomeDayPrefs.addTodayItemExpPopup(TodaySomeFragment.this.activity);

                        boolean recommendLike = response.optBoolean("recommend_like_30");
                        boolean recommendIdeal = response.optBoolean("recommend_ideal_30");

                        if (!recommendLike && !recommendIdeal) {
                            TodaySomeFragment.this.showPopupStep(3);
                        } else if (!TodaySomeFragment.this.activity.isFinishing()) {
                            Dialog dialog = new ItemExpireDialog(TodaySomeFragment.this.activity, response, recommendLike, recommendIdeal);
                            dialog.setCancelable(false);
                            dialog.show();

                            Window window = dialog.getWindow();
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
     * isAddable is 1 when UserInfo.regionText contains today's date text from
     * TextValidator.todayDate.
     */
    private void loadBannerList() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);

        String region = UserInfo.regionText;
        int isAddable = region != null && region.contains(TextValidator.todayDate()) ? 1 : 0;

        retrofit2.Call<com.google.gson.JsonObject> call = api.getApprovedCount("banner/getBannerList", UserInfo.stepCount, isAddable);
        call.enqueue(new ApiCallback(app, "banner/getBannerList") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                TodaySomeFragment fragment = TodaySomeFragment.this;

                // list_data must be present; its objects replace bannerList in server order.
                JSONArray jsonArray = response.optJSONArray("list_data");

                TodaySomeFragment.getBannerList(fragment).clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    TodaySomeFragment.getBannerList(fragment).add(jsonArray.optJSONObject(i));
                }

                // Dots are bound only for two or more banners, and indicatorViews gets one dot per
                // banner.
                if (TodaySomeFragment.getBannerList(fragment).size() >= 2) {
                    fragment.bindDotViews();

                    TodaySomeFragment.getActiveDots(fragment).clear();

                    for (int i = 0; i < TodaySomeFragment.getBannerList(fragment).size(); i++) {
                        TodaySomeFragment.getActiveDots(fragment).add((ImageView) TodaySomeFragment.getDotViews(fragment).get(i));
                    }
                }

                if (TodaySomeFragment.getBannerList(fragment).size() > 0) {
                    // The adapter and its text lists are created once; later loads clear and
                    // refill them.
                    if (TodaySomeFragment.getBannerAdapter(fragment) == null) {
                        TodaySomeFragment.setBannerAdapter(fragment, fragment.new ProfilePagerAdapter());
                        TodaySomeFragment.setRow1Texts(fragment, new ArrayList<>());
                        TodaySomeFragment.setRow2Texts(fragment, new ArrayList<>());
                        TodaySomeFragment.setBannerViewCache(fragment, new ArrayList<>());
                    }

                    TodaySomeFragment.getBannerViewCache(fragment).clear();
                    TodaySomeFragment.getRow1Texts(fragment).clear();
                    TodaySomeFragment.getRow2Texts(fragment).clear();

                    for (int i = 0; i < TodaySomeFragment.getBannerList(fragment).size(); i++) {
                        // A null placeholder per banner lets instantiateItem store its frame with
                        // set(position).
                        TodaySomeFragment.getBannerViewCache(fragment).add(null);

                        JSONObject banner = (JSONObject) TodaySomeFragment.getBannerList(fragment).get(i);

                        // FROM_HTML_MODE_COMPACT needs API 24; older versions use the one-argument
                        // form.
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

                    // One banner: the plain adapter, with no indicator and no auto scroll.
                    // Several: the looping wrapper, the first dot selected, and auto scroll every
                    // 5000 ms.
                    if (TodaySomeFragment.getBannerList(fragment).size() == 1) {
                        TodaySomeFragment.getBannerPager(fragment).setAdapter(TodaySomeFragment.getBannerAdapter(fragment));
                    } else {
                        TodaySomeFragment.getBannerPager(fragment).setAdapter(TodaySomeFragment.getLoopingAdapter(fragment));

                        TodaySomeFragment.accessUpdateIndicator(fragment, 0);

                        TodaySomeFragment.getBannerPager(fragment).setInterval(INDICATOR_AUTO_SCROLL_INTERVAL_MS);
                        TodaySomeFragment.getBannerPager(fragment).startAutoScroll();

                        // The old page listener is removed first, so repeated loads do not stack
                        // listeners.
                        if (fragment.bannerPageListener != null) {
                            TodaySomeFragment.getBannerPager(fragment).removeOnPageChangeListener(fragment.bannerPageListener);
                        }
                        fragment.bannerPageListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float offset, int offsetPixels) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // The looping adapter reports virtual positions
                                int pos = position % TodaySomeFragment.getBannerList(TodaySomeFragment.this).size();

                                // With 3 banners, virtual position 7 gives 7 % 3 = 1, which
                                // selects the second dot.
                                TodaySomeFragment.accessUpdateIndicator(TodaySomeFragment.this, pos);
                            }
                        };
                        TodaySomeFragment.getBannerPager(fragment).addOnPageChangeListener(fragment.bannerPageListener);
                    }
                } else {
                    // No banners: the pager container is hidden.
                    TodaySomeFragment.getBannerRoot(fragment).setVisibility(View.GONE);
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
     * Loads the screen settings and counts from cards/first. With no stored user number the app
     * goes back to IntroActivity and the task is finished.
     */
    private void loadSomeList() {
        int userNo = SomeDayPrefs.getUserNo(activity);

        if (userNo == 0) {
            if (tracker != null) {
                tracker.logActivity("error", "TodaySomeFrag getSomeList : userNo is missing");
            }

            Intent intent = new Intent(activity, IntroActivity.class);
            activity.startActivity(intent);
            activity.finishAffinity();

            return;
        }

        retrofit2.Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getCards("cards/first", userNo, 0, 0);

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

                // Most values here serve other parts of the screen: the expiry popup limit for
                // step 2, the button height, the distance and CS switches, and the age range for
                // the filter page.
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

                // Copied before showFirstLoadGuide clears isFirstLoad below, so AppState sees true
                // only for the first reply of this instance.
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

                // Photo charm info replaces AppState.photoCharmInfo only when present. For holding
                // members (score 3) the holding area is also shown.
                if (charmInfo != null) {
                    AppState.photoCharmInfo = charmInfo;

                    if (UserInfo.scoreValue == 3) {
                        TodaySomeFragment.showPhotoCharm(fragment, TodaySomeFragment.getPhotoCharmLayout(fragment));
                    }
                }

                JSONObject charmMoreInfo = JsonUtils.getJSONObject(response, "photo_charm_more_info");

                // The footer is built when there is any bottom message or non-empty charm info,
                // and there are cards or the member is holding.
                if ((!bottomMessage1.equals("") || !bottomMessage2.equals("") || charmInfo != null && charmInfo.length() > 0)
                        && (cardsCount > 0 || UserInfo.scoreValue == 3)) {
                    fragment.bindFooter(bottomMessage1, bottomMessage2, bottomMessage3, boldWords, charmInfo, charmMoreInfo, true);
                }

                // The filter bar shows for genderCode 2 with more than 2 cards.
                if (cardsCount > 2 && UserInfo.genderCode == 2) {
                    fragment.setFilterVisible(View.VISIBLE);
                } else {
                    fragment.setFilterVisible(View.GONE);
                }

                // Starts cards/rest for the rows themselves; this reply's cards are not turned
                // into rows here.
                TodaySomeFragment.showCards(fragment);

                if (!response.optString("ideal_type_item_text_1", "").equals("")) {
                    fragment.bindIdealTypeItem(response);
                }

                // Starts the popup chain at step 1.
                fragment.showPopupStep(1);

                TodaySomeFragment.updateEmptyView(fragment);
                TodaySomeFragment.updateBottomViews(fragment);

                fragment.app.refreshUserInfo();

                // For genderCode 2 with two or more cards the like filter bar is inflated, its
                // counts are written, and the saved selection is restored: characters 1 to 3 of
                // pinCode select tabs 1 to 3, and isJumped selects tab 4. Character 0 is not read
                // here.
                if (UserInfo.genderCode == 2 && cardsCount >= 2) {
                    fragment.inflateLikeFilter();

                    TodaySomeFragment.getFilterCountText1(fragment).setText("" + TodaySomeFragment.getFilterLikeCount1(fragment));
                    TodaySomeFragment.getFilterCountText2(fragment).setText("" + TodaySomeFragment.getFilterLikeCount2(fragment));
                    TodaySomeFragment.getFilterCountText3(fragment).setText("" + TodaySomeFragment.getFilterLikeCount3(fragment));
                    TodaySomeFragment.getFilterCountText4(fragment).setText("" + TodaySomeFragment.getFilterLikeCount4(fragment));

                    // Characters 1..3 of the saved selection flag each filter button
                    for (int i = 1; i <= 3; i++) {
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

                    if (AppState.isJumped) {
                        TodaySomeFragment.getFilterButtonExtra(fragment).setSelected(true);
                        TodaySomeFragment.applyFilterStyle(fragment, TodaySomeFragment.getFilterButtonExtra(fragment));
                    }
                }

                // Only the first reply of this instance scrolls the list to its top.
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


    private AnyTextView m_any_text;

    private ListView m_list_view;

    private View m_footer_view;

    private TextView m_title_text;

    private TextView m_sub_text;

    private LinearLayout m_top_layout;

    private String m_pending_title;

    private String m_pending_message;

    private CardAdapter m_adapter;

    private LoadingIndicator m_banner;

    private LinearLayout m_banner_layout;

    private LinearLayout m_offer_layout;

    private int m_loaded_count;

    private ImageButton m_filter_button;

    private int m_saved_position;

    final String[] m_weekdays = new String[] { "일", "월", "화", "수", "목", "금", "토" };

    private int m_type=0;

    private boolean m_has_more=false;

    private LinearLayout m_filter;

    private int m_today_some_cnt = 0;

    private int m_last_some_no = 0;

    private int m_today_limit = 0;

    private boolean m_check_cs = false;

    private boolean m_thread = false;

    private int m_dialog_type = 1;

//-----------------------------------------------------------------------

    private View someCountHeader;

    /**
     * Fetches one page from cards/rest after match number currentPage1 and appends it. m_thread
     * blocks overlapping calls; it is released on failure and at the end of every reply, even when
     * parsing throws.
     */
    private void loadMatchList2() {

        if (m_thread)
            return;
        m_thread = true;

        int user_no = SomeDayPrefs.getUserNo(this.activity);
        if (user_no == 0){
            //로그아웃 됨
            if (tracker != null) tracker.logActivity("error","TodaySomeFrag getSomeList : userNo is missing");
            Intent intent = new Intent(this.activity, IntroActivity.class);
            activity.startActivity(intent);
            activity.finishAffinity();
            return;
        }

        // Logs the request with the current cursor and fetch_all value.
        tracker.logActivity("api","r=cards/rest&last_match_no="+currentPage1+"&fetch_all="+cardLimit);

        ApiService apiService = (ApiService) ApiClient.getInstance().create(ApiService.class);

        apiService.fetchMatchList("cards/rest", user_no, currentPage1, cardLimit).enqueue(new ApiCallback(app,"cards/rest"){

            @Override
            public void onFailure(Call call, Throwable t) {

                super.onFailure(call,t);

                TodaySomeFragment.setLoadingComplete(TodaySomeFragment.this, false);
            }

            @Override
            public void onSuccess(JSONObject response) {

                super.onSuccess(response);

                try {

                    // The cursor for the next page. It is stored with setPendingPage only after
                    // the first-page check below has read the old value, so the order of these
                    // lines matters.
                    int next_start = response.optInt("last_match_no", 0);
                    TodaySomeFragment.setProfileVisible(TodaySomeFragment.this, response.optBoolean("more_cards_exist", false));

                    //첫 fetch면 초기화
                    if (TodaySomeFragment.getBannerIndex(TodaySomeFragment.this) == 0) {
                        tracker.logActivity("etc","clear al some");
                        TodaySomeFragment.setRequestPage(TodaySomeFragment.this, 0);
                        TodaySomeFragment.getMatchList(TodaySomeFragment.this).clear();
                        AppState.matchArray = new JSONArray();
                    }

                    TodaySomeFragment.setPendingPage(TodaySomeFragment.this, next_start);
                    tracker.logActivity("etc","last_match_no : "+TodaySomeFragment.getBannerIndex(TodaySomeFragment.this));

                    JSONArray jsonArray = response.getJSONArray("list_data");

                    if (AppState.matchArray == null)
                        AppState.matchArray = new JSONArray();

                    // 마지막 row 번호
                    TodaySomeFragment fragment = TodaySomeFragment.this;
                    // loadedCount becomes the running total: 20 cards on the first page gives 20,
                    // and another 20 gives 40.
                    TodaySomeFragment.setRequestPage(fragment, TodaySomeFragment.getLoadedCount(fragment) + jsonArray.length());

                    Date l_front = null;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject and the get* calls below throw JSONException on a missing
                        // key. The catch then abandons the rest of this page, keeping the cards
                        // already added.
                        JSONObject json = jsonArray.getJSONObject(i);

                        //세션에 최신 정보를 담는다.
                        AppState.matchArray.put(json);

                        CardItem item = new CardItem();
                        CardItem.setPriority(item, json.getInt("user_no"));
                        CardItem.setLevel(item, json.getInt("matching_type"));
                        CardItem.setRatio(item, json.optDouble("charm_rate"));
                        CardItem.setSequence(item, json.optInt("income"));
                        CardItem.setKind(item, json.optInt("age"));
                        CardItem.setStatus(item, json.optInt("like_state_2"));
                        CardItem.setDeleted(item, json.optBoolean("like_refused"));
                        CardItem.setAmount(item, json.optDouble("distance"));
                        CardItem.setItems(item, json.optJSONArray("appeal_tags"));
                        CardItem.setFlagged(item, json.optBoolean("view_3_times_by_me"));
                        CardItem.setStarred(item, json.optBoolean("view_3_times_by_some"));
                        CardItem.setPinned(item, json.optBoolean("high_charm_rate_by_me"));
                        CardItem.setRecent(item, json.optBoolean("high_charm_rate_by_some"));
                        CardItem.setPattern(item, json.getString("name"));
                        CardItem.setLabel(item, json.getString("nickname"));
                        CardItem.setUrl(item, json.optString("contact_type"));
                        CardItem.setImageUrl(item, json.optString("contact_value"));
                        CardItem.setDescription(item, json.getString("photo_url"));
                        CardItem.setSortKey(item, json.getString("birthday"));
                        CardItem.setTag(item, json.getString("height"));
                        CardItem.getBounds(item)[0] = json.optInt("area_code1");
                        CardItem.getBounds(item)[1] = json.optInt("area_code2");
                        CardItem.getOffsets(item)[0] = json.optInt("sub_area_code1");
                        CardItem.getOffsets(item)[1] = json.optInt("sub_area_code2");
                        CardItem.setSelected2(item, json.optBoolean("sub_area_1_public", false));
                        CardItem.setEnabled(item, json.optBoolean("sub_area_2_public", false));
                        CardItem.setVisible(item, json.getBoolean("is_profile_public"));
                        CardItem.setOverrideConfirmed(item, json.optBoolean("photo_mosaic"));
                        CardItem.setTimestamp(item, json.optLong("match_no", 0L));
                        CardItem.setNote(item, json.optString("d_day",""));
                        CardItem.setExtra(item, json.optString("interview_1",""));
                        CardItem.setExtraText(item, json.optString("interview_2",""));
                        CardItem.setLocked(item, json.getBoolean("is_age_public"));

                        JSONObject bonus_item = json.optJSONObject("bonus_item");
                        if (bonus_item != null) {
                            CardItem.setArchived(item, bonus_item.optBoolean("is_bonus"));
                            CardItem.setBonusMessage(item, bonus_item.optString("message"));
                        }

                        CardItem.setName(item, json.getString("f_join_state"));

                        //오늘의 som e 인지
                        CardItem.setOverrideVisible(item, json.optBoolean("isTodaySome"));

                        // For genderCode 1, the card at in-page index currentPage - 1 is marked
                        // editable and, when middle CS is available, expanded so its CS block
                        // shows; every other card is reset. The index counts from the start of
                        // this page, not the list.
                        if (TodaySomeFragment.getCurrentPage(TodaySomeFragment.this) - 1 == i && UserInfo.genderCode == 1) {
                            CardItem.setEditable(item, true);

                            if (TodaySomeFragment.hasNewNoticeFlag(TodaySomeFragment.this))
                                CardItem.setExpanded(item, true);
                        } else {
                            CardItem.setEditable(item, false);
                            CardItem.setExpanded(item, false);
                        }

                        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date l_date = transFormat.parse(json.optString("reg_date", "2000-01-01 00:00:00"));
                        CardItem.setCreatedAt(item, l_date);

                        // Date separators for genderCode 1 within this page: the first card shows
                        // its date only when currentPage is 0, and later cards only when their
                        // date changes.
                        if (UserInfo.genderCode == 1) {
                            if (l_front == null) {
                                if (i == 0) {
                                    CardItem.setChecked(item, false);
                                    if (TodaySomeFragment.getCurrentPage(TodaySomeFragment.this) == 0)
                                        CardItem.setChecked(item, true);
                                } else {
                                    CardItem.setChecked(item, true);
                                }
                                l_front = CardItem.getCreatedAt(item);
                            } else {
                                if (l_front.compareTo(CardItem.getCreatedAt(item)) == 0) {
                                    CardItem.setChecked(item, false);
                                } else {
                                    l_front = CardItem.getCreatedAt(item);
                                    CardItem.setChecked(item, true);
                                }

                            }
                        }

                        CardItem.setCategory(item, json.getInt("like_state"));

                        if (CardItem.getCategory(item) >= 0) {
                            CardItem.setCount(item, json.getInt("sender_no"));
                        }

                        CardItem.setHidden(item, false);

                        if (json.getInt("is_photo_public") == 1 || json.getInt("is_photo_public_admin") == 1) {
                            CardItem.setHidden(item, true);
                        }

                        // genderCode 1 keeps every card except invisible users. genderCode 2
                        // applies the same like, view/charm, public and age filters as
                        // loadMatchList.
                        if (UserInfo.genderCode == 1) {
                            if (TodaySomeFragment.getCardList(TodaySomeFragment.this) != null) {
                                if (!TodaySomeFragment.getCardList(TodaySomeFragment.this).contains(CardItem.getPriority(item) + "")) {
                                    TodaySomeFragment.getMatchList(TodaySomeFragment.this).add(item);
                                }
                            } else {
                                TodaySomeFragment.getMatchList(TodaySomeFragment.this).add(item);
                            }
                        }
                        else {
                            boolean add_sw = false;

                            if ((AppState.pinCode.equals("0000") || AppState.pinCode.equals("1111")) && !AppState.isJumped) {
                                add_sw = true;
                            } else {
                                for (int q=0;q<=3;q++) {
                                    if (AppState.pinCode.substring(q, q+1).equals("1")) {
                                        if (CardItem.getStatus(item) == q) {
                                            if (CardItem.getStatus(item) == 3) {
                                                if (!CardItem.isDeleted(item)) {
                                                    add_sw = true;
                                                }
                                            } else {
                                                add_sw = true;
                                            }
                                        }
                                    }
                                }
                            }

                            if (AppState.isJumped && CardItem.isDeleted(item)) {
                                add_sw = true;
                            }

                            // 네 조건이 모두 꺼져 있으면 전부 통과
                            boolean add_score_sw = false;
                            boolean add_streak_sw = false;
                            boolean add_billing_sw = false;
                            boolean add_hint_sw = false;

                            if (AppState.isScoreSaved || AppState.isStreakBroken || AppState.isHintShown || AppState.isBillingChecked) {
                                if (AppState.isScoreSaved && CardItem.isFlagged(item)) add_score_sw = true;
                                if (AppState.isStreakBroken && CardItem.isStarred(item)) add_streak_sw = true;
                                if (AppState.isHintShown && CardItem.isPinned(item)) add_hint_sw = true;
                                if (AppState.isBillingChecked && CardItem.isRecent(item)) add_billing_sw = true;
                            } else {
                                add_score_sw = true;
                                add_streak_sw = true;
                                add_hint_sw = true;
                                add_billing_sw = true;
                            }

                            boolean add_detail_sw = false;
                            switch (AppState.sessionErrors) {
                                case 0: add_detail_sw = true; break;            //전체
                                case 1: add_detail_sw = !CardItem.isVisible(item); break; //비공개
                                case 2: add_detail_sw = CardItem.isVisible(item); break;  //공개
                                case 3: add_detail_sw = true; break;
                            }

                            boolean add_kind_sw = false;
                            if (AppState.sessionMisses == 0) {
                                add_kind_sw = true;
                            } else {
                                if (AppState.sessionMisses <= CardItem.getKind(item) && CardItem.getKind(item) <= AppState.sessionSkips) {
                                    add_kind_sw = true;
                                }
                            }

                            if (add_sw && (add_score_sw || add_streak_sw || add_hint_sw || add_billing_sw) && add_detail_sw && add_kind_sw) {
                                if (TodaySomeFragment.getCardList(TodaySomeFragment.this) != null) {
                                    //중복 방지
                                    if (!TodaySomeFragment.getCardList(TodaySomeFragment.this).contains(CardItem.getPriority(item) + "")) {
                                        TodaySomeFragment.getMatchList(TodaySomeFragment.this).add(item);
                                    }
                                } else {
                                    TodaySomeFragment.getMatchList(TodaySomeFragment.this).add(item);
                                }
                            }
                        }
                    }

                    // m_type 1 or 2 marks a filter change waiting for this page. With csShown the
                    // page is fetched again and the method returns before notify. Otherwise m_type
                    // is reset: type 1 rebuilds from the updated cache and type 2 goes to
                    // openFilter.
                    if (TodaySomeFragment.getSortType(TodaySomeFragment.this) == 1 || TodaySomeFragment.getSortType(TodaySomeFragment.this) == 2) {
                        if (TodaySomeFragment.isCsShown(TodaySomeFragment.this)) {
                            TodaySomeFragment.setLoadingComplete(TodaySomeFragment.this, false);
                            TodaySomeFragment.requestUpdate(TodaySomeFragment.this);
                            return;
                        } else {
                            if (TodaySomeFragment.getSortType(TodaySomeFragment.this) == 1) {
                                TodaySomeFragment.setPendingTab(TodaySomeFragment.this, 0);
                                TodaySomeFragment.reloadData(TodaySomeFragment.this);
                            }
                            else {
                                TodaySomeFragment.setPendingTab(TodaySomeFragment.this, 0);
                                TodaySomeFragment.this.openFilter();
                            }
                        }
                    }

                    // genderCode 1 marks the last card of the list editable.
                    if (UserInfo.genderCode == 1 && TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() > 0){
                        CardItem temp4 = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() - 1);
                        CardItem.setEditable(temp4, true);
                    }

                    // genderCode 2 redoes separators, sorting and the editable mark over the whole
                    // list, in the same way as loadMatchList.
                    if (UserInfo.genderCode == 2) {

                        int today_cnt = 0;
                        boolean sw = false;
                        Date f_chk = null;
                        for (Object entry : TodaySomeFragment.getMatchList(TodaySomeFragment.this)) {
                            CardItem temp = (CardItem) entry;

                            int idx = TodaySomeFragment.getMatchList(TodaySomeFragment.this).indexOf(temp);
                            if (idx == 0) {
                                if (TodaySomeFragment.getCurrentPage(TodaySomeFragment.this)  == 0) {
                                    CardItem.setChecked(temp, true);
                                } else {
                                    CardItem.setChecked(temp, false);
                                }
                            } else {
                                CardItem.setChecked(temp, true);
                            }

                            if (CardItem.getOverrideVisible(temp)) {
                                today_cnt++;
                            }

                            if (f_chk == null) {
                                f_chk = CardItem.getCreatedAt(temp);
                            } else {
                                if (f_chk.compareTo(CardItem.getCreatedAt(temp)) == 0) {
                                    CardItem.setChecked(temp, false);
                                } else {
                                    f_chk = CardItem.getCreatedAt(temp);
                                    CardItem.setChecked(temp, true);
                                    sw = true;
                                }
                            }
                        }

                        Logger.logError("today_cnt : " + today_cnt);

                        try {
                            Collections.sort(TodaySomeFragment.getMatchList(TodaySomeFragment.this), new ItemComparator(AppState.sessionHits));
                        } catch (IllegalArgumentException ev) {

                        }

                        if (today_cnt > 0 && AppState.sessionHits == 0) {
                            CardItem temp2 = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(today_cnt - 1);
                            CardItem.setEditable(temp2, true);


                        }
                        if (AppState.sessionHits > 0) {
                            if (TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() > 0) {
                                CardItem temp3 = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() - 1);

                                CardItem.setEditable(temp3, true);
                            }
                        }
                        else {

                            if (sw && AppState.sessionHits == 0) {
                                if (TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() > 0 && !TodaySomeFragment.isCsShown(TodaySomeFragment.this)) {
                                    CardItem temp4 = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() - 1);
                                    CardItem.setEditable(temp4, true);
                                }
                            }
                        }
                    }


                    // When the list holds no cards, screenshots are allowed for the activity.
                    if (TodaySomeFragment.getListView(TodaySomeFragment.this) != null && TodaySomeFragment.getMatchList(TodaySomeFragment.this).isEmpty()) {
                        WindowFlags.allowScreenshot(TodaySomeFragment.this.activity);
                    }

                    TodaySomeFragment.getAdapter(TodaySomeFragment.this).notifyDataSetChanged();

                    //사프 특정인 카드로 이동
                    if (TodaySomeFragment.getTargetUserNo() != 0) {
                        for (int i = TodaySomeFragment.getMatchList(TodaySomeFragment.this).size(); i > 0; i--) {
                            CardItem temp = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(i-1);
                            if (CardItem.getPriority(temp) == TodaySomeFragment.getTargetUserNo()) {
                                TodaySomeFragment.setSelectPosition(TodaySomeFragment.getMatchList(TodaySomeFragment.this).indexOf(temp));
                                break;
                            }
                        }
                    }

                    Logger.logError("first_P : " + TodaySomeFragment.getSelectPosition());

                    if (-1 != TodaySomeFragment.getSelectPosition()) {
                        if (AppState.isNetworkBusy) {
                            AppState.isNetworkBusy = false;
                            TodaySomeFragment.getListView(TodaySomeFragment.this).setSelection(TodaySomeFragment.getSelectPosition());
                        }

                        TodaySomeFragment.setSelectPosition(-1);
                        TodaySomeFragment.setTargetUserNo(0);
                    }

                    // Reports the whole current list after every page.
                    TodaySomeFragment.this.sendUserNoList();

                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }

                // Score value 2 with nothing received yet refreshes the notice count.
                if (UserInfo.scoreValue == 2) {
                    if (TodaySomeFragment.getLoadedCount(TodaySomeFragment.this) == 0) TodaySomeFragment.refreshNotice(TodaySomeFragment.this);
                }

                Logger.logDebug("getSomeList, m_today_some_cnt : "+TodaySomeFragment.getCurrentPage(TodaySomeFragment.this));
                Logger.logDebug("getSomeList, m_adapter.getCount()  : "+TodaySomeFragment.getAdapter(TodaySomeFragment.this).getCount());
                // The header date bar is hidden while currentPage is 0.
                if (TodaySomeFragment.getCurrentPage(TodaySomeFragment.this) == 0) TodaySomeFragment.getFilterLayout(TodaySomeFragment.this).setVisibility(View.GONE);
                else TodaySomeFragment.getFilterLayout(TodaySomeFragment.this).setVisibility(View.VISIBLE);

                // After a hidden_p reply the list jumps to the top, and the some button of a
                // freshly built row for index 0 is clicked. That runs the holder's tap logic for
                // the first card; any failure is logged and ignored.
                if (TodaySomeFragment.isFetchPending(TodaySomeFragment.this)) {
                    TodaySomeFragment.setFetchPending(TodaySomeFragment.this, false);

                    TodaySomeFragment.getListView(TodaySomeFragment.this).setSelection(0);

                    try {
                        // 첫 카드의 버튼을 눌러 준다
                        View view = TodaySomeFragment.getAdapter(TodaySomeFragment.this).getView(0, null, null);
                        CardAdapter.CardViewHolder holder = (CardAdapter.CardViewHolder)view.getTag();

                        View someButton = CardAdapter.CardViewHolder.getSomeButton(holder);
                        someButton.performClick();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        Logger.logException(ee);
                    }
                }

                // Released last, after every follow-up call above has been made.
                TodaySomeFragment.setLoadingComplete(TodaySomeFragment.this, false);
            }
        });
    }

    /**
     * The card adapter, created in onResume.
     */
    static CardAdapter getAdapter(TodaySomeFragment fragment) {
        return fragment.adapter;
    }

    static void setPendingTitle(TodaySomeFragment fragment, String value) {
        fragment.m_pending_title = value;
    }

    /**
     * Fetches the offer timer and stores every display value in AppState, where bindOfferLayout,
     * showOfferDialog and updateTimer read them. offer_2_end defaults to -1, which keeps
     * TickHandler from running the offer timer. With no offer available, isAdShown is set so
     * updateClock can ask again at 12 hours left, and the chain goes on to step 2.
     */
    private void loadLimitedOffer() {

        //set limited offer banner
        ApiService radarService = (ApiService) ApiClient.getInstance().create(ApiService.class);
        radarService.getOfferInfo("getLimitedOfferTimer_v2",UserInfo.stepCount,m_dialog_type).enqueue(new ApiCallback(app,"getLimitedOfferTimer_v2") {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);

                //show or hide
                boolean available = jsonObject.optBoolean("available"); //true:사용가능한지를 여부
                boolean show_popup = jsonObject.optBoolean("show_popup"); //true:해당 객체를 노출할 것인가 여부

                AppState.userToken = jsonObject.optString("target_item_name");
                AppState.profileId = jsonObject.optString("banner_text_1");
                AppState.settingsId = jsonObject.optString("banner_text_2");

                AppState.lastStatusMsg = jsonObject.optString("banner_text_3");
                AppState.lastErrorMsg = jsonObject.optString("target_sku");

                AppState.deviceId = jsonObject.optString("offer_value");
                AppState.appVersionName = jsonObject.optString("offer_value_2nd");
                AppState.registrationId = jsonObject.optString("offer_value_number_1");
                AppState.statusMsg = jsonObject.optString("offer_value_number_2");
                AppState.modeName = jsonObject.optString("price_gift_1");
                AppState.premiumId = jsonObject.optString("price_gift_2");
                AppState.trialId = jsonObject.optString("img_resource_name");
                AppState.matchIndex = jsonObject.optInt("offer_1_end");
                AppState.currentPage = jsonObject.optInt("offer_2_end",-1);

                if (available) {
                    TodaySomeFragment.this.app.analytics.logEvent("time_offer_available", null);
                    TodaySomeFragment.accessBindOfferLayout(TodaySomeFragment.this, show_popup);
                }
                // 타임오퍼 종료 시 TodaySome 화면에서 일반팝업 다이얼로그 호출
                else {
                    AppState.isAdShown = true;
                    showPopupStep(2);
                }
            }
        });
    }

    static void setPendingMessage(TodaySomeFragment fragment, String value) {
        fragment.m_pending_message = value;
    }

    /**
     * Called when a purchase flow returns. It rebuilds only the footer's photo rank part and
     * scrolls to it, and only when both info objects are present.
     */
    private void loadPhotoRateInfo() {

        ApiService apiService = (ApiService) ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.getUserBadges("get_photo_rate_info", UserInfo.stepCount);
        this.showLoading();
        call.enqueue(new ApiCallback(app,"get_photo_rate_info") {

            @Override
            public void onFailure(Call call, Throwable t) {

                super.onFailure(call,t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {

                super.onSuccess(response);

                resetDismissTimer();

                JSONObject photo_charm_info = response.optJSONObject("photo_charm_info");
                JSONObject photo_charm_more_info = response.optJSONObject("photo_charm_more_info");
                if (photo_charm_info != null && photo_charm_more_info != null)
                    TodaySomeFragment.this.bindFooter("", "", "", null, photo_charm_info, photo_charm_more_info, false);
            }
        });
    }

	/**
	 * Card height for genderCode 2 rows without appeal tags, 127 dp in pixels; expandedHeight
	 * below is the 165 dp height used with tags.
	 */
	private int collapsedHeight;

	private int expandedHeight;

	private LinearLayout holdingLayout;

	private View emptyView;

	private TextView remainView;

	private View charmBannerView;

	private AnyTextView charmTitleText;

	private AnyTextView charmDescText;

	/**
	 * User numbers from the invisible-users preference, as strings; the same list object as
	 * bannerViews.
	 */
	private ArrayList matchedUsers;

	private LinearLayout indicatorLayout;

	private AnyTextView regionView;

	private AnyTextView countView;

	private AnyTextView priceView;

	private AnyTextView timerView;

	private AnyTextView statusView;

	private TextView remainTimeText;

	private int bannerPosition;

	private int bannerSize;

	private int listMode = 0;

	/**
	 * Resolved in onCreate: text_red for the near-distance badge and text_red2 for the first
	 * interview character; colorGray holds the blue resource used for the other distance badges.
	 */
	private int colorCancel = 0;

	private int colorSelected = 0;

	private int colorGray = 0;

	private StringBuilder csBuilder1 = null;

	private StringBuilder csBuilder2 = null;

	/**
	 * Step 5 asks for the version only while the stored alert count is below this, so with 1 at
	 * most one alert is counted.
	 */
	private int updateAlertLimit = 1;

	private String primaryText = "";

	private String secondaryText = "";

	/**
	 * Cursor for cards/rest: the last_match_no of the previous page, or 0 for a fresh list.
	 */
	private int currentPage1 = 0;

	/**
	 * Negative extra line spacing for the relation labels: -2 dp and -4 dp, converted to pixels.
	 */
	private int cardHeight2 = 0;

	private int cardHeight3 = 0;

	
	/**
	 * Runs before the view exists: chooses the card layout, loads and expires the invisible-users
	 * list, resolves colours, and creates the shared lists, builders and both handlers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (UserInfo.genderCode == 2)
		{
			currentLevel = R.layout.item_today_some_for_female;
		}
		else
		{
			currentLevel = R.layout.item_today_some;
		}
		
		cardHeight2 = ScreenUtils.dpToPx(activity, -2);
		cardHeight3 = ScreenUtils.dpToPx(activity, -4);
		String invisibleUsers = SomeDayPrefs.getInvisibleUsers(activity);
		// split on an empty preference still yields one empty entry, so the list is never empty
		// here and the expiry check always runs.
		matchedUsers = new ArrayList<>(Arrays.asList(invisibleUsers.split(",")));
		
		if (matchedUsers.size() > 0)
		{
			// The hidden-user list expires five minutes after it was stored
			long addedTime = SomeDayPrefs.getInvisibleUserAddedTime(activity);
			// 1000 * 60 * 5 is 300000 ms. A stored time of 0 or less skips the expiry.
			if (addedTime > 0 && (System.currentTimeMillis() - addedTime) > 1000 * 60 * 5) {
				SomeDayPrefs.clearInvisibleUsers(activity);
				matchedUsers.clear();
			}
		}
		SomeDayPrefs.resetTempNo(activity);
		
		colorCancel = ContextCompat.getColor(activity, R.color.text_red);
		colorSelected = ContextCompat.getColor(activity, R.color.text_red2);
		colorGray = ContextCompat.getColor(activity, R.color.someday_blue);
		
		cardItems = new ArrayList();
		bannerList = new ArrayList();
		// indicatorInfos and bannerList are one list, and so are bannerViews and matchedUsers.
		// Assigning a new list to only one of a pair would split them.
		indicatorInfos = bannerList;
		bannerViews = matchedUsers; // the members hidden after a block, whom the card lists skip
		dotViews = new ArrayList();
		
		logBuilder = new StringBuilder("남은 시간 ");
		countBuilder = new StringBuilder();
		statusBuilder = new StringBuilder();
		headerBuilder = new StringBuilder();
		spanBuilder = new SpannableStringBuilder();
		
		// Both handlers hold the fragment through a WeakReference, so pending messages do not keep
		// it alive.
		autoScrollHandler = new CountdownHandler(this);
		uiHandler = new TickHandler(this);
		
		collapsedHeight = ScreenUtils.dpToPx(activity, 127);
		expandedHeight = ScreenUtils.dpToPx(activity, 165);
		
		// ScreenUtils.getScreenWidth is compared with 360; at or below it, appeal tags are limited
		// to 12 characters in total.
		if (ScreenUtils.getScreenWidth(activity) <= 360)
		{
			holding = true;
		}
	}

	
	/**
	 * The paused layout variant is used when AppState.isPaused; the remaining setup is the same
	 * for both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		if (AppState.isPaused)
		{
			view = inflater.inflate(R.layout.fragment_today_some_ps, container, false);
		}
		else
		{
			view = inflater.inflate(R.layout.fragment_today_some, container, false);
		}
		
		super.initFragment(view, inflater, container);
		this.contentView = view;
		this.screenName = "TodaySomeFrag";
		// LoadingIndicator is created with app and 20 and handed out through getDataSource.
		this.dataSource = new LoadingIndicator(this.app, 20);
		
		return view;
	}

	
	/**
	 * The argument is sent as the amount, with matched_partners_expected from the purchase
	 * preferences; that value is cleared on success. match_status 0 resets the session and reloads
	 * from page 0, 2 opens the store for charm_point_top, 4 shows a fixed no-candidates message,
	 * and 1 or any other value toasts match_msg. A missing key is logged.
	 */
	public void matchCharmRate(int i)
	{
		PurchasePrefs prefsManager = new PurchasePrefs(activity);
		retrofit2.Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
				.createPurchase("matchCharmRateTop", UserInfo.stepCount, "", i, prefsManager.getPrefs().getString("matched_partners_expected", ""));
		
		showLoading();
		call.enqueue(new ApiCallback(app, "matchCharmRateTop")
		{
			@Override
			public void onFailure(retrofit2.Call call, Throwable t)
			{
				super.onFailure(call, t);
				
				TodaySomeFragment.this.resetDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject res)
			{
				super.onSuccess(res);
				TodaySomeFragment.this.resetDismissTimer();
				new PurchasePrefs(activity).savePref("matched_partners_expected", null);
				
				try
				{
					int matchState = res.getInt("match_status");
					
					if (matchState == 0)
					{
						MainActivity.isPurchaseDone = false;
						AppState.isPromoShown = false;
						AppState.resetSession();
						setPendingPage(TodaySomeFragment.this, 0);
						requestUpdate(TodaySomeFragment.this);
					}
					else if (matchState == 1)
					{
						Toast.makeText(app, res.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}
					else if (matchState == 2)
					{
						Bundle bundle = new Bundle();
						
						bundle.putInt("from", 2);
						bundle.putString("sku", "charm_point_top");
						
						((MainActivity)TodaySomeFragment.this.getActivity()).navigateToPage(6, bundle);
					}
					else if (matchState == 4)
					{
						Toast.makeText(app, "현재 매칭 가능한 회원이 존재하지 않습니다", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(app, res.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException ex)
				{
					ex.printStackTrace();
					Logger.logException(ex);
				}
			}
		});
	}

	
	/**
	 * Calls within 2000 ms of the last accepted one are dropped before any loading is shown. A
	 * dropped call does not move the timestamp: calls at 0, 1500 and 2100 ms let the first and the
	 * third through.
	 */
	public void requestSomePlusMatch(int count, int option)
	{
		ApiService service = (ApiService) ApiClient.getInstance().create(ApiService.class);
		retrofit2.Call<com.google.gson.JsonObject> call = service.sendPresent("matchSomePlus", UserInfo.stepCount, "3", count, option);
		
		if (AppState.cacheTimestamp == 0)
		{
			AppState.cacheTimestamp = System.currentTimeMillis();
		}
		else
		{
			if (System.currentTimeMillis() - AppState.cacheTimestamp < 2000)
			{
				tracker.logActivity("api", "matchSomePlus in 2sec again : TodaySomeFragment");
				return;
			}
			
			AppState.cacheTimestamp = System.currentTimeMillis();
		}
		
		showLoading();
		call.enqueue(new ApiCallback(app, "matchSomePlus")
		{
			@Override
			public void onFailure(retrofit2.Call call, Throwable t)
			{
				super.onFailure(call, t);
				
				TodaySomeFragment.this.resetDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject res)
			{
				super.onSuccess(res);
				TodaySomeFragment.this.resetDismissTimer();
				
				try
				{
					int matchState = res.getInt("match_status");
					
					Logger.logError("getPaidMatchingUsers_response = " + res.toString());
					Logger.logError("getPaidMatchingUsers_matchingState = " + matchState);
					
					// Same status handling as matchCharmRate, with the store opening for
					// today_some.
					if (matchState == 0)
					{
						MainActivity.isPurchaseDone = false;
						AppState.isPromoShown = false;
						AppState.resetSession();
						setPendingPage(TodaySomeFragment.this, 0);
						requestUpdate(TodaySomeFragment.this);
					}
					else if (matchState == 1)
					{
						Toast.makeText(app, res.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}
					else if (matchState == 2)
					{
						Bundle bundle = new Bundle();
						
						bundle.putInt("from", 2);
						bundle.putString("sku", "today_some");
						
						((MainActivity)TodaySomeFragment.this.getActivity()).navigateToPage(6, bundle);
					}
					else if (matchState == 4)
					{
						Toast.makeText(app, "현재 매칭 가능한 회원이 존재하지 않습니다", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(app, res.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException ex)
				{
					Logger.logException(ex);
					ex.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * Drops view references so onResume sees headerView as null and rebuilds the header, scroll
	 * listener and adapter binding for the new view.
	 */
	@Override
	public void onDestroyView()
	{
		charmBannerView = null;
		bottomView = null;
		charmTitleText = null;
		charmDescText = null;
		headerView = null;
		listView = null;
		footerView = null;
		remainTimeText = null;
		prevButton = null;
		nextButton = null;
		emptyView = null;
		countdownView = null;
		remainView = null;
		
		super.onDestroyView();
	}

	
	/**
	 * With csShown, a refetch with fetch_all 2 runs instead of the filter page. Otherwise page 48
	 * gets the screen width and the age range from cards/first.
	 */
	public void openFilter()
	{
		if (csShown)
		{
			cardLimit = 2;
			loadMatchList2();
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putInt("from", position);
			bundle.putInt("screen_width", ScreenUtils.getScreenWidth(activity));
			bundle.putInt("some_age_min", pageCount);
			bundle.putInt("some_age_max", currentPage2);
			if (activity instanceof MainActivity)
			{
				((MainActivity)activity).navigateToPage(48, bundle);
			}
		}
		
	}

	
	/**
	 * Stops both handler chains and banner auto scroll; onResume and onFragResume start them
	 * again.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		
		autoScrollHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		
		if (bannerPager != null)
		{
			bannerPager.stopAutoScroll();
		}
	}

	
	/**
	 * Sets the title and bell badge, blocks screenshots, builds the header once per view, restarts
	 * the timers, writes the header date, then picks one load path.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (AppState.isPaused)
		{
			setTitle("매칭");
			if (getParentFragment() != null)
			{
				((MainTabFragment)getParentFragment()).hideScrollControls(false);
			}
		}
		else
		{
			super.setTitle(getString(R.string.today_some));
		}
		
		super.setLeftButton(false, 0);
		super.setRightButton(true, R.drawable.ic_bell, true, (app.noticeCount > 0) ? ("" + app.noticeCount) : "");
		
		WindowFlags.preventScreenshot(activity);
		
		// Text-record observers live as long as the view, so they are registered once per view.
		boolean newView = headerView == null;
		if (headerView == null)
		{
			headerView = View.inflate(activity, R.layout.item_today_some_header, null);
			listView = rootView.findViewById(R.id.listView);
			
			listView.addHeaderView(headerView);
			
			bindViews(headerView);
			bindHeaderViews();
		}
		
		if (listView.getAdapter() == null)
		{
			adapter = new CardAdapter(getActivity(), cardItems);
			listView.setAdapter(adapter);
		}
		
		activity.findViewById(R.id.LL_filter).setOnClickListener(this);
		
		if (bannerPager != null)
		{
			bannerPager.startAutoScroll();
		}
		
		autoScrollHandler.sendEmptyMessageDelayed(0, delayMs);
		uiHandler.sendEmptyMessageDelayed(0, 10);
		
		// Before noon the date shown is the previous day's: at 9 AM yesterday is shown, and from
		// noon on the current day.
		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.AM_PM) == 0) calendar.add(Calendar.DATE, -1);
		
		dateText.setText(String.format("%d/%d(%s)", (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE), weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]));
		
		// A pending today-item charge reloads the banners and spends the charge; a pending charm
		// charge is spent otherwise. Each counter is cleared so it runs once.
		if (MainActivity.todaySomeCharge >= 1)
		{
			loadBannerList();
			requestSomePlusMatch(MainActivity.todaySomeCharge, -1);
			MainActivity.todaySomeCharge = 0;
		}
		else if (MainActivity.charmPointCharge >= 1)
		{
			matchCharmRate(MainActivity.charmPointCharge);
			MainActivity.charmPointCharge = 0;
		}
		else
		{
			// After a promotion the list comes straight from cards/rest with fetch_all 1.
			// Otherwise cards/first runs and starts cards/rest itself.
			if (AppState.isPromoShown)
			{
				loadBannerList();
				this.currentPage1 = 0;
				cardLimit = 1;
				loadMatchList2();
			}
			else
			{
				currentPage1 = 0;
				loadSomeList();
			}
		}
		
		// Defaults for the text style are set here, and the record 60 observer may override them
		// later.
		if (newView)
		{
			accentColor = Color.parseColor("#517DFF");
			bannerCount2 = ScreenUtils.dpToPx(activity, 124);
		
			LiveData li = viewModel.getTextRecord(60);
			li.observe(getViewLifecycleOwner(), textRecord -> onTextStyleLoaded(li, (TextRecord) textRecord));
		
			viewModel.getTextRecord(74).observe(getViewLifecycleOwner(), textRecord -> dispatchExamplesLoaded(this, textRecord));
		
			// Banner texts for profile state 3 come from records 51 and 53, or 52 and 54 for
			// genderCode 2.
			viewModel.getTextRecord(UserInfo.genderCode == 2 ? 52 : 51).observe(getViewLifecycleOwner(), textRecord -> dispatchBanner1Loaded(this, textRecord));
		
			viewModel.getTextRecord(UserInfo.genderCode == 2 ? 54 : 53).observe(getViewLifecycleOwner(), textRecord -> dispatchBanner2Loaded(this, textRecord));
		
			LiveData li2 = viewModel.getTextRecord(66);
			li2.observe(getViewLifecycleOwner(), textRecord -> dispatchConfigLoaded(this, li2, (TextRecord) textRecord));
		}
		
	}

	
	/**
	 * Nested scrolling lets the list work inside a scrolling parent.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		this.listView = rootView.findViewById(R.id.listView);
		this.listView.setNestedScrollingEnabled(true);
	}

	
	@Override
	public void initViews(View view)
	{
		csStub2 = view.findViewById(R.id.view_no_cards_stub);
	}

	
	/**
	 * Handles the join-state buttons, the activity's filter button, the footer photo charm button
	 * and the holding cancel button; any other id does nothing.
	 */
	@Override
	public void onClick(View view)
	{
		Bundle bundle = new Bundle();
		
		int id = view.getId();
		
		if (id == R.id.btnButton02)
		{
			Intent intent = new Intent(activity, CoupleReviewContainer.class);
			startActivity(intent);
		}
		else if (id == R.id.btnButton01)
		{
			bundle.putInt("from", position);
			
			if (activity instanceof MainActivity)
			{
				((MainActivity)activity).navigateToPage(8, bundle);
			}
		}
		else if (id == R.id.LL_filter)
		{
			openFilter();
		}
		else if (id == R.id.ib_photo_charm)
		{
			fetchNextPhotoCharmTarget();
		}
		else if (id == R.id.ib_cancel_holding)
		{
			cancelHolding();
		}
	}

	
	/**
	 * Stops the remaining-time text updates before opening page 41; onFragResume turns them back
	 * on.
	 */
	@Override
	public void clearNoticeBox()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("from", position);
		
		if (activity != null)
		{
			autoRefresh = false;
			
			((MainActivity)activity).navigateToPage(41, bundle);
		}
	}

	
	// Each step shows its popup when it applies, otherwise moves on to the next step
	public void showPopupStep(int requestCode)
	{
		// Step 1: an offer is requested when none has been shown and no second offer is running
		// (-1). A running second offer (positive end time) shows the strip without its popup.
		// Otherwise the chain goes to step 2.
		if (requestCode == 1)
		{
			if (!AppState.isAdShown && AppState.currentPage == -1)
			{
				loadLimitedOffer();
			}
			else if (AppState.currentPage > 0)
			{
				bindOfferLayout(false);
			}
			else
			{
				showPopupStep(2);
			}
		}
		else if (requestCode == 2)
		{
			// Step 2: the item expiry popup is requested while today's count is under the server
			// limit and it has not shown this session.
			if (AppState.itemExpPopupLimit > SomeDayPrefs.getItemExpPopupCountToday(activity) && !AppState.expPopupShown)
			{
				loadExpPopup();
			}
			else
			{
				showPopupStep(3);
			}
		}
		else if (requestCode == 3)
		{
			// Step 3: the reward popup is offered only to genderCode 1 members not yet marked
			// checked. A regionText that sorts before the fixed cutoff string marks them checked
			// without an offer.
			boolean valid = !SomeDayPrefs.isCheckedPartnerAmountDecreaseReward(activity);
			if (valid && UserInfo.regionText.compareTo("2019-01-01") < 0)
			{
				SomeDayPrefs.setCheckedPartnerAmountDecreaseReward(activity, true);
				valid = false;
			}
			if (valid && UserInfo.genderCode == 1)
			{
				valid = true;
			}
			else
			{
				valid = false;
			}
			
			int condition2 = 0;
			
			if (valid)
			{
				condition2 = SomeDayPrefs.getFirstDayMatchingAmount(activity);
				
				// With currentPage 3 or less, a stored amount of 0 or at least 4 passes. Above 3,
				// the amount must be 0 or exceed currentPage by at least 3: with currentPage 5,
				// amount 9 passes (9 - 5 = 4) and amount 7 does not.
				if (currentPage <= 3)
				{
					if (condition2 == 0 || condition2 >= 4)
					{
						valid = true;
					}
					else
					{
						valid = false;
					}
				}
				else if (condition2 == 0 || condition2 - currentPage >= 3)
				{
					valid = true;
				}
				else
				{
					valid = false;
				}
			}
			
			// The app decides whether to show the popup; condition2 stays 0 when valid was already
			// false.
			app.checkAvailablePopup("some_list", this.position, valid, currentPage, condition2, 0);
		}
		else if (requestCode == 4)
		{
			// Step 4 is skipped when the fragment uses the paused layout and its parent is on tab
			// 1.
			boolean valid = (!AppState.isPaused) || (getParentFragment() == null) || ((MainTabFragment)getParentFragment()).currentTabIndex != 1;
			int hour = TextValidator.currentHour();
			
			int day = (int)(System.currentTimeMillis() / 1000);
			
			// From 12:00 to 22:59 the hourly count goes up. It is stored only while below 3, so
			// the stored value stops at 2.
			if (hour >= 12 && hour < 23 && valid)
			{
				int hourCount = SomeDayPrefs.getPopupOpenCountHour(getContext(), UserInfo.stepCount, "POPUP_TODAY_OPEN_HOUR");
				
				hourCount += 1;
				if (hourCount < 3)
				{
					SomeDayPrefs.setPopupOpenCountHour(getContext(), UserInfo.stepCount, "POPUP_TODAY_OPEN_HOUR", hourCount);
				}
				
				int lastTime = SomeDayPrefs.getPopupOpenCount(getContext(), UserInfo.stepCount, "POPUP_TODAY_OPEN_ITEM_INDUCE");
				if (lastTime < 1)
				{
					lastTime = 1540998000;
				}
				
				// The item offer shows on the visit where the count is exactly 2, if more than
				// 172800 seconds (48 hours) have passed since the last offer. An unset time falls
				// back to a fixed constant.
				valid = hourCount == 2 && day - lastTime > 172800;
				
				if (valid)
				{
					loadRecommendItem(day);
					return;
				}
			}
			
			showPopupStep(5);
		}
		else if (requestCode == 5)
		{
			// Step 5: when the running version differs from app.noticeText and fewer alerts than
			// updateAlertLimit have been counted, the version check runs. No step follows it.
			int l = SomeDayPrefs.getUpdateAlertCount(activity);
			String latestVersionName = app.noticeText;
			String versionName = AppUtils.getAppVersionName(app);
			if (!versionName.equals(latestVersionName))
			{
				if (l < updateAlertLimit)
				{
					checkAppVersion(versionName, l);
				}
			}
		}
	}

	
	/**
	 * Runs when the fragment comes back into view inside its activity, and returns early when
	 * onCreate has not yet made the handlers.
	 */
	@Override
	public void onFragResume()
	{
		super.onFragResume();
		
		if (autoScrollHandler == null)
		{
			return;
		}
		
		this.autoRefresh = true;
		
		this.autoScrollHandler.sendEmptyMessageDelayed(0, delayMs);
		this.uiHandler.sendEmptyMessageDelayed(0, 10);
		
		if (bannerPager != null)
		{
			bannerPager.startAutoScroll();
		}
		
		WindowFlags.preventScreenshot(this.activity);
		
		if (activity != null)
		{
			super.setTitle(activity.getString(R.string.today_some));
		}
		
		
		super.setLeftButton(false, 0);
		super.setRightText(false, "");
		if (app == null)
		{
			super.setRightButton(true, R.drawable.ic_bell, true, "");
		}
		else
		{
			super.setRightButton(true, R.drawable.ic_bell, true, (app.noticeCount > 0) ? ("" + app.noticeCount) : "");
		}
		
		super.setTabBarVisible(true);
		
		// A purchase still in progress refreshes only the photo rank, and a finished purchase
		// rebuilds from the cache. Otherwise genderCode 2 refetches only when flagged, and
		// genderCode 1 always refetches from page 0.
		if (MainActivity.isPurchasing)
		{
			MainActivity.isPurchasing = false;
			loadPhotoRateInfo();
		}
		else if (MainActivity.isPurchaseDone)
		{
			MainActivity.isPurchaseDone = false;
			loadMatchList();
		}
		else
		{
			if (UserInfo.genderCode == 2)
			{
				if (AppState.isUpdateNeeded)
				{
					AppState.isUpdateNeeded = false;
					
					currentPage1 = 0;
					loadMatchList2();
				}
				else
				{
					setFilterVisible(0);
				}
			}
			else
			{
				currentPage1 = 0;
				loadMatchList2();
			}
		}
	}

	
	/**
	 * Callback hook that fetches the next photo charm target.
	 */
	@Override
	public void run2()
	{
		fetchNextPhotoCharmTarget();
	}

	
	/**
	 * Drives the remaining-time view: each message writes logBuilder into countText and schedules
	 * the next message.
	 */
	private static class CountdownHandler extends Handler
	{
		private final WeakReference fragmentRef;
		
		CountdownHandler(TodaySomeFragment fragment)
		{
			this.fragmentRef = new WeakReference(fragment);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Once the fragment has been collected nothing is reposted, which ends the chain.
			TodaySomeFragment fragment = (TodaySomeFragment)this.fragmentRef.get();
			if (fragment != null)
			{
				// The remaining-time text is set only while autoRefresh holds, but the chain keeps
				// reposting either way.
				if (fragment.autoRefresh)
				{
					getRemainTimeText(fragment).setText(getTextBuilder(fragment));
				}
				
				// Reposts after delayMs, whether or not the text was written.
				getAutoScrollHandler(fragment).sendEmptyMessageDelayed(0, getMinAge(fragment));
			}
		}
	}

	
	/**
	 * Once-a-second tick: rebuilds the daily remaining-time text and, while the second offer's end
	 * time is 0 or more, the offer countdown.
	 */
	private static class TickHandler extends Handler
	{
		private final WeakReference fragmentRef;
		
		TickHandler(TodaySomeFragment fragment)
		{
			this.fragmentRef = new WeakReference(fragment);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			TodaySomeFragment fragment = (TodaySomeFragment)this.fragmentRef.get();
			if (fragment != null)
			{
				refreshHolding(fragment);
				
				if (AppState.currentPage >= 0)
				{
					accessUpdateTimer(fragment);
				}
				
				getUiHandler(fragment).sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

    /**
     * Binds cardItems to rows of the currentLevel layout, reusing each row's CardViewHolder.
     */
    public class CardAdapter extends ArrayAdapter {

        /**
         * Holds one row's views and handles its taps. position changes on each bind, so a tap acts
         * on the card last bound to the row.
         */
        private class CardViewHolder implements View.OnClickListener {

            private int position;

            private ConstraintLayout tagLayout;
            private AnyTextView appealTag1;
            private AnyTextView appealTag2;
            private AnyTextView appealTag3;
            private View cardBg;
            private View nameSpace;
            private View relationLayout;
            private TextView relation1;
            private TextView relation2;
            private TextView dDayView;
            private TextView dateView;
            private ImageView photoView;
            private ImageButton someButton;

            /**
             * Lets loadMatchList2 click the some button of a row it built itself.
             */
            static View getSomeButton(CardViewHolder holder) {
                return holder.someButton;
            }
            private AnyTextView nicknameView;
            private TextView ageAreaView;
            private AnyTextView distanceView;
            private TextView contactView;
            private ImageView likeStateView;
            private TextView interview1View;
            private TextView interview2View;
            private LinearLayout bottomLayout;
            private ConstraintLayout questionMarkLayout;
            private ConstraintLayout oneMoreLayout;
            private ImageButton oneMore1Button;
            private ImageButton oneMore2Button;

            /**
             * The position argument is not read; bind sets the real one. Gender-specific views are
             * looked up only for genderCode 2 and stay null otherwise, and the bottom CS block
             * only when middle CS was available when the row was created.
             */
            CardViewHolder(View view, int position) {

                tagLayout = view.findViewById(R.id.LL_appeal_tag);
                if(UserInfo.genderCode == 2) {
                    appealTag1 = view.findViewById(R.id.ATV_appeal_tag_1);
                    appealTag2 = view.findViewById(R.id.ATV_appeal_tag_2);
                    appealTag3 = view.findViewById(R.id.ATV_appeal_tag_3);
                    cardBg = view.findViewById(R.id.View_card_bg);
                    nameSpace = view.findViewById(R.id.View_card_name_space);
                }
                relationLayout = view.findViewById(R.id.lly_relation);
                relation1 = view.findViewById(R.id.tv_relation1);
                relation2 = view.findViewById(R.id.tv_relation2);
                dDayView = view.findViewById(R.id.TV_d_day);
                dateView = view.findViewById(R.id.tv_date);
                photoView = view.findViewById(R.id.iv_photo);
                nicknameView = view.findViewById(R.id.tv_nickname);
                ageAreaView = view.findViewById(R.id.tv_age_area);
                distanceView = view.findViewById(R.id.ATV_distance);
                interview1View = view.findViewById(R.id.TV_interview_1);
                interview2View = view.findViewById(R.id.TV_interview_2);
                contactView = view.findViewById(R.id.TV_contact_value);
                likeStateView = view.findViewById(R.id.iv_like_state);
                questionMarkLayout = view.findViewById(R.id.rly_question_mark);
                someButton = view.findViewById(R.id.ib_some);
                oneMoreLayout = view.findViewById(R.id.ll_one_more);
                oneMore1Button = view.findViewById(R.id.ib_one_more1);
                oneMore2Button = view.findViewById(R.id.ib_one_more2);

                // 이벤트 리스너
                view.findViewById(R.id.ib_photo).setOnClickListener(this);
                someButton.setOnClickListener(this);
                view.findViewById(R.id.ib_background).setOnClickListener(this);
                if(middleCsAvailable) {
                    bottomLayout = view.findViewById(R.id.include_bottom_cs);

                }
            }

            /**
             * Everything shown on the card comes from cardItems at this position.
             */
            public void bind(int position) {
                this.position = position;
                final CardItem item = (CardItem) cardItems.get(position);
                // genderCode 2 rows resize the relation strip and background to fit the appeal
                // tags.
                if(UserInfo.genderCode == 2) {
                    ViewGroup.LayoutParams relationLayoutParams = relationLayout.getLayoutParams();
                    ViewGroup.LayoutParams cardBgParam = cardBg.getLayoutParams();
                    // Without tags, the relation strip and card background both take height
                    // collapsedHeight. With tags they take expandedHeight.
                    if (item.getItems() == null) {
                        if (tagLayout.getVisibility()!=View.GONE) tagLayout.setVisibility(View.GONE);
                        relationLayoutParams.height = collapsedHeight;
                        cardBgParam.height = collapsedHeight;
                        relationLayout.setLayoutParams(relationLayoutParams);
                        cardBg.setLayoutParams(cardBgParam);

                    } else {
                        if (tagLayout.getVisibility()!=View.VISIBLE) tagLayout.setVisibility(View.VISIBLE);
                        relationLayoutParams.height = expandedHeight;
                        cardBgParam.height = expandedHeight;
                        relationLayout.setLayoutParams(relationLayoutParams);
                        cardBg.setLayoutParams(cardBgParam);
                    }
                    // charLength is a running total over all tags. With holding on and tags of
                    // 5, 5 and 3 characters, the totals are 5, 10 and 13, so the loop stops before
                    // the third tag: tagCount is 2 and the third view is never filled. With
                    // holding off, every tag counts.
                    int charLength = 0;
                    int tagCount = 0;
                    if(item.getItems() != null) {
                        for (int i = 0; i < item.getItems().length(); i++) {
                            String appealTag = item.getItems().optString(i);
                            charLength = charLength + appealTag.length();
                            // Stop once the tags together pass 12 characters, when that limit is on
                            if (charLength > 12) {
                                if (holding) {
                                    break;
                                } else {
                                    tagCount++;
                                }
                            } else {
                                tagCount++;
                            }
                            if (i == 0) {
                                appealTag1.setText(appealTag);
                                appealTag1.setVisibility(View.VISIBLE);
                                appealTag1.setTextColor(accentColor);
                            } else if (i == 1) {
                                appealTag2.setText(appealTag);
                                appealTag2.setVisibility(View.VISIBLE);
                                appealTag2.setTextColor(accentColor);
                            } else if (i == 2) {
                                appealTag3.setText(appealTag);
                                appealTag3.setVisibility(View.VISIBLE);
                                appealTag3.setTextColor(accentColor);
                            }
                        }
                    }
                    // Tag views beyond tagCount are hidden. A fourth or later tag is counted but
                    // never shown, so with tagCount 3 or more all three stay visible.
                    if(tagCount == 2) {
                        appealTag3.setVisibility(View.GONE);
                    } else if(tagCount == 1) {
                        appealTag2.setVisibility(View.GONE);
                        appealTag3.setVisibility(View.GONE);
                    } else if(tagCount == 0) {
                        appealTag1.setVisibility(View.GONE);
                        appealTag2.setVisibility(View.GONE);
                        appealTag3.setVisibility(View.GONE);
                    }
                }
                // A row shows its date only for separator cards in sort mode 0.
                if (item.isChecked() && AppState.sessionHits == 0) {
                    dateView.setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(item.getCreatedAt());
                    dateView.setText(String.format("%d/%d(%s)",
                            calendar.get(Calendar.MONTH)+1,
                            calendar.get(Calendar.DATE),
                            weekdayNames[calendar.get(Calendar.DAY_OF_WEEK)-1]));
                } else {
                    dateView.setVisibility(View.GONE);
                }

                // Hidden photos before a mutual like show the secret image. With
                // Logger.debugEnabled no photo is loaded at all.
                if (item.isHidden() && item.getCategory() < 1) {
                    photoView.setImageResource(R.drawable.img_secret_photo);
                } else if(!Logger.debugEnabled) {
                    if (item.getDescription() != null) {
                        String url = item.getDescription();
                        if(TextValidator.isEmpty(url)) {
                            url = null;
                        }
                        // Mosaic photos go through photoTransformation. Others are fitted to the
                        // view, and load errors are logged for the first row only.
                        if(item.getOverrideConfirmed()) {
                            Picasso.get().load(url).transform(photoTransformation)
                                    .placeholder(R.drawable.bg_img).into(photoView);
                        }else{
                            Picasso.get().load(url).fit()
                                    .placeholder(R.drawable.bg_img).into(photoView, new Callback() {
                                @Override
                                public void onSuccess() {
                                }
                                @Override
                                public void onError(Exception e) {
                                    if (CardViewHolder.this.position == 0) {
                                        Logger.logException(e);
                                        tracker.logActivity("error", "picasso load error : " + e.toString());
                                    }
                                    e.printStackTrace();
                                }
                            });
                        }
                    } else {
                        Picasso.get().load(R.drawable.bg_img).fit().into(photoView);
                    }
                }

                // Every "--" in the d_day text becomes "+" before display.
                dDayView.setText(item.note.replace("--", "+"));
                nicknameView.setText(item.getLabel());

                // The area line: the first area name, then its sub area if that is public, then
                // the second area the same way. With both sub areas public it reads "A a, B b".
                statusBuilder.delete(0, statusBuilder.length());
                if(item.getBounds()[0] > 0) {
                    statusBuilder.append(app.findMatchedItem(item.getBounds()[0]).name);
                    if (item.isSelected2()) {
                        statusBuilder.append(" ").append(app.findSubItem(item.getBounds()[0], item.getOffsets()[0]).name);
                    }
                }
                if(item.getBounds()[1] > 0) {
                    statusBuilder.append(", ").append(app.findMatchedItem(item.getBounds()[1]).name);
                    if (item.isEnabled()) {
                        statusBuilder.append(" ").append(app.findSubItem(item.getBounds()[1], item.getOffsets()[1]).name);
                    }
                }

                headerBuilder.delete(0, headerBuilder.length());
                // Cards with the recent flag and like_state below 1 show the closed-age label
                // instead of the age.
                if (item.isRecent() && item.getCategory() < 1) {
                    headerBuilder.append(getString(R.string.age2))
                            .append("(")
                            .append(getString(R.string.closed))
                            .append(")・")
                            .append(statusBuilder);
                } else {
                    headerBuilder.append(item.getKind())
                            .append("세・")
                            .append(statusBuilder);
                }
                ageAreaView.setText(headerBuilder.toString());

                // Distance badge: lookupLevelRange compares the member's counts with the card's
                // sub area codes. -1 hides the badge, 0 is red, and 10 to 40 are blue, each with
                // its own label.
                if(AppState.isReady) {
                    int distanceType = AppUtils.lookupLevelRange(UserInfo.counts[0], UserInfo.counts[1], item.getOffsets()[0], item.getOffsets()[1]);
                    if(distanceType == -1) {
                        distanceView.setVisibility(View.GONE);
                    } else {
                        distanceView.setVisibility(View.VISIBLE);
                        if(distanceType == 0) {
                            distanceView.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_red_rounded);
                            distanceView.setTextColor(colorCancel);
                            distanceView.setText(R.string.distanceType0);
                        } else {
                            distanceView.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_blue_rounded);
                            distanceView.setTextColor(colorGray);
                            if(distanceType == 10) {
                                distanceView.setText(R.string.distanceType10);
                            } else if (distanceType == 20) {
                                distanceView.setText(R.string.distanceType20);
                            } else if (distanceType == 30) {
                                distanceView.setText(R.string.distanceType30);
                            } else if (distanceType == 40) {
                                distanceView.setText(R.string.distanceType40);
                            }
                        }
                    }
                } else {
                    distanceView.setVisibility(View.GONE);
                }

                spanBuilder.delete(0, spanBuilder.length());
                spanBuilder.append(item.getExtra());
                // Only the first character of a non-empty getExtra() is colored.
                if (!item.getExtra().isEmpty()) AppUtils.setColorSpan(spanBuilder, item.getExtra(),
                        item.getExtra().substring(0, 1), colorSelected);
                interview1View.setText(spanBuilder);

                // The second interview line is hidden once the like is mutual (like_state 1).
                if (item.getCategory() == 1) {
                    if(interview2View.getVisibility()!=View.GONE) interview2View.setVisibility(View.GONE);
                } else {
                    spanBuilder.delete(0, spanBuilder.length());
                    spanBuilder.append(item.getExtraText());
                    if (!item.getExtraText().isEmpty()) AppUtils.setColorSpan(spanBuilder, item.getExtraText(),
                            item.getExtraText().substring(0, 1), colorSelected);
                    interview2View.setText(spanBuilder);
                    if(interview2View.getVisibility()!=View.VISIBLE) interview2View.setVisibility(View.VISIBLE);
                }

                // like_state -1 shows nothing, 0 a one-sided like icon, and 1 the mutual icon with
                // the contact. contact_type "1" is a phone number formatted by BaseFragment; "2"
                // is shown as plain text with another icon.
                if(item.getCategory() == -1) {
                    contactView.setVisibility(View.GONE);
                    likeStateView.setVisibility(View.GONE);
                } else if (item.getCategory() == 0) {
                    contactView.setVisibility(View.GONE);
                    likeStateView.setVisibility(View.VISIBLE);

                    // A like the member sent (sender_no) takes precedence over isDeleted().
                    if(item.count == UserInfo.stepCount) {
                        likeStateView.setImageResource(R.drawable.ic_cupid1);
                    } else if(item.isDeleted())
                        likeStateView.setImageResource(R.drawable.heart_like_refused);
                    else
                        likeStateView.setImageResource(R.drawable.ic_cupid2);
                } else if (item.getCategory() == 1) {
                    likeStateView.setVisibility(View.VISIBLE);
                    likeStateView.setImageResource(R.drawable.ic_cupid3);
                    contactView.setVisibility(View.VISIBLE);
                    if (item.getUrl().equals("1")) {
                        contactView.setText(BaseFragment.formatPhoneNumber(item.getImageUrl()));
                        contactView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gp_call, 0, 0, 0);
                    } else if (item.getUrl().equals("2")) {
                        contactView.setText(item.getImageUrl());
                        contactView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kakao_brown, 0, 0, 0);
                    }
                }

                // The question mark shows for cards flagged view_3_times_by_me unless the photo is
                // mosaic.
                if(item.isFlagged2()) {
                    if(item.getOverrideConfirmed()) {
                        questionMarkLayout.setVisibility(View.GONE);
                    } else {
                        questionMarkLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    questionMarkLayout.setVisibility(View.GONE);
                }

                // The one-more buttons show on public profiles unless the score value is 3 or 4.
                // Their listeners are set only here.
                if(item.isVisible2()) {
                    oneMore1Button.setOnClickListener(this);
                    oneMore2Button.setOnClickListener(this);
                    if(UserInfo.scoreValue == 3
                        || UserInfo.scoreValue == 4) {
                        oneMoreLayout.setVisibility(View.GONE);
                    } else {
                        oneMoreLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    oneMoreLayout.setVisibility(View.GONE);
                }

                // The middle CS block appears only on the expanded card.
                if(middleCsAvailable) {
                    if(bottomLayout != null) {
                        if(item.isExpanded()) {
                            TodaySomeFragment.this.bindCustomerServiceView(bottomLayout);
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // Line spacing is reset on each bind because level 5 rows change it and rows are
                // reused.
                relation1.setLineSpacing(cardHeight2, 1);
                relation2.setLineSpacing(cardHeight2, 1);
                // Levels 1 to 6 and 9 set the relation label's colours and text; level 9 shows a
                // single line. Any other level keeps what the reused row last showed.
                switch (item.getLevel()) {
                    case 1:
                        relationLayout.setBackgroundResource(R.drawable.bg_gray);
                        relation1.setTextColor(Color.parseColor("#2b2b2b"));
                        relation1.setText(R.string.my);
                        relation2.setTextColor(Color.parseColor("#2b2b2b"));
                        relation2.setText(R.string.ideal_type);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        relationLayout.setBackgroundResource(R.drawable.bg_gray);
                        relation1.setTextColor(Color.parseColor("#2b2b2b"));
                        relation1.setText(R.string.i);
                        relation2.setTextColor(Color.parseColor("#2b2b2b"));
                        relation2.setText(R.string.ideal_type);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        relationLayout.setBackgroundColor(Color.parseColor("#5ad3d4"));
                        relation1.setTextColor(Color.parseColor("#ffffff"));
                        relation1.setText(R.string.today);
                        relation2.setTextColor(Color.parseColor("#ffffff"));
                        relation2.setText(R.string.some_plus);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        relationLayout.setBackgroundColor(Color.parseColor("#41beff"));
                        relation1.setTextColor(Color.parseColor("#ffffff"));
                        relation1.setText(R.string.charm_rate3);
                        relation2.setTextColor(Color.parseColor("#ffffff"));
                        relation2.setText(R.string.top);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        relation1.setLineSpacing(scrollOffset, 1);
                        relation2.setLineSpacing(scrollOffset, 1);
                        relationLayout.setBackgroundColor(Color.parseColor("#ff9900"));
                        relation1.setTextColor(Color.parseColor("#ffffff"));
                        relation1.setText(R.string.notmissout1);
                        relation2.setTextColor(Color.parseColor("#ffffff"));
                        relation2.setText(R.string.notmissout2);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 6:
                        relationLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.ps_purple));
                        relation1.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        relation1.setText(R.string.ps_card_name_1);
                        relation2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        relation2.setText(R.string.ps_card_name_2);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 9:
                        relationLayout.setBackgroundResource(R.drawable.bg_gray);
                        relation1.setTextColor(Color.parseColor("#2b2b2b"));
                        relation1.setText(R.string.bonus);
                        relation2.setVisibility(View.GONE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;


                }
            }

            @Override
            public void onClick(View v) {
                // position was stored at the last bind. If cardItems has shrunk since, the tap is
                // dropped and the list is redrawn instead of reading past the end.
                if (cardItems.size() <= position) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                CardItem item = (CardItem) cardItems.get(position);
                switch (v.getId()) {
                    // Mosaic photo: tapping the photo toggles profile visibility without a replay.
                    // Otherwise the tap falls through to the card handling below.
                    case R.id.ib_photo: {
                        if(item.getOverrideConfirmed()) {
                            TodaySomeFragment.accessToggleProfilePublic(TodaySomeFragment.this, position, v, false);
                            break;
                        }
                        // otherwise handled like a tap on the card
                    }
                    case R.id.ib_background:
                    case R.id.ib_some: {
                        // Question-mark or mosaic cards: bonus cards show the bonus message and
                        // then toggle with a replay; others show the mosaic info popup at most
                        // twice in total and once per app run, and toggle once the popup no longer
                        // applies. Any other card goes to onCardTapped.
                        if (questionMarkLayout.getVisibility()
                                == View.VISIBLE || item.getOverrideConfirmed()) {
                            if (item.isArchived()) {
                                new AlertDialog.Builder(TodaySomeFragment.this.getContext())
                                        .setMessage(item.getCode()).setCancelable(false)
                                        .setPositiveButton(R.string.confirm,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        TodaySomeFragment.accessToggleProfilePublic(
                                                                TodaySomeFragment.this,
                                                                CardViewHolder.this.position,
                                                                v,
                                                                true);
                                                    }
                                                }).show();
                            } else {
                                if(SomeDayPrefs.getMosaicPhotoInfoPopupCount(activity) < 2
                                        && !app.mosaicPopupShown && item.getOverrideConfirmed()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TodaySomeFragment.this.getContext());
                                    if(banner2Title != null && banner1Title != null) {
                                        if(!banner2Title.equals("")) {
                                            builder.setTitle(banner2Title);
                                            builder.setMessage(banner1Title).setPositiveButton(R.string.confirm, null).show();
                                            app.mosaicPopupShown = true;
                                            SomeDayPrefs.incrementMosaicPhotoInfoPopupCount(activity);
                                        }
                                    }
                                } else {
                                    TodaySomeFragment.accessToggleProfilePublic(
                                            TodaySomeFragment.this,
                                            position,
                                            v,
                                            true);
                                }
                            }
                        } else {
                            TodaySomeFragment.this.onCardTapped(position, v);
                        }
                        break;
                    }
                    // The one-more buttons check owned items for the today item and the charm
                    // point item.
                    case R.id.ib_one_more1: {
                        TodaySomeFragment.this.checkUserItems(1, "today_some");
                        break;
                    }
                    case R.id.ib_one_more2: {
                        TodaySomeFragment.this.checkUserItems(2, "charm_point_top");
                        break;
                    }
                }
            }
        }
    

		/**
		 * The resource argument 0 is never used for views, because getView inflates the layout
		 * itself.
		 */
		public CardAdapter(Context context, List objects)
		{
			super(context, 0, objects);
		}
		
		/**
		 * Rows are inflated with currentLevel and keep their holder in the view tag for reuse.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CardViewHolder holder;
			
			if (convertView == null)
			{
				convertView = inflater.inflate(getCurrentLevel(TodaySomeFragment.this), parent, false);
				holder = new CardViewHolder(convertView, position);
				convertView.setTag(holder);
			}
			else
			{
				holder = (CardViewHolder)convertView.getTag();
			}
			
			holder.bind(position);
			return convertView;
		}
}

    private static int savedIndex;

    /**
     * One transformation instance shared by every mosaic photo load.
     */
    private PhotoTransformation photoTransformation = new PhotoTransformation();

    private int cardHeight;

    /**
     * An ArrayAdapter whose only addition is access to its outer fragment.
     */
    public class TodaySomeAdapter extends ArrayAdapter {

        public TodaySomeAdapter(Context context, int resource) {
            super(context, resource);
        }

        final TodaySomeFragment getOuter() {
            return TodaySomeFragment.this;
        }
    }

    /**
     * Builds banner pages from bannerList and the prepared row texts. Taps are logged and then
     * routed by ScreenUtils.navigateByRedirect.
     */
    private class ProfilePagerAdapter extends androidx.viewpager.widget.PagerAdapter implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            View view2 = view;
            if (view2.getId() == R.id.LL_banner_container) {
                // The page index was stored as the container's tag in instantiateItem.
                int idx2 = (int) view2.getTag();
                int nNotice = ((JSONObject) TodaySomeFragment.getItemPageList(TodaySomeFragment.this).get(idx2)).optInt("no");
                TodaySomeFragment.this.logBannerClick(nNotice);
                TodaySomeFragment fragment = TodaySomeFragment.this;
                ScreenUtils.navigateByRedirect(fragment.activity, fragment.position, (JSONObject) TodaySomeFragment.getItemPageList(fragment).get(idx2), UserInfo.genderCode, TodaySomeFragment.this);
            }
        }

        @Override
        public int getCount() {
            return TodaySomeFragment.getItemPageList(TodaySomeFragment.this).size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Row texts, button and image come from the same index of bannerList and the two text
            // lists, which loadBannerList fills in step. The button colour must parse, or
            // Color.parseColor throws.
            ViewGroup frame = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.banner_frame, container, false);
            JSONObject itemPageList = (JSONObject) TodaySomeFragment.getItemPageList(TodaySomeFragment.this).get(position);
            TextView TV_btn = (TextView)frame.findViewById(R.id.TV_btn);
            ConstraintLayout banner_container = (ConstraintLayout)frame.findViewById(R.id.LL_banner_container);
            banner_container.setTag(position);
            banner_container.setOnClickListener(this);
            CharSequence str = (CharSequence) TodaySomeFragment.getPageList(TodaySomeFragment.this).get(position);
            TextView TV_row_1 = (TextView)frame.findViewById(R.id.TV_row_1);
            TextView TV_row_2 = (TextView)frame.findViewById(R.id.TV_row_2);
            TV_row_1.setText(str);
            TV_row_2.setText((CharSequence) TodaySomeFragment.getRow2Texts(TodaySomeFragment.this).get(position));
            TV_btn.setText(itemPageList.optString("btn_title"));
            TV_btn.setBackgroundColor(Color.parseColor(itemPageList.optString("btn_color")));
            ImageView backgroundImage_split = (ImageView)frame.findViewById(R.id.IV_right_side);
            Picasso.get().load(itemPageList.optString("img_path")).placeholder(R.drawable.bg_img).into(backgroundImage_split);
            container.addView(frame);
            // Relies on the null placeholders loadBannerList added; set on a shorter list would
            // throw.
            TodaySomeFragment.getNoticeList(TodaySomeFragment.this).set(position, frame);
            return frame;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    static Handler getAutoScrollHandler(TodaySomeFragment fragment) {
        return fragment.autoScrollHandler;
    }

    static RelativeLayout getBannerContainer(TodaySomeFragment fragment) {
        return fragment.bannerContainer;
    }

    /**
     * Returns the tab bar's scroll anchor.
     */
    static int getBannerCount(TodaySomeFragment fragment) {
        return fragment.bannerCount;
    }

    /** The match number the next cards/rest page starts after (last_match_no). */
    static int getBannerIndex(TodaySomeFragment fragment) {
        return fragment.currentPage1;
    }

    static void setPendingPage(TodaySomeFragment fragment, int lastMatchNo) {
        fragment.currentPage1 = lastMatchNo;
    }

    /**
     * Stores the running card total in loadedCount.
     */
    static void setRequestPage(TodaySomeFragment fragment, int loadedCount) {
        fragment.loadedCount = loadedCount;
    }

    /** Loads the card list again from the page set by setPendingPage. */
    static void requestUpdate(TodaySomeFragment fragment) {
        fragment.loadMatchList2();
    }

    /**
     * The fourth like filter tab, whose state becomes AppState.isJumped.
     */
    static LinearLayout getBannerLayout(TodaySomeFragment fragment) {
        return fragment.likeFilterLayout4;
    }

    static ArrayList getBannerList(TodaySomeFragment fragment) {
        return fragment.bannerList;
    }

    static View getContentView(TodaySomeFragment fragment) {
        return fragment.contentView;
    }

    static TextView getCountText(TodaySomeFragment fragment) {
        return fragment.countText;
    }

    static ViewStub getCsStub(TodaySomeFragment fragment) {
        return fragment.csStub;
    }

    static int getCurrentPage(TodaySomeFragment fragment) {
        return fragment.currentPage;
    }

    static ArrayList getDotViews(TodaySomeFragment fragment) {
        return fragment.dotViews;
    }

    static LinearLayout getFilterLayout(TodaySomeFragment fragment) {
        return fragment.filterLayout;
    }

    static int getFilterLikeCount3(TodaySomeFragment fragment) {
        return fragment.filterLikeCount3;
    }

    static int getFilterLikeCount4(TodaySomeFragment fragment) {
        return fragment.filterLikeCount4;
    }

    /**
     * The third like filter tab.
     */
    static LinearLayout getHoldingExtraLayout(TodaySomeFragment fragment) {
        return fragment.likeFilterLayout3;
    }

    static View getJoinStateView(TodaySomeFragment fragment) {
        return fragment.joinStateView;
    }

    static boolean isCsShown(TodaySomeFragment fragment) {
        return fragment.csShown;
    }

    static boolean isFetchPending(TodaySomeFragment fragment) {
        return fragment.fetchPending;
    }

    static void setFetchPending(TodaySomeFragment fragment, boolean value) {
        fragment.fetchPending = value;
    }

    static void setFilterLikeCount3(TodaySomeFragment fragment, int value) {
        fragment.filterLikeCount3 = value;
    }

    static void setFilterLikeCount4(TodaySomeFragment fragment, int value) {
        fragment.filterLikeCount4 = value;
    }

    static ArrayList<CardItem> getMatchList(TodaySomeFragment fragment) {
        return fragment.cardItems;
    }

    /**
     * The invisible-users list that both loaders skip.
     */
    static ArrayList getCardList(TodaySomeFragment fragment) {
        return fragment.bannerViews;
    }

    /**
     * Spanned row texts per banner and the page views built so far; replaced by new lists the
     * first time an adapter is made.
     */
    private ArrayList row1Texts = new ArrayList();
    private ArrayList row2Texts = new ArrayList();
    private ArrayList bannerViewCache = new ArrayList();

    /**
     * Same list as getBannerList.
     */
    static ArrayList getItemPageList(TodaySomeFragment fragment) {
        return fragment.bannerList;
    }

    static ArrayList getRow1Texts(TodaySomeFragment fragment) {
        return fragment.row1Texts;
    }

    static void setRow1Texts(TodaySomeFragment fragment, ArrayList texts) {
        fragment.row1Texts = texts;
    }

    /**
     * Same list as getRow1Texts.
     */
    static ArrayList getPageList(TodaySomeFragment fragment) {
        return fragment.row1Texts;
    }

    static ArrayList getRow2Texts(TodaySomeFragment fragment) {
        return fragment.row2Texts;
    }

    static void setRow2Texts(TodaySomeFragment fragment, ArrayList texts) {
        fragment.row2Texts = texts;
    }

    static ArrayList getBannerViewCache(TodaySomeFragment fragment) {
        return fragment.bannerViewCache;
    }

    static void setBannerViewCache(TodaySomeFragment fragment, ArrayList views) {
        fragment.bannerViewCache = views;
    }

    /**
     * Same list as getBannerViewCache: the view built for each page.
     */
    static ArrayList getNoticeList(TodaySomeFragment fragment) {
        return fragment.bannerViewCache;
    }

    static CustomPanel getLoopingAdapter(TodaySomeFragment fragment) {
        return fragment.customPanel;
    }

    static void setLoopingAdapter(TodaySomeFragment fragment, CustomPanel panel) {
        fragment.customPanel = panel;
    }

    static boolean isFirstLoad(TodaySomeFragment fragment) {
        return fragment.isFirstLoad;
    }

    static int getFilterLikeCount1(TodaySomeFragment fragment) {
        return fragment.filterCount1;
    }

    static void setFilterLikeCount1(TodaySomeFragment fragment, int count) {
        fragment.filterCount1 = count;
    }

    static int getFilterLikeCount2(TodaySomeFragment fragment) {
        return fragment.filterCount2;
    }

    static void setFilterLikeCount2(TodaySomeFragment fragment, int count) {
        fragment.filterCount2 = count;
    }

    static AnyTextView getFilterCountText1(TodaySomeFragment fragment) {
        return fragment.likeFilterCount1;
    }

    static AnyTextView getFilterCountText2(TodaySomeFragment fragment) {
        return fragment.likeFilterCount2;
    }

    static AnyTextView getFilterCountText3(TodaySomeFragment fragment) {
        return fragment.likeFilterCount3;
    }

    static AnyTextView getFilterCountText4(TodaySomeFragment fragment) {
        return fragment.likeFilterCount4;
    }

    /** Like filter tabs 1 (recommend) and 2 (notice), as inflateLikeFilter stores them. */
    static LinearLayout getRecommendLayout(TodaySomeFragment fragment) {
        return fragment.likeFilterLayout1;
    }

    static LinearLayout getNoticeLayout(TodaySomeFragment fragment) {
        return fragment.likeFilterLayout2;
    }

    static LinearLayout getFilterButton1(TodaySomeFragment fragment) {
        return fragment.likeFilterLayout1;
    }

    static LinearLayout getFilterButton2(TodaySomeFragment fragment) {
        return fragment.likeFilterLayout2;
    }

    static LinearLayout getFilterButton3(TodaySomeFragment fragment) {
        return fragment.likeFilterLayout3;
    }

    static LinearLayout getFilterButtonExtra(TodaySomeFragment fragment) {
        return fragment.likeFilterLayout4;
    }

    static void applyFilterStyle(TodaySomeFragment fragment, View view) {
        fragment.updateFilterTabColor(view);
    }

    /** What a cards/rest reply does next: 1 reloads the list, 2 opens the filter page. */
    static void setPendingTab(TodaySomeFragment fragment, int type) {
        fragment.m_type = type;
    }

    static int getSortType(TodaySomeFragment fragment) {
        return fragment.m_type;
    }

    /** Rebuilds the card list from the loaded match array with the current filters. */
    static void reloadData(TodaySomeFragment fragment) {
        fragment.loadMatchList();
    }

    /** The scroll offset of the last scroll event. */
    static int getUserTabIndex(TodaySomeFragment fragment) {
        return fragment.lastScrollY;
    }

    static void setSelectedPosition(TodaySomeFragment fragment, int scrollY) {
        fragment.lastScrollY = scrollY;
    }

    /** The offset the tab bar show/hide distance is measured from (read by getBannerCount). */
    static void setSelectedSection(TodaySomeFragment fragment, int scrollY) {
        setBannerCount(fragment, scrollY);
    }

    /**
     * True while the tab bar is hidden.
     */
    static boolean isReady(TodaySomeFragment fragment) {
        return fragment.tabBarHidden;
    }

    /** The list's scroll listener (paging near the end, tab bar show/hide) for the new header. */
    private void bindHeaderViews() {
        setupScrollListener();
    }

    /** A rebuilt list starts the scroll tracking again from the given offset. */
    private void resetListState(int scrollY) {
        lastScrollY = scrollY;
        bannerCount = scrollY;
    }

    static void setTitleView(TodaySomeFragment fragment, TextView view) {
        fragment.m_title_text = view;
    }

    static TextView getTitleText(TodaySomeFragment fragment) {
        return fragment.m_title_text;
    }

    static void setSubtitleView(TodaySomeFragment fragment, TextView view) {
        fragment.m_sub_text = view;
    }

    static TextView getDetailText(TodaySomeFragment fragment) {
        return fragment.m_sub_text;
    }

    /** The banner dots in use, one per loaded banner (updateIndicator colours them). */
    static ArrayList getActiveDots(TodaySomeFragment fragment) {
        if (fragment.indicatorViews == null) {
            fragment.indicatorViews = new ArrayList();
        }
        return fragment.indicatorViews;
    }

    static void setSomePlusButtonHeight(TodaySomeFragment fragment, int height) {
        setItemHeight(fragment, height);
    }

    /** The CS block at the top of the header (include_top_cs, held in contentLayout). */
    static void setTopCsAvailable(TodaySomeFragment fragment, boolean available) {
        if (fragment.contentLayout != null) {
            fragment.contentLayout.setVisibility(available ? View.VISIBLE : View.GONE);
        }
    }

    /** The mosaic photo info popup shows banner2Title as its title and banner1Title as its text. */
    static void setMosaicPressMessage(TodaySomeFragment fragment, String message) {
        fragment.banner1Title = message;
    }

    static void setMosaicPressTitle(TodaySomeFragment fragment, String title) {
        fragment.banner2Title = title;
    }

    /** The age range handed to the filter page as some_age_min/some_age_max. */
    static void setSomeAgeMin(TodaySomeFragment fragment, int age) {
        fragment.pageCount = age;
    }

    static void setSomeAgeMax(TodaySomeFragment fragment, int age) {
        setCurrentPage2(fragment, age);
    }

    /** The holding area a holding member's header shows (bindViews stores it). */
    static LinearLayout getPhotoCharmLayout(TodaySomeFragment fragment) {
        return fragment.bannerContainer2;
    }

    static void showPhotoCharm(TodaySomeFragment fragment, View layout) {
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /** Asks cards/rest for the cards after the cards/first reply. */
    static void showCards(TodaySomeFragment fragment) {
        fragment.loadMatchList2();
    }

    /** The header's no-cards view, shown while there are no cards for today. */
    static void updateEmptyView(TodaySomeFragment fragment) {
        if (fragment.emptyView == null && fragment.headerView != null && fragment.todaySomeCount == 0) {
            fragment.emptyView = ((ViewStub) fragment.headerView.findViewById(R.id.view_no_cards_stub)).inflate();
        }
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(fragment.todaySomeCount == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The footer's CS block, from the settings in AppState.settingsJson. */
    static void updateBottomViews(TodaySomeFragment fragment) {
        if (fragment.footerView != null) {
            fragment.bindCustomerServiceView(fragment.footerView);
        }
    }

    /**
     * Sets or clears loadMatchList2's running flag.
     */
    static void setLoadingComplete(TodaySomeFragment fragment, boolean running) {
        fragment.m_thread = running;
    }

    /**
     * more_cards_exist of the last page; the scroll listener pages only while it is true.
     */
    static void setProfileVisible(TodaySomeFragment fragment, boolean moreCards) {
        fragment.m_has_more = moreCards;
    }

    /**
     * Returns middleCsAvailable; loadMatchList2 expands the marked genderCode 1 card when it is
     * true.
     */
    static boolean hasNewNoticeFlag(TodaySomeFragment fragment) {
        return fragment.middleCsAvailable;
    }

    static void refreshNotice(TodaySomeFragment fragment) {
        fragment.loadNoticeCount();
    }

    /**
     * Rebuilds the daily remaining-time text.
     */
    static void refreshHolding(TodaySomeFragment fragment) {
        fragment.updateClock();
    }

    /**
     * tv_remain_time, which CountdownHandler fills.
     */
    static TextView getRemainTimeText(TodaySomeFragment fragment) {
        return fragment.countText;
    }

    /** After the first reply the list opens at its top (header, filter bar); later loads keep their place. */
    static void showFirstLoadGuide(TodaySomeFragment fragment) {
        fragment.isFirstLoad = false;
        if (fragment.listView != null) {
            fragment.listView.setSelection(0);
        }
    }

    /** The countdown handler's repost delay, as onResume starts it. */
    static int getMinAge(TodaySomeFragment fragment) {
        return fragment.delayMs;
    }

    /**
     * One card's values as both loaders read them from a list_data entry. The static setters are
     * used while parsing, the instance getters while binding and tapping.
     */
    private class CardItem {
        private boolean visible;
        /**
         * area_code1 and area_code2; offsets holds the matching sub area codes.
         */
        private int [] bounds = {0, 0};
        /**
         * like_state: -1, 0 or 1 as bind reads it.
         */
        private int category;
        private String extra;
        private String note;
        private boolean pinned;
        private boolean expanded;
        private boolean enabled;
        /**
         * isTodaySome, boxed. Both loaders set it from optBoolean, so it is non-null for loaded
         * cards; the if checks unbox it.
         */
        private Boolean overrideVisible;
        private String sortKey;
        private double ratio;
        /**
         * matching_type, which selects the relation label and is also returned as the open option.
         */
        private int level;
        /**
         * Whether the card shows its own date separator.
         */
        private boolean checked;
        /**
         * like_state_2, matched against pinCode by the like filter.
         */
        private int status;
        private String description;
        private String code;
        /**
         * photo_mosaic, boxed; bind and the tap handler unbox it.
         */
        private Boolean overrideConfirmed;
        private Date createdAt;
        /**
         * f_join_state, compared with "3" and "4" by onCardTapped.
         */
        private String name;
        private JSONArray items;
        private int sequence;
        /**
         * user_no.
         */
        private int priority;
        private boolean archived;
        /**
         * match_no, used to find the cached JSON entry and sent by toggleProfilePublic.
         */
        private long timestamp;
        private boolean flagged;
        private boolean deleted;
        private double amount;
        private int[] offsets = {0, 0};
        /**
         * age, used by the age filter and the age line.
         */
        private int kind;
        /**
         * sender_no, compared with the member's own number to choose the like icon.
         */
        private int count;
        private boolean recent;
        private String imageUrl;
        /**
         * Marked by the loaders for one card per list; bind does not read it.
         */
        private boolean editable;
        private String tag;
        private boolean locked;
        private String label;
        private String url;
        private String pattern;
        private boolean hidden;
        private String extraText;
        private boolean selected;
        private boolean starred;


        /** The bonus text of a card is kept in code. */
        static void setBonusMessage(CardItem item, String message) {
            item.code = message;
        }

        static int getUserNo(CardItem item) {
            return item.priority;
        }

        static int getProfileId(CardItem item) {
            return item.priority;
        }

        static String getNickname(CardItem item) {
            return item.label;
        }

        /**
         * f_join_state; onCardTapped compares it with "3" and "4".
         */
        static String getProfileState(CardItem item) {
            return item.name;
        }

        /**
         * match_no, sent with the profile id by toggleProfilePublic.
         */
        static long getProfileKey(CardItem item) {
            return item.timestamp;
        }

        static int [] getBounds(CardItem item) {
            return item.bounds;
        }

        static int getCategory(CardItem item) {
            return item.category;
        }

        static Date getCreatedAt(CardItem item) {
            return item.createdAt;
        }

        static int getKind(CardItem item) {
            return item.kind;
        }

        static String getLabel(CardItem item) {
            return item.label;
        }

        static int getLevel(CardItem item) {
            return item.level;
        }

        static int[] getOffsets(CardItem item) {
            return item.offsets;
        }

        /**
         * Unboxed wherever it is used in an if, so it must be set before reading.
         */
        static Boolean getOverrideVisible(CardItem item) {
            return item.overrideVisible;
        }

        static int getPriority(CardItem item) {
            return item.priority;
        }

        static int getStatus(CardItem item) {
            return item.status;
        }

        static long getTimestamp(CardItem item) {
            return item.timestamp;
        }

        static boolean isDeleted(CardItem item) {
            return item.deleted;
        }

        static boolean isEnabled(CardItem item) {
            return item.enabled;
        }

        static boolean isExpanded(CardItem item) {
            return item.expanded;
        }

        static boolean isFlagged(CardItem item) {
            return item.flagged;
        }

        static boolean isPinned(CardItem item) {
            return item.pinned;
        }

        static boolean isRecent(CardItem item) {
            return item.recent;
        }

        static boolean isSelected2(CardItem item) {
            return item.selected;
        }

        static boolean isStarred(CardItem item) {
            return item.starred;
        }

        static boolean isVisible(CardItem item) {
            return item.visible;
        }

        static void setAmount(CardItem item, double value) {
            item.amount = value;
        }

        static void setArchived(CardItem item, boolean value) {
            item.archived = value;
        }

        static void setCategory(CardItem item, int value) {
            item.category = value;
        }

        static void setChecked(CardItem item, boolean value) {
            item.checked = value;
        }

        static void setCount(CardItem item, int value) {
            item.count = value;
        }

        static void setCreatedAt(CardItem item, Date value) {
            item.createdAt = value;
        }

        static void setDeleted(CardItem item, boolean value) {
            item.deleted = value;
        }

        static void setDescription(CardItem item, String value) {
            item.description = value;
        }

        static void setEditable(CardItem item, boolean value) {
            item.editable = value;
        }

        static void setEnabled(CardItem item, boolean value) {
            item.enabled = value;
        }

        static void setExpanded(CardItem item, Boolean value) {
            item.expanded = value;
        }

        static void setExtra(CardItem item, String value) {
            item.extra = value;
        }

        static void setExtraText(CardItem item, String value) {
            item.extraText = value;
        }

        static void setFlagged(CardItem item, boolean value) {
            item.flagged = value;
        }

        static void setHidden(CardItem item, boolean value) {
            item.hidden = value;
        }

        static void setImageUrl(CardItem item, String value) {
            item.imageUrl = value;
        }

        static void setItems(CardItem item, JSONArray value) {
            item.items = value;
        }

        static void setKind(CardItem item, int value) {
            item.kind = value;
        }

        static void setLabel(CardItem item, String value) {
            item.label = value;
        }

        static void setLevel(CardItem item, int value) {
            item.level = value;
        }

        static void setLocked(CardItem item, boolean value) {
            item.locked = value;
        }

        static void setName(CardItem item, String value) {
            item.name = value;
        }

        static void setNote(CardItem item, String value) {
            item.note = value;
        }

        static void setOverrideConfirmed(CardItem item, Boolean value) {
            item.overrideConfirmed = value;
        }

        static void setOverrideVisible(CardItem item, Boolean value) {
            item.overrideVisible = value;
        }

        static void setPattern(CardItem item, String value) {
            item.pattern = value;
        }

        static void setPinned(CardItem item, boolean value) {
            item.pinned = value;
        }

        static void setPriority(CardItem item, int value) {
            item.priority = value;
        }

        static void setRatio(CardItem item, double value) {
            item.ratio = value;
        }

        static void setRecent(CardItem item, boolean value) {
            item.recent = value;
        }

        static void setSelected2(CardItem item, boolean value) {
            item.selected = value;
        }

        static void setSequence(CardItem item, int value) {
            item.sequence = value;
        }

        static void setSortKey(CardItem item, String value) {
            item.sortKey = value;
        }

        static void setStarred(CardItem item, boolean value) {
            item.starred = value;
        }

        static void setStatus(CardItem item, int value) {
            item.status = value;
        }

        static void setTag(CardItem item, String value) {
            item.tag = value;
        }

        static void setTimestamp(CardItem item, long value) {
            item.timestamp = value;
        }

        static void setUrl(CardItem item, String value) {
            item.url = value;
        }

        static void setVisible(CardItem item, boolean value) {
            item.visible = value;
        }

        /** is_profile_public, kept in visible. */
        static boolean isProfilePublic(CardItem item) {
            return item.visible;
        }

        static void setProfilePublic(CardItem item, boolean value) {
            item.visible = value;
        }

        /** How the card's profile may be opened: the matching_type the server sent. */
        static int getOpenOption(CardItem item) {
            return item.level;
        }

        int [] getBounds() {
            return bounds;
        }

        int getCategory() {
            return category;
        }

        String getCode() {
            return code;
        }

        Date getCreatedAt() {
            return createdAt;
        }

        String getDescription() {
            return description;
        }

        String getExtra() {
            return extra;
        }

        String getExtraText() {
            return extraText;
        }

        String getImageUrl() {
            return imageUrl;
        }

        JSONArray getItems() {
            return items;
        }

        int getKind() {
            return kind;
        }

        String getLabel() {
            return label;
        }

        int getLevel() {
            return level;
        }

        String getName() {
            return name;
        }

        int[] getOffsets() {
            return offsets;
        }

        Boolean getOverrideConfirmed() {
            return overrideConfirmed;
        }

        int getStatus() {
            return status;
        }

        String getUrl() {
            return url;
        }

        boolean isArchived() {
            return archived;
        }

        boolean isChecked() {
            return checked;
        }

        boolean isDeleted() {
            return deleted;
        }

        boolean isEnabled() {
            return enabled;
        }

        boolean isExpanded() {
            return expanded;
        }

        boolean isFlagged2() {
            return flagged;
        }

        boolean isHidden() {
            return hidden;
        }

        boolean isRecent() {
            return recent;
        }

        boolean isSelected2() {
            return selected;
        }

        boolean isVisible2() {
            return visible;
        }

    }

    // Modes: 0 newest first, 1 sort key descending, 2 amount ascending,
    // 3 ratio descending, 4 sequence descending; any other mode returns 1.
    class ItemComparator implements Comparator {
        /**
         * Sort mode from AppState.sessionHits, fixed at construction.
         */
        private int mode;

        /**
         * Compares two cards by the field the mode selects. Every branch puts rhs first, so a
         * positive result sorts lhs after rhs.
         */
        public int compareBy(CardItem lhs, CardItem rhs) {
            int i = mode;
            if (i == 0) {
                // createdAt must be set on both cards; a null date would make this throw.
                return rhs.createdAt.compareTo(lhs.createdAt);
            } else if (i == 1) {
                return rhs.sortKey.compareTo(lhs.sortKey);
            } else if (i == 2) {
                if (rhs.amount == lhs.amount) {
                    return 0;
                }
                // Mode 2 with lhs 3.5 and rhs 1.0: rhs - lhs is -2.5, so 1 is returned and the
                // larger amount sorts after the smaller.
                return rhs.amount - lhs.amount < 0.0d ? 1 : -1;
            } else if (i == 3) {
                if (rhs.ratio == lhs.ratio) {
                    return 0;
                }
                // Mode 3 returns 1 when rhs is larger, putting larger ratios first.
                return rhs.ratio - lhs.ratio > 0.0d ? 1 : -1;
            } else if (i != 4) {
                return 1;
            } else {
                if (rhs.sequence == lhs.sequence) {
                    return 0;
                }
                // Mode 4 returns the difference of the two sequences, so with 300 and 500 as lhs
                // and rhs the result is 200 and the larger value comes first.
                return rhs.sequence - lhs.sequence;
            }
        }

        public ItemComparator(int mode2) {
            mode = mode2;
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareBy((CardItem) obj, (CardItem) obj2);
        }
    }
}
