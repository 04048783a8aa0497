/*
 * Shows the user's charm-rate screen. After the views are bound, a user_detail request refreshes
 * UserInfo.scoreValue, and whether that request fails or succeeds, a getUserCharmRate request
 * follows. Its JSON fills a rating text and star bar, two top-percent texts, sex and age averages,
 * and five score-bucket percentages with weighted bars. Two tabs change the sexCode sent with that
 * request and reload it, so sexCode and selectedTab are the state they share. When the returned
 * rating is "?" and scoreValue is positive, a dialog offers a move to page 5, gated on scoreValue.
 * A support banner built from AppState.settingsJson is shown or hidden when the view is created.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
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

import java.util.Locale;

import retrofit2.Call;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own tab and modify-button clicks through onClick, which initViews registers for
 * three buttons.
 */
public class CharmRateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Index 0 and 1 match tab 0 and tab 1 in selectTab: the selected tab's title turns red and its
     * underline shows, while the other title is grayed and its underline is removed from layout.
     */
    private TextView[] tabTitles = new TextView[2];
    private ImageView[] tabLines = new ImageView[2];

    private TextView ratingText;
    private TextView allAgeText, sexAvgText;
    private TextView ageRateText, ageAvgText, ratePerText, favRateText;
    private ColoredRatingBar ratingBar;

    private TextView[] scoreLabels = new TextView[5];       // 점수 범위 텍스트
    private TextView[] percentTexts = new TextView[5];      // 퍼센트 텍스트
    private ImageView[] percentLines = new ImageView[5];    // 퍼센트 라인


    // 뷰 ID 배열
    private int[] scoreIds = {
            R.id.tv_score1, R.id.tv_score2, R.id.tv_score3, R.id.tv_score4, R.id.tv_score5
    };
    /**
     * Each id array is read by the same index in the initViews loop, so entry i of scoreIds,
     * percentIds and percentLineIds must name the views of bucket i; all three must keep five
     * entries to match the five-slot view arrays.
     */
    private int[] percentIds = {
            R.id.tv_percent1, R.id.tv_percent2, R.id.tv_percent3, R.id.tv_percent4, R.id.tv_percent5
    };
    private int[] percentLineIds = {
            R.id.iv_percent_line1, R.id.iv_percent_line2, R.id.iv_percent_line3,
            R.id.iv_percent_line4, R.id.iv_percent_line5
    };

    /**
     * Starts at -1 so that the first selectTab call, for either tab, is never skipped by the
     * same-tab check.
     */
    private int selectedTab = -1;

    /**
     * Sent as the last argument of getUserCharmRate: "M" for tab 0 and an empty string for tab 1.
     * The first load, started from loadUserDetail, runs before any tab is picked and so uses "M".
     */
    private String sexCode = "M";

    /**
     * Requests the charm-rate data for the current sexCode and writes the JSON fields into the
     * bound views. Every getString on the response runs before any view changes, so a missing key
     * (JSONException) leaves all views as they were.
     */
    private void loadCharmRate() {
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .getUserCharmRate("getUserCharmRate", UserInfo.stepCount, sexCode);
        showLoading();
        // Each override calls the ApiCallback base method first and then resetDismissTimer.
        call.enqueue(new ApiCallback(activity, "getUserCharmRate") {
            @Override
            public void onFailure(Call call, Throwable t) {
                // On failure the views keep their previous content.
                super.onFailure(call, t);
                resetDismissTimer();
            }
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                try {
                    // Every value is read as a string, so numbers arrive as text; the rating and
                    // the five bucket values are also checked for "?".
                    String strRating = jsonObject.getString("charmrate");
                    String strRatePer = jsonObject.getString("rate_per");
                    String sexAvg = jsonObject.getString("sexavg");
                    String ageAvg = jsonObject.getString("ageavg");

                    String sex = jsonObject.getString("sex");
                    String ageRate = jsonObject.getString("agerate");
                    String ageType = jsonObject.getString("agetype");
                    // agetype "1", "2" and any other value become the early, middle and late
                    // labels used in the age-rate string below, so an unknown value also falls to
                    // the late label.
                    if ("1".equals(ageType)) {
                        ageType = "초반";
                    } else if ("2".equals(ageType)) {
                        ageType = "중반";
                    } else {
                        ageType = "후반";
                    }

                    String favRate = jsonObject.getString("favrate");

                    String strPer1 = jsonObject.getString("cp1");
                    String strPer2 = jsonObject.getString("cp2");
                    String strPer3 = jsonObject.getString("cp3");
                    String strPer4 = jsonObject.getString("cp4");
                    String strPer5 = jsonObject.getString("cp5");

                    float fRating = 0;
                    // Only a rating of exactly "0" is shown as "00.0"; any other string, "?"
                    // included, is shown as sent.
                    if ("0".equals(strRating)) {
                        ratingText.setText("00.0");
                    } else {
                        ratingText.setText(strRating);
                    }

                    // Converts the score to the star bar's scale by rounding to a whole number and
                    // halving, which gives half-star steps: "7.6" rounds to 8 and gives 4.0, and
                    // "7.2" rounds to 7 and gives 3.5.
                    if (!"?".equals(strRating)) {
                        int nRatingRoundIndex = Math.round(Float.parseFloat(strRating));
                        fRating = (float) nRatingRoundIndex / 2;
                        // Formats to one decimal and parses back; the comma removal drops any
                        // separator the format might insert before Float.parseFloat reads it.
                        String fStrRating = String.format(Locale.KOREA, "%.1f", fRating);
                        fStrRating = fStrRating.replaceAll(",", "");
                        fRating = Float.parseFloat(fStrRating);
                    }
                    // A "?" rating leaves the star bar at 0 and, when scoreValue is positive,
                    // opens the purchase dialog.
                    if ("?".equals(strRating)) {
                        if (UserInfo.scoreValue > 0) {
                            showPurchaseDialog();
                        }
                    }

                    ratingBar.setRating(fRating);

                    // Only the exact text "100.0" is shortened to "100"; other values such as
                    // "12.5" go into top_level_2 unchanged.
                    if ("100.0".equals(strRatePer)) {
                        strRatePer = "100";
                    }
                    // The overall top percent here and favrate below share the top_level_2 format
                    // string.
                    ratePerText.setText(String.format(getString(R.string.top_level_2), strRatePer));

                    Resources resources = getResources();
                    // sex "1" selects the man strings; any other value, empty included, selects
                    // the woman strings. Both branches fill the same four views, and the two
                    // averages use the same format.
                    if ("1".equals(sex)) {
                        ageRate = String.format(resources.getString(R.string.charm_age_man_rate), ageRate, ageType);

                        allAgeText.setText(String.format(getString(R.string.charm_man_all_age)));
                        sexAvgText.setText(String.format(getString(R.string.charm_percent_string), sexAvg));
                        ageRateText.setText(ageRate);
                        ageAvgText.setText(String.format(getString(R.string.charm_percent_string), ageAvg));
                    } else {
                        ageRate = String.format(resources.getString(R.string.charm_age_woman_rate), ageRate, ageType);

                        allAgeText.setText(String.format(getString(R.string.charm_woman_all_age)));
                        sexAvgText.setText(String.format(getString(R.string.charm_percent_string), sexAvg));
                        ageRateText.setText(ageRate);
                        ageAvgText.setText(String.format(getString(R.string.charm_percent_string), ageAvg));
                    }

                    // The five bucket values fill the texts in order, cp1 beside the "1~2점" label
                    // through cp5 beside "9~10점".
                    percentTexts[0].setText(String.format(getString(R.string.charm_percent), strPer1));
                    percentTexts[1].setText(String.format(getString(R.string.charm_percent), strPer2));
                    percentTexts[2].setText(String.format(getString(R.string.charm_percent), strPer3));
                    percentTexts[3].setText(String.format(getString(R.string.charm_percent), strPer4));
                    percentTexts[4].setText(String.format(getString(R.string.charm_percent), strPer5));

                    favRateText.setText(String.format(getString(R.string.top_level_2), favRate));

                    // Each bar's share of its row is its LinearLayout weight, set to the bucket's
                    // integer percentage: cp1 "30" gives weight 30. A "?" value leaves the weight
                    // from the layout or from an earlier load.
                    LinearLayout.LayoutParams params1_1 = (LinearLayout.LayoutParams) percentLines[0].getLayoutParams();
                    if (!"?".equals(strPer1)) {
                        params1_1.weight = Integer.parseInt(strPer1);
                        percentLines[0].setLayoutParams(params1_1);
                    }

                    LinearLayout.LayoutParams params1_2 = (LinearLayout.LayoutParams) percentLines[1].getLayoutParams();
                    if (!"?".equals(strPer2)) {
                        params1_2.weight = Integer.parseInt(strPer2);
                        percentLines[1].setLayoutParams(params1_2);
                    }

                    LinearLayout.LayoutParams params2_1 = (LinearLayout.LayoutParams) percentLines[2].getLayoutParams();
                    if (!"?".equals(strPer3)) {
                        params2_1.weight = Integer.parseInt(strPer3);
                        percentLines[2].setLayoutParams(params2_1);
                    }

                    LinearLayout.LayoutParams params2_2 = (LinearLayout.LayoutParams) percentLines[3].getLayoutParams();
                    if (!"?".equals(strPer4)) {
                        params2_2.weight = Integer.parseInt(strPer4);
                        percentLines[3].setLayoutParams(params2_2);
                    }

                    LinearLayout.LayoutParams params3_1 = (LinearLayout.LayoutParams) percentLines[4].getLayoutParams();
                    if (!"?".equals(strPer5)) {
                        params3_1.weight = Integer.parseInt(strPer5);
                        percentLines[4].setLayoutParams(params3_1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores position in the inherited field directly, so it is not in the argument bundle.
     */
    public static CharmRateFragment newInstance(int position, Bundle bundle) {
        CharmRateFragment myFragment = new CharmRateFragment();
        myFragment.setArguments(bundle);
        myFragment.position = position;
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container, because the fragment framework adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_charm_rate, container, false);
        super.initFragment(rootView, inflater, container);

        super.setTitle(super.getString(R.string.charm_rate));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // While AppState.isPaused is set, the root gets 50 dp of bottom padding, converted to
        // pixels for this activity.
        if (AppState.isPaused) {
            View LL_root = rootView.findViewById(R.id.LL_root);
            int bottomPadding = ScreenUtils.dpToPx(activity, 50.0F);
            LL_root.setPadding(0, 0, 0, bottomPadding);
        }

        // The banner is shown or hidden depending on whether AppState.settingsJson is present.
        LinearLayout includeCsUp = rootView.findViewById(R.id.include_cs_below);
        setupCsBanner(includeCsUp);

        return rootView;
    }

    @Override
    public void initViews(View rootView) {
        tabTitles[0] = rootView.findViewById(R.id.tv_tab1);
        tabTitles[1] = rootView.findViewById(R.id.tv_tab2);

        tabLines[0] = rootView.findViewById(R.id.iv_tab1_line);
        tabLines[1] = rootView.findViewById(R.id.iv_tab2_line);

        ratingText = rootView.findViewById(R.id.tv_rating);
        allAgeText = rootView.findViewById(R.id.tv_rating2);
        sexAvgText = rootView.findViewById(R.id.tv_rating2_1);
        ageRateText = rootView.findViewById(R.id.tv_rating3);
        ageAvgText = rootView.findViewById(R.id.tv_rating3_1);

        ratingBar = rootView.findViewById(R.id.rb_rating);

        ratePerText = rootView.findViewById(R.id.tv_top_percent1);
        favRateText = rootView.findViewById(R.id.tv_top_percent2);

        // Labels the five score buckets in steps of two points: i = 0 gives "1~2점" and i = 4 gives
        // "9~10점".
        for (int i = 0; i < scoreIds.length; i++) {
            scoreLabels[i] = rootView.findViewById(scoreIds[i]);
            scoreLabels[i].setText((i * 2 + 1) + "~" + (i * 2 + 2) + "점");

            percentTexts[i] = rootView.findViewById(percentIds[i]);
            percentLines[i] = rootView.findViewById(percentLineIds[i]);
        }

        rootView.findViewById(R.id.ib_tab1).setOnClickListener(this);
        rootView.findViewById(R.id.ib_tab2).setOnClickListener(this);
        rootView.findViewById(R.id.ib_modify).setOnClickListener(this);

        loadUserDetail();
    }

    @Override
    public void onClick(View v) {
        // ib_tab1 and ib_tab2 switch tabs; ib_modify leaves the screen the same way the back key
        // does.
        switch (v.getId()) {
            case R.id.ib_tab1:
                selectTab(0);
                break;
            case R.id.ib_tab2:
                selectTab(1);
                break;
            case R.id.ib_modify:
                goBack2();
                break;
        }
    }

    /**
     * If the fragment has no activity, getActivity returns null and the resulting exception is
     * swallowed, so the tap does nothing.
     */
    private void goBack2() {
        try {
            getActivity().onBackPressed();
        } catch (Exception ex) {
        }
    }

    private void selectTab(int tabIndex) {
        // Tapping the tab already shown makes no request.
        if (selectedTab == tabIndex) return;
        selectedTab = tabIndex;

        for (int i = 0; i < tabTitles.length; i++) {
            if (i == tabIndex) {
                tabTitles[i].setTextColor(Color.parseColor("#ff1e1d"));
                tabLines[i].setVisibility(View.VISIBLE);
            } else {
                tabTitles[i].setTextColor(Color.parseColor("#a0a0a0"));
                tabLines[i].setVisibility(View.GONE);
            }
        }

        // The new sexCode is read by the reload that follows: tab 0 sends "M" and tab 1 sends an
        // empty string.
        if (selectedTab == 0) {
            sexCode = "M";
        } else {
            sexCode = "";
        }

        loadCharmRate();
    }

    /**
     * Fills and shows the support banner from AppState.settingsJson, or hides it when there are no
     * settings. Missing keys read as empty strings through optString.
     */
    private void setupCsBanner(View includeCsUp) {
        JSONObject configData = AppState.settingsJson;

        if (configData != null) {
            String textCs1 = configData.optString("text_cs1");
            String textCs2 = configData.optString("text_cs2");
            String btnTitle = configData.optString("cs_btn_title");
            String boldColor = configData.optString("text_cs1_bold_color");

            JSONArray textCs1BoldArr = configData.optJSONArray("text_cs1_bold_arr");
            JSONArray textCs2BoldArr = configData.optJSONArray("text_cs2_bold_arr");

            // Each phrase listed in text_cs1_bold_arr gets a bold font span and a color span in
            // text_cs1_bold_color, with AppUtils finding the phrase in textCs1.
            SpannableStringBuilder builderCs1 = new SpannableStringBuilder(textCs1);
            if (textCs1BoldArr != null) {
                for (int i = 0; i < textCs1BoldArr.length(); i++) {
                    String boldText = textCs1BoldArr.optString(i);
                    AppUtils.setFontSpan(activity, builderCs1, textCs1, boldText, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(builderCs1, textCs1, boldText, boldColor);
                }
            }

            AnyTextView atv_cs_1 = includeCsUp.findViewById(R.id.ATV_cs_1);
            AnyTextView atv_cs_2 = includeCsUp.findViewById(R.id.ATV_cs_2);
            AnyTextView atv_cs_btn = includeCsUp.findViewById(R.id.ATV_cs_btn);

            RelativeLayout rl_bottom_cs = includeCsUp.findViewById(R.id.RL_bottom_cs);

            atv_cs_1.setText(builderCs1);

            // The second line gets bold spans only, with no color span.
            SpannableStringBuilder builderCs2 = new SpannableStringBuilder(textCs2);
            if (textCs2BoldArr != null) {
                for (int i = 0; i < textCs2BoldArr.length(); i++) {
                    String boldText = textCs2BoldArr.optString(i);
                    AppUtils.setFontSpan(activity, builderCs2, textCs2, boldText, AppUtils.fontStyleBold);
                }
            }
            atv_cs_2.setText(builderCs2);

            atv_cs_btn.setText(btnTitle);
            // The tap opens page 39 with "from" set to 23 only when the host is a MainActivity;
            // under any other activity it does nothing.
            rl_bottom_cs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 23);
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).navigateToPage(39, bundle);
                    }
                }
            });
            includeCsUp.setVisibility(View.VISIBLE);
        } else if (includeCsUp != null) {
            includeCsUp.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must pick confirm or cancel. Confirm
     * reads UserInfo.scoreValue at tap time, not at the time the dialog opened.
     */
    private void showPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.charm_buy_item);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // scoreValue 0, 1 and 6 show the profile-approval message, and 3 and 4 show their
                // own messages. Any other value opens page 5 with no bundle.
                if (UserInfo.scoreValue == 0 || UserInfo.scoreValue == 1 || UserInfo.scoreValue == 6) {//프로필 승인 전
                    AppUtils.showAlertRes(getContext(), R.string.can_use_store_after_profile_approval);
                } else if (UserInfo.scoreValue == 3) {//홀딩
                    AppUtils.showAlert(getContext(), "홀딩 상태에서는 이용하실 수 없습니다.");
                } else if (UserInfo.scoreValue == 4) {//이용정지
                    AppUtils.showAlert(getContext(), "이용정지 상태에서는 이용하실 수 없습니다.");
                } else {
                    MainActivity subMain = (MainActivity) getActivity();
                    subMain.navigateToPage(5, null);
                }
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Refreshes UserInfo.scoreValue, then always goes on to load the charm rate, whether the call
     * fails or succeeds.
     */
    private void loadUserDetail() {
        // Its showLoading and the one in loadCharmRate run one after the other, because
        // loadCharmRate is only called from this request's callbacks.
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).getScreenData("user_detail", UserInfo.stepCount, 0);
        showLoading();
        call.enqueue(new ApiCallback(activity, "user_detail") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
                loadCharmRate();
            }
            @Override


            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                try {
                    // f_join_state is read from the nested data object and parsed as an int. A
                    // missing key or a non-numeric value leaves scoreValue as it was, and the
                    // charm-rate load still runs.
                    Log.i("SomeDay", "result.res_data.getString(f_join_state) = " + jsonObject.getJSONObject("data").getString("f_join_state"));
                    UserInfo.scoreValue = Integer.parseInt(jsonObject.getJSONObject("data").getString("f_join_state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException ignored) {
                }
                loadCharmRate();
            }
        });
    }
}
