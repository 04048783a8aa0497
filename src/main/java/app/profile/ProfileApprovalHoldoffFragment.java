/*
 * Shows why a profile is on hold and offers up to two buttons whose labels and targets depend on
 * an approval status string. initViews binds the views and requests user_detail. Its success
 * callback fills in the postpone reason, stores f_off_type in approvalStatus and calls
 * updateApprovalViews, so views must be bound before that response arrives. The button handlers
 * test approvalStatus for A1 and A2 again to pick a destination page. A CS message from text
 * record 45 appears only when exactly one of A1 or A2 is present, and onCreateView separately asks
 * user_status_v2 whether screenshots are allowed.
 */
package app.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.text.TextRecord;
import app.util.AppState;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;
import app.util.WindowFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApprovalHoldoffFragment extends BaseFragment implements View.OnClickListener {

    private TextView postponeReasonView;

    private View interviewLayout;
    private View photoLayout;
    private TextView interviewButton;
    private TextView photoButton;
    /**
     * Starts as an empty string, so every status check treats it as the neither-A1-nor-A2 case
     * until the user_detail response overwrites it.
     */
    private String approvalStatus = "";
    private LinearLayout csLayout;
    private AnyTextView csText;

    /**
     * Puts the bundle in the fragment arguments and the location in the inherited position field,
     * which later goes into outgoing bundles as "from".
     */
    public static ProfileApprovalHoldoffFragment newInstance(int location, Bundle bundle) {
        ProfileApprovalHoldoffFragment frag = new ProfileApprovalHoldoffFragment();
        frag.setArguments(bundle);
        frag.position = location;
        return frag;
    }

    /**
     * Sends no request when the stored user number is 0. On success it only ever turns screenshot
     * permission on; a false capture_on leaves the window flags untouched here.
     */
    private void loadUserStatus() {
        int userNo = SomeDayPrefs.getUserNo(activity);
        if (userNo == 0)
            return;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = apiService.getPartnerMatch("user/user_status_v2", userNo, 0);
        call.enqueue(new ApiCallback(app, "user/user_status_v2") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // A missing capture_on key counts as false.
                AppState.isAllowScreenshot = result.optBoolean("capture_on", false);
                if(AppState.isAllowScreenshot)
                    WindowFlags.allowScreenshot(activity);
            }
        });
    }

    /**
     * Takes a View so it can serve as a click listener through a method reference; it navigates to
     * page 39 with "from" set to this fragment's position.
     */
    private void openProfileEdit(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        ((MainActivity) activity).navigateToPage(39, bundle);
    }

    /**
     * Runs as the LiveData observer for text record 45 and ignores a null record. The record's
     * value text must be JSON with "text", plus optional "bold_arr", "color_1" and "color_1_arr".
     */
    private void showCsMessage(TextRecord csRecord) {
        if(csRecord != null) {
            try {
                JSONObject resultJson = new JSONObject(csRecord.getValueText());
                if (csText != null) {
                    String inputString = resultJson.optString("text");
                    Typeface none_typeface;
                    none_typeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                    JSONArray boldPattern = resultJson.optJSONArray("bold_arr");

                    // 안내 메시지 만들기
                    SpannableStringBuilder boldSpannable = new SpannableStringBuilder(inputString);
                    // Each listed substring is styled only at its first occurrence in the text,
                    // since indexOf returns the earliest match.
                    for(int i=0; boldPattern != null && i<boldPattern.length(); i++) {
                        String boldString = boldPattern.optString(i);
                        // 굵게
                        boldSpannable.setSpan(new CustomTypefaceSpan("", none_typeface), inputString.indexOf(boldString),
                                inputString.indexOf(boldString)+boldString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // 안내 메시지2 만들기
                    String pinkColorStr = resultJson.optString("color_1", "#c73053");
                    JSONArray pinkPattern = resultJson.optJSONArray("color_1_arr");
                    for(int i=0; pinkPattern != null && i<pinkPattern.length(); i++) {
                        String pinkString = pinkPattern.optString(i);
                        boldSpannable.setSpan(new ForegroundColorSpan(Color.parseColor(pinkColorStr)), inputString.indexOf(pinkString),
                                inputString.indexOf(pinkString)+pinkString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    // 파란
                    String blueStr = "1:1 문의/제안";
                    // This label is styled only if it occurs in the text; indexOf returns -1
                    // otherwise, and the startIndex check skips it.
                    int startIndex = inputString.indexOf(blueStr);
                    int endIndex = startIndex + blueStr.length();
                    if (startIndex >= 0) {
                        boldSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#41beff")), startIndex, endIndex, 0);
                        boldSpannable.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
                    }

                    csText.setText(boldSpannable);
                    // Tapping anywhere in the message opens page 39 through openProfileEdit.
                    csText.setOnClickListener(this::openProfileEdit);
                }
            } catch (JSONException e) {
                // On bad JSON the message text stays as it was, and the exception is only logged.
                Log.e("SomeDay", "CS record value could not be parsed", e);
            }
        }
    }

    /**
     * Shows the loading indicator before enqueueing; both the failure and success callbacks call
     * resetDismissTimer.
     */
    private void loadProfileDetail(int userNo) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = apiService.getScreenData("user_detail", userNo, 0);
        showLoading();
        call.enqueue(new ApiCallback(activity, "user_detail") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                JSONObject object = JsonUtils.getJsonObject(result, "data");
                String postponeReason = JsonUtils.getString(object, "f_postpone_reason");
                // The reason is also kept in the static UserInfo.idText, so other screens reading
                // that field see this value.
                UserInfo.idText = postponeReason;
                // approvalStatus must be assigned before updateApprovalViews runs, because that
                // method and updateCsVisibility read it.
                approvalStatus = JsonUtils.getString(object, "f_off_type");
                Log.i("SomeDay", "UserInfoBox.postponeReason = " + UserInfo.idText);
                postponeReasonView.setText(UserInfo.idText);
                updateApprovalViews();
                app.sendEvent("profile_suspended", position, false, 0, 0, 0);
            }
        });
    }

    /**
     * With neither A1 nor A2, this opens the main tab. When A2 is present, alone or with A1, it
     * opens page 11 with next_frg_id 15. With A1 alone nothing happens, and updateApprovalViews
     * hides this button's layout in that case.
     */
    public void onInterviewEditClick() {
        if(TextValidator.isEmpty(approvalStatus) || !(approvalStatus.contains("A1") || approvalStatus.contains("A2"))) {
            openMainTab();
        }else {
            // 인터뷰 수정하기
            if(approvalStatus.contains("A2")) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                bundle.putInt("next_frg_id", 15);
                showPage(11, bundle);
            }
        }
    }

    /**
     * With neither A1 nor A2, this opens page 30 with next_frg_id 39, matching the inquiry label.
     * When A1 is present it opens page 11 with next_frg_id 14. With A2 alone nothing happens, and
     * the photo layout is hidden in that case.
     */
    public void onPhotoEditClick() {
        if(TextValidator.isEmpty(approvalStatus) || !(approvalStatus.contains("A1") || approvalStatus.contains("A2"))) {
            // 1:1 문의하기
            Bundle bundle = new Bundle();
            bundle.putInt("from", position);
            bundle.putInt("next_frg_id", 39);
            showPage(30, bundle);
        }else {
            // 사진 수정하기
            if(approvalStatus.contains("A1")) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                bundle.putInt("next_frg_id", 14);
                showPage(11, bundle);
            }
        }
    }

    /**
     * Switches MainActivity to tab 3.
     */
    public void openMainTab(){
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        ((MainActivity) getActivity()).onTabSelected2(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_approval_holdoff, container, false);
        super.initFragment(view, inflater, container);
        super.setTitle(getString(R.string.today_some));
        super.setLeftButton(false, 0);
        app.setSubtitle("");
        super.setRightButton(true, R.drawable.ic_bell, true,
                "" + ((app.noticeCount > 0) ? app.noticeCount : ""));
        super.setTabBarVisible(true);
        screenName = "ProfileApprovalHoldoffFragment";

        // Adds 50dp of bottom padding to the root when AppState.isPaused is set.
        if (AppState.isPaused) {
            view.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
        }

        // The screenshot permission request is sent again each time the view is created.
        loadUserStatus();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug( "ProfileApprovalHoldoffFragment, onResume");
    }

    @Override
    public void initViews(View view) {
        Logger.logDebug( "ProfileApprovalHoldoffFragment, init");


        postponeReasonView = view.findViewById(R.id.tv_content);
        TextView couple_review = view.findViewById(R.id.txtCoupleReview);

        interviewLayout = view.findViewById(R.id.base_01);
        photoLayout = view.findViewById(R.id.base_02);

        interviewButton = view.findViewById(R.id.txtButton01);
        photoButton = view.findViewById(R.id.txtButton02);

        // Underlines the link text by passing HTML markup through Html.fromHtml.
        couple_review.setText(Html.fromHtml("<u>커플성공 리뷰 보기</u>"));

        view.findViewById(R.id.btnButton01).setOnClickListener(this);
        view.findViewById(R.id.btnButton02).setOnClickListener(this);
        csLayout = view.findViewById(R.id.LL_cs_root);
        csText = view.findViewById(R.id.ATV_cs_1);
        couple_review.setOnClickListener(this);

        // Passes UserInfo.stepCount as the userNo argument of the detail request.
        loadProfileDetail(UserInfo.stepCount);


    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id to the two edit handlers or the couple-review activity; other ids
        // fall through and are ignored.
        switch (v.getId()){
            case R.id.btnButton01:
                onInterviewEditClick();
                break;
            case R.id.btnButton02:
                onPhotoEditClick();
                break;
            case R.id.txtCoupleReview:
                startActivity(new Intent(activity, CoupleReviewContainer.class));
                break;
        }
    }

    @Override
    public void clearNoticeBox() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        ((MainActivity) getActivity()).navigateToPage(41, bundle);
    }


    @Override
    public void onFragResume() {
        super.onFragResume();
        super.setTitle(getString(R.string.today_some));
        super.setLeftButton(false, 0);
        super.setRightButton(true, R.drawable.ic_bell, true,
                "" + ((app.noticeCount > 0) ? app.noticeCount : ""));
        super.setTabBarVisible(true);
        Logger.logDebug( "ProfileApprovalHoldoffFragment, onFragmentResume");
    }

    /**
     * Worked cases: "A1A2" shows both layouts labelled interview and photo edit; "A1" shows only
     * the photo layout; "A2" shows only the interview layout. Empty or any other status shows
     * both, labelled profile edit and 1:1 inquiry.
     */
    private void updateApprovalViews() {
        if(TextValidator.isEmpty(approvalStatus) || !(approvalStatus.contains("A1") || approvalStatus.contains("A2"))) {
            interviewLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.VISIBLE);

            interviewButton.setText("프로필 수정하기");
            photoButton.setText("1:1 문의하기");
        }else {
            if(approvalStatus.contains("A1") && approvalStatus.contains("A2")) {
                interviewLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.VISIBLE);

                interviewButton.setText("인터뷰 수정하기");
                photoButton.setText("사진 수정하기");
            }else if(approvalStatus.contains("A1")) {
                interviewLayout.setVisibility(View.GONE);
                photoLayout.setVisibility(View.VISIBLE);
                photoButton.setText("사진 수정하기");
            }else {
                interviewLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
                interviewButton.setText("인터뷰 수정하기");
            }
        }
        updateCsVisibility();
    }

    /**
     * The CS layout is hidden when both or neither of A1 and A2 are present. With exactly one
     * present, this branch only starts observing record 45 and does not change csLayout's
     * visibility.
     */
    private void updateCsVisibility() {
        if(approvalStatus.contains("A1") && approvalStatus.contains("A2"))
            csLayout.setVisibility(View.GONE);
        else if(approvalStatus.contains("A1") || approvalStatus.contains("A2")) {
            try {
                // getViewLifecycleOwner throws IllegalStateException when the fragment has no
                // view. The catch lets a detail response that arrives after the view is gone pass
                // without showing the message.
                viewModel.getTextRecord(45).observe(this.getViewLifecycleOwner(), this::showCsMessage);
            }catch (IllegalStateException e) {

            }
        }else {
            csLayout.setVisibility(View.GONE);
        }
    }
}
