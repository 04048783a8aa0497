/*
 * Shows another user's answers to a fixed grid of 22 interview questions on a profile screen,
 * along with a charm-rating panel for that user. Loading runs as a chain: setProfile stores the
 * profile and user number, loadQuestions fills the question rows, loadMyHistory loads the viewer's
 * own answers into history, and loadInterviewHistory loads the viewed user's answers into
 * groupHistory before bindQuestions draws every row. Each step reads a static cache in AppState
 * when it is filled, and calls the server otherwise. A viewed user's answer is shown only for
 * questions the viewer has answered too. The charm panel is fetched by loadCharmRate, drawn by
 * applyCharmRate and submitted by setCharmRate; Globals.session and UserInfo.startTimeMillis are
 * shared across these calls.
 */
package app.profile;

import com.peldavio.someday.SomeDayApp;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.RateEvaluateDialog;
import retrofit2.Call;
import app.model.InterviewHistory;
import app.remote.ApiCallback;
import app.remote.ApiService;
import app.remote.ApiClient;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Globals;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ColoredRatingBar;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ui.dialog.DialogClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a child of a ProfileFragment: it casts getParentFragment() to that type for profileJson,
 * strRate and refreshCurrentTab, and reads the "user_no" and "is_today_some" arguments from the
 * parent's Bundle. Its view fields are set in initViews and set to null in onDestroyView, so the
 * async callbacks below check them before drawing.
 */
public class ProfileInterviewFragment extends BaseFragment implements OnClickListener {

    /**
     * One question parsed from the "list_data" array; no is compared with
     * InterviewHistory.questionNo to match answers to rows. The answer sample is chosen by the
     * viewer's genderCode when it is parsed.
     */
    class InterviewQuestion {
        int no;
        String question;
        String detail;
        String answerSample;
        boolean needPhoto;
    }
    /**
     * Holds the views of one of the 22 question rows and listens to its five photo buttons. One
     * holder is made per row in initViews and reused by each bindQuestion call.
     */
    private class QuestionHolder implements OnClickListener {
        private TextView questionView;
        private TextView answerView;
        private View photoLayout;
        private ImageView[] photoViews = new ImageView[5];
        /**
         * The viewed user's answer bound to this row; it is set only when bindQuestion finds a
         * match in groupHistory. It is a different object from the fragment's history list, which
         * holds the viewer's own answers.
         */
        private InterviewHistory history;

        public QuestionHolder(View v, int position) {
            questionView = (TextView) v.findViewById(R.id.tv_question);
            answerView = (TextView) v.findViewById(R.id.tv_answer);
            photoLayout = v.findViewById(R.id.lly_photos);
            // Sizes the photo strip's height to one fifth of the screen width minus 60dp, so the
            // five thumbnails fit across one row. With a 1080px-wide screen, and 60dp converting
            // to 180px, the height is (1080 - 180) / 5 = 180px.
            photoLayout.getLayoutParams().height = (AppUtils.getScreenSize(activity).x
                - AppUtils.dpToPx(getResources(), 60)) / 5;
            photoViews[0] = (ImageView) v.findViewById(R.id.iv_photo1);
            photoViews[1] = (ImageView) v.findViewById(R.id.iv_photo2);
            photoViews[2] = (ImageView) v.findViewById(R.id.iv_photo3);
            photoViews[3] = (ImageView) v.findViewById(R.id.iv_photo4);
            photoViews[4] = (ImageView) v.findViewById(R.id.iv_photo5);
            v.findViewById(R.id.ib_photo1).setOnClickListener(this);
            v.findViewById(R.id.ib_photo2).setOnClickListener(this);
            v.findViewById(R.id.ib_photo3).setOnClickListener(this);
            v.findViewById(R.id.ib_photo4).setOnClickListener(this);
            v.findViewById(R.id.ib_photo5).setOnClickListener(this);
        }

