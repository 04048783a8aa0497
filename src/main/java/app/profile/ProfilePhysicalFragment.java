/*
 * Shows one profile's physical and lifestyle details inside a parent ProfileFragment, along with
 * the viewer's charm rating of that profile and two support banners built from
 * AppState.settingsJson. onCreateView binds the views, then loadPhysicalInfo starts two requests.
 * loadCharmRate stores a parsed rating result in Globals.session and showCharmRateResult draws it.
 * loadMatchingState stores likeState and then calls bindPhysicalInfo with the parent's
 * profileJson, which fills every field and keeps the JSON in profile for the rating dialog and
 * charm-point view. UserInfo.startTimeMillis is shared static state that throttles rating fetches,
 * and submitCharmRate clears it before posting a new score.
 */
package app.profile;

import com.peldavio.someday.SomeDayApp;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Globals;
import app.util.JsonUtils;
import app.util.Logger;
import app.remote.ApiClient;
import app.util.TextValidator;
import app.util.UserInfo;

import app.dialog.RateEvaluateDialog;
import ui.dialog.DialogClickListener;
import app.remote.ApiCallback;
import app.remote.ApiService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ColoredRatingBar;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the rating area and the charm label arrive through onClick. The target user's number
 * is always read from the parent fragment's arguments under user_no, not from this fragment's own
 * arguments.
 */
public class ProfilePhysicalFragment extends BaseFragment implements View.OnClickListener {
    private TextView heightText;
    private TextView weightText;
    private TextView bodyTypeText;
    private TextView bloodTypeText;
    private TextView smokeText;
    private TextView drinkingCountText;
    private TextView drinkingAmountText;
    private TextView academicAbilityText;
    private TextView schoolNameText;
    private TextView jobText;
    private TextView workText;
    private TextView companyNameText;
    private TextView annualIncomeText;
    private TextView religionText;
    private TextView marriageText;
    private TextView brotherhoodText;
    private TextView charmRateText;
    private TextView charmRate2Text;

    private ColoredRatingBar charmRatingBar;
    private TextView scoreText;
    private TextView charmTipText;

    /**
     * Matching state read from getMatchingState_v2 under state, with -1 when absent; it stays 0
     * until that reply arrives. loadMatchingState stores it before calling bindPhysicalInfo, so
     * the height rule sees the fresh value.
     */
    private int likeState;
    private LinearLayout includeMiddleLayout;

    /**
     * Set from heart_zero in each get_charm_rate_v2 reply. When true, the unrated tip is hidden,
     * and submitCharmRate sends it as 1 or 0.
     */
    boolean heartZero = false;

