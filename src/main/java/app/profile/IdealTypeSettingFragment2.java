/*
 * Shows and edits the user's ideal-type conditions. Values are loaded from the server into static
 * UserInfo fields, and refreshSummaryTexts turns those fields into one summary line per condition.
 * Tapping a row opens an editor page for that category through MainActivity.navigateToPage. The
 * priority button and the item-info dialog both ask the server, through checkItemAvailability,
 * whether the user holds the "ideal_type_setting_30_day" item, and they route to the priority page
 * or the store depending on the answer. An info panel is shown only while that item is available,
 * and it is re-checked on every resume.
 */
package app.profile;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.ScreenUtils;
import app.util.UserInfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;

import span.CustomTypefaceSpan;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;

import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

import ui.dialog.DialogClickListener;

/**
 * Fragment for the second ideal-type settings screen; it handles clicks for each condition row and
 * the region button itself.
 */
public class IdealTypeSettingFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * position is assigned directly rather than through the arguments Bundle; it is later sent as
     * "from" when navigating away, so callers must pass the page index this fragment occupies.
     */
    public static IdealTypeSettingFragment2 newInstance(int position, Bundle extras) {
        IdealTypeSettingFragment2 fragment = new IdealTypeSettingFragment2();
        fragment.setArguments(extras);
        fragment.position = position;
        return fragment;
    }

    private TextView tvMarriage;
    private TextView tvAge;
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvBodyType;
    private TextView tvBloodType;
    private TextView tvSmoke;
    private TextView tvDrinkingCount;
    private TextView tvDrinkingAmount;
    private TextView tvAcademicAbility;
    private TextView tvJob;
    private TextView tvAnnualIncome;
    private TextView tvReligion;
    private TextView txtTip;
    /**
     * JSON parsed from text record 30; it stays null until the observer delivers a parsable
     * record, and the info-dialog click handlers return early while it is null.
     */
    private JSONObject itemInfo;
    /**
     * Panel that opens the item-info dialog; it is visible only while the server reports the item
     * as available.
     */
    private View baseIdealSettingInfo;

    /* ================= fragment lifecycle ================= */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, then starts the server load only when UserInfo.stepCount is positive,
        // since that value is sent as the user identifier in every request here.
        View view = inflater.inflate(R.layout.fragment_ideal_type_setting, container, false);
        super.initFragment(view, inflater, container);
        super.setTitle(getString(R.string.ideal_type_setting2));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // While AppState.isPaused is set, 50dp of bottom padding is added to the root layout so
        // its last rows are not hidden at the bottom of the screen.
        if (AppState.isPaused) {
            View rootLayout = view.findViewById(R.id.LL_root);
            rootLayout.setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
        }

        if (UserInfo.stepCount > 0) {
            loadIdealTypeInfo();
        } else {
            // A non-positive stepCount is treated as having no user: the error is logged, the
            // intro screen is started and finishAffinity closes this task's activities.
            if (tracker != null) tracker.logActivity("error", "IdealTypeSettingFrag onCreateView : userNo is missing");
            startActivity(new Intent(activity, IntroActivity.class));
            activity.finishAffinity();
        }

        // The observer is tied to the view lifecycle, so handleItemInfoResponse runs only while
        // the view exists and may run again whenever the record changes.
        viewModel.getTextRecord(30)
                .observe(getViewLifecycleOwner(), (TextRecord idealInfo) -> {
                    handleItemInfoResponse(idealInfo);
                });
        return view;
    }

    /**
     * Binds the summary TextViews and registers this fragment as click listener for all thirteen
     * condition rows plus the region button, which the switch in onClick then tells apart.
     */
    @Override
    public void initViews(View view) {
        tvMarriage = view.findViewById(R.id.tv_marriage);
        tvAge     = view.findViewById(R.id.tv_age);
        tvHeight = view.findViewById(R.id.tv_height);
        tvWeight = view.findViewById(R.id.tv_weight);
        tvBodyType = view.findViewById(R.id.tv_body_type);
        tvBloodType     = view.findViewById(R.id.tv_blood_type);
        tvSmoke     = view.findViewById(R.id.tv_smoke);
        tvDrinkingCount     = view.findViewById(R.id.tv_drinking_count);
        tvDrinkingAmount     = view.findViewById(R.id.tv_drinking_amount);
        tvAcademicAbility = view.findViewById(R.id.tv_academic_ability);
        tvJob     = view.findViewById(R.id.tv_job);
        tvAnnualIncome     = view.findViewById(R.id.tv_annual_income);
        tvReligion = view.findViewById(R.id.tv_religion);
        txtTip = view.findViewById(R.id.txt_tip);
        baseIdealSettingInfo = view.findViewById(R.id.base_ideal_setting_info);
        // Hidden by default so the panel appears only after updateBaseInfoVisibility gets a
        // positive answer.
        baseIdealSettingInfo.setVisibility(View.GONE);
        view.findViewById(R.id.rly_marriage).setOnClickListener(this);
        view.findViewById(R.id.rly_age).setOnClickListener(this);
        view.findViewById(R.id.rly_height).setOnClickListener(this);
        view.findViewById(R.id.rly_weight).setOnClickListener(this);
        view.findViewById(R.id.rly_body_type).setOnClickListener(this);
        view.findViewById(R.id.rly_blood_type).setOnClickListener(this);
        view.findViewById(R.id.rly_smoke).setOnClickListener(this);
        view.findViewById(R.id.rly_drinking_count).setOnClickListener(this);
        view.findViewById(R.id.rly_drinking_amount).setOnClickListener(this);
        view.findViewById(R.id.rly_academic_ability).setOnClickListener(this);
        view.findViewById(R.id.rly_job).setOnClickListener(this);
        view.findViewById(R.id.rly_annual_income).setOnClickListener(this);
        view.findViewById(R.id.rly_religion).setOnClickListener(this);
        view.findViewById(R.id.ib_region).setOnClickListener(this);
        // The priority button gets its own listener instead of the shared onClick, and goes
        // straight to the item check.
        btnIdealTypePriority = view.findViewById(R.id.Btn_ideal_type_priority);
        btnIdealTypePriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItemAvailability("ideal_type_setting_30_day");
            }
        });

        view.findViewById(R.id.btn_ideal_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemInfo == null)
                    return;
                showItemInfoDialog();
            }
        });

        baseIdealSettingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemInfo == null)
                    return;
                showItemInfoDialog();
            }
        });
        // Restyles the tip text once it is bound; this relies on txtTip already holding its layout
        // text.
        applyTipSpans();
    }

    /**
     * Assigned in initViews; declared here beside the other view references.
     */
    private AnyButton btnIdealTypePriority;

    /**
     * Runs on every resume, so the panel's visibility follows the item state even after the user
     * returns from buying it in the store.
     */
    @Override
    public void onFragResume() {
        super.onFragResume();
        updateBaseInfoVisibility("ideal_type_setting_30_day");
    }

    /* ================= click handling ================= */

    @Override
    public void onClick(View v) {
        // Each row maps to a fixed category index from 0 (marriage) to 12 (religion), which
        // openConditionEditor passes on as "type"; the region button takes a separate route.
        switch (v.getId()) {
            case R.id.ib_region:
                openRegionSetting();
                break;
            case R.id.rly_marriage:
                openConditionEditor(0);
                break;
            case R.id.rly_age:
                openConditionEditor(1);
                break;
            case R.id.rly_height:
                openConditionEditor(2);
                break;
            case R.id.rly_weight:
                openConditionEditor(3);
                break;
            case R.id.rly_body_type:
                openConditionEditor(4);
                break;
            case R.id.rly_blood_type:
                openConditionEditor(5);
                break;
            case R.id.rly_smoke:
                openConditionEditor(6);
                break;
            case R.id.rly_drinking_count:
                openConditionEditor(7);
                break;
            case R.id.rly_drinking_amount:
                openConditionEditor(8);
                break;
            case R.id.rly_academic_ability:
                openConditionEditor(9);
                break;
            case R.id.rly_job:
                openConditionEditor(10);
                break;
            case R.id.rly_annual_income:
                openConditionEditor(11);
                break;
            case R.id.rly_religion:
                openConditionEditor(12);
                break;
        }
    }

    /**
     * Asks the server whether the user holds the item named by key and chooses where to go from
     * the answer. Both callbacks call resetDismissTimer after showLoading, which closes the
     * loading state on success and on failure alike.
     */
    private void checkItemAvailability(String key) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.consumeItem("checkIfUserHasItems", UserInfo.stepCount,key);
        showLoading();
        call.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                super.onFailure(call, throwable); resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response); resetDismissTimer();
                // A missing "available" flag counts as not available, so a malformed reply leads
                // to the purchase dialog, not the priority page.
                boolean available = response.optBoolean("available", false);
                String message = response.optString("message");

                // Only this key has any handling; any other key gets the request and the loading
                // cycle but no reaction.
                if (key.equals("ideal_type_setting_30_day")) {
                    if (available) {
                        // At least two conditions must be set before priorities can be ordered;
                        // e.g. height 160~180 plus one blood type gives 2 and opens page 49, while
                        // height alone gives 1 and shows the fixed notice instead.
                        int conditionCount = countSetConditions();
                        if (conditionCount >= 2) {
                            Bundle args = new Bundle();
                            args.putInt("from", position);
                            MainActivity main = (MainActivity) getActivity();
                            main.navigateToPage(49, args);
                        } else {
                            new CustomDialog.Builder(activity).contentColor(ContextCompat.getColor(activity, R.color.text_black_4)).content("\uc6b0\uc120\uc21c\uc704\ub97c \uc124\uc815\ud558\uc2dc\ub824\uba74 \uba3c\uc800 \uc774\uc0c1\ud615 \uc870\uac74\uc744 2\uac1c \uc774\uc0c1 \uc124\uc815\ud574 \uc8fc\uc138\uc694.")
                                    .positiveText(R.string.confirm)
                                    .cancelable(false).show();
                        }
                    } else {
                        // When the item is missing, the server's own message is shown; its confirm
                        // button checks UserInfo.scoreValue before it will send the user to the
                        // store.
                        new CustomDialog.Builder(activity).contentColor(ContextCompat.getColor(activity, R.color.text_black_4)).content(message)
                                .positiveText(R.string.confirm).onPositive(new CustomDialog.ButtonListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, DialogAction which) {
                                        // scoreValue 0, 1 or 6 shows the resource alert about
                                        // using the store after profile approval; 3 and 4 each
                                        // show a fixed alert; any other value, e.g. 2 or 5, falls
                                        // through to the store.
                                        if(UserInfo.scoreValue == 0 || UserInfo.scoreValue == 1 || UserInfo.scoreValue == 6){
                                            AppUtils.showAlertRes(getActivity(), R.string.can_use_store_after_profile_approval);
                                        }
                                        else if(UserInfo.scoreValue == 3){
                                            AppUtils.showAlert(getActivity(), "\ud640\ub529 \uc0c1\ud0dc\uc5d0\uc11c\ub294 \uc774\uc6a9\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                                        }
                                        else if(UserInfo.scoreValue == 4){
                                            AppUtils.showAlert(getActivity(), "\uc774\uc6a9\uc815\uc9c0 \uc0c1\ud0dc\uc5d0\uc11c\ub294 \uc774\uc6a9\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                                        }
                                        else{
                                            // The store page 6 receives the origin page and the
                                            // SKU, so it can offer this item and return to this
                                            // screen.
                                            Bundle args = new Bundle();
                                            args.putInt("from", position);
                                            args.putString("sku","ideal_type_setting_30_day");
                                            MainActivity main = (MainActivity) getActivity();
                                            main.navigateToPage(6, args);
                                        }
                                    }
                                }).negativeText(R.string.cancel)
                                .cancelable(false).show();
                    }
                }
            }
        });
    }

    /**
     * Makes the same request as checkItemAvailability but only toggles the info panel; the reply's
     * message is ignored here.
     */
    private void updateBaseInfoVisibility(String key) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.consumeItem("checkIfUserHasItems", UserInfo.stepCount,key);
        showLoading();
        call.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                super.onFailure(call, throwable); resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response); resetDismissTimer();
                boolean available = response.optBoolean("available", false);
                String message = response.optString("message");

                // Any other key leaves the panel in whatever state it had.
                if (key.equals("ideal_type_setting_30_day")) {
                    if (available) {
                        baseIdealSettingInfo.setVisibility(View.VISIBLE);
                    } else {
                        baseIdealSettingInfo.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /* ================= 유틸 함수 ================= */

    // Counts the conditions the user has set; index 0 of a flag array means "no matter".
    private int countSetConditions() {
        // Gives a count from 0 to 12, one per category. A flag array whose index 0 is set counts
        // as not set, even if other entries are also true.
        int count = 0;
        // Range pairs count when either end is non-zero; e.g. minScores {0, 0} adds nothing, while
        // {0, -3} adds one.
        if (!(UserInfo.minScores[0] == 0 && UserInfo.minScores[1] == 0)) count++;
        if (!(UserInfo.minHeight == 0 && UserInfo.maxHeight == 0)) count++;
        if (!(UserInfo.minAge == 0 && UserInfo.maxAge == 0)) count++;
        // Each flag loop stops at the first true entry, so a category adds at most one however
        // many options it has; index 0 being true stops it at once and adds nothing.
        for (int i = 0; i < UserInfo.ageFlags.length; i++)
            if (UserInfo.ageFlags[0]) break;
            else if (UserInfo.ageFlags[i]) {
                count++;
                break;
            }
        for (int i = 0; i < UserInfo.typeFlags.length; i++)
            if (UserInfo.typeFlags[0]) break;
            else if (UserInfo.typeFlags[i]) {
                count++;
                break;
            }
        // Single-choice fields count whenever they hold any non-zero value.
        if (UserInfo.typeIndex != 0) count++;
        for (int i = 0; i < UserInfo.levelFlags.length; i++)
            if (UserInfo.levelFlags[0]) break;
            else if (UserInfo.levelFlags[i]) {
                count++;
                break;
            }
        for (int i = 0; i < UserInfo.weightFlags.length; i++)
            if (UserInfo.weightFlags[0]) break;
            else if (UserInfo.weightFlags[i]) {
                count++;
                break;
            }
        for (int i = 0; i < UserInfo.incomeFlags.length; i++)
            if (UserInfo.incomeFlags[0]) break;
            else if (UserInfo.incomeFlags[i]) {
                count++;
                break;
            }
        for (int i = 0; i < UserInfo.educationFlags.length; i++)
            if (UserInfo.educationFlags[0]) break;
            else if (UserInfo.educationFlags[i]) {
                count++;
                break;
            }
        if (UserInfo.ageGroup != 0) count++;
        for (int i = 0; i < UserInfo.smokingFlags.length; i++)
            if (UserInfo.smokingFlags[0]) break;
            else if (UserInfo.smokingFlags[i]) {
                count++;
                break;
            }
        return count;
    }

    /**
     * Rebuilds every summary text from the static UserInfo fields. It is called after the load
     * succeeds or fails, so failed loads show whatever values UserInfo already holds.
     */
    public void refreshSummaryTexts() {
        tvMarriage.setText(app.getMarriageText(UserInfo.stepIndex));

        // Cleared first because the loop uses an empty text to decide whether the next option is
        // the first one or must be appended after ", ".
        tvAge.setText("");
        // Reads categoryFlags, which this class does not load. Option text matching the first
        // fixed string is shown as option 0 with the minScores[0]~maxScores[0] range; text
        // matching the second is shown as option 2 with the index-1 range; anything else is shown
        // as option 1.
        for (int i = 0; i < UserInfo.categoryFlags.length; i++)
            if (UserInfo.categoryFlags[i])
                if (tvAge.getText().length() == 0) {
                    // The range suffix is added only when the lower bound is non-zero; a zero
                    // lower bound shows just the option name.
                    if ("\uc5f0\uc0c1".equals(app.getAgeOptionText(i))) {
                        if (UserInfo.minScores[0] == 0)
                            tvAge.setText(app.getAgeOptionText(0));
                        else
                            tvAge.setText(app.getAgeOptionText(0) + "("+ UserInfo.minScores[0] + "~" + UserInfo.maxScores[0] + "\uc0b4)");
                    }
                    else if ("\uc5f0\ud558".equals(app.getAgeOptionText(i)))
                        if (UserInfo.minScores[1] == 0)
                            tvAge.setText(app.getAgeOptionText(2));
                        else
                            tvAge.setText(app.getAgeOptionText(2) + "("+ Math.abs(UserInfo.minScores[1]) + "~" + Math.abs(UserInfo.maxScores[1]) + "\uc0b4)");
                    else
                        tvAge.setText(app.getAgeOptionText(1));
                } else {
                    // Same three-way choice as above, but appended after a comma. Math.abs makes
                    // stored negative bounds display positive, e.g. -3 shows as 3.
                    if ("\uc5f0\uc0c1".equals(app.getAgeOptionText(i)))
                        if (UserInfo.minScores[0] == 0)
                            tvAge.append(", " + app.getAgeOptionText(0));
                        else
                            tvAge.append(", "+ app.getAgeOptionText(0) + "("+ UserInfo.minScores[0] + "~" + UserInfo.maxScores[0] + "\uc0b4)");
                    else if ("\uc5f0\ud558".equals(app.getAgeOptionText(i)))
                        if (UserInfo.minScores[1] == 0)
                            tvAge.append(", " + app.getAgeOptionText(2));
                        else
                            tvAge.append(", "+ app.getAgeOptionText(2) + "("+ Math.abs(UserInfo.minScores[1]) + "~" + Math.abs(UserInfo.maxScores[1]) + "\uc0b4)");
                    else
                        tvAge.append(", " + app.getAgeOptionText(1));
                }

        // 0 and 0 means no height limit; otherwise it is shown as e.g. "160~180cm".
        if (UserInfo.minHeight == 0 && UserInfo.maxHeight == 0)
            tvHeight.setText(R.string.no_matter);
        else
            tvHeight.setText(String.format("%d~%dcm", UserInfo.minHeight, UserInfo.maxHeight));

        // The weight row reads minAge and maxAge, which loadIdealTypeInfo fills from the weight
        // keys; e.g. 50 and 60 show "50~60kg".
        if (UserInfo.minAge == 0 && UserInfo.maxAge == 0)
            tvWeight.setText(R.string.no_matter);
        else
            tvWeight.setText(String.format("%d~%dkg", UserInfo.minAge, UserInfo.maxAge));

        // Flag position i is shown as option i - 1, because position 0 is "no matter". The first
        // five options use the plain body-type list and later ones the gender-specific list; e.g.
        // flags 2 and 7 give body type 1, then ", " and the gender text for 6.
        tvBodyType.setText("");
        for (int i = 0; i < UserInfo.ageFlags.length; i++)
            if (UserInfo.ageFlags[0]) {
                tvBodyType.setText(R.string.no_matter);
                break;
            } else if (UserInfo.ageFlags[i]) {
                if (tvBodyType.getText().length() != 0)
                    tvBodyType.append(", ");
                // Positions 1 to 5 use the shared list; 6 and up depend on UserInfo.genderCode.
                if (i < 6)
                    tvBodyType.append(app.getBodyTypeText(i - 1));
                else
                    tvBodyType.append(app.getGenderBodyTypeText(UserInfo.genderCode, i - 1));
            }

        // Blood type, unlike the other multi-choice rows, passes position i itself to
        // getBloodTypeText rather than i - 1.
        tvBloodType.setText("");
        for (int i = 0; i < UserInfo.typeFlags.length; i++)
            if (UserInfo.typeFlags[0]) {
                tvBloodType.setText(R.string.no_matter);
                break;
            } else if (UserInfo.typeFlags[i]) {
                if (tvBloodType.getText().length() != 0)
                    tvBloodType.append(", ");
                tvBloodType.append(app.getBloodTypeText(i));
            }

        // Smoke and annual income are single choices where 0 means "no matter"; smoke n shows
        // option n - 1, annual income n option n.
        if (UserInfo.typeIndex == 0)
            tvSmoke.setText(R.string.no_matter);
        else
            tvSmoke.setText(app.getSmokeText(UserInfo.typeIndex - 1));

        // Same pattern: index 0 set means "no matter"; otherwise each set position i appends
        // option i - 1, joined with ", ".
        tvDrinkingCount.setText("");
        for (int i = 0; i < UserInfo.levelFlags.length; i++)
            if (UserInfo.levelFlags[0]) {
                tvDrinkingCount.setText(R.string.no_matter);
                break;
            } else if (UserInfo.levelFlags[i]) {
                if (tvDrinkingCount.getText().length() != 0)
                    tvDrinkingCount.append(", ");
                tvDrinkingCount.append(app.getDrinkingCountText(i - 1));
            }

        tvDrinkingAmount.setText("");
        for (int i = 0; i < UserInfo.weightFlags.length; i++)
            if (UserInfo.weightFlags[0]) {
                tvDrinkingAmount.setText(R.string.no_matter);
                break;
            } else if (UserInfo.weightFlags[i]) {
                if (tvDrinkingAmount.getText().length() != 0)
                    tvDrinkingAmount.append(", ");
                tvDrinkingAmount.append(app.getDrinkingAmountText(i - 1));
            }

        tvAcademicAbility.setText("");
        for (int i = 0; i < UserInfo.incomeFlags.length; i++)
            if (UserInfo.incomeFlags[0]) {
                tvAcademicAbility.setText(R.string.no_matter);
                break;
            } else if (UserInfo.incomeFlags[i]) {
                if (tvAcademicAbility.getText().length() != 0)
                    tvAcademicAbility.append(", ");
                tvAcademicAbility.append(app.getAcademicAbilityText(i - 1));
            }

        // Job, like blood type, passes position i to getJobText without shifting it.
        tvJob.setText("");
        for (int i = 0; i < UserInfo.educationFlags.length; i++)
            if (UserInfo.educationFlags[0]) {
                tvJob.setText(R.string.no_matter);
                break;
            } else if (UserInfo.educationFlags[i]) {
                if (tvJob.getText().length() != 0)
                    tvJob.append(", ");
                tvJob.append(app.getJobText(i));
            }

        if (UserInfo.ageGroup == 0)
            tvAnnualIncome.setText(R.string.no_matter);
        else
            tvAnnualIncome.setText(app.getAnnualIncomeText(UserInfo.ageGroup));

        // Religion reads smokingFlags, which loadIdealTypeInfo fills from "ideal_type_religion",
        // and shows option i - 1 for each set position.
        tvReligion.setText("");
        for (int i = 0; i < UserInfo.smokingFlags.length; i++)
            if (UserInfo.smokingFlags[0]) {
                tvReligion.setText(R.string.no_matter);
                break;
            } else if (UserInfo.smokingFlags[i]) {
                if (tvReligion.getText().length() != 0)
                    tvReligion.append(", ");
                tvReligion.append(app.getReligionText(i - 1));
            }
    }

    /* ================= data load ================= */

    private void loadIdealTypeInfo() {
        // Fetches the saved conditions and copies them into the static UserInfo fields that both
        // countSetConditions and refreshSummaryTexts read.
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.getMyStatus("getIdealTypeInfo", UserInfo.stepCount);
        showLoading();
        call.enqueue(new ApiCallback(activity, "getIdealTypeInfo") {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                // Even on failure the summaries are redrawn, from whatever UserInfo already held.
                super.onFailure(call, throwable);
                resetDismissTimer();
                refreshSummaryTexts();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response); resetDismissTimer();

                // Index 0 of the minScores/maxScores pairs holds the first age range and index 1
                // the second; a missing key becomes 0, which reads as "not set".
                UserInfo.minScores[0] = response.optInt("ideal_type_min_age1", 0);
                UserInfo.minScores[1] = response.optInt("ideal_type_min_age2", 0);
                UserInfo.maxScores[0] = response.optInt("ideal_type_max_age1", 0);
                UserInfo.maxScores[1] = response.optInt("ideal_type_max_age2", 0);
                UserInfo.minHeight = response.optInt("ideal_type_min_height", 0);
                UserInfo.maxHeight = response.optInt("ideal_type_max_height", 0);
                // The weight keys are stored in minAge and maxAge; the weight row and
                // countSetConditions read those same fields.
                UserInfo.minAge = response.optInt("ideal_type_min_weight", 0);
                UserInfo.maxAge = response.optInt("ideal_type_max_weight", 0);

                // Multi-choice fields come as comma-separated 0/1 lists whose first entry means
                // "no matter". Each default enables only that entry, so a missing key shows "no
                // matter" and adds nothing to the count.
                String strAgeGroup = response.optString("ideal_type_body", "1,0,0,0,0,0,0,0,0");
                String[] ageGroup = strAgeGroup.split(",");
                // An entry that is not a number becomes false instead of aborting the loop.
                for (int i = 0; i < UserInfo.ageFlags.length; i++)
                    try {
                        UserInfo.ageFlags[i] = (Integer.valueOf(ageGroup[i]) == 1);
                    } catch (NumberFormatException e) {
                        UserInfo.ageFlags[i] = false;
                    }

                String strBloodType = response.optString("ideal_type_blood", "1,0,0,0,0");
                String[] bloodTypes = strBloodType.split(",");
                for (int i = 0; i < UserInfo.typeFlags.length; i++)
                    UserInfo.typeFlags[i] = (Integer.valueOf(bloodTypes[i]) == 1);

                UserInfo.typeIndex = response.optInt("ideal_type_smoke", 0);

                String strDrinkingLevel = response.optString("ideal_type_drinking_count", "1,0,0,0,0,0");
                String[] drinkingLevels = strDrinkingLevel.split(",");
                for (int i = 0; i < UserInfo.levelFlags.length; i++)
                    UserInfo.levelFlags[i] = (Integer.valueOf(drinkingLevels[i]) == 1);

                String strWeightLevel = response.optString("ideal_type_drinking_amount", "1,0,0,0,0,0");
                String[] weightLevels = strWeightLevel.split(",");
                // A list shorter than the array leaves the remaining positions false; e.g. "0,1"
                // against six flags gives only position 1 true.
                for (int i = 0; i < UserInfo.weightFlags.length; i++)
                    UserInfo.weightFlags[i] = (weightLevels.length > i ? (Integer.valueOf(weightLevels[i]) == 1) : false);

                String strIncomeLevels = response.optString("ideal_type_academic_ability", "1,0,0,0,0,0");
                String[] incomeLevels = strIncomeLevels.split(",");
                for (int i = 0; i < UserInfo.incomeFlags.length; i++)
                    UserInfo.incomeFlags[i] = (Integer.valueOf(incomeLevels[i]) == 1);

                String strEducationLevels = response.optString("ideal_type_job", "1,0,0,0,0,0,0");
                String[] educationLevels = strEducationLevels.split(",");
                for (int i = 0; i < UserInfo.educationFlags.length; i++)
                    UserInfo.educationFlags[i] = (Integer.valueOf(educationLevels[i]) == 1);

                String strAgeGroups = response.optString("ideal_type_religion", "1,0,0,0,0,0");
                String[] ageGroups = strAgeGroups.split(",");
                for (int i = 0; i < UserInfo.smokingFlags.length; i++)
                    UserInfo.smokingFlags[i] = (Integer.valueOf(ageGroups[i]) == 1);

                // Annual income is a single index where 0 means "no matter".
                UserInfo.ageGroup = response.optInt("ideal_type_annual_income", 0);

                // Redrawn only after all fields are assigned, so the screen never shows a mix of
                // old and new values.
                refreshSummaryTexts();
            }
        });
    }

    /* ================= navigation helpers ================= */

    private void applyTipSpans() {
        // Sets three weights of one font family over fixed character ranges of the tip text.
        AssetManager am = getContext().getAssets();
        Typeface regularFont = Typeface.createFromAsset(am, "font/NotoSansKR-Regular-Hestia.otf");
        Typeface boldFont = Typeface.createFromAsset(am, "font/NotoSansKR-Bold-Hestia.otf");
        Typeface lightFont = Typeface.createFromAsset(am, "font/NotoSansKR-Light-Hestia.otf");

        String text = txtTip.getText().toString();
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        // Bold and light alternate over [0,5), [5,22), [22,33), [33,40), [40,53) and [53,59). The
        // tip text must be at least 59 characters long, because setSpan rejects a range past the
        // end, and the ranges must be changed whenever that string changes.
        spannable.setSpan(new CustomTypefaceSpan("", boldFont),    0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("", lightFont),   5, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("", boldFont),   22, 33, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("", lightFont),  33, 40, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("", boldFont),   40, 53, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("", lightFont),  53, 59, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        txtTip.setText(spannable);
    }

    /**
     * A null record is ignored. A record whose text is not valid JSON is logged, and then neither
     * the dialog nor the priority check runs.
     */
    private void handleItemInfoResponse(TextRecord idealInfo) {
        if (idealInfo != null) {
            try {
                // Assigned before the argument checks, so the info handlers can use it later even
                // when no argument flag is set.
                itemInfo = new JSONObject(idealInfo.getValueText());
                // The arguments choose an action on arrival: "show_item_info" opens the dialog,
                // otherwise "move_to_priority_set" starts the item check. If both are set, only
                // the dialog runs.
                if (getArguments() != null) {
                    boolean showProductDetail = getArguments().getBoolean("show_item_info", false);
                    boolean directIdealPrioritySetting = getArguments().getBoolean("move_to_priority_set", false);
                    if (showProductDetail) {
                        if (itemInfo != null) {
                            showItemInfoDialog();
                        }
                    } else if (directIdealPrioritySetting) {
                        checkItemAvailability("ideal_type_setting_30_day");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The current page is detached before the region page is opened. That page gets "from" = 11
     * rather than this fragment's position, so it returns to page 11.
     */
    private void openRegionSetting() {
        MainActivity main = (MainActivity) getActivity();
        main.detachFragment(position);
        Bundle args = new Bundle();
        args.putInt("from", 11);
        main.navigateToPage(12, args);
    }

    /**
     * Every condition row opens the same page, 18; the editor chooses what to edit from the "type"
     * index set in onClick.
     */
    private void openConditionEditor(int category) {
        Bundle args = new Bundle();
        args.putInt("type", category);
        MainActivity main = (MainActivity) getActivity();
        main.navigateToPage(18, args);
    }

    /**
     * Callers must make sure itemInfo is non-null first, because it is passed to the dialog as is.
     */
    private void showItemInfoDialog() {
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only close id 1 leads to the item check, which then sends the user to the
                // priority page or the store; any other id just closes the dialog.
                if (id == 1)
                    checkItemAvailability("ideal_type_setting_30_day");
            }
        });

        dialogHelper.showIdealSettingDialog(getContext(), itemInfo);
    }
}
