/*
 * Runs a 50-question yes/no test. Questions are fetched from the server and shown one at a time
 * with server-chosen words in bold, and each answer is stored as "1" or "0" in a 50-slot list
 * indexed by question number minus one. A shared click listener records an answer, waits 500 ms,
 * then advances, skipping questions 3, 18 and 24; a yes to 7, 19 or 23 also fills their slots.
 * After question 50 the list is sent as one comma-separated string, and a successful save ends
 * with RESULT_OK. answerLocked blocks taps while a step or save is pending, and back press asks
 * before quitting.
 */
package com.peldavio.someday.fragment.lovestyle;

import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.UserInfo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.BaseActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import org.json.JSONArray;
import org.json.JSONObject;

import span.CustomTypefaceSpan;

public class LoveStyleTestActivity extends BaseActivity {



    private View fullWidthView;
    private View progressView;
    private AnyTextView textView;
    private AnyButton yesButton;
    private AnyButton noButton;
    /**
     * Question objects from the response's list_data, each with a content string and an optional
     * bold_arr of substrings to show in bold; the index is currentQuestion - 1.
     */
    private JSONArray answers;

    /**
     * Raw list that only ever holds Strings, "1" for yes and "0" for no, so the cast to
     * ArrayList<String> in submitResults holds.
     */
    private ArrayList selections;

    /**
     * Set only when the user confirms quitting, so the next onBackPressed really leaves instead of
     * reopening the dialog.
     */
    private boolean finished = false;
    private int screenWidth = 0;

    /**
     * One-based number of the question on screen; it runs from 1 to 50 but never stops on 3, 18 or
     * 24.
     */
    private int currentQuestion =  1;
    /**
     * True during an answer's 500 ms delay, during the final save, and after list_data failed to
     * parse; AnswerClickListener ignores taps while it is set.
     */
    private boolean answerLocked = false;




    private void loadQuestions() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Call<JsonObject> apiCall = apiService.checkVersion("getLoveStylesQuestions",2);


        showProgressDialog();


