/*
 * Runs the second step of sign-out: the user picks a reason, may type details and the current
 * password, and then confirms. On every view creation the screen asks the server "user/userStatus"
 * whether a password is needed and hides the password row if not. Picking a reason can start a
 * "search/recommend" request or a "checkSignoutDefenseCondition" request, and either can move the
 * user to another page before submitting. Submitting calls "alert/check_alert", checks the
 * password locally, shows a confirm dialog, then sends "signout", logs out and restarts at
 * LoginActivity. The reason index, the detail text and the in-flight flags are fields shared
 * across these asynchronous callbacks.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.SubTitleDialog;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.PurchasePrefs;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.LoginActivity;
import com.peldavio.someday.activity.MainActivity;

import com.google.gson.JsonObject;

import retrofit2.Call;

import org.json.JSONObject;

public class SignOutDetailFragment extends BaseFragment implements View.OnClickListener, SubTitleDialog.ConfirmListener {

    private EditText detailEdit;
    private EditText passwordEdit;
    private LinearLayout passwordLayout;
    private TextView reasonText;

    /**
     * Holds the position in the full sign_out_reason array, not in the list the dialog showed; -1
     * means no reason yet, and submitSignOut refuses to continue while it is -1.
     */
    private int reasonIndex = -1;
    /**
     * Set only in submitSignOut, so it stays null until the first submit even though
     * checkDefenseCondition also reads it when building its bundle.
     */
    private String detailText;
    private Context context;
    /**
     * Stops checkDefenseCondition from sending a second request while one is pending; both
     * callbacks clear it.
     */
    private boolean requesting = false;
    /**
     * Does the same for requestRecommend; both callbacks clear it, so a failed call does not block
     * later attempts.
     */
    private boolean searching = false;
    /**
     * Filled from the userStatus response; when true, verifyPassword skips the password check even
     * if the row is visible.
     */
    private boolean noNeedPassword = false;
    /**
     * Stays -1 without arguments; with arguments a missing "case_no" key gives 0; only 1 and 2
     * change the reason list.
     */
    private int caseNo = -1;
    private String[] reasons = null;

    public SignOutDetailFragment()
    {

    }

    /**
     * The position is kept on a field rather than in the bundle, so it is later read as the "from"
     * value for page navigation.
     */
    public static SignOutDetailFragment newInstance(int position, Bundle bundle)
    {
        SignOutDetailFragment frg = new SignOutDetailFragment();
        frg.setArguments(bundle);

        frg.position = position;

        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();

        View view = inflater.inflate(R.layout.fragment_sign_out_detail, container, false);

        super.initFragment(view, inflater, container);

        super.setTitle(getString(R.string.sign_out));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        super.setTabBarVisible(true);

        // Pan mode shifts the window so the focused edit field stays visible when the soft
        // keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        screenName = "SignOutDetailFragment";

        // The request is sent on every view creation, so noNeedPassword reflects the latest server
        // answer.
        checkUserStatus();

        return view;
    }

    @Override
    public void onConfirm(int tag, boolean missed) {
        // Called by the SubTitleDialog from showRecommendDialog; the tag and missed flag are
        // ignored.
        openMainPage();
    }

    @Override
    public void initViews(View view) {
        reasonText = (TextView)view.findViewById(R.id.tv_reason);
        detailEdit = (EditText)view.findViewById(R.id.et_detail_content);
        passwordEdit = (EditText)view.findViewById(R.id.et_password);
        passwordLayout = (LinearLayout) view.findViewById(R.id.LL_password);

        view.findViewById(R.id.ib_reason).setOnClickListener(this);
        view.findViewById(R.id.ib_confirm).setOnClickListener(this);

        // This shows the row from local prefs only; checkUserStatus may hide it again once the
        // server answers.
        if (SomeDayPrefs.getLoginType(context) == 0 && SomeDayPrefs.isPwSetByUser(activity)) {
            passwordLayout.setVisibility(View.VISIBLE);
        }
        else{
            passwordLayout.setVisibility(View.GONE);
        }

        if( getArguments() != null ){
            caseNo = getArguments().getInt("case_no", 0);
        }
        Logger.logDebug("m_case_no : " + caseNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ib_reason:
                showReasonDialog();
                break;
            case R.id.ib_confirm:
                submitSignOut();
                break;

        }
    }

    private void openMainPage() {
        // The flag is set before MainActivity starts; the extras page_id 2 and next_frg_id 202 are
        // read by the main activity.
        AppState.isPaused = true;

        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("page_id", 2);
        intent.putExtra("next_frg_id", 202);
        startActivity(intent);
    }

    private void checkUserStatus() {
        int userNo = SomeDayPrefs.getUserNo(activity);
        Call<JsonObject> response = ApiClient.getInstance().create(ApiService.class).getUserConfig("user/userStatus", userNo);

        showLoading();
        // Both outcomes call resetDismissTimer to pair with the showLoading just above.
        response.enqueue(new ApiCallback(app, "user/userStatus"){
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonData){
                super.onSuccess(jsonData);

                resetDismissTimer();

                // A missing key defaults to false, so the password stays required unless the
                // server says otherwise; the null check skips hiding when the views are not bound.
                noNeedPassword = jsonData.optBoolean("no_need_pw", false);

                if (noNeedPassword && passwordLayout != null)
                    passwordLayout.setVisibility(View.GONE);
            }
        });
    }

    private void submitSignOut() {
        if (reasonIndex == -1) {
            AppUtils.showAlertRes(getContext(), R.string.please_select_sign_out_reason);
            return;
        }

        detailText = detailEdit.getText().toString();

        // Sends the detail length with point 0 to the server alert check; the reason index is not
        // sent until confirmSignOut.
        verifyPassword(detailText.length(), 0);
    }

    private void showReasonDialog() {

        String s[] = getResources().getStringArray(R.array.sign_out_reason) ;

        // Keeps the full reason array so a choice from a shorter case list can be mapped back to
        // its full-list position.
        final  String arraylist[] = s;

        reasons = getResources().getStringArray(R.array.sign_out_reason) ;
        // Case 1 shows a two-item list and case 2 a four-item list; any other case shows the full
        // array.
        if (caseNo == 1) {
            reasons = new String[] {"고객 서비스 불만" , "기타"};
        } else if (caseNo == 2) {
            reasons = new String[] {"다른 곳에서 커플 탄생" , "마음에 드는 상대 없음" ,  "고객 서비스 불만" , "기타"};
        }


        new AlertDialog.Builder(getContext()).setItems(reasons, new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which){
            // Read before setText so that choosing the same reason again does not repeat the
            // logged event or the server calls below.
            String before_text = reasonText.getText().toString();
            String text = reasons[which];
            reasonText.setText(text);
            Logger.logError("which : " + which);
            Logger.logError("text : " + text);

            // The tap position is a fallback: if the chosen text is not in the full array,
            // reasonIndex stays as the position in the shorter list.
            reasonIndex = which;

            Logger.logError("which m_nSelectedIndex : " + reasonIndex);

            // map the chosen text back to its position in the full reason list
            for(int i = 0 ; i < arraylist.length ; i++){
                if(arraylist[i].equals(text)){
                    reasonIndex = i;
                    break;
                }
            }

            Logger.logError("which m_nSelectedIndex : " + reasonIndex);

            // Only users with genderCode 2 trigger server calls here; other users just record the
            // chosen reason.
            if("여기서 커플 탄생".equals(text) && !before_text.equals(text)){
                app.logEvent("withdraw_couple", 0, false, 0, 0, 0);
            }else if(UserInfo.genderCode == 2){
                if("마음에 드는 상대 없음".equals(text) && !before_text.equals(text)){
                    requestRecommend(2);
                }else{
                    checkDefenseCondition();
                }
            }
        }}).create().show();
    }

    private void requestRecommend(int answer) {
        // Returns at once while an earlier recommend request is pending, so rapid reselection
        // sends only one request.
        if(searching){
            return;
        }

        searching = true;

        Call<JsonObject> response = ApiClient.getInstance().create(ApiService.class).submitAnswer("search/recommend", UserInfo.stepCount , answer);
        response.enqueue(new ApiCallback(activity, "search/recommend"){
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                searching = false;
            }

            @Override
            public void onSuccess(JSONObject jsonData){
                super.onSuccess(jsonData);

                searching = false;

                String title = jsonData.optString("title");
                String subTitle = jsonData.optString("sub_title");
                int answer_server = jsonData.optInt("answer_from_server", -1);

                // Empty title and subtitle mean nothing to recommend, so the defense check runs
                // instead; with content, a dialog appears only for answer_from_server 2, and other
                // values do nothing.
                if(title.equals("") && subTitle.equals("")){
                    checkDefenseCondition();
                }else{
                    if(answer_server == 2){
                        showRecommendDialog(0, jsonData);
                    }
                }
            }
        });
    }

    private void verifyPassword(int detailLength, int point) {
        String alertState = "signout";
        Call<JsonObject> response = ApiClient.getInstance().create(ApiService.class).getCountStat("alert/check_alert", UserInfo.stepCount, alertState, detailLength, point);
        response.enqueue(new ApiCallback(activity, "alert/check_alert") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // True means the server blocks sign-out for now; its message is shown and the flow
                // stops, while false continues to the password step.
                boolean available = jsonObject.optBoolean("available", false);
                if (available) {
                    String message = jsonObject.optString("msg", "");
                    AppUtils.showAlert(activity, message);
                }
                else {
                    // the current password is only asked for when the user set one and the server requires it
                    if (SomeDayPrefs.getLoginType(context) == 0 && SomeDayPrefs.isPwSetByUser(activity) && !noNeedPassword)
                    {
                        String inputPw = passwordEdit.getText().toString();
                        if (inputPw.isEmpty()) {
                            AppUtils.showAlertRes(activity, R.string.please_input_current_password);
                            return;
                        }

                        try {
                            PurchasePrefs purchasePrefs = new PurchasePrefs(activity);
                            String savedPw = purchasePrefs.getPrefs().getString("password", "");
                            // The stored value is compared with the SHA-1 hex of the typed
                            // password; a mismatch or any exception while reading prefs stops the
                            // flow before the confirm dialog.
                            if (!savedPw.equals(AppUtils.sha1Hex(inputPw))) {
                                AppUtils.showAlertRes(activity, R.string.no_match_current_password);
                                return;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                            return;
                        }
                    }

                    // Passes the detail text saved at submit, not the current contents of the edit
                    // field.
                    confirmSignOut(detailText);
                }
            }
        });
    }

    private void confirmSignOut(String detailMessage) {
        new AlertDialog.Builder(getContext()).setMessage(R.string.you_want_to_sign_out)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // reasonIndex is read when the confirm button is tapped, so a reason
                        // changed after submit is the one sent.
                        Call<JsonObject> response = ApiClient.getInstance().create(ApiService.class)
                                .reportUser("signout", UserInfo.stepCount, reasonIndex, detailMessage);

                        showLoading();
                        response.enqueue(new ApiCallback(activity, "signout"){
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                super.onFailure(call, t);
                                resetDismissTimer();
                            }

                            @Override
                            public void onSuccess(JSONObject jsonData){
                                super.onSuccess(jsonData);

                                resetDismissTimer();

                                String withdrawMsg = JsonUtils.getString(jsonData, "withdraw_msg");
                                // After the server accepts, local login state is cleared,
                                // LoginActivity starts with the server's withdraw message, and
                                // finishAffinity closes every activity of this task below it.
                                SomeDayPrefs.logout(activity, UserInfo.stepCount, false);
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.putExtra("withdraw_msg", withdrawMsg);
                                activity.startActivity(intent);
                                activity.finishAffinity();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void checkDefenseCondition() {
        // Skips the call while an earlier defense check is pending.
        if (requesting) return;

        requesting = true;

        Call<JsonObject> response =
                ApiClient.getInstance().create(ApiService.class).getAccountStatus("checkSignoutDefenseCondition", UserInfo.stepCount);

        showLoading();
        response.enqueue(new ApiCallback(activity, "checkSignoutDefenseCondition"){
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                requesting = false;
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonData){
                super.onSuccess(jsonData);

                requesting = false;
                resetDismissTimer();

                // When the server allows a defense step, the user moves to page 46 with the reason
                // and details; otherwise the screen stays and the user can still submit.
                boolean available = jsonData.optBoolean("do_defense", false);

                if( available ){
                    // The reason index goes in as a string, detailText may still be null, and the
                    // cast needs the host activity to be a MainActivity.
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    bundle.putString("reason_code", "" + reasonIndex);
                    bundle.putString("reason_message", detailText);
                    ((MainActivity)activity).navigateToPage(46, bundle);
                }
            }
        });

    }

    private void showRecommendDialog(int tag, JSONObject jsonObject) {
        // The dialog cannot be dismissed by back or outside taps, so the user must use its own
        // button, which reaches onConfirm.
        SubTitleDialog dialog = new SubTitleDialog(activity, jsonObject, tag, false);
        dialog.setCancelable(false);
        dialog.listener = this;
        dialog.show();

        Window window = dialog.getWindow();
        // The layout is set after show() because the window size is applied to the dialog once it
        // is showing; the height wraps its content.
        window.setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(activity, 6.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
