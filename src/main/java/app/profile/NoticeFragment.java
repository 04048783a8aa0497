/*
 * Shows a paged, expandable list of notices and, under it, a footer with couple reviews and a
 * configurable support banner. onCreateView starts the first loadNotices request, and onScroll
 * asks for the next page of 50 when the last row comes into view; the loading and noMoreData flags
 * stop duplicate and useless requests. Each successful page is appended to NoticeAdapter, and
 * openedItems is rebuilt to match the adapter size, because bind indexes it by row position. A
 * notice whose number matches the "id_need_to_open" argument is expanded and scrolled to. The
 * footer is inflated with the first non-empty page and attached to the list only after the review
 * request succeeds.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.SpanLinkMovementMethod;
import com.peldavio.someday.widget.AnyTextView;

import app.model.FaqLink;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;
import app.view.CoupleReviewView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Zero-based page counter; the request offset is page * 50, so page 2 asks for rows from
     * offset 100.
     */
    private int page = 0;
    private boolean noMoreData = false;
    private boolean loading = false;
    private View footerView;
    private ListView listView;
    private NoticeAdapter adapter;
    /**
     * One flag per adapter row telling whether its detail is expanded; replaced by a new array
     * after each loaded page.
     */
    private boolean[] openedItems;
    /**
     * Adapter index of the row shown in the opened style and marked read in bind, or -1 for none.
     */
    private int openedPosition = -1;
    /**
     * Index of the notice to scroll to once its page has loaded; reset to 0 after the scroll runs.
     */
    private int scrollPosition = 0;
    private LinearLayout coupleReviewBody;
    private JSONArray coupleReviews;
    /**
     * Notice number taken from the arguments that should be opened on arrival, or -1; cleared
     * after the delayed scroll.
     */
    private int pendingOpenId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        super.initFragment(view, inflater, container);
        super.setFilterVisible(View.GONE);
        super.setTitle(getString(R.string.notice));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // When AppState.isPaused is set, 50dp of bottom padding is added to the root layout.
        if(AppState.isPaused) {
            View rll_main = view.findViewById(R.id.LL_root);
            rll_main.setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
        }
        screenName = "NoticeFragment";
        // getArguments() must not be null here: newInstance stores the given Bundle, and the key
        // is optional, with -1 meaning nothing to open.
        pendingOpenId = getArguments().getInt("id_need_to_open", -1);
        loadNotices();
        return view;
    }

    @Override
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter starts empty and is filled only by loadNotices responses.
        adapter = new NoticeAdapter(app, new ArrayList<NoticeItem>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Loads the next page once the end of the list is reached
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if(noMoreData)
            return;
        // The last row is visible once the first visible index reaches total minus visible; for
        // example, with 50 rows and 10 on screen, loading starts when firstVisibleItem reaches 40.
        int lastItemIndex = totalItemCount - visibleItemCount;

        if(firstVisibleItem >= lastItemIndex) {
            // The zero-count check keeps onScroll from adding a request while the list is still
            // empty, since onCreateView has already started the first one.
            if(totalItemCount != 0 && !loading) {

                loadNotices();
            }
        }
    }

    private void loadNotices() {
        // Cleared when the request succeeds or fails.
        loading = true;
        ApiService loader = ApiClient.getInstance().create(ApiService.class);
        // The action name, step count, offset (page * 50) and page size "50" are all sent as
        // strings.
        final Call<com.google.gson.JsonObject> call = loader.getPhotoList(
                "getNoticeList", "" + UserInfo.stepCount,
                String.valueOf(page * 50),
                "50"
        );
        showLoading();

        call.enqueue(new ApiCallback(app, "getNoticeList") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
                loading = false;
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();
                loading = false;
                try {
                    final int count = json.getInt("list_cnt");
                    // An empty page ends paging and returns before page, openedItems or the footer
                    // change.
                    if (count <= 0) {
                        noMoreData = true;
                        return;
                    }

                    JSONArray arrPhotos = json.getJSONArray("list_datas");
                    // The loop stops at whichever of list_cnt and list_datas is shorter.
                    for (int i = 0; i < count && i < arrPhotos.length(); i++) {
                        JSONObject jsonObj = arrPhotos.getJSONObject(i);
                        NoticeItem item = new NoticeItem();
                        item.no = jsonObj.getInt("no");
                        if(pendingOpenId == item.no) {
                            // These hold the item's position across all loaded pages.
                            scrollPosition = adapter.getCount();
                            openedPosition = adapter.getCount();
                        }
                        item.isNew = jsonObj.getInt("is_new") == 1;
                        item.title = jsonObj.getString("title");
                        item.detail = jsonObj.getString("detail");
                        item.links = new ArrayList();
                        JSONArray jLinks = JsonUtils.getJsonArray(jsonObj, "link");
                        for (int j = 0; j < jLinks.length(); j++) {
                            JSONObject jLink = JsonUtils.getJsonObject(jLinks, j);
                            FaqLink link = new FaqLink();
                            link.redirectTo = JsonUtils.getInt(jLink, "f_redirect_to");
                            link.redirectDetail = JsonUtils.getString(jLink, "f_redirect_to_detail");
                            link.linkText = JsonUtils.getString(jLink, "f_text_to_link");
                            item.links.add(link);
                        }
                        // Dates must match yyyy-MM-dd HH:mm:ss; an unparsable date leaves
                        // item.date null, which bind shows as an empty string.
                        SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            item.date = formatter3.parse(jsonObj.getString("date"));
                        } catch (ParseException e) {
                            item.date = null;
                            e.printStackTrace();
                        }
                        adapter.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    // The scroll is only scheduled when the target index is above 0, since row 0
                    // is already at the top. The 500 ms delay gives the list time to lay out the
                    // new rows before it scrolls.
                    if(pendingOpenId > -1 && scrollPosition > 0) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollToPositionFromTop(scrollPosition, 0);
                                scrollPosition = 0;
                                pendingOpenId = -1;
                            }
                        }, 500);
                    }
                    // The new array is sized to the current row count so bind and onClick can
                    // index every row. Earlier expand flags are dropped, and only openedPosition
                    // is marked again.
                    openedItems = new boolean[adapter.getCount()];
                    if(openedPosition > -1)
                        openedItems[openedPosition] = true;
                    page++;
                    // A page shorter than 50 is taken as the last one, so onScroll stops
                    // requesting more.
                    if (count < 50) {
                        noMoreData = true;

                    }
                    // The footer is built and filled once, with the first page.
                    if(footerView == null) {
                        inflateCoupleReviewFooter();
                        loadCoupleReviews();
                    }

                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Tells the server the notice with this number was read; the response changes no local state.
     */
    private void readNotice(String nodId) {
        ApiService loader = ApiClient.getInstance().create(ApiService.class);
        final Call<com.google.gson.JsonObject> call = loader.getNoticeDetail(
                "read_notice", UserInfo.stepCount, nodId
        );
        showLoading();
        call.enqueue(new ApiCallback(activity, "read_notice") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();
            }
        });
    }

    /**
     * One notice row; links holds FaqLink entries whose text is turned into clickable redirects
     * inside the detail.
     */
    class NoticeItem {
        int no;
        boolean isNew;
        String title;
        List links;
        String detail;
        Date date;
    }

    /**
     * Binds NoticeItem rows and toggles their expanded state through the fragment's openedPosition
     * and openedItems fields.
     */
    public class NoticeAdapter extends ArrayAdapter<NoticeItem> {
        public NoticeAdapter(Context context, List<NoticeItem> notices) {
            super(context, 0, notices);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled through a ViewHolder kept in the view tag, so bind must set every
            // view state that varies between items.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notice, parent, false);
                holder = new ViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bind(position);

            return convertView;
        }

        /**
         * Caches one row's views and serves as the click listener of its full-row background
         * button.
         */
        private class ViewHolder implements View.OnClickListener {
            private TextView titleView;
            private TextView dateView;
            private ImageView newIcon;
            private ImageView arrowIcon;
            private View detailLayout;
            private TextView detailView;
            private int position;
            private ImageButton backgroundButton;

            /**
             * The position passed here is not stored; bind sets the holder's position each time
             * the row is reused.
             */
            public ViewHolder(View convertView, int position) {
                titleView = (TextView) convertView.findViewById(R.id.tv_title);
                dateView = (TextView) convertView.findViewById(R.id.tv_date);
                newIcon = (ImageView) convertView.findViewById(R.id.iv_new);
                arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arrow);
                detailLayout = convertView.findViewById(R.id.lly_detail);
                detailView = (TextView) convertView.findViewById(R.id.tv_detail);
                backgroundButton = (ImageButton) convertView.findViewById(R.id.ib_background);
                backgroundButton.setOnClickListener(this);
            }

            /**
             * Applies the opened, expanded or collapsed style and marks the opened row as read. It
             * also builds the NEW title image and the detail text with redirect and auto-detected
             * links.
             */
            public void bind(int position) {
                this.position = position;
                NoticeItem item = getItem(position);
                titleView.setText(item.title);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                String strDate = item.date != null ? formatter.format(item.date) : "";
                dateView.setText(strDate);
                // The separate NEW icon view is hidden; a new item is instead marked with an image
                // inside the title text.
                newIcon.setVisibility(View.GONE);
                if(openedPosition == this.position) {
                    titleView.setTextColor(Color.parseColor("#3a9bff"));
                    arrowIcon.setImageResource(R.drawable.ic_up_arrow3);
                }
                if(openedPosition == position) {
                    detailLayout.setVisibility(View.VISIBLE);
                    // A read request is sent each time the opened row is bound, which includes
                    // rebinds caused by scrolling and notifyDataSetChanged.
                    readNotice(String.valueOf(item.no));
                    // Clearing isNew first means AppState.lastStatus is decremented only once per
                    // item, however often the row is rebound.
                    if(item.isNew) {
                        item.isNew = false;
                        AppState.lastStatus--;
                    }

                    Log.i("SomeDay", "m_nOpenItem100 = " + openedPosition);
                    Log.i("SomeDay", "m_pos1 = " + position);
                } else {
                    Log.i("SomeDay", "m_nOpenItem200 = " + openedPosition);
                    Log.i("SomeDay", "m_pos2 = " + position);
                    // Rows expanded earlier but not the latest opened one keep their detail
                    // visible.
                    if(openedItems[position]) {
                        detailLayout.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setTextColor(Color.parseColor("#454444"));
                        arrowIcon.setImageResource(R.drawable.ic_down_arrow3);
                        detailLayout.setVisibility(View.GONE);
                    }

                }
                Log.i("SomeDay", "item.isNew(" + this.position + ") = " + item.isNew);

                if(item.isNew) {
                    String title = item.title + " [NEW]";
                    SpannableString imageText = new SpannableString(title);
                    Drawable image = getResources().getDrawable(R.drawable.ic_new);
                    image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    // The last five characters are "[NEW]", which the image replaces; for the
                    // title "Hi", the text "Hi [NEW]" has length 8, so the span covers 3 to 8.
                    imageText.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), title.length() - 5, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    titleView.setText(imageText);
                }

                // Newlines become <br> so Html.fromHtml keeps the line breaks. The result is
                // stored back, and a second bind finds no newlines left to change.
                item.detail = item.detail.replaceAll("\n", "<br>");
                final Spanned spText = Html.fromHtml(item.detail);
                final SpannableString sb = new SpannableString(spText);
                if(item.links != null && item.links.size() > 0) {
                    for(int i = 0; i < item.links.size(); i++) {
                        FaqLink link = (FaqLink)item.links.get(i);
                        final int redirectTo = link.redirectTo;
                        final String redirectDetail = link.redirectDetail;
                        String textToLink = link.linkText;
                        // Only links with a positive redirect target become clickable; others are
                        // skipped.
                        if (redirectTo > 0) {
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    JSONObject routes = new JSONObject();
                                    try {
                                        routes.put("redirect_to", redirectTo);
                                        routes.put("redirect_to_detail", redirectDetail);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Clicking sends the redirect target and detail to
                                    // ScreenUtils.navigateByRedirect, together with the fragment's
                                    // position and the user's gender code.
                                    ScreenUtils.navigateByRedirect(activity, NoticeFragment.this.position, routes, UserInfo.genderCode, null);
                                }
                            };

                            // Only the first occurrence of the link text in the plain detail text
                            // is linked; for "See FAQ here" with the link text "FAQ", the span
                            // covers 4 to 7.
                            int start = spText.toString().indexOf(textToLink, 0);
                            int end = start + textToLink.length();
                            if(start > -1 && end > -1) {
                                sb.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                // A link text that is not found gets no span; later links of
                                // this notice are still tried.
                                continue;
                            }
                        }
                    }
                }

                // linkifyText may return null, in which case the text with only the redirect spans
                // is shown; otherwise it is called again and its result is shown.
                if(TextValidator.linkifyText(activity, spText.toString(), sb) == null) {
                    detailView.setText(sb, TextView.BufferType.SPANNABLE);
                    detailView.setMovementMethod(SpanLinkMovementMethod.getInstance());
                } else {
                    detailView.setText(TextValidator.linkifyText(activity, spText.toString(), sb), TextView.BufferType.SPANNABLE);
                    detailView.setMovementMethod(SpanLinkMovementMethod.getInstance());
                }
            }

            @Override
            public void onClick(View v) {
                // Closing any row clears openedPosition, while opening a row leaves other expanded
                // rows open. Several details can therefore be visible, but only the last opened
                // row gets the opened style.
                if(openedItems[position]) {
                    openedPosition = -1;
                    openedItems[position] = false;
                } else {
                    openedPosition = position;
                    openedItems[position] = true;
                }
                // A full rebind applies the new state to every visible row.
                NoticeAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * The Bundle must be non-null, since onCreateView reads "id_need_to_open" from it.
     */
    public static NoticeFragment newInstance(int position, Bundle args) {
        NoticeFragment f = new NoticeFragment();
        f.setArguments(args);
        f.position = position;
        return f;
    }

    /**
     * Requests the couple reviews once and attaches the footer to the list when they arrive.
     */
    private void loadCoupleReviews() {
        // Nothing is done without an inflated footer, or when the review body already has
        // children, so the reviews are not added twice.
        if(coupleReviewBody == null || coupleReviewBody.getChildCount() > 0)
            return;
        ApiService loader = ApiClient.getInstance().create(ApiService.class);
        final Call<com.google.gson.JsonObject> call = loader.getPhotoPage(
                "getCoupleReview", UserInfo.stepCount, "Y", 0, 0
        );
        call.enqueue(new ApiCallback(app, "getCoupleReview") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // The body can still be missing when the response arrives, and then nothing is
                // added.
                if (coupleReviewBody == null)
                    return;
                coupleReviews = JsonUtils.getJsonArray(json, "list");
                // One CoupleReviewView is added per entry of "list", in response order.
                for (int i = 0; i < coupleReviews.length(); i++) {
                    JSONObject coupleReview = JsonUtils.getJsonObject(coupleReviews, i);
                    CoupleReviewView coupleReviewView = new CoupleReviewView(NoticeFragment.this.getContext());
                    coupleReviewView.setDataBinding(app, coupleReview);
                    coupleReviewBody.addView(coupleReviewView);
                }
                // The footer is attached only here, so without a successful response it never
                // appears under the list.
                listView.addFooterView(footerView);
            }
        });
    }

    /**
     * Builds the footer view that loadCoupleReviews fills and attaches.
     */
    private void inflateCoupleReviewFooter() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater footerView stays null, so the next successful page calls this method
        // again.
        if(inflater == null)
            return;
        footerView = inflater.inflate(R.layout.footer_couple_review, null, false);
        View rlRoot = footerView.findViewById(R.id.base_review);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlRoot.getLayoutParams();
        // The top margin of the review block is set to zero inside the footer.
        layoutParams.topMargin = 0;
        rlRoot.setLayoutParams(layoutParams);

        coupleReviewBody = (LinearLayout) footerView.findViewById(R.id.base_couple_review_body);
        TextView textView = (TextView) footerView.findViewById(R.id.ib_review_title);
        // The headline is bold HTML text with one phrase in red.
        textView.setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));

        final LinearLayout llRoot = (LinearLayout) footerView.findViewById(R.id.LL_cs_root);
        final AnyTextView atv1 = (AnyTextView) footerView.findViewById(R.id.ATV_cs_1);
        final AnyTextView atv2 = (AnyTextView) footerView.findViewById(R.id.ATV_cs_2);
        final AnyTextView atvBtn = (AnyTextView) footerView.findViewById(R.id.ATV_cs_btn);
        View wHidden = footerView.findViewById(R.id.base_hidden);
        // INVISIBLE hides this view but keeps the space it takes in the layout.
        wHidden.setVisibility(View.INVISIBLE);
        View ibMore = footerView.findViewById(R.id.ib_more_couple_review);
        ibMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CoupleReviewContainer.class);
                startActivity(intent);
            }
        });

        // The support banner texts and bold words come from AppState.settingsJson; when it is null
        // the banner is hidden.
        final JSONObject jSettings = AppState.settingsJson;
        if(jSettings != null) {

            // optString returns an empty string for missing keys, so missing texts produce empty
            // banner lines rather than an exception.
            final String text1 = jSettings.optString("text_cs1");
            final String text2 = jSettings.optString("text_cs2");
            final String cs_btn_title = jSettings.optString("cs_btn_title");
            final String cs_text1_bold_color = jSettings.optString("text_cs1_bold_color");
            final JSONArray arrBold1 = jSettings.optJSONArray("text_cs1_bold_arr");
            final JSONArray arrBold2 = jSettings.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder ssbTitle = new SpannableStringBuilder(text1);
            String strBold;
            if (arrBold1 != null)
                for (int i = 0; i < arrBold1.length(); i++) {
                    strBold = arrBold1.optString(i);
                    AppUtils.setFontSpan(activity, ssbTitle, text1, strBold, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(ssbTitle, text1, strBold, cs_text1_bold_color);
                }
            atv1.setText(ssbTitle);

            ssbTitle = new SpannableStringBuilder(text2);
            if (arrBold2 != null)
                for (int i = 0; i < arrBold2.length(); i++) {
                    strBold = arrBold2.optString(i);
                    AppUtils.setFontSpan(activity, ssbTitle, text2, strBold, AppUtils.fontStyleBold);
                }
            atv2.setText(ssbTitle);
            atvBtn.setText(cs_btn_title);

            footerView.findViewById(R.id.RL_bottom_cs).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    // The page opened here receives the fragment's position under the "from" key.
                    args.putInt("from", position);
                    ( (MainActivity) activity).navigateToPage(39, args);
                }
            });
        }
        else {
            llRoot.setVisibility(View.GONE);
        }
    }
}