        apiCall.enqueue(new ApiCallback(app,"getLoveStylesQuestions") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();


                try {

                    // If list_data is missing, answers stays the empty array from onCreate and
                    // answering stays locked, so no default answers can be submitted.
                    answers = response.getJSONArray("list_data");



                } catch (Exception e) {
                    e.printStackTrace();
                    answerLocked = true;
                    return;
                }


                renderQuestion();

            }
        });




    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lovestyle_test);


        fullWidthView = (View) findViewById(R.id.View_full_width);

        progressView = (View) findViewById(R.id.View_progress);


        textView = (AnyTextView) findViewById(R.id.ATV_text);

        AnswerClickListener answerClickListener = new AnswerClickListener();

        yesButton = (AnyButton) findViewById(R.id.ABtn_yes);
        noButton = (AnyButton) findViewById(R.id.ABtn_no);

        yesButton.setOnClickListener(answerClickListener);
        noButton.setOnClickListener(answerClickListener);


        // Starts empty so renderQuestion never meets a null array before the response arrives;
        // lookups into it fail and are caught there.
        answers = new JSONArray();

        selections = new ArrayList();
        // One slot per question, all "0" at first, so skipped questions count as no unless a yes
        // to 7, 19 or 23 sets them.
        for (int i =0 ; i< 50; i++){
            selections.add("0");
        }

        screenWidth = ScreenUtils.getScreenWidth(this);







        loadQuestions();

    }

    private class AnswerClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {


            if(answerLocked) return;

            // Locked at once so a second tap on either button during the delay cannot record twice
            // or advance two questions.
            answerLocked = true;


            if(v == yesButton){



                selections.set(currentQuestion-1,"1");

                yesButton.setBackgroundResource(R.drawable.xml_shape_rectangle_blue);

                // questions 3, 18 and 24 are skipped and take the answers of questions 7, 19 and 23
                if(currentQuestion == 7){
                    selections.set(2,"1");
                }else if(currentQuestion == 19){
                    selections.set(17,"1");
                }else if(currentQuestion == 23){
                    selections.set(23,"1");
                }



            }else{
                selections.set(currentQuestion-1,"0");


                noButton.setBackgroundResource(R.drawable.xml_shape_rectangle_orange);


                if(currentQuestion == 7
                        || currentQuestion == 19
                        || currentQuestion == 23){
                    selections.set(currentQuestion-1,"0");
                }



            }




            // The last question submits instead of advancing. answerLocked stays true, so no
            // further answers can be tapped while saving; a failed save clears it for a retry.
            if (currentQuestion >= 50){
                submitResults();
                return;
            }else{

                Handler handler = new Handler(Looper.getMainLooper());
                // The tapped button's colour stays for 500 ms on the main thread. The next
                // question is then drawn, which resets both buttons to gray, and taps are allowed
                // again. For example, answering 17 moves to 18, which is skipped, so 19 shows.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentQuestion++;

                        if (currentQuestion == 3 || currentQuestion == 18 || currentQuestion == 24){
                            currentQuestion++;
                        }

                        renderQuestion();

                        answerLocked = false;
                    }
                },500);
            }

       }
    }




    private void onQuitConfirmed(CustomDialog dialog, DialogAction action) {
        // Only the negative button (love_style_quit_alert_btn2) quits; any other action keeps the
        // test running.
        if (action != DialogAction.NEGATIVE) return;

        finished = true;

        // With finished now true, onBackPressed sets result 0 and closes the activity instead of
        // showing the dialog again.
        onBackPressed();
    }


    private void renderQuestion() {
        yesButton.setBackgroundResource(R.drawable.xml_shape_rectangle_light_gray);
        noButton.setBackgroundResource(R.drawable.xml_shape_rectangle_light_gray);


        try {

            // Throws, and is caught below, when answers has no entry at this index, as while it is
            // still empty; the text then stays as it was, but the progress bar still moves.
            JSONObject j = answers.getJSONObject(currentQuestion-1);

                   JSONArray array = j.optJSONArray("bold_arr");
                   // Literal backslash-n pairs become the platform line separator before any index
                   // is taken, so span positions match the builder's text.
                   String originText = j.optString("content").replace("\\n",System.lineSeparator() );

                    Typeface typeface = AppUtils.getTypeface(this, AppUtils.fontStyleBold);
                    SpannableStringBuilder textBuilder = new SpannableStringBuilder(originText);


                    for(int i = 0; array != null && i < array.length(); i++) {
                        String originStr = array.optString(i);
                        // The contains check keeps indexOf from returning -1; only the first
                        // occurrence of each bold substring is marked.
                        if (originText.contains(originStr)) {

                                textBuilder.setSpan(new CustomTypefaceSpan("", typeface), originText.indexOf(originStr), originText.indexOf(originStr)+originStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);



                        }
                    }



                    textView.setText(textBuilder);




        } catch (Exception e) {
            e.printStackTrace();
        }


        // the question after a skipped one shows half a step less progress
        double step = currentQuestion;
        if(step == 4){
            step -= 0.5;
        }else if(step == 19){
            step -= 0.5;
        }else if(step == 25){
            step -= 0.5;
        }


        // Each question is one fiftieth of the screen width. With a width of 1080, a step is 21.6;
        // question 4 uses step 3.5, giving 75.6, cast to 75 before dpToPx. Question 50 gives the
        // full 1080 before conversion.
        double stepWidth = screenWidth * 1.0 / 50.0;

        int progressMaxWidth = (int)(stepWidth * step);

        progressMaxWidth = ScreenUtils.dpToPx(this, progressMaxWidth);

        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
        layoutParams.width  = progressMaxWidth;
        progressView.setLayoutParams(layoutParams);
    }

    private void showQuitDialog() {


        // Both the general callback and the negative listener go to onQuitConfirmed, which acts
        // only on the negative action.
        CustomDialog.Builder customDialog = new CustomDialog.Builder(this)
                .setTitleColor(ContextCompat.getColor(this, R.color.text_black_4))
                .setMessage(R.string.love_style_quit_alert)
                .setPositiveButton(R.string.confirm)
                .setCancelable(false).setPositiveButton(R.string.love_style_quit_alert_btn1)
                .setNegativeButton(R.string.love_style_quit_alert_btn2)
                .setCallback((dialog, action) -> onQuitConfirmed(dialog, action))
                .setNegativeListener((dialog, action) -> onQuitConfirmed(dialog, action));

        customDialog.show();


    }



    private void submitResults() {

        StringBuilder sb_result=new StringBuilder();
        int stepNo = 0;

        // A comma follows every value but the 50th, so the result holds 50 digits and 49 commas,
        // such as "1,0,...,0".
        for(String selection : (ArrayList<String>) selections){
            stepNo++;
            sb_result.append(selection);
            if(stepNo<50) sb_result.append(",") ;
        }

        String answer = sb_result.toString();


        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Call<JsonObject> apiCall = apiService.saveAnswers("saveLoveStylesVoteResult", UserInfo.stepCount,answer,2);


        showProgressDialog();


        apiCall.enqueue(new ApiCallback(app,"saveLoveStylesVoteResult") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
                // Unlocks the buttons while currentQuestion is still 50, so tapping an answer
                // again records it and retries the save.
                answerLocked = false;
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();


                int heartCnt = response.optInt("heart_cnt",0);
                // A heart count of zero or a missing heart_cnt leaves UserInfo.progressStep
                // unchanged.
                if(heartCnt> 0){
                    UserInfo.progressStep = heartCnt;
                }

                UserInfo.verified =  true;



                // -1 equals RESULT_OK, which LoveStyleIntroActivity turns into its own result of
                // 11.
                setResult(-1);
                finish();
            }
        });


    }


    @Override
    public void onBackPressed() {
        // Until quitting is confirmed, back only opens the quit dialog, so the test is never left
        // without that confirmation.
        if (this.finished) {
            setResult(0);
            super.onBackPressed();
        } else {
            showQuitDialog();
        }
    }
}
