/*
 * Collects the first signup details, prefilled from the static UserInfo fields: an email when none
 * is stored, a nickname, gender while it is unset, two areas each with a sub area, age preferences
 * and an optional referral code. Next leads through onNextClicked, which checks a new email
 * locally and on the server, then to checkLoginOrNext, which validates at once or first loads the
 * word filter. validateAndSubmit runs the local form checks, checkNicknameAndSignup copies the
 * form into UserInfo, and requestSignupStep1 posts it and opens SignupLifeActivity. Area picks
 * live in area1Indexes and subArea1Indexes and are shared with the package's area callback and
 * listener classes through package-private fields. Server validation settings arrive once through
 * a LiveData text record and switch on the optional email and nickname checks.
 */
package com.peldavio.someday.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import app.dialog.AgeSelectDialog;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.PurchasePrefs;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;
import app.validation.ValidationResult;
import ui.dialog.DialogClickListener;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyEditTextView;
import com.peldavio.someday.widget.ExtensionEditText;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupMainInfoInputActivity extends BaseActivity implements OnClickListener {

    private ConstraintLayout emailLayout, genderLayout;
    private ImageView emailDivider, genderDivider;
    private EditText nicknameEditText;
    private AnyEditTextView emailEditText;
    private AnyButton maleButton, femaleButton, nextButton, ageButton, prevButton;
    private ExtensionEditText recommenderEditText;
    private AgeSelectDialog ageDialog;
    /**
     * Names and codes of the list currently shown in a picker, index-aligned. The area and sub
     * area callbacks both overwrite them, and the click listeners read them by the tapped
     * position.
     */
    String[] area1Names, area1Codes;
    /**
     * Compared with the incoming request code in onActivityResult.
     */
    private final int requestCode = 1000;
    Context context;
    /**
     * In all four parallel arrays, slot 0 is area 1 and slot 1 is area 2. The index arrays store
     * server codes, and -1 means nothing is chosen.
     */
    AnyButton[] area1Buttons = new AnyButton[2];
    AnyButton[] subArea1Buttons = new AnyButton[2];
    public int[] area1Indexes = new int[]{-1, -1}, subArea1Indexes = new int[]{-1, -1};
    /**
     * Copied into UserInfo.currentPage when the nickname check succeeds.
     */
    public int selectedIndex = 0;
    /**
     * Flags in the order UserInfo.paused, loading, searching, both when restored in onContentReady
     * and when written back in checkNicknameAndSignup.
     */
    private boolean[] ageSelections = new boolean[]{false, false, false};
    private boolean backPressedOnce = false;
    /**
     * True once a referral warning has been shown. It suppresses further warnings and lets
     * validateAndSubmit proceed without rechecking. Closing the warning dialog clears the field
     * and resets it to false.
     */
    private boolean recommenderWarned = false;
    private String lastNickname;
    /**
     * Server validation settings parsed in applyValidation. While they are null, the extra email
     * format and nickname symbol checks are skipped.
     */
    private JSONObject nickValidInfo;
    private JSONObject emailValidInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set for anything the base class
        // runs during that call.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_maininfo_input);
        // Text record 70 carries the validation JSON. applyValidation removes the observers on the
        // first non-null record, so the configuration is applied once.
        LiveData<TextRecord> textRecordLiveData = viewModel.getTextRecord(70);
        textRecordLiveData.observe(this, (textRecord) -> {
            applyValidation(textRecordLiveData, textRecord);
        });
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        ((TextView) findViewById(R.id.tv_ab_title)).setText(R.string.signup);
        findViewById(R.id.ib_ab_left).setVisibility(View.GONE);
        findViewById(R.id.fly_right_btn).setVisibility(View.GONE);
        findViewById(R.id.ATV_report).setVisibility(View.GONE);

        emailEditText = findViewById(R.id.et_email);
        emailLayout = findViewById(R.id.CL_email);
        emailDivider = findViewById(R.id.IV_divider_email);

        // The email section appears only when no email is stored in UserInfo.nameText.
        // onNextClicked uses the same test to decide whether to check an email.
        if (TextValidator.isEmpty(UserInfo.nameText)) {
            emailLayout.setVisibility(View.VISIBLE);
            emailDivider.setVisibility(View.VISIBLE);
        }

        nicknameEditText = findViewById(R.id.et_nickname);
        // Prefills the nickname from UserInfo.cityText, the field that checkNicknameAndSignup
        // writes back on success.
        if (!TextUtils.isEmpty(UserInfo.cityText)) {
            nicknameEditText.setText(UserInfo.cityText);
        }
        nicknameEditText.addTextChangedListener(new NicknameTextWatcher(nicknameEditText));
        nicknameEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        genderDivider = (findViewById(R.id.IV_divider_gender));
        // Gender buttons are shown and wired only while genderCode is 0, so GenderClickListener
        // runs only in that case.
        if (UserInfo.genderCode == 0) {
            genderLayout = (findViewById(R.id.CL_gender));
            genderLayout.setVisibility(View.VISIBLE);
            genderDivider.setVisibility(View.VISIBLE);
            OnClickListener clickListener = new GenderClickListener();
            maleButton = findViewById(R.id.Btn_male);
            femaleButton = findViewById(R.id.Btn_female);
            maleButton.setOnClickListener(clickListener);
            femaleButton.setOnClickListener(clickListener);
        }

        ageButton = findViewById(R.id.AB_age);
        nextButton = findViewById(R.id.AB_next);
        prevButton = findViewById(R.id.AB_prev);
        ageButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        area1Buttons[0] = findViewById(R.id.AB_area1);
        area1Buttons[1] = findViewById(R.id.AB_area2);
        subArea1Buttons[0] = findViewById(R.id.AB_sub_area1);
        subArea1Buttons[1] = findViewById(R.id.AB_sub_area2);
        Log.i("SomeDay", "UserInfoBox.areaCode[0] = " + UserInfo.scores[0]);
        Log.i("SomeDay", "UserInfoBox.subAreaCode[0] = " + UserInfo.counts[0]);
        Log.i("SomeDay", "UserInfoBox.areaCode[1] = " + UserInfo.scores[1]);
        Log.i("SomeDay", "UserInfoBox.subAreaCode[1] = " + UserInfo.counts[1]);

        // Restores saved picks: UserInfo.scores holds each slot's area code and counts holds its
        // sub area code. The codes are turned into strings to compare with each list entry's "no".
        loadArea1(UserInfo.scores[0] + "", UserInfo.counts[0] + "");
        loadArea2(UserInfo.scores[1] + "", UserInfo.counts[1] + "");

        ageSelections[0] = UserInfo.paused;
        ageSelections[1] = UserInfo.loading;
        ageSelections[2] = UserInfo.searching;

        // Builds a comma-separated label from the checked flags: {true, false, true} gives the
        // titles of types 0 and 2 from app.getAgeType, joined by ", ".
        if (ageSelections[0] || ageSelections[1] || ageSelections[2]) {
            String ageTitle = "";
            for (int idx = 0; idx < ageSelections.length; idx++) {
                if (ageSelections[idx]) {
                    String title = app.getAgeType(idx);
                    if (ageTitle.equals("")) {
                        ageTitle = title;
                    } else {
                        ageTitle += ", " + title;
                    }
                }
            }
            ageButton.setText(ageTitle);
        } else {
            ageButton.setHint("선택하세요");
        }

        recommenderEditText = findViewById(R.id.et_recommender_code);
        if (!TextUtils.isEmpty(UserInfo.query)) {
            recommenderEditText.setText(UserInfo.query);
        }
        // The before and on-change callbacks only log; the validity check happens after each
        // change.
        recommenderEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String recommenderCode = recommenderEditText.getText().toString();
                Logger.logDebug("beforeTextChanged, recommenderCode : " + recommenderCode + ", length : " + recommenderCode.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String recommenderCode = recommenderEditText.getText().toString();
                Logger.logDebug("onTextChanged, recommenderCode : " + recommenderCode + ", length : " + recommenderCode.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                String recommenderCode = recommenderEditText.getText().toString();
                Logger.logDebug("afterTextChanged, recommenderCode : " + recommenderCode + ", length : " + recommenderCode.length());
                DialogHelper dialogHelper = new DialogHelper();
                // Clearing the field re-enters afterTextChanged with an empty code, which passes
                // the short-code test and returns without a second warning.
                dialogHelper.setCloseListener(new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recommenderEditText.setText("");
                        recommenderWarned = false;
                    }
                });
                // Warn once when the code is too long or contains characters a code never has
                if (!recommenderWarned && recommenderCode.length() < 8) {
                    if (!TextValidator.containsHangul(recommenderCode) &&
                            !TextValidator.containsEmoji(recommenderCode) &&
                            !TextValidator.containsSymbol(recommenderCode)) {
                        return;
                    }
                }
                // Reached when the code has 8 or more characters or contains Hangul, emoji or
                // symbols, e.g. "abc1234x". A plain short code like "ab12" has already returned
                // above.
                if (!recommenderWarned) {
                    recommenderWarned = true;
                    dialogHelper.showAlert(SignupMainInfoInputActivity.this, getString(R.string.referral_code_is_not_valid));
                }
            }
        });
        // Leaving the field runs the full referral check.
        recommenderEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkRecommenderCode();
                }
            }
        });
        // The back key only hides the keyboard here, and the handler given for it ignores every
        // message.
        recommenderEditText.setHiddenKeyboardOnBackPressed(true);
        recommenderEditText.setOnBackPressedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {

            }
        });
        recommenderEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkRecommenderCode();
                }
                // Returning false leaves the default Done handling to the system.
                return false;
            }
        });

        findViewById(R.id.ib_ab_left).setVisibility(View.GONE);
        findViewById(R.id.AB_area1).setOnClickListener(this);
        findViewById(R.id.AB_sub_area1).setOnClickListener(this);
        findViewById(R.id.AB_area2).setOnClickListener(this);
        findViewById(R.id.AB_sub_area2).setOnClickListener(this);

        app.checkAvailablePopup("signup_main_info", 0, false, 0, 0, 0);
    }

    // A valid referral code has 7 characters and contains both letters and digits
    private boolean checkRecommenderCode() {
        String recommenderCode = recommenderEditText.getText().toString();
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recommenderEditText.setText("");
                recommenderWarned = false;
            }
        });
        Logger.logDebug("checkRecommendDone, recommenderCode : " + recommenderCode + ", length : " + recommenderCode.length());
        // Once a warning has been shown, the code is accepted without rechecking, so a flagged
        // code does not block submission twice. For example, "ab12cd3" passes, "abcdefg" fails
        // because it has no digits, and "ab12cd34" fails on length.
        if (!recommenderWarned) {
            if (recommenderCode.length() != 7 ||
                    !TextValidator.containsEnglish(recommenderCode) ||
                    !TextValidator.containsDigits(recommenderCode)) {
                recommenderWarned = true;
                dialogHelper.showAlert(SignupMainInfoInputActivity.this, getString(R.string.referral_code_is_not_valid));
                return false;
            }
        }
        return true;
    }

    private void showAgeDialog() {
        ageDialog = new AgeSelectDialog(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button applies the dialog. Every flag is overwritten from
                // getSelected, and with none checked the label becomes empty, which
                // validateAndSubmit reports as a missing age.
                if (v.getId() == R.id.tv_confirm) {
                    boolean[] ageChecks = ageDialog.getSelected();
                    String ageTitle = "";
                    for (int idx = 0; idx < ageChecks.length; idx++) {
                        ageSelections[idx] = ageChecks[idx];
                        if (ageChecks[idx]) {
                            String title = app.getAgeType(idx);
                            if (ageTitle.equals("")) {
                                ageTitle = title;
                                continue;
                            }
                            ageTitle += ", " + title;
                        }
                    }
                    ageButton.setText(ageTitle);
                }
            }
        });
        ageDialog.show();
    }

    private void onNextClicked() {
        // The email branch runs only when no email is stored; otherwise the flow goes straight to
        // checkLoginOrNext.
        if (TextValidator.isEmpty(UserInfo.nameText)) {
            String email = emailEditText.getText().toString().replaceAll(" ", "");
            // The local format checks run only when the server config sets available to 1. The
            // first failing check shows its message and stops; when all pass or are disabled, the
            // address goes to checkEmailAndSignup.
            if (emailValidInfo != null && emailValidInfo.optInt("available") == 1) {
                String needAtMsg = emailValidInfo.optString("need_at", "");
                String invalidFormatMsg = emailValidInfo.optString("format_invalid", "");
                String needDotMsg = emailValidInfo.optString("need_dot", "");

                if (!email.contains("@")) {
                    AppUtils.showAlert(this, needAtMsg);
                    return;
                }
                String[] atSplitEmail = email.split("@");
                int atCount = email.length() - email.replaceAll("@", "").length();
                if (atCount > 1) {
                    AppUtils.showAlert(this, invalidFormatMsg);
                    return;
                } else if (atSplitEmail.length < 2) {
                    AppUtils.showAlert(this, invalidFormatMsg);
                    return;
                } else if (atSplitEmail[0].equals("")) {
                    AppUtils.showAlert(this, invalidFormatMsg);
                    return;
                } else if (!atSplitEmail[1].contains(".")) {
                    AppUtils.showAlert(this, needDotMsg);
                    return;
                } else if (email.split("\\.").length == 1) {
                    AppUtils.showAlert(this, invalidFormatMsg);
                    return;
                } else if (email.contains("@.")) {
                    AppUtils.showAlert(this, invalidFormatMsg);
                    return;
                }
            }
            checkEmailAndSignup(email);
        } else {
            checkLoginOrNext();
        }
    }

    private void goBack() {
        onBackPressed();
    }

    private void sendAbResult(int score) {
        int userNo = SomeDayPrefs.getUserNo(this);
        long tempNo = SomeDayPrefs.getTempNo(this);
        // Without a stored temp number there is nothing to report. After a successful send the
        // temp number is reset, so later calls send nothing until a new number is stored.
        if (tempNo == 0) return;
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call call = service.getConfigForTemp("ab_set/set_ab_result_v2", userNo, tempNo, score, 0);
        call.enqueue(new ApiCallback(this, "ab_set/set_ab_result_v2") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                SomeDayPrefs.resetTempNo(context);
            }
        });
    }

    private void requestSignupStep1() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // Sends the form as checkNicknameAndSignup committed it to UserInfo, so this call must
        // come after that copy. The three flags go as 1 or 0 in the order paused, searching,
        // loading.
        Call call = service.updateNameEmail("signup_step1_v2", UserInfo.nameText, UserInfo.cityText, UserInfo.genderCode, UserInfo.scores[0], UserInfo.scores[1], UserInfo.counts[0], UserInfo.counts[1], -1, UserInfo.paused ? 1 : 0, UserInfo.searching ? 1 : 0, UserInfo.loading ? 1 : 0, UserInfo.query, 1, UserInfo.stepCount);
        // Both callbacks call resetDismissTimer, which pairs with this progress dialog.
        showProgressDialog();
        call.enqueue(new ApiCallback(this, "signup_step1_v2") {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                super.onFailure(call, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                if (SomeDayPrefs.getLoginType(context) == 6) {
                    SomeDayPrefs.setLoginType(context, 0);
                    PurchasePrefs prefs = new PurchasePrefs(context);
                    prefs.savePref("email", UserInfo.nameText);
                }
                // Only success moves on to SignupLifeActivity; this screen is not finished and
                // stays beneath it.
                Intent intent = new Intent(SignupMainInfoInputActivity.this, SignupLifeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void checkEmailAndSignup(String email) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        String loginType = "signup_main_info";
        String filter = "email";
        int userNo = SomeDayPrefs.getUserNo(this);
        // Asks the server whether this email can be used for the stored user number.
        Call call = service.registerAccount("checkUser_v3", loginType, filter, email, "", 0, "", userNo, "", "", "", "", "", 0L);
        showProgressDialog();
        call.enqueue(new ApiCallback(this, "checkUser_v3") {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                super.onFailure(call, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                String message = result.optString("message");
                int resultValue = result.optInt("result_value");
                result.optInt("login_type_exist");
                // A result of 2 shows the server message and keeps the user here. A result of 0
                // stores the email in UserInfo.nameText and continues. Any other value does
                // nothing further.
                if (resultValue == 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else if (resultValue == 0) {
                    if (email != null) {
                        UserInfo.nameText = email;
                    }
                    checkLoginOrNext();
                }
            }
        });
    }

    private void checkNicknameAndSignup() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // Checks the typed nickname on the server. The field values are read again on success, so
        // edits made while waiting are what get stored.
        Call call = service.registerAccount("checkUser_v3", "", "nickname", "", "", 0, "", UserInfo.stepCount, nicknameEditText.getText().toString(), "", "", "", "", 0L);
        showProgressDialog();
        call.enqueue(new ApiCallback(this, "checkUser_v3") {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                super.onFailure(call, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                int resultCode = ApiClient.parseResult(result).resultValue;
                // A result of 0 means the nickname is accepted. The form is copied into UserInfo
                // before requestSignupStep1, because that call reads from there.
                if (resultCode == 0) {
                    UserInfo.cityText = nicknameEditText.getText().toString();
                    // An unset area stores 0 for both codes, and an area without a sub area stores
                    // sub code 0. For example, area1Indexes {5, -1} and subArea1Indexes {12, -1}
                    // give scores {5, 0} and counts {12, 0}.
                    for (int index = 0; index < area1Indexes.length; index++) {
                        if (area1Indexes[index] == -1) {
                            UserInfo.scores[index] = 0;
                            UserInfo.counts[index] = 0;
                        } else {
                            UserInfo.scores[index] = area1Indexes[index];
                            if (subArea1Indexes[index] == -1) {
                                UserInfo.counts[index] = 0;
                            } else {
                                UserInfo.counts[index] = subArea1Indexes[index];
                            }
                        }
                    }
                    UserInfo.currentPage = selectedIndex;
                    UserInfo.paused = ageSelections[0];
                    UserInfo.loading = ageSelections[1];
                    UserInfo.searching = ageSelections[2];
                    UserInfo.query = recommenderEditText.getText().toString();
                    requestSignupStep1();
                } else if (resultCode == 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SignupMainInfoInputActivity.this);
                    dialog.setMessage(getString(R.string.cannot_use_this_nickname));
                    dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    private void checkLoginOrNext() {
        // When AppState.matchList is not loaded yet, the word filter is loaded with a progress
        // dialog shown instead of validating now. Otherwise the form is validated at once.
        if (AppState.matchList == null) {
            showProgressDialog();
            TextValidator.loadWordFilter(app, this, null, 0b000101);
        } else {
            validateAndSubmit();
        }
    }

    private class GenderClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Resets both buttons to the unselected style and then highlights the tapped one, so
            // only one appears selected.
            maleButton.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
            maleButton.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);
            femaleButton.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
            femaleButton.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);

            ((AnyButton) view).setTextColor(ContextCompat.getColor(context, R.color.white));
            view.setBackgroundResource(R.drawable.xml_shape_rectangle_blue_gray);

            // 1 means male and 2 means female. 0 stays as unset, which validateAndSubmit rejects.
            if (view == maleButton) {
                UserInfo.genderCode = 1;
            } else if (view == femaleButton) {
                UserInfo.genderCode = 2;
            }
        }
    }

    private class NicknameTextWatcher implements TextWatcher {

        EditText editText;
        String previousText;

        public NicknameTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field needs no checks.
            if (editable.length() == 0) return;

            // Nicknames are limited to 10 characters; anything past the 10th is cut off
            if (editable.length() > 10) {
                // Setting the text re-enters this watcher with 10 characters, which passes. Any
                // length over 10 is trimmed here.
                lastNickname = editable.toString().substring(0, 10);
                editText.setText(lastNickname);
                // The alert cannot be cancelled; confirming moves the cursor to the end of the
                // trimmed text.
                new AlertDialog.Builder(SignupMainInfoInputActivity.this)
                        .setMessage("닉네임은 10자 이하로 입력하실 수 있습니다.")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.i("SomeDay", "et.getText().length() = " + editText.getText().toString().trim().length());
                                editText.setSelection(editText.getText().toString().trim().length());
                            }
                        })
                        .setCancelable(false)
                        .show();
                return;
            }

            // The character check runs only when the server config sets available to 1.
            if (editable.toString().length() > 0 &&
                    nickValidInfo != null &&
                    nickValidInfo.optInt("available") == 1) {
                String substituteMsg = nickValidInfo.optString("symbol", "");
                // Assumes the offending character was typed last and removes it, so "abc!" becomes
                // "abc". setText re-enters this watcher with the shorter text.
                String pre = editable.toString().substring(0, editable.toString().length() - 1);
                // Allowed characters are Latin letters, digits, Hangul syllables and jamo, plus a
                // few listed punctuation code points.
                if (!Pattern.compile("^[a-zA-Z0-9가-힣ㄱ-ㅎㅏ-ㅣ\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+$").matcher(editable).matches()) {
                    editText.setText(pre);
                    // An out-of-range selection is ignored, and the cursor stays where it is.
                    try {
                        editText.setSelection(editText.getText().toString().length());
                    } catch (IndexOutOfBoundsException iobe) {
                    }
                    AppUtils.showAlert(SignupMainInfoInputActivity.this, substituteMsg);
                }
                return;
            }
        }
    }

    /**
     * Called from the sub area buttons and 200 ms after an area pick. Slot 0 needs an area label.
     * Slot 1 also needs a real area code, because choosing the placeholder leaves a non-empty
     * label with index -1.
     */
    void loadSubAreaList(int index) {
        if (TextUtils.isEmpty(area1Buttons[0].getText().toString()) && index == 0) {
            AppUtils.showAlertRes(SignupMainInfoInputActivity.this, R.string.please_select_area1_in_first);
            return;
        }
        if (TextUtils.isEmpty(area1Buttons[1].getText().toString()) && index == 1) {
            AppUtils.showAlertRes(SignupMainInfoInputActivity.this, R.string.please_select_area1_in_first);
            return;
        }
        if (area1Indexes[1] == -1 && index == 1) {
            AppUtils.showAlertRes(SignupMainInfoInputActivity.this, R.string.please_select_area1_in_first);
            return;
        }
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // The request uses the slot's stored area code. SubAreaListCallback resets the timer for
        // the progress dialog shown here.
        Call call = service.getAreaInfo("getAreaSub", area1Indexes[index]);
        showProgressDialog();
        call.enqueue(new SubAreaListCallback(this, context, "getAreaSub", index));
    }

    /**
     * Fetches the area list for a slot's picker, which AreaListCallback then shows; no progress
     * dialog is shown for this call.
     */
    private void loadAreaList(int index) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call call = service.getServerTime("getAreas");
        call.enqueue(new AreaListCallback(this, this, "getAreas", index));
    }

    /**
     * Restores area 1 from saved codes. It finds the list entry whose "no" equals pCode, shows it,
     * then looks up cCode among that area's sub areas. With no match the slot keeps -1 and no sub
     * area request is made.
     */
    private void loadArea1(String pCode, String cCode) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call call = service.getServerTime("getAreas");
        call.enqueue(new ApiCallback(this, "getAreas") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                JSONArray list_datas = result.optJSONArray("list_datas");
                for (int pos = 0; pos < list_datas.length(); pos++) {
                    String name = list_datas.optJSONObject(pos).optString("name");
                    String areaCode = list_datas.optJSONObject(pos).optString("no");
                    if (pCode.equals(areaCode)) {
                        area1Buttons[0].setText(name);
                        area1Indexes[0] = Integer.parseInt(list_datas.optJSONObject(pos).optString("no"));
                        loadSubArea1(pCode, cCode);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Sets sub area 1 only when an entry's "no" equals cCode; otherwise the label and index stay
     * as they were.
     */
    private void loadSubArea1(String pCode, String cCode) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call call = service.getAreaInfo("getAreaSub", Integer.parseInt(pCode));
        call.enqueue(new ApiCallback(context, "getAreaSub") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                JSONArray list_datas = result.optJSONArray("list_datas");
                for (int idx = 0; idx < list_datas.length(); idx++) {
                    String name = list_datas.optJSONObject(idx).optString("name");
                    String areaCode = list_datas.optJSONObject(idx).optString("no");
                    if (cCode.equals(areaCode)) {
                        subArea1Buttons[0].setText(name);
                        subArea1Indexes[0] = Integer.parseInt(list_datas.optJSONObject(idx).optString("no"));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Same as loadArea1, but for slot 1, chaining to loadSubArea2.
     */
    private void loadArea2(String pCode, String cCode) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call call = service.getServerTime("getAreas");
        call.enqueue(new ApiCallback(this, "getAreas") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                JSONArray list_datas = result.optJSONArray("list_datas");
                for (int pos = 0; pos < list_datas.length(); pos++) {
                    String name = list_datas.optJSONObject(pos).optString("name");
                    String areaCode = list_datas.optJSONObject(pos).optString("no");
                    if (pCode.equals(areaCode)) {
                        area1Buttons[1].setText(name);
                        area1Indexes[1] = Integer.parseInt(list_datas.optJSONObject(pos).optString("no"));
                        loadSubArea2(pCode, cCode);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Same as loadSubArea1, but for slot 1.
     */
    private void loadSubArea2(String pCode, String cCode) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call call = service.getAreaInfo("getAreaSub", Integer.parseInt(pCode));
        call.enqueue(new ApiCallback(context, "getAreaSub") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                JSONArray list_datas = result.optJSONArray("list_datas");
                for (int idx = 0; idx < list_datas.length(); idx++) {
                    String name = list_datas.optJSONObject(idx).optString("name");
                    String areaCode = list_datas.optJSONObject(idx).optString("no");
                    if (cCode.equals(areaCode)) {
                        subArea1Buttons[1].setText(name);
                        subArea1Indexes[1] = Integer.parseInt(list_datas.optJSONObject(idx).optString("no"));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows a dialog and stops. The order is:
     * empty nickname, reserved names, contact info, two banned-word lists, no Hangul, gender, area
     * 1, sub area 1, area 2's sub area, age, and the referral code. Only when all pass does
     * checkNicknameAndSignup ask the server.
     */
    public void validateAndSubmit() {
        // Runs first because this can follow a progress dialog shown in checkLoginOrNext.
        resetDismissTimer();
        String nickname = nicknameEditText.getText().toString();
        String area1 = area1Buttons[0].getText().toString();
        String subArea1 = subArea1Buttons[0].getText().toString();
        String area2 = area1Buttons[1].getText().toString();
        String subArea2 = subArea1Buttons[1].getText().toString();
        String age = ageButton.getText().toString();
        String[] reserved = new String[]{
                "썸데이", "예제컴퍼니", "관리자"
        };

        if (nickname.length() == 0) {

            new AlertDialog.Builder(this)
                    .setMessage(R.string.please_input_nickname)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).setCancelable(false).show();
            return;
        }

        // Exact, case-sensitive match against the three reserved names.
        for (int i = 0; i < 3; i++) {
            if (nickname.equals(reserved[i])) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.cannot_use_this_nickname)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setCancelable(false).show();
                return;
            }
        }

        // The result map carries isContact, the detected contact text, and content, the text
        // offered as a replacement. Confirming the alert replaces the nickname with content
        // trimmed.
        HashMap<String, Object> isContactValue = AppUtils.extractContactInfo(this, "C", nickname, UserInfo.nameText, UserInfo.addressText);
        boolean isContact = (boolean) isContactValue.get("isContact");
        String contact = (String) isContactValue.get("contact");
        String content = (String) isContactValue.get("content");

        if (isContact) {
            Logger.logDebug("isContact : " + contact);
            String msg = String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.nickname_in_contact_msg), contact);
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            nicknameEditText.setText(content.trim());
                        }
                    }).setCancelable(false).show();
            return;
        }

        ValidationResult isContainsNonValidateWord = TextValidator.findBannedWordType1(this, "C", nickname);
        Logger.logDebug("isContainsNonValidateWord : " + isContainsNonValidateWord.toString());
        if (!isContainsNonValidateWord.valid) {
            String msg = String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.please_input_nickname_detail), isContainsNonValidateWord.word);
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Removes the banned word case-insensitively from the lowercased
                            // content, so the nickname comes back lowercased: content "AbcXyz"
                            // with word "xyz" gives "abc".
                            nicknameEditText.setText(content.toLowerCase().replace(isContainsNonValidateWord.word.toLowerCase(), "").trim());
                        }
                    }).setCancelable(false).show();
            return;
        }

        ValidationResult isContainsNonValidateWordAdult = TextValidator.findBannedWordType2(this, "C", nickname);
        Logger.logDebug("isContainsNonValidateWordAdult : " + isContainsNonValidateWordAdult.toString());
        if (!isContainsNonValidateWordAdult.valid) {
            String msg = String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.nickname_in_contact_msg_adult), isContainsNonValidateWordAdult.word);
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            nicknameEditText.setText(content.toLowerCase().replace(isContainsNonValidateWordAdult.word.toLowerCase(), "").trim());
                        }
                    }).setCancelable(false).show();
            return;
        }

        boolean isKorean = TextValidator.containsHangul(nickname);
        Log.i("SomeDay", "isKorean : " + isKorean);

        // A nickname needs at least one Hangul character.
        if (!isKorean) {
            AppUtils.showAlertRes(SignupMainInfoInputActivity.this, R.string.please_nickname_korean);
        } else if (UserInfo.genderCode == 0) {
            AppUtils.showAlert(SignupMainInfoInputActivity.this, "성별을 선택해 주세요.");
        } else if (area1.equals("") || subArea1 == null) {
            new AlertDialog.Builder(this)
                    .setMessage("지역1의 시/도를 선택해 주세요.")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).setCancelable(false).show();
        } else if (subArea1.equals("")) {
            new AlertDialog.Builder(this)
                    .setMessage("지역1의 구/군을 선택해 주세요.")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).setCancelable(false).show();
        } else {
            Log.i("SomeDay", "area2 = " + area2);
            // Area 2 is optional, but once chosen its sub area is required
            if (!TextUtils.isEmpty(area2) && !"선택".equals(area2) && (TextUtils.isEmpty(subArea2) || subArea2.equals("선택"))) {
                new AlertDialog.Builder(this)
                        .setMessage("지역2의 구/군을 선택해 주세요.")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setCancelable(false).show();
            } else if (age.equals("")) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.please_ideal_type2)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setCancelable(false).show();
            } else {
                String recommenderCode = recommenderEditText.getText().toString();
                // Submits when a warning was already shown, the code is empty, or
                // checkRecommenderCode passes. When it fails, that call has already shown the
                // warning.
                if (recommenderWarned || TextValidator.isEmpty(recommenderCode) || checkRecommenderCode()) {
                    checkNicknameAndSignup();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each button maps to one action, and the area and sub area buttons pass slot 0 or 1.
        switch (view.getId()) {
            case R.id.AB_age:
                showAgeDialog();
                break;
            case R.id.AB_next:
                onNextClicked();
                break;
            case R.id.AB_prev:
                goBack();
                break;
            case R.id.AB_area1:
                loadAreaList(0);
                break;
            case R.id.AB_sub_area1:
                loadSubAreaList(0);
                break;
            case R.id.AB_area2:
                loadAreaList(1);
                break;
            case R.id.AB_sub_area2:
                loadSubAreaList(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK for this screen's request code opens ServiceGuideActivity
        // and closes this screen.
        if (requestCode == this.requestCode && resultCode != RESULT_OK) {
            startActivity(new Intent(SignupMainInfoInputActivity.this, ServiceGuideActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsHelper prefsHelper = new PrefsHelper(this);
        // A stored link of "13" is reset to "-1" before CoupleReviewContainer opens, so the screen
        // opens once for each stored link.
        String link = prefsHelper.getString("link", "-1");
        if (link.equals("13")) {
            prefsHelper.putString("link", "-1");
            startActivity(new Intent(this, CoupleReviewContainer.class));
        }
        app.analytics.logEvent("screen_signup_maininfo", null);
        // Each value is reported and then zeroed so that a later resume does not send it again.
        // Both values can be sent on the same resume.
        if (AppState.score > 0) {
            sendAbResult(AppState.score);
            AppState.score = 0;
        }
        if (AppState.streak > 0) {
            sendAbResult(AppState.streak);
            AppState.streak = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // First press only warns; a second press within two seconds returns to the login page
        if (!backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.go_back_to_login_page_with_back_button), Toast.LENGTH_SHORT).show();
            // backHandler clears the flag after 2000 ms, which ends the window for the second
            // press.
            backHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // The second press logs out, sets show_review, opens LoginActivity and closes the
            // activities in this task.
            SomeDayPrefs.logout(context, 0, true);
            PrefsHelper prefs = new PrefsHelper(this);
            prefs.putBoolean("show_review", true);
            startActivity(new Intent(SignupMainInfoInputActivity.this, LoginActivity.class));
            finishAffinity();
        }
    }

    /**
     * Created with the activity on the main looper. Only message 0 is handled, and it clears
     * backPressedOnce.
     */
    Handler backHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x00) {
                backPressedOnce = false;
            }
        }
    };

    private void applyValidation(LiveData<TextRecord> textRecordLiveData, TextRecord textRecord) {
        // Null values are ignored and observation continues. The first non-null record removes the
        // observers, so the body runs once.
        if (textRecord != null) {
            textRecordLiveData.removeObservers(this);
            try {
                // The record text is JSON with email_valid and nick_valid objects. On a parse
                // error both stay null and the optional checks stay off.
                JSONObject valid = new JSONObject(textRecord.getValueText());
                emailValidInfo = valid.optJSONObject("email_valid");
                nickValidInfo = valid.optJSONObject("nick_valid");

                // The emoji filter is installed only when nick_valid sets available to 1 and the
                // nickname view exists. setFilters replaces any filters already on the field.
                if (nickValidInfo != null && nicknameEditText != null) {
                    int nickAvailable = nickValidInfo.optInt("available");
                    if (nickAvailable != 1) {
                        return;
                    }
                    String substituteMsg = nickValidInfo.optString("emoji", "");
                    nicknameEditText.setFilters(new InputFilter[]{new EmojiInputFilter(this, substituteMsg)});
                }
            } catch (JSONException je) {
            }
        }
    }
}
