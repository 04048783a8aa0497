/*
 * Lists answer notifications fetched page by page from the notification/list_ask_answers endpoint,
 * under a header whose texts come from a text record loaded through the view model. loadNextPage
 * requests the current page, fills AnswerAdapter and advances the page. The adapter asks for more
 * when its last row is drawn, and the loading and endReached flags keep scroll-triggered loading
 * to one request at a time. A request sequence number lets only the newest response change state.
 * Tapping an unread row sends a read request whose AnswerReadCallback marks the item and opens it
 * through the parent NotificationFragment2, while read rows open at once.
 */
package app.notification;

import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.Logger;
import app.util.UserInfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import app.profile.BaseFragment2;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import app.text.TextRecord;

import span.CustomTypefaceSpan;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.SpanLinkMovementMethod;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;

import app.model.NotificationItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAskAnswersFragment extends BaseFragment2 {

    /**
     * The page number sent with the first request, and the value reloadList resets to.
     */
    private final int startPage = 1;
    AnswerAdapter adapter;
    private ListView listView;
    private View headerView;
    private int page = startPage;
    /**
     * endReached is set once a short page arrives. loading is set while a request is in flight,
     * and only the current request clears it.
     */
    private boolean endReached = false, loading = false;
    /**
     * Incremented for every request. A response whose captured number differs from it is stale and
     * is ignored.
     */
    private int requestSeq = 0;
    private SimpleDateFormat dateFormat, fullDateFormat;
    private int pageSize = 50;
    /**
     * Set from each list response and read by both buildHeader and the header button at click
     * time, so it picks the header text variant and the navigation target.
     */
    private boolean unansweredExist = false;
    private String registeredAt = "";
    /**
     * Stays null until the header text record has been parsed, and buildHeader waits for it.
     */
    private JSONObject answersJson;

    /**
     * Observer body: the first non-null record is parsed as JSON and the header is built.
     * Unparseable JSON leaves answersJson null, and the header is skipped.
     */
    private void onHeaderDataLoaded(LiveData<TextRecord> liveData, TextRecord record) {
        if (record == null) return;

        // Only the first delivered record is needed
        liveData.removeObservers(getViewLifecycleOwner());
        try {
            answersJson = new JSONObject(record.getValueText());
            buildHeader();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Entry point for scroll-triggered paging, reached each time the adapter draws its last row,
     * so repeated redraws send at most one request.
     */
    private void loadMoreIfIdle() {
        if (endReached || loading) return;
        loadNextPage();
    }

    /**
     * Observes text record 64, the only id buildHeader passes. getViewLifecycleOwner throws
     * IllegalStateException while no view exists, and then nothing is observed.
     */
    private void loadHeaderData(int headerId) {
        LiveData<TextRecord> liveData = viewModel.getTextRecord(headerId);
        try {
            liveData.observe(getViewLifecycleOwner(), data -> onHeaderDataLoaded(liveData, data));
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Hands the row's item and the shared extras bundle to the parent. A detached fragment does
     * nothing.
     */
    void openItem(int position) {
        if (getParentFragment() == null) return;
        ((NotificationFragment2) getParentFragment()).moveToSomewhere(position, extras, (NotificationItem) adapter.getItem(position));
    }

    /**
     * Read rows open directly. Unread rows first lower the app-wide notice count, tell the parent,
     * and then open only after the read request succeeds.
     */
    private void handleItemClick(int position) {
        NotificationItem item = (NotificationItem) adapter.getItem(position);
        if (item.read) {
            openItem(position);
            return;
        }

        app.noticeCount--;
        notifyRead(item.no);

        String endPoint = "notification/read";
        Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .readNotice(endPoint, UserInfo.stepCount, item.no);
        showLoadingDialog();
        call.enqueue(new AnswerReadCallback(this, activity, endPoint, item, position));
    }

    /**
     * Rebuilds the list header from answersJson and the latest unansweredExist and registeredAt
     * values. Until the header texts exist, this only starts loading them and returns.
     */
    private void buildHeader() {
        if (answersJson == null) {
            // Header texts are not loaded yet; build the header once they arrive
            loadHeaderData(64);
            return;
        }
        // The previous header is removed first, so repeated calls replace it instead of stacking
        // copies.
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }

        headerView = View.inflate(activity, R.layout.header_noti_ask_answers, null);
        LinearLayout rootLayout = headerView.findViewById(R.id.LL_cs_root);

        TextView txt1 = headerView.findViewById(R.id.ATV_cs_1);
        TextView txt2 = headerView.findViewById(R.id.ATV_cs_2);
        AnyTextView txt3 = headerView.findViewById(R.id.ATV_cs_3);
        AnyTextView textView4 = headerView.findViewById(R.id.ATV_cs_btn);

        Typeface boldTypeface = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);


        // Each branch reads its own key set. The unanswered variant also substitutes registeredAt
        // for every "_date_" in its text.
        JSONArray boldArr, colorArr;
        String c, text, btnStr;
        if (unansweredExist) {
            text = answersJson.optString("text_unanswered", "");
            boldArr = answersJson.optJSONArray("bold_arr_unanswered");
            colorArr = answersJson.optJSONArray("color_arr_unanswered");
            c = answersJson.optString("color_val");
            text = text.replaceAll("_date_", registeredAt);
            btnStr = answersJson.optString("btn_title_faq");
        } else {
            btnStr = answersJson.optString("btn_title");
            text = answersJson.optString("text");
            boldArr = answersJson.optJSONArray("text_bold_arr");
            colorArr = answersJson.optJSONArray("color_arr");
            c = answersJson.optString("color_val");
        }

        // At most three lines, one per header text view
        String[] strArr = text.split("\n", 3);
        // The split limit keeps any extra breaks in the last piece. For example, "a\nb\nc\nd"
        // gives "a", "b" and "c\nd", and the third view shows two lines.
        int i = 0;
        for (String str : strArr) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            if (boldArr != null)
                for (int j = 0; j < boldArr.length(); j++) {
                    // Only the first occurrence of each listed phrase is styled, because indexOf
                    // finds the first match. The contains check keeps indexOf from returning -1.
                    String a = boldArr.optString(j);
                    if (str.contains(a))
                        ssb.setSpan(new CustomTypefaceSpan("", boldTypeface), str.indexOf(a), str.indexOf(a) + a.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            if (colorArr != null)
                for (int j = 0; j < colorArr.length(); j++) {
                    String b = colorArr.optString(j);
                    if (str.contains(b))
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(c)), str.indexOf(b), str.indexOf(b) + b.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            // With fewer than three pieces, the later views keep their layout text, and txt3 is
            // made visible only when a third piece exists.
            if (i == 0) txt1.setText(ssb);
            else if (i == 1) txt2.setText(ssb);
            else if (i == 2) {
                txt3.setVisibility(View.VISIBLE);
                txt3.setText(ssb);
            }
            i++;
        }
        textView4.setText(btnStr);

        // The listener reads unansweredExist when tapped, not when the header was built.
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                if (unansweredExist) {
                    b.putInt("from", 41);
                    b.putInt("id_need_to_open", 30);
                    (((MainActivity) activity)).navigateToPage(38, b);
                } else {
                    b.putInt("from", pendingRequest);
                    (((MainActivity) activity)).navigateToPage(39, b);
                }
            }
        });

        listView.addHeaderView(headerView);
        // An empty list leaves the header alone on screen, so dividers are removed and the header
        // gets 50dp of top and 20dp of bottom padding.
        if (adapter.getCount() == 0) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
            rootLayout.setPadding(0, ScreenUtils.dpToPx(activity, 50.0F), 0, ScreenUtils.dpToPx(activity, 20.0F));
        }
    }

    /**
     * Forwards a read event to the parent. Without a parent, nothing happens.
     */
    private void notifyRead(int pos) {
        if (getParentFragment() == null) return;
        ((NotificationFragment2) getParentFragment()).handleAlertRead(1, 0, pos);
    }

    /**
     * Registers under key 1 with the parent; onDestroy removes the same entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() == null) return;
        ((NotificationFragment2) getParentFragment()).addFragment(1, this);
    }

    /**
     * Always empty here; passed on unchanged with every opened item.
     */
    private Bundle extras = new Bundle();

    /** Loads the list again from the first page (its response replaces the rows). */
    void reloadList() {
        // The loading flag is not checked here, so a reload can start while a request is in
        // flight. The new sequence number then makes the older response ignored.
        page = startPage;
        endReached = false;
        loadNextPage();
    }

    void loadNextPage() {
        loading = true;
        // Captured by the callback below to detect responses overtaken by a later request.
        final int seq = ++requestSeq;

        String endPoint = "notification/list_ask_answers";
        Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .getUserList(endPoint, UserInfo.stepCount, String.valueOf(UserInfo.genderCode), String.valueOf(page), String.valueOf(pageSize));
        showLoadingDialog();
        call.enqueue(new ApiCallback(activity, endPoint) {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartLoad();
                // A stale failure leaves loading as the newer request set it.
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartLoad();
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONArray array = json.getJSONArray("list_datas");

                    // A first-page response replaces the rows, whether it comes from the initial
                    // load or from reloadList.
                    if (page == 1)
                        adapter.clear();
                    unansweredExist = json.optBoolean("unanswered_exist");
                    registeredAt = json.optString("registered_at");

                    // getInt on "no", "type" or "sender_no" throws when a key is missing. Parsing
                    // then stops, rows added so far stay, and loading remains set.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        NotificationItem n = new NotificationItem();
                        n.no = obj.getInt("no");
                        n.type = obj.getInt("type");
                        n.senderNo = obj.getInt("sender_no");
                        n.nickname = obj.optString("nickname");
                        n.photoUrl = obj.optString("photo_url");
                        n.content = obj.optString("content", "");
                        n.linkUrl = obj.optString("link_url");
                        // Only the value 1 counts as read, and a missing key counts as unread.
                        n.read = obj.optInt("is_read", 0) == 1;
                        n.grade = obj.optString("grade", "");
                        n.joinState = obj.optString("join_state", "");
                        n.admYn = obj.optString("admYN");
                        n.matNo = obj.optLong("mat_no", 0L);
                        n.photoIsPublic = obj.optString("photo_is_public", "0");

                        // An unparseable or missing reg_date leaves regDate null, which shows as
                        // an empty date and never gets the new-item highlight.
                        try {
                            n.regDate = fullDateFormat.parse(obj.optString("reg_date"));
                        } catch (ParseException e) {
                            n.regDate = null;
                            e.printStackTrace();
                        }
                        adapter.add(n);
                    }

                    adapter.notifyDataSetChanged();
                    loading = false;
                    // The page advances only on success, so after a failure the next attempt asks
                    // for the same page.
                    page++;

                    // A short page means there is nothing more to load
                    if (array.length() < pageSize)
                        endReached = true;

                    // The header is built only when unanswered answers exist or the list is still
                    // empty. buildHeader removes any earlier header first.
                    if (unansweredExist || adapter.getCount() <= 0)
                        buildHeader();
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Marks every loaded item with the given number as read without notifying the adapter, so rows
     * change colour when next drawn.
     */
    void markAnswered(int no) {
        for (int i = 0; i < adapter.getCount(); i++) {
            NotificationItem item = (NotificationItem) adapter.getItem(i);
            if (item == null)
                continue;
            if (no == item.no)
                item.read = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_noti_ask_answers, container, false);
        super.initView(rootView, inflater, container);
        screenName = "NotificationFrag";
        // Both formats must exist before any response is parsed or any row is bound. The short one
        // is used for display, the full one for parsing reg_date.
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getParentFragment() == null) return;
        ((NotificationFragment2) getParentFragment()).removeFragment(1, this);
    }

    @Override
    public void onViewInit(View v) {
        listView = (ListView) v.findViewById(R.id.listView);
        // Starts empty. Rows arrive only through loadNextPage.
        adapter = new AnswerAdapter(app, new ArrayList<>());
        listView.setAdapter(adapter);
    }

    /**
     * Raw ArrayAdapter with resource id 0, because getView inflates item_notification itself.
     */
    public class AnswerAdapter extends ArrayAdapter {
        public AnswerAdapter(Context context, List notificationItems) {
            super(context, 0, notificationItems);
        }

        boolean isLastPosition(int position) {
            return position == getCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnswerViewHolder viewHolder;
            // Recycled rows reuse their holder, and bind then updates its position, overwriting
            // the one given at creation.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_notification, parent, false);
                viewHolder = new AnswerViewHolder(convertView, position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AnswerViewHolder) convertView.getTag();
            }
            viewHolder.bind(position);

            // Reaching the last row triggers loading of the next page
            if (isLastPosition(position)) {
                loadMoreIfIdle();
            }

            return convertView;
        }

        /**
         * One holder per row view. Its click target is the ib_background view, and it acts on the
         * position from the latest bind.
         */
        private class AnswerViewHolder implements View.OnClickListener {
            private View rowBackground;
            private CircleImageView photoView;
            private TextView contentView, dateView;
            private int position;
            private AnyTextView typeView;

            AnswerViewHolder(View itemView, int position) {
                rowBackground = itemView.findViewById(R.id.rly_background);
                photoView = itemView.findViewById(R.id.iv_photo);
                contentView = itemView.findViewById(R.id.tv_content);
                dateView = itemView.findViewById(R.id.tv_date);
                typeView = itemView.findViewById(R.id.ATV_type);

                View itemButtonView = itemView.findViewById(R.id.ib_background);
                itemButtonView.setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                NotificationItem item = (NotificationItem) adapter.getItem(position);

                // Unread rows get the tinted background, and read rows get the plain one.
                if (!item.read) {
                    rowBackground.setBackgroundColor(Color.parseColor("#E7F3FF"));
                } else {
                    rowBackground.setBackgroundColor(Color.parseColor("#FBFAFA"));
                }

                typeView.setBackgroundColor(ContextCompat.getColor(activity, R.color.notification_type_7));
                typeView.setText("1:1 문의 답변");
                typeView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);

                // Without links, the movement method is cleared so a recycled row does not keep
                // link handling from its earlier content.
                SpannableString ss = TextValidator.linkifyText(activity, item.content, null);
                if (ss == null) {
                    contentView.setText(item.content);
                    contentView.setMovementMethod(null);
                } else {
                    contentView.setText(ss, TextView.BufferType.SPANNABLE);
                    contentView.setMovementMethod(SpanLinkMovementMethod.getInstance());
                }

                String dateStr = item.regDate == null ? "" : dateFormat.format(item.regDate);
                dateView.setText(dateStr);

                // Only an unread item with a regDate no older than one day gets the bold date in
                // #C20049; every other case uses grey. For example, an unread item from an hour
                // ago is highlighted, but one from two days ago is not.
                if (!item.read) {
                    if (item.regDate != null && !TextValidator.isOlderThanOneDay(item.regDate)) {
                        Typeface typeface = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);
                        SpannableStringBuilder ssb = new SpannableStringBuilder(dateStr);
                        ssb.setSpan(new CustomTypefaceSpan("", typeface), 0, dateStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        dateView.setText(ssb);
                        dateView.setTextColor(Color.parseColor("#C20049"));
                    } else {
                        dateView.setTextColor(Color.parseColor("#a3a3a3"));
                    }
                } else {
                    dateView.setTextColor(Color.parseColor("#a3a3a3"));
                }
            }

            @Override
            public void onClick(View v) {
                // Guards against a missing item before handling the tap.
                if (adapter.getItem(position) != null) {
                    handleItemClick(position);
                }
            }
        }
    }
}