    /**
     * Copied from the bound profile's user_no; requests read user_no from the parent's arguments
     * instead.
     */
    private int userNo = 0;
    /**
     * Last JSON passed to bindPhysicalInfo. It is null until then, which makes showRateDialog and
     * showCharmPointInfo return early.
     */
    private JSONObject profile = null;
    // 매력도 평가하기 다이얼로그
    private void showRateDialog() {
        // No dialog opens before a profile is bound, and none while the bar shows a rating above
        // zero, so the dialog is offered only while no rating is displayed.
        if(profile == null) return;
        if(charmRatingBar.getRating() > 0)
            return;
        try {
            // Rating is allowed only for profiles flagged is_today_some or from_search_result,
            // where optBoolean gives false for a missing key. getBoolean throws when is_today_some
            // is missing, which lands in the catch and shows nothing.
            boolean isTodaySome = profile.getBoolean("is_today_some");
            boolean fromSearchResult = profile.optBoolean("from_search_result");
            if(isTodaySome || fromSearchResult) {
                new RateEvaluateDialog(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.tv_confirm) {
                            // The confirm view carries the chosen score as a String tag that is
                            // parsed to int. For example, a tag of 8 submits 8, which the bar
                            // later shows as 4 stars.
                            int point = Integer.valueOf((String) v.getTag());
                            submitCharmRate(point);
                        }
                    }
                }).show();
            }
            else{
                // Profiles that can't be rated get only an explanatory message whose button just
                // closes it.
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.charm_rate_vote_error_message)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showCharmPointInfo() {
        // Charm points can be viewed only while one of the two 30-day items is active. Otherwise
        // the viewer is offered MainActivity page 5, and the method returns whichever button is
        // pressed.
        if(!UserInfo.isDateActive("your_charm_point_30_day") && !UserInfo.isDateActive("our_charm_point_30_day")) {
            // 매력포인트조회 버튼
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.please_buy_charm_rate_view_item)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getContext()).navigateToPage(5, null);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return;
        }

        // profile only needs to be non-null here; the points themselves come from the parent
        // ProfileFragment's profileJson under appeal_point. A missing key ends in the catch with
        // the labels unchanged.
        if(profile == null)
            return;

        try {
            if(getParentFragment() != null) {
                String charmPoint = ((ProfileFragment)getParentFragment()).profileJson.getString("appeal_point");
                charmRateText.setText("매력지수 : ");
                charmRate2Text.setText(charmPoint);
                charmTipText.setText(R.string.charm_rate_tip3);
                charmTipText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the bottom support banner from AppState.settingsJson and hides it when there are no
     * settings. Each substring in text_cs1_bold_arr is both bolded and colored with
     * text_cs1_bold_color in the first line, while text_cs2_bold_arr only bolds in the second.
     * Absent arrays leave the text plain, and optString turns missing keys into empty text.
     */
    private void setupCsBanner(View rootView) {
        JSONObject settingsJson = AppState.settingsJson;
        if(settingsJson == null){
            if(rootView != null)
                rootView.setVisibility(View.GONE);
            return;
        }

        String string1 = settingsJson.optString("text_cs1");
        String string2 = settingsJson.optString("text_cs2");
        String buttonTitle = settingsJson.optString("cs_btn_title");
        String bold_color = settingsJson.optString("text_cs1_bold_color");
        JSONArray bold_arr_1 = settingsJson.optJSONArray("text_cs1_bold_arr");
        JSONArray bold_arr_2 = settingsJson.optJSONArray("text_cs2_bold_arr");

        SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder(string1);

        if(bold_arr_1 != null) {
            for (int i = 0; i < bold_arr_1.length(); i++) {
                String strbold = bold_arr_1.optString(i);
                AppUtils.setFontSpan(activity, stringBuilder1, string1, strbold, AppUtils.fontStyleBold);
                AppUtils.setColorSpanByHex(stringBuilder1, string1, strbold, bold_color);
            }
        }

        AnyTextView strCS1 = rootView.findViewById(R.id.ATV_cs_1);
        AnyTextView strCS2 = rootView.findViewById(R.id.ATV_cs_2);
        AnyTextView btnLabel = rootView.findViewById(R.id.ATV_cs_btn);
        RelativeLayout bottomBar = rootView.findViewById(R.id.RL_bottom_cs);
        strCS1.setText(stringBuilder1);

        SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(string2);
        if(bold_arr_2 != null) {
            for (int i = 0; i < bold_arr_2.length(); i++) {
                String strbold = bold_arr_2.optString(i);
                AppUtils.setFontSpan(activity, stringBuilder2, string2, strbold, AppUtils.fontStyleBold);
            }
        }
        strCS2.setText(stringBuilder2);

        btnLabel.setText(buttonTitle);
        // Tapping the bar opens MainActivity page 39 with from set to 3. The tap does nothing when
        // the host activity is not a MainActivity.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", 3);
                if( activity instanceof MainActivity)
                    ((MainActivity)activity).navigateToPage(39, bundle);
            }
        });

        // The banner is made visible only after both texts, the button label and the click handler
        // are set.
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the chosen score for the user in the parent's arguments. Scores below 1 show an alert
     * and send nothing.
     */
    private void submitCharmRate(final int point) {
        if(point < 1) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showAlert(getContext(), getString(R.string.please_input_charmtop));
            return;
        }
        // heartZero from the last rating fetch is sent as 1 or 0.
        int nHeart0 = heartZero ? 1 : 0;

        // 매력도 조회한 시간을 0으로 초기화하여 API 호출하여 매력도 설정
        UserInfo.startTimeMillis = 0;
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Without a parent there are no arguments to read user_no from, so nothing is sent.
        // startTimeMillis has already been cleared at this point.
        if(getParentFragment() == null) return;
        String type = "";

        // Ratings that come from a search result are tagged with type PS; all others send an empty
        // type.
        final boolean fromSearchResult = profile.optBoolean("from_search_result");
        if(fromSearchResult) type = "PS";
        Call<com.google.gson.JsonObject> call = apiService.rateUser("set_charm_rate_v2", UserInfo.stepCount, getParentFragment().getArguments().getInt("user_no"), point, type, nHeart0);
        // showLoading before the request is matched by resetDismissTimer in both the failure and
        // success callbacks.
        showLoading();
        call.enqueue(new ApiCallback(activity, "set_charm_rate_v2") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                resetDismissTimer();

            }

            @Override
            public void onSuccess(JSONObject res_data) {
                super.onSuccess(res_data);

                resetDismissTimer();
                // The reply can arrive after onDestroyView has nulled scoreText; the check stops
                // the update there.
                if (scoreText == null) return;

                scoreText.setText(point+"");
                // The bar shows half the score while the text shows the whole score. For example,
                // 7 gives "7" and 3.5 stars.
                charmRatingBar.setRating(Float.valueOf(point)/2);
                // progressStep is incremented after each successful rating. The rating is then
                // refetched with force, so the 200 ms reuse window is skipped and the server's
                // stored values replace the local ones.
                UserInfo.progressStep++;
                loadCharmRate(true);
                JSONObject jsonInduceLikeInfo = JsonUtils.getJsonObject(res_data, "induce_like_info");
                // The follow-up dialog appears only when induce_like_info has a message and both
                // button labels; any empty one skips it.
                if(jsonInduceLikeInfo != null){
                    final String message = JsonUtils.getString(jsonInduceLikeInfo, "message");
                    String btn01 = JsonUtils.getString(jsonInduceLikeInfo, "btn_01");
                    String btn02 = JsonUtils.getString(jsonInduceLikeInfo, "btn_02");
                    if(!TextValidator.isEmpty(message) && !TextValidator.isEmpty(btn01) && !TextValidator.isEmpty(btn02)){
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.setCloseListener(new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.logDebug("which : "+which);
                                // Only a which value of 1 refreshes the parent's current tab; any
                                // other value does nothing here.
                                if(which == 1){
                                    try{
                                        ProfileFragment profileFragment = (ProfileFragment)getParentFragment();
                                        if(profileFragment != null) profileFragment.refreshCurrentTab();
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // The labels are passed btn_02 first, then btn_01. DialogHelper decides
                        // which which value each button reports.
                        dialogHelper.showButtonAlert(getActivity(), message, false, btn02, btn01);
                    }
                }
            }
        });
    }


    /**
     * Looks up every view and sets its starting state. It must run before any load, because the
     * request callbacks write to these fields.
     */
    private void bindViews(View rootView) {
        heightText = rootView.findViewById(R.id.tv_height);
        weightText = rootView.findViewById(R.id.tv_weight);
        bodyTypeText = rootView.findViewById(R.id.tv_body_type);
        bloodTypeText = rootView.findViewById(R.id.tv_blood_type);
        smokeText = rootView.findViewById(R.id.tv_smoke);
        drinkingCountText = rootView.findViewById(R.id.tv_drinking_count);
        drinkingAmountText = rootView.findViewById(R.id.tv_drinking_amount);
        academicAbilityText = rootView.findViewById(R.id.tv_academic_ability);
        schoolNameText = rootView.findViewById(R.id.tv_school_name);
        jobText = rootView.findViewById(R.id.tv_job);
        workText = rootView.findViewById(R.id.tv_work);
        companyNameText = rootView.findViewById(R.id.tv_company_name);
        annualIncomeText = rootView.findViewById(R.id.tv_annual_income);
        religionText = rootView.findViewById(R.id.tv_religion);
        marriageText = rootView.findViewById(R.id.tv_marriage);
        brotherhoodText = rootView.findViewById(R.id.tv_brotherhood);
        charmRateText = rootView.findViewById(R.id.tv_charm_rate);
        charmRate2Text = rootView.findViewById(R.id.tv_charm_rate_2);
        charmRate2Text.setText("");
        charmRateText.setOnClickListener(this);

        // The listener is attached first and clickability is set afterwards, because
        // View.setOnClickListener makes a view clickable again. With an active 30-day item the
        // label stays unclickable, and showCharmRateResult fills in the points instead.
        if(UserInfo.isDateActive("your_charm_point_30_day") || UserInfo.isDateActive("our_charm_point_30_day"))
            charmRateText.setClickable(false);
        else {
            // Without the item, the label shows the whole charm_rate_view string in white at the
            // label's current text size, underlined across its full length.
            String tmpStr = getString(R.string.charm_rate_view);
            SpannableStringBuilder sStr = AppUtils.createStyledText(tmpStr.substring(0, tmpStr.length()), 0, Color.WHITE, (int) charmRateText.getTextSize());

            sStr.setSpan(new UnderlineSpan(), 0, tmpStr.length(), 0);
            charmRateText.setText(sStr);
            charmRateText.setClickable(true);
        }

        charmRatingBar = rootView.findViewById(R.id.rb_charm_rate);
        scoreText = rootView.findViewById(R.id.tv_score);
        charmTipText = rootView.findViewById(R.id.tv_charm_tip);
        // The tip and all three certification badges start hidden. The rating result and
        // bindPhysicalInfo reveal them as needed.
        charmTipText.setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_academic_certify).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_single_certify).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_job_certify).setVisibility(View.GONE);
        rootView.findViewById(R.id.lly_charm_rate).setOnClickListener(this);

        // The middle banner container is kept for updateCsBanner, which onCreateView calls only
        // when billing is ready.
        includeMiddleLayout = rootView.findViewById(R.id.include_middle_cs);
    }

    /**
     * Fills the middle banner from the same settings keys as setupCsBanner, but writes each text
     * only when it is non-empty, so layout defaults stay for missing keys. Without settings it
     * returns before the banner is made visible.
     */
    private void updateCsBanner(){
        TextView mstrCS1 = (AnyTextView) includeMiddleLayout.findViewById(R.id.ATV_cs_1);
        TextView mstrCS2 = (AnyTextView) includeMiddleLayout.findViewById(R.id.ATV_cs_2);
        TextView mBtnLabel = (AnyTextView) includeMiddleLayout.findViewById(R.id.ATV_cs_btn);

        JSONObject settingsJson = AppState.settingsJson;
        if(settingsJson == null)
            return;

        String string1 = settingsJson.optString("text_cs1");
        String string2 = settingsJson.optString("text_cs2");
        String buttonTitle = settingsJson.optString("cs_btn_title");
        String bold_color = settingsJson.optString("text_cs1_bold_color");
        JSONArray bold_arr_1 = settingsJson.optJSONArray("text_cs1_bold_arr");
        JSONArray bold_arr_2 = settingsJson.optJSONArray("text_cs2_bold_arr");

        SpannableStringBuilder builder1 = new SpannableStringBuilder();
        builder1.append(string1);

        if(bold_arr_1 != null) {
            for (int i = 0; i < bold_arr_1.length(); i++) {
                String strbold = bold_arr_1.optString(i);
                AppUtils.setFontSpan(activity, builder1, string1, strbold, AppUtils.fontStyleBold);
                AppUtils.setColorSpanByHex(builder1, string1, strbold, bold_color);
            }
        }
        // Empty text leaves the layout's own text in place instead of clearing it.
        if(builder1.toString().length() > 0) mstrCS1.setText(builder1);

        SpannableStringBuilder builder2 = new SpannableStringBuilder();
        builder2.append(string2);
        if(bold_arr_2 != null) {
            for (int i = 0; i < bold_arr_2.length(); i++) {
                String strbold = bold_arr_2.optString(i);
                AppUtils.setFontSpan(activity, builder2, string2, strbold, AppUtils.fontStyleBold);
            }
        }
        if(builder2.toString().length() > 0) mstrCS2.setText(builder2);

        if(buttonTitle.length() > 0) mBtnLabel.setText(buttonTitle);

        View bottomBar = includeMiddleLayout.findViewById(R.id.RL_bottom_cs);
        // Opens MainActivity page 39 with from set to 3, like the bottom banner's tap.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", 3);
                ((MainActivity)activity).navigateToPage(39, bundle);
            }
        });

        includeMiddleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the work and company rows together with their divider lines, so all four
     * views change together.
     */
    private void setWorkVisibility(boolean isActive) {
        if(isActive) {
            rootView.findViewById(R.id.layout_work).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_work).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_company).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_company).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.layout_work).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_work).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_company).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_company).setVisibility(View.GONE);
        }
    }

    /**
     * Draws a parsed rating result. Result value 0 carries the reply JSON, value 4 is drawn as
     * unrated, and any other value leaves the views as they are.
     */
    private void showCharmRateResult(ApiClient.ApiResult apiResult) {
        if (apiResult == null) {
            // A null result is retried every 500 ms on the main looper by reading Globals.session
            // again. There is no retry limit, so this keeps polling while the fragment is attached
            // until some load stores a non-null result.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (!isAdded()) return;
                    showCharmRateResult(Globals.session);
                }
            }, 500);
        } else if (apiResult.resultValue == 0) {
            try {
                // Posted retries and late callbacks can run after the view is gone, so both
                // attachment and scoreText are checked first.
                if (!isAdded() || scoreText == null) return;
                Log.i("SomeDay", "Physical_result.res_data = " + apiResult.resultJson.toString());
                JSONObject returnObj = apiResult.resultJson;

                // With an active 30-day item, the label switches to the points from appeal_point
                // in this reply.
                if(UserInfo.isDateActive("your_charm_point_30_day") || UserInfo.isDateActive("our_charm_point_30_day")) {
                    String charmPoint = returnObj.getString("appeal_point");
                    charmRateText.setText("매력지수 : ");
                    charmRate2Text.setText(charmPoint);
                }

                // A rating counts only when rate exists and have_rate is Y. For example, rate 9
                // shows "9", 4.5 stars and the rated tip.
                if (returnObj.has("rate") && JsonUtils.getString(returnObj, "have_rate").equals("Y")) {
                    charmRatingBar.setRating(Float.valueOf(returnObj.getInt("rate")) / 2);
                    scoreText.setText(returnObj.getInt("rate") + "");
                    charmTipText.setText(R.string.charm_rate_tip3);
                    charmTipText.setVisibility(View.VISIBLE);
                }
                else {
                    // Unrated profiles get an empty bar and a question mark, and the tip is hidden
                    // when heartZero is set.
                    charmRatingBar.setRating(0f);
                    scoreText.setText(R.string.question_mark);
                    if(heartZero){
                        charmTipText.setVisibility(View.GONE);
                    }
                    else{
                        if(getParentFragment() instanceof ProfileFragment) {
                            String ratingMsg = ((ProfileFragment) getParentFragment()).strRate;
                            // The parent's strRate is split into three runs: characters 0 to 12
                            // and from 17 on in #393939, and 12 to 17 in #fd5249. The message must
                            // therefore be at least 17 characters long.
                            if (ratingMsg != null) {
                                charmTipText.setText(AppUtils.createStyledText(ratingMsg.substring(0, 12), 0, Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                                charmTipText.append(AppUtils.createStyledText(ratingMsg.substring(12, 17), 0, Color.parseColor("#fd5249"), (int) charmTipText.getTextSize()));
                                charmTipText.append(AppUtils.createStyledText(ratingMsg.substring(17, ratingMsg.length()), 0, Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                                charmTipText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(apiResult.resultValue == 4) {
            if (!isAdded() || scoreText == null) return;
            charmRatingBar.setRating(0f);
            scoreText.setText(R.string.question_mark);
            if(heartZero){
                charmTipText.setVisibility(View.GONE);
            }
            else{
                if(getParentFragment() instanceof ProfileFragment) {
                    String ratingMsg = ((ProfileFragment) getParentFragment()).strRate;
                    if (ratingMsg != null) {
                        charmTipText.setText(AppUtils.createStyledText(ratingMsg.substring(0, 12), 0, Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                        charmTipText.append(AppUtils.createStyledText(ratingMsg.substring(12, 17), 0, Color.parseColor("#fd5249"), (int) charmTipText.getTextSize()));
                        charmTipText.append(AppUtils.createStyledText(ratingMsg.substring(17, ratingMsg.length()), 0, Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                        charmTipText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    // 200ms 이내 중복 호출 시 이전 결과를 다시 표시
    public void loadCharmRate(boolean force) {
        // A fetch happens when no time is recorded, when more than 200 ms have passed, or when
        // force is set. For example, with startTimeMillis at 1000, a call at 1150 reuses
        // Globals.session and a call at 1250 fetches. The time is recorded before the parent
        // check, so a call without a parent still holds off fetches for 200 ms.
        if(UserInfo.startTimeMillis == 0 || (System.currentTimeMillis()-UserInfo.startTimeMillis) > 200 || force) {
            UserInfo.startTimeMillis = System.currentTimeMillis();
            if(getParentFragment() == null) return;
            int userNo = getParentFragment().getArguments().getInt("user_no");
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            String isTodaySome = "N";
            // is_today_some is read from the parent's arguments and sent as Y or N.
            if(getParentFragment().getArguments().getBoolean("is_today_some")) {
                isTodaySome = "Y";
            }
            Call<com.google.gson.JsonObject> call = apiService.getTodayState("get_charm_rate_v2", UserInfo.stepCount, userNo, isTodaySome);
            call.enqueue(new ApiCallback(activity, "get_charm_rate_v2") {
                @Override
                public void onSuccess(JSONObject res_data) {
                    super.onSuccess(res_data);
                    // heartZero is stored before drawing because showCharmRateResult reads it. The
                    // parsed result goes into Globals.session, so reuse calls and the retry loop
                    // see it.
                    heartZero = res_data.optBoolean("heart_zero", false);
                    Globals.session = ApiClient.parseResult(res_data);
                    showCharmRateResult(Globals.session);
                }
            });
        }
        else{
            // Within the window the last stored result is drawn again; if that is still null,
            // showCharmRateResult keeps retrying.
            showCharmRateResult(Globals.session);
        }
    }

    /**
     * Fetches the matching state for the user in the parent's arguments, then rebinds the profile
     * so the height rule uses the new likeState.
     */
    public void loadMatchingState() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        if(getParentFragment() == null) return;
        Call<com.google.gson.JsonObject> call = apiService.checkLikeEachOther("getMatchingState_v2", UserInfo.stepCount, getParentFragment().getArguments().getInt("user_no"), AppState.firstRunTime, 1);

        showLoading();
        call.enqueue(new ApiCallback(activity, "getMatchingState_v2") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                resetDismissTimer();

            }

            @Override
            public void onSuccess(JSONObject res_data) {
                super.onSuccess(res_data);

                resetDismissTimer();
                // state defaults to -1 when absent, which bindPhysicalInfo treats like any value
                // other than 1.
                likeState = res_data.optInt("state", -1);
                // Binding uses the parent's profileJson and is skipped when that is null or the
                // parent is not a ProfileFragment.
                if(getParentFragment() instanceof ProfileFragment) {
                    if(((ProfileFragment) getParentFragment()).profileJson != null)
                        bindPhysicalInfo(((ProfileFragment) getParentFragment()).profileJson);
                }
            }
        });
    }

    /**
     * Stores the application object in app, which bindPhysicalInfo needs for its lookups. It then
     * starts both requests, but only when the parent has profileJson and this fragment is
     * attached.
     */
    public void loadPhysicalInfo() {
        app = (SomeDayApp) getContext().getApplicationContext();
        Logger.logError("load Physical");
        if(getParentFragment() == null) return;
        if(((ProfileFragment)getParentFragment()).profileJson != null) {
            Logger.logError("Physical isAdded : " + isAdded());
            if(isAdded()) {
                loadCharmRate(false);
                loadMatchingState();
            }
        }
    }

    /**
     * The views are bound before loadPhysicalInfo so callbacks find them. The middle banner is
     * filled only if AppState.isBillingReady is already set at creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_physical, container, false);
        super.initFragment(rootView, inflater, container);
        screenName = "ProfilePhysicalFragment";
        bindViews(rootView);
        Logger.logError("OnCreate Physical");
        loadPhysicalInfo();

        LinearLayout bottomBar =  rootView.findViewById(R.id.include_bottom_cs);
        setupCsBanner(bottomBar);

        if(AppState.isBillingReady)
            updateCsBanner();
        return rootView;
    }

    /**
     * Views are released here, and pending callbacks check scoreText before writing, so they stop
     * updating a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        heightText = null;
        weightText = null;
        bodyTypeText = null;
        bloodTypeText = null;
        smokeText = null;
        drinkingCountText = null;
        drinkingAmountText = null;
        academicAbilityText = null;
        schoolNameText = null;
        jobText = null;
        workText = null;
        companyNameText = null;
        annualIncomeText = null;
        religionText = null;
        marriageText = null;
        brotherhoodText = null;
        charmRateText = null;
        charmRate2Text = null;
        charmRatingBar = null;
        scoreText = null;
        charmTipText = null;

        super.onDestroyView();
    }

    /**
     * Writes every profile field into its view. Most values use a 20 dp #12aeff style when a
     * UserInfo check or fixed code check passes, and a 15 dp #3c3c3c style otherwise. The first
     * JSON or parse error jumps to a catch, which keeps the fields already written and skips the
     * rest, including the badges.
     */
    public void bindPhysicalInfo(JSONObject profile) {
        try {
            this.profile = profile;
            userNo = profile.getInt("user_no");
            String info = profile.getString("height");
            Log.i("SomeDay", "m_nLikeState = " + likeState);
            // When is_height_public is false the height is shown. When it is true, the height is
            // shown only if likeState is 1, and the text is cleared otherwise.
            if(!profile.getBoolean("is_height_public")) {
                if(UserInfo.isHeightAllowed(Integer.valueOf(info))){
                    heightText.setText(AppUtils.createStyledText(info + "cm", 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
                }
                else {
                    heightText.setText(AppUtils.createStyledText( info + "cm", 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
                }
            }
            else if(likeState == 1) {
                if(UserInfo.isHeightAllowed(Integer.valueOf(info))){
                    heightText.setText(AppUtils.createStyledText(info + "cm", 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
                }
                else {
                    heightText.setText(AppUtils.createStyledText( info + "cm", 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
                }
            }
            else
                heightText.setText("");
            // Weight is shown only when is_weight_public is false, and its style depends on
            // UserInfo.isAgeInRange.
            if(!profile.getBoolean("is_weight_public")) {
                info = profile.getString("weight");
                if(UserInfo.isAgeInRange(Integer.valueOf(info))){
                    weightText.setText(AppUtils.createStyledText(info + "kg", 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
                }
                else {
                    weightText.setText(AppUtils.createStyledText( info + "kg", 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
                }
            }
            else
                weightText.setText("");
            int body_type = profile.getInt("body_type");
            if(UserInfo.isOptionAllowed(body_type)){
                bodyTypeText.setText(AppUtils.createStyledText(app.getBodyTypeCompulsoryItem(body_type), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
            }
            else {
                bodyTypeText.setText(AppUtils.createStyledText(app.getBodyTypeCompulsoryItem(body_type), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
            }
            // body_type2 is a comma list, and each nonzero entry's index picks a user item for the
            // profile's sex. For example, 0,1,0,2 appends the items at indexes 1 and 3, each after
            // a plain comma. A non-numeric entry throws and ends binding in the catch.
            info = profile.getString("body_type2");
            String[] body_types = info.split(",");
            for (int i = 0; i < body_types.length; i++) {
                if(Integer.valueOf(body_types[i]) != 0) {
                    bodyTypeText.append(AppUtils.createStyledText( ",", 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
                    bodyTypeText.append(AppUtils.createStyledText( " " + app.getBodyTypeUserItem(profile.getInt("sex"), i), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
                }
            }

            int blood_type = profile.getInt("blood_type");
            if(UserInfo.isTypeAllowed(blood_type)){
                // The stored blood type is shifted by one for the lookup; for example, 0 looks up
                // item 1.
                bloodTypeText.setText(AppUtils.createStyledText(app.getBloodType(blood_type + 1), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
            }
            else {
                bloodTypeText.setText(AppUtils.createStyledText(app.getBloodType(blood_type + 1), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
            }

            int smoke = profile.getInt("smoke");
            if(UserInfo.isGenderAllowed(smoke)){
                smokeText.setText(AppUtils.createStyledText(app.getSmokeType(smoke), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
            }
            else {
                smokeText.setText(AppUtils.createStyledText(app.getSmokeType(smoke), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
            }
            int drinking_count = profile.getInt("drinking_count");
            if(UserInfo.isEducationAllowed(drinking_count)){
                drinkingCountText.setText(AppUtils.createStyledText(app.getDrinkingCountType(drinking_count), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
            }
            else {
                drinkingCountText.setText(AppUtils.createStyledText(app.getDrinkingCountType(drinking_count), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
            }
            int drinking_amount = profile.getInt("drinking_amount");
            if(UserInfo.isWeightAllowed(drinking_amount)){
                drinkingAmountText.setText(AppUtils.createStyledText(app.getDrinkingAmountType(drinking_amount), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
            }
            else {
                drinkingAmountText.setText(AppUtils.createStyledText(app.getDrinkingAmountType(drinking_amount), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
            }

            int academicAbility = profile.getInt("academic_ability");
            // Academic levels 3 and 4 get the highlighted style. Levels below 1 also hide the
            // school row and the line above it.
            if(academicAbility == 3 || academicAbility == 4){
                academicAbilityText.setText(AppUtils.createStyledText(app.getAcademicAbilityType(academicAbility), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
            }
            else {
                academicAbilityText.setText(AppUtils.createStyledText(app.getAcademicAbilityType(academicAbility), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
            }

            if(academicAbility < 1){
                rootView.findViewById(R.id.LL_school).setVisibility(View.GONE);
                rootView.findViewById(R.id.IV_line_above_school).setVisibility(View.GONE);
            }
            else{
                rootView.findViewById(R.id.LL_school).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.IV_line_above_school).setVisibility(View.VISIBLE);
            }

            schoolNameText.setText(profile.getString("school_name"));

            int job = profile.getInt("job");
            // Jobs 2 and 3 get the highlighted style, and jobs below 1 hide the work and company
            // rows.
            if(job == 2 || job == 3){
                jobText.setText(AppUtils.createStyledText(app.getJobType(job), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
            }
            else {
                jobText.setText(AppUtils.createStyledText(app.getJobType(job), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
            }

            if(job < 1) {
                setWorkVisibility(false);
            }
            else {
                setWorkVisibility(true);
            }

            workText.setText(profile.getString("work"));
            // The company name is written when is_company_name_public is false; otherwise the
            // closed label is shown in #c7c7c7.
            if(!profile.getBoolean("is_company_name_public")) {
                info = profile.getString("company_name");
                companyNameText.setText(info);
            }
            else {
                companyNameText.setText(AppUtils.createStyledText(getString(R.string.closed), 0, Color.parseColor("#c7c7c7"), AppUtils.dpToPixels(getResources(), 15)));
            }
            if(!profile.getBoolean("is_annual_income_public")) {
                int annual_income = profile.getInt("annual_income");
                // The age comes from the first four characters of birthday read as a birth year.
                // For example, 1990-05-01 gives 1990.
                if(UserInfo.matchesAgeGroup(annual_income, app.getAgeFromBirthYear(Integer.valueOf(profile.getString("birthday").substring(0,4))))){
                    annualIncomeText.setText(AppUtils.createStyledText(app.getAnnualIncomeType(annual_income), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
                }
                else {
                    annualIncomeText.setText(AppUtils.createStyledText(app.getAnnualIncomeType(annual_income), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
                }
            }
            else
                annualIncomeText.setText("");
            int religion = profile.getInt("religion");
            if(UserInfo.isSmokingAllowed(religion)){
                religionText.setText(AppUtils.createStyledText(app.getReligionType(religion), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
            }
            else {
                religionText.setText(AppUtils.createStyledText(app.getReligionType(religion), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
            }
            marriageText.setText(app.getMarriageTypeAfterFirst(profile.getInt("marriage2")));

            info = profile.getString("brotherhood");
            String brotherhood_info[] = info.split(",");
            if(profile.getInt("sex") == 1) {
                if(brotherhood_info.length > 2 && !profile.getBoolean("is_brotherhood_public")) {
                    // brotherhood is "a,b,c". When sex is 1, a is shown plus one; otherwise b is.
                    // c is always shown plus one. For example, "1,2,0" with sex 1 gives "2남 2녀 중
                    // 1째". The guard requires all three entries because index 2 is read; fewer
                    // entries clear the text.
                    brotherhoodText.setText(Integer.valueOf(brotherhood_info[0]) + 1 + "남 " + brotherhood_info[1] + "녀 중 " + (Integer.valueOf(brotherhood_info[2]) + 1) + "째");
                }
                else {
                    brotherhoodText.setText("");
                }
            }
            else {
                // Here the first count is shown as stored and the second plus one. For example,
                // 1,2,0 gives 1남 3녀 중 1째.
                if(brotherhood_info.length > 2 && !profile.getBoolean("is_brotherhood_public")) {
                    brotherhoodText.setText(brotherhood_info[0] + "남 " + (Integer.valueOf(brotherhood_info[1]) + 1) + "녀 중 " + (Integer.valueOf(brotherhood_info[2]) + 1) + "째");
                }
                else {
                    brotherhoodText.setText("");
                }
            }

            // Each visible badge opens MainActivity page 19 with from set to 300. This method only
            // reveals badges; bindViews hides them when the view is created.
            if(profile.getBoolean("is_single_cert")){
                TextView tv_certify = rootView.findViewById(R.id.tv_single_certify);
                tv_certify.setVisibility(View.VISIBLE);
                tv_certify.setOnClickListener(null);
                tv_certify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 300);
                        ((MainActivity)activity).navigateToPage(19, bundle);
                    }
                });
            }
            // The job badge also needs is_company_name_public to be false, read with optBoolean so
            // a missing key counts as false.
            if(profile.getBoolean("is_job_cert") && !profile.optBoolean("is_company_name_public")) {
                TextView tv_certify = rootView.findViewById(R.id.tv_job_certify);
                tv_certify.setVisibility(View.VISIBLE);
                tv_certify.setOnClickListener(null);
                tv_certify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 300);
                        ((MainActivity)activity).navigateToPage(19, bundle);
                    }
                });
            }
            if(profile.getBoolean("is_academic_cert")) {
                TextView tv_certify = rootView.findViewById(R.id.tv_academic_certify);
                tv_certify.setVisibility(View.VISIBLE);
                tv_certify.setOnClickListener(null);
                tv_certify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 300);
                        ((MainActivity)activity).navigateToPage(19, bundle);
                    }
                });
            }
        }
        catch (JSONException e) { e.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Sends taps on the rating area to the rating dialog and taps on the charm label to the points
     * view. The label's taps reach here only while it is clickable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_charm_rate:
                showRateDialog();
                break;
            case R.id.tv_charm_rate:
                showCharmPointInfo();
                break;
        }
    }
}
