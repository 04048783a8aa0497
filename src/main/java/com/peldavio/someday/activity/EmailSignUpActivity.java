/*
 * Drives email sign-up. The user enters an email and password, which are checked locally, and a
 * terms sheet appears. The code then registers through the step-b API, opens an email
 * certification web view and takes its result into phone verification. It finishes with the step-0
 * API and a login whose outcome picks the next screen. Steps share the static UserInfo fields, and
 * preferences carry the hashed password and the user number between the asynchronous callbacks.
 * onCreate must run first: it creates extraInfo, starts the referrer and advertising-id lookups,
 * observes the validation message keys and registers certLauncher.
 */
package com.peldavio.someday.activity;

import app.dialog.TermsBottomSheet;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.MailHelper;
import app.util.PurchasePrefs;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;
import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import app.validation.ValidationResult;
import retrofit2.Call;
import ui.dialog.DialogClickListener;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSignUpActivity extends BaseSnsActivity implements BaseSnsActivity.LoginCallback, TermsBottomSheet.ActionListener {
    /**
     * Holds this activity itself; callbacks use it for dialogs and preference access.
     */
    private Context appContext;
    private InstallReferrerClient referrerClient;
    /**
     * extraInfo gathers attribution data filled from background callbacks. emailValidation holds
     * server-supplied alert texts and stays null until the text record arrives.
     */
    private JSONObject extraInfo, emailValidation;
    private EditText emailField, passwordField, passwordConfirmField;
    /**
     * Counts declined domain-typo suggestions; once it reaches 2, onStart skips the typo check.
     */
    private int signupAttempts = 0;
    /**
     * Parsed JSON from the certification web view, saved by the launcher callback and read later
     * by onPhoneVerified.
     */
    private JSONObject certResult;
    private int retryCount = 0;
    /**
     * Sent with step b: 0 until the user answers consent, 1 if accepted, -1 if declined.
     */
    private int marketingAgreed = 0;

    /**
     * Routes the login result posted by app.login. The weak reference lets a late message do
     * nothing once the activity is collected.
     */
    private static class SignupResultHandler extends Handler {
        private final WeakReference activityRef;
        SignupResultHandler(EmailSignUpActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent openPage;
            super.handleMessage(msg);
            EmailSignUpActivity activity = (EmailSignUpActivity) activityRef.get();
            if (activity != null) {
                activity.resetDismissTimer();
                // Codes 0 and 6 go to profile input or the main screen, 5 to the service guide,
                // and any other code is logged before going to the guide. Every branch calls
                // finishAffinity, so sign-up screens leave the back stack.
                switch (msg.what) {
                    case 0:
                    case 6:
                        // requestSignupStep0 sets pendingCount to 0 right before logging in, so a
                        // value below 7 opens the input screen with SignupUncomplete=1.
                        if (UserInfo.pendingCount < 7) {
                            openPage = new Intent(activity, SignupMainInfoInputActivity.class);
                            openPage.putExtra("SignupUncomplete", 1);
                        } else {
                            openPage = new Intent(activity, MainActivity.class);
                            // Maps scoreValue to page_id: 0→0, 1→1, 2→2, 4→50, 6→0. Any other
                            // value, for example 3, adds no page_id extra.
                            int currentScore = UserInfo.scoreValue;
                            if (currentScore == 0)
                                openPage.putExtra("page_id", 0);
                            else if (currentScore == 1)
                                openPage.putExtra("page_id", 1);
                            else if (currentScore == 2)
                                openPage.putExtra("page_id", 2);
                            else if (currentScore == 4)
                                openPage.putExtra("page_id", 50);
                            else if (currentScore == 6)
                                openPage.putExtra("page_id", 0);
                        }

                        activity.startActivity(openPage);
                        activity.finishAffinity();
                        break;
                    case 5:
                        activity.startActivity(new Intent(activity, ServiceGuideActivity.class));
                        activity.finishAffinity();
                        break;
                    default:
                        Logger.logCrashlytics("login from LoginActivity msg is " + msg.what);
                        activity.startActivity(new Intent(activity, ServiceGuideActivity.class));
                        activity.finishAffinity();
                        break;
                }
            }
        }
    }

    /**
     * Runs off the main thread because getAdvertisingIdInfo blocks. On any exception, extraInfo
     * simply lacks gps_adid.
     */
    private void fetchGpsAdid() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String gpsAdid = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                    extraInfo.put("gps_adid", gpsAdid);
                    Logger.logError("gps_adid" + gpsAdid);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void fetchInstallReferrer() {
        // Only an OK response stores the referrer string. Every result still reaches
        // endConnection, including the early break when details are null.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            if (response == null) break;
                            String referrerUrl = response.getInstallReferrer();
                            extraInfo.put("referrer", referrerUrl);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {}
        });
    }

    /**
     * The first non-null record detaches the observer so the keys parse once. A parse error leaves
     * emailValidation null, which turns off the local email format checks in onStart.
     */
    private void onEmailValidResult(LiveData data, TextRecord record) {
        if (record != null) {
            data.removeObservers(this);
            try {
                emailValidation = new JSONObject(record.getValueText()).optJSONObject("email_valid");
            } catch (JSONException ignored) {}
        }
    }

    /**
     * Read from the launching intent in onCreate, default false.
     */
    boolean passAppInstalled = false;
    /**
     * Registered in onCreate so the email certification result returns to the callback there.
     */
    ActivityResultLauncher certLauncher;

    @Override
    public void onLoginRequired() {
        // Clears the email field and focuses it so the user can enter a different address.
        emailField.setText("");
        emailField.requestFocus();
    }

    @Override
    public void onPolicyClick() {
        openPrivacyPolicy();
    }

    @Override
    public void onLoginTypeSelected(int loginType) {
        // Starts from a cleared UserInfo, and nameText takes the email saved by onStart. The
        // password is stored as a SHA-1 hex string because step b and step 0 read it back from
        // preferences. If hashing throws, the error is only logged and step b reads whatever the
        // preference holds, or an empty string.
        UserInfo.reset();
        UserInfo.nameText = email;
        PurchasePrefs pref = new PurchasePrefs(this);
        try {
            pref.savePref("password", AppUtils.sha1Hex(passwordField.getText().toString()));
        } catch (Exception e) {
            Logger.logException(e);
            e.printStackTrace();
        }

        requestSignupStepB(email);
    }

    private void requestSignupStepB(String email) {
        PurchasePrefs pref = new PurchasePrefs(this);
        // Reads back the hashed value saved by onLoginTypeSelected; an empty string if none was
        // saved.
        String password = pref.getPrefs().getString("password", "");

        String notificationToken = SomeDayPrefs.getFcmToken(this);
        long tempNo = SomeDayPrefs.getTempNo(this);

        ApiService service = ApiClient.getInstance().create(ApiService.class);

        // extraInfo is serialized at call time, so a referrer or advertising id that has not
        // arrived yet is not sent.
        String extra = extraInfo != null ? extraInfo.toString() : "";
        // Asks for a short response (1) unless verbose logging is on (0).
        int shortResponse = Logger.verbose ? 0 : 1;
        Call<JsonObject> call = service.registerBySns("register/signup_step_b_v3", 0, "", password, email, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.2.0", notificationToken, tempNo, extra, marketingAgreed, shortResponse);

        // A progress dialog is shown before enqueueing, and both callbacks call resetDismissTimer.
        showProgressDialog();
        call.enqueue(new ApiCallback(this, "register/signup_step_b_v3") {
            @Override
            public void onFailure(Call failedCall, Throwable error) {
                super.onFailure(failedCall, error);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jObj) {
                super.onSuccess(jObj);
                resetDismissTimer();
                // A missing user_no gives 0, which is stored in preferences. onPhoneVerified later
                // stops when it reads 0 back.
                int userNo = jObj.optInt("user_no", 0);

                UserInfo.stepCount = userNo;
                UserInfo.pendingCount = -1;
                SomeDayPrefs.setUserNo(appContext, userNo);
                app.saveCredentials(email, password);

                // The email certification screen opens only after a successful step b.
                openEmailCertWebView();
            }
        });
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        // Binds the three inputs that onStart reads; onStart fails if it runs before this.
        emailField = findViewById(R.id.et_email);
        passwordField = findViewById(R.id.et_password);
        passwordConfirmField = findViewById(R.id.et_password2);
    }

    @Override
    public void onRejectClick() {
        openUseRules();
    }

    @Override
    public void onBackPressed() {
        // Back abandons sign-up: UserInfo is cleared and the service guide opens in place of this
        // screen.
        UserInfo.reset();
        startActivity(new Intent(this, ServiceGuideActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = this;

        super.onCreate(savedInstanceState);
        // Makes the base class deliver LoginCallback events to this activity.
        loginCallback = this;
        setContentView(R.layout.email_signup_act);
        // Created before the lookups start, because both callbacks write into it.
        extraInfo = new JSONObject();

        fetchInstallReferrer();
        fetchGpsAdid();

        passAppInstalled = getIntent().getBooleanExtra("isPassAppInstalled", false);

        // Text record 70 carries the alert texts for email format errors, handled by
        // onEmailValidResult.
        LiveData data = viewModel.getTextRecord(70);
        data.observe(this, value -> onEmailValidResult(data, (TextRecord) value));

        // Result code -1 is Activity.RESULT_OK. A "result" extra of "1" restarts phone
        // certification for sign-up with seen_necessity_screen true. Any other value is parsed as
        // JSON, and its TEL_NO and RSLT_SEX_CD go to checkPhoneExist. Parse errors are only
        // printed.
        certLauncher = registerForActivityResult(new StartActivityForResult(), result -> {
            if (result.getResultCode() == -1) {
                Intent data1 = result.getData();
                if (data1 != null) {
                    String errMsg = data1.getStringExtra("result");
                    if (errMsg.equals("1")) openPhoneCertActivity("sign_up", true);
                    else {
                        try {
                            certResult = new JSONObject(errMsg);
                            String tel = certResult.optString("TEL_NO");
                            String gender = certResult.optString("RSLT_SEX_CD");
                            checkPhoneExist(tel, gender, 0);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void onLogin(View v) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void onIdFind(View v) {
        // The confirm button is the only way out of this non-cancelable dialog, and it opens phone
        // certification in id_find mode without an email.
        new AlertDialog.Builder(this)
                .setMessage(R.string.can_find_id_from_phone_certification)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openPhoneCertActivity("id_find", false);
                    }
                }).setCancelable(false).show();
    }

    public void onPwdFind(View v) {
        // Same flow as onIdFind, but in pwd_find mode.
        new AlertDialog.Builder(this)
                .setMessage(R.string.can_find_pwd_from_phone_certification)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openPhoneCertActivity("pwd_find", false);
                    }
                }).setCancelable(false).show();
    }

    private void openEmailCertWebView() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("email_kcb", true);
        certLauncher.launch(intent);
    }

    /**
     * addDialog is passed as seen_necessity_screen, and only the sign_up type carries the email
     * from UserInfo.nameText.
     */
    private void openPhoneCertActivity(String type, boolean addDialog) {
        Intent intent = new Intent(this, SignupPhoneCertActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("seen_necessity_screen", addDialog);
        if (type.equals("sign_up")) intent.putExtra("email", UserInfo.nameText);
        startActivity(intent);
    }

    /**
     * Each policy opener starts WebViewActivity with one boolean extra that selects the page.
     */
    private void openReligiousPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("religious_policy", true);
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("privacy_policy_type2", true);
        startActivity(intent);
    }

    private void openUseRules() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("use_rule", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.analytics.logEvent("screen_signup_email", null);
    }

    /**
     * Button handler taking a View, separate from the lifecycle onStart. It clears the stored pass
     * id and cached status, then writes the space-stripped email back to the field.
     */
    public void onStart(View v) {
        SomeDayPrefs.setPassId(this, "");
        AppState.statusJson = null;

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String password2 = passwordConfirmField.getText().toString();
        email = email.replaceAll(" ", "");
        emailField.setText(email);

        // Format checks run only when the server keys arrived with available=1. Each failure shows
        // the matching server text and returns.
        if (emailValidation != null && emailValidation.optInt("available") == 1) {
            String keyNeedAt = emailValidation.optString("need_at", "");
            String keyFormatInvalid = emailValidation.optString("format_invalid", "");
            String keyNeedDot = emailValidation.optString("need_dot", "");

            if (!(email.contains("@"))) {
                AppUtils.showAlert(this, keyNeedAt);
                return;
            }

            String[] emailSplit = email.split("@");

            if (email.length() - email.replaceAll("@", "").length() > 1) {
                AppUtils.showAlert(this, keyFormatInvalid);
                return;
            }

            // split drops trailing empty strings, so "abc@" gives one part and fails here.
            if (emailSplit.length < 2) {
                AppUtils.showAlert(this, keyFormatInvalid);
                return;
            }

            if (emailSplit[0].equals("")) {
                AppUtils.showAlert(this, keyFormatInvalid);
                return;
            }

            // "ab@mail" has no dot after '@' and gets the need_dot text.
            if (!emailSplit[1].contains(".")) {
                AppUtils.showAlert(this, keyNeedDot);
                return;
            }

            // "a@b." passes the domain dot check, but splitting on dots drops the trailing empty
            // part and leaves one piece, so it fails here.
            if (email.split("\\.").length == 1) {
                AppUtils.showAlert(this, keyFormatInvalid);
                return;
            }

            // Catches "ab@.com", which passes every earlier check.
            if (email.contains("@.")) {
                AppUtils.showAlert(this, keyFormatInvalid);
                return;
            }
        }

        // Verify if a typo exists in a domain name before sign up
        if (signupAttempts < 2) {
            // The typo dialog returns in every case, so the user must press start again.
            // Confirming (which == 1) lowercases the whole email, replaces the flagged word with
            // the suggestion and resets the counter. Any other button adds one to signupAttempts.
            ValidationResult result = TextValidator.findEmailDomainTypo(email);
            if (!result.valid) {
                String messageConfirm = getString(R.string.please_email_modify)
                        .replace("[REPLACE01]", result.word)
                        .replace("[REPLACE02]", result.reason);

                DialogHelper dialog = new DialogHelper();
                dialog.setCloseListener(new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface clickedDialog, int which) {
                        if (which == 1) {
                            String newEmail = emailField.getText().toString().toLowerCase().replace(result.word.toLowerCase(), result.reason);
                            emailField.setText(newEmail);
                            signupAttempts = 0;
                        }
                        else signupAttempts++;
                    }
                });
                dialog.showButtonAlert(this, messageConfirm, false, "확인", "취소");
                return;
            }
        }

        // Accepted passwords are 8 to 12 characters, contain at least one digit and one letter,
        // match the confirmation and pass both TextValidator run checks. For example, "password"
        // fails for lacking a digit, and "abcd1234efghi" has 13 characters and gets
        // password_length_long.
        if (!(password.isEmpty()) && password.length() >= 8) {
            Pattern alphabetPattern = Pattern.compile("[a-zA-Z0-9]");
            Matcher alphabetMatcher = alphabetPattern.matcher(password);
            if (alphabetMatcher.find()) {
                Pattern pattern1 = Pattern.compile("[0-9]");
                Pattern pattern2 = Pattern.compile("[a-zA-Z]");
                Matcher matcher1 = pattern1.matcher(password);
                Matcher matcher2 = pattern2.matcher(password);
                boolean pass_valid = matcher1.find() && matcher2.find();
                if (pass_valid) {
                    if (password.length() < 13) {
                        if (!(password2.isEmpty()) && password.equals(password2)) {
                            // Sequential or repeated characters clear both fields and refocus the
                            // first, so the user must retype both.
                            if (TextValidator.hasSequentialChars(password)) {
                                AppUtils.showAlertRes(EmailSignUpActivity.this, R.string.password_repeated_or_sequenced);
                                passwordField.setText("");
                                passwordConfirmField.setText("");
                                passwordField.requestFocus();
                            }
                            else if (TextValidator.hasRepeatedChars(password)) {
                                AppUtils.showAlertRes(EmailSignUpActivity.this, R.string.password_repeated_or_sequenced);
                                passwordField.setText("");
                                passwordConfirmField.setText("");
                                passwordField.requestFocus();
                            }
                            else {
                                // If a previous SNS login type is stored, it is copied into
                                // AppState.refreshCount and cleared before tryLoginSns, and no
                                // terms sheet appears.
                                if (SomeDayPrefs.getPreviousSnsLoginType(this) > 0) {
                                    AppState.refreshCount = SomeDayPrefs.getPreviousSnsLoginType(this);
                                    SomeDayPrefs.setPreviousSnsLoginType(this, 0);
                                    tryLoginSns(AppState.refreshCount);
                                } else {
                                    // Saves the inputs into base-class fields for later steps. The
                                    // terms sheet reports back through this activity's
                                    // ActionListener methods.
                                    this.email = email;
                                    this.password = password;
                                    useEmptyCredentials = true;
                                    AppState.refreshCount = 0;

                                    TermsBottomSheet termsDialogFragment = new TermsBottomSheet();
                                    termsDialogFragment.show(getSupportFragmentManager(), "ModalBottomSheet");
                                    termsDialogFragment.setListener(this);
                                }
                            }
                        }
                        else AppUtils.showAlertRes(EmailSignUpActivity.this, R.string.confirm_password_reinput);
                    }
                    else AppUtils.showAlertRes(EmailSignUpActivity.this, R.string.password_length_long);
                }
                else AppUtils.showAlertRes(EmailSignUpActivity.this, R.string.invalid_format_password_8);
            }
            else AppUtils.showAlertRes(EmailSignUpActivity.this, R.string.invalid_format_password_8);
        }
        else AppUtils.showAlertRes(EmailSignUpActivity.this, R.string.password_length_short_8);
    }

    @Override
    public void onPhoneVerified() {
        UserInfo.addressText = certResult.optString("TEL_NO");
        String genderCode = certResult.optString("RSLT_SEX_CD");
        if (genderCode.equals("M")) UserInfo.genderCode = 1;
        else UserInfo.genderCode = 2;

        UserInfo.statusText = certResult.optString("RSLT_BIRTHDAY");
        UserInfo.phoneText = certResult.optString("RSLT_NAME");
        String telComCode = certResult.optString("TEL_COM_CD");
        String nativeFrinqCode = certResult.optString("RSLT_NTV_FRNR_CD");

        // The phone number is saved with its dashes; they are stripped only in the step-0 request.
        PurchasePrefs pref = new PurchasePrefs(appContext);
        pref.savePref("phone_number", UserInfo.addressText);

        // The user number comes from preferences written by step b; 0 means step b never stored
        // one, so the flow stops after logging.
        int userNo = SomeDayPrefs.getUserNo(this);
        if (userNo == 0) Logger.logError("userNo is 0 SignupPhoneCertActivity");
        else requestSignupStep0(userNo, telComCode, nativeFrinqCode);
    }

    private void requestSignupStep0(int userNo, String telComCode, String nativeFrinqCode) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.updateBasicInfo("register/signup_step0_v4", userNo, UserInfo.statusText, UserInfo.genderCode, UserInfo.phoneText, UserInfo.addressText.replaceAll("-", ""), 0, telComCode, nativeFrinqCode);
        showProgressDialog();
        // Response code 10 shows a non-cancelable dialog with the server message, plus a secondary
        // button that opens a support email. It also logs an analytics event and goes no further.
        // Any other code resets pendingCount to 0 and logs in with the hashed password, passing
        // the outcome to SignupResultHandler.
        call.enqueue(new ApiCallback(app, "register/signup_step0_v4") {
            @Override
            public void onFailure(Call failedCall, Throwable error) {
                super.onFailure(failedCall, error);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jObj) {
                super.onSuccess(jObj);
                resetDismissTimer();
                if (jObj.optInt("code", 0) == 10) {
                    String errorMessage = jObj.optString("message");
                    new CustomDialog.Builder(appContext).setCancelable(false)
                            .setContentColor(androidx.core.content.ContextCompat.getColor(appContext, R.color.text_black_4)).setContent(errorMessage)
                            .setSecondaryText("문의메일 보내기").setOnSecondaryClick(new CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(CustomDialog dialog, DialogAction which) {
                                    String title = "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의";
                                    String content = "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.";
                                    MailHelper.Companion.sendMail(appContext, title, content);
                                }
                            }).setPositiveText("확인").show();
                    app.analytics.logEvent("event_cert_age_not_allowed", null);
                } else {
                    UserInfo.pendingCount = 0;
                    Log.i("SomeDay", "UserInfoBox.steps1 : " + UserInfo.pendingCount);

                    PurchasePrefs pref = new PurchasePrefs(appContext);
                    String password = pref.getPrefs().getString("password", "");
                    app.login(UserInfo.nameText, password, true, new SignupResultHandler(EmailSignUpActivity.this));
                }
            }
        });
    }

    @Override
    public void onSettingsClick() {
        openReligiousPolicy();
    }

    @Override
    public void onConsentChanged(boolean acceptMarketing) {
        Logger.logError("acceptMarketing : " + acceptMarketing);

        if (acceptMarketing) marketingAgreed = 1;
        else marketingAgreed = -1;

        checkUserStatus(2, "", "");
    }
}
