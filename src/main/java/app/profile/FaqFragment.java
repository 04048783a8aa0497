/*
 * Shows the FAQ as a paged, expandable list, fetching 50 entries per request and loading the next
 * page when the user scrolls near the end. onCreateView starts the first loadFaqList. Each
 * successful page appends FaqItems to the adapter and rebuilds the expanded flags. The first page
 * also builds a footer with couple reviews and a customer-service block. An optional
 * "id_need_to_open" argument picks an entry to open and scroll to. The view holder renders each
 * answer from HTML, turns configured link texts into clickable spans routed through
 * ScreenUtils.navigateByRedirect, and reports open entries to the server.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.SpanLinkMovementMethod;
import com.google.gson.JsonObject;

import app.model.FaqLink;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;
import app.view.CoupleReviewView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FAQ 입니다.
 */
public class FaqFragment extends BaseFragment implements AbsListView.OnScrollListener
{
    private View                  rootView;
    private FaqAdapter            adapter;           // 게시글 목록
    private JSONArray             itemList;          // 커플리뷰 목록

    /**
     * Adapter index of the entry opened by idToOpen or by a tap; -1 means none is open.
     */
    private int                   openPosition = -1; // opened item index
    /**
     * FAQ number taken from the arguments; -1 means none. It is also sent with every list request.
     */
    private int                   idToOpen = -1;

    private ListView              listView;
    private LinearLayout          coupleReviewBody;
    private View                  footerView; // 커플리뷰 리스트 항목
    private boolean               allLoaded  = false;// 가져올 목록이 더 이상 없는가를 표시한다. true - 더이상 가져올 필요 없음, false - 계속 가져올수 있음.
    private boolean               loading    = false;// 게시글 목록을 (페지징으로 가져오기by scrooll) 가져오고 있는가를 표시한다. (여러번 중복하여 가져오지 않기 위해서.)
    private int                   listCount;         // 게시글 목록개수
    /**
     * Indexed by list position and reallocated to the adapter count after each successful page;
     * bind and onClick both read it.
     */
    private boolean               expanded[];        // 게시글 들의 내용이 펼쳐졌는가를 표시
    private int                   page = 0;          // 게시글목록을 가져오기 위해 필요한 page 값

