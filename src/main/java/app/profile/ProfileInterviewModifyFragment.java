/*
 * Shows 22 interview question rows for editing a profile, each with the saved answers joined into
 * one line and up to five answer photos. Loading is chained: once the parent's profile is ready,
 * the question list is fetched into m_interviewQuestion by position. The answer history is then
 * fetched into m_interviewHistory, and refreshItems binds each row by matching history to question
 * number. Tapping a row or an empty photo slot opens the editor with a Bundle of the question plus
 * five answers and photo URLs, while a filled slot opens a photo viewer. A cached text record
 * decides whether a support section shows and sets showCsFlag for the editor.
 */
package app.profile;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.text.TextRecord;
import app.model.InterviewHistory;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;
import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInterviewModifyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * One server question. questionNo links it to InterviewHistory.questionNo, while its position
     * in the response becomes the row index.
     */
    class InterviewQuestion {
        int questionNo;
        String question;
        String detail;
        String answerSample;
        boolean needPhoto;
    }

    /**
     * Wraps the row layout at position index. savedAnswer is set only when bind finds a history
     * with at least one non-empty answer, and openPhoto depends on it.
     */
    private class QuestionItemHolder implements View.OnClickListener {
        private int index;
        private TextView questionView;
        private TextView answerView;
        private View photosLayout;
        private ImageView[] photoViews = new ImageView[5];
        private InterviewHistory savedAnswer;

        public QuestionItemHolder(View view, int i) {
            index = i;

            questionView = view.findViewById(R.id.tv_question);
            answerView = view.findViewById(R.id.tv_answer);
            photosLayout = view.findViewById(R.id.lly_photos);
            // Strip height is the screen width minus 60 dp, divided by five. For example, a 1080
            // px screen where 60 dp is 180 px gives (1080 - 180) / 5 = 180 px.
            photosLayout.getLayoutParams().height = (AppUtils.getScreenSize(activity).x - AppUtils.dpToPx(getResources(), 60)) / 5;
            photoViews[0] = view.findViewById(R.id.iv_photo1);
            photoViews[1] = view.findViewById(R.id.iv_photo2);
            photoViews[2] = view.findViewById(R.id.iv_photo3);
            photoViews[3] = view.findViewById(R.id.iv_photo4);
            photoViews[4] = view.findViewById(R.id.iv_photo5);

            view.findViewById(R.id.lly_interview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click that arrives after the fragment is no longer added is dropped.
                    if (!isAdded()) return;
                    
                    // Rows past the number of questions the server returned have no question and
                    // ignore taps.
                    if (m_interviewQuestion[index] != null) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("question_idx", index);
                        bundle.putInt("question_no", m_interviewQuestion[index].questionNo);
                        bundle.putString("question", m_interviewQuestion[index].question);
                        bundle.putString("question_detail", m_interviewQuestion[index].detail);
                        bundle.putString("answer_sample", m_interviewQuestion[index].answerSample);
                        bundle.putBoolean("is_need_photo", m_interviewQuestion[index].needPhoto);

                        // Answer와 photo_url을 1,2,3,4,5로 등록 (History가 없는 경우 빈 값)
                        InterviewHistory interviewHistory = findHistoryByNo(m_interviewQuestion[index].questionNo);
                        for (int i = 0; i < 5; i++) {
                            if (interviewHistory != null) {
                                bundle.putString("answer" + (i+1), interviewHistory.answers[i]);
                                bundle.putString("photo_url" + (i+1), interviewHistory.photoUrls[i]);
                            } else {
                                bundle.putString("answer" + (i+1), "");
                                bundle.putString("photo_url" + (i+1), "");
                            }
                        }
                        bundle.putInt("show_cs_view_in_edit_mode", showCsFlag);

                        ((MainActivity) activity).navigateToPage(16, bundle);
                    }
                }
            });
            view.findViewById(R.id.ib_photo1).setOnClickListener(this);
            view.findViewById(R.id.ib_photo2).setOnClickListener(this);
            view.findViewById(R.id.ib_photo3).setOnClickListener(this);
            view.findViewById(R.id.ib_photo4).setOnClickListener(this);
            view.findViewById(R.id.ib_photo5).setOnClickListener(this);
        }

        /**
         * idx is the tapped slot, 0 to 4. Without savedAnswer the tap does nothing. A slot with a
         * URL opens the viewer, and an empty slot opens the editor instead.
         */
        private void openPhoto(int idx) {
            if (savedAnswer == null) return;

            if (savedAnswer.photoUrls[idx] != null && savedAnswer.photoUrls[idx].length() > 0) {

                ArrayList<String> photoUrls = new ArrayList<>();
                int viewerIndex = 0;
                // Compacts the URLs by skipping empty slots and maps the tapped slot to its
                // position in the compacted list. For example, URLs in slots 0, 2 and 4 with slot
                // 4 tapped give a three-item list and viewerIndex 2.
                for (int i = 0; i < savedAnswer.photoUrls.length; i++) {
                    if (!TextUtils.isEmpty(savedAnswer.photoUrls[i])) {
                        // Read before add, so it equals the index the tapped URL is about to get.
                        if (i == idx) viewerIndex = photoUrls.size();
                        photoUrls.add(savedAnswer.photoUrls[i]);
                        Log.i("SomeDay", "m_history.photoUrl[i]" + savedAnswer.photoUrls[i]);
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putInt("from", 15);
                bundle.putStringArrayList("photo_paths", photoUrls);
                bundle.putInt("index", viewerIndex);
                bundle.putString("is_can_charm", "N");
                ((MainActivity) activity).navigateToPage(42, bundle);
            }
            else {
                // An empty slot opens the editor with the same bundle the row tap builds.
                Bundle bundle = new Bundle();
                bundle.putInt("question_idx", index);
                bundle.putInt("question_no", m_interviewQuestion[index].questionNo);
                bundle.putString("question", m_interviewQuestion[index].question);
                bundle.putString("question_detail", m_interviewQuestion[index].detail);
                bundle.putString("answer_sample", m_interviewQuestion[index].answerSample);
                bundle.putBoolean("is_need_photo", m_interviewQuestion[index].needPhoto);

                // Answer와 photo_url을 1,2,3,4,5로 등록 (History가 없는 경우 빈 값)

                InterviewHistory interviewHistory = findHistoryByNo(m_interviewQuestion[index].questionNo);

                for (int i = 0; i < 5; i++) {
                    if (interviewHistory != null) {
                        bundle.putString("answer" + (i + 1), interviewHistory.answers[i]);
                        bundle.putString("photo_url" + (i+1), interviewHistory.photoUrls[i]);
                    } else {
                        bundle.putString("answer" + (i + 1), "");
                        bundle.putString("photo_url" + (i+1), "");
                    }
                }
                bundle.putInt("show_cs_view_in_edit_mode", showCsFlag);

                ((MainActivity) activity).navigateToPage(16, bundle);
            }
        }

        /**
         * Always sets the question text. The answer line and thumbnails are filled only when a
         * history exists with at least one non-empty answer; otherwise bind returns early. bind
         * never resets a row, so earlier answer text stays until clear() runs.
         */
        public void bind(InterviewQuestion interviewQuestion) {
            questionView.setText(String.format(getString(R.string.question), interviewQuestion.question));

            InterviewHistory history = findHistoryByNo(interviewQuestion.questionNo);
            if (history != null) {
                boolean noAnswer = true;
                StringBuilder answer = new StringBuilder();
                // Every non-empty answer is followed by ", "; the trailing separator is cut off
                // below.
                for (int k = 0; k < history.answers.length; k++) {
                    if (TextValidator.isEmpty(history.answers[k])) continue;
                    answer.append(history.answers[k]);
                    answer.append(", ");

                    noAnswer = false;
                }

                if (noAnswer) {
                    return;
                }
                savedAnswer = history;

                StringBuilder answer_text = answer;
                // For example, answers "A" and "BC" build "A, BC, " (7 characters), which is
                // trimmed to "A, BC".
                if (answer.toString().length() >= 3) {
                    answer_text = new StringBuilder(answer.substring(0, answer.length() - 2));
                }
                answerView.setText(answer_text);

                int count = 0;
                // Each URL loads asynchronously into the thumbnail with the same slot index, so a
                // thumbnail's position matches the index its ib_photo button passes to openPhoto.
                for (int i = 0; i < history.photoUrls.length; i++) {
                    String photo_url = history.photoUrls[i];
                    if (!TextValidator.isEmpty(photo_url)) {
                        Picasso.get()
                                .load(photo_url)
                                .into(photoViews[i]);
                        count++;
                    }
                }
                // bind() only ever makes the strip visible; clear() hides it again.
                if (count > 0) {
                    photosLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Returns the row to its unanswered state but keeps the question text. When the strip is
         * already hidden there are no images to release, so the early return skips that work.
         */
        public void clear() {
            answerView.setText("");
            savedAnswer = null;

            if (photosLayout.getVisibility() == View.GONE) return;
            for (ImageView imageView : photoViews) {
                imageView.setImageBitmap(null);
            }
            photosLayout.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Maps each of the five photo buttons to slot 0 to 4.
            switch (view.getId()) {
                case R.id.ib_photo1:
                    openPhoto(0);
                    break;
                case R.id.ib_photo2:
                    openPhoto(1);
                    break;
                case R.id.ib_photo3:
                    openPhoto(2);
                    break;
                case R.id.ib_photo4:
                    openPhoto(3);
                    break;
                case R.id.ib_photo5:
                    openPhoto(4);
                    break;
            }
        }
    }

    /**
     * Set only when the parent fragment is a ProfileModifyFragment; otherwise nothing on this page
     * loads.
     */
    private ProfileModifyFragment parent;

    private TextView tipText;
    private TextView[] categoryViews = new TextView[4];
    /**
     * Both 22-entry arrays line up with the interview1 to interview22 layouts in initViews, and
     * question positions from the server index into them.
     */
    private QuestionItemHolder[] itemHolders = new QuestionItemHolder[22];
    private List<InterviewHistory> m_interviewHistory = new ArrayList<>();
    private String[] m_photoList = new String[5];
    private InterviewQuestion[] m_interviewQuestion = new InterviewQuestion[22];

    /**
     * Comes from the text record's visibility JSON and defaults to 0. Every editor bundle carries
     * it.
     */
    private int showCsFlag = 0;

    /**
     * On success, fills m_interviewQuestion in response order and only then starts
     * loadInterviewHistory, so history is bound after the questions exist. A network failure or a
     * JSON error ends the chain, and the history is never fetched.
     */
    private void loadInterviewQuestions() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.getAppConfig("getInterviewQuestions")
                .enqueue(new ApiCallback(activity, "getInterviewQuestions") {
                    @Override
                    public void onFailure(Call apiCall, Throwable throwable) {
                        super.onFailure(apiCall, throwable);
                        resetDismissTimer();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        resetDismissTimer();

                        try {
                            int i = 0;
                            JSONArray jsonArray = jsonObject.getJSONArray("list_data");
                            for (i = 0; i < jsonArray.length(); i++) {
                                InterviewQuestion question = new InterviewQuestion();
                                JSONObject object = jsonArray.getJSONObject(i);
                                question.questionNo = object.getInt("no");
                                question.question = object.getString("question");
                                question.detail = object.getString("detail");
                                // A genderCode of 1 selects answer_sample; any other value selects
                                // answer_sample_f.
                                if (UserInfo.genderCode == 1) {
                                    question.answerSample = object.getString("answer_sample");
                                } else {
                                    question.answerSample = object.getString("answer_sample_f");
                                }

                                // Only the integer 1 marks a question as needing a photo.
                                question.needPhoto = (object.getInt("is_need_photo") == 1);
                                m_interviewQuestion[i] = question;
                            }

                            loadInterviewHistory();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.logException(e);
                        }
                    }
                });
    }
    
    /**
     * Acts on the first non-null record and then removes all observers, so later changes to the
     * record are ignored. The value text must be a JSON object holding a "visibility" object.
     * Without it, or when parsing fails, the support section is left alone and showCsFlag keeps
     * its previous value.
     */
    private void applyVisibility(LiveData<TextRecord> liveData, View view, TextRecord textRecord) {
        if (textRecord != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            
            try {
                JSONObject valueJson = new JSONObject(textRecord.getValueText());
                JSONObject visibilityJson = valueJson.optJSONObject("visibility");
                if(visibilityJson == null) return;

                int cs_below = visibilityJson.optInt("modify_interview_cs", 0);
                showCsFlag = visibilityJson.optInt("modify_interview_answer_cs", 0);

                // Only the value 1 turns the support section on; bindCsSection then fills it from
                // the settings.
                if(cs_below == 1) {
                    LinearLayout cs_include = view.findViewById(R.id.include_cs_below);
                    bindCsSection(cs_include);
                }
            } catch (JSONException e) {}
        }
    }

    /**
     * Appends every returned entry to m_interviewHistory without clearing it, so callers clear the
     * list first. Otherwise findHistoryByNo would keep returning the oldest entry for a question.
     * On success, every row is rebound through refreshItems.
     */
    private void loadInterviewHistory() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> wallet = apiService.getWallet("getMyInterviewHistory", UserInfo.stepCount);

        showLoading();
        wallet.enqueue(new ApiCallback(activity, "getMyInterviewHistory") {
            @Override
            public void onFailure(Call apiCall, Throwable throwable) {
                super.onFailure(apiCall, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("list_data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        InterviewHistory history = new InterviewHistory();
                        JSONObject object = jsonArray.getJSONObject(i);

                        history.no = object.getInt("no");
                        history.questionNo = object.getInt("question_no");
                        history.question = object.getString("question");
                        history.answers[0] = object.getString("answer1");
                        history.answers[1] = object.getString("answer2");
                        history.answers[2] = object.getString("answer3");
                        history.answers[3] = object.getString("answer4");
                        history.answers[4] = object.getString("answer5");

                        JSONArray photoArr = object.getJSONArray("photo");

                        // Photos fill slots from 0 in the order the server sends them, and that
                        // order sets the thumbnail positions and openPhoto indexes.
                        for (int j = 0; j < photoArr.length(); j++) {
                            history.photoUrls[j] = photoArr.getString(j);
                            m_photoList[j] = history.photoUrls[j];
                        }
                        m_interviewHistory.add(history);
                    }

                    refreshItems();
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Fills the support section from AppState.settingsJson, or hides it when there are no
     * settings. optString yields an empty string for a missing key, so absent texts show as empty.
     * Each word in text_cs1_bold_arr gets bold and the configured colour, while text_cs2 words get
     * bold only. The button navigates only when the activity is a MainActivity.
     */
    private void bindCsSection(View cs_view) {
        JSONObject settingJsonObject = AppState.settingsJson;

            if(settingJsonObject != null) {
                String cs_text1 = settingJsonObject.optString("text_cs1");
                String cs_text2 = settingJsonObject.optString("text_cs2");
                String cs_title = settingJsonObject.optString("cs_btn_title");

                String cs_text_bold_color = settingJsonObject.optString("text_cs1_bold_color");
                JSONArray cs_text1_bold_arr = settingJsonObject.optJSONArray("text_cs1_bold_arr");
                JSONArray cs_text2_bold_arr = settingJsonObject.optJSONArray("text_cs2_bold_arr");

                SpannableStringBuilder cs_text1_ssb = new SpannableStringBuilder(cs_text1);
                if(cs_text1_bold_arr != null) {
                    for (int k = 0; k < cs_text1_bold_arr.length(); k++) {
                        String arrWord = cs_text1_bold_arr.optString(k);
                        AppUtils.setFontSpan(activity, cs_text1_ssb, cs_text1, arrWord, AppUtils.fontStyleBold);
                        AppUtils.setColorSpanByHex(cs_text1_ssb, cs_text1, arrWord, cs_text_bold_color);
                    }
                }

                AnyTextView cs_top_text1 = cs_view.findViewById(R.id.ATV_cs_1);
                AnyTextView cs_top_text2 = cs_view.findViewById(R.id.ATV_cs_2);
                AnyTextView cs_top_btn_title = cs_view.findViewById(R.id.ATV_cs_btn);
                RelativeLayout bottom_cs_main = cs_view.findViewById(R.id.RL_bottom_cs);

                cs_top_text1.setText(cs_text1_ssb);

                SpannableStringBuilder cs_text2_ssb = new SpannableStringBuilder(cs_text2);
                if(cs_text2_bold_arr != null) {
                    for (int k = 0; k < cs_text2_bold_arr.length(); k++) {
                        String arrWord = cs_text2_bold_arr.optString(k);
                        AppUtils.setFontSpan(activity, cs_text2_ssb, cs_text2, arrWord, AppUtils.fontStyleBold);
                    }
                }

                cs_top_text2.setText(cs_text2_ssb);
                cs_top_btn_title.setText(cs_title);

                bottom_cs_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle cs_bundle = new Bundle();
                        cs_bundle.putInt("from", 15);
                        if (activity instanceof MainActivity) {
                            ((MainActivity)activity).navigateToPage(39, cs_bundle);
                        }
                    }
                });

                cs_view.setVisibility(View.VISIBLE);
            } else {
                if(cs_view != null) cs_view.setVisibility(View.GONE);
            }
    }

    /**
     * Binds every row that has a question, skipping null slots. It then rebuilds the tip from the
     * parent's heartPolicyText1, which stays empty when there is no ProfileModifyFragment parent.
     */
    private void refreshItems() {
        for (int i = 0; i < m_interviewQuestion.length; i++) {
            InterviewQuestion question = m_interviewQuestion[i];
            if (question == null) continue; // the server listed fewer questions than the 22 rows
            itemHolders[i].bind(question);
        }

        String tip = "";
        if (getParentFragment() instanceof ProfileModifyFragment) {
            tip = ((ProfileModifyFragment) getParentFragment()).heartPolicyText1;
        }

        // 14~19번째 글자만 강조 색상으로 표시
        if (!TextValidator.isEmpty(tip)) {
            // setText replaces the old tip, so repeated refreshes do not pile up text. For a
            // 25-character tip, indexes 0 to 13 use the normal colour, 14 to 18 the highlight and
            // 19 to 24 the normal colour again. A tip of 14 characters or fewer leaves the view
            // unchanged.
            if (tip.length() > 14) {
                tipText.setText(AppUtils.createStyledText(tip.substring(0, 14), Typeface.NORMAL, Color.parseColor("#393939"), (int) tipText.getTextSize()));
            }
            if (tip.length() > 19) {
                tipText.append(AppUtils.createStyledText(tip.substring(14, 19), Typeface.NORMAL, Color.parseColor("#fd5249"), (int) tipText.getTextSize()));
                tipText.append(AppUtils.createStyledText(tip.substring(19, tip.length()), Typeface.NORMAL, Color.parseColor("#393939"), (int) tipText.getTextSize()));
            } else if (tip.length() > 14) {
                tipText.append(AppUtils.createStyledText(tip.substring(14), Typeface.NORMAL, Color.parseColor("#fd5249"), (int) tipText.getTextSize()));
            }
        }
    }
    
    /**
     * Linear search by question number, not row index. Returns the first matching entry or null.
     */
    public InterviewHistory findHistoryByNo(int no) {
        
        for (int i = 0; i < m_interviewHistory.size(); i++) {
            InterviewHistory history = m_interviewHistory.get(i);
            if (no == history.questionNo) return history;
        }
        
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_interview_modify, container, false);
        super.initFragment(view, inflater, container);

        super.setTitle(getString(R.string.profile_modify2));
        super.setTabBarVisible(true);
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // If the parent has no profile yet, it is loaded and the chain continues in the callback.
        // Otherwise showLoading runs and the chain starts at once.
        if (getParentFragment() instanceof ProfileModifyFragment) {
            parent = (ProfileModifyFragment) getParentFragment();
            if (parent != null) {
                if (parent.profileJson == null) {
                    // The listener ignores its argument and reads parent.profileJson, so it relies
                    // on the parent storing the profile before calling back.
                    parent.loadProfile(new ProfileModifyFragment.ProfileLoadListener() {
                        @Override
                        public void onLoaded(JSONObject profileJson) {
                            onParentDataReady(parent.profileJson);
                        }
                    });
                }
                else {
                    showLoading();
                    onParentDataReady(parent.profileJson);
                }
            }
        }

        screenName = "ProfileInterviewModifyFragment";

        LiveData<TextRecord> liveData = viewModel.getTextRecord(66);
        try {
            // The lambda receives a raw Object and casts it. An IllegalStateException from
            // registering is swallowed, and in that case applyVisibility never runs.
            liveData.observe(getViewLifecycleOwner(), (Object record) -> {
                applyVisibility(liveData, view, (TextRecord) record);
            });
        } catch (IllegalStateException e) {}
        
        return view;
    }

    /**
     * idx must be 0 to 21. The whole history list is cleared and refetched, so every row is
     * rebound on success, not only row idx.
     */
    public void resetItem(int idx) {
        if (!isAdded()) return;
        itemHolders[idx].clear();
        m_interviewHistory.clear();
        loadInterviewHistory();
    }

    /**
     * Starts the chain from questions to history to binding.
     */
    public void onParentDataReady(JSONObject profile) {
        loadInterviewQuestions();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.i("SomeDay", "ProfileInterviewModifyFragment, onResume");
    }

    @Override
    public void initViews(View view) {
        tipText = view.findViewById(R.id.tv_tip);
        categoryViews[0] = view.findViewById(R.id.tv_category1);
        categoryViews[1] = view.findViewById(R.id.tv_category2);
        categoryViews[2] = view.findViewById(R.id.tv_category3);
        categoryViews[3] = view.findViewById(R.id.tv_category4);

        int[] resId = new int[] {
                R.id.interview1, R.id.interview2, R.id.interview3, R.id.interview4,
                R.id.interview5, R.id.interview6, R.id.interview7, R.id.interview8,
                R.id.interview9, R.id.interview10, R.id.interview11, R.id.interview12,
                R.id.interview13, R.id.interview14, R.id.interview15, R.id.interview16,
                R.id.interview17, R.id.interview18, R.id.interview19, R.id.interview20,
                R.id.interview21, R.id.interview22
        };
        // One holder per included row layout, in order, so holder i shows question i.
        for (int i = 0; i < 22; i++) {
            itemHolders[i] = new QuestionItemHolder(view.findViewById(resId[i]), i);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onFragResume() {
        super.onFragResume();
        super.setTitle(getString(R.string.profile_modify2));
        super.setTabBarVisible(true);
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        m_interviewHistory.clear();
        loadInterviewHistory();
    }
}
