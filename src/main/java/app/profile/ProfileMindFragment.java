/*
 * Shows the "mind" part of another user's profile, with three parts: the charm rating, a tabbed
 * and paged list of survey votes, and six love-style percentage bars. onCreateView builds every
 * view in initViews2 before refreshProfileViews binds the parent ProfileFragment's profileJson,
 * because the binding methods write straight into those fields. Each network call goes through
 * ApiService and an ApiCallback. The results land in views on the main thread. Survey paging
 * shares curPage, loading and surveyRequestGen between loadSurveyHistory, selectTab, reloadSurveys
 * and SurveyAdapter.getView. The charm rating uses the static UserInfo.startTimeMillis and
 * Globals.session, so calls made close together reuse the last server result.
 */
package app.profile;

import com.peldavio.someday.SomeDayApp;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.ColoredRatingBar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.RateEvaluateDialog;
import ui.dialog.DialogClickListener;
import app.model.SurveyItem;
import app.model.SurveyOption;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Globals;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;

/**
 * Child fragment of ProfileFragment: it reads the parent's arguments, profileJson and tip strings,
 * and it casts getParentFragment() to ProfileFragment wherever it needs them.
 */
public class ProfileMindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * headerView holds the charm, diagnosis, participation and tab views above the survey rows;
     * footerView holds the "more" button.
     */
    private View headerView, footerView;
    private View[] diagnosisResultViews = new View[3]; //0=lly_diagnosis_result1, 1=lly_diagnosis_result2, 2=tv_diagnosis_result2
    private View[] participationResultViews = new View[3]; //0=lly_participation_result1, 1=lly_participation_result2
    private TextView participationResultText;
    private TextView participationTipText;
    private RelativeLayout participationButtonLayout;
    private String nickname;
    private View noDataView = null;
    private TextView noDataText = null;
    /**
     * The four tab labels. selectTab recolours them, so their order must match tab indexes 0 to 3.
     */
    private TextView[] tabViews = new TextView[4];
    /**
     * Slot i shows the percentage for love-style type i (0 to 5) computed in showLoveStyleStats;
     * percentLines[i] is the matching bar whose layout weight is that fraction.
     */
    private TextView[] percentTexts = new TextView[6];
    private ImageView[] percentLines = new ImageView[6];

    /**
     * Set from the charm-rate response. When true, the unrated tip is hidden and submitCharmRate
     * sends hz=1.
     */
    boolean heartZero = false;
    private int selectedTab = 0;
    /**
     * Number of survey pages requested so far. It is incremented before each request and
     * decremented on a failure of the current generation, so offset = (curPage - 1) * 30.
     */
    private int curPage = 0;
    /**
     * True while a survey page request is in flight. loadSurveyHistory returns at once while it is
     * set.
     */
    private boolean loading = false;
    /**
     * Bumped on every list reset. Each callback compares it with the value it captured, so results
     * from before a tab change or reload are dropped.
     */
    private int surveyRequestGen = 0;
    private int userNo = 0;
    /**
     * Largest option count seen in any loaded survey. New and recycled rows are given at least
     * this many option views.
     */
    private int maxOptionCount = 0;
    /**
     * Profile JSON last bound by bindProfile. The charm dialog and submitCharmRate need it
     * non-null.
     */
    private JSONObject profileJson = null;
    private boolean isSurveyVoted = false;
    private boolean isLoveStylesVoted = false;
    /**
     * Limits applyCharmRateResult to a single delayed retry when no session result exists yet. It
     * is never reset.
     */
    private int retryCount = 0;

    private ListView listView;
    private SurveyAdapter surveyAdapter;
    private TextView charmRateLabel, appealPointText, scoreText, charmTipText;
    private ColoredRatingBar charmRatingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; initFragment in the base class receives it
        // with the inflater and container.
        View view = inflater.inflate(R.layout.fragment_profile_mind, container, false);
        super.initFragment(view, inflater, container);

        // Must run before refreshProfileViews, because bindProfile and applyCharmRateResult
        // dereference the view fields it assigns.
        initViews2(view);

        Logger.logDebug("ProfileMindFragment, OnCreate Mind");
        refreshProfileViews();
        screenName = "ProfileMindFragment";
        return view;
    }

    /**
     * Fetches the charm rating, or reuses the cached Globals.session when the last fetch started
     * 200 ms ago or less, unless force is true.
     */
    public void refreshCharmRate(boolean force) {
        // Example: a fetch at t=1000 sets startTimeMillis; a call at t=1150 gives 150 ≤ 200, so it
        // takes the else branch; a call at t=1300 fetches again. A value of 0 always fetches.
        if(UserInfo.startTimeMillis == 0 || System.currentTimeMillis() - UserInfo.startTimeMillis > 200 || force){
            UserInfo.startTimeMillis = System.currentTimeMillis();

            if (getParentFragment() == null) { return; }
            // The parent's "user_no" argument replaces userNo only when it is positive; otherwise
            // the value from bindProfile stays.
            int u = getParentFragment().getArguments().getInt("user_no");
            if (u > 0) {
                userNo = u;
            }

            String todaySome = "N";
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            // The parent's "is_today_some" argument is sent as "Y" or "N".
            if (getParentFragment().getArguments().getBoolean("is_today_some")) {
                todaySome = "Y";
            }

            apiService.getTodayState("get_charm_rate_v2", UserInfo.stepCount, userNo, todaySome).enqueue(new ApiCallback(activity, "get_charm_rate_v2") {
                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    heartZero = result.optBoolean("heart_zero", false);
                    // The parsed result is stored globally so throttled calls within the 200 ms
                    // window can apply it without a request.
                    Globals.session = ApiClient.parseResult(result);
                    applyCharmRateResult(Globals.session);
                }
            });
        }else{
            // A null rating bar means the views are not built yet, so the cached result is applied
            // once after 150 ms instead.
            if(charmRatingBar == null){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        applyCharmRateResult(Globals.session);
                    }
                }, 150);
            }else{
                applyCharmRateResult(Globals.session);
            }
        }
    }

    public void refreshProfileViews() {
        // app is the application object the base class uses; it is set here because this method
        // can run after onCreateView.
        app = (SomeDayApp) getActivity().getApplicationContext();
        if (getParentFragment() == null) { return; }
        // Binds only when the parent already holds its profile JSON and this fragment is attached,
        // so getString and the view updates have a context.
        if (((ProfileFragment) getParentFragment()).profileJson != null) {
            Logger.logDebug("Mind isAdded : " + isAdded());
            if (isAdded()) {
                bindProfile(((ProfileFragment) getParentFragment()).profileJson);
                refreshCharmRate(false);
            }
        }
    }

    /**
     * Clears the list and loads page 1 again, scrolling to the given survey if it appears in that
     * page. Pass 0 for no scroll target.
     */
    public void reloadSurveys(int surveyNo) {
        // maxOptionCount is reset here, so option slots are sized again from the new data;
        // selectTab keeps the old maximum.
        maxOptionCount = 0;
        surveyAdapter.clear();
        surveyAdapter.notifyDataSetChanged();
        curPage = 0;
        // Invalidates any in-flight page request so its late result cannot append to the cleared
        // list. Clearing loading lets the new request start.
        surveyRequestGen++;
        loading = false;
        loadSurveyHistory(surveyNo);
    }

    /**
     * Copies the vote flags, user number and nickname from the profile JSON, then fills the
     * participation and diagnosis headers according to UserInfo.agreed and UserInfo.verified. A
     * missing key throws JSONException at that step, which is only printed, so the steps after it
     * are skipped.
     */
    public void bindProfile(JSONObject jsonObj) {
        try {
            Logger.logDebug("showProfile");
            Logger.logDebug("jsObj : " + jsonObj.toString());
            isSurveyVoted = jsonObj.getBoolean("is_survey_vote");
            isLoveStylesVoted = jsonObj.getBoolean("is_love_styles_vote");
            profileJson = jsonObj;
            userNo = jsonObj.getInt("user_no");
            nickname = jsonObj.getString("nickname");
            // The formatted resource must start with the nickname, because the code below cuts the
            // remainder at nickname.length() to style the nickname bold separately.
            String notYet = String.format(getString(R.string.not_yet_receive_survey_participation), nickname);

            noDataText.setText(AppUtils.createStyledText(nickname, Typeface.BOLD, Color.parseColor("#cccccc"), (int) noDataText.getTextSize()));
            noDataText.append(AppUtils.createStyledText(notYet.substring(nickname.length(), notYet.length()), 0, Color.parseColor("#cccccc"), (int) noDataText.getTextSize()));

            // Only an agreed user sees the real participation state; otherwise the header asks
            // them to take part first and shows the tip.
            if (UserInfo.agreed) {
                updateSurveyParticipationStatus();
            } else {
                participationResultViews[0].setVisibility(View.VISIBLE);
                participationButtonLayout.setVisibility(View.VISIBLE);
                participationTipText.setVisibility(View.VISIBLE);
                participationResultViews[1].setVisibility(View.GONE);

                participationResultText.setText("먼저 참여해야\n상대방의 답변을 보실 수 있어요.");

                TextView tipTextView = headerView.findViewById(R.id.tv_survey_participation_tip);
                String tip = notYet;
                // The parent's strMatching replaces the default tip whenever a parent exists.
                if (getParentFragment() != null) {
                    tip = ((ProfileFragment) getParentFragment()).strMatching;
                }
                if (!AppUtils.isBlank(tip)) {
                    // The tip is cut at fixed character offsets 10 and 15, so characters 10 to 14
                    // are drawn red between two dark parts; the text must be at least 15
                    // characters.
                    tipTextView.setText(AppUtils.createStyledText(tip.substring(0, 10), 0, Color.parseColor("#393939"), (int) tipTextView.getTextSize()));
                    tipTextView.append(AppUtils.createStyledText(tip.substring(10, 15), 0, Color.parseColor("#fd5249"), (int) tipTextView.getTextSize()));
                    tipTextView.append(AppUtils.createStyledText(tip.substring(15, tip.length()), 0, Color.parseColor("#393939"), (int) tipTextView.getTextSize()));
                }
            }

            // Verified users get their love-style statistics loaded and the result views shown;
            // others see only the diagnosis prompt with its tip.
            if (UserInfo.verified) {
                loadLoveStylesVoteHistory();
                updateLoveStyleStatus();
            } else {
                diagnosisResultViews[0].setVisibility(View.VISIBLE);
                diagnosisResultViews[1].setVisibility(View.GONE);
                diagnosisResultViews[2].setVisibility(View.GONE);
                TextView tipTextView = headerView.findViewById(R.id.tv_love_type_diagnosis_tip);

                String tip = notYet;
                if (getParentFragment() != null) {
                    // The parent's strDiagnostic is split at offsets 9, 14 and 21 into dark, red,
                    // dark and blue parts, so it must be at least 21 characters long.
                    tip = ((ProfileFragment) getParentFragment()).strDiagnostic;
                }
                if (tipTextView != null && !AppUtils.isBlank(tip)) {
                    tipTextView.setText(AppUtils.createStyledText(tip.substring(0, 9), 0, Color.parseColor("#393939"), (int) tipTextView.getTextSize()));
                    tipTextView.append(AppUtils.createStyledText(tip.substring(9, 14), 0, Color.parseColor("#fd5249"), (int) tipTextView.getTextSize()));
                    tipTextView.append(AppUtils.createStyledText(tip.substring(14, 21), 0, Color.parseColor("#393939"), (int) tipTextView.getTextSize()));
                    tipTextView.append(AppUtils.createStyledText(tip.substring(21, tip.length()), 0, Color.parseColor("#12aeff"), (int) tipTextView.getTextSize()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from outside to refresh the love-style bars and visibility after a change.
     */
    public void reloadLoveStyles() {
        loadLoveStylesVoteHistory();
        updateLoveStyleStatus();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the header tabs, the two header buttons, the footer "more" button and
        // the charm-rating views.
        switch (v.getId()) {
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
            case R.id.ib_survey_participation:
                ((MainActivity) getActivity()).navigateToPage(8, null);
                break;
            case R.id.ib_love_type_diagnosis:
                // Opens the diagnosis page; see openLoveTypeDiagnosis.
                openLoveTypeDiagnosis();
                Log.i("SomeDay", "onClick = ib_love_type_diagnosis");
                break;
            case R.id.ib_more_view:
                loadMoreSurveys();
                break;
            case R.id.lly_charm_rate:
                openCharmRateDialog();
                break;
            case R.id.tv_charm_rate:
                showCharmRateAppeal();
                break;
        }
    }

    /**
     * Clears the "onAgainDiagnosis" preference flag, then opens MainActivity page 29 with from=3
     * and a title string.
     */
    private void openLoveTypeDiagnosis() {
        helper.putBoolean("onAgainDiagnosis", false);
        Bundle b = new Bundle();
        b.putInt("from", 3);
        b.putString("title", getString(R.string.profile_modify2));
        ((MainActivity) getActivity()).navigateToPage(29, b);
    }

    private void openCharmRateDialog() {
        // only when the profile is loaded and no rating has been given yet
        if (profileJson == null || charmRatingBar.getRating() > 0) {
            return;
        }

        try {
            // getBoolean throws if "is_today_some" is absent; the catch below then only prints the
            // trace and no dialog appears.
            boolean isTodaySome = profileJson.getBoolean("is_today_some");
            boolean fromSearchResult = profileJson.optBoolean("from_search_result");

            // Rating is allowed only for a today-some profile or one reached from search results;
            // otherwise an alert with a no-op confirm button explains the refusal.
            if (isTodaySome || fromSearchResult) {
                new RateEvaluateDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.tv_confirm) {
                            // RateEvaluateDialog passes the chosen score as a String tag on the
                            // confirm view, which is parsed to an int here.
                            submitCharmRate(Integer.valueOf((String) v.getTag()));
                        }
                    }
                }).show();
            } else {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.charm_rate_vote_error_message)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the appeal point text when a charm-point item is active; otherwise offers to open
     * MainActivity page 5.
     */
    private void showCharmRateAppeal() {
        // Both 30-day items must be inactive for the purchase prompt; either active one is enough
        // to show the appeal point.
        if (!UserInfo.isDateActive("your_charm_point_30_day") && !UserInfo.isDateActive("our_charm_point_30_day")) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.please_buy_charm_rate_view_item)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getActivity()).navigateToPage(5, null);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return;
        }

        if (profileJson == null) { return; }

        try {
            if (getParentFragment() == null) { return; }
            // Reads the parent's profileJson, not the one bound here; getString throws if
            // "appeal_point" is absent and nothing is changed.
            String appealPoint = ((ProfileFragment) getParentFragment()).profileJson.getString("appeal_point");
            charmRateLabel.setText("매력지수 : ");
            appealPointText.setText(appealPoint);
            charmTipText.setText(R.string.charm_rate_tip3);
            charmTipText.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadSurveyHistory(int surveyNo) {
        // loading blocks overlapping requests and is cleared when the request ends.
        if (loading) { return; }
        loading = true;
        // Hiding the "more" row and the no-data views before the request avoids showing stale
        // state while it runs.
        footerView.findViewById(R.id.rly_more_view).setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);

        // Vote type 2 is requested normally and 1 when Logger.verbose is set.
        int voteType = 2;
        if (Logger.verbose) {
            voteType = 1;
        }
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Example: from curPage 0 this becomes 1 and requests offset 0; the next call requests
        // offset 30; after a failure curPage is decremented back.
        curPage++;
        // pages of 30 entries
        Call<com.google.gson.JsonObject> call =
                apiService.getPartnerList("getSurveyVoteAllHistory_v2", UserInfo.stepCount, userNo, (curPage - 1) * 30,
                        30, String.valueOf(selectedTab - 1),
                        voteType);
        showLoading();
        // Captured so the callbacks can tell whether a tab change or reload happened while this
        // request was in flight.
        final int requestGen = surveyRequestGen;
        call.enqueue(new ApiCallback(activity, "getSurveyVoteAllHistory_v2") {

            @Override
            public void onFailure(Call call, Throwable cause) {
                super.onFailure(call, cause);
                // resetDismissTimer runs for every outcome, including stale ones, so the loading
                // indicator from showLoading is handled either way.
                resetDismissTimer();
                // A stale failure leaves loading and curPage alone, because the reset already set
                // them for the newer request.
                if (requestGen == surveyRequestGen) {
                    loading = false;
                    curPage--;
                }
            }

            @Override
            public void onSuccess(JSONObject jsonDataStr) {
                super.onSuccess(jsonDataStr);
                resetDismissTimer();
                // A stale success is dropped completely, so nothing is appended to a list that now
                // belongs to another tab or reload.
                if (requestGen != surveyRequestGen) {
                    return;
                }
                loading = false;
                try {
                    Log.e("SomeDay", "getSurveyHistory, jsonDataStr = " + jsonDataStr.toString());
                    Log.e("SomeDay", "getSurveyHistory, m_nSelectedTab = " + selectedTab);
                    Log.e("SomeDay", "getSurveyHistory, m_nCurPage = " + curPage);
                    JSONArray rObjList = jsonDataStr.getJSONArray("list_data");
                    // An empty page only changes the header when the list is also empty; an empty
                    // later page leaves the existing rows as they are.
                    if (rObjList.length() == 0 && surveyAdapter.getCount() < 1) {
                        // Tab 0 with no data shows the "not yet received" participation message;
                        // other tabs show the no-data views instead.
                        if (selectedTab == 0) {
                            showParticipationNotReceived();
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // anchor is the adapter index of surveyNo among the listed items. It stays -1
                    // when surveyNo is 0 or not listed in the page.
                    int anchor = -1;
                    for (int i = 0; i < rObjList.length(); i++) {

                        SurveyItem itemModel = new SurveyItem();
                        JSONObject rObj = rObjList.getJSONObject(i);
                        // Any missing or mistyped key throws and jumps to the catch, so the rest
                        // of this page is not parsed.
                        itemModel.no = rObj.getInt("no");
                        itemModel.question = rObj.getString("question");
                        itemModel.isMyVote = rObj.getBoolean("is_my_vote");
                        itemModel.isPartnerVote = rObj.getBoolean("is_partner_vote");
                        itemModel.voteUserCount = rObj.getInt("vote_user_cnt");
                        itemModel.voteType = rObj.getInt("vote_type");
                        itemModel.voteSecret = rObj.getString("vote_secret");
                        JSONArray optionList = rObj.getJSONArray("vote_option");
                        for (int k = 0; k < optionList.length(); k++) {

                            SurveyOption opt = new SurveyOption();
                            JSONObject oObj = optionList.getJSONObject(k);
                            opt.no = oObj.getInt("no");
                            opt.content = oObj.getString("content");
                            opt.isMySelected = oObj.getBoolean("is_my_selected");
                            opt.isPartnerSelected = oObj.getBoolean("is_partner_selected");
                            opt.selectedUserCount = oObj.getInt("selected_user_cnt");

                            itemModel.options.add(opt);
                        }
                        // Widening maxOptionCount here lets getView add option views to recycled
                        // rows through ensureAnswerViews.
                        if (itemModel.options.size() > maxOptionCount) {
                            maxOptionCount = itemModel.options.size();
                        }
                        // Only items whose vote_secret is "0" reach the adapter, so a page can add
                        // fewer than 30 rows.
                        if ("0".equals(itemModel.voteSecret)) {
                            surveyAdapter.add(itemModel);
                            // The surveyNo > 0 check stops reloadSurveys(0) and plain paging from
                            // setting a scroll target.
                            if (itemModel.no == surveyNo && surveyNo > 0) {
                                anchor = surveyAdapter.getCount() - 1;
                            }
                        }
                    }
                    surveyAdapter.notifyDataSetChanged();
                    if (anchor >= 0) {
                        // ListView positions count the header view, so the adapter index is
                        // shifted by the number of headers.
                        listView.setSelection(anchor + listView.getHeaderViewsCount());
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Requests the love-style vote history for the current userNo and hands the response to
     * showLoveStyleStats. A JSON error is only printed.
     */
    private void loadLoveStylesVoteHistory() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.getUserDetail("getLoveStylesVoteHistory", userNo);
        showLoading();
        call.enqueue(new ApiCallback(activity, "getLoveStylesVoteHistory") {

            @Override
            public void onFailure(Call call, Throwable cause) {
                super.onFailure(call, cause);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonDataStr) {
                super.onSuccess(jsonDataStr);
                resetDismissTimer();
                try {
                    showLoveStyleStats(jsonDataStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadMoreSurveys() {
        // Requests the next page; the loading flag in loadSurveyHistory drops the call while
        // another page is in flight.
        loadSurveyHistory(0);
    }

    private void selectTab(int index) {
        Logger.logError("Mind onTabSelected : " + index);
        // Choosing the active tab again does nothing, so the list is not reloaded.
        if (selectedTab == index) {
            return;
        }
        selectedTab = index;
        // The selected tab gets a blue background with near-white text; all others get grey.
        for (int i = 0; i < tabViews.length; i++) {
            if (i == index) {
                tabViews[i].setBackgroundColor(Color.parseColor("#12aeff"));
                tabViews[i].setTextColor(Color.parseColor("#fefefe"));
            } else {
                tabViews[i].setBackgroundColor(Color.parseColor("#e2e2e2"));
                tabViews[i].setTextColor(Color.parseColor("#8a8a8a"));
            }
        }
        // Clears the rows, restarts paging at page 1 and bumps the generation so older responses
        // are ignored.
        surveyAdapter.clear();
        surveyAdapter.notifyDataSetChanged();
        curPage = 0;
        surveyRequestGen++;
        loading = false;
        loadSurveyHistory(0);
    }

    /**
     * Holds SurveyItem rows. Each row shows the question and, if the profile owner voted, one line
     * per option with its share and highlights.
     */
    public class SurveyAdapter extends ArrayAdapter {

        public SurveyAdapter(Context context, List questionList) {
            super(context, 0, questionList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SurveyHolder holder;
            // New rows get a holder with maxOptionCount option views. Recycled rows reuse the
            // holder, which adds option views when the maximum has grown since.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_profile_mind_survey, parent, false);
                holder = new SurveyHolder(convertView, position, parent);
                convertView.setTag(holder);
            } else {
                holder = (SurveyHolder) convertView.getTag();
                holder.ensureAnswerViews(convertView, parent);
            }

            holder.bind(position);
            // the last row of a full page is shown: load the next page
            if (position >= surveyAdapter.getCount() - 1 && surveyAdapter.getCount() >= curPage * 30) {
                // Example: with curPage 2 and 60 rows, showing position 59 loads page 3; with 57
                // rows (some filtered out by vote_secret) no page is loaded automatically.
                loadSurveyHistory(0);
            }
            return convertView;
        }

        /**
         * Caches one row's views and the position last bound, so the row's button opens the survey
         * that is currently displayed.
         */
        private class SurveyHolder implements View.OnClickListener {
            private TextView questionText;
            private LinearLayout answerLayout;
            private LinearLayout noAnswerLayout;
            private int position;


            public SurveyHolder(View view, int position, ViewGroup parent) {
                questionText = (TextView) view.findViewById(R.id.tv_question);
                answerLayout = (LinearLayout) view.findViewById(R.id.lly_answer);
                noAnswerLayout = (LinearLayout) view.findViewById(R.id.lly_no_answer);
                // Inflates one option view per slot up to maxOptionCount at creation time; bind
                // hides the slots beyond the item's options.
                for (int i = 0; i < maxOptionCount; i++) {
                    View optionView = inflater.inflate(R.layout.item_profile_mind_survey2, parent, false);
                    answerLayout.addView(optionView);

                }
                // The row's participation button is handled by this holder, not by the fragment's
                // onClick.
                view.findViewById(R.id.ib_survey_participation).setOnClickListener(this);

            }

            public void bind(int position) {
                this.position = position;
                SurveyItem item = (SurveyItem) surveyAdapter.getItem(position);
                questionText.setText("Q. " + item.question);
                // If the profile owner has not voted, only the no-answer layout is shown and the
                // option views are left as they are.
                if (item.isMyVote) {
                    answerLayout.setVisibility(View.VISIBLE);
                    noAnswerLayout.setVisibility(View.GONE);
                } else {
                    answerLayout.setVisibility(View.GONE);
                    noAnswerLayout.setVisibility(View.VISIBLE);
                    return;
                }
                for (int i = 0; i < answerLayout.getChildCount(); i++) {
                    View optionView = answerLayout.getChildAt(i);
                    // Slots beyond this item's option count are hidden, so rows with fewer options
                    // than maxOptionCount show no leftover text.
                    if (i >= item.options.size()) {
                        optionView.setVisibility(View.GONE);
                        continue;
                    } else {
                        optionView.setVisibility(View.VISIBLE);
                    }
                    SurveyOption option = (SurveyOption) item.options.get(i);

                    String colorHex = "#2b2b2b";
                    TextView optionTextView = (TextView) optionView.findViewById(R.id.tv_option);
                    TextView percentTextView = (TextView) optionView.findViewById(R.id.tv_percent);
                    // The option the partner chose gets a light-blue background with white text;
                    // the others are transparent with dark text.
                    if (option.isPartnerSelected) {
                        percentTextView.setTextColor(Color.WHITE);
                        optionView.findViewById(R.id.lly_background).setBackgroundColor(Color.parseColor("#5ac7ff"));
                        colorHex = "#ffffff";
                    } else {
                        percentTextView.setTextColor(Color.parseColor(colorHex));
                        optionView.findViewById(R.id.lly_background).setBackgroundColor(Color.TRANSPARENT);
                    }
                    // Share = round(selected / voters * 100); e.g. 3 of 8 gives 37.5, shown as 38.
                    // With 0 voters the quotient is NaN and Math.round returns 0.
                    percentTextView.setText(String.format(getString(R.string.int_percent), Math.round(((float) option.selectedUserCount / (float) item.voteUserCount) * 100)));
                    SpannableStringBuilder ssb2;
                    // The viewer's own choice gets a red suffix after the option text, which keeps
                    // the row's text colour.
                    if (option.isMySelected) {
                        ssb2 = new SpannableStringBuilder(option.content + " (나의 선택)");
                        AppUtils.setColorSpanByHex(ssb2, option.content + " (나의 선택)", option.content, colorHex);
                        AppUtils.setColorSpanByHex(ssb2, option.content + " (나의 선택)", " (나의 선택)", "#f23c3c");
                    } else {
                        ssb2 = new SpannableStringBuilder(option.content);
                        AppUtils.setColorSpanByHex(ssb2, option.content, option.content, colorHex);
                    }

                    optionTextView.setText(ssb2);
                }

            }

            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    case R.id.ib_survey_participation: {
                        // Uses the position saved by the last bind, so recycled rows open the
                        // survey they currently show.
                        SurveyItem item = (SurveyItem) surveyAdapter.getItem(position);
                        Bundle b = new Bundle();
                        b.putString("title", nickname);
                        b.putInt("from", 3);
                        b.putString("question", "" + item.question);
                        b.putInt("survey_no", item.no);
                        b.putInt("vote_type", item.voteType);
                        b.putInt("from", ((ProfileFragment.selectedTab)));
                        b.putInt("user_no", userNo);
                        // The option numbers and contents are added at the same index, so page 9
                        // can pair them by position.
                        ArrayList<Integer> nos = new ArrayList<>();
                        ArrayList<String> contents = new ArrayList<>();
                        for (int i = 0; i < item.options.size(); i++) {
                            nos.add(((SurveyOption) item.options.get(i)).no);
                            contents.add(((SurveyOption) item.options.get(i)).content);
                        }
                        b.putIntegerArrayList("option_nos", nos);
                        b.putStringArrayList("option_contents", contents);

                        ((MainActivity) activity).navigateToPage(9, b);
                        break;
                    }
                }
            }

            /**
             * Adds option views to a recycled row until it has maxOptionCount of them; rows that
             * are already large enough are left unchanged.
             */
            public void ensureAnswerViews(View convertView, ViewGroup parent) {
                if (answerLayout.getChildCount() < maxOptionCount) {
                    int missing = maxOptionCount - answerLayout.getChildCount();
                    for (int i = 0; i < missing; i++) {
                        View optionView = inflater.inflate(R.layout.item_profile_mind_survey2, parent, false);
                        answerLayout.addView(optionView);
                    }
                    convertView.setTag(this);
                }

            }
        }
    }


    /**
     * Applies a charm-rate result to the rating bar, score, appeal point and tip. resultValue 0
     * shows the rating if one exists, and 4 shows the unrated state.
     */
    private void applyCharmRateResult(ApiClient.ApiResult res) {
        if (res == null) {
            // With no result yet, one retry is scheduled after 500 ms; later null results are
            // ignored because retryCount is never reset.
            if (retryCount == 0) {
                retryCount = 1;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        applyCharmRateResult(Globals.session);
                    }
                }, 500);
            }
        } else if (res.resultValue == 0) {
            try {
                // Views are touched only while attached and built, since this can run late from a
                // Handler or network callback.
                if (this.isAdded() && charmRatingBar != null) {
                    Log.i("SomeDay", "Mind_result.res_data = " + res.resultJson.toString());
                    JSONObject resJson = res.resultJson;
                    // The appeal point is shown only when either charm-point item is active.
                    if (UserInfo.isDateActive("your_charm_point_30_day") || UserInfo.isDateActive("our_charm_point_30_day")) {
                        String appealPoint = resJson.getString("appeal_point");
                        charmRateLabel.setText("매력지수 : ");
                        appealPointText.setText(appealPoint);
                    }
                    // A rating counts only when "rate" exists and "have_rate" is "Y". The bar gets
                    // half the value, e.g. rate 7 shows 3.5 stars and the number 7.
                    if (resJson.has("rate") && JsonUtils.getString(resJson, "have_rate").equals("Y")) {
                        charmRatingBar.setRating(resJson.getInt("rate")/2.0f);
                        scoreText.setText(resJson.getInt("rate")+"");
                        charmTipText.setText(R.string.charm_rate_tip3);
                        charmTipText.setVisibility(View.VISIBLE);
                    } else {
                        charmRatingBar.setRating(0);
                        scoreText.setText(R.string.question_mark);
                        // With heartZero set, the tip is hidden. Otherwise the parent's strRate is
                        // shown, split at offsets 12 and 17 with the middle drawn red.
                        if (this.heartZero) {
                            charmTipText.setVisibility(View.GONE);
                        } else {
                            if (getParentFragment() != null) {
                                String tip = ((ProfileFragment) getParentFragment()).strRate;
                                if (tip != null) {
                                    charmTipText.setText(AppUtils.createStyledText(tip.substring(0, 12), 0, Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                                    charmTipText.append(AppUtils.createStyledText(tip.substring(12, 17), 0, Color.parseColor("#fd5249"), (int) charmTipText.getTextSize()));
                                    charmTipText.append(AppUtils.createStyledText(tip.substring(17, tip.length()), 0, Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                                    charmTipText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
                Intent i = new Intent(activity, IntroActivity.class);
                activity.startActivity(i);
                activity.finishAffinity();
            }
        } else if (res.resultValue == 4) {
            if (this.isAdded() && charmRatingBar != null) {
                charmRatingBar.setRating(0);
                scoreText.setText(R.string.question_mark);
                if (this.heartZero) {
                    charmTipText.setVisibility(View.GONE);
                } else {
                    if (getParentFragment() != null) {
                        String tip = ((ProfileFragment) getParentFragment()).strRate;
                        if (tip != null) {
                            charmTipText.setText(AppUtils.createStyledText(tip.substring(0, 12), 0, Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                            charmTipText.append(AppUtils.createStyledText(tip.substring(12, 17), 0, Color.parseColor("#fd5249"), (int) charmTipText.getTextSize()));
                            charmTipText.append(AppUtils.createStyledText(tip.substring(17, tip.length()), 0, Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                            charmTipText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds every view, attaches header and footer to the list, creates the adapter and registers
     * this fragment as click listener.
     */
    private void initViews2(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // The header and footer are inflated without a parent and added to the ListView, so their
        // views are found through headerView and footerView.
        headerView = View.inflate(getActivity(), R.layout.item_profile_mind_header, null);
        listView.addHeaderView(headerView);
        footerView = View.inflate(getActivity(), R.layout.item_profile_mind_footer, null);
        listView.addFooterView(footerView);
        footerView.findViewById(R.id.rly_more_view).setVisibility(View.GONE);
        footerView.findViewById(R.id.ib_more_view).setOnClickListener(this);

        diagnosisResultViews[0] = headerView.findViewById(R.id.lly_diagnosis_result1);
        diagnosisResultViews[1] = headerView.findViewById(R.id.lly_diagnosis_result2);
        diagnosisResultViews[2] = view.findViewById(R.id.tv_diagnosis_result2);

        // The id arrays follow love-style type order 0 to 5, which showLoveStyleStats relies on
        // for percentTexts and percentLines.
        int[] percentIds = new int[]{R.id.tv_percent1, R.id.tv_percent2, R.id.tv_percent3, R.id.tv_percent4, R.id.tv_percent5, R.id.tv_percent6};
        int[] lineIds = new int[]{R.id.iv_percent_line1, R.id.iv_percent_line2, R.id.iv_percent_line3, R.id.iv_percent_line4, R.id.iv_percent_line5, R.id.iv_percent_line6};
        for (int i = 0; i < percentTexts.length; i++) {
            percentTexts[i] = (TextView) headerView.findViewById(percentIds[i]);
            percentLines[i] = (ImageView) headerView.findViewById(lineIds[i]);
        }

        participationResultViews[0] = headerView.findViewById(R.id.lly_participation_result1);
        participationResultViews[1] = headerView.findViewById(R.id.lly_participation_result2);
        participationResultText = (TextView) headerView.findViewById(R.id.tv_participation_result1);
        diagnosisResultViews[2] = headerView.findViewById(R.id.tv_diagnosis_result2);
        participationButtonLayout = (RelativeLayout) headerView.findViewById(R.id.rl_btn_survey_participation);
        participationTipText = (TextView) headerView.findViewById(R.id.tv_survey_participation_tip);

        noDataView = headerView.findViewById(R.id.lly_participation_result_no_data);
        noDataText = (TextView) headerView.findViewById(R.id.tv_participation_result_no_data);

        tabViews[0] = (TextView) headerView.findViewById(R.id.tv_tab1);
        tabViews[1] = (TextView) headerView.findViewById(R.id.tv_tab2);
        tabViews[2] = (TextView) headerView.findViewById(R.id.tv_tab3);
        tabViews[3] = (TextView) headerView.findViewById(R.id.tv_tab4);

        // The adapter is created empty; rows arrive through loadSurveyHistory.
        surveyAdapter = new SurveyAdapter(getActivity(), new ArrayList());
        listView.setAdapter(surveyAdapter);

        headerView.findViewById(R.id.ib_tab1).setOnClickListener(this);
        headerView.findViewById(R.id.ib_tab2).setOnClickListener(this);
        headerView.findViewById(R.id.ib_tab3).setOnClickListener(this);
        headerView.findViewById(R.id.ib_tab4).setOnClickListener(this);
        headerView.findViewById(R.id.ib_love_type_diagnosis).setOnClickListener(this);
        headerView.findViewById(R.id.ib_survey_participation).setOnClickListener(this);

        charmRateLabel = (TextView) view.findViewById(R.id.tv_charm_rate);
        appealPointText = (TextView) view.findViewById(R.id.tv_charm_rate_2);
        appealPointText.setText("");

        charmRateLabel.setOnClickListener(this);
        // With either charm-point item active, the label is not clickable. Otherwise it shows the
        // underlined "view" text, which opens the purchase prompt when tapped.
        if (UserInfo.isDateActive("your_charm_point_30_day") || UserInfo.isDateActive("our_charm_point_30_day")) {
            charmRateLabel.setClickable(false);
        } else {
            String text = getString(R.string.charm_rate_view);
            SpannableStringBuilder sb = AppUtils.createStyledText(text.substring(0, text.length()), 0, -1, (int) charmRateLabel.getTextSize());
            sb.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            charmRateLabel.setText(sb);
            charmRateLabel.setClickable(true);
        }
        charmRatingBar = (ColoredRatingBar) view.findViewById(R.id.rb_charm_rate);
        scoreText = (TextView) view.findViewById(R.id.tv_score);
        charmTipText = (TextView) view.findViewById(R.id.tv_charm_tip);
        view.findViewById(R.id.lly_charm_rate).setOnClickListener(this);
    }

    /**
     * Switches the diagnosis area between the "not yet received" message, shown when
     * isLoveStylesVoted is false, and the result bars, shown when it is true.
     */
    private void updateLoveStyleStatus() {
        try {
            if (!isLoveStylesVoted) {
                // The formatted message must start with the nickname, since the rest is cut at
                // nickname.length() after it.
                String text1 = String.format(getString(R.string.not_yet_receive_love_type_diagnosis), nickname);
                TextView diagnosisTip2 = (TextView) diagnosisResultViews[2];
                diagnosisTip2.setText(AppUtils.createStyledText(nickname, Typeface.BOLD, Color.parseColor("#cccccc"), (int) diagnosisTip2.getTextSize()));
                diagnosisTip2.append(AppUtils.createStyledText(text1.substring(nickname.length(), text1.length()), 0, Color.parseColor("#cccccc"), (int) diagnosisTip2.getTextSize()));
                diagnosisResultViews[0].setVisibility(View.GONE);
                diagnosisResultViews[1].setVisibility(View.GONE);
                diagnosisResultViews[2].setVisibility(View.VISIBLE);
            } else {
                diagnosisResultViews[0].setVisibility(View.GONE);
                diagnosisResultViews[1].setVisibility(View.VISIBLE);
                diagnosisResultViews[2].setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Without a survey vote it shows the "not yet received" message and hides the button and tip.
     * With one it shows the list area and loads the first page.
     */
    private void updateSurveyParticipationStatus() {
        String text = String.format(getString(R.string.not_yet_receive_survey_participation), nickname);
        if (!isSurveyVoted) {
            participationResultViews[0].setVisibility(View.VISIBLE);
            participationButtonLayout.setVisibility(View.GONE);
            participationTipText.setVisibility(View.GONE);
            participationResultViews[1].setVisibility(View.GONE);
            participationResultText.setText(AppUtils.createStyledText(nickname, Typeface.BOLD, Color.parseColor("#cccccc"), (int) participationResultText.getTextSize()));
            participationResultText.append(AppUtils.createStyledText(text.substring(nickname.length(), text.length()), 0, Color.parseColor("#cccccc"), (int) participationResultText.getTextSize()));
        } else {
            participationResultViews[0].setVisibility(View.GONE);
            participationResultViews[1].setVisibility(View.VISIBLE);
            loadSurveyHistory(0);
        }
    }

    /**
     * Counts items per love-style type (0 to 5) and how many of them are checked, then shows each
     * type's checked share as text and as a bar weight.
     */
    private void showLoveStyleStats(JSONObject jsonDataStr) throws JSONException {

        JSONArray rObjList = jsonDataStr.getJSONArray("list_data");
        int isCheckCnt = 0;
        int friendCheckCnt = 0;
        int devotionCheckCnt = 0;
        int logicCheckCnt = 0;
        int ownershipCheckCnt = 0;
        int passionCheckCnt = 0;
        int playCheckCnt = 0;

        int friendCnt = 0;
        int devotionCnt = 0;
        int logicCnt = 0;
        int ownershipCnt = 0;
        int passionCnt = 0;
        int playCnt = 0;
        for (int i = 0; i < rObjList.length(); i++) {
            JSONObject rObj = rObjList.getJSONObject(i);
            int type = rObj.getInt("type");
            int isCheck = rObj.getInt("is_check");

            // isCheckCnt counts checked items across all types and decides below whether any vote
            // exists; types outside 0 to 5 are counted only here.
            if (isCheck == 1) {
                isCheckCnt++;
            }

            if (type == 0) {
                if (isCheck == 1) {
                    friendCheckCnt++;
                }
                friendCnt++;
            } else if (type == 1) {
                if (isCheck == 1) {
                    devotionCheckCnt++;
                }
                devotionCnt++;
            } else if (type == 2) {
                if (isCheck == 1) {
                    logicCheckCnt++;
                }
                logicCnt++;
            } else if (type == 3) {
                if (isCheck == 1) {
                    ownershipCheckCnt++;
                }
                ownershipCnt++;
            } else if (type == 4) {
                if (isCheck == 1) {
                    passionCheckCnt++;
                }
                passionCnt++;
            } else if (type == 5) {
                if (isCheck == 1) {
                    playCheckCnt++;
                }
                playCnt++;
            }
        }

        Logger.logDebug("isCheckCount : " + isCheckCnt);
        Logger.logDebug("friendCheckCnt : " + friendCheckCnt);
        Logger.logDebug("devotionCheckCnt : " + devotionCheckCnt);
        Logger.logDebug("logicCheckCnt : " + logicCheckCnt);
        Logger.logDebug("ownershipCheckCnt : " + ownershipCheckCnt);
        Logger.logDebug("passionCheckCnt : " + passionCheckCnt);
        Logger.logDebug("playCheckCnt : " + playCheckCnt);

        // With no checked item, the area switches to the "not yet received" view, but the
        // percentages below are still written.
        if (isCheckCnt < 1) {
            isLoveStylesVoted = false;
            updateLoveStyleStatus();
        }

        // Example: 2 checked of 3 friend items gives 0.667; the text shows 66% because the cast
        // truncates, and the bar weight is 0.667.
        float per1 = (float) friendCheckCnt / friendCnt;
        int percent1 = (int) (per1 * 100);
        float per2 = (float) devotionCheckCnt / devotionCnt;
        int percent2 = (int) (per2 * 100);
        float per3 = (float) logicCheckCnt / logicCnt;
        int percent3 = (int) (per3 * 100);
        float per4 = (float) ownershipCheckCnt / ownershipCnt;
        int percent4 = (int) (per4 * 100);
        float per5 = (float) passionCheckCnt / passionCnt;
        int percent5 = (int) (per5 * 100);
        float per6 = (float) playCheckCnt / playCnt;
        int percent6 = (int) (per6 * 100);

        percentTexts[0].setText(percent1 + "%");
        percentTexts[1].setText(percent2 + "%");
        percentTexts[2].setText(percent3 + "%");
        percentTexts[3].setText(percent4 + "%");
        percentTexts[4].setText(percent5 + "%");
        percentTexts[5].setText(percent6 + "%");

        LinearLayout.LayoutParams params1;
        params1 = (LinearLayout.LayoutParams) percentLines[0].getLayoutParams();
        // The weight is the raw fraction from 0 to 1, so the bar's length relative to its siblings
        // in the row follows the share.
        params1.weight = per1;
        percentLines[0].setLayoutParams(params1);

        LinearLayout.LayoutParams params2;
        params2 = (LinearLayout.LayoutParams) percentLines[1].getLayoutParams();
        params2.weight = per2;
        percentLines[1].setLayoutParams(params2);

        LinearLayout.LayoutParams params3;
        params3 = (LinearLayout.LayoutParams) percentLines[2].getLayoutParams();
        params3.weight = per3;
        percentLines[2].setLayoutParams(params3);

        LinearLayout.LayoutParams params4;
        params4 = (LinearLayout.LayoutParams) percentLines[3].getLayoutParams();
        params4.weight = per4;
        percentLines[3].setLayoutParams(params4);

        LinearLayout.LayoutParams params5;
        params5 = (LinearLayout.LayoutParams) percentLines[4].getLayoutParams();
        params5.weight = per5;
        percentLines[4].setLayoutParams(params5);

        LinearLayout.LayoutParams params6;
        params6 = (LinearLayout.LayoutParams) percentLines[5].getLayoutParams();
        params6.weight = per6;
        percentLines[5].setLayoutParams(params6);

    }

    /**
     * Used when tab 0 has no survey rows: shows only the participation result text with the
     * nickname message and hides the button, tip and no-data views.
     */
    private void showParticipationNotReceived() {
        try {
            participationResultViews[0].setVisibility(View.VISIBLE);
            participationResultViews[1].setVisibility(View.GONE);
            participationButtonLayout.setVisibility(View.GONE);
            participationResultText.setVisibility(View.VISIBLE);
            participationTipText.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
            String notYet = String.format(getString(R.string.not_yet_receive_survey_participation), nickname);
            participationResultText.setText(AppUtils.createStyledText(nickname, Typeface.BOLD, Color.parseColor("#cccccc"), (int) participationResultText.getTextSize()));
            participationResultText.append(AppUtils.createStyledText(notYet.substring(nickname.length(), notYet.length()), 0, Color.parseColor("#cccccc"), (int) participationResultText.getTextSize()));
        } catch (Exception e) {
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen score. On success it shows the score locally, forces a fresh charm-rate
     * fetch and may show a follow-up dialog described by the server.
     */
    private void submitCharmRate(final int score) {
        // Scores below 1 are refused with an alert and no request is sent.
        if (score < 1) {
            new DialogHelper().showAlert(getActivity(), getString(R.string.please_input_charmtop));
        } else {
            String todayState = "";
            // Profiles reached from search results send "PS" as the state; all others send an
            // empty string.
            if (profileJson.optBoolean("from_search_result")) {
                todayState = "PS";
            }

            int hz = 0;
            if (heartZero) {
                hz = 1;
            }
            // Resetting the throttle timestamp makes the next non-forced refreshCharmRate fetch
            // from the server as well.
            UserInfo.startTimeMillis = 0;
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<com.google.gson.JsonObject> call = apiService
                    .rateUser("set_charm_rate_v2", UserInfo.stepCount, userNo, score, todayState, hz);
            showLoading();
            call.enqueue(new ApiCallback(activity, "set_charm_rate_v2") {

                @Override
                public void onFailure(Call call, Throwable cause) {
                    super.onFailure(call, cause);
                    resetDismissTimer();
                }

                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    resetDismissTimer();
                    // The score and stars are set right away, e.g. 8 shows 4 stars, before the
                    // forced refresh returns the server's value.
                    scoreText.setText("" + score);
                    charmRatingBar.setRating(score / 2f);
                    UserInfo.progressStep++;
                    charmTipText.setText(R.string.charm_rate_tip3);
                    charmTipText.setVisibility(View.VISIBLE);

                    // The forced refresh bypasses the 200 ms throttle, so the displayed rating and
                    // tip come from the server's new state.
                    refreshCharmRate(true);

                    // The follow-up dialog appears only when "induce_like_info" exists and its
                    // message and both button titles are non-empty.
                    final JSONObject induceInfo = JsonUtils.getJsonObject(result, "induce_like_info");
                    if(induceInfo != null){
                        String message = JsonUtils.getString(induceInfo, "message");
                        String leftBtnTitle = JsonUtils.getString(induceInfo, "btn_01");
                        String rightBtnTitle = JsonUtils.getString(induceInfo, "btn_02");
                        if (!TextValidator.isEmpty(message) && !TextValidator.isEmpty(leftBtnTitle) && !TextValidator.isEmpty(rightBtnTitle)) {
                            DialogHelper dh = new DialogHelper();
                            dh.setCloseListener(new DialogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.logDebug("which : " + which);
                                    // Button value 1 asks the parent ProfileFragment to refresh
                                    // its current tab; any exception there is only logged.
                                    if (which == 1) {
                                       try{
                                           ProfileFragment pf = ((ProfileFragment) getParentFragment());
                                           if(pf != null){
                                               pf.refreshCurrentTab();
                                           }
                                       }catch(Exception e){
                                           Logger.logException(e);
                                           e.printStackTrace();
                                       }
                                    }
                                }
                            });
                            // btn_02 is passed before btn_01, so they appear in the order
                            // showButtonAlert gives its two title arguments.
                            dh.showButtonAlert(getContext(), message, false, rightBtnTitle, leftBtnTitle);
                        }
                    }
                }
            });
        }
    }
}
