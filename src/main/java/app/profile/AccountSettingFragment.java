/*
 * Builds the account settings screen: sign-in method and email, password change, holding request
 * or release, sign-out and logout rows, a couple-review list and a support text block. Server
 * calls through ApiService run asynchronously. Their callbacks update the views and the shared
 * static UserInfo.scoreValue, which several methods branch on to choose dialogs and target pages.
 * Most navigation goes through MainActivity.navigateToPage with a page number and a Bundle that
 * often carries "from" as this fragment's position. Two dialogs chain through onExampleSelected
 * and onConfirm: ExampleDialog yields a code, SubTitleDialog shows text for it, and a confirm with
 * that id picks the action.
 */
package app.profile;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.remote.ApiClient;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.LoginActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import app.dialog.ExampleDialog;
import app.dialog.SubTitleDialog;
import app.remote.ApiCallback;
import app.remote.ApiService;
import app.text.TextRecord;
import app.view.CoupleReviewView;

import java.text.DecimalFormat;

import retrofit2.Call;

import ui.dialog.DialogChoiceListener;
import ui.dialog.DialogClickListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingFragment extends BaseFragment implements View.OnClickListener, ExampleDialog.ExampleListener, SubTitleDialog.ConfirmListener {
    /**
     * Stores position on the instance after setting the arguments; every "from" extra built later
     * reads this value.
     */
    public static AccountSettingFragment newInstance(int position, Bundle bundle) {
        AccountSettingFragment f = new AccountSettingFragment();
        f.setArguments(bundle);
        f.position = position;
        return f;
    }

    // 로그인방법
    private AnyTextView snsTypeText;

    //이메일
    private AnyTextView emailText;

    // 홀딩요청
    private TextView holdingText;
    /**
     * Visible while the row offers a holding request, and hidden when scoreValue is 3 and the row
     * offers release instead.
     */
    private ImageView holdingArrow;

    // 커플후기
    private LinearLayout coupleReviewBody;
    private TextView reviewTitle;
    private ImageButton moreCoupleReviewButton;

    /**
     * Set from getActivity in onCreateView; changePassword and onExampleSelected use it, so they
     * need the view to have been created first.
     */
    private Context context;
    private AnyTextView signOutText;
    /**
     * Starts true and is replaced by the server's "show_holding_info" flag. When false, a holding
     * member (scoreValue 2) who taps sign-out gets the case dialog instead of page 35.
     */
    private boolean showHoldingInfo = true;
    /**
     * Stays null until loadSignoutInfo succeeds; onSignOutClicked reads it through
     * JsonUtils.getString with a default of "N" for is_show.
     */
    private JSONObject signoutInfo = null;
    /**
     * Parsed from text record 48 and handed to ExampleDialog as its data when fetchUserStatus(-1)
     * answers.
     */
    private JSONObject userInfo;

    /**
     * Asks the server to give item item_no to the current member; on success, page 5 opens with
     * "tab" set to 1 when the host is MainActivity. The loading indicator shown before the call is
     * cleared by resetDismissTimer on both success and failure.
     */
    private void givePresentToUser(int item_no) {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = service.getPresentList("give_present_to_user", UserInfo.stepCount, item_no);

        showLoading();
        call.enqueue(new ApiCallback(activity, "give_present_to_user") {
            @Override
            public void onSuccess(JSONObject r) {
                super.onSuccess(r);
                resetDismissTimer();

                Bundle bundle = new Bundle();
                bundle.putInt("tab", 1);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).navigateToPage(5, bundle);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }

    /**
     * The test flag passes unchanged to logout, where it becomes AppState.logoutByUser. Cancel
     * does nothing, and back or an outside touch cannot dismiss the dialog.
     */
    private void showLogoutDialog(boolean test) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.you_want_to_log_out)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 로그아웃
                        logout(test);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Requests the couple-review list only while the container is empty, so a repeat call after
     * reviews were added makes no second request.
     */
    private void loadCoupleReviews() {
        // 커플 후기 첫번째 영역
        if (coupleReviewBody != null && coupleReviewBody.getChildCount() <= 0) {
            ApiService service = ApiClient.getRetrofit().create(ApiService.class);
            Call<JsonObject> call = service.getPhotoPage("getCoupleReview", UserInfo.stepCount, "Y", 0, 0);

            call.enqueue(new ApiCallback(app, "getCoupleReview") {
                @Override
                public void onSuccess(JSONObject r) {
                    super.onSuccess(r);

                    // Checked again because the callback runs some time after the request.
                    if (coupleReviewBody == null)
                        return;

                    // Each list entry becomes one CoupleReviewView, appended in the order the
                    // server sent.
                    JSONArray arr = JsonUtils.getJsonArray(r, "list");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject data = JsonUtils.getJsonObject(arr, i);
                        CoupleReviewView view = new CoupleReviewView(getContext());
                        view.setDataBinding(app, data);
                        coupleReviewBody.addView(view);
                    }
                }
            });
        }
    }

    /**
     * Fetches the sign-out wording and the sign-out button style. The "info" object is kept for
     * onSignOutClicked. btn_color is hex without "#", so "ff1d1c" becomes "#ff1d1c". btn_size is
     * applied in dip only when above 0, and btn_tf "bold" switches to the bold font. Missing keys
     * leave the layout's styling.
     */
    private void loadSignoutInfo() {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = service.getAnswers("getWordSignout", UserInfo.stepCount);

        call.enqueue(new ApiCallback(activity, "getWordSignout") {
            @Override
            public void onSuccess(JSONObject r) {
                super.onSuccess(r);
                signoutInfo = JsonUtils.getJsonObject(r, "info");

                String btn_color = r.optString("btn_color");
                int btn_size = r.optInt("btn_size", 0);
                String btn_tf = r.optString("btn_tf");

                // Falls back to true when the key is absent.
                showHoldingInfo = r.optBoolean("show_holding_info", true);

                if (!btn_color.equals(""))
                    signOutText.setTextColor(Color.parseColor("#" + btn_color));

                if (btn_size > 0)
                    signOutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btn_size);

                if (btn_tf.equals("bold")) {
                    Typeface typeface = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);
                    signOutText.setTypeface(typeface);
                }
            }
        });
    }




    /**
     * Runs when the observer receives record 48. A non-null record is parsed into userInfo and
     * starts the status flow with code -1. A null record or malformed JSON leaves everything as it
     * was.
     */
    private void onUserInfoLoaded(TextRecord rec) {
        if (rec != null) {
            try {
                userInfo = new JSONObject(rec.getValueText());
                reloadUserStatus();
            } catch (JSONException e) {}
        }
    }

    /**
     * Fills the two support texts and the support button from record 47. Each phrase in
     * text_cs1_bold_arr gets a bold font span and the text_cs1_bold_color colour inside text_cs1;
     * phrases in text_cs2_bold_arr only get bold. Empty strings keep the layout's text. A JSON
     * error skips the rest, including the click listener.
     */
    private void onCsTextLoaded(TextRecord rec) {
        if (rec != null) {
            try {
                JSONObject r = new JSONObject(rec.getValueText());

                String text1 = r.optString("text_cs1");
                String text2 = r.optString("text_cs2");
                String csButtonTitle = r.optString("cs_btn_title");
                String textCs1BoldColor = r.optString("text_cs1_bold_color");

                JSONArray text1BoldArr = r.optJSONArray("text_cs1_bold_arr");
                JSONArray text2BoldArr = r.optJSONArray("text_cs2_bold_arr");

                SpannableStringBuilder builder = new SpannableStringBuilder(text1);

                if (text1BoldArr != null) {
                    for (int i = 0; i < text1BoldArr.length(); i++) {
                        String findStr = text1BoldArr.optString(i);
                        AppUtils.setFontSpan(activity, builder, text1, findStr, AppUtils.fontStyleBold);
                        AppUtils.setColorSpanByHex(builder, text1, findStr, textCs1BoldColor);
                    }
                }

                if (builder.toString().length() > 0)
                    cs1Text.setText(builder);

                builder = new SpannableStringBuilder(text2);
                if (text2BoldArr != null) {
                    for (int i = 0; i < text2BoldArr.length(); i++) {
                        String findStr = text2BoldArr.optString(i);
                        AppUtils.setFontSpan(activity, builder, text2, findStr, AppUtils.fontStyleBold);
                    }
                }

                if (builder.toString().length() > 0)
                    cs2Text.setText(builder);

                if (csButtonTitle.length() > 0)
                    csButton.setText(csButtonTitle);

                // Passes this fragment so the listener can read its position and activity.
                csButton.setOnClickListener(new CsButtonListener(this));
            } catch (JSONException e) {}
        }
    }

    /**
     * Marks AppState.hintTime with the current time, lets MainActivity report its stop time,
     * records whether this was the test logout, then calls SomeDayPrefs.logout for the current
     * member. The login screen starts before finishAffinity closes this activity and those below
     * it in the task with the same affinity, so back cannot return to the signed-in screens.
     */
    private void logout(boolean test) {
        AppState.hintTime = System.currentTimeMillis();
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).reportStopTime();
        }
        AppState.logoutByUser = test;
        SomeDayPrefs.logout(getActivity(), UserInfo.stepCount, true);

        // 로그인 화면으로 이동
        Intent i = new Intent(getActivity(), LoginActivity.class);
        activity.startActivity(i);
        activity.finishAffinity();
    }

    /**
     * Code -1 tells fetchUserStatus to show the ExampleDialog rather than resolve a follow-up
     * code.
     */
    private void reloadUserStatus() {
        fetchUserStatus(-1);
    }

    /**
     * Picks the home page from scoreValue. A value of 0 or 6 opens page 0, 1 opens page 1, and 4
     * opens page 50. Any other value, for example 3, opens page 2.
     */
    private void openHomeTab() {
        if (UserInfo.scoreValue == 0 || UserInfo.scoreValue == 6) {
            ((MainActivity)getActivity()).navigateToPage(0, null);
        } else if (UserInfo.scoreValue == 1) {
            ((MainActivity)getActivity()).navigateToPage(1, null);
        } else if (UserInfo.scoreValue == 4) {
            ((MainActivity)getActivity()).navigateToPage(50, null);
        } else {
            ((MainActivity)getActivity()).navigateToPage(2, null);
        }
    }

    /**
     * Used when scoreValue is 3; confirming calls requestHolding, and cancel only closes the
     * dialog.
     */
    private void showHoldingOffDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.you_want_to_holding_off)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestHolding();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Page 34 is opened for a member whose scoreValue is 2.
     */
    private void openHoldingMenu() {
        ((MainActivity)getActivity()).navigateToPage(34, null);
    }

    /**
     * Only login type 0 with a password the user has set opens page 33. Every other combination,
     * including the types labelled in initViews, gets an alert that the password cannot be
     * changed.
     */
    private void changePassword() {
        // 비밀 번호 설정 창 여부

        int LoginType = SomeDayPrefs.getLoginType(context);
        if (LoginType == 0 && SomeDayPrefs.isPwSetByUser(activity)) {
            ((MainActivity) activity).navigateToPage(33, null);
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.could_not_change_password)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Chooses the sign-out path from scoreValue and the server info. With scoreValue 0 and is_show
     * "Y", a two-button alert offers express approval and withdrawal; each text falls back to a
     * built-in default when its key is missing. With scoreValue 2 and showHoldingInfo true, page
     * 35 opens. Every other case goes to showCaseDialog.
     */
    private void onSignOutClicked() {
        String isShow = JsonUtils.getString(signoutInfo, "is_show","N");

        if (UserInfo.scoreValue == 0 && "Y".equals(isShow)) {
            String message = JsonUtils.getString(signoutInfo, "message", "혹시 빠른 승인을 원하시나요?\n아래의 신청 버튼을 누르시면 우선적으로 최대한 빠르게 처리해드리겠습니다.");
            String btn01 = JsonUtils.getString(signoutInfo, "btn01", "회원 탈퇴하기");
            String btn02 = JsonUtils.getString(signoutInfo, "btn02", "급행 승인 신청하기");
            String askContent = JsonUtils.getString(signoutInfo, "ask_content", "급행 승인 신청합니다.");

            DialogHelper helper = new DialogHelper();
            helper.setCloseListener(new DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A result of 1 sends askContent as a proposal request; any other result opens
                    // the case dialog.
                    if (which == 1) {
                        requestProposal(askContent);
                    } else {
                        showCaseDialog();
                    }
                }
            });
            // Button texts are passed in the order btn02, then btn01.
            helper.showButtonAlert(getContext(), message, false, new String[] {btn02, btn01});
        } else if (UserInfo.scoreValue == 2 && showHoldingInfo) {
            // 홀딩요청한사람
            ((MainActivity) getActivity()).navigateToPage(35, null);
        } else {
            showCaseDialog();
        }
    }

    /**
     * Sends a proposal for the current member as a multipart request: sex 0, askContent as
     * text/plain, the five image parts null and an update flag of "Y". On success, the server's
     * result_msg is shown; its confirm button opens page 0 with "open_couple_review" set to "Y".
     * The loading indicator is cleared on both outcomes.
     */
    private void requestProposal(String askContent) {
        MultipartBody.Part imgPart1 = null;
        MultipartBody.Part imgPart2 = null;
        MultipartBody.Part imgPart3 = null;
        MultipartBody.Part imgPart4 = null;
        MultipartBody.Part imgPart5 = null;

        int memberNo = UserInfo.stepCount;
        int sex = 0;
        RequestBody contentBody = RequestBody.create(MediaType.parse("text/plain"), askContent);
        RequestBody updatePhoto = RequestBody.create(MediaType.parse("text/plain"), "Y");

        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = service.askProposal(
                memberNo,
                sex,
                contentBody,
                imgPart1,
                imgPart2,
                imgPart3,
                imgPart4,
                imgPart5,
                updatePhoto
        );

        showLoading();
        call.enqueue(new ApiCallback(activity, "askProposal") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();

                String resultMsg = JsonUtils.getString(result, "result_msg");
                new AlertDialog.Builder(getActivity())
                        .setMessage(resultMsg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Bundle bundle = new Bundle();
                                bundle.putString("open_couple_review", "Y");
                                ((MainActivity)activity).navigateToPage(0, bundle);
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }

    /**
     * Shows the withdrawal-reason dialog. Result 1 carries an int case number in obj and opens
     * page 36 with it as "case_no". Result 4 goes back through goBackDeferred, and any other
     * result opens the home tab. The dialog is dismissed afterwards when one is given.
     */
    private void showCaseDialog() {
        DialogHelper helper = new DialogHelper();
        helper.setResultListener(new DialogChoiceListener() {
            @Override
            public void onResult(DialogInterface dialog, int which, Object obj) {
                Logger.logDebug("obj : " + obj);
                if (which == 1) {
                    // obj must be an Integer for this result; the cast unboxes it.
                    int case_no = (int) obj;
                    Bundle bundle = new Bundle();
                    bundle.putInt("case_no", case_no);
                    Logger.logDebug("case_no : " + case_no);
                    ((MainActivity)getActivity()).navigateToPage(36, bundle);
                } else if (which == 4) {
                    goBackDeferred();
                } else {
                    // 홈으로 이동
                    openHomeTab();
                }
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        helper.showWithdrawDialog(getContext(), app);
    }

    /**
     * Sends the holding update with state "R" and an empty extra value. On success, the member is
     * treated as holding (scoreValue 2), and the row shows the request label with its arrow. The
     * server's message is shown only when non-empty.
     */
    private void requestHolding() {
        int memberNo = UserInfo.stepCount;
        String cmd = "requestHolding";

        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = service.updateHolding(cmd, memberNo, "R", "");
        showLoading();
        call.enqueue(new ApiCallback(activity, cmd) {
            @Override
            public void onSuccess(JSONObject r) {
                super.onSuccess(r);
                resetDismissTimer();

                ApiClient.ApiResult result = ApiClient.parseResult(r);

                UserInfo.scoreValue = 2;
                holdingText.setText(R.string.holding_request);
                holdingArrow.setVisibility(View.VISIBLE);

                if (result.resultMsg != null && !"".equals(result.resultMsg)) {
                    DialogHelper helper = new DialogHelper();
                    helper.showAlert(getContext(), result.resultMsg);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }

    /**
     * With code -1, the reply's "examples" array feeds an ExampleDialog bound to userInfo. Its
     * width is ScreenUtils.getScreenWidth converted from dp to pixels, minus 6dp. Any other code
     * asks the server for the next code and passes it to onExampleSelected: sending 3 and
     * receiving 31 opens the item-gift dialog. A reply without "code" gives 0 from optInt.
     */
    private void fetchUserStatus(final int code) {
        String cmd = "user/user_status_type2";
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = service.searchQuery(cmd, UserInfo.stepCount, code);
        call.enqueue(new ApiCallback(app, cmd) {
            @Override
            public void onSuccess(JSONObject r) {
                super.onSuccess(r);
                if (code == -1) {
                    JSONArray examples = r.optJSONArray("examples");
                    ExampleDialog dialog = new ExampleDialog(activity, examples);
                    dialog.setCancelable(false);
                    dialog.listener = AccountSettingFragment.this;
                    dialog.data = userInfo;
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setLayout(ScreenUtils.dpToPx(activity,ScreenUtils.getScreenWidth(activity))-ScreenUtils.dpToPx(activity,6), WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    int nextCode = r.optInt("code");
                    onExampleSelected(nextCode, true);
                }
            }
        });
    }

    /**
     * Inflates the layout, lets the base class set it up, titles the screen and shows the back
     * arrow. While AppState.isPaused is set, the root gets 50dp of bottom padding. Record 48 is
     * observed only for genderCode 2, while record 47 is observed for everyone, both against
     * getViewLifecycleOwner().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_account_setting, container, false);
        super.initFragment(view, inflater, container);
        super.setTitle(getString(R.string.account_setting));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        if (AppState.isPaused) {
            View root = view.findViewById(R.id.LL_root);
            root.setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50));
        }
        screenName = "AccountSettingFragment";

        // Caches the screen width in dp: 1080 pixels at density 3.0 stores 360.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        ScreenUtils.cachedWidthDp = Math.round(width / displayMetrics.density);

        if (UserInfo.genderCode == 2) {
            viewModel.getTextRecord(48).observe(getViewLifecycleOwner(), this::onUserInfoLoaded);
        }

        viewModel.getTextRecord(47).observe(getViewLifecycleOwner(), this::onCsTextLoaded);
        return view;
    }

    /**
     * Runs the action for a confirmed SubTitleDialog, branching on the same values used as codes
     * in onExampleSelected. Id 0 requests express approval. Ids 1, 2 and 6 open page 38 with
     * id_need_to_open 42, 45 or 33. Ids 31 and 41 request item 2, 32 opens page 17, and 33 and 43
     * open page 49. Id 42 opens page 18 with type 1, 5 opens page 25 with "bottom" true, and 7
     * opens page 47. Unlisted ids do nothing.
     */
    @Override
    public void onConfirm(int id, boolean result) {
        if (id == 0) {
            requestProposal("급행 승인 신청합니다.");
        } else if (id == 1) {
            Bundle extra = new Bundle();
            extra.putInt("from", position);
            extra.putInt("id_need_to_open", 42);
            ((MainActivity) activity).navigateToPage(38, extra);
        } else if (id == 2) {
            Bundle extra = new Bundle();
            extra.putInt("from", position);
            extra.putInt("id_need_to_open", 45);
            ((MainActivity) activity).navigateToPage(38, extra);


        } else if (id == 31) {
            // 이상형설정_아이템을 선물받기
            givePresentToUser(2);
        } else if (id == 32) {
            // 이상형설정_아이템을있음

            Bundle extra = new Bundle();
            extra.putInt("from", position);
            ((MainActivity) activity).navigateToPage(17, extra);
        } else if (id == 33) {
            // 우선순위

            Bundle extra = new Bundle();
            extra.putInt("from", position);
            ((MainActivity) getActivity()).navigateToPage(49, extra);
        } else if (id == 41) {
            // 나이설정_아이템을 선물받기
            givePresentToUser(2);
        } else if (id == 42) {
            // 나이설정이있음

            Bundle extra = new Bundle();
            extra.putInt("from", position);
            extra.putInt("type", 1);
            ((MainActivity) activity).navigateToPage(18, extra);
        } else if (id == 43) {
            // 우선순위

            Bundle extra = new Bundle();
            extra.putInt("from", position);
            ((MainActivity) activity).navigateToPage(49, extra);
        } else if (id == 5) {
            // 차단방법보기
            if (activity instanceof MainActivity) {
                Bundle extra = new Bundle();
                extra.putInt("from", position);
                extra.putBoolean("bottom", true);
                ((MainActivity) activity).navigateToPage(25, extra);
            }
        } else if (id == 6) {
            Bundle extra = new Bundle();
            extra.putInt("from", position);
            extra.putInt("id_need_to_open", 33);
            ((MainActivity) activity).navigateToPage(38, extra);
        } else if (id == 7) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", position);
            ((MainActivity) activity).navigateToPage(47, bundle);
        }
    }

    /**
     * Builds the SubTitleDialog content for a code: a subtitle, the phrases to bold inside it and
     * the button text, stored as sub_title, sub_title_bold_arr and button1. Codes 3 and 4 show
     * nothing here and ask the server for the next code instead. A code with no case still opens
     * the dialog, with an empty data object.
     */
    @Override
    public void onExampleSelected(int code, boolean hasNext) {
        String subTitle = null;
        String[] boldStrings = null;
        String buttonText = null;
        JSONObject data = new JSONObject();

        try {
            switch (code) {
                case 0:
                    subTitle = "아래 버튼을 누르시면\n최대한 빠르게 승인해드릴게요!";
                    buttonText = "빠른 승인 신청하기";
                    boldStrings = new String[] {"아래 버튼", "빠르게 승인"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds = new JSONArray();
                    for (String str : boldStrings) { bolds.put(str); }
                    data.put("sub_title_bold_arr", bolds);
                    data.put("button1", buttonText);
                    break;
                case 1:
                    // Formats with grouping, so a progressStep of 12345 becomes "12,345" before
                    // the unit suffix. The same string is in the bold list, so it must match the
                    // subtitle text exactly.
                    String strProgressHeart = new DecimalFormat("#,###").format(UserInfo.progressStep)+"개";
                    subTitle = "하트를 모아서 충분히\n무료로 사용하실 수 있어요!\n\nheart 회원님의 하트 : " + strProgressHeart;
                    buttonText = "안내글 보기";
                    boldStrings = new String[] {
                            "하트를 모아서", "무료", strProgressHeart
                    };
                    data.put("sub_title", subTitle);
                    JSONArray bolds1 = new JSONArray();
                    for (String str : boldStrings) { bolds1.put(str); }
                    data.put("sub_title_bold_arr", bolds1);
                    data.put("button1", buttonText);
                    // An extra key only this case sets; its value "heart" also appears in the
                    // subtitle.
                    data.put("add_heart_on", "heart");
                    break;
                case 2:
                    subTitle = "휴대폰 번호 대신에\n카카오톡 ID를 공개하실 수 있어요.";
                    buttonText = "공개방법 보기";
                    boldStrings = new String[] {
                            "카카오톡 ID를 공개"
                    };
                    data.put("sub_title", subTitle);
                    JSONArray bolds2 = new JSONArray();
                    for (String str : boldStrings) { bolds2.put(str); }
                    data.put("sub_title_bold_arr", bolds2);
                    data.put("button1", buttonText);
                    break;
                // The return skips the dialog below; the follow-up code arrives through
                // fetchUserStatus.
                case 3:
                    // 다이얼로그 없이 서버에서 다음 코드를 받아온다
                    fetchUserStatus(3);
                    return;


                case 31:
                    subTitle = "이상형 설정 아이템을 선물해드릴게요.\n원하시는 이상형을 설정해 보세요!";
                    buttonText = "아이템 선물받기";
                    boldStrings = new String[] {"이상형 설정 아이템", "선물"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds3 = new JSONArray();
                    for (String str : boldStrings) { bolds3.put(str); }
                    data.put("sub_title_bold_arr", bolds3);
                    data.put("button1", buttonText);
                    break;
                case 32:
                    subTitle = "이상형 설정 아이템을 보유하고 있네요.\n이상형을 설정해 보세요.";
                    buttonText = "이상형 설정하기";
                    boldStrings = new String[] {"이상형을 설정"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds4 = new JSONArray();
                    for (String str : boldStrings) { bolds4.put(str); }
                    data.put("sub_title_bold_arr", bolds4);
                    data.put("button1", buttonText);
                    break;
                case 33:
                    subTitle = "이상형 설정 아이템을 보유하고 있네요.\n우선순위를 설정해 보세요.";
                    buttonText = "우선순위 설정하기";
                    boldStrings = new String[] {"우선순위를 설정"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds5 = new JSONArray();
                    for (String str : boldStrings) { bolds5.put(str); }
                    data.put("sub_title_bold_arr", bolds5);
                    data.put("button1", buttonText);
                    break;


                // Same as case 3, with code 4.
                case 4:
                    fetchUserStatus(4);
                    return;
                case 41:
                    subTitle = "이상형 설정 아이템을 선물해드릴게요.\n원하시는 나이를 설정해 보세요!";
                    buttonText = "아이템 선물받기";
                    boldStrings = new String[] {"이상형 설정 아이템", "선물"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds6 = new JSONArray();
                    for (String str : boldStrings) { bolds6.put(str); }
                    data.put("sub_title_bold_arr", bolds6);
                    data.put("button1", buttonText);
                    break;
                case 42:
                    subTitle = "이상형 설정 아이템을 보유하고 있네요.\n원하시는 나이를 설정해 보세요!";
                    buttonText = "나이 설정하기";
                    boldStrings = new String[] {"원하시는 나이를 설정"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds7 = new JSONArray();
                    for (String str : boldStrings) { bolds7.put(str); }
                    data.put("sub_title_bold_arr", bolds7);
                    data.put("button1", buttonText);
                    break;
                case 43:
                    subTitle = "이상형 우선순위 중에\n나이를 1순위로 설정해 보세요!";
                    buttonText = "우선순위 설정하기";
                    boldStrings = new String[] {"나이를 1순위로 설정"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds8 = new JSONArray();
                    for (String str : boldStrings) { bolds8.put(str); }
                    data.put("sub_title_bold_arr", bolds8);
                    data.put("button1", buttonText);
                    break;



                case 5:
                    subTitle = "걱정하지 마세요!\n지금 바로 빠르게 차단할 수 있어요.";
                    buttonText = "차단 방법보기";
                    boldStrings = new String[] {"바로 빠르게 차단"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds9 = new JSONArray();
                    for (String str : boldStrings) { bolds9.put(str); }
                    data.put("sub_title_bold_arr", bolds9);
                    data.put("button1", buttonText);
                    break;
                case 6:
                    subTitle = "상대의 프로필이 마음에 들면\n좋아요! 버튼만 눌러주세요!";
                    buttonText = "안내글 보기";
                    boldStrings = new String[] {"마음에 들면", "좋아요! 버튼"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds10 = new JSONArray();
                    for (String str : boldStrings) { bolds10.put(str); }
                    data.put("sub_title_bold_arr", bolds10);
                    data.put("button1", buttonText);
                    break;
                case 7:
                    subTitle = "알림 설정을 하시면\n더이상 알림을 받지 않아도 돼요.";
                    buttonText = "알림 설정하기";
                    boldStrings = new String[] {"알림 설정"};

                    data.put("sub_title", subTitle);
                    JSONArray bolds11 = new JSONArray();
                    for (String str : boldStrings) { bolds11.put(str); }
                    data.put("sub_title_bold_arr", bolds11);
                    data.put("button1", buttonText);
                    break;
            }
        } catch (JSONException e) {
        }

        // Passes the code along with the data. Back and outside touches cannot cancel the dialog,
        // and the width is set the same way as in fetchUserStatus.
        SubTitleDialog dialog = new SubTitleDialog(context, data, code, false);
        dialog.setCancelable(false);
        dialog.listener = AccountSettingFragment.this;
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ScreenUtils.dpToPx(context,ScreenUtils.getScreenWidth(context))-ScreenUtils.dpToPx(context,6), WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Binds the rows to onClick, fills the sign-in method and email, and sets the holding label.
     * Then prepares the couple-review header and starts the review and sign-out-info requests. The
     * support views are bound last, and onCsTextLoaded writes to them.
     */
    @Override
    public void initViews(View view) {
        signOutText = view.findViewById(R.id.ATV_sign_out);
        view.findViewById(R.id.lly_password_change).setOnClickListener(this);
        view.findViewById(R.id.lly_holding_request).setOnClickListener(this);
        view.findViewById(R.id.ATV_sign_out).setOnClickListener(this);
        view.findViewById(R.id.lly_log_out).setOnClickListener(this);
        view.findViewById(R.id.lly_log_out_test).setOnClickListener(this);
        // The test logout row is made visible only when Logger.debugEnabled is set; otherwise it
        // keeps the layout's visibility.
        if (Logger.debugEnabled) {
            view.findViewById(R.id.lly_log_out_test).setVisibility(View.VISIBLE);
        }

        //로그인 방법
        snsTypeText = view.findViewById(R.id.TV_sns_type);

        //이메일
        emailText = view.findViewById(R.id.TV_email);
        emailText.setText(UserInfo.nameText);

        // Type 0 hides the label, and types 1 to 5 each get a fixed sign-in label. Other positive
        // types show the label with its layout text.
        int loginType = SomeDayPrefs.getLoginType(getActivity());
        if (loginType > 0) {
            snsTypeText.setVisibility(View.VISIBLE);
            if (loginType == 1)
                snsTypeText.setText("(네이버 간편 로그인)");
            else if (loginType == 2)
                snsTypeText.setText("(카카오톡 간편 로그인)");
            else if (loginType == 3)
                snsTypeText.setText("(페이스북 간편 로그인)");
            else if (loginType == 4)
                snsTypeText.setText("(구글 G메일 간편 로그인)");
            else if (loginType == 5)
                snsTypeText.setText("(PASS 간편 로그인)");
        } else {
            snsTypeText.setVisibility(View.GONE);
        }

        // 홀딩요청
        holdingArrow = view.findViewById(R.id.holding_arrow);
        holdingText = view.findViewById(R.id.holding);
        // scoreValue 3 offers release without an arrow; every other value offers a request.
        if (UserInfo.scoreValue == 3) {
            holdingText.setText(R.string.holding_release);
            holdingArrow.setVisibility(View.GONE);
        } else {
            holdingText.setText(R.string.holding_request);
            holdingArrow.setVisibility(View.VISIBLE);
        }

        // 커플후기
        View baseReview = view.findViewById(R.id.base_review);
        // Removes the review block's top margin in code. This relies on the parent being a
        // LinearLayout, or the cast fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) baseReview.getLayoutParams();
        params.topMargin = 0;
        baseReview.setLayoutParams(params);
        coupleReviewBody = view.findViewById(R.id.base_couple_review_body);
        reviewTitle = view.findViewById(R.id.ib_review_title);
        moreCoupleReviewButton = view.findViewById(R.id.ib_more_couple_review);

        // INVISIBLE hides the button but keeps its space in the layout.
        View submitButton = view.findViewById(R.id.base_hidden);
        submitButton.setVisibility(View.INVISIBLE);

        reviewTitle.setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));
        moreCoupleReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CoupleReviewContainer.class);
                startActivity(intent);
            }
        });

        // Both requests start here, after the views they update are bound.
        loadCoupleReviews();
        loadSignoutInfo();

        cs1Text = view.findViewById(R.id.ATV_cs_1);
        cs2Text = view.findViewById(R.id.ATV_cs_2);
        csButton = view.findViewById(R.id.ATV_cs_btn);
    }

    /**
     * Assigned at the end of initViews and written by onCsTextLoaded.
     */
    private AnyTextView cs1Text;
    private AnyTextView cs2Text;
    private AnyTextView csButton;

    /**
     * Holding row: scoreValue 3 asks to release, 2 opens the holding menu, and any other value
     * shows a toast that only approved members can hold.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_password_change:
                changePassword();
                break;
            case R.id.lly_holding_request:
                if (UserInfo.scoreValue == 3) {
                    showHoldingOffDialog();
                } else if (UserInfo.scoreValue == 2) {
                    openHoldingMenu();
                } else {
                    Toast.makeText(app, "승인 완료된 회원일 경우 홀딩할 수 있습니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ATV_sign_out:
                onSignOutClicked();
                break;
            case R.id.lly_log_out:
                showLogoutDialog(false);
                break;
            case R.id.lly_log_out_test:
                showLogoutDialog(true);
                break;
        }
    }

    /**
     * Restores the title, tab bar and back arrow. Then re-reads UserInfo.scoreValue so the holding
     * row matches any change made while this fragment was away.
     */
    @Override
    public void onFragResume() {
        super.onFragResume();
        super.setTitle(getString(R.string.account_setting));
        super.setTabBarVisible(true);
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // 홀딩요청 여부
        if (UserInfo.scoreValue == 3) {
            holdingText.setText(R.string.holding_release);
            holdingArrow.setVisibility(View.GONE);
        } else {
            holdingText.setText(R.string.holding_request);
            holdingArrow.setVisibility(View.VISIBLE);
        }
    }

}
