/*
 * Builds the profile screen that shows love-type diagnosis percentages and a paged list of surveys
 * the user has voted in. The header shows per-type percentages loaded by loadLoveStyleHistory and
 * lets the user filter by tab; the footer has a more button and a button to join surveys.
 * requestSurveyHistory fetches pages into SurveyAdapter, which asks for the next page when its
 * last row is drawn, with isSurveyLoading and hasMoreSurveys as the guards. Each row can flip its
 * public/secret flag through a vote request, or open the survey page. UserInfo.verified and
 * UserInfo.agreed decide which header blocks, footer and reloads apply.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import retrofit2.Call;
import app.model.SurveyItem;
import app.model.SurveyOption;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.util.AppUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//마음(나의기록) > 마음수정 / 사랑유형 진단
public class ProfileMindModifyFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private View headerView, footerView;
    private SurveyAdapter adapter;
    /**
     * Index 0 is the block shown to unverified users and index 1 the block shown to verified
     * users; both are assigned in initViews.
     */
    private View[] diagnosisResultViews = new View[2];
    private TextView[] tabViews = new TextView[4];
    /**
     * Tab 0 is sent to the server as "-1"; tab n > 0 is sent as n - 1, so tab 2 filters with "1".
     */
    private int selectedTab = 0;
    /**
     * Count of pages already loaded; requestSurveyHistory turns it into a start offset and raises
     * it after each parsed page.
     */
    private int page = 0;
    private int pageSize = 30;
    /**
     * Largest option count seen in any parsed survey, including ones filtered out; row holders use
     * it to know how many answer views to inflate.
     */
    private int maxOptionCount = 0;
    /**
     * True while a survey history request is pending.
     */
    private boolean isSurveyLoading = false;
    /**
     * False once a page comes back with fewer than pageSize surveys.
     */
    private boolean hasMoreSurveys = true;

    //설문
    private View[] participationResultViews = new View[2];
    private TextView loveTypeTipView, participationTipView;
    private LinearLayout loveStyleInfoLayout;
    private AnyTextView loveStyleInfoText;
    /**
     * Slot i of this array and of percentLineViews shows diagnosis type i, for types 0 to 5.
     */
    private TextView[] percentViews = new TextView[6];
    private ImageView[] percentLineViews = new ImageView[6];

    /**
     * 나의 마음 > 마음수정 리스트 (어댑터)
     */
    public class SurveyAdapter extends ArrayAdapter {
        public SurveyAdapter(Context context, List objects) {
            // Passes 0 as the layout resource because getView inflates its own row layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SurveyViewHolder holder = null;
            // A new row gets a holder with answer views for the current maxOptionCount, stored as
            // the view's tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_profile_mind_modify_survey, parent, false);
                holder = new SurveyViewHolder(convertView, position, parent);
                convertView.setTag(holder);
            } else {
                holder = (SurveyViewHolder) convertView.getTag();
                // A recycled row may date from before a later page raised maxOptionCount, so its
                // missing answer views are added before binding.
                holder.ensureAnswerViews(convertView, parent);
            }
            holder.bind(position);

            //마지막 항목이면 다음 페이지 요청
            if (position >= adapter.getCount() - 1) {
                // Paging stops once a page comes back with fewer than pageSize surveys, counted
                // before filtering. Otherwise, reaching the last row asks for the next page unless
                // a request is still pending.
                if (!hasMoreSurveys || isSurveyLoading) {
                    return convertView;
                }
                requestSurveyHistory();
            }
            return convertView;
        }

        /**
         * Holds one row's views and the state for its vote request; position is rebound on every
         * getView, so clicks always act on the item now shown in the row.
         */
        private class SurveyViewHolder implements View.OnClickListener {
            /**
             * surveyNo, selectedOptions and voteState are filled by the check click right before
             * sendVote reads them.
             */
            private int position, surveyNo = 0;
            private String selectedOptions = "", voteState = "0";
            private TextView questionView;
            private LinearLayout answerLayout;
            private ImageView checkView;

            public SurveyViewHolder(View view, int position, ViewGroup parent) {
                questionView = (TextView) view.findViewById(R.id.tv_question);
                answerLayout = (LinearLayout) view.findViewById(R.id.lly_answer);
                checkView = (ImageView) view.findViewById(R.id.iv_check);

                checkView.setOnClickListener(this);
                questionView.setOnClickListener(this);
                answerLayout.setOnClickListener(this);

                // Reads maxOptionCount once at construction, so a row built early can have fewer
                // answer views than a later survey needs until ensureAnswerViews tops it up.
                int maxCount = maxOptionCount;
                for (int i = 0; i < maxCount; i++) {
                    View answerView = inflater.inflate(R.layout.item_profile_mind_modify_survey2, parent, false);
                    answerLayout.addView(answerView);
                }
            }

            //투표 정보 전송
            private void sendVote() {
                Logger.logDebug(getClass().getName() + ", onVote, start");

                ApiService service = (ApiService) ApiClient.getInstance().create(ApiService.class);
                // Sends the survey number, the comma-joined option numbers the user picked and the
                // new secret state ("1" or "0") built in onClick.
                Call<com.google.gson.JsonObject> call = service.voteSurvey("voteSurvey", UserInfo.stepCount, surveyNo, selectedOptions, voteState);
                showLoading();
                call.enqueue(new ApiCallback(activity, "voteSurvey") {
                    @Override
                    public void onFailure(Call kcall, Throwable throwable) {
                        super.onFailure(kcall, throwable);
                        // Both callbacks only reset the loading timer; the item's voteSecret and
                        // the check icon were already changed before the request went out.
                        resetDismissTimer();
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);
                        resetDismissTimer();
                    }
                });
            }//end :: 투표 정보 전송

            /**
             * Fills the question, the check icon from voteSecret (anything other than "0" shows as
             * selected) and one answer view per option.
             */
            public void bind(int position) {
                this.position = position;
                SurveyItem item = (SurveyItem) SurveyAdapter.this.getItem(position);
                if (item != null) {
                    questionView.setText(String.format(getString(R.string.question), item.question));
                    if ("0".equals(item.voteSecret)) {
                        checkView.setSelected(false);
                    } else {
                        checkView.setSelected(true);
                    }

                    //답변 목록
                    View answerView = null;
                    TextView wView = null, wView2 = null;
                    for (int i = 0; i < answerLayout.getChildCount(); i++) {
                        answerView = answerLayout.getChildAt(i);

                        // Answer views beyond this survey's option count stay attached but are
                        // hidden, so a row sized for the largest survey can show a shorter one.
                        if (i >= item.options.size()) {
                            answerView.setVisibility(View.GONE);
                        } else {
                            answerView.setVisibility(View.VISIBLE);

                            SurveyOption wItem = (SurveyOption) item.options.get(i);
                            wView = (TextView) answerView.findViewById(R.id.tv_option);
                            // The percent is selectedUserCount over voteUserCount, rounded; for
                            // example 3 of 8 voters gives 0.375 * 100 = 37.5, which rounds to 38.
                            wView2 = (TextView) answerView.findViewById(R.id.tv_percent);
                            // The user's own choices get a filled background and white text; the
                            // others get a transparent background and dark text.
                            if (wItem.isMySelected) {
                                answerView.findViewById(R.id.lly_background).setBackgroundColor(Color.parseColor("#5ac7ff"));
                                wView.setTextColor(Color.WHITE);
                                wView2.setTextColor(Color.WHITE);
                            } else {
                                answerView.findViewById(R.id.lly_background).setBackgroundColor(Color.TRANSPARENT);
                                wView.setTextColor(Color.parseColor("#2b2b2b"));
                                wView2.setTextColor(Color.parseColor("#2b2b2b"));
                            }
                            //content
                            wView.setText(wItem.content);
                            //percent
                            wView2.setText(String.format(getString(R.string.int_percent),
                                    Math.round((wItem.selectedUserCount / (float) item.voteUserCount) * 100f)));
                        }
                    }
                }
            }

            /**
             * Inflates only the difference between maxOptionCount and the current child count; for
             * example 3 existing views with a maximum of 5 adds 2, and it never removes views.
             */
            public void ensureAnswerViews(View convertView, ViewGroup parent) {
                if (answerLayout.getChildCount() < maxOptionCount) {
                    View answerView = null;
                    int missingCount = maxOptionCount - answerLayout.getChildCount();
                    for (int i = 0; i < missingCount; i++) {
                        answerView = inflater.inflate(R.layout.item_profile_mind_modify_survey2, parent, false);
                        answerLayout.addView(answerView);
                    }
                    convertView.setTag(this);
                }
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The check icon flips whether this survey's vote is secret and sends the full
                // current selection with the new state.
                if (id == R.id.iv_check) {//체크
                    // Cleared first so numbers from an earlier click are not carried over.
                    selectedOptions = "";
                    Log.i("SomeDay", "getItem(" + position + ").secret = " + ((SurveyItem) SurveyAdapter.this.getItem(position)).voteSecret);
                    Log.i("SomeDay", "getItem(" + position + ").no = " + ((SurveyItem) SurveyAdapter.this.getItem(position)).no);
                    surveyNo = ((SurveyItem) SurveyAdapter.this.getItem(position)).no;
                    Log.i("SomeDay", "getItem(" + position + ").voteOptions.size() = " + ((SurveyItem) SurveyAdapter.this.getItem(position)).options.size());
                    // Joins the numbers of the options marked isMySelected with commas in list
                    // order; options 11 (picked), 12 and 13 (picked) give "11,13", and no picks
                    // gives "".
                    for (int j = 0; j < ((SurveyItem) SurveyAdapter.this.getItem(position)).options.size(); j++) {
                        Log.i("SomeDay", "getItem(" + position + ").voteOptions.get(j).no = " + ((SurveyOption) ((SurveyItem) SurveyAdapter.this.getItem(position)).options.get(j)).no);
                        Log.i("SomeDay", "getItem(" + position + ").voteOptions.get(j).isMySelected = " + ((SurveyOption) ((SurveyItem) SurveyAdapter.this.getItem(position)).options.get(j)).isMySelected);
                        if (((SurveyOption) ((SurveyItem) SurveyAdapter.this.getItem(position)).options.get(j)).isMySelected) {
                            if (selectedOptions.equals("")) {
                                selectedOptions += ((SurveyOption) ((SurveyItem) SurveyAdapter.this.getItem(position)).options.get(j)).no;
                            } else {
                                selectedOptions += "," + ((SurveyOption) ((SurveyItem) SurveyAdapter.this.getItem(position)).options.get(j)).no;
                            }
                        }
                    }

                    // voteSecret is treated as "0" or not "0"; the item is changed in place so the
                    // next bind shows the new state.
                    if ("0".equals(((SurveyItem) SurveyAdapter.this.getItem(position)).voteSecret)) {
                        ((SurveyItem) SurveyAdapter.this.getItem(position)).voteSecret = "1";
                        checkView.setSelected(true);
                        voteState = "1";
                        sendVote();
                    } else {
                        ((SurveyItem) SurveyAdapter.this.getItem(position)).voteSecret = "0";
                        checkView.setSelected(false);
                        voteState = "0";
                        sendVote();
                    }
                } else if (id == R.id.lly_answer || id == R.id.tv_question) {//설문참여
                    // A tap on the question or the answer area opens the survey page with this
                    // survey's data.
                    SurveyItem item = (SurveyItem) adapter.getItem(position);

                    Bundle bundle = new Bundle();
                    ArrayList<Integer> option_nos = new ArrayList<>();
                    ArrayList<String> option_contents = new ArrayList<>();
                    bundle.putString("title", getString(R.string.survey));
                    bundle.putInt("from", 15);
                    bundle.putString("question", "" + item.question);
                    bundle.putInt("survey_no", item.no);
                    bundle.putInt("vote_type", item.voteType);
                    // option_nos and option_contents are parallel lists, so index i in both refers
                    // to the same option.
                    for (int i = 0; i < item.options.size(); i++) {
                        option_nos.add(((SurveyOption) item.options.get(i)).no);
                        option_contents.add("" + ((SurveyOption) item.options.get(i)).content);
                    }
                    bundle.putIntegerArrayList("option_nos", option_nos);
                    bundle.putStringArrayList("option_contents", option_contents);
                    ((MainActivity) getActivity()).navigateToPage(10, bundle);
                }
            }
        }
    }// end :: 나의 마음 > 마음수정 리스트 갱신 (어댑터)

    //성격유형검사 퍼센트 정보 (최신 값) , API
    private void loadLoveStyleHistory(final boolean isSurveyRequest){
        // Fetches the user's latest diagnosis entries and fills the header percentages; with
        // isSurveyRequest true and an agreed user it then reloads the survey list, so the two
        // requests run one after the other.
        ApiService soapService = (ApiService) ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = soapService.getUserDetail("getLoveStylesVoteHistory", UserInfo.stepCount);
        showLoading();
        call.enqueue(new ApiCallback(activity, "getLoveStylesVoteHistory"){
            @Override
            public void onFailure(Call kcall, Throwable throwable) {
                super.onFailure(kcall, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                try {
                    // A JSONException here skips the survey reload as well, because both steps sit
                    // in the same try block.
                    applyDiagnosisPercents(result);

                    if(isSurveyRequest && UserInfo.agreed) {//동의
                        //설문 참여 내역 조회
                        requestSurveyHistory();
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }//end :: 성격유형검사 퍼센트 정보 (최신 값) , API

    //설문 > 기록
    private void requestSurveyHistory(){
        // Works out to page * pageSize: page 0 starts at 0, page 1 at 30 and page 2 at 60.
        int startIndex = pageSize + ((page-1) * pageSize);

        ApiService soapService = (ApiService) ApiClient.getInstance().create(ApiService.class);
        int sdservice = Logger.verbose?1:2;
        // The filter argument is "-1" for tab 0, otherwise the tab index minus one as a string.
        Call<com.google.gson.JsonObject> call = soapService.getPartnerList("getSurveyVoteAllHistory_v2",
                UserInfo.stepCount, UserInfo.stepCount,
                startIndex, pageSize,
                selectedTab==0?"-1":selectedTab-1+"", sdservice);
        showLoading();
        // Set before enqueueing so getView does not start a second request while this one is
        // pending.
        isSurveyLoading = true;
        call.enqueue(new ApiCallback(activity, "getSurveyVoteAllHistory_v2"){
            @Override
            public void onFailure(Call kcall, Throwable throwable) {
                super.onFailure(kcall, throwable);
                resetDismissTimer();
                // Cleared on failure too, so a failed page does not block later paging.
                isSurveyLoading = false;
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                isSurveyLoading = false;
                SurveyItem wItem = null;
                SurveyOption wSubItem = null;
                JSONArray wArray = null, jsonArray2 = null;
                JSONObject jsonObj = null, jsonObj2 = null;
                try {
                    // Each field is read with getX, which throws JSONException when a key is
                    // missing; surveys added before the failing entry stay in the adapter, while
                    // notifyDataSetChanged, hasMoreSurveys and page++ are skipped.
                    wArray = result.getJSONArray("list_data");
                    for (int i = 0; i < wArray.length(); i++) {
                        wItem = new SurveyItem();
                        jsonObj = wArray.getJSONObject(i);
                        wItem.no = jsonObj.getInt("no");//설문번호
                        wItem.question = jsonObj.getString("question");//설문 질문
                        wItem.voteUserCount = jsonObj.getInt("vote_user_cnt");//총 설문 참여인원
                        wItem.voteType = jsonObj.getInt("vote_type");//공개방식 설정
                        wItem.voteSecret = jsonObj.getString("vote_secret");//공개상태 여부
                        wItem.isMyVote = jsonObj.getBoolean("is_my_vote");//내 설문 참여 유/무

                        jsonArray2 = jsonObj.getJSONArray("vote_option");//설문 옵션
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            wSubItem = new SurveyOption();
                            jsonObj2 = jsonArray2.getJSONObject(j);
                            wSubItem.no = jsonObj2.getInt("no");
                            wSubItem.content = jsonObj2.getString("content");
                            wSubItem.isMySelected = jsonObj2.getBoolean("is_my_selected");
                            wSubItem.selectedUserCount = jsonObj2.getInt("selected_user_cnt");
                            wItem.options.add(wSubItem);
                        }

                        // Raised even for surveys the user did not vote in, so rows may be sized
                        // for options that are never shown.
                        if( wItem.options.size() > maxOptionCount ) {
                            maxOptionCount = wItem.options.size();
                        }

                        // Only surveys the user has voted in are listed; the others are still
                        // counted for paging.
                        if (wItem.isMyVote) {//내 설문 참여 유/무
                            adapter.add(wItem);// 리스트 > 어댑터
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Uses the raw array length, so a full page of 30 keeps paging on even if none
                    // of its surveys were kept.
                    hasMoreSurveys = wArray.length() >= pageSize;
                    page++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }//end :: 설문 > 기록

    //다시 성격유형검사
    private void openAgainDiagnosis() {
        // Stores the flag before navigating so it is already saved when the diagnosis page opens.
        helper.putBoolean("onAgainDiagnosis", true);

        Bundle bundle = new Bundle();
        bundle.putInt("from", 15);
        bundle.putString("title", getString(R.string.profile_modify2));
        ((MainActivity) activity).navigateToPage(29, bundle);
    }//end :: 다시 성격유형검사

    //설문 참여 기록 리프레시
    private void refreshSurveys() {
        // Loads the next page at the current page offset; it does not clear the list first.
        requestSurveyHistory();
    }

    //설문 참여 등록
    private void openSurveyParticipation() {
        ((MainActivity) getActivity()).navigateToPage(8, null);
    }

    private void selectTab(int index) {
        // Tapping the current tab again does nothing. selectedTab starts at 0 (all surveys), the
        // filter the first load uses.
        if (selectedTab == index)
            return;

        selectedTab = index;
        // Highlights only the chosen tab and resets the colors of the other three.
        for (int i = 0; i < tabViews.length; i++) {
            if (i == index) {
                tabViews[i].setBackgroundColor(Color.parseColor("#12aeff"));
                tabViews[i].setTextColor(Color.parseColor("#fefefe"));
            } else {
                tabViews[i].setBackgroundColor(Color.parseColor("#e2e2e2"));
                tabViews[i].setTextColor(Color.parseColor("#8a8a8a"));
            }
        }

        // Clearing the list and resetting page to 0 makes the new filter start from offset 0
        // instead of adding to the old tab's rows.
        adapter.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        requestSurveyHistory();
    }

    /**
     * Matches the header to UserInfo.verified, reloads the percentages without reloading the
     * survey list, and scrolls to the top.
     */
    public void refreshDiagnosisView() {
        // Returns early when the fragment is detached, because the code below calls getString and
        // reads views.
        if (!isAdded()) return;
        //레이아웃 수정 , 상단 수정 버튼 / 설문참여 내역
        if (UserInfo.verified == false) {//미동의
            diagnosisResultViews[0].setVisibility(View.VISIBLE);
            diagnosisResultViews[1].setVisibility(View.GONE);

            headerView.findViewById(R.id.ib_again_diagnosis).setVisibility(View.GONE);
            loveStyleInfoLayout.setVisibility(View.GONE);
            loveStyleInfoText.setVisibility(View.GONE);
        } else {//동의
            diagnosisResultViews[0].setVisibility(View.GONE);
            diagnosisResultViews[1].setVisibility(View.VISIBLE);

            headerView.findViewById(R.id.ib_again_diagnosis).setVisibility(View.VISIBLE);
            loveStyleInfoLayout.setVisibility(View.VISIBLE);
            loveStyleInfoText.setVisibility(View.VISIBLE);
        }//end :: 레이아웃 수정 , 상단 수정 버튼 / 설문참여 내역

        // Passed false, so the survey list is not refetched here, even for agreed users.
        loadLoveStyleHistory(false);//성격유형검사 퍼센트 정보 (최신 값) , API

        listView.smoothScrollToPosition(0);
    }

    //성격유형검사(사랑유형 진단) 퍼센트
    private void applyDiagnosisPercents(JSONObject resultObj) throws JSONException {

        // Counts entries per type from 0 to 5 and how many of them have is_check equal to 1; other
        // type values are ignored.
        JSONArray array = resultObj.getJSONArray("list_data");
        int checkCount0 = 0, allCount0 = 0, checkCount1 = 0, allCount1 = 0,
                checkCount2 = 0, allCount2 = 0, checkCount3 = 0, allCount3 = 0,
                checkCount4 = 0, allCount4 = 0, checkCount5 = 0, allCount5 = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject wItem = array.getJSONObject(i);
            int type = wItem.getInt("type");//유형
            int checked = wItem.getInt("is_check");//체크 여부
            if (type == 0) {
                if (checked == 1) {
                    checkCount0++;
                }
                allCount0++;
            } else if (type == 1) {
                if (checked == 1) {
                    checkCount1++;
                }
                allCount1++;
            } else if (type == 2) {
                if (checked == 1) {
                    checkCount2++;
                }
                allCount2++;
            } else if (type == 3) {
                if (checked == 1) {
                    checkCount3++;
                }
                allCount3++;
            } else if (type == 4) {
                if (checked == 1) {
                    checkCount4++;
                }
                allCount4++;
            } else if (type == 5) {
                if (checked == 1) {
                    checkCount5++;
                }
                allCount5++;
            }
        }

        // Each ratio is checked over total for that type; for example 3 checked out of 5 gives 0.6
        // and shows "60%". A type with no entries divides 0 by 0.0f, which gives NaN, and
        // Math.round of NaN is 0, so the label reads "0%".
        float percent0 = checkCount0 / (float) allCount0;
        int percent00 = Math.round(percent0 * 100);
        float percent1 = checkCount1 / (float) allCount1;
        int percent01 = Math.round(percent1 * 100);
        float percent2 = checkCount2 / (float) allCount2;
        int percent02 = Math.round(percent2 * 100);
        float percent3 = checkCount3 / (float) allCount3;
        int percent03 = Math.round(percent3 * 100);
        float percent4 = checkCount4 / (float) allCount4;
        int percent04 = Math.round(percent4 * 100);
        float percent5 = checkCount5 / (float) allCount5;
        int percent05 = Math.round(percent5 * 100);

        percentViews[0].setText(percent00 + "%");
        percentViews[1].setText(percent01 + "%");
        percentViews[2].setText(percent02 + "%");
        percentViews[3].setText(percent03 + "%");
        percentViews[4].setText(percent04 + "%");
        percentViews[5].setText(percent05 + "%");

        LinearLayout.LayoutParams params = null;
        // Each bar's layout weight is set to the raw 0 to 1 ratio rather than the rounded percent,
        // so bar lengths follow the exact fractions.
        params = (LinearLayout.LayoutParams) percentLineViews[0].getLayoutParams();
        params.weight = percent0;
        percentLineViews[0].setLayoutParams(params);
        params = (LinearLayout.LayoutParams) percentLineViews[1].getLayoutParams();
        params.weight = percent1;
        percentLineViews[1].setLayoutParams(params);
        params = (LinearLayout.LayoutParams) percentLineViews[2].getLayoutParams();
        params.weight = percent2;
        percentLineViews[2].setLayoutParams(params);
        params = (LinearLayout.LayoutParams) percentLineViews[3].getLayoutParams();
        params.weight = percent3;
        percentLineViews[3].setLayoutParams(params);
        params = (LinearLayout.LayoutParams) percentLineViews[4].getLayoutParams();
        params.weight = percent4;
        percentLineViews[4].setLayoutParams(params);
        params = (LinearLayout.LayoutParams) percentLineViews[5].getLayoutParams();
        params.weight = percent5;
        percentLineViews[5].setLayoutParams(params);
    }
    //end :: 성격유형검사(사랑유형 진단) 퍼센트

    @Override
    public void onFragResume() {
        // Reapplies the title, tab bar and back button each time the fragment resumes, matching
        // what onCreateView sets.
        super.onFragResume();
        super.setTitle(getString(R.string.profile_modify2));
        super.setTabBarVisible(true);
        super.setLeftButton(true, R.drawable.ic_left_arrow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_mind_modify, container, false);
        // The header fields used below are assigned in initViews, so they must be set by the time
        // initFragment returns.
        super.initFragment(view, inflater, container);
        super.setTitle(getString(R.string.profile_modify2));
        super.setTabBarVisible(true);
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        //동의 여부 || 진단 여부
        if (UserInfo.verified == false) {//미동의
            // An unverified user sees only the diagnosis prompt; the retest button and the
            // love-style explanation are hidden.
            diagnosisResultViews[0].setVisibility(View.VISIBLE);

            headerView.findViewById(R.id.ib_again_diagnosis).setVisibility(View.GONE);
            loveStyleInfoLayout.setVisibility(View.GONE);
            loveStyleInfoText.setVisibility(View.GONE);
        } else {//동의 시
            diagnosisResultViews[0].setVisibility(View.GONE);
            diagnosisResultViews[1].setVisibility(View.VISIBLE);
        }

        //설문참여
        if (UserInfo.agreed == false) {//미동의
            // Without survey agreement only the prompt block is shown and no footer is added, so
            // the more button does not exist for these users.
            participationResultViews[0].setVisibility(View.VISIBLE);
        } else {//동의 시
            participationResultViews[1].setVisibility(View.VISIBLE);

            // The footer is created only for agreed users; its more and participation buttons use
            // the fragment's onClick.
            footerView = View.inflate(activity, R.layout.item_profile_mind_modify_footer, null);
            listView.addFooterView(footerView);

            // The "more" container starts hidden.
            footerView.findViewById(R.id.rly_more_view).setVisibility(View.GONE);
            footerView.findViewById(R.id.ib_more_view).setOnClickListener(this);
            footerView.findViewById(R.id.ib_survey_participation).setOnClickListener(this);

            // <푸터> 하단 마음문구
            TextView footerTipView = (TextView) footerView.findViewById(R.id.tv_survey_participation_tip);
            // The tip is split at characters 10 and 15, and the middle five characters get their
            // own color; this applies only when the tip is longer than 15 characters.
            String footerTip = ((MainActivity) activity).tipMessages[3];
            if (TextValidator.isEmpty(footerTip) == false && footerTip.length() > 15) {
                footerTipView.setText(AppUtils.createStyledText(footerTip.substring(0, 10), 0, Color.parseColor("#393939"), (int) footerTipView.getTextSize()));
                footerTipView.append(AppUtils.createStyledText(footerTip.substring(10, 15), 0, Color.parseColor("#fd5249"), (int) footerTipView.getTextSize()));
                footerTipView.append(AppUtils.createStyledText(footerTip.substring(15, footerTip.length()), 0, Color.parseColor("#393939"), (int) footerTipView.getTextSize()));
            }
        }

        //analytics
        screenName = "ProfileMindModifyFragment";// <프래그먼트> 나의 기록  > MY ==> 마음 수정

        return view;
    }

    //설문 변경 후 다시 갱신
    public void onSurveyChanged(JSONObject result) {
        // Ignores the callback when the fragment is detached.
        if (!isAdded() ) return;

        // A verified user reloads the percents first, then the survey list if agreed. Otherwise an
        // agreed user reloads the list directly, from its first page.
        adapter.clear();
        // The list is cleared and page reset so the reload starts at offset 0; a verified user's
        // list reload happens inside loadLoveStyleHistory only when the user is also agreed.
        page = 0;
        if (UserInfo.verified == true) {
            loadLoveStyleHistory(true);//성격유형검사 퍼센트 정보 (최신 값) , API
        } else if (UserInfo.agreed == true) {
            requestSurveyHistory();
        }
    }//end :: 설문 변경 후 다시 갱신

    @Override
    public void initViews(View view) {
        // Assigns every view field the rest of the fragment uses, builds the styled header texts
        // and creates the adapter.
        listView = (ListView) view.findViewById(R.id.listView);
        headerView = View.inflate(getActivity(), R.layout.item_profile_mind_modify_header, null);
        // The header is added before setAdapter runs, so it is a ListView header, not an adapter
        // row.
        listView.addHeaderView(headerView);

        //성격유형 검사
        loveStyleInfoLayout = (LinearLayout)headerView.findViewById(R.id.LL_love_style_info);
        loveStyleInfoText = (AnyTextView)headerView.findViewById(R.id.ATV_love_style_info);
        TextView titleTxtView = (AnyTextView)headerView.findViewById(R.id.ATV_type_1);
        TextView contentTxtView = (AnyTextView)headerView.findViewById(R.id.ATV_type_2);
        TextView missionTxtView = (AnyTextView)headerView.findViewById(R.id.ATV_type_3);
        TextView linkTxtView = (AnyTextView)headerView.findViewById(R.id.ATV_type_4);
        TextView linkTxtView2 = (AnyTextView)headerView.findViewById(R.id.ATV_type_5);
        TextView linkTxtView3 = (AnyTextView)headerView.findViewById(R.id.ATV_type_6);
        int start, end;
        SpannableStringBuilder builder = null;
        String wTxt;
        Typeface wFace = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);
        wTxt = getString(R.string.love_style_info_1);
        builder = new SpannableStringBuilder(wTxt);
        // Each span covers 4 characters: the middle dot, a space and the two-character word after
        // it. The resource string must contain that marker, because indexOf would return -1 and
        // SpannableStringBuilder rejects a negative span start.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")),
                wTxt.indexOf("\u00B7 친구"), wTxt.indexOf("\u00B7 친구") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan("", wFace),
                wTxt.indexOf("\u00B7 친구"), wTxt.indexOf("\u00B7 친구") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        titleTxtView.setText(builder);
        wTxt = getString(R.string.love_style_info_2);
        builder = new SpannableStringBuilder(wTxt);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")),
                wTxt.indexOf("\u00B7 헌신"), wTxt.indexOf("\u00B7 헌신") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan("", wFace),
                wTxt.indexOf("\u00B7 헌신"), wTxt.indexOf("\u00B7 헌신") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        contentTxtView.setText(builder);
        wTxt = getString(R.string.love_style_info_3);
        builder = new SpannableStringBuilder(wTxt);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")),
                wTxt.indexOf("\u00B7 논리"), wTxt.indexOf("\u00B7 논리") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan("", wFace),
                wTxt.indexOf("\u00B7 논리"), wTxt.indexOf("\u00B7 논리") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        missionTxtView.setText(builder);
        wTxt = getString(R.string.love_style_info_4);
        builder = new SpannableStringBuilder(wTxt);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")),
                wTxt.indexOf("\u00B7 소유"), wTxt.indexOf("\u00B7 소유") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan("", wFace),
                wTxt.indexOf("\u00B7 소유"), wTxt.indexOf("\u00B7 소유") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        linkTxtView.setText(builder);
        wTxt = getString(R.string.love_style_info_5);
        builder = new SpannableStringBuilder(wTxt);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")),
                wTxt.indexOf("\u00B7 정열"), wTxt.indexOf("\u00B7 정열") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan("", wFace),
                wTxt.indexOf("\u00B7 정열"), wTxt.indexOf("\u00B7 정열") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        linkTxtView2.setText(builder);
        wTxt = getString(R.string.love_style_info_6);
        builder = new SpannableStringBuilder(wTxt);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")),
                wTxt.indexOf("\u00B7 유희"), wTxt.indexOf("\u00B7 유희") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan("", wFace),
                wTxt.indexOf("\u00B7 유희"), wTxt.indexOf("\u00B7 유희") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        linkTxtView3.setText(builder);
        wTxt = getString(R.string.love_style_info_7);
        builder = new SpannableStringBuilder(wTxt);
        // The bold spans reach the end of each phrase by adding the phrase length to its index;
        // each phrase must appear in the string for the same reason.
        start = wTxt.indexOf("사람마다 다른 성향");
        end = start + "사람마다 다른 성향".length();
        builder.setSpan(new CustomTypefaceSpan("", wFace),
                start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        start = wTxt.indexOf("본인과 잘 맞는 상대");
        end = start + "본인과 잘 맞는 상대".length();
        builder.setSpan(new CustomTypefaceSpan("", wFace),
                start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        loveStyleInfoText.setText(builder);
        //end :: 성격유형 검사

        diagnosisResultViews[0] = (View) headerView.findViewById(R.id.lly_diagnosis_result1);//진단 결과 
        // Both blocks come from the header, so refreshDiagnosisView and onCreateView change them
        // there.
        diagnosisResultViews[1] = (View) headerView.findViewById(R.id.lly_diagnosis_result2);//진단 결과 

        //성격유형검사(사랑유형 진단) 퍼센트
        int[] percentResourceIds = new int[]{R.id.tv_percent1, R.id.tv_percent2, R.id.tv_percent3, R.id.tv_percent4, R.id.tv_percent5, R.id.tv_percent6};
        int[] percentLineResourceIds = new int[]{R.id.iv_percent_line1, R.id.iv_percent_line2, R.id.iv_percent_line3,
                R.id.iv_percent_line4, R.id.iv_percent_line5, R.id.iv_percent_line6};
        // The id arrays are in type order, so percentViews[i] and percentLineViews[i] both belong
        // to diagnosis type i.
        for (int i = 0; i < percentViews.length; i++) {
            percentViews[i] = (TextView) headerView.findViewById(percentResourceIds[i]);
            percentLineViews[i] = (ImageView) headerView.findViewById(percentLineResourceIds[i]);
        }
        loveTypeTipView = (TextView) headerView.findViewById(R.id.tv_love_type_diagnosis_tip);//사랑유형 진단 안내 (성격유형검사)
        String wTxt2 =  ((MainActivity)activity).tipMessages[2];// <사랑유형 진단> 내 마음 수정 안내
        // Needs at least 21 characters; it is split at 9, 14 and 21 into four pieces, each in its
        // own color, with the last piece running to the end of the string.
        if(wTxt2 != null && wTxt2.length() >= 21) {
            loveTypeTipView.setText(AppUtils.createStyledText(wTxt2.substring(0, 9), 0, Color.parseColor("#393939"), (int) loveTypeTipView.getTextSize()));
            loveTypeTipView.append(AppUtils.createStyledText(wTxt2.substring(9, 14), 0, Color.parseColor("#fd5249"), (int) loveTypeTipView.getTextSize()));
            loveTypeTipView.append(AppUtils.createStyledText(wTxt2.substring(14, 21), 0, Color.parseColor("#393939"), (int) loveTypeTipView.getTextSize()));
            loveTypeTipView.append(AppUtils.createStyledText(wTxt2.substring(21, wTxt2.length()), 0, Color.parseColor("#12aeff"), (int) loveTypeTipView.getTextSize()));
        } else {
            String wText = loveTypeTipView.getText().toString();
        }
        //end :: 성격유형검사(사랑유형 진단) 퍼센트 

        //설문 
        participationResultViews[0] = (View) headerView.findViewById(R.id.lly_participation_result1);//설문 결과 
        participationResultViews[1] = (View) headerView.findViewById(R.id.lly_participation_result2);//설문 결과 
        participationTipView = (TextView) headerView.findViewById(R.id.tv_survey_participation_tip);//설문 참여 안내 
        wTxt = ((MainActivity)activity).tipMessages[3];// <참여유도문구> (Register) 설문참여안내(MY>마음 수정>설문탭)
        // The same tip as the footer, but here a length of exactly 15 is also styled, which leaves
        // an empty third piece.
        if (AppUtils.isBlank(wTxt) == false && wTxt.length() >= 15) {
            participationTipView.setText(AppUtils.createStyledText(wTxt.substring(0, 10), 0, Color.parseColor("#393939"), (int) participationTipView.getTextSize()));
            participationTipView.append(AppUtils.createStyledText(wTxt.substring(10, 15), 0, Color.parseColor("#fd5249"), (int) participationTipView.getTextSize()));
            participationTipView.append(AppUtils.createStyledText(wTxt.substring(15, wTxt.length()), 0, Color.parseColor("#393939"), (int) participationTipView.getTextSize()));
        }
        //end :: 설문 

        tabViews[0] = (TextView) headerView.findViewById(R.id.tv_tab1);
        tabViews[1] = (TextView) headerView.findViewById(R.id.tv_tab2);
        tabViews[2] = (TextView) headerView.findViewById(R.id.tv_tab3);
        tabViews[3] = (TextView) headerView.findViewById(R.id.tv_tab4);

        // Starts with an empty list; rows appear only after requestSurveyHistory parses a page.
        adapter = new SurveyAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);

        // Clicks land on the tab buttons, while the colors change on the tabViews text views in
        // selectTab.
        headerView.findViewById(R.id.ib_tab1).setOnClickListener(this);
        headerView.findViewById(R.id.ib_tab2).setOnClickListener(this);
        headerView.findViewById(R.id.ib_tab3).setOnClickListener(this);
        headerView.findViewById(R.id.ib_tab4).setOnClickListener(this);

        headerView.findViewById(R.id.ib_again_diagnosis).setOnClickListener(this);
        headerView.findViewById(R.id.ib_love_type_diagnosis).setOnClickListener(this);
        headerView.findViewById(R.id.ib_survey_participation).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes header and footer buttons by view id; the participation id appears in both header
        // and footer and opens the same page.
        int id = v.getId();

        if (id == R.id.ib_tab1) {
            selectTab(0);
        } else if (id == R.id.ib_tab2) {
            selectTab(1);
        } else if (id == R.id.ib_tab3) {
            selectTab(2);
        } else if (id == R.id.ib_tab4) {
            selectTab(3);
        } else if (id == R.id.ib_again_diagnosis) {//다시 성격유형검사
            openAgainDiagnosis();
        } else if (id == R.id.ib_love_type_diagnosis) {//사랑유형 진단
            // Both the retest button and the love-type diagnosis button open the diagnosis flow
            // the same way.
            openAgainDiagnosis();
        } else if (id == R.id.ib_survey_participation) {//설문 참여 등록
            openSurveyParticipation();
        } else if (id == R.id.ib_more_view) {//설문 참여 기록 리프레시
            refreshSurveys();
        }
    }
}