    /**
     * Adds one CoupleReviewView per review from the response, then attaches the footer to the
     * list. It depends on buildCoupleReviewFooter having set coupleReviewBody. The child-count
     * check makes a repeat call do nothing once reviews are shown.
     */
    private void loadCoupleReviews()
    {
        if (null == coupleReviewBody) return;

        if (coupleReviewBody.getChildCount() > 0)
        {
            // 이미 커플리뷰 항목들을 가져온 상태에서는 다시 가져오지 않는다.
            return;
        }

        Call<JsonObject> call = ApiClient.getInstance()
                                  .create(ApiService.class)
                                  .getPhotoPage("getCoupleReview", UserInfo.stepCount, "Y", 0, 0);
        call.enqueue(new ApiCallback(app, "getCoupleReview")
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                super.onSuccess(response);
                if (coupleReviewBody == null) return;

                // loadFaqList builds the footer only once, while footerView is still null.
                itemList = JsonUtils.getJsonArray(response, "list");
                // Reviews are bound and appended in response order.
                for (int i = 0; i < itemList.length(); i++)
                {
                    JSONObject jo = JsonUtils.getJsonObject(itemList, i);
                    CoupleReviewView coupleReviewView = new CoupleReviewView(getContext());
                    coupleReviewView.setDataBinding(app, jo);
                    coupleReviewBody.addView(coupleReviewView);
                }

                // The footer is attached only here, after its review views are added, not when it
                // is built.
                listView.addFooterView(footerView);
            }
        });
    }

    // 페지징으로 게시글 목록 가져오기
    private void loadFaqList()
    {
        // Set before the request so onScroll cannot start an overlapping fetch; both callbacks
        // clear it again.
        loading = true;
        // The offset is page * 50 with a page size of 50. For example, page 2 asks for 50 entries
        // starting at offset 100.
        Call<JsonObject> call = ApiClient.getInstance()
                                  .create(ApiService.class)
                                  .loadRecentList("getFaqList", UserInfo.stepCount, "" + (page * 50), "50", idToOpen);

        // showLoading is paired with resetDismissTimer in both callbacks.
        showLoading();
        call.enqueue(new ApiCallback(app,"getFaqList")
        {
            @Override
            public void onFailure(Call call2, Throwable t)
            {
                super.onFailure(call2, t);
                resetDismissTimer();
                loading = false;
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                super.onSuccess(response);
                resetDismissTimer();
                loading = false;
                try
                {
                    // list_cnt is the number of entries in this page. Zero or less marks the end
                    // and leaves the adapter and page unchanged.
                    listCount = response.getInt("list_cnt");
                    if (listCount <= 0)
                    {
                        allLoaded = true;
                        return;
                    }
                    {
                        JSONArray itemJsonAry = response.getJSONArray("list_datas");
                        boolean foundOnPage = false;
                        // list_datas must hold at least list_cnt objects. Otherwise getJSONObject
                        // throws, and the catch below ends this page without advancing page.
                        for (int i = 0; i < listCount; i++)
                        {
                            JSONObject itemJson = itemJsonAry.getJSONObject(i);
                            FaqItem item = new FaqItem();
                            item.no     = itemJson.getInt("no");
                            item.title  = itemJson.getString("title");
                            item.detail = itemJson.getString("detail");
                            item.titleColor     = itemJson.getString("title_color_02");
                            // Each entry of the "link" array becomes one FaqLink holding a
                            // redirect target, a detail value and the text to match.
                            item.links = new ArrayList();

                            JSONArray linkAry = JsonUtils.getJsonArray(itemJson, "link");
                            for (int j = 0; j < linkAry.length(); j++)
                            {
                                JSONObject linkJson = JsonUtils.getJsonObject(linkAry, j);
                                FaqLink faqLink = new FaqLink();
                                faqLink.redirectTo        = JsonUtils.getInt(linkJson, "f_redirect_to");
                                faqLink.redirectDetail    = JsonUtils.getString(linkJson, "f_redirect_to_detail");
                                faqLink.linkText          = JsonUtils.getString(linkJson, "f_text_to_link");
                                item.links.add(faqLink);
                            }

                            adapter.add(item);

                            // Right after add, the new entry's index is the count minus one. For
                            // example, the third entry of the second page gets index 52.
                            if (item.no == idToOpen)
                            {
                                openPosition = adapter.getCount() - 1;
                                foundOnPage = true;
                            }
                            Log.i("SomeDay", "item.no = "  + itemJson.getInt("no"));
                        }

                        if (foundOnPage)
                        {
                            // Scrolls to the opened entry only when it arrived on this page.
                            listView.setSelection(openPosition);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Log.i("SomeDay", "m_adapter.getCount() = "  + adapter.getCount());

                    // The new array starts all false, so earlier expansions are dropped and only
                    // openPosition stays open. After two full pages it has 100 slots.
                    expanded = new boolean[adapter.getCount()];
                    if (openPosition > -1)
                    {
                        expanded[openPosition] = true;
                    }

                    // page advances only after a non-empty page is parsed. A page shorter than 50
                    // marks the end, so onScroll stops fetching.
                    page++;
                    if (listCount < 50) allLoaded = true;

                    // 커플사진 리뷰를 버튼을 위한 footer ui항목을 아직 생성하지 않았으면 커플사진 리뷰버튼 리스트를 생성한다.
                    if (null == footerView)
                    {
                        // Runs once, with the first successful page.
                        buildCoupleReviewFooter();
                        // Must follow buildCoupleReviewFooter, which sets coupleReviewBody. If no
                        // inflater was returned, footerView stays null and the next successful
                        // page tries again.
                        loadCoupleReviews();
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * frag is stored in position. The customer-service tap sends it as "from", and link clicks
     * pass it to navigateByRedirect.
     */
    public static FaqFragment newInstance(int frag, Bundle args)
    {
        FaqFragment f = new FaqFragment();
        f.setArguments(args);
        f.position = frag;
        return f;
    }

    // 게시글을 읽었다는것을 서버에 알린다.
    private void requestReadFaq(int no)
    {
        // Sends a read_Faq request for entry no, with the step count as text. Both overrides only
        // reset the dismiss timer after the base handling.
        Call<JsonObject> call = ApiClient.getInstance()
                                  .create(ApiService.class)
                                  .getItemByNo("read_Faq", no, "" + UserInfo.stepCount);
        showLoading();
        call.enqueue(new ApiCallback(activity, "read_Faq")
        {
            @Override
            public void onFailure(Call call2, Throwable t)
            {
                super.onFailure(call2, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                super.onSuccess(response);
                resetDismissTimer();
            }
        });
    }

    // 커플사진 리뷰를 버튼을 위한 footer ui항목을 생성한다.
    private void buildCoupleReviewFooter()
    {
        // Inflates the footer and caches footerView and coupleReviewBody for loadFaqList and
        // loadCoupleReviews.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        footerView = inflater.inflate(R.layout.footer_couple_review, null, false);

        final View llRoot       = footerView.findViewById(R.id.base_review);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)llRoot.getLayoutParams();
        // Removes the top margin of the review block inside the footer.
        params.topMargin = 0;

        llRoot.setLayoutParams(params);

        coupleReviewBody = footerView.findViewById(R.id.base_couple_review_body);
        TextView ibtnReviewTitle = footerView.findViewById(R.id.ib_review_title);
        ibtnReviewTitle.setText(Html.fromHtml("<b>"+"현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));

        View llCsRoot  = footerView.findViewById(R.id.LL_cs_root);
        TextView atvCs1 = footerView.findViewById(R.id.ATV_cs_1);
        TextView atvCs2 = footerView.findViewById(R.id.ATV_cs_2);
        TextView atvCsBtn = footerView.findViewById(R.id.ATV_cs_btn);

        View baseHidden = footerView.findViewById(R.id.base_hidden);
        // INVISIBLE rather than GONE, so this block still takes its layout space.
        baseHidden.setVisibility(View.INVISIBLE);

        View ibtnMoreReview  = footerView.findViewById(R.id.ib_more_couple_review);
        // Opens CoupleReviewContainer to show more couple reviews.
        ibtnMoreReview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, CoupleReviewContainer.class);
                startActivity(intent);
            }
        });
        // The customer-service texts come from server settings. Without settings the whole block
        // is removed with GONE.
        if (AppState.settingsJson != null)
        {
            String cs1 = AppState.settingsJson.optString("text_cs1");
            String cs2 = AppState.settingsJson.optString("text_cs2");
            String csBtn1 = AppState.settingsJson.optString("cs_btn_title");
            String boldColorHex = AppState.settingsJson.optString("text_cs1_bold_color");
            JSONArray boldArr1 = AppState.settingsJson.optJSONArray("text_cs1_bold_arr");
            JSONArray boldArr2 = AppState.settingsJson.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder sb = new SpannableStringBuilder(cs1);

            // Each listed phrase in text_cs1 gets a bold font span and the text_cs1_bold_color
            // colour. Phrases in text_cs2 get only the bold span.
            if (boldArr1 != null)
            {
                for (int i = 0; i < boldArr1.length(); i++)
                {
                    String boldText = boldArr1.optString(i);
                    AppUtils.setFontSpan(activity, sb, cs1, boldText, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(sb, cs1, boldText, boldColorHex);
                }
            }

            atvCs1.setText(sb);

            sb = new SpannableStringBuilder(cs2);
            if (boldArr2 != null)
            {
                for (int i = 0; i < boldArr2.length(); i++)
                {
                    String boldText = boldArr2.optString(i);
                    AppUtils.setFontSpan(activity, sb, cs2, boldText, AppUtils.fontStyleBold);
                }
            }
            atvCs2.setText(sb);
            atvCsBtn.setText(csBtn1);

            View rlBottomCs = footerView.findViewById(R.id.RL_bottom_cs);

            // A tap opens page 39 through MainActivity, passing this fragment's position as
            // "from". The cast requires the host activity to be a MainActivity.
            rlBottomCs.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bundle args = new Bundle();
                    args.putInt("from", position);

                    ((MainActivity) (activity)).navigateToPage(39, args);
                }
            });
        }
        else
        {
            llCsRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        initFragment(rootView, inflater, container);
        super.setFilterVisible(View.GONE);
        super.setTitle(getString(R.string.faq));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        // While AppState.isPaused is set, 50 dp of bottom padding is added to the root, converted
        // to pixels for the screen density.
        if (AppState.isPaused)
        {
            View LL_root = rootView.findViewById(R.id.LL_root);
            LL_root.setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
        }

        screenName = "FaqFrag";

        // Loads only the first page; later pages are requested from onScroll.
        loadFaqList();
        return rootView;
    }

    @Override
    public void initViews(View v)
    {
        listView = (ListView) v.findViewById(R.id.listView);

        // The adapter starts empty; each page from loadFaqList is appended to it.
        adapter  = new FaqAdapter(app, new ArrayList());
        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);
        // Without this argument idToOpen stays -1 and no entry is opened.
        if (getArguments() != null && getArguments().containsKey("id_need_to_open"))
        {
            idToOpen = getArguments().getInt("id_need_to_open", -1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // totVisCnt is the first visible index once the list is at its end. For example, 50 rows
        // with 8 visible gives 42, so a fetch starts when the first visible row is 42 or later.
        int totVisCnt = (totalItemCount - visibleItemCount);
        if (allLoaded) return; // 모든 항목들을 가져왔으면 더이상 목록을 가져 오지 않음

        // An empty list never triggers a fetch here, and the loading flag blocks a second request
        // while one is in flight.
        if ((firstVisibleItem >= totVisCnt) && (totalItemCount != 0))
        {
            if (loading == false) loadFaqList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * One FAQ entry parsed from list_datas. titleColor is passed to Color.parseColor for a
     * collapsed title, and no is the server number sent when the entry is read.
     */
    class FaqItem
    {
        String titleColor;
        int no;
        String title;
        String detail;
        List<FaqLink> links; //"f_text_to_link"  과 "f_redirect_to" 의 목록
    }

    //////////////////////////////////////////////////////////////////////////////
    // 게시글 사용자정의 어댑터
    public class FaqAdapter extends ArrayAdapter<FaqItem>
    {
        // 사용자정의 어댑터생성자
        public FaqAdapter(Context context, List<FaqItem> items)
        {
            // Resource id 0 because getView inflates item_faq itself.
            super(context, 0, items);
        }

        // 보여주려는 목록과 item_xxx.xml 을 련결시켜주는 함수
        // 목록의 항목(item_faq.xml)을 가리키는 View(row)를 돌려준다.
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled. A new row stores its FaqViewHolder as its tag, a reused row
            // brings its holder back, and bind refreshes it for the current position.
            FaqViewHolder holder = null;
            View row;
            if (convertView == null)
            {
                row = FaqFragment.this.inflater.inflate(R.layout.item_faq, parent, false);
                holder = new FaqViewHolder(row, position);
                row.setTag(holder);
            }
            else
            {
                row = convertView;
                holder = (FaqViewHolder)convertView.getTag();
            }
            holder.bind(position);

            return row;
        }

        private class FaqViewHolder implements View.OnClickListener  //사용자 항목에 대한 Event Handler
        {
            private TextView titleView;
            private ImageView arrowView;
            private TextView detailView;
            private View detailLayout;

            /**
             * Index of the last bound row; onClick uses it to toggle the right entry.
             */
            private int position;

            public FaqViewHolder(View itemView, int position)
            {
                //목록의 한개 item 에 대응되는 UI를 얻는다.
                titleView = itemView.findViewById(R.id.tv_title);
                arrowView = itemView.findViewById(R.id.iv_arrow);
                detailLayout = itemView.findViewById(R.id.lly_detail);
                detailView = itemView.findViewById(R.id.tv_detail);

                View iBtnBackGround = itemView.findViewById(R.id.ib_background);
                // The background view acts as the open and close toggle for the whole row.
                iBtnBackGround.setOnClickListener(this);
            }

            /**
             * A row is drawn open (blue title, up arrow, details shown) when it is openPosition or
             * its expanded flag is set. Otherwise it is drawn collapsed, using titleColor or a
             * default colour when that is empty.
             */
            public void bind(int position)
            {
                this.position = position;
                final FaqItem item = getItem(position);

                titleView.setText("Q. " + item.title);

                if (openPosition == this.position)
                {
                    titleView.setTextColor(Color.parseColor("#3a9bff"));
                    arrowView.setImageResource(R.drawable.ic_up_arrow3);
                    detailLayout.setVisibility(View.VISIBLE);
                    // Runs on every bind of an open row, not only when it is first opened.
                    requestReadFaq(item.no); // faq 를 읽었다는것을 서버에 알린다.
                    Log.i("SomeDay", "m_nOpenItem10 = " + openPosition);
                    Log.i("SomeDay", "m_pos1 = " + position);
                }
                else
                {
                    Log.i("SomeDay", "m_nOpenItem20 = " + openPosition);
                    Log.i("SomeDay", "m_pos2 = " + position);
                    // expanded must cover every adapter position, which the reallocation after
                    // each page provides.
                    if (expanded[position] == true)
                    {
                        titleView.setTextColor(Color.parseColor("#3a9bff"));
                        arrowView.setImageResource(R.drawable.ic_up_arrow3);
                        detailLayout.setVisibility(View.VISIBLE);
                        requestReadFaq(item.no); // faq 를 읽었다는것을 서버에 알린다.
                    }
                    else
                    {
                        if (TextValidator.isEmpty(item.titleColor))
                        {
                            titleView.setTextColor(Color.parseColor("#454444"));
                        }
                        else
                        {
                            titleView.setTextColor(Color.parseColor(item.titleColor));
                        }
                        arrowView.setImageResource(R.drawable.ic_down_arrow3);
                        detailLayout.setVisibility(View.GONE);
                    }
                }

                // Newlines become <br> because Html.fromHtml would otherwise collapse them. The
                // result is stored back into item.detail, so later binds find no newlines left.
                item.detail = item.detail.replaceAll("\n", "<br>");

                SpannableString ss = new SpannableString(Html.fromHtml(item.detail));

                if (item.links != null && item.links.size() > 0)//링크
                {
                    int size = item.links.size();
                    for (int j = 0; j < size; j++)
                    {
                        FaqLink link = item.links.get(j);
                        final int redirectTo = link.redirectTo;
                        final String redirectDetail = link.redirectDetail;
                        // Only links with a positive redirect target and non-empty text become
                        // clickable; linkText is matched against the rendered text, not the HTML source.
                        if (redirectTo > 0 && !TextValidator.isEmpty(link.linkText))
                        {
                            // Searches the rendered text, so every occurrence of linkText gets its
                            // own span. For example, "A B A" with linkText "A" gets spans 0-1 and
                            // 4-5, then indexOf returns -1 and the loop ends.
                            String s = ss.toString();
                            int fromIndex = 0;
                            while (true)
                            {
                                // A fresh span is made for each match, because setting the same
                                // span object again would move it instead of adding a second one.
                                ClickableSpan clickableSpan = new ClickableSpan()
                                {
                                    @Override
                                    public void onClick(View widget)
                                    {

                                        // A click rebuilds a redirect object with redirect_to and
                                        // redirect_to_detail, then hands it to navigateByRedirect
                                        // with the fragment's position and the user's gender code.
                                        JSONObject jo = new JSONObject();
                                        try
                                        {
                                            jo.put("redirect_to", redirectTo);
                                            jo.put("redirect_to_detail", redirectDetail);
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        ScreenUtils.navigateByRedirect(activity, FaqFragment.this.position, jo, UserInfo.genderCode, null);
                                    }
                                };

                                int startIndex = s.indexOf(link.linkText, fromIndex);
                                fromIndex = startIndex + link.linkText.length();
                                // startIndex -1 means no further match and ends the search for
                                // this link.
                                if (startIndex > -1 && fromIndex > -1)
                                {
                                    ss.setSpan(clickableSpan, startIndex, fromIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                    }
                }

                // linkifyText receives the plain text and the spanned copy. A null result falls
                // back to ss, which carries only the FAQ link spans. Both branches set
                // SpanLinkMovementMethod so the spans react to taps.
                SpannableString spannable = TextValidator.linkifyText(activity, ss.toString(), ss);
                if (spannable == null)
                {
                    detailView.setText(ss, TextView.BufferType.SPANNABLE);
                    detailView.setMovementMethod(SpanLinkMovementMethod.getInstance());
                }
                else
                {
                    detailView.setText(spannable, TextView.BufferType.SPANNABLE);
                    detailView.setMovementMethod(SpanLinkMovementMethod.getInstance());
                }
            }

            /**
             * Closing a row clears openPosition; opening one makes it the open row.
             * notifyDataSetChanged then rebinds the visible rows. Another row's earlier expanded
             * flag is not cleared, so several rows can show open at once.
             */
            @Override
            public void onClick(View v)
            {
                if (expanded[position])
                {
                    openPosition = -1;
                    expanded[this.position] = false;
                }
                else
                {
                    openPosition = position;
                    expanded[this.position] = true;
                }
                FaqAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