        /**
         * Opens the photo viewer at the tapped slot, passing every non-empty photo URL of the
         * bound answer. It does nothing while no answer is bound.
         */
        private void openPhoto(int index) {
            if (history == null) return;
            String photoUrl = history.photoUrls[index];
            // A tap on an empty thumbnail slot is ignored.
            if (photoUrl == null || photoUrl.length() <= 0) return;
            // Empty slots are skipped, so the list passed on can have fewer than five entries.
            ArrayList<String> photoUrls = new ArrayList<String>();
            for (int i = 0; i < history.photoUrls.length; i++) {
                if (!TextUtils.isEmpty(history.photoUrls[i])) {
                    photoUrls.add(history.photoUrls[i]);
                    Log.i("SomeDay", "m_history.photoUrl[i]" + history.photoUrls[i]);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("from", 3);
            bundle.putStringArrayList("photo_paths", photoUrls);
            // index is the tapped slot's position in the five-slot array, taken as it is.
            bundle.putInt("index", index);
            bundle.putString("is_can_charm", "N");
            ((MainActivity) activity).navigateToPage(42, bundle);
        }

        /**
         * Draws one row in two passes. First it checks whether the viewer answered this question.
         * Then it takes the viewed user's answer from groupHistory. Both lists must be loaded
         * before this runs, which the loading chain ensures by calling bindQuestions last.
         */
        private void bindQuestion(InterviewQuestion question) {
            questionView.setText(String.format(getString(R.string.question), question.question));
            boolean isNoAnswer = true;
            // The viewer has answered when any of the viewer's entries for this question number
            // has at least one non-empty answer slot. Every entry is checked, so duplicates for
            // one question are all considered.
            for (int i = 0; i < ProfileInterviewFragment.this.history.size(); i++) {
                InterviewHistory h = (InterviewHistory) ProfileInterviewFragment.this.history.get(i);
                if (h.questionNo == question.no) {
                    for (int j = 0; j < h.answers.length; j++) {
                        if (!TextValidator.isEmpty(h.answers[j])) {
                            isNoAnswer = false;
                        }
                    }
                }
            }
            // Only the first groupHistory entry with a matching question number is used, because
            // of the break below. Its non-empty answers are joined with ", ".
            if (!isNoAnswer) {
                StringBuilder answers = new StringBuilder();
                InterviewHistory h = null;
                boolean isNoGroupHistory = true;
                for (int i = 0; i < groupHistory.size(); i++) {
                    h = (InterviewHistory) groupHistory.get(i);
                    if (question.no == h.questionNo) {
                        for (int j = 0; j < h.answers.length; j++) {
                            if (!TextValidator.isEmpty(h.answers[j])) {
                                answers.append(h.answers[j]);
                                answers.append(", ");
                            }
                        }
                        isNoGroupHistory = false;
                        break;
                    }
                }
                // The viewer answered but the viewed user did not, so a gray placeholder is shown
                // and the photo strip and bound answer are left unchanged.
                if (isNoGroupHistory) {
                    answerView.setText("미답변");
                    answerView.setTextColor(Color.parseColor("#b8b8b8"));
                    return;
                }

                // Binds the matched entry, so photo taps on this row open its URLs.
                this.history = h;
                // Removes the trailing ", " left by the join. Answers {"A", "", "B", "", ""} build
                // "A, B, " and become "A, B". When every slot is empty the builder is "", fails
                // the length test, and an empty answer is shown.
                if (answers.toString().length() >= 3) {
                    answers = new StringBuilder(answers.substring(0, answers.length() - 2));
                }
                answerView.setText(answers.toString());
                answerView.setTextColor(Color.parseColor("#434343"));
                // --------------- photo
                boolean showPhotoLayout = false;
                // Walks the entry's photo URLs by slot. Slot i of photoUrls fills photoViews[i],
                // so the loop relies on photoUrls having no more than five entries.
                for (int i = 0; i < h.photoUrls.length; i++) {
                    String url = h.photoUrls[i];
                    if (url != null && url.length() > 0) {
                        Picasso.get().load(url).
                                placeholder(R.drawable.bg_img).
                                        into(photoViews[i]);
                        showPhotoLayout = true;
                    } else {
                        // Clears an empty slot so a recycled row does not keep an older image.
                        photoViews[i].setImageBitmap(null);
                    }
                }
                // The strip is only made visible here. A row that has no photos keeps its previous
                // visibility.
                if (showPhotoLayout) {
                    photoLayout.setVisibility(View.VISIBLE);
                }
            }
            else {
                // The viewer has not answered this question, so a prompt replaces the answer and a
                // tap on it navigates to page 15.
                String text = "내 답변을 먼저 등록해야 보실 수 있어요.";
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#2551ce"));
                // Colors and underlines the first 11 characters of the prompt. The span ends are
                // fixed counts, so a change to the prompt text must keep them within its length.
                builder.setSpan(fcs, 0, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                final UnderlineSpan uspan = new UnderlineSpan();
                builder.setSpan(uspan, 0, 11, 0);
                answerView.setText(builder);
                photoLayout.setVisibility(View.GONE);
                // This listener is set only in this branch and is not removed if the row is later
                // bound with an answer.
                answerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 3);
                        ((MainActivity) activity).navigateToPage(15, bundle);
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // Maps each photo button id to its slot index 0 to 4.
            switch (v.getId()) {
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
     * Set from the "heart_zero" flag of the charm-rate response. When true, the tip is hidden in
     * applyCharmRate, and it is sent as 1 or 0 with the next rating.
     */
    boolean heartZero = false;
    private TextView[] categoryViews = new TextView[4];
    /**
     * The counts match the 22 row ids in initViews. Question i of the server list fills
     * questions[i] and is drawn by questionHolders[i].
     */
    private QuestionHolder[] questionHolders = new QuestionHolder[22];
    private InterviewQuestion[] questions = new InterviewQuestion[22];
    /**
     * The viewer's own answers, used only to decide whether a row may show the viewed user's
     * answer.
     */
    private List history = new ArrayList();
    /**
     * The viewed user's answers for userNo, refilled by loadInterviewHistory before each
     * bindQuestions call.
     */
    private List groupHistory = new ArrayList();

    private TextView charmRateText;
    private TextView appealPointText;
    private ColoredRatingBar charmRatingBar;
    private TextView scoreText;
    private TextView charmTipText;
    private int userNo;
    /**
     * Set by setProfile. Both click handlers return early while it is null.
     */
    private JSONObject profileJson = null;

    private LinearLayout middleCsLayout;

    /**
     * Binds all views and must run before loadInterview, because the async loads write into
     * questions and questionHolders.
     */
    public void initViews(View view) {
        categoryViews = new TextView[4];    // onDestroyView let the last view's go
        questionHolders = new QuestionHolder[22];
        questions = new InterviewQuestion[22];
        categoryViews[0] = (TextView) view.findViewById(R.id.tv_category1);
        categoryViews[1] = (TextView) view.findViewById(R.id.tv_category2);
        categoryViews[2] = (TextView) view.findViewById(R.id.tv_category3);
        categoryViews[3] = (TextView) view.findViewById(R.id.tv_category4);

        int[] interviewViewIds = {
            R.id.interview1, R.id.interview2, R.id.interview3, R.id.interview4, R.id.interview5,
            R.id.interview6, R.id.interview7, R.id.interview8, R.id.interview9, R.id.interview10,
            R.id.interview11, R.id.interview12, R.id.interview13, R.id.interview14, R.id.interview15,
            R.id.interview16, R.id.interview17, R.id.interview18, R.id.interview19, R.id.interview20,
            R.id.interview21, R.id.interview22
        };
        // Finds each row by its layout id in the order of interviewViewIds, so row i on screen is
        // row i in the arrays.
        for (int i = 0; i < questionHolders.length; i++) {
            View v = view.findViewById(interviewViewIds[i]);
            questionHolders[i] = new QuestionHolder(v, i);
        }

        charmRateText = (TextView) view.findViewById(R.id.tv_charm_rate);
        appealPointText = (TextView) view.findViewById(R.id.tv_charm_rate_2);
        appealPointText.setText("");
        charmRatingBar = (ColoredRatingBar) view.findViewById(R.id.rb_charm_rate);
        scoreText = (TextView) view.findViewById(R.id.tv_score);
        charmTipText = (TextView) view.findViewById(R.id.tv_charm_tip);
        charmRateText.setOnClickListener(this);
        // Each flag is true while the matching 30-day item is active, as reported by
        // UserInfo.isDateActive.
        final boolean isDateActiveYourVote = UserInfo.isDateActive("your_charm_point_30_day");
        final boolean isDateActiveMyVote =  UserInfo.isDateActive("our_charm_point_30_day");

        // With either item active the label is not clickable and keeps its layout text. Otherwise
        // it becomes white, underlined and clickable, and a tap runs onCharmPointClick.
        if (isDateActiveMyVote || isDateActiveYourVote) {
            charmRateText.setClickable(false);
        } else {
            String str = getString(R.string.charm_rate_view);
            SpannableStringBuilder ssb = AppUtils.createStyledText(str.substring(0, str.length()), 0, Color.WHITE, (int)charmRateText.getTextSize());
            ssb.setSpan(new UnderlineSpan(), 0, str.length(), 0);
            charmRateText.setText(ssb);
            charmRateText.setClickable(true);
        }
        // A tap on the rating area runs onCharmRateClick.
        view.findViewById(R.id.lly_charm_rate).setOnClickListener(this);
        middleCsLayout = (LinearLayout)view.findViewById(R.id.include_middle_cs);
    }

    /**
     * Fills the middle customer-service banner from AppState.settingsJson. It is called only when
     * AppState.isBillingReady is true.
     */
    private void bindMiddleCs(){
        AnyTextView txtViewFirst = middleCsLayout.findViewById(R.id.ATV_cs_1);
        AnyTextView txtViewSecond = middleCsLayout.findViewById(R.id.ATV_cs_2);
        AnyTextView btnViewTxt = middleCsLayout.findViewById(R.id.ATV_cs_btn);

        // With no settings the banner is not touched and keeps its layout visibility.
        JSONObject settingsJson = AppState.settingsJson;
        if(settingsJson != null){

            String text1 = settingsJson.optString("text_cs1");
            String text2 = settingsJson.optString("text_cs2");
            String btnCsTitle = settingsJson.optString("cs_btn_title");
            String colorHex = settingsJson.optString("text_cs1_bold_color");

            JSONArray boldTextArr1 = settingsJson.optJSONArray("text_cs1_bold_arr");
            JSONArray boldTextArr2 = settingsJson.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder sb1 = new SpannableStringBuilder();

            sb1.append(text1);

            // Each listed phrase is made bold and colored with "text_cs1_bold_color" wherever
            // AppUtils finds it in text1.
            if ( boldTextArr1 != null) {
                int len1 = boldTextArr1.length();

                for (int i = 0; i < len1 ; ++i) {
                    String boldTxt = boldTextArr1.optString(i);
                    AppUtils.setFontSpan(activity, sb1, text1, boldTxt, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(sb1, text1, boldTxt, colorHex);
                }
            }
            // optString returns "" for a missing key, and the layout's own text is kept when the
            // result is empty.
            if(sb1.toString().length()>0) {
                txtViewFirst.setText(sb1);
            }

            SpannableStringBuilder sb2 = new SpannableStringBuilder();
            sb2.append(text2);

            // Phrases in the second line are made bold but not recolored.
            if ( boldTextArr2 != null) {
                int len = boldTextArr2.length();

                for (int i = 0; i < len ; ++i) {
                    String boldTxt = boldTextArr2.optString(i);
                    AppUtils.setFontSpan(activity, sb2, text2, boldTxt, AppUtils.fontStyleBold);
                }
            }
            // The same rule applies as for the first line: empty settings text keeps the layout
            // text.
            if(sb2.toString().length()>0) {
                txtViewSecond.setText(sb2);
            }
            if(btnCsTitle.length()>0)
            {
                btnViewTxt.setText(btnCsTitle);
            }
            middleCsLayout.findViewById(R.id.RL_bottom_cs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 3);
                    ((MainActivity) activity).navigateToPage(39, bundle);
                }
            });
            // Shown only when settings exist; a tap on the banner navigates to page 39.
            middleCsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws every row from the loaded questions and both answer lists. The null checks skip the
     * redraw when onDestroyView has already run.
     */
    private void bindQuestions() {
        if (questions != null && questionHolders != null) {
            for (int i = 0; i < questions.length; i++) {
                InterviewQuestion question = questions[i];
                if (question == null) continue; // the server listed fewer questions than the 22 rows
                questionHolders[i].bindQuestion(question);
            }
        }
    }

    /**
     * Fills questions from the AppState.userJson cache when it is non-empty, or else from the
     * server, and then continues the chain with loadMyHistory.
     */
    private void loadQuestions() {
        // The cache path loads synchronously, and loadMyHistory is called even when parsing the
        // cache failed part way.
        if (AppState.userJson != null && AppState.userJson.length() > 0) {
            loadQuestionsFromCache();
            loadMyHistory();
            return;
        }
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = service.getAppConfig("getInterviewQuestions");
        // The loading indicator is started only on the network path; resetDismissTimer is called
        // on both success and failure.
        showLoading();
        call.enqueue(new ApiCallback(activity, "getInterviewQuestions") {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                resetDismissTimer();
            }
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                resetDismissTimer();
                try {
                    // The response is cached before the destroyed-view check, so a later view uses
                    // it without a request.
                    AppState.userJson = data;
                    // questions is null after onDestroyView, and then parsing and the rest of the
                    // chain are skipped.
                    if (questions == null) return;

                    JSONArray jsonArr = data.getJSONArray("list_data");
                    // getInt and getString throw on a missing key. The catch below then stops the
                    // loop, so later rows stay unset and loadMyHistory is not called.
                    for (int i = 0; i < jsonArr.length(); i++) {
                        InterviewQuestion question = new InterviewQuestion();
                        JSONObject qObj = jsonArr.getJSONObject(i);

                        question.no = qObj.getInt("no");
                        question.question = qObj.getString("question");
                        question.detail = qObj.getString("detail");

                        // A genderCode of 1 selects "answer_sample"; any other value selects
                        // "answer_sample_f".
                        if(UserInfo.genderCode == 1) {
                            question.answerSample = qObj.getString("answer_sample");
                        }
                        else {
                            question.answerSample = qObj.getString("answer_sample_f");
                        }

                        // The flag is true only when "is_need_photo" is exactly 1.
                        question.needPhoto = (qObj.getInt("is_need_photo") == 1);
                        questions[i] = question;
                    }
                    // The next step runs only after every question parsed.
                    loadMyHistory();
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Parses the cached list the same way as the network path. Rows filled before a JSONException
     * keep their values.
     */
    private void loadQuestionsFromCache() {
        if (questions == null) return;
        try {
            JSONArray jsonArr = AppState.userJson.getJSONArray("list_data");
            for (int i = 0; i < jsonArr.length(); i++) {
                InterviewQuestion question = new InterviewQuestion();
                JSONObject qObj = jsonArr.getJSONObject(i);

                question.no = qObj.getInt("no");
                question.question = qObj.getString("question");
                question.detail = qObj.getString("detail");

                if(UserInfo.genderCode == 1) {
                    question.answerSample = qObj.getString("answer_sample");
                }
                else {
                    question.answerSample = qObj.getString("answer_sample_f");
                }

                question.needPhoto = (qObj.getInt("is_need_photo") == 1);
                questions[i] = question;
            }
        } catch (JSONException e) {
            // Logs the parse error; the caller goes on to load history anyway.
            resetDismissTimer();
            Logger.logException(e);
        }
    }

    /**
     * Loads the viewer's own answers into history, from the AppState.profileJson cache when it is
     * non-empty, and then calls loadInterviewHistory on both paths.
     */
    private void loadMyHistory() {
        // On the cache path, loadInterviewHistory is called even when parsing the cache failed.
        if (AppState.profileJson != null && AppState.profileJson.length() > 0) {
            loadHistoryFromCache();
            loadInterviewHistory();
            return;
        }
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        // The request is keyed by UserInfo.stepCount rather than by a user number.
        Call<JsonObject> call = service.getWallet("getMyInterviewHistory", UserInfo.stepCount);
        call.enqueue(new ApiCallback(activity, "getMyInterviewHistory") {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                try {
                    AppState.profileJson = data;
                    // Clearing before refilling keeps repeated loads from adding duplicate
                    // entries.
                    ProfileInterviewFragment.this.history.clear();
                    JSONArray jsonArr = data.getJSONArray("list_data");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        InterviewHistory history = new InterviewHistory();
                        JSONObject hObj = jsonArr.getJSONObject(i);

                        history.no = hObj.getInt("no");
                        history.questionNo = hObj.getInt("question_no");
                        history.question = hObj.getString("question");
                        history.answers[0] = hObj.getString("answer1");
                        history.answers[1] = hObj.getString("answer2");
                        history.answers[2] = hObj.getString("answer3");
                        history.answers[3] = hObj.getString("answer4");
                        history.answers[4] = hObj.getString("answer5");
                        // Photo URLs are copied by position, so photo j of the response lands in
                        // slot j.
                        JSONArray photoArr = hObj.getJSONArray("photo");
                        for (int j = 0; j < photoArr.length(); j++) {
                            history.photoUrls[j] = photoArr.getString(j);
                        }
                        ProfileInterviewFragment.this.history.add(history);
                    }
                    // Continues the chain only when the whole response parsed; on a JSONException
                    // the rows stay unbound.
                    loadInterviewHistory();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds history from the cached response, in the same format as the network path.
     */
    private void loadHistoryFromCache() {
        try {
            JSONObject data = AppState.profileJson;
            // Cleared first, so a cache load replaces any earlier entries instead of adding to
            // them.
            this.history.clear();
            JSONArray jsonArr = data.getJSONArray("list_data");
            for (int i = 0; i < jsonArr.length(); i++) {
                InterviewHistory history = new InterviewHistory();
                JSONObject hObj = jsonArr.getJSONObject(i);

                history.no = hObj.getInt("no");
                history.questionNo = hObj.getInt("question_no");
                history.question = hObj.getString("question");
                history.answers[0] = hObj.getString("answer1");
                history.answers[1] = hObj.getString("answer2");
                history.answers[2] = hObj.getString("answer3");
                history.answers[3] = hObj.getString("answer4");
                history.answers[4] = hObj.getString("answer5");
                JSONArray photoArr = hObj.getJSONArray("photo");
                for (int j = 0; j < photoArr.length(); j++) {
                    history.photoUrls[j] = photoArr.getString(j);
                }
                this.history.add(history);
            }
        } catch (JSONException e) {
            resetDismissTimer();
            Logger.logException(e);
        }
    }

    /**
     * Loads the viewed user's answers for userNo, which setProfile must set first. groupHistory is
     * cleared before refilling, so repeated calls replace the earlier entries.
     */
    private void loadInterviewHistory() {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        // Uses the userNo field set by setProfile, not the parent's arguments.
        Call<JsonObject> call = service.getCheckStatus("getInterviewHistory", userNo);
        call.enqueue(new ApiCallback(activity, "getInterviewHistory") {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                try {
                    // Cleared only after a successful response. On failure the previous entries
                    // remain.
                    groupHistory.clear();
                    JSONArray jsonArr = data.getJSONArray("list_data");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        InterviewHistory history = new InterviewHistory();
                        JSONObject hObj = jsonArr.getJSONObject(i);

                        history.no = hObj.getInt("no");
                        history.questionNo = hObj.getInt("question_no");
                        history.question = hObj.getString("question");
                        history.answers[0] = hObj.getString("answer1");
                        history.answers[1] = hObj.getString("answer2");
                        history.answers[2] = hObj.getString("answer3");
                        history.answers[3] = hObj.getString("answer4");
                        history.answers[4] = hObj.getString("answer5");
                        JSONArray photoArr = hObj.getJSONArray("photo");
                        for (int j = 0; j < photoArr.length(); j++) {
                            history.photoUrls[j] = photoArr.getString(j);
                        }
                        groupHistory.add(history);
                    }
                    // The rows are drawn only here, after both answer lists are loaded.
                    bindQuestions();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is not attached to the container, since the fragment system adds it.
        View view = inflater.inflate(R.layout.fragment_profile_interview,
                container, false);
        super.initFragment(view, inflater, container);
        // initViews must come before loadInterview so the holder and question arrays exist when
        // async callbacks fill them.
        initViews(view);

        Logger.logDebug("OnCreate Interview");
        // Starts both the question chain and the charm-rate load when the parent's profile is
        // already present.
        loadInterview();

        screenName = "ProfileInterviewFragment";
        bindBottomCs((LinearLayout)view.findViewById(R.id.include_bottom_cs));

        // The middle banner is filled only when AppState.isBillingReady is true; the bottom banner
        // is filled in every case.
        if(AppState.isBillingReady) {
            bindMiddleCs();
        }
        return view;
    }

    /**
     * Fetches the viewed user's charm rate and draws it through applyCharmRate. The result is kept
     * in Globals.session so a call within the reuse window can draw it without a request.
     */
    void loadCharmRate(boolean forceReload) {
        // A result fetched less than 200 ms ago is reused unless a reload is forced
        boolean recentlyLoaded = true;
        try {
            // A stamp of 0 always counts as stale. With a fetch stamped at t=1000 ms and a call at
            // t=1150 ms, 150 is not over 200, so the stored session is reused.
            if (UserInfo.startTimeMillis == 0 || (System.currentTimeMillis() - UserInfo.startTimeMillis) > 200) recentlyLoaded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // forceReload skips the window, which setCharmRate relies on after a rating is sent.
        if (recentlyLoaded && !forceReload) {
            applyCharmRate(Globals.session);
            return;
        }

        // The stamp is taken before the request is sent and before the parent check, so a call
        // that returns early still opens a new window.
        UserInfo.startTimeMillis = System.currentTimeMillis();
        if(getParentFragment() == null) return;
        // This local value shadows the userNo field and comes from the parent's arguments.
        int userNo = getParentFragment().getArguments().getInt("user_no");
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        // The boolean argument is sent as "Y" or "N".
        String isTodaySome = getParentFragment().getArguments().getBoolean("is_today_some") ? "Y" : "N";
        Call<JsonObject> call = service.getTodayState("get_charm_rate_v2", UserInfo.stepCount,
                userNo, isTodaySome);
        call.enqueue(new ApiCallback(activity, "get_charm_rate_v2") {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                // heartZero is set before the result is drawn, because applyCharmRate reads it to
                // choose between hiding and showing the tip.
                heartZero = data.optBoolean("heart_zero", false);
                Globals.session = ApiClient.parseResult(data);
                applyCharmRate(Globals.session);
            }
        });
    }

    /**
     * Draws a charm-rate result. Result code 0 shows the rating or a prompt to rate, code 4 shows
     * only the prompt, and any other code leaves the panel unchanged.
     */
    private void applyCharmRate(ApiClient.ApiResult result) {
        // Retries every 500 ms until Globals.session holds a result. The retries stop once
        // onDestroyView clears charmRatingBar.
        if (result == null) {
            if (charmRatingBar == null) return;
            // No result yet: try again shortly with the shared one
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyCharmRate(Globals.session);
                }
            }, 500L);
            return;
        }
        // Stops when the view has already been destroyed.
        if (charmRatingBar == null) return;
        int code = result.resultValue;
        if (code == 0) {
            try {
                // isAdded guards the resource lookups and parent access below.
                if (isAdded()) {
                    Log.i("SomeDay", "Interview_result.res_data = " + result.resultJson.toString());
                    JSONObject resData = result.resultJson;
                    // The appeal point is shown only while either 30-day item is active. getString
                    // throws when "appeal_point" is missing, and then the rest of the drawing is
                    // skipped.
                    if (UserInfo.isDateActive("your_charm_point_30_day") || UserInfo.isDateActive("our_charm_point_30_day")) {
                        String appealPoint = resData.getString("appeal_point");
                        charmRateText.setText("매력지수 : ");
                        appealPointText.setText(appealPoint);
                    }
                    // A rating is shown only when "rate" exists and "have_rate" is "Y".
                    if (resData.has("rate") && JsonUtils.getString(resData, "have_rate").equals("Y")) {
                        // The rate is halved for the star bar: a rate of 7 gives 3.5 stars, and
                        // the score text shows 7.
                        charmRatingBar.setRating(resData.getInt("rate") / 2.0F);
                        scoreText.setText("" + resData.getInt("rate"));
                        charmTipText.setText(R.string.charm_rate_tip3);
                        charmTipText.setVisibility(View.VISIBLE);
                    } else {
                        // When no rating is found, the stars are cleared and the score shows the
                        // question-mark resource.
                        charmRatingBar.setRating(0.0F);
                        scoreText.setText(R.string.question_mark);
                        // When heartZero is set the tip is hidden; otherwise it is built from the
                        // parent's strRate.
                        if (heartZero) {
                            charmTipText.setVisibility(View.GONE);
                        } else if (getParentFragment() != null) {
                            String tip = ((ProfileFragment) getParentFragment()).strRate;
                            if (tip != null) {
                                // Splits the tip at fixed offsets 12 and 17 and colors the middle
                                // part, characters 12 to 16, in red. This relies on strRate being
                                // at least 17 characters long.
                                charmTipText.setText(AppUtils.createStyledText(tip.substring(0, 12), 0, Color.parseColor("#393939"),
                                        (int) charmTipText.getTextSize()));
                                charmTipText.append(AppUtils.createStyledText(tip.substring(12, 17), 0, Color.parseColor("#fd5249"),
                                        (int) charmTipText.getTextSize()));
                                charmTipText.append(AppUtils.createStyledText(tip.substring(17, tip.length()), 0, Color.parseColor("#393939"),
                                        (int) charmTipText.getTextSize()));
                            }
                            charmTipText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == 4 && isAdded()) {
            // Code 4 gives the same no-rating display as the missing-rate case above.
            charmRatingBar.setRating(0.0F);
            scoreText.setText(R.string.question_mark);
            if (heartZero) {
                charmTipText.setVisibility(View.GONE);
            } else if (getParentFragment() != null) {
                String tip = ((ProfileFragment) getParentFragment()).strRate;
                if (tip != null) {
                    charmTipText.setText(AppUtils.createStyledText(tip.substring(0, 12), 0, Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                    charmTipText.append(AppUtils.createStyledText(tip.substring(12, 17), 0, Color.parseColor("#fd5249"), (int) charmTipText.getTextSize()));
                    charmTipText.append(AppUtils.createStyledText(tip.substring(17, tip.length()), 0, Color.parseColor("#393939"),
                            (int) charmTipText.getTextSize()));
                }
                charmTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the rating dialog only while the star bar shows 0, so the user cannot rate twice.
     */
    private void onCharmRateClick() {
        if (profileJson == null) return;
        // getBoolean throws when "is_today_some" is missing, and the catch then skips the dialog.
        // optBoolean gives false for a missing "from_search_result".
        if (charmRatingBar.getRating() <= 0) {
            try {
                boolean isTodaySome = profileJson.getBoolean("is_today_some");
                boolean fromSearchResult = profileJson.optBoolean("from_search_result");
                // Rating is allowed only when the profile came from today's match or from a search
                // result; otherwise a message is shown and its confirm button only closes it.
                if (!isTodaySome && ! fromSearchResult) {
                    AlertDialog alert = null;
                    AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                    alert = adb.setMessage(R.string.charm_rate_vote_error_message).
                        setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).
                    show();

                    return;
                }
                // Only the tv_confirm view sends a rating. Its tag must hold the chosen rate as a
                // numeric String, or Integer.valueOf throws.
                RateEvaluateDialog dialog = new RateEvaluateDialog(getContext(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.tv_confirm) {

                            // The parsed rate is checked in setCharmRate, which rejects values
                            // below 1.
                            int charmRate = Integer.valueOf((String) v.getTag());

                            setCharmRate(charmRate);

                            charmTipText.setText(R.string.charm_rate_tip3);
                            charmTipText.setVisibility(View.VISIBLE);

                        }
                    }
                });
                dialog.show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the appeal point when either 30-day item is active. Otherwise it offers to navigate to
     * page 5, and the cancel button only closes the alert.
     */
    private void onCharmPointClick() {

        if(UserInfo.isDateActive("your_charm_point_30_day") ||
            UserInfo.isDateActive("our_charm_point_30_day")){

        } else {
            AlertDialog alert = null;
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            alert = adb.setMessage(R.string.please_buy_charm_rate_view_item).
                setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getContext()).navigateToPage(5, null);
                    }
                }).
                setNegativeButton(R.string.cancel, null).
                show();
            return;
        }
        // The appeal point is read from the parent's profileJson, but this fragment's own
        // profileJson must also be set.
        if (profileJson == null) return;
        try {
            if(getParentFragment() == null) return;
            // getString throws when "appeal_point" is missing, and then the labels are left
            // unchanged.
            String profileAppealPoint = ((ProfileFragment)getParentFragment()).profileJson.getString("appeal_point");
            charmRateText.setText("매력지수 : ");
            appealPointText.setText(profileAppealPoint);

            charmTipText.setText(R.string.charm_rate_tip3);
            charmTipText.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the customer-service banner from the cached settings, or hides it when there are none.
     * @see ProfileInterviewFragment#bindMiddleCs()
     */
    private void bindBottomCs(View bottomLayout){
        // With no settings, the banner is hidden when it was found; otherwise it is filled and
        // shown.
        JSONObject settings = AppState.settingsJson;
        if(settings != null){
            String text1 = settings.optString("text_cs1");
            String text2 = settings.optString("text_cs2");
            String btnCsTitle = settings.optString("cs_btn_title");
            String colorHex = settings.optString("text_cs1_bold_color");

            JSONArray boldTextArr1 = settings.optJSONArray("text_cs1_bold_arr");
            JSONArray boldTextArr2 = settings.optJSONArray("text_cs2_bold_arr");

            // As in bindMiddleCs, phrases in the first line are made bold and colored, and phrases
            // in the second line are only made bold.
            SpannableStringBuilder sb1 = new SpannableStringBuilder(text1);
            if(boldTextArr1!=null) {
                int len1 = boldTextArr1.length();

                for (int i = 0; i < len1; ++i) {
                    String boldTxt = boldTextArr1.optString(i);
                    AppUtils.setFontSpan(activity, sb1, text1, boldTxt, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(sb1, text1, boldTxt, colorHex);
                }
            }
            TextView txtViewFirst = (AnyTextView)bottomLayout.findViewById(R.id.ATV_cs_1);
            TextView txtViewSecond = (AnyTextView)bottomLayout.findViewById(R.id.ATV_cs_2);
            TextView btnViewTxt = (AnyTextView)bottomLayout.findViewById(R.id.ATV_cs_btn);
            RelativeLayout bottomCS = (RelativeLayout)bottomLayout.findViewById(R.id.RL_bottom_cs);

            // Unlike bindMiddleCs, all three texts are set even when empty.
            txtViewFirst.setText(sb1);

            SpannableStringBuilder sb2 = new SpannableStringBuilder(text2);
            if(boldTextArr2!=null) {
                int len = boldTextArr2.length();

                for (int i = 0; i < len; ++i) {
                    String boldTxt = boldTextArr2.optString(i);
                    AppUtils.setFontSpan(activity, sb2, text2, boldTxt, AppUtils.fontStyleBold);
                }
            }
            txtViewSecond.setText(sb2);
            btnViewTxt.setText(btnCsTitle);

            bottomCS.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 3);
                    // The instanceof check keeps the navigation from running when the host
                    // activity is a different type.
                    if(activity instanceof MainActivity) {
                        ((MainActivity)activity).navigateToPage(39, bundle);
                    }
                }
            });

            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            // Hides the banner when there are no settings.
            if(bottomLayout!=null) {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Sends the chosen rate for the user in the parent's arguments, then redraws the panel from a
     * forced reload.
     */
    private void setCharmRate(int charmRate) {
        // A rate below 1 shows an alert and sends nothing.
        if (charmRate < 1) {
            DialogHelper helper = new DialogHelper();
            helper.showAlert(getContext(), getString(R.string.please_input_charmtop));
            return;
        }

        String favorType = "";

        // A profile reached from search sends favorType "PS"; any other profile sends an empty
        // string.
        boolean fromSearchResult = profileJson.optBoolean("from_search_result");
        if (fromSearchResult){
            favorType = "PS";
        }

        // heartZero comes from the last charm-rate response and is sent as 1 or 0.
        int isHeartZero = heartZero ? 1 : 0;

        // Clearing the stamp makes the next loadCharmRate fetch again instead of reusing the
        // cached session.
        UserInfo.startTimeMillis = 0;
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        if(getParentFragment() == null) return;
        Call<JsonObject> call = service.rateUser("set_charm_rate_v2", UserInfo.stepCount,
                getParentFragment().getArguments().getInt("user_no"), charmRate, favorType, isHeartZero);

        final int currentCharmRate = charmRate;
        showLoading();
        // The success callback first draws the submitted rate locally and then asks the server
        // again, so the panel updates before the reload returns.
        call.enqueue(new ApiCallback(activity, "set_charm_rate_v2") {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                resetDismissTimer();
            }
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                resetDismissTimer();
                // scoreText is null after onDestroyView, and then drawing is skipped.
                if (scoreText != null) {
                    scoreText.setText("" + currentCharmRate);
                    charmRatingBar.setRating(((float)currentCharmRate) / 2);
                }
                // progressStep is incremented once for each successful rating.
                UserInfo.progressStep += 1;
                // forceReload is true, so the 200 ms reuse window does not apply.
                loadCharmRate(true);

                // The follow-up dialog is shown only when "induce_like_info" holds a non-empty
                // message and two non-empty button labels.
                JSONObject inducedObj = JsonUtils.getJsonObject(data, "induce_like_info");
                if(inducedObj != null) {
                    String message = JsonUtils.getString(inducedObj, "message");
                    String btn1 = JsonUtils.getString(inducedObj, "btn_01");
                    String btn2 = JsonUtils.getString(inducedObj, "btn_02");

                    // showButtonAlert receives btn2 before btn1.
                    if(!TextValidator.isEmpty(message) && !TextValidator.isEmpty(btn1) && !TextValidator.isEmpty(btn2)) {
                        DialogHelper i = new DialogHelper();
                        DialogClickListener clickListener = new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.logDebug("which : " + which);

                                // A click reported with which equal to 1 refreshes the parent's
                                // current tab; any other value only logs it.
                                if (which == 1) {
                                    try {
                                        ProfileFragment frt = (ProfileFragment) getParentFragment();
                                        if(frt != null){
                                            frt.refreshCurrentTab();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        i.setCloseListener(clickListener);
                        i.showButtonAlert(getActivity(), message, false, btn2, btn1);

                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clearing these references lets pending callbacks see a destroyed view: applyCharmRate
        // checks charmRatingBar, setCharmRate checks scoreText, and loadQuestions and
        // bindQuestions check the arrays.
        charmRateText = null;
        appealPointText = null;
        charmRatingBar = null;
        scoreText = null;
        charmTipText = null;

        categoryViews = null;
        questionHolders = null;
        questions = null;
        super.onDestroyView();
    }

    /**
     * Starts loading from the parent's profile. It needs a ProfileFragment parent whose
     * profileJson is set, and the fragment must be added; otherwise it does nothing.
     */
    public void loadInterview() {
        app = (SomeDayApp) getContext().getApplicationContext();
        // app is assigned before the parent check, so it is set even when nothing loads.
        if(getParentFragment() == null) return;

        Logger.logDebug("ProfileInterviewFragment, load Interview");
        // With the profile still null, the call returns without loading, and a later call can
        // start the load.
        if (((ProfileFragment)getParentFragment()).profileJson != null) {
            Logger.logDebug("Interview isAdded : " + isAdded());
            if (isAdded()) {
                setProfile(((ProfileFragment)getParentFragment()).profileJson);
                 loadCharmRate(false);
            }
        }
    }

    /**
     * Stores the profile and starts the question chain.
     */
    public void setProfile(JSONObject data) {
        try {
            profileJson = data;
            // getInt throws when "user_no" is missing, and the catch then skips loadQuestions, so
            // the rows are not filled.
            userNo = data.getInt("user_no");
            loadQuestions();
        } catch (JSONException e) {
            resetDismissTimer();
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // The label opens the appeal-point flow, and the rating area opens the rating dialog.
        switch (v.getId()) {
            case R.id.tv_charm_rate:
                onCharmPointClick();
                break;
            case R.id.lly_charm_rate:
                onCharmRateClick();
                break;
        }
    }

}
