/*
 * Shows a single survey question with its options, lets the user pick one or several of them plus
 * an agree toggle, and submits the vote. The question, option ids and texts, vote type, survey
 * number and origin all come from the argument bundle, read in onCreateView. Selection is kept in
 * two ways: selectedIndex for single choice and each OptionItem's checked flag for multiple
 * choice. submitVote turns that state into a comma-separated id string. On success it updates
 * UserInfo and either goes back or moves on to page 10, depending on the "from" argument.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.Logger;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 투표
 */
public class SurveyVoteFragment extends BaseFragment implements View.OnClickListener {

    private TextView questionText; // 질문
    private ListView optionList;
    private OptionAdapter adapter;

    private ImageButton agreeButton; // 동의 버튼
    private ImageView agreeIcon; // 동의 아이콘
    private ImageButton voteButton; // 투표 버튼

    private String agreeState = "0"; // 0: 미동의, 1: 동의
    private int voteType = 0; // 0: 단일선택, 1: 복수선택
    /**
     * -1 means nothing is picked; single-choice mode reads only this and ignores the items'
     * checked flags.
     */
    private int selectedIndex = -1; // 단일선택에서 선택된 row의 index

    public boolean voted = false; // 투표 했는지 안했는지 판별

    /**
     * Static, so it holds the bundle from the most recent newInstance call; onSuccess forwards
     * this fragment's own arguments to page 10 instead.
     */
    private static Bundle args;
    /**
     * Compared with 3 after a successful vote to choose the exit route.
     */
    private int fromPage = -1;

    public static SurveyVoteFragment newInstance(int i, Bundle b) {
        SurveyVoteFragment listFragment = new SurveyVoteFragment();
        listFragment.setArguments(b);
        listFragment.position = i;
        args = b;
        return listFragment;
    }

    // 답변 클래스
    public class OptionItem {
        public int id;
        public String content;
        public boolean checked;
    }

    // 답변 컨트롤러
    public class OptionAdapter extends ArrayAdapter {

        public OptionAdapter(Context context, List objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_survey_vote, parent, false);
                holder = new OptionViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }

            // Rebinding sets the holder's position each time, so a recycled row's clicks act on
            // the option it currently shows rather than the one it was created for.
            holder.bind(position);

