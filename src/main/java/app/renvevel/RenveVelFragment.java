/*
 * Shows the user's owned store items as a list of rows and, optionally, a review guide header
 * above them. onViewInit starts with an empty adapter and asks app.loadStoreItems to report back
 * on the main thread; a message with what 0 triggers refreshItemList, which pairs each entry of
 * UserInfo.dateRanges with a store item and adds one Item per match. ItemAdapter binds each row's
 * icon, title, date range, action label and free badge, and its view holder turns row and badge
 * taps into page navigation, a redirect request or a dialog. setReviewGuide builds the guide
 * header once from JSON; its buttons record picks in the shared AppState.wordList through
 * selectReview, and updateReviewButtons later checks that list for all of "3", "4" and "5" before
 * restyling the header and calling the parent BuyTabFragment.
 */
package app.renvevel;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import model.OwnedItem;
import model.StoreItem;
import app.profile.BaseFragment2;
import app.util.AppState;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.UserInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own onClick does nothing, so taps are handled by ReviewClickListener for the guide header
 * and by ItemViewHolder for the rows.
 */
public class RenveVelFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Set in onViewInit; setReviewGuide and refreshItemList add or remove header views on it, so
     * both need onViewInit to have run first.
     */
    public ListView listView;
    /**
     * Stays null until onViewInit; refreshItemList returns early while it is null, so a refresh
     * before the view exists does nothing.
     */
    private ItemAdapter adapter;

    /**
     * Empty-state header; it is non-null exactly while attached to listView, which lets
     * refreshItemList add it at most once and know when to remove it.
     */
    private View noItemView = null;

    /**
     * Last JSON given to setReviewGuide; updateReviewButtons reads text4_2 from it.
     */
    private JSONObject reviewData;
    private AnyTextView reviewText4;
    private AnyButton reviewButton3;
    private AnyButton reviewButton4;
    private AnyButton reviewButton5;
    private AnyButton reviewButton6;

    /**
     * Inflated by the first setReviewGuide call; its null check gates both building the header and
     * updateReviewButtons.
     */
    private View reviewGuideView = null;
    /**
     * Copy of setReviewGuide's hasReward; while it is true, selectReview records nothing.
     */
    private boolean showGain = false;
    /**
     * Copy of setReviewGuide's show; selectReview records picks only while it is true.
     */
    private boolean showGuide = false;

    /**
     * Inflates fragment_product_own and hands the root to BaseFragment2.initView before setting
     * screenName.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_own, container, false);
        super.initView(rootView, inflater, container);

        Logger.logError("onCreateView RenveVelFrag");
        this.screenName = "RenveVelFrag";
        return rootView;
    }

    @Override
    public void onViewInit(View view) {
        List<Item> list = new ArrayList<>();
        adapter = new ItemAdapter(activity, list);
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        adapter.clear();
        // The adapter starts empty. Rows are added only by refreshItemList, once the store items are in.
        app.loadStoreItems(activity, new Handler(Looper.getMainLooper()) {
            // The Handler is bound to the main looper, so handleMessage, and with it
            // refreshItemList's adapter and header changes, runs on the UI thread whatever thread
            // loadStoreItems reports from.
            @Override
            public void handleMessage(Message msg) {
                // Only what == 0 refreshes; any other value leaves the list empty.
                if (msg.what == 0) refreshItemList();
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Promotes the review guide once buttons 3, 4 and 5 have all been picked, in any order: it
     * needs the header to exist, AppState.wordList to hold "3", "4" and "5", and the parent to be
     * a BuyTabFragment; otherwise nothing changes. The list is static state filled by
     * selectReview, so picks recorded earlier count here.
     */
    void updateReviewButtons() {
        if (reviewGuideView != null) {
            if (AppState.wordList != null) {
                if (AppState.wordList.contains("3") && AppState.wordList.contains("4") && AppState.wordList.contains("5")) {
                    if (getParentFragment() instanceof BuyTabFragment) {
                        reviewButton3.setBackgroundColor(ContextCompat.getColor(activity, R.color.pass_purple));
                        reviewButton4.setBackgroundColor(ContextCompat.getColor(activity, R.color.pink_d2));
                        reviewButton5.setBackgroundColor(ContextCompat.getColor(activity, R.color.someday_blue));

                        //change reviewText4
                        if (reviewData != null) {
                            // Puts text4_2 in as plain text, without the bold spans or the icon
                            // that setReviewGuide applies on its reward path.
                            reviewText4.setText(reviewData.optString("text4_2"));
                        }
                        // The same button and divider that setReviewGuide shows when hasReward is
                        // true.
                        reviewButton6.setVisibility(View.VISIBLE);
                        reviewGuideView.findViewById(R.id.view_divider_2).setVisibility(View.VISIBLE);
                        ((BuyTabFragment) getParentFragment()).requestReward();
                    }
                }
            }
        }
    }

    /**
     * Routes taps on the six guide buttons by view id; buttons 3, 4 and 5 first pass their code to
     * selectReview, so the pick is recorded before the page changes, while 1, 2 and 6 record
     * nothing.
     */
    private class ReviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ABtn_review_1) {
                Context context = activity;
                Intent intent = new Intent(context, CoupleReviewContainer.class);
                startActivity(intent);
            } else if (view.getId() == R.id.ABtn_review_2) {
                // Each navigation bundle carries pendingRequest under "from" and, for buttons 2 to
                // 4, a target id under "id_need_to_open" for the page being opened.
                Bundle args = new Bundle();
                args.putInt("from", pendingRequest);
                args.putInt("id_need_to_open", 69);
                ((MainActivity) activity).navigateToPage(37, args);
            } else if (view.getId() == R.id.ABtn_review_3) {
                selectReview(view, "3");
                Bundle args = new Bundle();
                args.putInt("from", pendingRequest);
                args.putInt("id_need_to_open", 43);
                ((MainActivity) activity).navigateToPage(38, args);
            } else if (view.getId() == R.id.ABtn_review_4) {
                selectReview(view, "4");
                Bundle args = new Bundle();
                args.putInt("from", pendingRequest);
                args.putInt("id_need_to_open", 37);
                ((MainActivity) activity).navigateToPage(38, args);
            } else if (view.getId() == R.id.ABtn_review_5) {
                selectReview(view, "5");
                Bundle args = new Bundle();
                args.putInt("from", pendingRequest);
                // Button 5 goes through navigateTo instead of MainActivity.navigateToPage and
                // sends no target id.
                navigateTo(39, args);
            } else if (view.getId() == R.id.ABtn_review_6) {
                // Button 6 acts only when the parent is a BuyTabFragment; it logs with 79 and then
                // asks the parent for the "USE_REVIEW" popup.
                if (getParentFragment() instanceof BuyTabFragment) {
                    BuyTabFragment targetFragment = (BuyTabFragment) getParentFragment();
                    targetFragment.logReviewButton(79);
                    targetFragment.loadReviewPopup("USE_REVIEW");
                }
            }
        }
    }

    /**
     * Row model filled by refreshItemList from one OwnedItem; free, usable and recommended are
     * private and reached only through the static helpers below.
     */
    public static class Item {
        public String title;
        public String description;
        public String code;
        public String freeMessage;
        public Date startDate;
        public Date endDate;
        /**
         * hasFreeEvent and freeEventId pick the free badge's text and what a tap on it does; a
         * freeEventId above 0 wins over hasFreeEvent in both bind and onClick.
         */
        public boolean hasFreeEvent;
        public int freeEventId;
        private boolean free;
        private boolean usable;
        private boolean recommended;

        static boolean isFree(Item item) {
            return item.free;
        }

        static void setFree(Item item, boolean free) {
            item.free = free;
        }

        static void setUsable(Item item, boolean usable) {
            item.usable = usable;
        }

        static void setRecommended(Item item, boolean recommended) {
            item.recommended = recommended;
        }
    }

    /**
     * Raw ArrayAdapter over Item rows, so getItem returns Object and callers cast to Item;
     * resource id 0 is passed because getView inflates item_own_item itself.
     */
    public class ItemAdapter extends ArrayAdapter {

        public ItemAdapter(Context context, List<Item> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewHolder viewHolder;
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_own_item, parent, false);
                // The holder is made once per inflated row and kept in its tag; recycled rows
                // reuse it, and bind sets each widget again for the new position.
                viewHolder = new ItemViewHolder(convertView, position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            viewHolder.bind(position);
            return convertView;
        }

        /**
         * One holder per row view, which also listens for taps on the row body and the free badge.
         * A recycled view can move to another position, so onClick reads the position from the
         * tapped view's tag, which bind refreshes, rather than from when the holder was made.
         */
        private class ItemViewHolder implements View.OnClickListener {
            private ImageView iconView;
            private TextView nameText;
            private TextView detailText;
            private RelativeLayout rootLayout;
            private LinearLayout contentLayout;
            private AnyTextView freeButtonText;
            private AnyTextView useText;
            /**
             * Updated by bind; onClick relies on the view tags instead.
             */
            private int position;

            public ItemViewHolder(View view, int position) {
                iconView = view.findViewById(R.id.iv_icon);
                nameText = view.findViewById(R.id.tv_name);
                detailText = view.findViewById(R.id.tv_detail);
                rootLayout = view.findViewById(R.id.RL_container);
                contentLayout = view.findViewById(R.id.LL_container);
                freeButtonText = view.findViewById(R.id.ATV_free);
                useText = view.findViewById(R.id.ATV_use);

                // Only the body listener is fixed here; the badge listener is set or cleared per
                // row in bind.
                contentLayout.setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                Item item = (Item) getItem(position);
                // Both tags hold the current adapter position and are read back in onClick.
                contentLayout.setTag(position);
                freeButtonText.setTag(position);

                iconView.setImageResource(app.getIconResId(item.code));
                nameText.setText(item.title);

                // The two titles compared here end with two spaces, so only an exact match,
                // padding included, gets a "+" appended; other titles are shown as they are.
                if ("오늘의 썸  ".equals(item.title) || "매력지수 TOP  ".equals(item.title)) {
                    nameText.setText(item.title + "+");
                } else {
                    nameText.setText(item.title);
                }
                // Rows without startDate get an empty detail line; rows with one have endDate read
                // as well.
                if (item.startDate != null) {
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTimeInMillis(item.startDate.getTime());

                    Calendar endCal = Calendar.getInstance();
                    endCal.setTimeInMillis(item.endDate.getTime());

                    // Calendar.MONTH is zero-based, hence the +1; the format gives year.month.day
                    // with month and day padded to two digits, so month index 0 and day 5 print as
                    // 01.05 after the year.
                    String startText = String.format("%d.%02d.%02d", startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH));
                    String endText = String.format("%d.%02d.%02d", endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH));
                    // When both dates fall in the same year the year is dropped and each end shows
                    // only month.day.
                    if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) {
                        startText = String.format("%02d.%02d", startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH));
                        endText = String.format("%02d.%02d", endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH));
                    }
                    // Any code containing "30" or "90" anywhere gets the available_using_date
                    // label; every other code gets expiration_date.
                    if (item.code.contains("30") || item.code.contains("90")) { //기간제
                        detailText.setText(getString(R.string.available_using_date) + " : " + startText + " ~ " + endText);
                    } else {
                        detailText.setText(getString(R.string.expiration_date) + " : " + startText + " ~ " + endText);
                    }
                } else {
                    detailText.setText("");
                }

                // Chosen by substring, first match wins: codes with today_some or charm_point_top
                // get the first label, and my_charm_point_30_day does not contain charm_point_top,
                // so it reaches its own branch. Codes matching none hide the label.
                if (item.code.contains("today_some") || item.code.contains("charm_point_top")) {
                    useText.setText("사용하기");
                    useText.setVisibility(View.VISIBLE);
                } else if (item.code.contains("my_charm_point_30_day")) {
                    useText.setText("확인하기");
                    useText.setVisibility(View.VISIBLE);
                } else if (item.code.contains("ideal_type_setting_30_day")) {
                    useText.setText("설정하기");
                    useText.setVisibility(View.VISIBLE);
                } else if (item.code.contains("power_search_")) {
                    useText.setText("사용하기");
                    useText.setVisibility(View.VISIBLE);
                } else {
                    useText.setVisibility(View.GONE);
                }

                // The casts assume the row root sits in an AbsListView and the content layout in a
                // RelativeLayout, as item_own_item lays them out.
                AbsListView.LayoutParams rootParams = (AbsListView.LayoutParams) rootLayout.getLayoutParams();
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                Logger.logError("free : " + Item.isFree(item));
                // Clears any listener left from the row this view showed before, so only the
                // branches below that set one make the badge tappable.
                freeButtonText.setOnClickListener(null);
                if (Item.isFree(item)) {
                    freeButtonText.setVisibility(View.VISIBLE);
                    // Badge order for free items: freeEventId above 0, then hasFreeEvent, both
                    // with the event text and tappable; then like_30_day (tappable), like_90_day
                    // (text only), a non-empty freeMessage (text only), else hidden. Items that
                    // are not free always hide it.
                    if (item.freeEventId > 0) {
                        freeButtonText.setText(R.string.item_is_free_event);
                        freeButtonText.setOnClickListener(this);
                    } else if (item.hasFreeEvent) {
                        freeButtonText.setText(R.string.item_is_free_event);
                        freeButtonText.setOnClickListener(this);
                    } else {
                        if (item.code.equals("like_30_day")) {
                            freeButtonText.setText(R.string.item_is_free);
                            freeButtonText.setOnClickListener(this);
                        } else if (item.code.equals("like_90_day")) {
                            freeButtonText.setText(R.string.item_is_free_simple);
                        } else if (!item.freeMessage.isEmpty()) {
                            freeButtonText.setVisibility(View.VISIBLE);
                            freeButtonText.setText(item.freeMessage);
                        } else {
                            freeButtonText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    freeButtonText.setVisibility(View.GONE);
                }

                // Heights are reset on every bind, 100.5 dp for the root and 100 dp for the
                // content, converted to pixels by ScreenUtils.dpToPx.
                rootParams.height = ScreenUtils.dpToPx(activity, 100.5f);
                contentParams.height = ScreenUtils.dpToPx(activity, 100f);

                rootLayout.setLayoutParams(rootParams);
                contentLayout.setLayoutParams(contentParams);
            }

            @Override
            public void onClick(View view) {
                // Badge taps reach here only where bind set the listener, that is the two event
                // cases and like_30_day, so the last else serves like_30_day and opens page 37
                // with id 51.
                if (view.getId() == R.id.ATV_free) {
                    int position = (int) view.getTag();
                    Item item = (Item) getItem(position);

                    if (item.freeEventId > 0) {
                        Bundle args = new Bundle();
                        args.putInt("from", pendingRequest);
                        args.putInt("id_need_to_open", item.freeEventId);
                        ((MainActivity) activity).navigateToPage(38, args);
                    } else {
                        if (item.hasFreeEvent) {
                            // hasFreeEvent without an event id sends the fixed redirect built by
                            // sendRedirectRequest.
                            sendRedirectRequest();
                        } else {
                            Bundle args = new Bundle();
                            args.putInt("from", pendingRequest);
                            args.putInt("id_need_to_open", 51);
                            ((MainActivity) getContext()).navigateToPage(37, args);
                        }
                    }

                } else if (view.getId() == R.id.LL_container) {
                    // Row body taps; codes are checked by substring in this order, and a code
                    // matching none is only logged.
                    int position = (int) view.getTag();
                    Item item = (Item) getItem(position);
                    Logger.logError(item.code);
                    if (item.code.contains("my_charm_point_30_day")) {
                        Bundle args = new Bundle();
                        args.putInt("from", pendingRequest);
                        args.putInt("next_frg_id", 23);
                        // The two 30-day items open page 11 with a next_frg_id for the follow-up
                        // screen, while power_search_ opens page 2 with 202.
                        navigateTo(11, args);
                    } else if (item.code.contains("ideal_type_setting_30_day")) {
                        Bundle args = new Bundle();
                        args.putInt("from", pendingRequest);
                        args.putInt("next_frg_id", 17);
                        navigateTo(11, args);
                    } else if (item.code.contains("power_search_")) {
                        Bundle args = new Bundle();
                        args.putInt("from", pendingRequest);
                        args.putInt("next_frg_id", 202);
                        navigateTo(2, args);
                    } else if (item.code.contains("today_some") || item.code.contains("charm_point_top")) {
                        //시간 체크하고, 낮 12시 이전에는 팝업 띄우기
                        final Calendar cal = Calendar.getInstance();
                        // Time is packed as hour*100+minute, so 11:45 gives 1145 and 12:00 gives
                        // 1200; values below 1200 show the non-cancelable notice with only an OK
                        // button, later times ask for confirmation.
                        int timeNow = (cal.get(Calendar.HOUR_OF_DAY) * 100) + cal.get(Calendar.MINUTE);
                        if (timeNow > 0 && timeNow < 1200) {
                            new CustomDialog.Builder(activity)
                                    .contentColor(ContextCompat.getColor(activity,
                                            R.color.text_black_4))
                                    .content("해당 아이템을 지금 사용해서 소개가 되면 다음 낮 12시에 바로 마감이 됩니다.\n\n다음 낮 12시 이후에 사용해 주세요.")
                                    .positiveText("확인")
                                    .cancelable(false)
                                    .show();
                        } else {
                            // Only the positive button acts; cancel closes the dialog with nothing
                            // changed.
                            new CustomDialog.Builder(activity)
                                    .contentColor(ContextCompat.getColor(activity,
                                            R.color.text_black_4))
                                    .contentRes(R.string.areYouGoingToUseRightAway)
                                    .positiveTextRes(R.string.confirm)
                                    .onPositive(new CustomDialog.ButtonListener() {
                                        @Override
                                        public void onClick(
                                                CustomDialog dialog,
                                                DialogAction which) {
                                            MainActivity main = (MainActivity) activity;
                                            if (main != null) {
                                                if (item.code.contains("today_some")) {
                                                    // The exact code sets the count: today_some_x_10
                                                    // gives 10, today_some_x_5 gives 5, today_some gives
                                                    // 1; any other code containing today_some stays at 0
                                                    // and nothing happens.
                                                    int todaySomeCharge = 0;
                                                    if (item.code.equals("today_some_x_10")) todaySomeCharge = 10;
                                                    else if (item.code.equals("today_some_x_5")) todaySomeCharge = 5;
                                                    else if (item.code.equals("today_some")) todaySomeCharge = 1;

                                                    if (todaySomeCharge > 0) {
                                                        // The count goes into a static field on MainActivity
                                                        // before page 2 is opened with an empty bundle, so
                                                        // it is already stored when that page opens.
                                                        MainActivity.todaySomeCharge = todaySomeCharge;
                                                        Bundle args = new Bundle();
                                                        main.navigateToPage(2, args);
                                                    }
                                                } else if (item.code.contains("charm_point_top")) {
                                                    int charmPointCharge = 0;
                                                    // Same pattern for charm_point_top: 1 for the plain
                                                    // code, 5 for charm_point_top_x_5, and no action for
                                                    // other variants.
                                                    if (item.code.equals("charm_point_top")) charmPointCharge = 1;
                                                    else if (item.code.equals("charm_point_top_x_5")) charmPointCharge = 5;

                                                    if (charmPointCharge > 0) {
                                                        MainActivity.charmPointCharge = charmPointCharge;
                                                        Bundle args = new Bundle();
                                                        main.navigateToPage(2, args);
                                                    }
                                                }
                                            }
                                        }
                                    })
                                    .negativeTextRes(R.string.cancel)
                                    .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fixed redirect object with redirect_to 70 and redirect_to_detail 60 and passes it,
     * with pendingRequest and UserInfo.genderCode, to ScreenUtils.navigateByRedirect; a
     * JSONException is only printed and the redirect is still sent with whatever was put.
     */
    private void sendRedirectRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("redirect_to", 70);
            object.put("redirect_to_detail", 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ScreenUtils.navigateByRedirect(activity, pendingRequest, object, UserInfo.genderCode, null);
    }

    /**
     * Stores show, json and hasReward on every call but builds and fills the header only on the
     * first; later calls change selectReview's gating and updateReviewButtons' text source without
     * re-rendering. It needs listView from onViewInit, and json must be non-null on the first call
     * since it is read directly.
     */
    void setReviewGuide(boolean show, JSONObject json, boolean hasReward) {
        showGuide = show;
        reviewData = json;
        showGain = hasReward;
        if (reviewGuideView == null) {
            reviewGuideView = View.inflate(activity, R.layout.usage_review_guide, null);
            // The header is added to listView once and this file never removes it.
            listView.addHeaderView(reviewGuideView);
            AnyTextView text1 = reviewGuideView.findViewById(R.id.ATV_review_1);
            AnyTextView text2 = reviewGuideView.findViewById(R.id.ATV_review_2);
            AnyTextView text3 = reviewGuideView.findViewById(R.id.ATV_review_3);
            View spaceView1 = reviewGuideView.findViewById(R.id.view_space_1);
            reviewText4 = reviewGuideView.findViewById(R.id.ATV_review_4);
            AnyButton button1 = reviewGuideView.findViewById(R.id.ABtn_review_1);
            AnyButton button2 = reviewGuideView.findViewById(R.id.ABtn_review_2);
            reviewButton3 = reviewGuideView.findViewById(R.id.ABtn_review_3);
            View spaceView2 = reviewGuideView.findViewById(R.id.view_space_2);
            reviewButton4 = reviewGuideView.findViewById(R.id.ABtn_review_4);
            reviewButton5 = reviewGuideView.findViewById(R.id.ABtn_review_5);
            reviewButton6 = reviewGuideView.findViewById(R.id.ABtn_review_6);

            // One listener serves all six buttons and tells them apart by view id.
            ReviewClickListener reviewClickListener = new ReviewClickListener();
            button1.setOnClickListener(reviewClickListener);
            button2.setOnClickListener(reviewClickListener);
            reviewButton3.setOnClickListener(reviewClickListener);
            reviewButton4.setOnClickListener(reviewClickListener);
            reviewButton5.setOnClickListener(reviewClickListener);
            reviewButton6.setOnClickListener(reviewClickListener);

            //set text
            String str1 = json.optString("text1");
            // optString and optJSONArray do not throw on a missing key, and a missing bold array
            // leaves its text plain.
            String str2 = json.optString("text2");
            String str3 = json.optString("text3");
            String str4 = json.optString("text4");
            String str4_2 = json.optString("text4_2");
            String btn1 = json.optString("button1");
            String btn2 = json.optString("button2");
            String btn3 = json.optString("button3");
            String btn4 = json.optString("button4");
            String btn5 = json.optString("button5");
            String btn6 = json.optString("button6");
            text2.setText(str2);
            text3.setText(str3);

            JSONArray str1BoldArr = json.optJSONArray("text1_bold_arr");
            JSONArray str2BoldArr = json.optJSONArray("text2_bold_arr");
            JSONArray str3BoldArr = json.optJSONArray("text3_bold_arr");
            JSONArray str4BoldArr = json.optJSONArray("text4_bold_arr");
            JSONArray str4_2BoldArr = json.optJSONArray("text4_2_bold_arr");
            JSONArray btn3BoldArr = json.optJSONArray("button3_bold_arr");
            JSONArray btn4BoldArr = json.optJSONArray("button4_bold_arr");
            JSONArray btn5BoldArr = json.optJSONArray("button5_bold_arr");
            JSONArray btn6BoldArr = json.optJSONArray("button6_bold_arr");

            // For each text, every string in its bold array is passed to AppUtils.setFontSpan with
            // the full text and the bold style, so all spans build up on one
            // SpannableStringBuilder before it is set.
            SpannableStringBuilder strBuilder1 = new SpannableStringBuilder(str1);
            if (str1BoldArr != null) {
                for (int i = 0; i < str1BoldArr.length(); i++) {
                    String boldStr = str1BoldArr.optString(i);
                    AppUtils.setFontSpan(activity, strBuilder1, str1, boldStr, AppUtils.fontStyleBold);
                }
            }
            text1.setText(strBuilder1);

            SpannableStringBuilder strBuilder2 = new SpannableStringBuilder(str2);
            if (str2BoldArr != null) {
                for (int i = 0; i < str2BoldArr.length(); i++) {
                    String boldStr = str2BoldArr.optString(i);
                    AppUtils.setFontSpan(activity, strBuilder2, str2, boldStr, AppUtils.fontStyleBold);
                }
            }
            text2.setText(strBuilder2);

            SpannableStringBuilder strBuilder3 = new SpannableStringBuilder(str3);
            if (str3BoldArr != null) {
                for (int i = 0; i < str3BoldArr.length(); i++) {
                    String boldStr = str3BoldArr.optString(i);
                    AppUtils.setFontSpan(activity, strBuilder3, str3, boldStr, AppUtils.fontStyleBold);
                }
            }
            text3.setText(strBuilder3);

            SpannableStringBuilder strBuilder4;
            // hasReward picks text4_2 and its bold array over text4.
            if (hasReward) {
                strBuilder4 = new SpannableStringBuilder(str4_2);
                if (str4_2BoldArr != null) {
                    for (int i = 0; i < str4_2BoldArr.length(); i++) {
                        String boldStr = str4_2BoldArr.optString(i);
                        AppUtils.setFontSpan(activity, strBuilder4, str4_2, boldStr, AppUtils.fontStyleBold);
                    }
                }
                Drawable draw = ContextCompat.getDrawable(activity, R.drawable.ic_gain100);
                draw.setBounds(0, 0, ScreenUtils.dpToPx(activity, 15), ScreenUtils.dpToPx(activity, 15));
                ImageSpan imageSpan = new ImageSpan(draw);
                // The ImageSpan covers index 0 to 1, so the first character of text4_2 is drawn as
                // the 15 dp ic_gain100 icon; text4_2 needs at least one character or setSpan
                // throws.
                strBuilder4.setSpan(imageSpan, 0, 1, 0);
            } else {
                strBuilder4 = new SpannableStringBuilder(str4);
                if (str4BoldArr != null) {
                    for (int i = 0; i < str4BoldArr.length(); i++) {
                        String boldStr = str4BoldArr.optString(i);
                        AppUtils.setFontSpan(activity, strBuilder4, str4, boldStr, AppUtils.fontStyleBold);
                    }
                }
            }
            reviewText4.setText(strBuilder4);

            button1.setText(btn1);
            button2.setText(btn2);
            // Buttons 1 and 2 get plain text; buttons 3 to 6 go through the same bolding loop.
            SpannableStringBuilder btnBuilder3 = new SpannableStringBuilder(btn3);
            if (btn3BoldArr != null) {
                for (int i = 0; i < btn3BoldArr.length(); i++) {
                    String boldStr = btn3BoldArr.optString(i);
                    AppUtils.setFontSpan(activity, btnBuilder3, btn3, boldStr, AppUtils.fontStyleBold);
                }
            }
            reviewButton3.setText(btnBuilder3);

            SpannableStringBuilder btnBuilder4 = new SpannableStringBuilder(btn4);
            if (btn4BoldArr != null) {
                for (int i = 0; i < btn4BoldArr.length(); i++) {
                    String boldStr = btn4BoldArr.optString(i);
                    AppUtils.setFontSpan(activity, btnBuilder4, btn4, boldStr, AppUtils.fontStyleBold);
                }
            }
            reviewButton4.setText(btnBuilder4);

            SpannableStringBuilder btnBuilder5 = new SpannableStringBuilder(btn5);
            if (btn5BoldArr != null) {
                for (int i = 0; i < btn5BoldArr.length(); i++) {
                    String boldStr = btn5BoldArr.optString(i);
                    AppUtils.setFontSpan(activity, btnBuilder5, btn5, boldStr, AppUtils.fontStyleBold);
                }
            }
            reviewButton5.setText(btnBuilder5);

            SpannableStringBuilder btnBuilder6 = new SpannableStringBuilder(btn6);
            if (btn6BoldArr != null) {
                for (int i = 0; i < btn6BoldArr.length(); i++) {
                    String boldStr = btn6BoldArr.optString(i);
                    AppUtils.setFontSpan(activity, btnBuilder6, btn6, boldStr, AppUtils.fontStyleBold );
                }
            }
            reviewButton6.setText(btnBuilder6);

            // When show is false nothing here changes visibility, so the layout's own defaults
            // stand.
            if (show) {
                reviewText4.setVisibility(View.VISIBLE);
                spaceView1.setVisibility(View.VISIBLE);
                reviewButton3.setVisibility(View.VISIBLE);
                spaceView2.setVisibility(View.GONE);

                // The reward case adds button 6 and its divider, the same pair updateReviewButtons
                // reveals later.
                if (hasReward) {
                    reviewButton6.setVisibility(View.VISIBLE);
                    reviewGuideView.findViewById(R.id.view_divider_2).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Records a guide pick only while the guide is shown and no reward is on offer; the code is
     * added to AppState.wordList at most once, creating the list if needed, and the tapped button
     * turns a fixed gray. Taps on 3, 4, 3, 5 leave the list holding "3", "4", "5".
     */
    private void selectReview(View v, String reviewCode) {
        if (!showGain) {
            if (showGuide) {
                if (AppState.wordList == null) {
                    AppState.wordList = new ArrayList<>();
                    AppState.wordList.add(reviewCode);
                } else if (!AppState.wordList.contains(reviewCode)) {
                    AppState.wordList.add(reviewCode);
                }
                v.setBackgroundColor(0xffb0b0b0);
            }
        }
    }

    /**
     * Rebuilds the rows from scratch: for each OwnedItem in UserInfo.dateRanges it scans
     * app.storeItems, stops at the first store sku that begins with the owned sku and adds one
     * Item; owned entries with no such store sku get no row.
     */
    void refreshItemList() {
        if (adapter == null) return;

        adapter.clear();
        for (int i = 0; i < UserInfo.dateRanges.size(); i++) {
            OwnedItem ownedItem = UserInfo.dateRanges.get(i);
            for (int j = 0; j < app.storeItems.size(); j++) {
                StoreItem storeItem = app.storeItems.get(j);
                // matches treats the owned sku as a regular expression followed by ".*", so the
                // whole store sku must begin with it; owned "like_30_day" matches store
                // "like_30_day" and any longer sku with that prefix, and regex characters in the
                // owned sku keep their regex meaning.
                if (storeItem.sku.matches((ownedItem.sku + ".*"))) {
                    Logger.logError("HHHH:" + ownedItem.sku + " " + storeItem.sku);
                    // The title comes from app.findStoreItem on the owned sku, not from the
                    // matched storeItem.
                    StoreItem iap = app.findStoreItem(ownedItem.sku);
                    Item item = new Item();
                    Logger.logError("free : " + ownedItem.free);
                    item.code = ownedItem.sku;
                    item.title = iap.name;
                    item.startDate = ownedItem.buyDate;
                    item.endDate = ownedItem.expirationDate;
                    Item.setFree(item, ownedItem.free);
                    item.freeMessage = ownedItem.freeText;
                    // male20sEvent feeds hasFreeEvent and faq feeds freeEventId, which together
                    // choose the badge in bind.
                    item.hasFreeEvent = ownedItem.male20sEvent;
                    item.freeEventId = ownedItem.faq;
                    Item.setUsable(item, ownedItem.valid);
                    item.description = ownedItem.description;
                    Item.setRecommended(item, ownedItem.recommended);
                    adapter.add(item);
                    // Stops the scan, so there is at most one row per owned item even when several
                    // store skus share the prefix.
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();

        // The empty state follows UserInfo.dateRanges rather than the number of rows added.
        if (UserInfo.dateRanges.size() > 0) {
            if (noItemView != null) {
                noItemView.setVisibility(View.GONE);
                listView.removeHeaderView(noItemView);
                noItemView = null;
            }
        } else {
            // Inflated and added only when absent, so repeated empty refreshes keep a single
            // header; once items exist it is removed and nulled above.
            if (noItemView == null) {
                noItemView = View.inflate(getContext(), R.layout.item_no_own_item, null);
                listView.addHeaderView(noItemView);
            }
            noItemView.setVisibility(View.VISIBLE);
        }
    }
}
