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
import app.banner.BannerPresenter;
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

/**
 * Fragment showing the daily card list with its like filter bar, ideal type item and footer. Its
 * static accessors let the nested listener reach private state, and it receives ApiClient
 * responses.
 */
public class TodaySomeFragment extends BaseFragment implements View.OnClickListener, ApiClient.ResponseListener {

    // Toggles a like filter tab and reloads the list with the new filter code
    private class LikeFilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tab is toggled before the code is built, so the code reflects the state after
            // this click.
            v.setSelected(!v.isSelected());
            TodaySomeFragment.updateFilterTabColorFor(TodaySomeFragment.this, v);
            // Builds a four-character filter code: a fixed leading "0", then one digit each for
            // the recommend, notice and holding-extra tabs. For example, recommend on, notice off,
            // holding-extra on gives "0101". The banner tab is not part of the code and goes to
            // AppState.isJumped instead.
            String code = new StringBuilder().append("").append("0").toString() + (TodaySomeFragment.getRecommendLayout(TodaySomeFragment.this).isSelected() ? "1":"0")
                    + (TodaySomeFragment.getNoticeLayout(TodaySomeFragment.this).isSelected() ? "1":"0") + (TodaySomeFragment.getHoldingExtraLayout(TodaySomeFragment.this).isSelected() ? "1":"0");
            AppState.pinCode = code;
            AppState.isJumped = TodaySomeFragment.getBannerLayout(TodaySomeFragment.this).isSelected();
            // While the CS view is shown, the new filter is handed over as pending tab 1 through
            // requestUpdate rather than reloading the list directly.
            if(TodaySomeFragment.isCsShown(TodaySomeFragment.this)) {
                TodaySomeFragment.setPendingTab(TodaySomeFragment.this, 1);
                TodaySomeFragment.requestUpdate(TodaySomeFragment.this);
            } else {
                TodaySomeFragment.reloadData(TodaySomeFragment.this);
            }
        }
    }

    /**
     * Static, so the value is shared by all instances and outlives a recreated fragment.
     */
    private static int savedScrollPosition;
    private static int lastSelectedUserNo;
    private ArrayList bannerViews;
    private ViewStub idealTypeItemStub;
    private LinearLayout headerLayout;
    private String pendingNote;
    private AnyTextView headerText;
    private String banner1Title;
    private AnyTextView emptyText;
    private String banner2Title;
    private ArrayList indicatorViews;
    private ArrayList indicatorInfos;
    private ArrayList cardItems;
    private int headerHeight;
    private ArrayList bannerItems;
    private int marginHeight;
    private BannerPagerAdapter bannerAdapter;
    private int filterHeight;
    private ListView listView;
    private CustomPanel customPanel;
    private int keywordCount;
    private View headerView;
    private AutoScrollViewPager bannerPager;
    private View footerView;
    private RelativeLayout bannerContainer;
    private LinearLayout containerLayout;
    private ViewStub dialogStub;
    private TextView dateText;
    private ViewStub dot3Stub;
    private TextView statusText;
    private ViewStub dot4Stub;
    private LinearLayout holdingRoot;
    private ViewStub dot5Stub;
    private View filterRowView;
    private ViewStub dot7Stub;
    private TextView countText;
    private ViewStub dot8Stub;
    private View bottomView;
    private ViewStub dot9Stub;
    private View csBottomView;
    private String hourText;
    private ViewStub dot10Stub;
    private AnyTextView csText1View;
    private String minuteText;
    private ViewStub dot11Stub;
    private AnyTextView csTextView2;
    private CardAdapter adapter;
    private ViewStub dot12Stub;
    private ArrayList dotViews;
    private ViewStub dot13Stub;
    private ViewStub dot14Stub;
    private ViewStub adStub;
    private ViewStub csStub;
    private ViewStub csStub2;
    private LinearLayout bottomContainer;
    private ArrayList bannerList;
    private BannerPresenter dataSource;
    private ArrayList itemsCache;
    private ViewStub likeFilterStub;
    private Handler autoScrollHandler;
    private LinearLayout likeFilterLayout1;
    private Handler uiHandler;
    private LinearLayout likeFilterLayout2;
    private LinearLayout likeFilterLayout3;
    private LinearLayout likeFilterLayout4;
    private AnyTextView likeFilterTitle1;
    private AnyTextView likeFilterTitle2;
    private AnyTextView likeFilterTitle3;
    private int loadedCount;
    private AnyTextView likeFilterTitle4;
    private int pageCount;
    private AnyTextView likeFilterCount1;
    private int currentPage;
    private AnyTextView likeFilterCount2;
    private int currentPage2;
    private AnyTextView likeFilterCount3;
    private AnyTextView likeFilterCount4;
    private AnyTextView likeFilterUnit1;
    private AnyTextView likeFilterUnit2;
    private AnyTextView likeFilterUnit3;
    private LinearLayout bannerLayout;
    private AnyTextView likeFilterUnit4;
    private ViewStub bannerStub;
    private int scrollOffset;
    private TextView bottomMessageView;
    private int bottomOffset;
    private ImageButton nextButton;
    private int scrollAnchor;
    private ImageButton prevButton;
    private int lastScrollY;
    final String[] weekdayNames = { "일", "월", "화", "수", "목", "금", "토" };
    private boolean hasMoreCards = false;
    private int bannerCount = 0;
    private int bannerIndex2 = 0;
    private TextView countdownView2 = null;
    private boolean fetchPending = false;
    private StringBuilder headerBuilder = null;
    private StringBuilder dateBuilder = null;
    private SpannableStringBuilder countdownText = null;
    private int lastOffset = 0;
    private int counter = 0;
    private int attemptCount = 0;
    private int delayMs = 17;
    private boolean autoRefresh = true;
    private StringBuilder logBuilder = null;
    private StringBuilder countBuilder = null;
    private int currentLevel = 0;
    private int columnCount = 1;
    private String banner1TitleRaw = "";
    private String banner1Text = "";
    private String banner2TitleRaw = "";
    private String banner2Text = "";
    private int defaultDialogType = 1;
    private int itemHeight = 152;
    private boolean autoScrollEnabled = false;
    private boolean filterOpen = false;
    private boolean holding = false;
    private int bannerIndex = 0;
    private boolean isJumped = false;
    private boolean csShown = false;
    private int filterCount1 = 0;
    private int filterCount2 = 0;
    private int cardLimit = 0;

    static View getFilterRowView(TodaySomeFragment fragment) {
        return fragment.filterRowView;
    }

    static void setBannerIndex2(TodaySomeFragment fragment, int index) {
        fragment.bannerIndex2 = index;
    }

    // Stops timers and auto scroll before moving to the selected user's detail page
    private void onUserSelected(CardItem user, View view) {
        autoRefresh = false;
        autoScrollHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        AutoScrollViewPager pager = bannerPager;
        if(pager != null) {
            pager.stopAutoScroll();
        }

        openUserDetail(user);
        // Stored after navigation is requested. It holds the same value passed as "user_no".
        lastSelectedUserNo = CardItem.getPriority(user);
    }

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
        Bundle args = new Bundle();
        args.putInt("from", position);
        args.putInt("user_no", CardItem.getPriority(item));
        args.putString("user_name", CardItem.getLabel(item));
        args.putBoolean("is_today_some", CardItem.getOverrideVisible(item));
        args.putBoolean("sub_area_1_public", CardItem.isSelected2(item));
        args.putBoolean("sub_area_2_public", CardItem.isEnabled(item));
        // Set in global state rather than in the bundle, before navigation, so the detail page can
        // read it.
        AppState.firstRunTime = CardItem.getTimestamp(item);
        args.putInt("matchingType", CardItem.getLevel(item));
        ((MainActivity) activity).navigateToPage(3, args);
    }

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
        // A ViewStub has no parent once inflated, so only the first call binds data. Later calls
        // leave the item as first bound, even when given a new item.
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
        // The whole first status text is underlined.
        SpannableStringBuilder builder1 = new SpannableStringBuilder(text1);
        builder1.setSpan(new UnderlineSpan(), 0, text1.length(), 0);
        statusView1.setText(builder1);
        SpannableStringBuilder builder2 = new SpannableStringBuilder(text2);
        // Only the first occurrence of each marker is coloured. The lengths 5 and 6 cover the
        // whole marker: "ON " or "OFF " plus the two escaped characters. Flag 34 is
        // SPAN_EXCLUSIVE_INCLUSIVE.
        if(text2.contains("ON \uc0c1\ud0dc")) {
            builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#FD213D")), text2.indexOf("ON \uc0c1\ud0dc"),
                    text2.indexOf("ON \uc0c1\ud0dc") + 5, 34);
        }
        if(text2.contains("OFF \uc0c1\ud0dc")) {
            builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#FD213D")), text2.indexOf("OFF \uc0c1\ud0dc"),
                    text2.indexOf("OFF \uc0c1\ud0dc") + 6, 34);
        }
        // The underline is applied over the whole text, on top of any colour spans.
        builder2.setSpan(new UnderlineSpan(), 0, text2.length(), 0);
        statusView2.setText(builder2);
        SpannableStringBuilder builder3 = new SpannableStringBuilder(text3);
        if(boldArray != null) {
            for(int i = 0; i < boldArray.length(); i++) {
                String boldText = boldArray.optString(i);
                // Each entry of the bold array is passed to SpanUtils to embolden within text3. A
                // missing array leaves text3 plain.
                AppUtils.setFontSpan(activity, builder3, text3, boldText, AppUtils.fontStyleBold);
            }
        }
        textView.setText(builder3);
        button.setText(buttonText);
        statusView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "OFF" is matched anywhere in text2, so any text containing it opens the page
                // without item info. Both status views share this rule.
                if(text2.contains("OFF")) {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("show_item_info", false);
                    openPage(11, args);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("show_item_info", true);
                    openPage(11, args);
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
                    openPage(11, args);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("show_item_info", true);
                    openPage(11, args);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The priority setup page is opened only when the status is not OFF and no
                // priority is set yet. Every other case opens the plain page without item info.
                if(!text2.contains("OFF") && !prioritySet) {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("move_to_priority_set", true);
                    openPage(11, args);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putInt("next_frg_id", 17);
                    args.putBoolean("show_item_info", false);
                    openPage(11, args);
                }
            }
        });
    }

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
        // Same inflate-once rule as the ideal type item, so the tabs are wired a single time.
        if(likeFilterStub.getParent() == null) {
            return;
        }
        View view = likeFilterStub.inflate();
        likeFilterLayout1 = (LinearLayout) view.findViewById(com.peldavio.someday.R.id.LL_like_filter_1);
        likeFilterLayout2 = (LinearLayout) view.findViewById(com.peldavio.someday.R.id.LL_like_filter_2);
        likeFilterLayout3 = (LinearLayout) view.findViewById(com.peldavio.someday.R.id.LL_like_filter_3);
        likeFilterLayout4 = (LinearLayout) view.findViewById(com.peldavio.someday.R.id.LL_like_filter_4);
        // One listener serves all four tabs. It reads every tab's selected state on each click, so
        // it does not need to know which tab was hit.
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
        view.findViewById(com.peldavio.someday.R.id.ABtn_show_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the activity's filter control. This relies on the activity layout
                // holding a view with id LL_filter.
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
        // The footer view is inflated once and reused on later calls. Only its contents are
        // rebound.
        if(footerView == null) {
            View view = footerView = View.inflate(activity, com.peldavio.someday.R.layout.item_today_some_footer, null);
            ListView list = listView;
            if(list == null) {
                return;
            }
            list.addFooterView(view);
        }
        new SpannableStringBuilder();
        View charmButton = (ImageButton) footerView.findViewById(com.peldavio.someday.R.id.ib_photo_charm);
        if(charmButton != null) {
            charmButton.setOnClickListener(this);
        }
        View messageLayout = (LinearLayout) footerView.findViewById(com.peldavio.someday.R.id.base_bottom_message);
        LinearLayout photoLayout = (LinearLayout) footerView.findViewById(com.peldavio.someday.R.id.base_bottom_photo);
        // Users of type 3 get no bottom message block. 8 is View.GONE and 0 is View.VISIBLE.
        if(UserSession.scoreValue == 3) {
            messageLayout.setVisibility(8);
        }
        TextView messageView1 = (TextView) footerView.findViewById(com.peldavio.someday.R.id.TV_bottom_message1);
        TextView messageView2 = (TextView) footerView.findViewById(com.peldavio.someday.R.id.TV_bottom_message2);
        AnyTextView focusView = (AnyTextView) footerView.findViewById(com.peldavio.someday.R.id.ATV_focus);
        TextView rankView = (TextView) footerView.findViewById(com.peldavio.someday.R.id.tv_photo_rank);
        TextView rankMoreView = (TextView) footerView.findViewById(com.peldavio.someday.R.id.tv_photo_rank_more);
        int photoCount = JsonUtils.getInt(rankInfo, "total_count", 0);
        int photoRank = JsonUtils.getInt(rankInfo, "rank", 0);
        int nextRank = JsonUtils.getInt(nextRankInfo, "rank", 0);
        int nextRankCount = JsonUtils.getInt(nextRankInfo, "total_count", 0);
        // When updateMessage is false, the message texts keep their current content and the list
        // scrolls to the rank area instead.
        if(updateMessage) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // An empty message2 falls back to the built-in advice text, coloured by fixed offsets:
            // 0–13 grey, 13–15 red, 15–49 grey, 49–52 red, the rest grey. The string must be at
            // least 52 characters, or substring throws StringIndexOutOfBoundsException. -7829368
            // is 0xFF888888 (gray) and -65536 is 0xFFFF0000 (red).
            if(message2.equals("")) {
                String advice = activity.getString(com.peldavio.someday.R.string.txt_today_some_footer_advice2);
                builder.append(advice);
                AppUtils.setColorSpan(builder, advice, advice.substring(0, 13), -7829368);
                AppUtils.setColorSpan(builder, advice, advice.substring(13, 15), -65536);
                AppUtils.setColorSpan(builder, advice, advice.substring(15, 49), -7829368);
                AppUtils.setColorSpan(builder, advice, advice.substring(49, 52), -65536);
                AppUtils.setColorSpan(builder, advice, advice.substring(52), -7829368);
            } else {
                messageView1.setText(message1);
                builder.append(message2);
                // In this branch boldArray must be non-null. Every entry is coloured red wherever
                // it occurs in message2.
                for(int i = 0; i < boldArray.length(); i++) {
                    AppUtils.setColorSpanByHex(builder, message2, boldArray.optString(i), "#ff0000");
                }
                // The postfix is appended as a separate 13sp run in its own colour, after the bold
                // colouring, so it is not affected by the bold entries.
                if(!TextValidator.isEmpty(message2Postfix)) {
                    builder.append(AppUtils.createStyledText(message2Postfix, 0, Color.parseColor("#ff1e1d"),
                            AppUtils.dpToPixels(activity.getResources(), 13)));
                }
            }
            messageView2.setText(builder);
        }
        String countText = AppUtils.formatWithCommas(String.valueOf(photoCount));
        // The remaining count is the next rank's total minus the user's own. For example, 120 −
        // 100 gives "20".
        String remainText = AppUtils.formatWithCommas(String.valueOf(nextRankCount - photoCount));
        String rankText = AppUtils.formatWithCommas(String.valueOf(photoRank));
        String nextRankText = AppUtils.formatWithCommas(String.valueOf(nextRank));
        Object[] formatArgs = new Object[2];
        formatArgs[0] = countText;
        formatArgs[1] = rankText;
        String rankHtml = String.format("<font color='#ff1e1d'>%s</font>\uc7a5 / <font color='#ff1e1d'>%s</font>\uc704", formatArgs);
        // With no photos, only the count is shown and the rank part is left out.
        String photoHtml = photoCount < 1 ? String.format("<font color='#ff1e1d'>%s</font>\uc7a5", countText) : rankHtml;
        String moreHtml = String.format("(<font color='#ff1e1d'>%s</font>\uc7a5\ub9cc \ub354 \ub3c4\uc640\uc8fc\uc2dc\uba74 <font color='#ff1e1d'>%s</font>\uc704\ub85c \uc0c1\uc2b9!)",
                remainText, nextRankText);
        rankView.setText(Html.fromHtml(photoHtml));
        rankMoreView.setText(Html.fromHtml(moreHtml));
        // The "more to next rank" line appears only for a rank below first place with at least one
        // photo.
        rankMoreView.setVisibility(photoRank > 1 && photoCount >= 1 ? 0 : 8);
        if(!updateMessage) {
            // Posted so the scroll runs after layout, when focusView.getBottom() has a real value.
            // The extra 160 px moves the view past the focus anchor.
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
        // rankInfo must be non-null. optString returns "" for absent keys, so the length checks
        // below keep the layout's default texts when the server sends nothing.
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
                // The first CS text's bold parts also take csBoldColor. The second CS text only
                // gets bold.
                AppUtils.setColorSpanByHex(csBuilder1, csText1, boldText, csBoldColor);
            }
        }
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
        footerView.findViewById(com.peldavio.someday.R.id.RL_bottom_cs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("from", position);
                ((MainActivity) activity).navigateToPage(39, args);
            }
        });
    }

    public static void dispatchBanner2Loaded(TodaySomeFragment fragment, TextRecord record) {
        fragment.onBanner2Loaded(record);
    }

    static int getLoadedCount(TodaySomeFragment fragment) {
        return fragment.loadedCount;
    }

    static void setFilterOpen(TodaySomeFragment fragment, boolean open) {
        fragment.filterOpen = open;
    }
}
