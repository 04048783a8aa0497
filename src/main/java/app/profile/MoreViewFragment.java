/*
 * Builds a settings-and-support screen: rows that open other pages, a lock toggle, a version
 * status line, an info block filled from a stored text record, and a list of couple reviews.
 * onCreateView and onResume start server calls through ApiService. Each callback updates views
 * that initViews bound, and the lock and notice-count results also go into the shared
 * UserInfo.demoMode and AppState.lastStatus, which onResume and onFragResume read back. Navigation
 * goes through MainActivity.navigateToPage, passing this fragment's position as "from" when the
 * target page needs it. The content area stays hidden until the alert-status call succeeds.
 */
package app.profile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;
import app.view.CoupleReviewView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreViewFragment extends BaseFragment implements OnClickListener {
    /**
     * Whole content area. onCreateView sets it to GONE, and only a successful loadAlertStatus
     * shows it, so a failed call leaves the screen empty.
     */
    private LinearLayout parentLayout;
    private ImageView newBadge;
    /**
     * Its selected state is the lock flag shown to the user. onResume copies it from
     * UserInfo.demoMode, and setLockSetting flips it only after the server accepts the change.
     */
    private ImageButton lockButton;

    private AnyTextView reportInfo1;
    private AnyTextView reportInfo2;
    private AnyTextView answerInfo;
    private AnyButton answerButton1;
    private AnyButton answerButton2;
    /**
     * Hidden together with notiSettingLayout when the server reports alert_status "1".
     */
    private ImageView divider;
    private LinearLayout notiSettingLayout;
    /**
     * Holds one CoupleReviewView per review. loadCoupleReview treats a non-empty body as already
     * loaded.
     */
    private LinearLayout coupleReviewBody;
    private TextView reviewTitle;
    private ImageButton moreReviewButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more_view, container, false);
        super.initFragment(rootView, inflater, container);
        super.setTitle(getString(R.string.more_view));
        super.setTabBarVisible(true);
        super.setFilterVisible(View.GONE);
        // The bell badge shows the count as text only when app.noticeCount is above zero;
        // otherwise it gets an empty string.
        super.setRightButton(true, R.drawable.ic_bell, true, app.noticeCount > 0 ? "" + app.noticeCount : "");
        super.setLeftButton(false, 0);

        screenName = "MoreViewFragment";

        // While AppState.isPaused is set, the content gets an extra 50 dp of bottom padding;
        // SurveyFragment does the same.
        if (AppState.isPaused)
            rootView.findViewById(R.id.lly_parent).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));

        // parentLayout must already be bound by initViews at this point, or this line throws.
        parentLayout.setVisibility(View.GONE);

        loadAlertStatus();

        // The observer below is one-shot: applyInfoData removes it as soon as a non-null record
        // arrives, so the info block is filled once per view.
        LiveData data = viewModel.getTextRecord(58);

        data.observe(getViewLifecycleOwner(), textRecord -> {
            applyInfoData(data, (TextRecord) textRecord);
        });

        return rootView;
    }

    @Override
    public void initViews(View agentView) {
        parentLayout = agentView.findViewById(R.id.lly_parent);
        newBadge = agentView.findViewById(R.id.iv_new);
        lockButton = agentView.findViewById(R.id.ib_lock_setting);

        // The review root and base_hidden are hidden here, yet onResume still fills
        // coupleReviewBody and reviewTitle.
        LinearLayout revieLayout = agentView.findViewById(R.id.LL_cs_root);
        revieLayout.setVisibility(View.GONE);

        coupleReviewBody = agentView.findViewById(R.id.base_couple_review_body);

        reviewTitle = agentView.findViewById(R.id.ib_review_title);
        moreReviewButton = agentView.findViewById(R.id.ib_more_couple_review);

        View base2 = agentView.findViewById(R.id.base_hidden);
        base2.setVisibility(View.INVISIBLE);

        divider = agentView.findViewById(R.id.IV_divider_1);
        notiSettingLayout = agentView.findViewById(R.id.lly_noti_setting);

        // All eight rows share this fragment as listener, and onClick tells them apart by view id.
        agentView.findViewById(R.id.ib_lock_setting).setOnClickListener(this);
        agentView.findViewById(R.id.lly_noti_setting).setOnClickListener(this);
        agentView.findViewById(R.id.lly_account_setting).setOnClickListener(this);
        agentView.findViewById(R.id.lly_notice).setOnClickListener(this);
        agentView.findViewById(R.id.lly_faq).setOnClickListener(this);
        agentView.findViewById(R.id.lly_question).setOnClickListener(this);
        agentView.findViewById(R.id.lly_guide).setOnClickListener(this);
        agentView.findViewById(R.id.lly_version).setOnClickListener(this);

        answerInfo = agentView.findViewById(R.id.ATV_answer_info);
        answerButton1 = agentView.findViewById(R.id.ABtn_answer_info_1);
        answerButton2 = agentView.findViewById(R.id.ABtn_answer_info_2);
        reportInfo1 = agentView.findViewById(R.id.ATV_report_info_1);
        reportInfo2 = agentView.findViewById(R.id.ATV_report_info_2);
    }

    @Override
    public void onClick(View view) {
        // Ids without a case fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.lly_noti_setting:
                openNotiSettings();
                break;

            case R.id.lly_account_setting:
                openAccountSetting();
                break;

            case R.id.lly_notice:
                openNotice();
                break;

            case R.id.ib_lock_setting:
                toggleLock();
                break;

            case R.id.lly_faq:
                openFaq();
                break;

            case R.id.lly_question:
                openQuestion();
                break;

            case R.id.lly_guide:
                openGuide();
                break;

            case R.id.lly_version:
                checkAppUpdate();
                break;

            default:
                break;
        }
    }

    /**
     * Sends a lock change with the given string as the PIN. Because lockType is derived from the
     * button, an unselected button turns the lock on.
     */
    public void setTabBarVisibleForLock(String state) {
        setLockSetting(true, state);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppState.isPaused) {
            setActionBarVisible(true);
        }

        // When the bundle from getArguments() carries next_frg_id > 0, this screen forwards straight to that
        // page once (the key is taken out). It passes its own position as "from". A missing key reads
        // as -1 and is ignored.
        if (getArguments() != null) {
            int nextFrgId = getArguments().getInt("next_frg_id", -1);

            if (nextFrgId > 0) {
                getArguments().remove("next_frg_id");
                Bundle bundle = new Bundle();
                bundle.putInt("from", this.position);
                ((MainActivity) activity).navigateToPage(nextFrgId, bundle);
            }
        }

        // Re-read on every resume so that a change made on another page shows up here.
        lockButton.setSelected(UserInfo.demoMode);

        loadNoticeCount();

        TextView versionText = rootView.findViewById(R.id.tv_version_state);
        TextView versionCountText = rootView.findViewById(R.id.tv_version_count);
        // The label uses the installed version read from PackageManager by getAppVersionName.
        versionCountText.setText("버전 정보 " + getAppVersionName());

        // The version strings must contain only digits and dots, or parseInt throws. For example,
        // "1.2.3" becomes 123.
        int currentVersion = Integer.parseInt(AppUtils.getAppVersionName(this.app).replace(".", ""));
        // With no notice version stored, the installed version is used, so the two compare equal
        // and the "latest" text is shown.
        if (TextValidator.isEmpty(this.app.noticeText)) {
            this.app.noticeText = AppUtils.getAppVersionName(this.app);
        }

        int NoticeVersion = Integer.parseInt(this.app.noticeText.replace(".", ""));

        // Three-digit values are scaled by 10 so they line up with four-digit ones. For example,
        // installed "1.2.3" gives 1230 and notice "1.3.0" gives 1300, so 1230 < 1300 selects
        // R.string.updating. "1.2.10" gives 1210 and is left as is.
        currentVersion = (currentVersion < 1000) ? currentVersion * 10 : currentVersion;
        int newVersion = (NoticeVersion < 1000) ? NoticeVersion * 10 : NoticeVersion;

        if (currentVersion < newVersion)
            versionText.setText(R.string.updating);

        else
            versionText.setText(R.string.latest_version_using);

        // Clears the review block's top margin on each resume.
        View lyBase = rootView.findViewById(R.id.base_review);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyBase.getLayoutParams();
        params.topMargin = 0;
        lyBase.setLayoutParams(params);

        // Html.fromHtml renders the bold and colored fragment of the title.
        reviewTitle.setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));

        // A fresh listener replaces the old one on every resume. It opens CoupleReviewContainer as
        // a separate activity.
        moreReviewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CoupleReviewContainer.class);
                startActivity(intent);
            }
        });

        // Fetches reviews only while the body is still empty, so later resumes reuse the loaded
        // list.
        loadCoupleReview();
    }

    @Override
    public void clearNoticeBox() {
        // Sends the user to page 41 with "from" only. openFirstTab and openSecondTab go to the
        // same page but also pass a tab.
        Bundle bundle = new Bundle();
        bundle.putInt("from", this.position);

        showPage(41, bundle);
    }

    private void openGuide() {
        ((MainActivity) getActivity()).navigateToPage(44, null);
    }

    private void openFaq() {
        ((MainActivity) getActivity()).navigateToPage(38, null);
    }

    private void openNotice() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", this.position);
        ((MainActivity) getActivity()).navigateToPage(37, bundle);
    }

    private void openQuestion() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", this.position);

        ((MainActivity) getActivity()).navigateToPage(39, bundle);
    }

    /**
     * When unlocked, the user goes to page 31 and no request is sent here. When locked, the lock
     * is switched off at once with an empty PIN.
     */
    private void toggleLock() {
        if (!lockButton.isSelected()) {
            ((MainActivity) getActivity()).navigateToPage(31, null);

        } else
            setLockSetting(false, "");
    }

    private void openNotiSettings() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", this.position);
        ((MainActivity) getActivity()).navigateToPage(47, bundle);
    }

    private void openAccountSetting() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", this.position);
        ((MainActivity) getActivity()).navigateToPage(32, bundle);
    }

    private void checkAppUpdate() {
        String version = AppUtils.getAppVersionName(this.app);
        // This is a plain string comparison with noticeText, not the numeric check onResume uses.
        // Any difference, including an older notice version, opens the store, and an empty
        // noticeText filled in by onResume matches, so nothing opens.
        if (!version.equals(this.app.noticeText)) {
            AppUtils.openAppStore(getContext());
        }
    }

    /**
     * single is not read in the body.
     */
    private void setLockSetting(final boolean single, final String pinNo) {
        final ApiService api = ApiClient.getInstance().create(ApiService.class);
        String pinNoStr = pinNo;

        // The requested state is the opposite of the current one: 1 when the button is unselected
        // (locking), 0 when it is selected.
        int lockType = !lockButton.isSelected() ? 1 : 0;

        final Call<com.google.gson.JsonObject> call = api.changeState("setLockSetting", UserInfo.stepCount, lockType, pinNoStr);

        // Both callbacks call resetDismissTimer, whether the request succeeds or fails.
        showLoading();

        call.enqueue(new ApiCallback(activity, "setLockSetting") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jobj) {
                super.onSuccess(jobj);
                resetDismissTimer();
                // The button and UserInfo.demoMode change only on success. After a failure both
                // keep their old value, and the next tap sends the same request again.
                lockButton.setSelected(!lockButton.isSelected());
                UserInfo.demoMode = lockButton.isSelected();
            }
        });
    }

    /**
     * getPhotoPage is called with "Y" and two zeros. Each item in the response's "list" becomes
     * one CoupleReviewView.
     */
    private void loadCoupleReview() {
        if (coupleReviewBody != null) {
            if (coupleReviewBody.getChildCount() <= 0) {
                ApiService api = ApiClient.getInstance().create(ApiService.class);
                final Call<com.google.gson.JsonObject> call = api.getPhotoPage("getCoupleReview",
                        UserInfo.stepCount, "Y", 0, 0);

                call.enqueue(new ApiCallback(app, "getCoupleReview") {
                    @Override
                    public void onSuccess(JSONObject jObj) {
                        super.onSuccess(jObj);

                        // The field is checked again because the callback runs later, after the
                        // request completes.
                        if (coupleReviewBody == null)
                            return;

                        JSONArray itemList = JsonUtils.getJsonArray(jObj, "list");
                        // Clearing first means a second response for the same view replaces the
                        // list rather than appending to it.
                        coupleReviewBody.removeAllViews();

                        for (int i = 0; i < itemList.length(); i++) {
                            JSONObject item = JsonUtils.getJsonObject(itemList, i);
                            CoupleReviewView view = new CoupleReviewView(getContext());
                            view.setDataBinding(app, item);
                            coupleReviewBody.addView(view);
                        }
                    }
                });
            }
        }
    }

    private void loadAlertStatus() {
        final ApiService api = ApiClient.getInstance().create(ApiService.class);
        // Passes the fixed keys "b_100" and "tab_5" to getTypeList under the "getAlertStatus"
        // action.
        final Call<com.google.gson.JsonObject> call = api.getTypeList("getAlertStatus", UserInfo.stepCount, "b_100", "tab_5");

        showLoading();

        call.enqueue(new ApiCallback(activity, "getAlertStatus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jobj) {
                super.onSuccess(jobj);
                resetDismissTimer();

                // A missing key counts as "0", which keeps the notification row and divider
                // visible. Only the exact string "1" hides them.
                if (jobj.optString("alert_status", "0").equals("1")) {
                    notiSettingLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }

                parentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadNoticeCount() {
        final ApiService api = ApiClient.getInstance().create(ApiService.class);
        // The two trailing arguments are empty strings; only "newcnt" is read from the reply.
        final Call<com.google.gson.JsonObject> call = api.getMsgList("getNoticeCount", UserInfo.stepCount, "", "");

        showLoading();

        call.enqueue(new ApiCallback(activity, "getNoticeCount") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jobj) {
                super.onSuccess(jobj);
                resetDismissTimer();
                int newCnt;
                try {
                    // A missing "newcnt" counts as 0, which hides the badge.
                    newCnt = jobj.optInt("newcnt", 0);
                    // Stored even when the activity is not a MainActivity, so onFragResume can
                    // still restore the badge from it.
                    AppState.lastStatus = newCnt;
                    // The badge and the global indicator change only when hosted by MainActivity;
                    // otherwise newBadge keeps its previous state.
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        if (newCnt > 0) {
                            newBadge.setVisibility(View.VISIBLE);
                            mainActivity.setNewGlobalVisible(true);
                        } else {
                            newBadge.setVisibility(View.GONE);
                            mainActivity.setNewGlobalVisible(false);
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-applies title, tab bar and buttons and restores the badge from the cached
     * AppState.lastStatus without a network call. The isAdded check skips all of this while the
     * fragment is detached.
     */
    @Override
    public void onFragResume() {
        super.onFragResume();

        if (isAdded()) {
            super.setTitle(getString(R.string.more_view));
            super.setTabBarVisible(true);
            super.setRightButton(true, R.drawable.ic_bell, true, app.noticeCount > 0 ? "" + app.noticeCount : "");
            super.setLeftButton(false, 0);

            if (AppState.lastStatus > 0)
                newBadge.setVisibility(View.VISIBLE);

            else
                newBadge.setVisibility(View.GONE);
        }
    }

    /**
     * position goes into the field directly, not into the arguments Bundle. It is the value passed
     * as "from" to other pages.
     */
    public static MoreViewFragment newInstance(int position, Bundle bundle) {
        MoreViewFragment fragment = new MoreViewFragment();
        fragment.setArguments(bundle);
        fragment.position = position;
        return fragment;
    }

    /**
     * The record's value text must be JSON with "text", "btn_1_title", "btn_2_title", "text2_1"
     * and "text2_2", plus optional "bold_arr" and "bold_arr2". Missing strings come back from
     * optString as "". A JSONException is caught and the views keep their previous text.
     */
    private void applyInfoData(LiveData data, TextRecord record) {
        if (record != null) {
            // Done before parsing, so a record that fails to parse is not retried when the data
            // changes later.
            data.removeObservers(getViewLifecycleOwner());

            try {
                JSONObject jObj = new JSONObject(record.getValueText());
                String con = jObj.optString("text");
                SpannableStringBuilder sb = new SpannableStringBuilder(con);
                Typeface bold_font = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);

                JSONArray jArr = jObj.optJSONArray("bold_arr");
                if (jArr != null) {
                    for (int i = 0; i < jArr.length(); i++) {
                        String text = jArr.optString(i);
                        // Only the first occurrence is bolded because indexOf finds it. For
                        // example, in "Ask us now" the entry "us" spans 4 to 6.
                        if (con.contains(text)) {
                            sb.setSpan(new CustomTypefaceSpan("", bold_font), con.indexOf(text), con.indexOf(text) + text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }

                answerInfo.setText(sb);
                answerButton1.setText(jObj.optString("btn_1_title"));
                answerButton2.setText(jObj.optString("btn_2_title"));

                // The two buttons open page 41 with tab 1 and tab 2.
                answerButton1.setOnClickListener((view -> openFirstTab(view)));
                answerButton2.setOnClickListener((view -> openSecondTab(view)));

                String reportInfoText1 = jObj.optString("text2_1");
                String reportInfoText2 = jObj.optString("text2_2");
                SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder(reportInfoText1);
                SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(reportInfoText2);

                JSONArray boldArray2 = jObj.optJSONArray("bold_arr2");
                if (boldArray2 != null) {
                    for (int i = 0; i < boldArray2.length(); i++) {
                        String boldPart = boldArray2.optString(i);
                        // Each entry is bolded in text2_1 if found there, otherwise in text2_2,
                        // never in both.
                        if (reportInfoText1.contains(boldPart)) {
                            spannableStringBuilder1.setSpan(new CustomTypefaceSpan("", bold_font), reportInfoText1.indexOf(boldPart), reportInfoText1.indexOf(boldPart) + boldPart.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            if (reportInfoText2.contains(boldPart)) {
                                spannableStringBuilder2.setSpan(new CustomTypefaceSpan("", bold_font), reportInfoText2.indexOf(boldPart), reportInfoText2.indexOf(boldPart) + boldPart.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }

                reportInfo1.setText(spannableStringBuilder1);
                reportInfo2.setText(spannableStringBuilder2);

            } catch (JSONException e) {
            }
        }
    }

    /**
     * The view argument is not read.
     */
    private void openFirstTab(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", this.position);
        bundle.putInt("tab", 1);
        ((MainActivity) activity).navigateToPage(41, bundle);
    }

    private void openSecondTab(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", this.position);
        bundle.putInt("tab", 2);
        ((MainActivity) activity).navigateToPage(41, bundle);
    }

    /**
     * Reads versionName for this package from PackageManager. onResume uses it only for the label.
     */
    private String getAppVersionName() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionName;
    }
}
