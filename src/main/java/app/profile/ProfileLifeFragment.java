/*
 * Renders the life tab of a profile and its charm-rate section. setLifeData splits the parent
 * ProfileFragment's "life" string into five categories of nine items and styles one tile per item.
 * Where an item is chosen in this profile and also has a positive entry in UserInfo.matrix, it is
 * listed in matchingContent and its arrow is shown. The charm rate is fetched with
 * get_charm_rate_v2, stored in the shared Globals.session, and drawn by applyRateResult; a rating
 * is sent with set_charm_rate_v2 from RateEvaluateDialog. onCreateView must bind every view before
 * calling loadLifeData, because both the life and rate paths write into those views.
 */
package app.profile;

import com.peldavio.someday.SomeDayApp;
import app.remote.ApiClient;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Globals;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;
import app.dialog.RateEvaluateDialog;
import app.remote.ApiCallback;
import app.remote.ApiService;
import ui.dialog.DialogClickListener;
import retrofit2.Call;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ColoredRatingBar;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 프로필의 라이프 정보와 매력 평가를 보여주는 화면
 */
public class ProfileLifeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used by every Log.i call in this class.
     */
    final static String TAG = "SomeDay";

    // 내 라이프 관련.
    private TextView matchingContent;
    private ImageView triangle;
    /**
     * Container for the common-interest row. setLifeData shows it only when at least one item
     * matches and hides it otherwise. When the life string has a single segment, its visibility is
     * left as inflated.
     */
    private RelativeLayout layout_vs;

    // 즐기는 장르, 노는 물건... 은 각 9개씩이다.
    // i번째 장르가 0, 1, 2 라면 0은 미선택, 1은 좋아함(옅은하늘색 하이라이팅), 2는 최고임(진한하늘색 하이라이팅)
    private ImageView[] triangles1 = new ImageView[9];
    /**
     * Each triangles array belongs to one category and is indexed by item position within that
     * category. An arrow is made visible only when that item is chosen here and also marked in
     * UserInfo.matrix. Nothing in this class hides an arrow again.
     */
    private ImageView[] triangles2 = new ImageView[9];
    private ImageView[] triangles3 = new ImageView[9];
    private ImageView[] triangles4 = new ImageView[9];
    private ImageView[] triangles5 = new ImageView[9];

    /**
     * Tile background views, one array per category (11 through 15 match segments 0 through 4 of
     * the life string). Index j is the item position in that segment, so binding order in
     * onCreateView must follow the rows of the matching *_array.
     */
    private View[] layout11 = new View[9];
    private View[] layout12 = new View[9];
    private View[] layout13 = new View[9];
    private View[] layout14 = new View[9];
    private View[] layout15 = new View[9];

    /**
     * Item labels whose text color and top compound icon are set from the segment value. The icon
     * comes from column 0 or 1 of the category's *_array row j.
     */
    private TextView[] category11 = new TextView[9];
    private TextView[] category12 = new TextView[9];
    private TextView[] category13 = new TextView[9];
    private TextView[] category14 = new TextView[9];
    private TextView[] category15 = new TextView[9];

    // 추가입력(기타) 5칸. 여기서는 수정 불가, 내용이 없는 줄은 숨긴다.
    private TextView[] ettcs = new AnyTextView[5];
    /**
     * Rows wrapping the five ettcs text views, paired by index. Position i of the life_etc array
     * drives row i.
     */
    private LinearLayout[] layout_etcs = new LinearLayout[5];

    /**
     * Parsed level (0, 1, 2 or any other integer) per item, one array per category in life-segment
     * order. setLifeData overwrites them each time it parses.
     */
    private int[] film_type = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] play_type = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] sports_type = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] act_type = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] interested_type = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    // 요 밑으로, 매력치 관련.
    private TextView charmRateLink;
    /**
     * Tip line under the rating. It shows charm_rate_tip3 once a rating exists, a styled strRate
     * message when unrated, and is hidden when heartZero is true and no rating exists.
     */
    private TextView charmTipText;
    /**
     * Appeal point value. It is cleared in onCreateView and filled only when one of the two
     * charm-point date items is active.
     */
    private TextView appealPointText;
    /**
     * Shows the raw integer rate, while ratingBar shows half of it.
     */
    private TextView scoreText;
    /**
     * Star bar holding rate / 2. For example, rate 7 shows 3.5 stars and rate 10 shows 5.
     * showVoteDialog treats any value above 0 as already rated.
     */
    private ColoredRatingBar ratingBar;

    // 카테고리별 아이콘 {off, on}
    private int[][] film_array = {
            {R.drawable.ic_film_off, R.drawable.ic_film_on},
            {R.drawable.ic_theater_off, R.drawable.ic_theater_on},
            {R.drawable.ic_musical_off, R.drawable.ic_musical_on},
            {R.drawable.ic_concert_off, R.drawable.ic_concert_on},
            {R.drawable.ic_tv_drama_off, R.drawable.ic_tv_drama_on},
            {R.drawable.ic_book_off, R.drawable.ic_book_on},
            {R.drawable.ic_webtoon_off, R.drawable.ic_webtoon_on},
            {R.drawable.ic_art_off, R.drawable.ic_art_on},
            {R.drawable.ic_football_watch_off, R.drawable.ic_football_watch_on}
    };

    /**
     * Each row is {off icon, on icon} for one item, in the same order as the tiles. Level 0 uses
     * column 0, and every other level uses column 1.
     */
    private int[][] play_array = {
            {R.drawable.ic_blog_off, R.drawable.ic_blog_on},
            {R.drawable.ic_photo_shooting_off, R.drawable.ic_photo_shooting_on},
            {R.drawable.ic_cook_off, R.drawable.ic_cook_on},
            {R.drawable.ic_crafts_off, R.drawable.ic_crafts_on},
            {R.drawable.ic_inst_performance_off, R.drawable.ic_inst_performance_on},
            {R.drawable.ic_song_off, R.drawable.ic_song_on},
            {R.drawable.ic_dance_off, R.drawable.ic_dance_on},
            {R.drawable.ic_game_off, R.drawable.ic_game_on},
            {R.drawable.ic_shopping_off, R.drawable.ic_shopping_on}
    };

    private int[][] sports_array = {
            {R.drawable.ic_health_off, R.drawable.ic_health_on},
            {R.drawable.ic_jogging_off, R.drawable.ic_jogging_on},
            {R.drawable.ic_swim_off, R.drawable.ic_swim_on},
            {R.drawable.ic_skis_off, R.drawable.ic_skis_on},
            {R.drawable.ic_golf_off, R.drawable.ic_golf_on},
            {R.drawable.ic_bowling_off, R.drawable.ic_bowling_on},
            {R.drawable.ic_inline_off, R.drawable.ic_inline_on},
            {R.drawable.ic_football_off, R.drawable.ic_football_on},
            {R.drawable.ic_martial_arts_off, R.drawable.ic_martial_arts_on}
    };

    private int[][] act_array = {
            {R.drawable.ic_walk_off, R.drawable.ic_walk_on},
            {R.drawable.ic_bike_off, R.drawable.ic_bike_on},
            {R.drawable.ic_drive_off, R.drawable.ic_drive_on},
            {R.drawable.ic_climbing_off, R.drawable.ic_climbing_on},
            {R.drawable.ic_fishing_off, R.drawable.ic_fishing_on},
            {R.drawable.ic_amusement_park_off, R.drawable.ic_amusement_park_on},
            {R.drawable.ic_travel_off, R.drawable.ic_travel_on},
            {R.drawable.ic_food_place_off, R.drawable.ic_food_place_on},
            {R.drawable.ic_service_off, R.drawable.ic_service_on}
    };

    private int[][] interested_array = {
            {R.drawable.ic_politics_society_off, R.drawable.ic_politics_society_on},
            {R.drawable.ic_realty_off, R.drawable.ic_realty_on},
            {R.drawable.ic_interior_off, R.drawable.ic_interior_on},
            {R.drawable.ic_car_off, R.drawable.ic_car_on},
            {R.drawable.ic_fit_diet_off, R.drawable.ic_fit_diet_on},
            {R.drawable.ic_fashion_beauty_off, R.drawable.ic_fashion_beauty_on},
            {R.drawable.ic_pet_off, R.drawable.ic_pet_on},
            {R.drawable.ic_foreign_language_off, R.drawable.ic_foreign_language_on},
            {R.drawable.ic_religion_off, R.drawable.ic_religion_on}
    };


    private int reRequest_getRate = 0;

    /**
     * Set from the heart_zero flag of each get_charm_rate_v2 response (false when absent). It
     * hides the tip in the unrated state and makes submitCharmRate send confirm flag 1.
     */
    boolean heartZero = false;

    /**
     * Profile JSON last passed to setLifeData, null until then. showVoteDialog returns early and
     * onCharmRateClicked does nothing while it is null.
     */
    private JSONObject view_info = null;

    /**
     * Builds the bottom customer-service banner from AppState.settingsJson. Every string in
     * text_cs1_bold_arr is bolded and colored inside the first title, while text_cs2_bold_arr
     * entries are only bolded in the second. org.json optString yields an empty string for missing
     * keys, so absent texts show as blank. With no settings loaded, the banner is hidden instead.
     */
    private void bindCustomerService(View include_bottom_cs) {
        JSONObject settingsJson = AppState.settingsJson;
        if (settingsJson != null) {
            String titleOne = settingsJson.optString("text_cs1");
            String titleTwo = settingsJson.optString("text_cs2");
            String btnTitle = settingsJson.optString("cs_btn_title");
            String titleOneHexColor = settingsJson.optString("text_cs1_bold_color");
            JSONArray arrOne = settingsJson.optJSONArray("text_cs1_bold_arr");
            JSONArray arrTwo = settingsJson.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder styledTextOne = new SpannableStringBuilder(titleOne);

            // For each listed fragment, the full title and the fragment are passed to the span
            // helpers so they can place the span inside styledTextOne. A null array leaves the
            // title unstyled.
            if (arrOne != null) {
                for (int i = 0; i < arrOne.length(); i++) {
                    String text = arrOne.optString(i);

                    AppUtils.setFontSpan(activity, styledTextOne, titleOne, text, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(styledTextOne, titleOne, text, titleOneHexColor);
                }
            }
            AnyTextView csTitleOne = (AnyTextView) include_bottom_cs.findViewById(R.id.ATV_cs_1);
            AnyTextView csTitleTwo = (AnyTextView) include_bottom_cs.findViewById(R.id.ATV_cs_2);
            AnyTextView csBtnTitle = (AnyTextView) include_bottom_cs.findViewById(R.id.ATV_cs_btn);
            RelativeLayout layout = (RelativeLayout) include_bottom_cs.findViewById(R.id.RL_bottom_cs);

            csTitleOne.setText(styledTextOne);

            SpannableStringBuilder styledTextTwo = new SpannableStringBuilder(titleTwo);
            // The second title gets bold spans only; no color is applied to it.
            if (arrTwo != null) {
                for (int i = 0; i < arrTwo.length(); i++) {
                    String text = arrTwo.optString(i);

                    AppUtils.setFontSpan(activity, styledTextTwo, titleTwo, text, AppUtils.fontStyleBold);
                }
            }
            csTitleTwo.setText(styledTextTwo);

            csBtnTitle.setText(btnTitle);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The tap carries "from" = 3 and requests page 39. It does nothing when the
                    // host activity is not a MainActivity.
                    bundle.putInt("from", 3);
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).navigateToPage(39, bundle);
                    }
                }
            });

            // The banner is made visible only on this branch, after all texts and the click
            // listener are set.
            include_bottom_cs.setVisibility(View.VISIBLE);
        } else if (include_bottom_cs != null) {
            include_bottom_cs.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one charm rating for the user whose user_no is in the parent fragment's arguments. On
     * success, the stars and score are updated locally, then refreshCharmRate(true) re-reads
     * server state and an optional upsell dialog is shown. Scores below 1 are rejected before any
     * request is built.
     */
    private void submitCharmRate(int rate) {

        // A rate of 0 or less only shows the please_input_charmtop alert; nothing is sent and no
        // loader appears.
        if (rate < 1) {
            DialogHelper helper = new DialogHelper();
            String message = getString(R.string.please_input_charmtop);
            helper.showAlert(getContext(), message);
            return;
        }

        Call<JsonObject> apiCall;
        int heartZeroConfirmFlag = 0;

        // heartZero comes from the last rate fetch; when set, the request carries flag 1 instead
        // of 0.
        if (heartZero) {

            heartZeroConfirmFlag = 1;
        }

        // Zeroing the shared timestamp makes the next refreshCharmRate pass its 200 ms throttle
        // even without force.
        UserInfo.startTimeMillis = 0;

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);

        // This exits before showLoading, so a missing parent leaves no loader on screen. The
        // timestamp reset above still applies.
        if (getParentFragment() == null) {
            return;
        }
        String cmd = "";
        // optBoolean gives false when from_search_result is absent, so cmd stays empty and only
        // search-result profiles send "PS".
        boolean isSearchResult = view_info.optBoolean("from_search_result");
        if (isSearchResult) {
            cmd = "PS";
        }
        int stepCnt = UserInfo.stepCount;
        int userNo = getParentFragment().getArguments().getInt("user_no");
        // Arguments are sent in this order: command name, shared step count, target user_no,
        // chosen rate, cmd, and the heart-zero flag.
        apiCall = apiService.rateUser("set_charm_rate_v2", stepCnt, userNo, rate, cmd, heartZeroConfirmFlag);
        showLoading();
        final int finalRate = rate;
        apiCall.enqueue(new ApiCallback(activity, "set_charm_rate_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                // The failure path calls the base handler and then resetDismissTimer; the stars
                // and score are left as they were.
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject resultJson) {
                super.onSuccess(resultJson);

                resetDismissTimer();

                // 전송 성공하면 평점이랑 별점 적용해준다.
                scoreText.setText(finalRate + "");
                // The local display is updated before the refresh returns. For example, a
                // submitted 8 shows "8" and 4 stars.
                ratingBar.setRating((float) finalRate / 2);
                // Shared progress counter, raised by exactly one per successful submission.
                UserInfo.progressStep = UserInfo.progressStep + 1;

                // 서버에 다시 요청해서 상태값을 갱신한다.
                refreshCharmRate(true);
                // 추가 과금 유도 다이얼로그
                JSONObject inducedLikeInfo = JsonUtils.getJsonObject(resultJson, "induce_like_info");
                // induce_like_info is optional. A dialog appears only when it exists and its
                // message, btn_01 and btn_02 are all non-empty.
                if(inducedLikeInfo != null){
                    String message = JsonUtils.getString(inducedLikeInfo, "message");
                    String confirm_title = JsonUtils.getString(inducedLikeInfo, "btn_01");
                    String decline_title = JsonUtils.getString(inducedLikeInfo, "btn_02");

                    // This return leaves only the success callback; the forced refresh has already
                    // been queued above.
                    if(TextValidator.isEmpty(message) || TextValidator.isEmpty(confirm_title) || TextValidator.isEmpty(decline_title)){
                        return;
                    }
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.setCloseListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.logDebug("which : " + which);
                            // Only which == 1 asks the parent ProfileFragment to reload its
                            // current tab. A failing cast or refresh is caught and printed so the
                            // dialog still closes.
                            if(which == 1){
                             try{
                                 ProfileFragment parentFragment = (ProfileFragment) getParentFragment();
                                 if(parentFragment != null){
                                     parentFragment.refreshCurrentTab();
                                 }
                             }catch (Exception e){
                                 e.printStackTrace();
                             }
                            }
                        }
                    });
                    // btn_02 is passed before btn_01. The buttons' position and the which value
                    // they report are decided by DialogHelper.
                    dialogHelper.showButtonAlert(ProfileLifeFragment.this.getActivity(), message, false, decline_title, confirm_title);
                }
            }

        });

    }

    /**
     * Throttled rate fetch. It requests when no timestamp is stored, when more than 200 ms have
     * passed, or when forced; otherwise it redraws from the cached Globals.session. For example, a
     * request at t=1000 followed by a non-forced call at t=1150 (150 ≤ 200) reuses the cache,
     * while a call at t=1250 sends a new request.
     */
    public void refreshCharmRate(boolean isForce) {
        // 저장된 시간이 없거나 200ms보다 오래됐거나 강제인 경우에만 요청한다.
        if (UserInfo.startTimeMillis == 0 || (System.currentTimeMillis() - UserInfo.startTimeMillis) > 200 || isForce) {

            // The timestamp is stamped before the parent check, so even a call that returns early
            // counts toward the 200 ms window.
            UserInfo.startTimeMillis = System.currentTimeMillis();
            if (getParentFragment() == null) {
                return;
            }
            int stepCount = UserInfo.stepCount;
            int userNo = getParentFragment().getArguments().getInt("user_no");

            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            // The is_today_some argument of the parent is sent as "Y" or "N".
            boolean isTodaySome = getParentFragment().getArguments().getBoolean("is_today_some");
            String todaySomeStr = isTodaySome ? "Y" : "N";
            Call<JsonObject> apiCall = apiService.getTodayState("get_charm_rate_v2", stepCount, userNo, todaySomeStr);
            apiCall.enqueue(new ApiCallback(activity, "get_charm_rate_v2") {
                @Override
                public void onSuccess(JSONObject resultJson) {
                    super.onSuccess(resultJson);

                    // heart_zero면 매력 팁을 숨긴다.
                    heartZero = resultJson.optBoolean("heart_zero", false);
                    // heartZero is assigned before this, so applyRateResult already sees the value
                    // from this same response.
                    ApiClient.ApiResult result = ApiClient.parseResult(resultJson);
                    // The parsed result is kept in the shared Globals.session; the throttled
                    // branch and the delayed retry in applyRateResult both read it from there.
                    Globals.session = result;
                    ProfileLifeFragment.forwardRateResult(ProfileLifeFragment.this, Globals.session);
                }
            });
        } else {
            // Within the throttle window the last stored result is redrawn; if none exists yet,
            // applyRateResult starts its retry loop.
            applyRateResult(Globals.session);
        }
    }

    /**
     * Draws the charm section from a parsed result. A null result is retried after 500 ms, code 0
     * draws the server values, code 4 draws the unrated state, and any other code leaves the views
     * unchanged.
     */
    private void applyRateResult(ApiClient.ApiResult res_code) {
        if (res_code == null) {
            // The retry re-reads Globals.session each time, so it keeps rescheduling itself every
            // 500 ms until a response has been stored.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProfileLifeFragment.forwardRateResult(ProfileLifeFragment.this, Globals.session);
                }
            }, 500);

        } else if (res_code.resultValue == 0) {
            try {
                // The response arrives asynchronously, so views are only touched while the
                // fragment is still attached.
                if (isAdded()) {
                    Log.i(TAG, "Life_result.res_data = " + res_code.resultJson.toString());
                    JSONObject resultJson = res_code.resultJson;
                    // 유료 멤버십에 따라 매력치를 보여주거나, 안보여주거나 선택한다.
                    if (UserInfo.isDateActive("your_charm_point_30_day") || UserInfo.isDateActive("our_charm_point_30_day")) {
                        String appealPoint = resultJson.getString("appeal_point");
                        charmRateLink.setText("매력지수 : ");
                        appealPointText.setText(appealPoint);
                    }
                    // 호감도 평가가 있는지 여부에 따라 보여주고 안보여주고 처리한다.
                    if (resultJson.has("rate") && JsonUtils.getString(resultJson, "have_rate").equals("Y")) {
                        // For example, rate 7 sets 3.5 stars and the score text "7", and the tip
                        // switches to charm_rate_tip3.
                        float rate = (float) resultJson.getInt("rate");
                        ratingBar.setRating(rate / 2);
                        scoreText.setText(resultJson.getInt("rate") + "");
                        charmTipText.setText(R.string.charm_rate_tip3);
                        charmTipText.setVisibility(View.VISIBLE);
                    } else {
                        // Unrated: zero stars and a question mark. The tip depends on heartZero
                        // and on the parent's strRate message.
                        ratingBar.setRating(0);
                        scoreText.setText(R.string.question_mark);
                        if (heartZero) {
                            charmTipText.setVisibility(View.GONE);
                        } else {
                            if (getParentFragment() != null) {
                                // strRate is split at fixed offsets: characters 0 to 11 and 17 to
                                // the end share one color, while 12 to 16 get the accent color. A
                                // 20-character message gives parts of 12, 5 and 3 characters. A
                                // null message leaves the tip as it was.
                                String randomMessage = ((ProfileFragment) getParentFragment()).strRate;
                                if (randomMessage != null) {
                                    // 12~17번째 글자만 강조색으로 표시한다.
                                    charmTipText.setText(AppUtils.createStyledText(randomMessage.substring(0, 12), 0,
                                            Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                                    charmTipText.append(AppUtils.createStyledText(randomMessage.substring(12, 17), 0,
                                            Color.parseColor("#fd5249"), (int) charmTipText.getTextSize()));
                                    charmTipText.append(AppUtils.createStyledText(randomMessage.substring(17, randomMessage.length()), 0,
                                            Color.parseColor("#393939"), (int) charmTipText.getTextSize()));

                                    charmTipText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (res_code.resultValue == 4) {
            // As in the code-0 branch, the views are only updated while the fragment is attached.
            if (isAdded()) {
                ratingBar.setRating(0);
                scoreText.setText(R.string.question_mark);
                if (heartZero) {
                    charmTipText.setVisibility(View.GONE);
                } else {
                    if (getParentFragment() != null) {
                        String randomMessage = ((ProfileFragment) getParentFragment()).strRate;
                        if (randomMessage != null) {
                            // 12~17번째 글자만 강조색으로 표시한다.
                            charmTipText.setText(AppUtils.createStyledText(randomMessage.substring(0, 12), 0,
                                    Color.parseColor("#393939"), (int) charmTipText.getTextSize()));
                            charmTipText.append(AppUtils.createStyledText(randomMessage.substring(12, 17), 0,
                                    Color.parseColor("#fd5249"), (int) charmTipText.getTextSize()));
                            charmTipText.append(AppUtils.createStyledText(randomMessage.substring(17, randomMessage.length()), 0,
                                    Color.parseColor("#393939"), (int) charmTipText.getTextSize()));

                            charmTipText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the tab from the parent ProfileFragment's profileJson and then runs a non-forced rate
     * refresh. It returns silently when there is no parent or profileJson is still null, leaving
     * the tab as inflated.
     */
    public void loadLifeData() {
        app = (SomeDayApp) getContext().getApplicationContext();
        Logger.logError("load LIfe");

        if (getParentFragment() == null) {
            return;
        }
        if (((ProfileFragment) getParentFragment()).profileJson == null) {
            return;
        }
        Logger.logError("Life isAdded : " + isAdded());
        // Both steps write into views, so they run only while the fragment is attached.
        if (isAdded()) {
            setLifeData(((ProfileFragment) getParentFragment()).profileJson);
            refreshCharmRate(false);
        }
    }

    /**
     * Parses the "life" string, with segments separated by ':' and items by ','. The first pass
     * finds common items and the second styles every tile. The life_etc entries then fill the
     * extra rows. A missing life or life_etc key throws JSONException and aborts the whole method.
     */
    public void setLifeData(JSONObject profile_info) {
        try {
            view_info = profile_info;
            // A value such as "1,0,2,...:0,0,1,...:..." gives segment i for category i and item j
            // within it.
            String input_life_data = profile_info.getString("life");
            JSONArray etc_data_array = profile_info.getJSONArray("life_etc");
            // The string-array resources follow the same category order as the segments, so item j
            // of segment i is named by entry j of res_id[i].
            int[] res_id = {
                    R.array.life_enjoy_see_type,
                    R.array.life_enjoy_play_type,
                    R.array.life_enjoy_sports_type,
                    R.array.life_enjoy_act_type,
                    R.array.life_enjoy_interested_type
            };
            // life 값은 콜론으로 카테고리를, 콤마로 카테고리 안의 항목별 값을 구분한다.
            boolean bool_match = false;
            // The matching pass runs only when there are at least two segments; a single segment
            // skips it and leaves layout_vs untouched.
            if (input_life_data.split(":").length > 1) {
                for (int i = 0; i < input_life_data.split(":").length; i++) {
                    String[] this_input_life_data = input_life_data.split(":")[i].split(",");
                    for (int j = 0; j < this_input_life_data.length; j++) {
                        // An item matches when its level is at least 1 and UserInfo.matrix[i][j]
                        // is positive. For example, "2" in segment 0 at position 3 with
                        // matrix[0][3] = 1 appends that film-category name and shows
                        // triangles1[3].
                        if ((Integer.parseInt(this_input_life_data[j]) >= 1) && (UserInfo.matrix[i][j] > 0)) {
                            // ", " is inserted only after text already present, giving "A, B, C".
                            // Text already in matchingContent stays, and new names are appended
                            // after it.
                            if (matchingContent.getText().length() > 0) {
                                matchingContent.append(", ");
                            }
                            matchingContent.append(this.getResources().getStringArray(res_id[i])[j]);
                            bool_match = true;

                            if (i == 0) {
                                triangles1[j].setVisibility(View.VISIBLE);
                            } else if (i == 1) {
                                triangles2[j].setVisibility(View.VISIBLE);
                            } else if (i == 2) {
                                triangles3[j].setVisibility(View.VISIBLE);
                            } else if (i == 3) {
                                triangles4[j].setVisibility(View.VISIBLE);
                            } else if (i == 4) {
                                triangles5[j].setVisibility(View.VISIBLE);
                            } else {
                                // Segments past the fifth have no arrow array and are only logged.
                                Log.i(TAG, "inconsistency...");
                            }
                        }
                    }
                }

                Log.i(TAG, "bool_match : " + bool_match);

                // bool_match stays false unless at least one item matched in the loop above.
                if (!bool_match) {
                    layout_vs.setVisibility(View.GONE);
                } else {
                    layout_vs.setVisibility(View.VISIBLE);
                }
            }

            // The styling pass runs for any segment count, including one. Segment i picks category
            // i's label, tile and icon table.
            for (int i = 0; i < input_life_data.split(":").length; i++) {
                Log.i(TAG, "life.length : " + input_life_data.split(":").length);
                String[] this_input_life_data = input_life_data.split(":")[i].split(",");  // 콜론으로 일단 구분
                for (int j = 0; j < this_input_life_data.length; j++) {
                    TextView this_category = null;
                    View this_view = null;
                    int[][] this_array = null;
                    switch (i) {
                        case 0:
                            this_category = category11[j];
                            this_view = layout11[j];
                            this_array = film_array;
                            break;
                        case 1:
                            this_category = category12[j];
                            this_view = layout12[j];
                            this_array = play_array;
                            break;
                        case 2:
                            this_category = category13[j];
                            this_view = layout13[j];
                            this_array = sports_array;
                            break;
                        case 3:
                            this_category = category14[j];
                            this_view = layout14[j];
                            this_array = act_array;
                            break;
                        case 4:
                            this_category = category15[j];
                            this_view = layout15[j];
                            this_array = interested_array;
                            break;
                    }

                    // Level 0 uses the off icon on a white tile, level 1 uses the on icon on the
                    // lighter tile, and any other value, such as 2, uses the on icon on the darker
                    // tile.
                    if (Integer.valueOf(this_input_life_data[j]) == 0) {
                        this_category.setTextColor(Color.parseColor("#12aeff"));
                        this_view.setBackgroundColor(Color.parseColor("#ffffff"));
                        this_category.setCompoundDrawablesWithIntrinsicBounds(0, this_array[j][0], 0, 0);
                    } else if (Integer.valueOf(this_input_life_data[j]) == 1) {
                        this_category.setTextColor(Color.parseColor("#ffffff"));
                        this_view.setBackgroundColor(Color.parseColor("#5ac7ff"));
                        this_category.setCompoundDrawablesWithIntrinsicBounds(0, this_array[j][1], 0, 0);
                    } else {
                        this_category.setTextColor(Color.parseColor("#ffffff"));
                        this_view.setBackgroundColor(Color.parseColor("#12aeff"));
                        this_category.setCompoundDrawablesWithIntrinsicBounds(0, this_array[j][1], 0, 0);
                    }
                    // The parsed level is stored after styling, in the array that matches segment
                    // i.
                    switch (i) {
                        case 0:
                            this.film_type[j] = Integer.valueOf(this_input_life_data[j]);
                            break;
                        case 1:
                            this.play_type[j] = Integer.valueOf(this_input_life_data[j]);
                            break;
                        case 2:
                            this.sports_type[j] = Integer.valueOf(this_input_life_data[j]);
                            break;
                        case 3:
                            this.act_type[j] = Integer.valueOf(this_input_life_data[j]);
                            break;
                        case 4:
                            this.interested_type[j] = Integer.valueOf(this_input_life_data[j]);
                            break;
                    }
                }
            }

            // 기타 입력 내용: 비어 있으면 해당 줄을 숨긴다.
            for (int i = 0; i < etc_data_array.length(); i++) {
                // life_etc entry i drives row i; rows with no matching entry keep their inflated
                // visibility.
                JSONObject this_obj = etc_data_array.getJSONObject(i);
                // Non-blank content is shown in its row, and blank content hides the row.
                if (!AppUtils.isBlank(this_obj.getString("content"))) {
                    layout_etcs[i].setVisibility(View.VISIBLE);
                    ettcs[i].setText(this_obj.getString("content"));
                } else {
                    layout_etcs[i].setVisibility(View.GONE);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Inflates the tab and binds every view by category and position. It then sets up the charm
     * link and loads data. loadLifeData must come after all binding because setLifeData and
     * applyRateResult write into these views. The customer-service banner is bound last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_life, container, false);

        super.initFragment(root, inflater, container);

        // layout_vs starts with the visibility given in the layout and is changed only by the
        // matching pass.
        layout_vs = (RelativeLayout) root.findViewById(R.id.rl_we);

        triangle = (ImageView) root.findViewById(R.id.iv_triangle);

        matchingContent = (TextView) root.findViewById(R.id.tv_matching_content);

        // Binding order is the contract with setLifeData: index j here must be row j of film_array
        // and item j of segment 0.
        layout11[0] = root.findViewById(R.id.rly_film);
        layout11[1] = root.findViewById(R.id.rly_theater);
        layout11[2] = root.findViewById(R.id.rly_musical);
        layout11[3] = root.findViewById(R.id.rly_concert);
        layout11[4] = root.findViewById(R.id.rly_tv_drama);
        layout11[5] = root.findViewById(R.id.rly_book);
        layout11[6] = root.findViewById(R.id.rly_webtoon);
        layout11[7] = root.findViewById(R.id.rly_art);
        layout11[8] = root.findViewById(R.id.rly_football_watch);

        category11[0] = (TextView) root.findViewById(R.id.tv_film);
        category11[1] = (TextView) root.findViewById(R.id.tv_theater);
        category11[2] = (TextView) root.findViewById(R.id.tv_musical);
        category11[3] = (TextView) root.findViewById(R.id.tv_concert);
        category11[4] = (TextView) root.findViewById(R.id.tv_tv_drama);
        category11[5] = (TextView) root.findViewById(R.id.tv_book);
        category11[6] = (TextView) root.findViewById(R.id.tv_webtoon);
        category11[7] = (TextView) root.findViewById(R.id.tv_art);
        category11[8] = (TextView) root.findViewById(R.id.tv_football_watch);

        triangles1[0] = (ImageView) root.findViewById(R.id.iv_triangle11);
        triangles1[1] = (ImageView) root.findViewById(R.id.iv_triangle12);
        triangles1[2] = (ImageView) root.findViewById(R.id.iv_triangle13);
        triangles1[3] = (ImageView) root.findViewById(R.id.iv_triangle14);
        triangles1[4] = (ImageView) root.findViewById(R.id.iv_triangle15);
        triangles1[5] = (ImageView) root.findViewById(R.id.iv_triangle16);
        triangles1[6] = (ImageView) root.findViewById(R.id.iv_triangle17);
        triangles1[7] = (ImageView) root.findViewById(R.id.iv_triangle18);
        triangles1[8] = (ImageView) root.findViewById(R.id.iv_triangle19);


        // Segment 1 tiles, in the order of play_array rows.
        layout12[0] = root.findViewById(R.id.rly_blog);
        layout12[1] = root.findViewById(R.id.rly_photo_shooting);
        layout12[2] = root.findViewById(R.id.rly_cook);
        layout12[3] = root.findViewById(R.id.rly_crafts_art);
        layout12[4] = root.findViewById(R.id.rly_inst_performance);
        layout12[5] = root.findViewById(R.id.rly_song);
        layout12[6] = root.findViewById(R.id.rly_dance);
        layout12[7] = root.findViewById(R.id.rly_game);
        layout12[8] = root.findViewById(R.id.rly_shopping);

        category12[0] = (TextView) root.findViewById(R.id.tv_blog);
        category12[1] = (TextView) root.findViewById(R.id.tv_photo_shooting);
        category12[2] = (TextView) root.findViewById(R.id.tv_cook);
        category12[3] = (TextView) root.findViewById(R.id.tv_crafts_art);
        category12[4] = (TextView) root.findViewById(R.id.tv_inst_performance);
        category12[5] = (TextView) root.findViewById(R.id.tv_song);
        category12[6] = (TextView) root.findViewById(R.id.tv_dance);
        category12[7] = (TextView) root.findViewById(R.id.tv_game);
        category12[8] = (TextView) root.findViewById(R.id.tv_shopping);

        triangles2[0] = (ImageView) root.findViewById(R.id.iv_triangle21);
        triangles2[1] = (ImageView) root.findViewById(R.id.iv_triangle22);
        triangles2[2] = (ImageView) root.findViewById(R.id.iv_triangle23);
        triangles2[3] = (ImageView) root.findViewById(R.id.iv_triangle24);
        triangles2[4] = (ImageView) root.findViewById(R.id.iv_triangle25);
        triangles2[5] = (ImageView) root.findViewById(R.id.iv_triangle26);
        triangles2[6] = (ImageView) root.findViewById(R.id.iv_triangle27);
        triangles2[7] = (ImageView) root.findViewById(R.id.iv_triangle28);
        triangles2[8] = (ImageView) root.findViewById(R.id.iv_triangle29);


        // Segment 2 tiles, in the order of sports_array rows.
        layout13[0] = root.findViewById(R.id.rly_health);
        layout13[1] = root.findViewById(R.id.rly_jogging);
        layout13[2] = root.findViewById(R.id.rly_swim);
        layout13[3] = root.findViewById(R.id.rly_skis);
        layout13[4] = root.findViewById(R.id.rly_golf);
        layout13[5] = root.findViewById(R.id.rly_bowling);
        layout13[6] = root.findViewById(R.id.rly_inline);
        layout13[7] = root.findViewById(R.id.rly_football);
        layout13[8] = root.findViewById(R.id.rly_martial_arts);

        category13[0] = (TextView) root.findViewById(R.id.tv_health);
        category13[1] = (TextView) root.findViewById(R.id.tv_jogging);
        category13[2] = (TextView) root.findViewById(R.id.tv_swim);
        category13[3] = (TextView) root.findViewById(R.id.tv_skis);
        category13[4] = (TextView) root.findViewById(R.id.tv_golf);
        category13[5] = (TextView) root.findViewById(R.id.tv_bowling);
        category13[6] = (TextView) root.findViewById(R.id.tv_inline);
        category13[7] = (TextView) root.findViewById(R.id.tv_football);
        category13[8] = (TextView) root.findViewById(R.id.tv_martial_arts);

        triangles3[0] = (ImageView) root.findViewById(R.id.iv_triangle31);
        triangles3[1] = (ImageView) root.findViewById(R.id.iv_triangle32);
        triangles3[2] = (ImageView) root.findViewById(R.id.iv_triangle33);
        triangles3[3] = (ImageView) root.findViewById(R.id.iv_triangle34);
        triangles3[4] = (ImageView) root.findViewById(R.id.iv_triangle35);
        triangles3[5] = (ImageView) root.findViewById(R.id.iv_triangle36);
        triangles3[6] = (ImageView) root.findViewById(R.id.iv_triangle37);
        triangles3[7] = (ImageView) root.findViewById(R.id.iv_triangle38);
        triangles3[8] = (ImageView) root.findViewById(R.id.iv_triangle39);


        // Segment 3 tiles, in the order of act_array rows.
        layout14[0] = root.findViewById(R.id.rly_walk);
        layout14[1] = root.findViewById(R.id.rly_bike);
        layout14[2] = root.findViewById(R.id.rly_drive);
        layout14[3] = root.findViewById(R.id.rly_climbing);
        layout14[4] = root.findViewById(R.id.rly_fishing);
        layout14[5] = root.findViewById(R.id.rly_park);
        layout14[6] = root.findViewById(R.id.rly_travel);
        layout14[7] = root.findViewById(R.id.rly_food_place);
        layout14[8] = root.findViewById(R.id.rly_service);

        category14[0] = (TextView) root.findViewById(R.id.tv_walk);
        category14[1] = (TextView) root.findViewById(R.id.tv_bike);
        category14[2] = (TextView) root.findViewById(R.id.tv_drive);
        category14[3] = (TextView) root.findViewById(R.id.tv_climbing);
        category14[4] = (TextView) root.findViewById(R.id.tv_fishing);
        category14[5] = (TextView) root.findViewById(R.id.tv_park);
        category14[6] = (TextView) root.findViewById(R.id.tv_travel);
        category14[7] = (TextView) root.findViewById(R.id.tv_food_place);
        category14[8] = (TextView) root.findViewById(R.id.tv_service);

        triangles4[0] = (ImageView) root.findViewById(R.id.iv_triangle41);
        triangles4[1] = (ImageView) root.findViewById(R.id.iv_triangle42);
        triangles4[2] = (ImageView) root.findViewById(R.id.iv_triangle43);
        triangles4[3] = (ImageView) root.findViewById(R.id.iv_triangle44);
        triangles4[4] = (ImageView) root.findViewById(R.id.iv_triangle45);
        triangles4[5] = (ImageView) root.findViewById(R.id.iv_triangle46);
        triangles4[6] = (ImageView) root.findViewById(R.id.iv_triangle47);
        triangles4[7] = (ImageView) root.findViewById(R.id.iv_triangle48);
        triangles4[8] = (ImageView) root.findViewById(R.id.iv_triangle49);


        // Segment 4 tiles, in the order of interested_array rows; its arrows and labels follow
        // below in the same index order.
        layout15[0] = root.findViewById(R.id.rly_politics);
        layout15[1] = root.findViewById(R.id.rly_realty);
        layout15[2] = root.findViewById(R.id.rly_interior);
        layout15[3] = root.findViewById(R.id.rly_car);
        layout15[4] = root.findViewById(R.id.rly_fit_diet);
        layout15[5] = root.findViewById(R.id.rly_fashion_beauty);
        layout15[6] = root.findViewById(R.id.rly_pet);
        layout15[7] = root.findViewById(R.id.rly_language);
        layout15[8] = root.findViewById(R.id.rly_religion);

        triangles5[0] = (ImageView) root.findViewById(R.id.iv_triangle51);
        triangles5[1] = (ImageView) root.findViewById(R.id.iv_triangle52);
        triangles5[2] = (ImageView) root.findViewById(R.id.iv_triangle53);
        triangles5[3] = (ImageView) root.findViewById(R.id.iv_triangle54);
        triangles5[4] = (ImageView) root.findViewById(R.id.iv_triangle55);
        triangles5[5] = (ImageView) root.findViewById(R.id.iv_triangle56);
        triangles5[6] = (ImageView) root.findViewById(R.id.iv_triangle57);
        triangles5[7] = (ImageView) root.findViewById(R.id.iv_triangle58);
        triangles5[8] = (ImageView) root.findViewById(R.id.iv_triangle59);

        category15[0] = (TextView) root.findViewById(R.id.tv_politics);
        category15[1] = (TextView) root.findViewById(R.id.tv_realty);
        category15[2] = (TextView) root.findViewById(R.id.tv_interior);
        category15[3] = (TextView) root.findViewById(R.id.tv_car);
        category15[4] = (TextView) root.findViewById(R.id.tv_fit_diet);
        category15[5] = (TextView) root.findViewById(R.id.tv_fashion_beauty);
        category15[6] = (TextView) root.findViewById(R.id.tv_pet);
        category15[7] = (TextView) root.findViewById(R.id.tv_language);
        category15[8] = (TextView) root.findViewById(R.id.tv_religion);

        // Extra-input rows and their texts are paired by index 0 to 4 with entries of life_etc.
        layout_etcs[0] = (LinearLayout) root.findViewById(R.id.layout_etc1);
        layout_etcs[1] = (LinearLayout) root.findViewById(R.id.layout_etc2);
        layout_etcs[2] = (LinearLayout) root.findViewById(R.id.layout_etc3);
        layout_etcs[3] = (LinearLayout) root.findViewById(R.id.layout_etc4);
        layout_etcs[4] = (LinearLayout) root.findViewById(R.id.layout_etc5);

        ettcs[0] = (TextView) root.findViewById(R.id.et_etc1_fragmentprofilelife);
        ettcs[1] = (TextView) root.findViewById(R.id.et_etc2_fragmentprofilelife);
        ettcs[2] = (TextView) root.findViewById(R.id.et_etc3_fragmentprofilelife);
        ettcs[3] = (TextView) root.findViewById(R.id.et_etc4_fragmentprofilelife);
        ettcs[4] = (TextView) root.findViewById(R.id.et_etc5_fragmentprofilelife);


        charmRateLink = root.findViewById(R.id.tv_charm_rate);
        appealPointText = root.findViewById(R.id.tv_charm_rate_2);
        // Cleared so no appeal value shows until a member's data arrives.
        appealPointText.setText("");
        // The Android setOnClickListener call makes the view clickable, so the member branch below
        // must come after it to turn clicking off again.
        charmRateLink.setOnClickListener(this);
        if (UserInfo.isDateActive("your_charm_point_30_day") || UserInfo.isDateActive("our_charm_point_30_day")) {
            charmRateLink.setClickable(false);
        } else {
            String message = getString(R.string.charm_rate_view);
            // Non-members see the whole charm_rate_view text underlined as a link; the tap is
            // handled by onCharmRateClicked.
            SpannableStringBuilder title = AppUtils.createStyledText(message.substring(0, message.length()), 0,
                    -1, (int) charmRateLink.getTextSize());
            title.setSpan(new UnderlineSpan(), 0, message.length(), 0);
            charmRateLink.setText(title);
            charmRateLink.setClickable(true);
        }
        ratingBar = root.findViewById(R.id.rb_charm_rate);
        scoreText = root.findViewById(R.id.tv_score);
        charmTipText = root.findViewById(R.id.tv_charm_tip);
        // Tapping the rating row opens the vote flow in showVoteDialog.
        root.findViewById(R.id.lly_charm_rate).setOnClickListener(this);

        Logger.logError("OnCreate LIfe");
        screenName = "ProfileLifeFragment";
        // The life data and the first rate refresh load here, after every view above has been
        // bound.
        loadLifeData();

        LinearLayout bottomLayout = (LinearLayout) root.findViewById(R.id.include_bottom_cs);

        // The banner binds after the data load and stays hidden when no settings are available.
        bindCustomerService(bottomLayout);

        return root;
    }

    /**
     * Opens the rating flow only for a loaded profile that has no stars yet. Profiles that are
     * neither today-some nor from a search result get an error alert instead. is_today_some is
     * read from view_info here, unlike refreshCharmRate, which reads the fragment argument. A
     * missing key throws, so nothing is shown.
     */
    private void showVoteDialog() {
        if (view_info == null) {
            return;
        }
        // Any rating above 0 is treated as already voted, so the dialog does not open again.
        if (ratingBar.getRating() > 0) {
            return;
        }

        try {
            boolean isTodaySome = view_info.getBoolean("is_today_some");
            boolean isSearchResult = view_info.optBoolean("from_search_result");
            if (!isTodaySome && !isSearchResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                // The confirm button only closes this alert, and the alert cannot be cancelled by
                // other means.
                builder.setMessage(R.string.charm_rate_vote_error_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setCancelable(false).show();
            } else {
                new RateEvaluateDialog(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.tv_confirm) {
                            // The chosen score arrives as the view's tag, a decimal string parsed
                            // to int and passed to submitCharmRate.
                            String value = (String) v.getTag();
                            submitCharmRate(Integer.valueOf(value));
                            // The tip switches at once, whether or not submitCharmRate goes on to
                            // send a request.
                            charmTipText.setText(R.string.charm_rate_tip3);
                            charmTipText.setVisibility(View.VISIBLE);
                        }
                    }
                }).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Members see the appeal point read from the parent's profileJson, not from the rate response,
     * plus the rated tip; this needs view_info to be loaded. Non-members get a purchase prompt
     * whose confirm button asks MainActivity for page 5.
     */
    private void onCharmRateClicked() {
        if (UserInfo.isDateActive("your_charm_point_30_day") || UserInfo.isDateActive("our_charm_point_30_day")) {
            if (!(view_info == null)) {
                try {
                    if (getParentFragment() != null) {
                        // A missing appeal_point throws JSONException, which is printed, and the
                        // link, value and tip stay unchanged.
                        String appealPointValue = ((ProfileFragment) getParentFragment()).profileJson.getString("appeal_point");
                        charmRateLink.setText("매력지수 : ");
                        appealPointText.setText(appealPointValue);
                        charmTipText.setText(R.string.charm_rate_tip3);
                        charmTipText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 유료 멤버쉽이 아닐 경우 유료 멤버쉽 구매를 유도한다.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // Cancel only closes the prompt, and the prompt cannot be dismissed by tapping outside
            // it.
            builder.setMessage(R.string.please_buy_charm_rate_view_item).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    ((MainActivity) getContext()).navigateToPage(5, null);
                }
            }).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
        }
    }

    /**
     * Handles the two views given this listener in onCreateView: the rating row opens the vote
     * flow and the charm link opens the appeal point or the purchase prompt.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_charm_rate:
                showVoteDialog();
                break;
            case R.id.tv_charm_rate:
                onCharmRateClicked();
                break;
        }
    }

    /**
     * Package-level entry to the private applyRateResult. The rate callbacks and the delayed retry
     * use it to redraw this instance.
     */
    static void forwardRateResult(ProfileLifeFragment dialog, ApiClient.ApiResult res_code) {
        dialog.applyRateResult(res_code);
    }

    /**
     * Gives code in the same package the private star bar of an instance.
     */
    static ColoredRatingBar getRatingBar(ProfileLifeFragment dialog) {
        return dialog.ratingBar;
    }

    /**
     * Gives code in the same package the private score text of an instance.
     */
    static TextView getScoreText(ProfileLifeFragment dialog) {
        return dialog.scoreText;
    }

    /**
     * Gives code in the same package the private tip text of an instance.
     */
    static TextView getCharmTipText(ProfileLifeFragment dialog) {
        return dialog.charmTipText;
    }

    /**
     * Package-level entry to submitCharmRate, with the same checks: a rate below 1 only shows an
     * alert.
     */
    static void submitRate(ProfileLifeFragment dialog, int rate) {
        dialog.submitCharmRate(rate);
    }

}
