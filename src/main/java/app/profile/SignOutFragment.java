/*
 * Runs the first sign-out screen with two buttons: one opens a holding-request page, and the other
 * starts a server-driven exchange before the user reaches the sign-out options. Each
 * "search/recommend" reply either has no title and subtitle, which opens the options dialog;
 * carries answer_from_server 1, which shows a recommendation dialog; or anything else, which shows
 * a two-button warning. The positive button on the warning asks the server again with answer 1,
 * and the negative button goes to the options dialog. The options dialog moves to another page
 * chosen by its result and, for most results, by UserInfo.scoreValue.
 */
package app.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.dialog.SubTitleDialog;
import app.dialog.TwoButtonDialog;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import com.google.gson.JsonObject;

import retrofit2.Call;

import ui.dialog.DialogChoiceListener;

import org.json.JSONObject;

public class SignOutFragment extends BaseFragment implements View.OnClickListener, TwoButtonDialog.ButtonClickListener, SubTitleDialog.ConfirmListener {
    public SignOutFragment()
    {

    }

    /**
     * Position is stored on the field, not in the bundle, and is later passed as "from" when
     * opening the holding page.
     */
    public static SignOutFragment newInstance(int position, Bundle bundle)
    {
        SignOutFragment frg = new SignOutFragment();
        frg.setArguments(bundle);

        frg.position = position;

        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_out, container, false);

        super.initFragment(view, inflater, container);

        super.setTitle(getString(R.string.sign_out));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        screenName = "SignOutFragment";

        return view;
    }

    @Override
    public void onConfirm(int tag, boolean missed) {
        openMainPage();
    }

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.ib_holding_request).setOnClickListener(this);
        view.findViewById(R.id.ib_sign_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ib_holding_request:
                openHoldingRequest();
                break;
            case R.id.ib_sign_out:
                // Answer 0 marks the first round of the exchange; onButtonClick sends answer 1 for
                // the follow-up.
                requestRecommend(0);
                break;
        }
    }

    private void openMainPage() {
        AppState.isPaused = true;

        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("page_id", 2);
        intent.putExtra("next_frg_id", 202);
        startActivity(intent);
    }

    private void openHoldingRequest(){
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);

        ((MainActivity)getContext()).navigateToPage(34, bundle);
    }

    private void showOptionsDialog() {
        DialogHelper dialogHelper = new DialogHelper();

        dialogHelper.setResultListener(new DialogChoiceListener() {
            @Override
            public void onResult(DialogInterface dialog, int result, Object obj) {
                Logger.logDebug("obj : " + obj);

                // Result 1 carries the case number as obj, which must unbox to an int; it is
                // forwarded as "case_no" to page 36.
                if (result == 1) {
                    int nCaseNo = (int)obj;
                    Bundle bundle = new Bundle();
                    bundle.putInt("case_no", nCaseNo);
                    Logger.logDebug("case_no : " + nCaseNo);

                    ((MainActivity)getContext()).navigateToPage(36, bundle);
                } else if (result == 4) {
                    goBackDeferred();
                } else if (UserInfo.scoreValue == 0 || UserInfo.scoreValue == 6) {
                    ((MainActivity)getContext()).navigateToPage(0, null);
                } else if (UserInfo.scoreValue == 1) {
                    ((MainActivity)getContext()).navigateToPage(1, null);
                } else if (UserInfo.scoreValue == 4) {
                    ((MainActivity)getContext()).navigateToPage(50, null);
                } else {
                    ((MainActivity)getContext()).navigateToPage(2, null);
                }

                // The dialog is dismissed after navigation for every result, including a result
                // that goes back.
                if(dialog != null) dialog.dismiss();
            }
        });
        dialogHelper.showWithdrawDialog(getContext(), app);
    }

    private void requestRecommend(int answer) {
        Call<JsonObject> response = ApiClient.getInstance().create(ApiService.class).submitAnswer("search/recommend", UserInfo.stepCount , answer);
        response.enqueue(new ApiCallback(activity, "search/recommend"){
            @Override
            public void onSuccess(JSONObject jsonData){
                super.onSuccess(jsonData);

                String title = jsonData.optString("title");
                String subTitle = jsonData.optString("sub_title");
                // A missing key gives -1, which falls to the warning branch below.
                int answer_server = jsonData.optInt("answer_from_server", -1);

                // Example: an empty title and subtitle skip both dialogs; otherwise
                // answer_from_server 1 shows a recommendation, and 0, 2 or -1 show the warning.
                if(title.equals("") && subTitle.equals("")){
                    showOptionsDialog();
                }else{
                    if(answer_server == 1){
                        showRecommendDialog(0, jsonData);
                    }else{
                        showSignOutWarning(0, jsonData);
                    }
                }
            }
        });
    }

    private void showSignOutWarning(int selIdx, JSONObject jsonObject) {
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog(activity, jsonObject);
        twoButtonDialog.setCancelable(false);
        twoButtonDialog.listener = this;
        // Every current caller passes 0, so the warning dialog reports tag 0 and onButtonClick
        // handles it.
        twoButtonDialog.selectedIndex = selIdx;
        twoButtonDialog.show();

        Window window = twoButtonDialog.getWindow();
        window.setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(activity, 6.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showRecommendDialog(int tag, JSONObject jsonObject) {
        SubTitleDialog dialog = new SubTitleDialog(activity, jsonObject, tag, false);
        dialog.setCancelable(false);
        dialog.listener = this;
        dialog.show();

        Window window = dialog.getWindow();
        window.setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(activity, 6.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onButtonClick(int tag, boolean positive) {
        // Only tag 0 is handled; the positive button asks the server again with answer 1, so the
        // exchange can repeat until the reply is empty or not a warning.
        if (tag == 0) {
            if (positive)
                requestRecommend(1);
             else {
                showOptionsDialog();
            }
        }
    }
}
