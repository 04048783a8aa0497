/*
 * Shows a paged list of report-answer notifications inside a parent notification fragment, which
 * it registers with on create and leaves on destroy. loadReportAnswers fetches pages from
 * "notification/list_report_answers". The adapter asks for the next page when its last row is
 * drawn, and a sequence counter drops responses from superseded requests. A header is built from
 * JSON text read through the view model, and it is added when a response reports unanswered items
 * or the list is empty. Tapping an unread row updates the notice count, informs the parent and
 * sends a read request whose callback opens the item, while read rows open at once.
 */
package app.notification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import app.model.NotificationItem;
import app.profile.BaseFragment2;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.text.TextRecord;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.SpanLinkMovementMethod;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReportFragment extends BaseFragment2 {

    private ListView listView;
    private View headerView;
    ReportAnswerAdapter adapter;
    /**
     * Parsed header text JSON; while it is null, populateHeader requests the text record instead
     * of building the header.
     */
    private JSONObject answerData;

    /**
     * Both values are overwritten by each accepted list response and choose the header text;
     * registeredAt fills the _date_ placeholder.
     */
    private boolean hasUnanswered = false;
    private String registeredAt = "";

    private final int tabType = 2;
    /**
     * pageNo is the next page to request and starts at 1. allLoaded is set when a page comes back
     * shorter than pageSize. loading blocks overlapping fetches from the scroll trigger.
     * requestSeq numbers each request so only the newest response is applied.
     */
    private int pageNo = 1;
    private boolean allLoaded = false;
    private boolean loading = false;
    private int pageSize = 50;
    private int requestSeq = 0;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTimeFormat;
    /**
     * Passed to the parent on every open; nothing in this class puts values into it.
     */
    private Bundle extras = new Bundle();

    /**
     * Null records are skipped and observation continues. The first non-null record removes the
     * observers so the header is built once per observation. If its value text is not valid JSON,
     * answerData stays as it was and no header is built.
     */
    private void onLoaded(LiveData liveData, TextRecord rec) {
        if (rec != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                answerData = new JSONObject(rec.getValueText());
                populateHeader();
            } catch (JSONException ignored) {}
        }
    }

    /**
     * Called when the adapter binds the last row; the guards keep repeated binds of that row from
     * starting duplicate requests or requesting past the final page.
     */
    private void loadMoreIfNeeded() {
        if (allLoaded) {
            return;
        }
        if (!loading) {
            loadReportAnswers();
        }
    }

    /**
     * getViewLifecycleOwner throws IllegalStateException when the fragment has no view; that
     * exception is swallowed here, so nothing is observed in that case.
     */
    private void observeData(int type) {
        LiveData liveData = viewModel.getTextRecord(type);
        try {
            liveData.observe(getViewLifecycleOwner(), value -> onLoaded(liveData, (TextRecord) value));
        } catch (IllegalStateException ignored) {}
    }

    void openNotification(int position) {
        // Does nothing when getParentFragment() returns null.
        if (getParentFragment() != null) {
            ((NotificationFragment2) getParentFragment()).moveToSomewhere(position, extras, (NotificationItem) adapter.getItem(position));
        }
    }

    /**
     * Read items open directly. For unread items the count and parent are updated before the
     * request is sent. The item only opens from ReadMarkCallback.onSuccess, so on failure it stays
     * unread and is not opened.
     */
    private void markReadAndOpen(int position) {
        NotificationItem item = (NotificationItem) adapter.getItem(position);
        if (item.read) {
            openNotification(position);
            return;
        }
        app.noticeCount--;
        notifyUnread(item.no);
        String path = "notification/read";
        Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class)).readNotice(path, UserInfo.stepCount, item.no);
        showLoadingDialog();
        call.enqueue(new ReadMarkCallback(this, activity, path, item, position));
    }

    /**
     * The header shows either the unanswered text, with the date substituted and colour spans, or
     * the plain text. That text is split into at most three lines, one for each info view, and the
     * header is added to the list again.
     */
    private void populateHeader() {
        // The header texts are loaded first; the header is built once they arrive
        if (answerData == null) {
            observeData(57);
            return;
        }
        // Each accepted page with unanswered items calls this again, so the old header is removed
        // first to keep only one.
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }
        headerView = View.inflate(activity, R.layout.header_noti_report_answers, null);
        ConstraintLayout container = (ConstraintLayout) headerView.findViewById(R.id.container);
        AnyTextView tvInfo1 = (AnyTextView) headerView.findViewById(R.id.ATV_empty_list_info_1);
        AnyTextView tvInfo2 = (AnyTextView) headerView.findViewById(R.id.ATV_empty_list_info_2);
        AnyTextView tvInfo3 = (AnyTextView) headerView.findViewById(R.id.ATV_empty_list_info_3);

        Typeface boldTypeface = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);
        String rawText;
        JSONArray boldArr;
        JSONArray colorArr = null;
        String colorVal = null;

        if (hasUnanswered) {
            rawText = answerData.optString("text_unanswered_2", "");
            boldArr = answerData.optJSONArray("bold_arr_unanswered_2");
            colorArr = answerData.optJSONArray("color_arr");
            colorVal = answerData.optString("color_val");
            // Every occurrence of _date_ is replaced by the registered_at string from the latest
            // response.
            rawText = rawText.replaceAll("_date_", registeredAt);
        } else {
            rawText = answerData.optString("text", "");
            boldArr = answerData.optJSONArray("bold_arr");
        }

        // The limit of 3 keeps any further newlines inside the third part; for example,
        // "a\nb\nc\nd" gives "a", "b" and "c\nd". Info views without a part keep their layout
        // text.
        String[] lines = rawText.split("\n", 3);
        int index = 0;
        for (String line : lines) {
            SpannableStringBuilder builder = new SpannableStringBuilder(line);
            if (boldArr != null) {
                // Only the first occurrence of each bold string in the line is spanned, because
                // the start comes from indexOf.
                for (int j = 0; j < boldArr.length(); j++) {
                    String text = boldArr.optString(j);
                    if (line.contains(text)) {
                        CustomTypefaceSpan span = new CustomTypefaceSpan("", boldTypeface);
                        builder.setSpan(
                                span,
                                line.indexOf(text),
                                line.indexOf(text) + text.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        );
                    }
                }
            }
            // colorArr is only set in the unanswered branch. For each listed string, its first
            // occurrence gets colorVal as parsed by Color.parseColor.
            if (colorArr != null) {
                for (int j = 0; j < colorArr.length(); j++) {
                    String text = colorArr.optString(j);
                    if (line.contains(text)) {
                        builder.setSpan(
                                new ForegroundColorSpan(Color.parseColor(colorVal)),
                                line.indexOf(text),
                                line.indexOf(text) + text.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                }
            }

            // The split limit means index never passes 2, so each part lands in one of the three
            // views.
            if (index == 0) tvInfo1.setText(builder);
            else if (index == 1) tvInfo2.setText(builder);
            else if (index == 2) tvInfo3.setText(builder);
            index++;
        }

        listView.addHeaderView(headerView);
        // When there are no rows, dividers are removed and the container gets 50dp top and 20dp
        // bottom padding, converted to pixels for this screen.
        if (adapter.getCount() == 0) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
            container.setPadding(0, ScreenUtils.dpToPx(activity, 50.0F), 0, ScreenUtils.dpToPx(activity, 20.0F));
        }
    }

    /**
     * Calls the parent's handleAlertRead with 2, 0 and the item number; markReadAndOpen calls this
     * before the read request is sent.
     */
    private void notifyUnread(int registerNo) {
        if (getParentFragment() != null) {
            ((NotificationFragment2) getParentFragment()).handleAlertRead(2, 0, registerNo);
        }
    }

    /**
     * Registers with the parent under key 2; onDestroy removes the fragment under the same key.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getParentFragment() != null) {
            ((NotificationFragment2) getParentFragment()).addFragment(2, this);
        }
    }

    /** Loads the list again from the first page (its response replaces the rows). */
    void reloadList() {
        // Clearing allLoaded lets scroll paging resume after a reload that follows a short final
        // page.
        pageNo = 1;
        allLoaded = false;
        loadReportAnswers();
    }

    void loadReportAnswers() {
        loading = true;
        // Each call gets a new number. If a response's number no longer matches requestSeq, its
        // rows are ignored and loading keeps the newer request's value. For example, a page 3
        // reply that arrives after reloadList has already sent page 1 is dropped.
        final int seq = ++requestSeq;
        String path = "notification/list_report_answers";
        Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .getUserList(path,
                        UserInfo.stepCount,
                        String.valueOf(UserInfo.genderCode),
                        String.valueOf(pageNo),
                        String.valueOf(pageSize));
        showLoadingDialog();
        call.enqueue(new ApiCallback(activity, path) {
            @Override
            public void onFailure(Call apiCall, Throwable exception) {
                super.onFailure(apiCall, exception);
                // restartLoad runs for every response, including stale ones, before the sequence
                // check.
                restartLoad();
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                restartLoad();
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONArray list = object.getJSONArray("list_datas");
                    // The first page clears the existing rows so that it replaces them instead of
                    // appending.
                    if (pageNo == 1) {
                        adapter.clear();
                    }
                    hasUnanswered = object.optBoolean("unanswered_exist");
                    registeredAt = object.optString("registered_at");

                    for (int j = 0; j < list.length(); j++) {
                        JSONObject jsonObject = list.getJSONObject(j);
                        NotificationItem item = new NotificationItem();
                        // If no, type or sender_no is missing or not an int, JSONException is
                        // thrown and caught below. Rows added so far stay in the adapter, and
                        // pageNo and loading are not updated.
                        item.no = jsonObject.getInt("no");
                        item.type = jsonObject.getInt("type");
                        item.senderNo = jsonObject.getInt("sender_no");
                        item.nickname = jsonObject.optString("nickname");
                        item.photoUrl = jsonObject.optString("photo_url");
                        item.content = jsonObject.optString("content", "");
                        item.linkUrl = jsonObject.optString("link_url");
                        // Only an is_read value of 1 counts as read; a missing value defaults to
                        // 0, which is unread.
                        item.read = jsonObject.optInt("is_read", 0) == 1;
                        item.grade = jsonObject.optString("grade", "");
                        item.joinState = jsonObject.optString("join_state", "");
                        item.admYn = jsonObject.optString("admYN");
                        item.matNo = jsonObject.optLong("mat_no", 0);
                        item.photoIsPublic = jsonObject.optString("photo_is_public", "0");
                        try {
                            // reg_date must match yyyy-MM-dd HH:mm:ss. A missing field gives "",
                            // which throws ParseException, so regDate becomes null and the row
                            // shows an empty date.
                            item.regDate = dateTimeFormat.parse(jsonObject.optString("reg_date"));
                        } catch (ParseException e) {
                            item.regDate = null;
                            e.printStackTrace();
                        }
                        adapter.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    loading = false;
                    pageNo++;
                    // With pageSize 50, a page of 12 rows sets allLoaded, and later last-row binds
                    // stop fetching.
                    if (list.length() < pageSize) {
                        allLoaded = true;
                    }
                    // The header is only refreshed when unanswered items exist or the list is
                    // empty.
                    if (hasUnanswered || adapter.getCount() <= 0) {
                        populateHeader();
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Marks every row with a matching number, since the loop has no break. It does not redraw
     * rows, so callers must refresh the adapter themselves.
     */
    void markItemRead(int registerNo) {
        int index;
        for (index = 0; index < adapter.getCount(); index++) {
            NotificationItem item = (NotificationItem) adapter.getItem(index);
            if (item != null && registerNo == item.no) {
                item.read = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_noti_report_answers, container, false);
        super.initView(view, inflater, container);
        screenName = "NotificationFrag";
        // The formats are created here so they exist before any response is parsed or row is
        // bound. dateTimeFormat parses reg_date, and dateFormat formats it for display.
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getParentFragment() != null) {
            ((NotificationFragment2) getParentFragment()).removeFragment(2, this);
        }
    }

    @Override
    public void onViewInit(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter starts empty and is filled by loadReportAnswers.
        adapter = new ReportAnswerAdapter(app, new ArrayList<>());
        listView.setAdapter(adapter);
    }

    /**
     * Rows are NotificationItem objects. Each row view keeps its holder as a tag, so recycled
     * views are bound again instead of being inflated again.
     */
    public class ReportAnswerAdapter extends ArrayAdapter {

        public ReportAnswerAdapter(Context context, List objects) {
            super(context, 0, objects);
        }

        boolean isLastPosition(int position) {
            return position == getCount() - 1;
        }

        /**
         * Binding the last position is the paging trigger for the next page.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportItemHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_notification, parent, false);
                holder = new ReportItemHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (ReportItemHolder) convertView.getTag();
            }
            holder.bind(position);
            if (isLastPosition(position)) {
                loadMoreIfNeeded();
            }
            return convertView;
        }

        /**
         * position is updated on every bind, so a click on a recycled view acts on the item it
         * currently shows.
         */
        private class ReportItemHolder implements View.OnClickListener {

            private CircleImageView photoView;
            private AnyTextView typeView;
            private TextView contentView;
            private TextView dateView;
            private View rowBackground;
            private int position;

            ReportItemHolder(View anchor, int position) {
                rowBackground = anchor.findViewById(R.id.rly_background);
                photoView = (CircleImageView) anchor.findViewById(R.id.iv_photo);
                contentView = (TextView) anchor.findViewById(R.id.tv_content);
                dateView = (TextView) anchor.findViewById(R.id.tv_date);
                typeView = (AnyTextView) anchor.findViewById(R.id.ATV_type);
                anchor.findViewById(R.id.ib_background).setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                NotificationItem item = (NotificationItem) adapter.getItem(position);
                String value;
                // Both branches set the background, so recycled rows never keep the previous
                // item's colour.
                if (!item.read) {
                    rowBackground.setBackgroundColor(Color.parseColor("#E7F3FF"));
                } else {
                    rowBackground.setBackgroundColor(Color.parseColor("#FBFAFA"));
                }
                typeView.setBackgroundColor(ContextCompat.getColor(activity, R.color.notification_type_8));
                // Every row gets the same type label and background colour, and the photo is
                // hidden.
                typeView.setText("신고 내역 답변");
                typeView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                SpannableString spanText = TextValidator.linkifyText(activity, item.content, null);
                // A null result from linkifyText shows plain text and clears the movement method,
                // so a recycled row does not keep link handling.
                if (spanText == null) {
                    contentView.setText(item.content);
                    contentView.setMovementMethod(null);
                } else {
                    contentView.setText(spanText, TextView.BufferType.SPANNABLE);
                    contentView.setMovementMethod(SpanLinkMovementMethod.getInstance());
                }
                value = item.regDate != null ? dateFormat.format(item.regDate) : "";
                dateView.setText(value);
                // Unread rows dated within the last day get a bold, highlighted date. All other
                // rows get grey, which is set in every branch to reset recycled rows.
                if (!item.read && item.regDate != null) {
                    if (!TextValidator.isOlderThanOneDay(item.regDate)) {
                        Typeface typeface = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);
                        CustomTypefaceSpan span = new CustomTypefaceSpan("", typeface);
                        SpannableStringBuilder builder = new SpannableStringBuilder(value);
                        builder.setSpan(span, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        dateView.setText(builder);
                        dateView.setTextColor(Color.parseColor("#C20049"));
                    } else {
                        dateView.setTextColor(Color.parseColor("#a3a3a3"));
                    }
                } else {
                    dateView.setTextColor(Color.parseColor("#a3a3a3"));
                }
            }

            /**
             * The item is looked up by the position from the last bind; a null item ignores the
             * click.
             */
            public void onClick(View v) {
                NotificationItem item = (NotificationItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                markReadAndOpen(position);
            }
        }
    }
}