            return convertView;
        }

        private class OptionViewHolder implements View.OnClickListener {
            private ImageView checkImage;
            private TextView contentText;
            private int position;

            public OptionViewHolder(View convertView, final int position) {
                checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
                contentText = (TextView) convertView.findViewById(R.id.tv_content);

                checkImage.setOnClickListener(this);
                convertView.findViewById(R.id.lly_background).setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;

                OptionItem item = (OptionItem) getItem(position);
                if(voteType == 0) { // 단일 선택일때
                    checkImage.setImageResource(R.drawable.xml_btn_check2_selector);
                    // In single mode the row with selectedIndex is drawn as selected, so only one
                    // row can look selected at a time.
                    checkImage.setSelected(selectedIndex == position);
                } else { // 복수 선택일때
                    checkImage.setImageResource(R.drawable.xml_btn_check_selector);
                    checkImage.setSelected(item.checked);
                }

                contentText.setText(item.content);
            }

            // 답변 클릭 이벤트
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.lly_background:
                    case R.id.iv_check:
                        OptionItem item = (OptionItem) getItem(position);
                        if(voteType == 0){ // 단일 선택일때
                            // Tapping the already chosen row clears the choice, back to -1.
                            if(selectedIndex == position) {
                                // toggle
                                selectedIndex = -1;
                            } else {
                                selectedIndex = position;
                            }
                        }else{ // 복수 선택일때
                            item.checked = !item.checked;
                        }

                        // A full redraw is needed in single mode because choosing one row must
                        // unselect the row chosen before it.
                        OptionAdapter.this.notifyDataSetChanged();
                        break;
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_survey_vote, container, false);
        super.initFragment(view, inflater, container);

        super.setTitle(getString(R.string.vote));

        // 좌측 버튼
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // getArguments() must be non-null here; every value below is read from it.
        fromPage = getArguments().getInt("from");

        // 질문 셋팅
        questionText.setText("Q. " + getArguments().getString("question"));
        voteType = getArguments().getInt("vote_type");

        // 답변 셋팅
        List<Integer> optionIds = getArguments().getIntegerArrayList("option_nos");
        List<String> optionContent = getArguments().getStringArrayList("option_contents");

        // 답변 입력
        for (int i = 0; i < optionIds.size(); i++) {
            OptionItem item = new OptionItem();
            item.id = optionIds.get(i);
            item.content = optionContent.get(i);
            item.checked = false;
            adapter.add(item);
        }

        adapter.notifyDataSetChanged();

        screenName = "SurveyVoteFragment";

        return view;
    }

    @Override
    public void initViews(View view) {

        questionText = (TextView)view.findViewById(R.id.tv_question); // 질문
        optionList = (ListView) view.findViewById(R.id.listView); // 리스트뷰

        // 푸터 추가
        View footer = View.inflate(getActivity(), R.layout.item_survey_vote_footer, null);
        agreeIcon = (ImageView) footer.findViewById(R.id.iv_agree);
        agreeButton = (ImageButton)footer.findViewById(R.id.IB_agree);
        voteButton = (ImageButton)footer.findViewById(R.id.IB_vote);
        footer.findViewById(R.id.IB_agree).setOnClickListener(this);
        footer.findViewById(R.id.line_1).setOnClickListener(this);

        voteButton.setOnClickListener(this);

        // The footer is added before setAdapter, which older ListView versions require.
        optionList.addFooterView(footer);

        // 어댑터 추가
        List list = new ArrayList();
        adapter = new OptionAdapter(getActivity(), list);
        optionList.setAdapter(adapter);
    }

    /**
     * 투표하기
     */
    private void submitVote() {
        // 답변구하기
        String selectedAnswerIds = "";
        if(voteType == 0) { // 단일선택일때
            if(selectedIndex >= 0) {
                selectedAnswerIds += ((OptionItem)adapter.getItem(selectedIndex)).id;
            }
        } else { // 복수선택일때
            // adapter.getCount() counts only the options, not the list footer. Example: ids 4, 7
            // and 9 with the first and last checked give "4,9"; in single mode, choosing the row
            // with id 7 gives "7".
            for(int i = 0; i < adapter.getCount(); i++) {
                //Check if answer item is checked
                if((((OptionItem)adapter.getItem(i)).checked)){
                    if(selectedAnswerIds.equals("")) {
                        selectedAnswerIds += ((OptionItem)adapter.getItem(i)).id;
                    } else {
                        selectedAnswerIds += "," + ((OptionItem)adapter.getItem(i)).id;
                    }
                }
            }
        }

        // With no selection a toast is shown and no request is made.
        if(selectedAnswerIds.length() == 0) {
            Toast.makeText(app, R.string.please_select_item, Toast.LENGTH_SHORT).show();
            return;
        }

        // API 호출
        final ApiService api = ApiClient.getClient().create(ApiService.class);
        // agreeState is sent as given, "0" or "1".
        Call<com.google.gson.JsonObject> call = api.voteSurvey ("voteSurvey", UserInfo.stepCount, getArguments().getInt("survey_no"), selectedAnswerIds, agreeState);
        showLoading();
        call.enqueue(new ApiCallback(activity, "voteSurvey") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();

                try {
                    voted = true;

                    // Set to true on any successful vote, whatever agreeState was sent.
                    UserInfo.agreed = true;

                    if (json.has("heart_cnt")) {
                        // The reply's "heart_cnt", when present, is stored in
                        // UserInfo.progressStep.
                        UserInfo.progressStep = json.getInt("heart_cnt");
                    }

                    MainActivity mainActivity = (MainActivity) getActivity();

                    if (fromPage == 3) {
                        goBackDeferred();
                    }else{ // 설문

                        // getActivity() can be null once the fragment is detached, hence both
                        // guards. onBackPressed runs before page 10 is opened with this fragment's
                        // own arguments.
                        if (mainActivity != null) mainActivity.onBackPressed(); // 이전 페이지로 이동

                        if (mainActivity != null) mainActivity.navigateToPage(10, getArguments());
                    }

                    // Runs on both exit routes.
                    app.refreshUserInfo();

                } catch(JSONException e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // 투표 버튼
        if (view == voteButton) {
            submitVote();
        // 동의 버튼
        } else if (view == agreeButton) {
            // Flips between "0" and "1" and swaps the check icon to match; the value is only read
            // by submitVote.
            if("0".equals(agreeState)){
                agreeIcon.setImageResource(R.drawable.ic_check_on);
                agreeState = "1";
            }else{
                agreeIcon.setImageResource(R.drawable.ic_check_off);
                agreeState = "0";
            }
        }
    }
}
