/*
 * Shows notifications in a paged ListView fed by "notification/list_all", above a header built
 * from a JSON text record. getView asks for the next page when it renders the last row, and the
 * loading and allLoaded flags stop duplicate or useless requests. A row tap goes through
 * ViewHolder.onClick, which may show a dialog or call "user/user_status_v2" before
 * markReadAndOpen. markReadAndOpen either opens the row at once or sends "notification/read"
 * through MarkReadRequest, which opens it later. The parent fragment, cast to
 * NotificationFragment2, is told about registration, reads and the navigation to an opened item.
 */
package app.notification;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import app.model.NotificationItem;
import retrofit2.Call;
import app.profile.BaseFragment2;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;
import span.CustomTypefaceSpan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends BaseFragment2 {

    /**
     * Passed unchanged to moveToSomewhere on every open.
     */
    private Bundle extras = new Bundle();
    /**
     * Created in onCreateView, so list parsing and bind need that method to have run first; the
     * formatters use the default locale.
     */
    private SimpleDateFormat dateFormat, dayFormat, timestampFormat;
    /**
     * True from the moment a page request is sent until its response is handled, so
     * loadNextIfNeeded cannot start a second request for the same page.
     */
    private boolean loading;
    NotificationAdapter adapter;
    private ListView listView;
    private ImageView noItemsImage;
    /**
     * Stays null until text record 47 arrives; buildHeader uses this to choose between subscribing
     * and inflating.
     */
    private JSONObject headerJson;
    private View headerView;
    /**
     * One-based page number sent to the server; page 1 clears the adapter before adding items.
     */
    private int page;
    private final int initialOffset = 0;
    /**
     * Message templates indexed by notification type, replaced by each list response.
     */
    private JSONArray msgFormats;
    private boolean allLoaded = false;
    /**
     * Filled from text record 53 or 54 and used by the dialog for join state "3", where "nick" in
     * the text becomes the nickname.
     */
    private String headerTitle = "", headerText = "";
    private int pageSize = 50;

    public NotificationListFragment () { page = 1; loading = false; }

    /**
     * Registers this list with the parent at index 0, but only when getParentFragment() is non-null. The cast
     * requires getParentFragment() to be a NotificationFragment2.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() != null) ((NotificationFragment2)getParentFragment()).addFragment(0, this);
    }

    /**
     * Asks the server whether both users are available. If "available_u" is false it shows the
     * server's "msg". If only "available_p" is false it says the partner's profile cannot be
     * opened. If both are true it continues to markReadAndOpen. A missing key counts as false.
     */
    private void checkUserStatus(NotificationItem item, View v, int position) {
        int userNo = SomeDayPrefs.getUserNo(activity);
        int partnerNo = item.senderNo;
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).getPartnerMatch("user/user_status_v2", userNo, partnerNo);
        showLoadingDialog();
        call.enqueue(new ApiCallback(app, "user/user_status_v2") {
            @Override public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartLoad();
            }
            @Override public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartLoad();

                boolean isAvailableU = response.optBoolean("available_u",false);
                boolean isAvailableP = response.optBoolean("available_p",false);

                if (!isAvailableU) {
                    String msg = response.optString("msg","");
                    new DialogHelper().showAlert(activity, msg);
                }else if (!isAvailableP){
                    new DialogHelper().showAlert(getContext(), item.nickname + " " +getString(R.string.cannot_open_profile_stop));
                }else {
                    markReadAndOpen(position);
                }
            }
        });
    }

    /**
     * A null record is ignored, and malformed JSON keeps the previous title and text, which start
     * as empty strings; a missing key becomes "".
     */
    private void parseHeader(TextRecord record) {
        if (record != null) {
            try {
                JSONObject json = new JSONObject(record.getValueText());
                headerTitle = json.optString("title");
                headerText = json.optString("text");
            } catch (JSONException ignored) { }
        }
    }

    /**
     * A null value keeps the observer attached so it waits for real data. The first non-null value
     * removes the observers for this lifecycle owner, so the header is built only once, and only
     * dtype 47 is acted on.
     */
    private void onJsonLoaded(LiveData<TextRecord> data, int dtype, TextRecord record) {
        if (record == null)
            return;
        data.removeObservers(getViewLifecycleOwner());
        switch (dtype) {
            case 47: {
                try {
                    headerJson = new JSONObject(record.getValueText());
                    buildHeader();
                } catch (JSONException e) {
                    // Ignore
                }
            } break;

            default:
                // Ignore
                break;
        }
    }

    /**
     * After the last short page nothing more is requested, and while a request is in flight the
     * call is dropped.
     */
    private void loadNextIfNeeded() {
        if(allLoaded) return;
        if(!loading) loadNotifications();
    }

    /**
     * getViewLifecycleOwner throws IllegalStateException when no view exists; the catch drops it,
     * and then no record is observed.
     */
    private void observeData(int dtype) {
        LiveData<TextRecord> data = viewModel.getTextRecord(dtype);
        try {
            data.observe(getViewLifecycleOwner(), t -> onJsonLoaded(data, dtype, t));
        }catch(IllegalStateException e) {
            // ignored
        }
    }

    /**
     * Without a parent fragment the tap has no effect.
     */
    void openNotification(int position) {
        if (getParentFragment() != null) {
            ((NotificationFragment2) getParentFragment()).moveToSomewhere(
                    position, extras, (NotificationItem) adapter.getItem(position));
        }
    }

    /**
     * A row already read opens at once. Otherwise app.noticeCount is lowered and the parent is
     * told before the request is sent, whatever its outcome. MarkReadRequest then flags the item
     * and opens it after the reply.
     */
    private void markReadAndOpen(int position) {
        NotificationItem item = (NotificationItem) adapter.getItem(position);
        if(item.read) {
            openNotification(position);
        } else {
            app.noticeCount--;
            reportRead(item.no);
            Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).readNotice(
                    "notification/read", UserInfo.stepCount, item.no);
            showLoadingDialog();
            call.enqueue(new MarkReadRequest(this, activity, "notification/read", item, position));
        }
    }

    /**
     * Works in two phases. With no headerJson it subscribes to record 47, and onJsonLoaded stores
     * the JSON and calls back here to inflate. Any earlier header is removed first so repeated
     * builds never stack headers.
     */
    private void buildHeader() {
        if (headerJson == null) {
            observeData(47);
        }
        else {
            if (headerView != null) {
                listView.removeHeaderView(headerView);
            }

            headerView = View.inflate(activity, R.layout.header_noti_all, null);

            TextView tv_cs_1 = headerView.findViewById(R.id.ATV_cs_1);
            TextView tv_cs_2 = headerView.findViewById(R.id.ATV_cs_2);
            AnyTextView btn_h = headerView.findViewById(R.id.ATV_cs_btn);

            // optString yields "" for missing keys, and the length checks below then leave the
            // layout's own text in place.
            String text_cs1 = headerJson.optString("text_cs1");
            String text_cs2 = headerJson.optString("text_cs2");
            String btn_title = headerJson.optString("cs_btn_title");
            String text_cs1_bold_color = headerJson.optString("text_cs1_bold_color");
            JSONArray text_cs1_bold = headerJson.optJSONArray("text_cs1_bold_arr");
            JSONArray text_cs2_bold = headerJson.optJSONArray("text_cs2_bold_arr");

            // Each string in text_cs1_bold_arr is made bold and coloured with text_cs1_bold_color
            // inside text_cs1; the second text gets only bold.
            SpannableStringBuilder cs1_sb = new SpannableStringBuilder(text_cs1);
            if (text_cs1_bold != null) {
                for (int i = 0; i < text_cs1_bold.length(); i++) {
                    String bold_str = text_cs1_bold.optString(i);
                    AppUtils.setFontSpan(activity, cs1_sb, text_cs1, bold_str, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(cs1_sb, text_cs1, bold_str, text_cs1_bold_color);
                }
            }
            if (cs1_sb.toString().length() > 0)
                tv_cs_1.setText(cs1_sb);

            SpannableStringBuilder cs2_sb = new SpannableStringBuilder(text_cs2);
            if (text_cs2_bold != null) {
                for (int i = 0; i < text_cs2_bold.length(); i++) {
                    String bold_str = text_cs2_bold.optString(i);
                    AppUtils.setFontSpan(activity, cs2_sb, text_cs2, bold_str, AppUtils.fontStyleBold);
                }
            }
            if (cs2_sb.toString().length() > 0)
                tv_cs_2.setText(cs2_sb);

            if(btn_title.length() > 0)
                btn_h.setText(btn_title);

            // The button sends pendingRequest as "from" and navigates to page 39, which needs
            // activity to be a MainActivity.
            btn_h.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", pendingRequest);
                    ((MainActivity) activity).navigateToPage(39, bundle);
                }
            });

            listView.addHeaderView(headerView);
        }
    }

    /**
     * Forwards the number with both other arguments fixed at 0.
     */
    private void reportRead(int no) {
        if (getParentFragment() != null) {
            ((NotificationFragment2) getParentFragment()).handleAlertRead(0, 0, no);
        }
    }

    /**
     * Requests the current page of pageSize items. The response handler appends the usable items,
     * advances page and decides whether more pages exist. Both handlers show noItemsImage instead
     * of the list when the adapter ends up empty.
     */
    void loadNotifications() {
        loading = true;
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).getUserList(
                "notification/list_all", UserInfo.stepCount,
                String.valueOf(UserInfo.genderCode), String.valueOf(page), String.valueOf(pageSize));
        showLoadingDialog();
        call.enqueue(new ApiCallback(activity, "notification/list_all") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartLoad();
                // page is not advanced here, so the next trigger asks for the same page again.
                loading = false;
                if(adapter != null && adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    noItemsImage.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartLoad();

                try {
                    // A missing "list_datas" throws and jumps to the catch, which skips the append
                    // and the page advance.
                    JSONArray arr = response.getJSONArray("list_datas");

                    msgFormats = response.optJSONArray("msg_format_arr");

                    // A reload from page 1 replaces the rows instead of appending duplicates.
                    if(page == 1) adapter.clear();

                    // items with admYN "N" and no match number are skipped
                    int skipCount = 0;

                    for(int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);

                        NotificationItem item = new NotificationItem();

                        // These three fields use getInt, so a missing one throws and stops parsing
                        // the rest of this response.
                        item.no = obj.getInt("no");
                        item.type = obj.getInt("type");
                        item.senderNo = obj.getInt("sender_no");
                        item.nickname = obj.optString("nickname");
                        item.photoUrl = obj.optString("photo_url");
                        item.content = obj.optString("content", "");
                        item.linkUrl = obj.optString("link_url");
                        item.read = obj.optInt("is_read", 0) == 1;
                        item.grade = obj.optString("grade", "");
                        item.joinState = obj.optString("join_state","");
                        item.couple = obj.optBoolean("couple", false);

                        item.admYn = obj.optString("admYN");
                        item.matNo = obj.optLong("mat_no",0);
                        item.photoIsPublic = obj.optString("photo_is_public","0");

                        // Skipped items are neither shown nor counted toward a full page; the
                        // allLoaded check below makes up for them.
                        if ("N".equals(item.admYn)&&item.matNo==0) {
                            skipCount++;
                        } else {
                            try {
                                // If either date fails to parse, regDate becomes null and bind
                                // shows no date, but the item is still added.
                                item.regDate = timestampFormat.parse(obj.optString("reg_date"));
                                if (!"".equals(obj.optString("matchdate"))) {
                                    item.matchDate = dayFormat.parse(obj.optString("matchdate"));

                                    Calendar officialCurrentTime = Calendar.getInstance();
                                    Calendar officialMatchTime = Calendar.getInstance();
                                    officialMatchTime.setTime(item.matchDate);
                                    item.matchedToday = false;

                                    // before noon counts as the previous day
                                    if (officialCurrentTime.get(Calendar.HOUR_OF_DAY) < 12) {
                                        officialCurrentTime.add(Calendar.DAY_OF_MONTH, -1);
                                    }

                                    String currentTime = "" + officialCurrentTime.get(Calendar.YEAR) + "-" + officialCurrentTime.get(Calendar.MONTH) + "-" + officialCurrentTime.get(Calendar.DAY_OF_MONTH);
                                    String matchTime = "" + officialMatchTime.get(Calendar.YEAR) + "-" + officialMatchTime.get(Calendar.MONTH) + "-" + officialMatchTime.get(Calendar.DAY_OF_MONTH);

                                    if (currentTime.equals(matchTime)) {
                                        item.matchedToday = true;
                                    }
                                }
                            } catch (ParseException pe) {
                                item.regDate = null;
                                pe.printStackTrace();
                            }
                            adapter.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    loading = false;
                    page += 1;

                    // With pageSize 50 and 3 items skipped, 50 returned gives 50 < 47, false, so
                    // more pages are requested, while 45 returned gives 45 < 47, true, and loading
                    // stops.
                    if (arr.length() < pageSize - skipCount)
                        allLoaded = true;

                } catch (JSONException ex) {
                    Logger.logException(ex);
                }
                // This also runs after a JSONException, so a bad first page still shows the empty
                // image.
                if(adapter != null && adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    noItemsImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_noti_all, container, false);
        // The formatters are built before buildHeader, and buildHeader's first call only
        // subscribes to record 47 through the view lifecycle owner.
        super.initView(view, inflater, container);
        screenName = "NotificationFrag";
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        buildHeader();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration made in onCreate.
        if (getParentFragment() != null) {
            ((NotificationFragment2) getParentFragment()).removeFragment(0, this);
        }
    }

    /**
     * Flags every row whose number matches, but does not notify the adapter, so the colour changes
     * on the next redraw.
     */
    void markItemRead(int no) {
        for (int i = 0; i < adapter.getCount(); i++) {
            NotificationItem item = (NotificationItem) adapter.getItem(i);
            if (item != null) {
                if (no == item.no) {
                    item.read = true;
                }
            }
        }
    }

    @Override
    public void onViewInit(View v) {
        listView = v.findViewById(R.id.listView);
        noItemsImage = v.findViewById(R.id.IV_no_items);
        // A new, empty adapter with page 1 and allLoaded false restarts paging from scratch.
        adapter = new NotificationAdapter(app, new ArrayList<>());
        page = 1;
        allLoaded = false;
        listView.setAdapter(adapter);
        // A genderCode of 2 selects record 54; any other value selects 53.
        int dtype = UserInfo.genderCode == 2 ? 54 : 53;
        viewModel.getTextRecord(dtype).observe(getViewLifecycleOwner(), t -> parseHeader((TextRecord) t));
    }

    /**
     * Binds NotificationItem rows and triggers paging from getView.
     */
    public class NotificationAdapter extends ArrayAdapter {

        public NotificationAdapter(Context context, List objects) {
            super(context, 0, objects);
        }

        boolean isLastPosition(int position) {
            return position == getCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Row views are recycled, so a holder is made once per view and bind runs on every
            // call to point it at the current row.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_notification, parent, false);
                viewHolder = new ViewHolder(convertView, position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.bind(position);

            // Rendering the final row is the only trigger for fetching the next page.
            if(isLastPosition(position)){
                loadNextIfNeeded();
            }

            return convertView;
        }

        /**
         * Keeps the position of the row most recently bound, so a click acts on what the row shows
         * now.
         */
        private class ViewHolder implements View.OnClickListener {

            private View background;
            private CircleImageView photo;
            private AnyTextView typeLabel;
            private TextView contentText, dateText;
            private int position;

            ViewHolder(View root, int p) {
                background = root.findViewById(R.id.rly_background);
                photo = root.findViewById(R.id.iv_photo);
                contentText = root.findViewById(R.id.tv_content);
                dateText = root.findViewById(R.id.tv_date);
                typeLabel = root.findViewById(R.id.ATV_type);

                root.findViewById(R.id.ib_background).setOnClickListener(this);
            }

            /**
             * Only couple items go on to the status check; for others the confirmation has no
             * further effect.
             */
            private void openAfterConfirm(NotificationItem item, final View view, CustomDialog dialog, DialogAction action) {
                if (item.couple) {
                    checkUserStatus(item, view, position);
                }
            }

            public void bind(int p) {
                position = p;
                NotificationItem item = (NotificationItem) adapter.getItem(position);

                // Unread rows get a light blue background and read rows an off-white one; both are
                // set because views are reused.
                if (!item.read) {
                    background.setBackgroundColor(Color.parseColor("#E7F3FF"));
                } else {
                    background.setBackgroundColor(Color.parseColor("#FBFAFA"));
                }
                // Types 7 and 8 show a coloured label with fixed text, and every other type hides
                // it.
                if (item.type == 7) {
                    typeLabel.setBackgroundColor(ContextCompat.getColor(activity, R.color.notification_type_7));
                    typeLabel.setText("1:1 문의 답변");
                    typeLabel.setVisibility(View.VISIBLE);
                } else if (item.type == 8) {
                    typeLabel.setBackgroundColor(ContextCompat.getColor(activity, R.color.notification_type_8));
                    typeLabel.setText("신고 내역 답변");
                    typeLabel.setVisibility(View.VISIBLE);
                } else {
                    typeLabel.setVisibility(View.GONE);
                }
                // When photoIsPublic is "0" (also the parse default), types 0, 1, 9, 10, 11 and 13
                // load the photo and other types hide it; any other value shows the secret image
                // for all types.
                if("0".equals(item.photoIsPublic)) {
                    if(item.type == 0 || item.type == 1 || item.type == 9 ||item.type == 10||item.type == 11||item.type == 13) {
                        photo.setVisibility(View.VISIBLE);
                        String url = item.photoUrl;
                        Logger.logDebug("path : " + url);
                        // Loads at 320 by 320 pixels, with bg_img shown while loading and on
                        // error.
                        Picasso.get().load(url).resize(320, 320).error(R.drawable.bg_img).placeholder(R.drawable.bg_img).into(photo);
                    } else{
                        photo.setVisibility(View.GONE);
                    }
                } else {
                    photo.setImageResource(R.drawable.img_secret_photo);
                    photo.setVisibility(View.VISIBLE);
                }

                // For types 2 to 8 the content is linkified. A null result falls back to plain
                // text and clears the movement method so a reused row does not keep link handling.
                if(2 <= item.type && item.type <= 8) {
                    SpannableString content = TextValidator.linkifyText(activity, item.content, null);
                    if (content == null) {
                        contentText.setText(item.content);
                        contentText.setMovementMethod(null);
                    } else {
                        contentText.setText(content, TextView.BufferType.SPANNABLE);
                        contentText.setMovementMethod(com.peldavio.someday.custom.SpanLinkMovementMethod.getInstance());
                    }
                } else {
                    // Other types take the template at their type index, with "nn" replaced by the
                    // nickname, and an empty template falls back to the raw content.
                    String format = msgFormats.optString(item.type, "");
                    if(format.equals("")) contentText.setText(item.content);
                    else contentText.setText(format.replace("nn", item.nickname));
                    contentText.setMovementMethod(null);
                }
                String time = item.regDate == null ? "" : dateFormat.format(item.regDate);
                dateText.setText(time);

                // An unread notification less than a day old gets a bold date in #C20049; all
                // other rows use grey #a3a3a3.
                if (!item.read) {
                    if(item.regDate != null && !TextValidator.isOlderThanOneDay(item.regDate)) {
                        Typeface tf = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);
                        SpannableStringBuilder message = new SpannableStringBuilder(time);
                        CustomTypefaceSpan spannableFont = new CustomTypefaceSpan("", tf);
                        message.setSpan(spannableFont, 0, time.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        dateText.setText(message);
                        dateText.setTextColor(Color.parseColor("#C20049"));
                    }
                    else {
                        dateText.setTextColor(Color.parseColor("#a3a3a3"));
                    }
                }
                else {
                    dateText.setTextColor(Color.parseColor("#a3a3a3"));
                }
            }

            @Override
            public void onClick(View v) {
                // Items with admYn "Y" open directly. Join state "3" shows a confirmation whose
                // confirm button runs openAfterConfirm. Join state "4" or grade "2" shows only a
                // notice that the profile cannot be opened. Everything else goes through
                // checkUserStatus.
                NotificationItem item = (NotificationItem) adapter.getItem(position);

                if (item == null) return;

                if ("Y".equals(item.admYn)) {
                    markReadAndOpen(position);
                } else {
                    if ("3".equals(item.joinState)) {
                        String message = headerText.replace("nick", item.nickname);
                        new CustomDialog.Builder(activity)
                                .title(headerTitle)
                                .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                                .content(message)
                                .positiveText(R.string.confirm)
                                .onPositive((d, a) -> openAfterConfirm(item,v, d, a) )
                                .cancelable(false)
                                .show();
                    } else if ("4".equals(item.joinState)||"2".equals(item.grade)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(item.nickname+" "+getString(R.string.cannot_open_profile_stop))
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else {
                        checkUserStatus(item, v, position);
                    }
                }
            }

        }
    }


}
