/*
 * Runs the login screen, which offers email/password login and five social or phone-based
 * providers, and continues into the sign-up steps once the base class reports a login type.
 * Provider buttons record the chosen provider in AppState.refreshCount, then either call
 * tryLoginSns or, for PASS, open a phone-verification web view whose JSON result is kept in
 * phoneCertResult. requestSignupStep sends one of three sign-up requests, picked by whether that
 * result or AppState.statusJson is present. Server text records 8, 16 and 70 arrive through
 * viewModel observers; record 70 supplies email rules and, when convertToEmailPending is set, an
 * offer to switch to email login that restarts this activity. deviceInfo collects the install
 * referrer and advertising id in the background for sending with the sign-up request.
 */
package com.peldavio.someday.activity;

import com.peldavio.someday.R;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.MailHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.PurchasePrefs;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;
import app.text.TextRecord;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import retrofit2.Call;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LiveData;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseSnsActivity implements BaseSnsActivity.LoginCallback {

    private ImageButton loginButton;
    private ImageView naverButton;
    private ImageView kakaoButton;
    private LinearLayout facebookButton;
    private RelativeLayout gmailButton;
    private RelativeLayout passButton;

    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView customerText;

    /**
     * Registered in onCreate, because AndroidX requires registerForActivityResult before the
     * activity starts; the callback there handles the verification web view's result.
     */
    ActivityResultLauncher<Intent> phoneCertLauncher;

    private Context context3;
    /**
     * Filled asynchronously by fetchInstallReferrer and fetchAdId and sent as extra_info by
     * requestSignupStep, so a key whose lookup has not finished by then is simply absent.
     */
    private JSONObject deviceInfo;
    private LinearLayout rootLayout;
    private ScrollView scrollView;
    private InstallReferrerClient installReferrerClient;
    /**
     * Parsed from the web view result; while non-null it makes requestSignupStep use the phone
     * branch, and it is cleared after a successful skip_phone_cert sign-up so it is not reused.
     */
    private JSONObject phoneCertResult;
    /**
     * The email_valid object from text record 70; stays null until that record arrives, and while
     * null isEmailFormatValid falls back to AppUtils.isValidEmail.
     */
    private JSONObject emailValid;
    private boolean passInstalled = false;
    private boolean passInstalledChecked = false;

    /**
     * Sent when this activity is started with convert_to_email set, which logoutAndRestart does;
     * it asks the server to convert the stored user number's account and shows the returned
     * message.
     */
    private void requestEmailConversion() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = api.setAutoOption("convert_sns_to_email_v2", SomeDayPrefs.getUserNo(context3) + "", 0);

        showProgressDialog();

        call.enqueue(new ApiCallback(this, "convert_sns_to_email_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();

                // The server supplies both the message and the button labels, so the dialog text
                // comes from the response, not from resources.
                String msg = json.optString("message");
                json.optString("send_to");
                String email = json.optString("email");
                String pw = json.optString("temp_pw");
                String btn1 = json.optString("btn1");

                // With show_email_button the dialog offers a mail button plus a plain confirm;
                // otherwise its single button fills the returned credentials into the form.
                if(json.optBoolean("show_email_button", false)) {
                    new CustomDialog.Builder(context3)
                            .contentColor(androidx.core.content.ContextCompat.getColor(context3, R.color.text_black_4))
                            .content(msg)
                            .negativeTextRes(R.string.send_email)
                            .onNegative(new CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(CustomDialog dialog, DialogAction which) {
                                    MailHelper.Companion.sendMail(context3, "간편 로그인 문의", "");
                                }
                            })
                            .cancelable(false)
                            .positiveText("확인")
                            .show();
                } else {
                    new CustomDialog.Builder(context3)
                            .contentColor(androidx.core.content.ContextCompat.getColor(context3, R.color.text_black_4))
                            .content(msg)
                            .positiveText(btn1)
                            .cancelable(false)
                            .onPositive(new CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(CustomDialog dialog, DialogAction which) {
                                    // An empty email means nothing is prefilled and the dialog
                                    // only closes; otherwise the temporary password goes into the
                                    // password field and focus moves there, ready for the login
                                    // button.
                                    if (!email.equals("")) {
                                        emailEdit.setText(email);
                                        passwordEdit.setText(pw);
                                        passwordEdit.requestFocus();
                                    }
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * The advertising id lookup blocks, so it runs on AsyncTask's background executor; any failure
     * is only printed and leaves gps_adid out of deviceInfo.
     */
    private void fetchAdId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String adid = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                    deviceInfo.put("gps_adid", adid);
                    Logger.logError("gps_adid" + adid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchInstallReferrer() {
        installReferrerClient = InstallReferrerClient
                .newBuilder(this)
                .build();


        // The referrer is read only on an OK response; every response code, including the
        // null-details case that breaks out of the switch, reaches endConnection afterwards.
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();
                            if(referrerDetails == null) {
                                break;
                            }
                            String referrerUrl = referrerDetails.getInstallReferrer();

                            deviceInfo.put("referrer", referrerUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                installReferrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Removes spaces, writes the result back into the field, and alerts with the first failing
     * rule; the alert texts come from emailValid when it marks available as 1.
     */
    private boolean isEmailFormatValid() {
        String email = emailEdit.getText().toString().replaceAll(" ", "");
        emailEdit.setText(email);

        if(emailValid != null)
        {
            int available = emailValid.optInt("available");
            if(available == 1)
            {
                String need_at = emailValid.optString("need_at", "");
                String format_invalid = emailValid.optString("format_invalid", "");
                String need_dot = emailValid.optString("need_dot", "");

                // Checks run in order and stop at the first failure. For example "a@b" passes the
                // @ tests but its domain "b" has no dot, so need_dot is shown.
                if (!email.contains("@")) {
                    AppUtils.showAlert(context3, need_at);
                    return false;
                }

                // split drops trailing empty pieces, so "a@" gives one element and is rejected
                // below as format_invalid.
                String [] emailSplit = email.split("@");
                // Counts @ signs as the length lost when they are removed: "a@@b.c" loses 2
                // characters, so d is 2 and it is rejected.
                int d = (email.length() - email.replaceAll("@", "" ).length());

                if(d > 1)
                {
                    AppUtils.showAlert(context3, format_invalid);
                    return false;
                }



                // Not reached with two or more @ signs, since the count check above already
                // returned.
                if(emailSplit.length < 2)
                {
                    AppUtils.showAlert(context3, format_invalid);
                    return false;
                }

                // A leading @, as in "@b.c", leaves an empty local part.
                if(emailSplit[0].equals("")) {
                    AppUtils.showAlert(context3, format_invalid);
                    return false;
                }

                if(!emailSplit[1].contains(".")) {
                    AppUtils.showAlert(context3, need_dot);
                    return false;
                }

                // Splits the whole address on dots; "a@b." has a dot after the @ yet splits to
                // just "a@b" because the trailing empty piece is dropped, so it fails here.
                String [] domainSplit = email.split("\\.");
                if(domainSplit.length == 1) {
                    AppUtils.showAlert(context3, format_invalid);                    return false;
                }

                // Catches a domain that begins with a dot: "a@.com" passes the earlier checks
                // since ".com" contains a dot, but is rejected here.
                if(email.contains("@.")) {
                    AppUtils.showAlert(context3, format_invalid);
                    return false;
                }
                return true;
            } else {
                // When the server rules are present but not marked available, validation falls to
                // AppUtils.isValidEmail with the fixed resource message, the same as when
                // emailValid is null.
                boolean isEmailFormatValid = AppUtils.isValidEmail(email);

                if (!isEmailFormatValid) {
                    AppUtils.showAlertRes(context3, R.string.confirm_email_format);
                }

                return isEmailFormatValid;
            }
        } else {
            boolean isEmailFormatValid = AppUtils.isValidEmail(email);

            if (!isEmailFormatValid) {
                AppUtils.showAlertRes(context3, R.string.confirm_email_format);
            }

            return isEmailFormatValid;
        }
    }

    /**
     * Observer for text record 8; a null record leaves the text view as it was.
     */
    private void showCustomerText(TextRecord rec) {
        if(rec != null)
            customerText.setText(rec.getValueText());
    }


    /**
     * Clears the in-progress user data and opens the service guide with current set to 1,
     * finishing this screen; onBackPressed does the same without that extra.
     */
    public void go_to_signup(View view) {
        UserInfo.reset();

        Intent in1 = new Intent(LoginActivity.this, ServiceGuideActivity.class);
        in1.putExtra("current", 1);
        startActivity(in1);
        finish();
    }

    /**
     * Shared by all five provider buttons, so the provider is told apart by view id for the click
     * log and by view identity for AppState.refreshCount.
     */
    private class SnsClickListener implements View.OnClickListener
    {
        public void onClick(View view) {
            // A stored previous provider type takes priority over the tapped button: it is copied
            // into AppState.refreshCount and cleared so it applies to one tap only, and no click
            // log or analytics event is sent.
            if(SomeDayPrefs.getPreviousSnsLoginType(context3) > 0) {
                AppState.refreshCount = SomeDayPrefs.getPreviousSnsLoginType(context3);
                SomeDayPrefs.setPreviousSnsLoginType(context3, 0);
            } else {
                // Click-log ids follow the buttons, except that the fifth button logs 6.
                if(view.getId() == R.id.Btn_sns_1) {
                    sendClickLog(1);
                } else if(view.getId() == R.id.Btn_sns_2) {
                    sendClickLog(2);
                } else if(view.getId() == R.id.LL_sns_3) {
                    sendClickLog(3);
                } else if(view.getId() == R.id.RL_sns_4) {
                    sendClickLog(4);
                } else if(view.getId() == R.id.RL_sns_5) {
                    sendClickLog(6);
                }

                if (view == naverButton) {
                    AppState.refreshCount = 1;
                    app.analytics.logEvent("button_login_naver", null);
                } else if (view == kakaoButton) {
                    AppState.refreshCount = 2;
                    app.analytics.logEvent("button_login_kakao", null);
                } else if (view == facebookButton) {
                    AppState.refreshCount = 3;
                    app.analytics.logEvent("button_login_facebook", null);
                } else if (view == gmailButton) {
                    AppState.refreshCount = 4;
                    app.analytics.logEvent("button_login_gmail", null);
                } else if (view == passButton) {
                    AppState.refreshCount = 5;
                    app.analytics.logEvent("button_login_pass", null);
                }
            }

            // Set for every provider tap before the login starts, whichever branch chose the
            // provider.
            AppState.purchaseTime = System.currentTimeMillis();
            AppState.isSlotFilled = false;

            // PASS needs its app. passInstalled is read again in onResume while it is false, so an
            // install made while this activity lives is seen on return.
            if(view == passButton) {
                if(!passInstalled) {
                    new CustomDialog.Builder(context3)
                            .cancelable(false)
                            .contentColor(androidx.core.content.ContextCompat.getColor(context3, R.color.text_black_4))
                            .content("PASS로 로그인하시려면 먼저 PASS 앱을 설치해주셔야 합니다.")
                            .negativeText("PASS 앱 설치하기")
                            .onNegative(new CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(CustomDialog dialog, DialogAction which) {
                                    String pkg = null;
                                    // Carrier codes 2 and 6 pick one store package and 1 and 5
                                    // another; any other code, including unknown ones, falls to
                                    // the third.
                                    int carrier = AppUtils.getCarrierCode(context3);

                                    if(carrier == 2 || carrier == 6) {
                                        pkg = "com.kt.ktauth";
                                    } else if(carrier == 1 || carrier == 5) {
                                        pkg = "com.sktelecom.tauth";
                                    } else {
                                        pkg = "com.lguplus.smartotp";
                                    }

                                    // Tries the Play Store app link first and falls back to the
                                    // web store page when no activity handles market: URIs.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                                    }
                                }
                            }).positiveTextRes(R.string.confirm).show();
                } else {
                    openPhoneWebView();
                }
            } else {
                tryLoginSns(AppState.refreshCount);
            }
        }
    }

    /**
     * Observer for text record 16; copies its value into AppState.appVersion and ignores a null
     * record.
     */
    private static void saveCustomerText(TextRecord rec) {
        if(rec != null)
            AppState.appVersion = rec.getValueText();
    }

    /**
     * Positive action of the convert-to-email dialog: logs the current provider, clears the login
     * type, saved credentials and phone number, marks the state as logout, then starts a fresh
     * LoginActivity with convert_to_email so its onCreate calls requestEmailConversion.
     */
    private void logoutAndRestart(CustomDialog dialog, DialogAction action) {
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", AppState.refreshCount);
        app.analytics.logEvent("sns_login_disabled", bundle);

        final Intent loginActivity = new Intent(context3, LoginActivity.class);
        loginActivity.putExtra("convert_to_email", true);

        UserInfo.reset();
        SomeDayPrefs.setLoginType(context3, 0);

        PurchasePrefs purchasePrefs = new PurchasePrefs(context3);
        purchasePrefs.savePref("email", null);
        purchasePrefs.savePref("password", null);
        purchasePrefs.savePref("state", "logout");
        purchasePrefs.savePref("phone_number", null);

        // finishAffinity closes this activity and the ones below it in the task, leaving only the
        // new login screen.
        startActivity(loginActivity);
        finishAffinity();
    }


    /**
     * Observer for text record 70. It removes its own observers on the first non-null record, so
     * the parse and any dialog happen at most once per activity instance.
     */
    private void showConvertToEmailDialog(final LiveData<TextRecord> data, final TextRecord rec) {
        if(rec != null)
        {
            data.removeObservers(this);

            try
            {
                JSONObject jobj = new JSONObject(rec.getValueText());
                // Stored whether or not a dialog follows, because the email login button always
                // needs these rules.
                emailValid = jobj.optJSONObject("email_valid");

                // The flag is cleared before the dialog is built so a second record cannot show
                // the offer again.
                if(convertToEmailPending) {
                    convertToEmailPending = false;

                    JSONObject convert_to_email_login = jobj.optJSONObject("convert_to_email_login");

                    if (convert_to_email_login != null) {
                        String str = convert_to_email_login.optString("text");
                        String btn1 = convert_to_email_login.optString("btn1");
                        String btn2 = convert_to_email_login.optString("btn2");

                        String loginType = "";

                        // Maps the provider code 1 to 5 to a display name; any other code leaves
                        // it empty, so the placeholder is replaced by nothing.
                        switch(AppState.refreshCount) {
                            case 1: loginType = "네이버"; break;
                            case 2: loginType = "카카오톡"; break;
                            case 3: loginType = "페이스북"; break;
                            case 4: loginType = "구글 G메일"; break;
                            case 5: loginType = "PASS"; break;
                        }

                        // The server text carries the literal token login_type, which is swapped
                        // for the provider name.
                        final String msg = str.replace("login_type", loginType);

                        new CustomDialog.Builder(context3)
                                .contentColor(androidx.core.content.ContextCompat.getColor(context3, R.color.text_black_4))
                                .content(msg)
                                .negativeTextRes(R.string.confirm)
                                .cancelable(false)
                                .negativeText(btn1)
                                .positiveText(btn2)
                                .onPositive((dialog, action) -> logoutAndRestart(dialog, action))
                                .show();
                    }
                }
            }
            catch(JSONException jex) {}
            catch(NullPointerException npex) {}
        }
    }

    /**
     * Sends a click event with the temp number; it returns without a request when
     * getOrCreateTempNo yields 0. The login button uses id 0 and provider buttons 1 to 4 and 6.
     */
    private void sendClickLog(int id) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        long temp_no = SomeDayPrefs.getOrCreateTempNo(this);

        if(temp_no == 0)
            return;

        // The callback only calls the base success handler, so the reply does not change this
        // screen.
        Call<com.google.gson.JsonObject> call = api.getScreenInfo("Log/click", temp_no, 63, id);

        call.enqueue(new ApiCallback(app, "Log/click") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
            }
        });
    }

    /**
     * Opens the phone certification screen; the signup flag is sent as seen_necessity_screen, and
     * requestSignupStep passes type sign_up with false.
     */
    private void openPhoneCert(String type, boolean signup) {
        Intent intent = new Intent(this, SignupPhoneCertActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("seen_necessity_screen", signup);
        startActivity(intent);
    }

    /**
     * Launched through phoneCertLauncher so the web view's result reaches the callback registered
     * in onCreate.
     */
    private void openPhoneWebView() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("phone", true);
        phoneCertLauncher.launch(intent);
    }

    /**
     * Fits four round buttons in the screen width after 76 units of margins, then converts with
     * dpToPx.
     */
    private void resizeSnsButtons() {
        int width = ScreenUtils.getScreenWidth(this);
        // For example a width of 360 gives (360 - 76) / 4 = 71, and 71 is then passed to dpToPx.
        int circle_width = (width - 76) / 4;

        Logger.logError("circle_width : " + circle_width);

        int px = ScreenUtils.dpToPx(this, circle_width);

        naverButton.getLayoutParams().height = px;
        naverButton.getLayoutParams().width = px;
        kakaoButton.getLayoutParams().height = px;
        kakaoButton.getLayoutParams().width = px;
        passButton.getLayoutParams().height = px;
        passButton.getLayoutParams().width = px;
        gmailButton.getLayoutParams().height = px;
        gmailButton.getLayoutParams().width = px;
        // The Facebook button spans two circle widths plus 2 pixels.
        facebookButton.getLayoutParams().width = px * 2 + 2;
    }

    /**
     * Called through onLoginTypeSelected. It picks one of three sign-up requests and then routes
     * to main info input or phone certification based on the reply.
     */
    private void requestSignupStep() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);

        String push_token = SomeDayPrefs.getFcmToken(this);
        // Sends marketing as 0 when Logger.verbose is set and 1 otherwise.
        int marketing = Logger.verbose ? 0 : 1;

        long temp_no = SomeDayPrefs.getTempNo(this);
        String extra_info = "";

        if(deviceInfo != null)
            extra_info = deviceInfo.toString();

        Call<com.google.gson.JsonObject> call;

        // Phone verification data takes priority over SNS profile data; with neither, the
        // inherited email and password are sent, an empty password as "".
        if(phoneCertResult != null) {
            String tel_no = phoneCertResult.optString("TEL_NO");
            String sex_code = phoneCertResult.optString("RSLT_SEX_CD");
            String birthday = phoneCertResult.optString("RSLT_BIRTHDAY");
            String tel_com_code = phoneCertResult.optString("TEL_COM_CD");
            String ntv_frnr_code = phoneCertResult.optString("RSLT_NTV_FRNR_CD");
            String rslt_name = phoneCertResult.optString("RSLT_NAME");

            call = api.registerByPhone("register/signup_step_b_v3", SomeDayPrefs.getLoginType(context3), AppState.connectionType, "", email,
                    Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.2.0", push_token, tel_no, rslt_name,
                    sex_code, birthday, ntv_frnr_code, tel_com_code, temp_no, extra_info, marketing);
        } else if(AppState.statusJson != null) {
            // AppState.connectionType is overwritten with the profile id before it is sent, so it
            // stays changed after this request.
            AppState.connectionType = AppState.statusJson.optString("id");
            String rslt_name = AppState.statusJson.optString("name");
            String sex_code = AppState.statusJson.optString("gender");
            String birthyear = AppState.statusJson.optString("birthyear");
            String tel_no = AppState.statusJson.optString("mobile");
            String birthday = AppState.statusJson.optString("birthday");
            String email = AppState.statusJson.optString("email");

            call = api.loginBySnsPhone("register/signup_step_b_v3", SomeDayPrefs.getLoginType(context3), AppState.connectionType, "", email,
                    Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.2.0", push_token, tel_no, rslt_name,
                    sex_code, birthyear, birthday, temp_no, extra_info, marketing);
        } else {
            call = api.registerBySns("register/signup_step_b_v3", SomeDayPrefs.getLoginType(context3), AppState.connectionType, TextValidator.isEmpty(password) ? "" : password, email,
                    Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.2.0", push_token, temp_no, extra_info,0, marketing);
        }

        showProgressDialog();

        call.enqueue(new ApiCallback(this, "register/signup_step_b_v3") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();

                // A missing user_no reads as 0 and is still stored in UserInfo.stepCount and the
                // preferences.
                int user_no = json.optInt("user_no");

                UserInfo.stepCount = user_no;
                SomeDayPrefs.setUserNo(context3, user_no);

                // Without skip_phone_cert the user still has to verify by phone, so pendingCount
                // becomes -1 and certification opens; with it, code 10 shows a blocking message
                // and any other code continues sign-up.
                if(json.optBoolean("skip_phone_cert", false)) {
                    int code = json.optInt("code", 0);

                    if(code == 10) {
                        String msg = json.optString("message");
                        new CustomDialog.Builder(context3)
                                .cancelable(false)
                                .contentColor(androidx.core.content.ContextCompat.getColor(context3, R.color.text_black_4))
                                .content(msg)
                                .negativeText("문의메일 보내기")
                                .onNegative(new CustomDialog.ButtonListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, DialogAction which) {
                                        MailHelper.Companion.sendMail(context3, "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                                    }
                                }).positiveText("확인").show();

                        app.analytics.logEvent("event_cert_age_not_allowed", null);
                    } else {
                        if(phoneCertResult != null) {
                            String sex_code = phoneCertResult.optString("RSLT_SEX_CD");

                            //1:male, 2:female
                            UserInfo.genderCode = 1;

                            if(sex_code.equals("F"))
                                UserInfo.genderCode = 2;

                            //패스 회원가입
                            if(SomeDayPrefs.getLoginType(context3) == 6) {
                                // For login type 6 the server returns the password, which is saved
                                // locally and marked as not chosen by the user.
                                String pass = json.optString("pass");
                                PurchasePrefs purchasePrefs = new PurchasePrefs(context3);
                                purchasePrefs.savePref("password", pass);
                                SomeDayPrefs.setPwSetByUser(context3, false);
                            }
                            // Cleared so a later requestSignupStep falls through to the other
                            // branches.
                            phoneCertResult = null;
                        } else {
                            // Without a phone result, gender and email are only taken from
                            // AppState.statusJson for login type 1.
                            if(SomeDayPrefs.getLoginType(context3) == 1) {
                                String sex_code = AppState.statusJson.optString("gender");

                                //1:male, 2:female
                                UserInfo.genderCode = 1;

                                if(sex_code.equals("F"))
                                    UserInfo.genderCode = 2;

                                String email = AppState.statusJson.optString("email");

                                if(!email.equals(""))
                                    UserInfo.nameText = email;
                            }
                        }

                        // An empty birthday leaves UserInfo.statusText as it was.
                        String birthday = json.optString("birthday");

                        if(!birthday.equals(""))
                            UserInfo.statusText = birthday;

                        UserInfo.pendingCount = 0;

                        Intent intent = new Intent(context3, SignupMainInfoInputActivity.class);
                        intent.putExtra("SignupUncomplete", 1);
                        startActivity(intent);
                    }

                } else {
                    UserInfo.pendingCount = -1;
                    openPhoneCert("sign_up", false);
                }
            }
        });
    }

    @Override
    public void onLoginRequired() {

    }

    @Override
    public void onLoginTypeSelected(int type)
    {
        // The base class calls this through loginCallback, set in onCreate, after a login type has
        // been chosen.
        requestSignupStep();
    }

    /**
     * Binds the form and buttons. onCreate dereferences emailEdit and passwordEdit after
     * setContentView, so these lookups need to have run by then.
     */
    @Override
    public void onContentReady()
    {
        super.onContentReady();

        loginButton = findViewById(R.id.IB_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As with the provider buttons, a stored previous provider turns the login button
                // into that provider's login; retriesUsed also gets the type, which onCreate reads
                // when lastPosition is 0.
                if(SomeDayPrefs.getPreviousSnsLoginType(context3) > 0) {
                    AppState.retriesUsed = AppState.refreshCount = SomeDayPrefs.getPreviousSnsLoginType(context3);
                    SomeDayPrefs.setPreviousSnsLoginType(context3, 0);
                    tryLoginSns(AppState.refreshCount);
                } else {
                    sendClickLog(0);

                    SomeDayPrefs.setLoginType(context3, 0);
                    AppState.refreshCount = 0;

                    AppState.purchaseTime = System.currentTimeMillis();

                    String email = emailEdit.getText().toString();
                    String password = passwordEdit.getText().toString();

                    // Each check runs only if the previous one passed, so at most one alert is
                    // shown: empty email, then email format, then empty password.
                    boolean isLoginDataValid = true;

                    if (email.isEmpty()) {
                        AppUtils.showAlertRes(context3, R.string.please_input_email2);
                        isLoginDataValid = false;
                    }

                    if (isLoginDataValid) {
                        isLoginDataValid = isEmailFormatValid();
                    }

                    if (isLoginDataValid) {
                        if (password.isEmpty()) {
                            AppUtils.showAlertRes(context3, R.string.please_input_password);
                            isLoginDataValid = false;
                        }
                    }

                    // Credentials go into the inherited email and password fields that
                    // requestSignupStep later sends.
                    if (isLoginDataValid) {
                        LoginActivity.this.email = email;
                        LoginActivity.this.password = password;
                        useEmptyCredentials = false;
                        checkUserStatus(1, "", "");
                    }
                }
            }
        });

        naverButton = (ImageView)findViewById(R.id.Btn_sns_1);
        kakaoButton = (ImageView)findViewById(R.id.Btn_sns_2);
        facebookButton = (LinearLayout) findViewById(R.id.LL_sns_3);
        gmailButton = (RelativeLayout) findViewById(R.id.RL_sns_4);
        passButton = (RelativeLayout) findViewById(R.id.RL_sns_5);

        // Sizes are set before the buttons get listeners.
        resizeSnsButtons();

        SnsClickListener snsClickListener = new SnsClickListener();
        naverButton.setOnClickListener(snsClickListener);
        kakaoButton.setOnClickListener(snsClickListener);
        facebookButton.setOnClickListener(snsClickListener);
        gmailButton.setOnClickListener(snsClickListener);
        passButton.setOnClickListener(snsClickListener);

        emailEdit = (EditText)findViewById(R.id.AETV_email);
        passwordEdit = (EditText)findViewById(R.id.et_password);
        customerText = findViewById(R.id.txtCustomer);

        // Text record 8 fills the customer text, via showCustomerText.
        viewModel.getTextRecord(8).observe(this, t -> showCustomerText((TextRecord) t));
    }

    @Override
    public void onBackPressed() {
        UserInfo.reset();

        Intent in1 = new Intent(LoginActivity.this, ServiceGuideActivity.class);
        startActivity(in1);
        finish();
    }

    /**
     * Set in onCreate before the record 70 observer is attached, so showConvertToEmailDialog sees
     * it on the first record.
     */
    boolean convertToEmailPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity for the base class's login callbacks, such as
        // onLoginTypeSelected.
        loginCallback = this;
        context3 = this;

        setContentView(R.layout.activity_login);

        // Created before the two fetches start, since both write into it from their callbacks.
        deviceInfo = new JSONObject();

        fetchInstallReferrer();
        fetchAdId();

        phoneCertLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if(result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();

                    if(data != null) {
                        String res = data.getStringExtra("result");

                        // A result of "1" is ignored; any other string is parsed as the
                        // verification JSON and stored.
                        if(!res.equals("1"))
                        {
                            try {
                                phoneCertResult = new JSONObject(res);

                                String tel_no = phoneCertResult.optString("TEL_NO");
                                String sex_code = phoneCertResult.optString("RSLT_SEX_CD");

                                int smsLoginType = SomeDayPrefs.getLoginType(context3);

                                int snsLoginType = smsLoginType;

                                // Login types 1, 2 and 4 are passed through to checkPhoneExist;
                                // every other type, including 0 for email login, becomes 6.
                                if (snsLoginType != 2 && snsLoginType != 4 && snsLoginType != 1)
                                    snsLoginType = 6;

                                checkPhoneExist(tel_no, sex_code, snsLoginType);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        rootLayout = findViewById(R.id.LL_root);
        scrollView = findViewById(R.id.scrollView);

        // When the keyboard opens the scroll view animates its scrollY over 350 ms to its bottom
        // edge.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                Logger.logError("isOpen : " + isOpen);

                if(isOpen) {
                    ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getBottom());
                    animation.setDuration(350);animation.start();
                }
            }
        });

        viewModel.getTextRecord(16).observe(this, t -> saveCustomerText((TextRecord) t));

        // An email from the intent is prefilled first; a non-empty AppState.authTokenOld then
        // overrides it and is cleared so it is used once.
        if(getIntent().getStringExtra("email") != null)
        {
            emailEdit.setText(getIntent().getStringExtra("email"));
            passwordEdit.requestFocus();
        }

        if(!TextValidator.isEmpty(AppState.authTokenOld)) {
            emailEdit.setText(AppState.authTokenOld);
            AppState.authTokenOld = "";
            passwordEdit.requestFocus();
        }

        // The show_review flag is consumed here: reset to false before the review screen opens, so
        // it shows once.
        PrefsHelper prefs = new PrefsHelper(this);
        boolean show_review = prefs.getBoolean("show_review", false);
        Logger.logError("show_review : " + show_review);
        if(show_review) {
            prefs.putBoolean("show_review", false);
            Intent intent = new Intent(this, CoupleReviewContainer.class);
            startActivity(intent);
        }

        // Set by logoutAndRestart, which leads into requestEmailConversion.
        if(getIntent().getBooleanExtra("convert_to_email", false))
            requestEmailConversion();

        String withdraw_msg = getIntent().getStringExtra("withdraw_msg");

        Logger.logDebug("withdraw_msg : " + withdraw_msg);

        if(!TextValidator.isEmpty(withdraw_msg))
            new DialogHelper().showAlert(this, withdraw_msg);

        // AppState.lastPosition acts as a small state machine. With 0 and retriesUsed 3 it becomes
        // 1, refreshCount becomes 3 and tryLoginSns(3) runs; a later onCreate seeing 1 sets it to
        // -1 and arms the conversion offer when a user number is stored; other values are left
        // alone.
        if(AppState.lastPosition == 0) {
            if(AppState.retriesUsed > 0) {
                AppState.lastPosition = 1;
                AppState.refreshCount = AppState.retriesUsed;
                tryLoginSns(AppState.refreshCount);
            } else
                AppState.lastPosition = -1;
        } else if(AppState.lastPosition == 1) {
            AppState.lastPosition = -1;
            if(SomeDayPrefs.getUserNo(context3) > 0)
                convertToEmailPending = true;
        }

        // Kept in a local so the observer can remove itself after the first non-null record.
        final LiveData<TextRecord> data = viewModel.getTextRecord(70);
        data.observe(this, t -> showConvertToEmailDialog(data, (TextRecord) t));
    }

    /**
     * Opens a mail draft with a fixed subject and a body asking for the member's phone number.
     */
    public void onCustomer(View view) {
        MailHelper.Companion.sendMail(this, "썸데이 - 로그인 관련 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPhoneVerified() {

    }

    /**
     * Explains that the ID is found through phone certification and opens that screen with type
     * id_find; setCancelable(false) stops back or outside taps from closing it.
     */
    public void onIdFind(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);

        alertDialogBuilder.setMessage(R.string.can_find_id_from_phone_certification);
        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(LoginActivity.this, SignupPhoneCertActivity.class);
                intent.putExtra("type", "id_find");
                startActivity(intent);
            }
        });

        alertDialogBuilder
                .setCancelable(false)
                .show();
    }

    /**
     * Same flow as onIdFind, with the password message and type pwd_find.
     */
    public void onPwdFind(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);

        alertDialogBuilder.setMessage(R.string.can_find_pwd_from_phone_certification);
        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(LoginActivity.this, SignupPhoneCertActivity.class);
                intent.putExtra("type", "pwd_find");
                startActivity(intent);
            }
        });

        alertDialogBuilder
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, including returns from the store, web view or sign-up screens.
        app.analytics.logEvent("screen_login", null);

        // Checked on the first resume, and again on later resumes until the app is found.
        if(!passInstalledChecked || !passInstalled) {
            passInstalledChecked = true;
            passInstalled = AppUtils.hasMobileAuthInstalled(LoginActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
