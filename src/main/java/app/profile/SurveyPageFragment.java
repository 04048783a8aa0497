/*
 * Shows survey questions for the selected tab as a paged ListView whose footer holds a load-more
 * button and a heart count. selectTab clears the adapter, resets page and calls loadSurveys. That
 * method asks for one row more than pageSize to learn whether another page exists, appends the
 * parsed SurveyItem rows, advances page and toggles the footer. More pages come from the footer
 * button or from getView binding the last loaded row, and loading blocks overlapping requests. A
 * positive SurveyFragment.beforeSurveyNo makes the first fetch large and scrolls to that survey.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.SurveyItem;
import app.model.SurveyOption;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.Logger;
import app.util.UserInfo;
import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyPageFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private SurveyAdapter adapter;
    /**
     * -1 means no tab was set; any value above 0 is reused when the view is created.
     */
    private int selectedTab = -1;
    private boolean loading = false;
    /**
     * Number of pages loaded so far; it drives both the request offset and the row that triggers
     * the next load.
     */
    private int page = 0;
    private int pageSize = 30;
    private boolean hasMore = false;
    /**
     * Footer view; rly_more_view inside it is shown only while another page is known to exist.
     */
    private View moreView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_page, container, false);
        super.initFragment(view, inflater, container);

        super.setTitle(getString(R.string.survey));
        super.setTabBarVisible(true);

        // Both -1 and 0 start on the first tab, so setSelectedTab must be called before the view
        // is created to choose another tab.
        selectTab(selectedTab > 0 ? selectedTab : 0);

        screenName = "SurveyPageFragment";

        return view;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * row is compared with the survey number (SurveyItem.no), not a list position. Only the first
     * match is flagged, and the redraw makes its button show the result style.
     */
    public void markVoted(int row) {

        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SurveyItem)adapter.getItem(i)).no == row) {
                ((SurveyItem)adapter.getItem(i)).isMyVote = true;
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // Create a "Load more" footer
        moreView = View.inflate(getActivity(), R.layout.item_survey_footer, null);
        listView.addFooterView(moreView);     // Add the footer to the end of the ListView

        // The footer stays hidden until a response shows whether more rows exist.
        moreView.findViewById(R.id.rly_more_view).setVisibility(View.GONE);
        moreView.findViewById(R.id.ib_more_view).setOnClickListener(this);

        // Starts empty; loadSurveys appends to this adapter and selectTab clears it.
        adapter = new SurveyAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);
    }

    /**
     * Hides the footer before each request so it cannot be pressed again while the request runs.
     */
    private void loadSurveys() {

        moreView.findViewById(R.id.rly_more_view).setVisibility(View.GONE);

        int from_cnt = 0;
        // A pending survey to show makes the request start from the first row, whatever page is.
        if (SurveyFragment.beforeSurveyNo > 0) {
            from_cnt = 0;
        } else if (this.page == 0) {
            from_cnt = 0;
        } else {
            // Equals page * pageSize, for example page 2 gives 30 + 30 = 60.
            from_cnt = pageSize + (page-1)*pageSize;
        }

        // One row more than a page is requested to tell whether a further page exists
        int limit_cnt = 0;
        if (SurveyFragment.beforeSurveyNo > 0) {
            limit_cnt = 500;
        } else if(this.page == 0) {
            limit_cnt = pageSize+1;
        } else {
            limit_cnt = pageSize+1;
        }

        // Sent as 1 when Logger.verbose is on and as 2 otherwise.
        int is_debug = Logger.verbose ? 1 : 2;

        ApiService api = ApiClient.getClient().create(ApiService.class);
        // Tab 0 is sent as "-1", and any other tab as its index minus one; for example, tab 2
        // sends "1".
        Call<com.google.gson.JsonObject> call = api.getNotiList("getSurveyQuestions", "" + UserInfo.stepCount, "" + from_cnt, "" + limit_cnt, ((selectedTab == 0) ? "-1" : ""+(selectedTab-1)), is_debug);
        showLoading();
        // Cleared in both callbacks, this flag keeps getView from starting a second load while
        // this one runs.
        loading = true;
        call.enqueue(new ApiCallback(app, "getSurveyQuestions") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                loading = false;
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonBody) {
                super.onSuccess(jsonBody);
                loading = false;
                resetDismissTimer();
                // The heart count in the footer is refreshed on each successful page load.
                loadHeartCount();

                try {
                    moreView.findViewById(R.id.rly_more_view).setVisibility(View.VISIBLE);

                    JSONArray responseList = jsonBody.getJSONArray("list_data");

                    int j = responseList.length();

                    // An empty list hides the footer and leaves page unchanged.
                    if (j < 1) {
                        moreView.findViewById(R.id.rly_more_view).setVisibility(View.GONE);
                        return;
                    }

                    if (page == 0) {

                        // 31 rows mean another page exists: only 30 are kept and the footer shows.
                        // Fewer rows hide it. The dropped row is not stored, and the next offset
                        // of page * 30 requests it again.
                        if (j == pageSize + 1) {
                            j = j - 1;
                            moreView.findViewById(R.id.rly_more_view).setVisibility(View.VISIBLE);
                        } else {
                            moreView.findViewById(R.id.rly_more_view).setVisibility(View.GONE);
                        }

                    } else {

                        if (j == pageSize + 1) {
                            j = j - 1;
                            moreView.findViewById(R.id.rly_more_view).setVisibility(View.VISIBLE);
                        } else {
                            moreView.findViewById(R.id.rly_more_view).setVisibility(View.GONE);
                        }
                    }

                    // Stays -1 unless the pending survey number appears in this batch.
                    int m_list_selected_index = -1;
                    for (int i = 0; i < j; i++) {
                        SurveyItem item = new SurveyItem();

                        JSONObject surveyInfo = responseList.getJSONObject(i);
                        item.no = surveyInfo.getInt("no");
                        item.question = surveyInfo.getString("question");
                        item.isMyVote = surveyInfo.getBoolean("is_vote");
                        item.voteType = surveyInfo.getInt("vote_type");

                        JSONArray optionArray = surveyInfo.getJSONArray("vote_option");
                        for (int option_index = 0; option_index < optionArray.length(); option_index++) {
                            SurveyOption option = new SurveyOption();
                            JSONObject optionInfo = optionArray.getJSONObject(option_index);
                            option.no = optionInfo.getInt("no");
                            option.content = optionInfo.getString("content");
                            item.options.add(option);
                        }

                        if (item.no == SurveyFragment.beforeSurveyNo) {
                            // Read before adapter.add, so it equals the adapter position the item
                            // is about to take; for example, with 3 rows already present it is 3.
                            m_list_selected_index = adapter.getCount();

                            // The pending survey number is reset to -1 after 1500 ms on the main
                            // looper; until then each load still starts from row 0 with the
                            // 500-row limit.
                            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            try{
                                                SurveyFragment.beforeSurveyNo = -1;
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 1500);
                        }


                        adapter.add(item);
                    }
                    adapter.notifyDataSetChanged();

                    // Advanced only after every row parsed, so the next offset moves one page on.
                    page = page + 1;

                    Logger.logDebug("m_list_selected_index : " + m_list_selected_index);
                    if (m_list_selected_index > -1) {
                        // Scrolls so that the pending survey's row is shown.
                        listView.setSelection(m_list_selected_index);
                    }

                } catch (JSONException e) {
                    // A missing or mistyped field lands here. Rows already added stay in the
                    // adapter, but page is not advanced.
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        });
    }

    private void onMoreClick() {
        loadSurveys();
    }

    /**
     * Resetting page before loading makes the request start from offset 0 for the new tab.
     */
    private void selectTab(int index) {
        selectedTab = index;
        adapter.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        loadSurveys();
    }

    /**
     * The bounds check ignores positions beyond the loaded rows. The options go into two parallel
     * lists, so option_nos.get(i) and option_contents.get(i) describe the same option.
     */
    private void openSurveyDetail(int index) {
        if (adapter.getCount() > index) {
            SurveyItem item = (SurveyItem)adapter.getItem(index);

            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.survey));
            bundle.putInt("from", 8);
            bundle.putString("question", item.question+"");
            bundle.putInt("survey_no", item.no);
            bundle.putInt("vote_type", item.voteType);
            bundle.putInt("selected_tab", selectedTab);

            ArrayList<Integer> option_nos = new ArrayList<>();
            ArrayList<String> option_contents = new ArrayList<>();

            for (int i = 0; i < item.options.size(); i++) {
                option_nos.add(((SurveyOption) item.options.get(i)).no);
                option_contents.add(((SurveyOption) item.options.get(i)).content+"");
            }
            bundle.putIntegerArrayList("option_nos", option_nos);
            bundle.putStringArrayList("option_contents", option_contents);

            // Whether the user has already voted decides which of the two pages opens.
            if (item.isMyVote) {
                ((MainActivity)getActivity()).navigateToPage(10, bundle);
            } else {
                ((MainActivity)getActivity()).navigateToPage(9, bundle);
            }
        }
    }

    /**
     * Requests the heart list for UserInfo.stepCount and UserInfo.genderCode, then writes the
     * heart_cnt of the response's "3" object into the footer's tip count text.
     */
    private void loadHeartCount() {

        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = api.getSexList("heart_savelist", UserInfo.stepCount, UserInfo.genderCode);
        call.enqueue(new ApiCallback(activity, "heart_savelist") {

            @Override
            public void onSuccess(JSONObject jsonBody) {
                super.onSuccess(jsonBody);

                try {

                    String result_msg = jsonBody.getString("result_msg");
                    String heart_cnt = jsonBody.getJSONObject("3").getString("heart_cnt");

                    ((TextView)moreView.findViewById(R.id.tv_survey_tip_cnt)).setText("하트 " + heart_cnt + "개");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        });

    }

    /**
     * Rows are SurveyItem objects; getView recycles views through SurveyViewHolder and also starts
     * loading the next page.
     */
    public class SurveyAdapter extends ArrayAdapter {
        public SurveyAdapter(Context context, List moreList) {
            super(context, 0, moreList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Logger.logDebug("SurveyAdapter getView, position : " + position);

            SurveyViewHolder holder = null;

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_survey, parent, false);
                holder = new SurveyViewHolder(convertView, position);
                convertView.setTag(holder);

            } else {
                holder = (SurveyViewHolder) convertView.getTag();
            }

            // Binding on every call, including recycled views, refreshes the row's text and its
            // stored position.
            holder.bind(position);

            // Reaching the last row of the loaded pages requests the next page
            if (!loading && position == ((pageSize + ((page - 1) * pageSize)) - 1)) {
                // The target is page * pageSize - 1: after one page, binding row 29 loads from
                // offset 30. With page 0 the target is -1 and never matches, and a last page
                // shorter than 30 rows never reaches it.
                loadSurveys();
            }

            // Return the completed view to render on screen
            return convertView;
        }

        private class SurveyViewHolder implements View.OnClickListener {
            private TextView titleView;
            private TextView voteView;
            /**
             * Set in bind, not from the constructor argument, so clicks on a recycled view use the
             * row it currently shows.
             */
            private int position;

            public SurveyViewHolder(View view, int position) {
                titleView = (TextView) view.findViewById(R.id.tv_title);
                voteView = (TextView) view.findViewById(R.id.tv_vote);
                view.findViewById(R.id.ib_vote).setOnClickListener(this);
                view.findViewById(R.id.ib_background).setOnClickListener(this);

            }

            public void bind(int pos) {

                this.position = pos;

                final SurveyItem item = (SurveyItem)SurveyAdapter.this.getItem(pos);

                titleView.setText("Q. " + item.question);

                // Unvoted rows show the vote label on a red background, and voted rows show the
                // result label on grey.
                if (!item.isMyVote) {
                    voteView.setBackgroundColor(Color.parseColor("#ff1e1d"));
                    voteView.setText(R.string.vote);
                } else {
                    voteView.setBackgroundColor(Color.parseColor("#c5c5c5"));
                    voteView.setText(R.string.result_view);
                }
            }

            @Override
            public void onClick(View v) {
                Logger.logDebug("onClick : " + v.getId());

                // Both the vote button and the row background log the same event and open the same
                // detail page.
                switch (v.getId()) {
                    case R.id.ib_vote:
                        tracker.logActivity("onVote", String.valueOf(position));
                        openSurveyDetail(position);
                        break;
                    case R.id.ib_background:
                        tracker.logActivity("onVote", String.valueOf(position));
                        openSurveyDetail(position);
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The four tab buttons map to tabs 0 to 3, and each choice reloads the list from its
            // first page.
            case R.id.ib_tab1:
                selectTab(0);
                break;
            case R.id.ib_tab2:
                selectTab(1);
                break;
            case R.id.ib_tab3:
                selectTab(2);
                break;
            case R.id.ib_tab4:
                selectTab(3);
                break;
            case R.id.ib_more_view:
                onMoreClick();
                break;
        }
    }

    @Override
    public void onFragResume() {
        super.onFragResume();

        // Title and tab bar are reapplied only when the fragment is actually resumed.
        if (!this.isResumed())
            return;

        super.setTitle(getString(R.string.survey));
        super.setTabBarVisible(true);
    }

}
