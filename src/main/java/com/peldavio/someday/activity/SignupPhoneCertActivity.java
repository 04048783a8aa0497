/*
 * Runs phone-number identity verification for three flows, chosen by the "type" extra: sign_up
 * (the default), id_find and pwd_find. The user fills in name, birthdate, nationality, gender,
 * carrier and phone, and validateAllInputs gates requestCertCode. The code, either typed or
 * delivered by the SMS broadcast receiver, goes to verifyCertCode, and its result code leads to
 * signup step 0 and login, to an account lookup for the find flows, or to another screen. Request
 * and verify share requestKey and phoneNumber, and timestamps plus a bound service collect
 * progress reports through sendPhoneCertInfo. onCreate loads config records and sets the layout,
 * either directly or after the necessity screen returns with request 200; views are wired in
 * onContentReady, and the SMS receiver exists only between onResume and onPause.
 */
package com.peldavio.someday.activity;

import app.util.SomeDayPrefs;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.MailHelper;
import app.util.PrefsHelper;
import app.util.PurchasePrefs;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import com.peldavio.someday.R;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.peldavio.someday.service.UserActivityInPhoneAuthService;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyEditTextView;
import com.peldavio.someday.widget.AnyTextView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupPhoneCertActivity extends BaseSnsActivity {
    private ScrollView scrollView;

    /**
     * Rotation of the terms arrow, kept at 0 or 180 by the modulo in TermsToggleClickListener; 180
     * means the terms list is expanded.
     */
    private int rotationAngle = 0;

    /**
     * Copied from phoneEdit when a code is requested and reused by verifyCertCode, so verification
     * sends the number that was requested even if the field was edited afterwards.
     */
    private String phoneNumber = "";
    /**
     * Sent with every code request and incremented in onSuccess before the result code is checked,
     * so it counts answered requests, including ones the server rejected.
     */
    private int requestCount = 0;

    private AnyEditTextView nameEdit, birthdateEdit, phoneEdit, certCodeEdit;
    /**
     * 0 means no carrier chosen; the first three buttons give 1 to 3, and an item from the fourth
     * button's list gives index + 5. Values of 6 or more make checkbox 5 and the extra term row
     * required.
     */
    private int carrierCode = 0;
    /**
     * 0 until a gender button is pressed, then 1 for maleButton and 2 for femaleButton;
     * validateAllInputs rejects 0.
     */
    private int genderCode = 0;

    /**
     * Set to false while a verify call is in flight, so the timer-expiry dialog is not shown over
     * a pending verification; both callbacks set it back to true.
     */
    private boolean verifyEnabled = true;

    private LinearLayout birthdayGenderLayout, carrierLayout, phoneLayout, certCodeArea, termsContainer, termsList, termExtraLayout;

    private AppCompatCheckBox allCheckBox, checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;

    private AnyButton koreanButton, foreignerButton, maleButton, femaleButton, carrier1Button, carrier2Button, carrier3Button, carrier4Button, term1Button, term2Button, term3Button, term4Button, term5Button;
    private AnyButton requestCodeButton;

    private View spaceView;
    private ImageView arrowImage, securityImage;
    private AnyTextView subTitleText;

    private boolean backPressedOnce = false;

    /**
     * Set when a find flow gets verify result 1; from then on the Next button shows
     * showNoPhoneDialog instead of validating and verifying.
     */
    private boolean noPhoneRegistered = false;
    /**
     * Filled from "show_popup" in checkAvailablePopup and checked again on each carrier pick, so
     * the security image reappears when the phone row opens.
     */
    private boolean showSecurityImage = false;

    /**
     * Built fresh for each request as userNo + "_" + current millis, for example "12_<millis>",
     * and passed to verifyCertCode so the server can match the code to the latest request.
     */
    private String requestKey;

    /**
     * Makes sure the phone-number hint picker is launched at most once per activity instance, even
     * if the carrier is changed several times.
     */
    private boolean hintRequested = false;

    /**
     * Non-null only between onResume and onPause; registerSmsReceiver refuses to register a second
     * one while this is set.
     */
    private BroadcastReceiver smsReceiver = null;

    /**
     * Defaults to Korean; sent to the cert server as 1 or 0, and a false value disables the
     * Hangul-only name input filter.
     */
    private boolean koreanNational = true;

    /**
     * One of "sign_up", "id_find" or "pwd_find"; it selects the task number, the title, whether
     * config records load, and how verify results are handled.
     */
    private String signupType = "sign_up";

    /**
     * Created lazily on the first successful request and then reused; each new request or reset
     * press restarts it with cancel() followed by start().
     */
    private CountDownTimer certTimer;
    private AnyTextView timerText;

    /**
     * Filled only in the sign_up flow and stays 0 otherwise; it becomes part of requestKey and of
     * several server calls.
     */
    private int userNo = 0;

    /**
     * Fire-and-forget screen-access log. Only the base ApiCallback handling runs on the reply, and
     * nothing on this screen waits for it.
     */
    private void logScreenAccess() {
        ApiService apiService = (ApiService) ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = apiService.getSecInfo("Log/screenAccess", userNo, SomeDayPrefs.getOrCreateTempNo(this), 0);
        call.enqueue(new ApiCallback(app, "Log/screenAccess") {
            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
            }
        });
    }

    /**
     * Sends the certified values that verifyCertCode stored in UserInfo (name in phoneText, phone
     * in addressText with dashes removed, birthday in statusText, gender in genderCode) to the
     * step-0 endpoint, then logs in on success.
     */
    private void fetchSignupStep0() {
        ApiService apiService = (ApiService) ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = apiService.updateBasicInfo(
                "register/signup_step0_v4",
                userNo,
                UserInfo.statusText,
                UserInfo.genderCode,
                UserInfo.phoneText,
                UserInfo.addressText.replaceAll("-", ""),
                0,
                "",
                ""
        );

        // Every showProgressDialog here is paired with resetDismissTimer in both the failure and
        // success callbacks, so the progress indicator is cleared whichever way the call ends.
        showProgressDialog();
        call.enqueue(new ApiCallback(app, "register/signup_step0_v4") {
            @Override
            public void onFailure(retrofit2.Call call, Throwable error) {
                super.onFailure(call, error);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);

                resetDismissTimer();

                // Setting pendingCount to 0 means LoginResultHandler will send the user to
                // SignupMainInfoInputActivity, because 0 is below its threshold of 7.
                UserInfo.pendingCount = 0;
                Log.i("SomeDay", "UserInfoBox.steps1 : " + UserInfo.pendingCount);

                loginWithSavedPassword();
            }
        });
    }

    /**
     * Reads the stored password from PurchasePrefs (empty string if absent) and logs in with
     * UserInfo.nameText as the identifier; the outcome comes back as a Message to
     * LoginResultHandler.
     */
    private void loginWithSavedPassword() {
        // 비밀번호는 내부저장소에
        PurchasePrefs prefs = new PurchasePrefs(this);
        String password = prefs.getPreferences().getString("password", "");

        app.login(UserInfo.nameText, password, true, new LoginResultHandler(this));
    }

    /**
     * A static class holding only a weak reference, so a login reply that arrives late does not
     * keep the activity alive; if the activity has already been collected, the message is dropped.
     */
    private static class LoginResultHandler extends Handler {
        private final WeakReference<SignupPhoneCertActivity> activityRef;

        LoginResultHandler(SignupPhoneCertActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SignupPhoneCertActivity activity = activityRef.get();
            if (activity == null)
                return;

            // Cleared before branching, so the progress indicator is removed whichever screen
            // comes next.
            activity.resetDismissTimer();

            switch (msg.what) {
                // Codes 0 and 6 are treated as a completed login. With pendingCount below 7 the
                // user continues signup; otherwise MainActivity opens with page_id taken from
                // scoreValue (0 or 6 gives 0, 1 gives 1, 2 gives 2, 4 gives 50). Any other
                // scoreValue, such as 3, adds no page_id extra.
                case 0:
                case 6: {
                    Intent intent;
                    if (UserInfo.pendingCount < 7) {
                        intent = new Intent(activity, SignupMainInfoInputActivity.class);
                        intent.putExtra("SignupUncomplete", 1);
                    } else {
                        intent = new Intent(activity, MainActivity.class);
                        switch (UserInfo.scoreValue) {
                            case 0:
                                intent.putExtra("page_id", 0);
                                break;
                            case 1:
                                intent.putExtra("page_id", 1);
                                break;
                            case 2:
                                intent.putExtra("page_id", 2);
                                break;
                            case 4:
                                intent.putExtra("page_id", 50);
                                break;
                            case 6:
                                intent.putExtra("page_id", 0);
                                break;
                        }
                    }

                    activity.startActivity(intent);
                    activity.finishAffinity();
                    break;
                }
                // Code 5 and every unlisted code both end on ServiceGuideActivity; the default
                // branch also records the unexpected code to Crashlytics.
                case 5: {
                    Intent intent = new Intent(activity, ServiceGuideActivity.class);
                    activity.startActivity(intent);
                    activity.finishAffinity();
                    break;
                }
                default:
                    Logger.logCrashlytics("login from LoginActivity msg is " + msg.what);

                    Intent intent = new Intent(activity, ServiceGuideActivity.class);
                    activity.startActivity(intent);
                    activity.finishAffinity();
                    break;
            }
        }
    }

    /**
     * Cancels any pending "no code yet" reminder from an earlier request before sending a new one.
     * Then it maps signupType to the task number and calls the cert server with the form values.
     */
    private void requestCertCode() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        ApiService nice = (ApiService) ApiClient.getRetrofitFor("https://cert.service.example/").create(ApiService.class);

        // Task numbers: sign_up gives 1, id_find gives 3, pwd_find gives 4; any other type stays
        // 0.
        int task = 0;
        if (signupType.equals("sign_up")) {
            task = 1;
        } else if (signupType.equals("id_find")) {
            task = 3;
        } else if (signupType.equals("pwd_find")) {
            task = 4;
        }

        // phoneNumber and requestKey are replaced on every request, so verifyCertCode always pairs
        // the entered code with the most recent request.
        phoneNumber = phoneEdit.getText().toString();
        requestKey = userNo + "_" + System.currentTimeMillis();

        retrofit2.Call<com.google.gson.JsonObject> call = nice.requestPhoneCert(
                nameEdit.getText().toString(),
                birthdateEdit.getText().toString(),
                genderCode,
                phoneNumber,
                carrierCode,
                task,
                koreanNational ? 1 : 0,
                requestKey,
                requestCount
        );

        showProgressDialog();
        call.enqueue(new ApiCallback(this, "request_phone_cert_code_v2") {
            @Override
            public void onFailure(retrofit2.Call call, Throwable error) {
                super.onFailure(call, error);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);

                resetDismissTimer();

                // Incremented before result_code is examined, so a rejected request also raises
                // the count sent with the next one.
                requestCount++;

                int resultCode = object.optInt("result_code");
                String resultMsg = object.optString("result_msg");

                // Clears the leave timestamp and stamps the request time; both are reported to the
                // auth service by sendPhoneCertInfo.
                screenLeaveTime = 0;
                certRequestTime = System.currentTimeMillis();

                // Result 1 means the code was sent. The timer starts, the security image is
                // hidden, the spacer grows to 40 dp, a confirmation is shown, and a reminder is
                // scheduled for 40 seconds later that appears only if the code field is still
                // empty.
                if (resultCode == 1) {
                    startCertTimer();

                    securityImage.setVisibility(View.GONE);

                    spaceView.getLayoutParams().height = ScreenUtils.dpToPx(context, 40.0F);
                    spaceView.requestLayout();

                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showCancelableAlert(context, "인증 요청을 완료했습니다.\n잠시 기다려 주세요.", false);

                    showDelayedAlert(40, "문자로 전송된 인증번호를 입력해 주세요.\n\n혹시 인증번호 문자를 받지 못하셨나요?\n인증 업체의 전화번호(1600-1522)가 차단되었을 수도 있습니다.\n사용하시는 휴대폰의 통신사 사이트에서 차단 내역을 확인해주세요.");
                } else {
                    // 실패 코드는 100을 더해 전송
                    sendPhoneCertInfo(resultCode + 100, -1, -1, -1);

                    // The analytics event name carries the raw server code, for example
                    // request_cert_code_error_2, while the service report above adds 100 to it.
                    app.analytics.logEvent("request_cert_code_error_" + resultCode, null);

                    com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                            .cancelable(false)
                            .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                            .content(resultMsg)
                            .positiveText("확인")
                            .onPositive((dialog, action) -> {
                                // Only a result code of 2 whose message contains that Korean
                                // phrase sends focus back to the name field, with the cursor
                                // placed at its end.
                                if (nameEdit != null && resultCode == 2 && resultMsg.contains("특히 이름")) {
                                    nameEdit.requestFocus();
                                    selectEditTextDelayed(nameEdit, true);
                                }
                            });
                    builder.show();
                }
            }
        });
    }

    /**
     * Shows the code area, relabels the request button and focuses the code field with the
     * keyboard open, then (re)starts the three-minute countdown.
     */
    private void startCertTimer() {
        requestCodeButton.setText(R.string.request_cert_code_again);
        certCodeArea.setVisibility(View.VISIBLE);

        certCodeEdit.requestFocus();
        AppUtils.showKeyboard(context, certCodeEdit);

        if (certTimer == null) {
            // 180000 ms total with a tick every 1000 ms, which is 3 minutes counted down one
            // second at a time.
            certTimer = new CountDownTimer(180000, 1000) {
                @Override
                public void onTick(long l) {
                    // Splits the remaining milliseconds into minutes and leftover seconds; for
                    // example, l = 125000 gives 2 minutes and 125 − 120 = 5 seconds, shown as "2분
                    // 05초".
                    timerText.setText(String.format("%d분 %02d초", TimeUnit.MILLISECONDS.toMinutes(l), TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))));
                }

                @Override
                public void onFinish() {
                    // Expiry shows a dialog only when no verification is running and the activity
                    // is not finishing. Confirm clears the typed code and goes through
                    // checkNationalityAndContinue, which sends a new request.
                    if (verifyEnabled && !isFinishing()) {
                        com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                                .cancelable(false)
                                .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                                .content(R.string.cert_code_time_over)
                                .positiveText(R.string.confirm)
                                .onPositive((dialog, action) -> {
                                    certCodeEdit.setText("");
                                    checkNationalityAndContinue();
                                })
                                .negativeText(R.string.cancel);
                        builder.show();
                    }
                }
            };
        }
        // Cancelling first makes a repeated request restart the count from 3:00 instead of running
        // a second countdown.
        certTimer.cancel();
        certTimer.start();
    }

    /**
     * Listens for the app's own action with RECEIVER_NOT_EXPORTED, so only broadcasts from inside
     * the app reach it. The "code" extra fills the field, certSource is set to 1, and
     * verifyCertCode runs at once.
     */
    private void registerSmsReceiver() {
        if (smsReceiver != null) {
            Logger.logError("registerReceiver : not null");
            return;
        }

        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (certCodeEdit != null) {
                        certCodeEdit.setText(intent.getStringExtra("code"));
                        // Marks this verification as SMS-filled; certSource is sent with the
                        // verify call and keeps this value for any later submissions on this
                        // screen.
                        certSource = 1;

                        verifyCertCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Logger.logException(e);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.peldavio.someday.sms_retriever");

        // Registered in onResume and unregistered in onPause, so codes are delivered only while
        // the screen is in the foreground.
        registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Starts the Play services SMS Retriever. Success and failure are only logged, and nothing
     * else on this screen depends on the outcome.
     */
    private void startSmsRetriever() {
        Task task = SmsRetriever.getClient(this).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                Logger.logError("SmsRetrieverClient success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.logError("SmsRetrieverClient fail");
                Logger.logError(e.toString());
            }
        });
    }

    /**
     * Request 200 is the necessity screen returning; whatever its result code, this sets the same
     * layout, entry timestamp and popup check that onCreate applies when that screen was already
     * seen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logError("onActivityResult SignupPhoneCert");
        switch (requestCode) {
            case 200: {
                setContentView(R.layout.signup_phone_cert_act_foreigner);
                screenEnterTime = System.currentTimeMillis();

                checkAvailablePopup();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Request code 200 ties this launch to the case handled in onActivityResult.
     */
    private void openNecessityScreen() {
        startActivityForResult(new Intent(context, Necessity_phone_cert.class), 200);
    }

    public ActivityResultLauncher<IntentSenderRequest> phoneHintLauncher;

    /**
     * Message 0, posted 2000 ms after the first back press, clears the flag, so a second press has
     * to come within two seconds.
     */
    Handler backPressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                backPressedOnce = false;
            }
        }
    };

    /**
     * super.onBackPressed is never called, so back never closes this screen directly. The first
     * press only shows a hint toast; a second press within the window logs out and restarts at
     * ServiceGuideActivity with current = 1, clearing the task.
     */
    @Override
    public void onBackPressed() {

        if (!backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.go_back_to_signup_page_with_back_button), Toast.LENGTH_SHORT).show();
            backPressHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            app.analytics.logEvent("out_from_signup_cert_phone", null);
            SomeDayPrefs.logout(context, 0, false);
            Intent intent = new Intent(this, ServiceGuideActivity.class);
            intent.putExtra("current", 1);
            startActivity(intent);
            finishAffinity();
        }
    }

    /**
     * Replaced on each showDelayedAlert call; requestCertCode and onStop clear its pending
     * callbacks so an old reminder cannot fire later.
     */
    private Handler timeoutHandler;

    // 인증번호가 아직 입력되지 않았으면 delay초 뒤에 안내 팝업 표시
    private void showDelayedAlert(int delay, String message) {
        timeoutHandler = new Handler(Looper.getMainLooper());
        // The delay is given in seconds; for example, 40 becomes 40000 ms.
        int delayInMillis = 1000 * delay;

        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                        .content(message)
                        .positiveText(R.string.confirm);

                try {
                    // The reminder is skipped once anything has been typed or filled into the code
                    // field; BadTokenException covers a window that has already gone away.
                    if (certCodeEdit.getText().toString().length() == 0) {
                        builder.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }, delayInMillis);
    }

    /**
     * Asks the server whether to show a notice dialog and the security image for this screen.
     * getBoolean and getString throw on missing keys, so a missing "available" skips everything
     * and leaves showSecurityImage unchanged.
     */
    private void checkAvailablePopup() {
        ApiService apiService = (ApiService) ApiClient.getRetrofit().create(ApiService.class);
        apiService.completeMatch("check_available_popup_v9", userNo, 0L, "signup_cert_phone", 0, 0, 0, 0L, 0, false, 0, -1, -1)
                .enqueue(new ApiCallback(this, "check_available_popup_v9") {
            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);

                try {
                    boolean available = object.getBoolean("available");
                    showSecurityImage = object.getBoolean("show_popup");

                    if (available) {
                        String title = object.getString("title");
                        String message = object.getString("message");
                        boolean cancellable = object.getBoolean("cancellable");

                        AlertDialog.Builder builder = new AlertDialog.Builder(SignupPhoneCertActivity.this);
                        // An empty title is left unset, so the dialog shows only the message.
                        if (title.length() > 0)
                            builder.setTitle(title);

                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.confirm, null);
                        builder.setCancelable(cancellable);
                        builder.show();
                    }

                    // Shrinks the spacer to 20 dp to make room for the image; after a successful
                    // code request, requestCertCode sets it back to 40 dp and hides the image.
                    if (showSecurityImage) {
                        spaceView.getLayoutParams().height = ScreenUtils.dpToPx(context, 20.0F);
                        spaceView.requestLayout();

                        Picasso.get().load(R.drawable.nice_security).into(securityImage);
                        securityImage.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Defaults of 20 and 51 are replaced by config records 14 and 13 when they parse as integers;
     * validateBirthdate accepts ages from minAge to maxAge inclusive.
     */
    private int minAge = 20;
    private int maxAge = 51;
    private String ageNotAllowedText;
    private String onlyKoreanText;
    private boolean nameFilterAvailable = false;
    private JSONObject topBannerJson;
    private JSONObject nameMinLenJson;
    private String tryNaverText = "";
    private boolean naverAppInstalled;

    /**
     * 0 means the code was typed and 1 means it was filled by the SMS receiver; it is sent with
     * the verify call.
     */
    private int certSource = 0;
    /**
     * Set to 1 when the phone number comes from stored status data or from the hint picker;
     * reported through sendPhoneCertInfo.
     */
    private int phoneInputSource = 0;

    /**
     * Ends as the case_id of the last entry in the fetched config_list.
     */
    private int configCaseId = 0;

    /**
     * Epoch-millisecond stamps reported to the auth service. certVerifyTime == 0 means no
     * verification has answered yet, which onStop uses to detect leaving early.
     */
    private long screenEnterTime = 0;
    private long certRequestTime = 0;
    private long certVerifyTime = 0;
    private long screenLeaveTime = 0;

    /**
     * Passed in by the caller; when true, the terms block is hidden and onNextClickedAction skips
     * all checkbox checks.
     */
    private boolean seenNecessityScreen;

    /**
     * Assigned first in onCreate; dialogs, listeners and callbacks all use it, so nothing may read
     * it before that point.
     */
    private Context context;

    /**
     * Does nothing until the auth service is bound, and reports only in the sign_up flow. Codes
     * used in this class are 0 for leaving, 2 for an existing-user check, 100 + n for request
     * errors, 200–251 for input validation, and raw verify result codes.
     */
    private void sendPhoneCertInfo(int resultCode, int loginType, int stepExist, int aligoCode) {
        if (!serviceBound) {
            return;
        }

        String userName = "";
        int userNameCategory = 0; // 0 : 정보 없음, 1 : 한글, 2 : 영문, 3 : 그 외
        String userBirthday = "";
        String userPhone = "";

        // Name category: 1 if TextValidator finds Hangul, otherwise 2 if it finds English,
        // otherwise 3, including an empty name. It stays 0 only when the views do not exist yet.
        if (nameEdit != null) {
            userName = nameEdit.getText().toString();
            if (TextValidator.containsHangul(nameEdit.getText().toString())) {
                userNameCategory = 1;
            } else if (TextValidator.containsEnglish(nameEdit.getText().toString())) {
                userNameCategory = 2;
            } else {
                userNameCategory = 3;
            }
            userBirthday = birthdateEdit.getText().toString();
            userPhone = phoneEdit.getText().toString();
        }

        // Only sign_up reports go to the service; the find flows build the values but send
        // nothing.
        if (signupType.equals("sign_up")) {
            authService.requestPhoneCertResult(userNo, userName, userNameCategory, SomeDayPrefs.getLoginType(this), loginType, stepExist, koreanNational, userBirthday, genderCode, carrierCode, userPhone, phoneInputSource, screenEnterTime, certRequestTime, certVerifyTime, aligoCode, screenLeaveTime, resultCode);
        }
    }

    /**
     * A null record or non-numeric text leaves the previous minimum in place; applyMaxAge below
     * follows the same rule.
     */
    private void applyMinAge(TextRecord record) {
        if (record != null) {
            try {
                minAge = Integer.parseInt(record.getValueText());
            } catch (NumberFormatException ignore) {
            }
        }
    }

    private void applyMaxAge(TextRecord record) {
        if (record != null) {
            try {
                maxAge = Integer.parseInt(record.getValueText());
            } catch (NumberFormatException ignore) {
            }
        }
    }

    /**
     * Keeps only the "signup_phone_cert_top" object of the JSON; malformed JSON leaves
     * topBannerJson unchanged, and a missing key sets it to null.
     */
    private void applyTopConfig(TextRecord record) {
        if (record != null) {
            try {
                JSONObject cfg = new JSONObject(record.getValueText());
                topBannerJson = cfg.optJSONObject("signup_phone_cert_top");
            } catch (JSONException ignore) {
            }
        }
    }

    /**
     * Only the exact text "1" enables the Hangul-only filter; any other value disables it.
     */
    private void applyNameFilterFlag(TextRecord record) {
        if (record != null) {
            String text = record.getValueText();
            nameFilterAvailable = text.equals("1");
        }
    }

    /**
     * Pulls the age-refusal text, the foreigner-name notice, the short-name check settings and the
     * try_naver text from a single JSON record; malformed JSON keeps the earlier values.
     */
    private void applyConfigJson(TextRecord record) {
        if (record != null) {
            try {
                JSONObject obj = new JSONObject(record.getValueText());
                ageNotAllowedText = obj.optString("age_not_allowed", "");
                onlyKoreanText = obj.optString("only_korean_allowed", "");
                nameMinLenJson = obj.optJSONObject("name_min_len");
                JSONObject tryNaverJson = obj.optJSONObject("try_naver");
                if (tryNaverJson != null) {
                    tryNaverText = tryNaverJson.optString("text");
                }
            } catch (JSONException ignore) {
            }
        }
    }

    /**
     * Stores the text shown in the centred toast after a successful sign_up verification.
     */
    private static void storeCompleteMessage(TextRecord record) {
        if (record != null) {
            AppState.certCompleteMessage = record.getValueText();
        }
    }

    /**
     * Wires every view and listener. topBannerJson, nameMinLenJson and nameFilterAvailable are
     * read once here, so config values that arrive later do not change this screen's setup.
     */
    @Override
    public void onContentReady() {
        super.onContentReady();

        TextView viewBar = (TextView) findViewById(R.id.tv_ab_title);
        if (signupType.equals("sign_up")) {
            viewBar.setText(R.string.signup);
        } else if (signupType.equals("id_find")) {
            viewBar.setText(R.string.id_find);
        } else if (signupType.equals("pwd_find")) {
            viewBar.setText(R.string.pwd_find);
        }

        findViewById(R.id.ib_ab_left).setVisibility(View.GONE);
        findViewById(R.id.fly_right_btn).setVisibility(View.GONE);
        findViewById(R.id.ATV_report).setVisibility(View.GONE);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        //region subtitle 서버에서 받는 정보에 따라 다르게 표시하기
        subTitleText = (AnyTextView) findViewById(R.id.ATV_sub_title);

        // Server-driven subtitle: the text and each highlight key go through the same rewrite, so
        // indexOf still finds the keys afterwards.
        if (topBannerJson != null) {
            // Each "5" character becomes "10"; for example, "5초" turns into "10초".
            String mainStr = topBannerJson.optString("text").replaceAll("5", "10");
            SpannableStringBuilder mainSB = new SpannableStringBuilder(mainStr);
            String color1 = topBannerJson.optString("color_1", "#ff3231");
            JSONArray color1Arr = topBannerJson.optJSONArray("color_1_arr");
            for (int i = 0; i < color1Arr.length(); i++) {
                String key = color1Arr.optString(i).replaceAll("5", "10");

                // Colours the first occurrence of each key with color_1, falling back to "#ff3231"
                // when the key is absent.
                mainSB.setSpan(new ForegroundColorSpan(Color.parseColor(color1)), mainStr.indexOf(key), mainStr.indexOf(key) + key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // A size of 15 (the default) leaves the layout size alone; any other value is applied
            // in dp.
            int size = topBannerJson.optInt("size", 15);
            if (size != 15)
                subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            subTitleText.setText(mainSB);
        } else {
            // Fallback subtitle when no server config exists, with the "10초 만에 간편하게" part coloured
            // red.
            String orgStr = "단 10초 만에 간편하게 본인확인 받고!\n진짜 회원을 만나세요!";
            SpannableStringBuilder mainStr = new SpannableStringBuilder(orgStr);
            AppUtils.setColorSpanByHex(mainStr, orgStr, "10초 만에 간편하게", "#ff3231");
            subTitleText.setText(mainStr);
        }
        //endregion

        //region EditText
        nameEdit = (AnyEditTextView) findViewById(R.id.ET_name);
        birthdateEdit = (AnyEditTextView) findViewById(R.id.ET_birthdate);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Enabled only when name_min_len.available is 1. nameAlertShown limits the notice to the
        // first short Hangul name per activity; for example, a two-character Hangul name triggers
        // it on blur, and a three-character one does not.
        if (nameMinLenJson != null) {
            if (nameMinLenJson.optInt("available", 0) == 1) {
                // focus를 잃었을 때 한글 이름이 1~2자이면 안내 팝업 출력
                nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            if (nameAlertShown == false) {
                                if (nameEdit != null) {
                                    if (TextValidator.containsHangul(nameEdit.getText().toString())) {
                                        if (nameEdit.getText().toString().length() >= 1 && nameEdit.getText().toString().length() <= 2) {
                                            String text = nameMinLenJson.optString("text");

                                            com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                                                    .cancelable(false)
                                                    .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                                                    .content(text)
                                                    .positiveText(R.string.confirm)
                                                    .onPositive((dialog, action) -> {
                                                        nameEdit.requestFocus();
                                                        selectEditTextDelayed(nameEdit, true);
                                                    });
                                            builder.show();
                                            nameAlertShown = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        // The Hangul-only filter is installed only in the sign_up flow, and only if config record
        // 17 enabled it.
        if (signupType.equals("sign_up")) {
            applyNameInputFilter();
        }
        //endregion

        birthdateEdit.setHint("생년월일 (8자리)");

        birthdayGenderLayout = (LinearLayout) findViewById(R.id.LL_birthday_gender);
        carrierLayout = (LinearLayout) findViewById(R.id.LL_carrier);
        phoneLayout = (LinearLayout) findViewById(R.id.LL_phone);

        NationalityClickListener nationalityClickListener = new NationalityClickListener();

        koreanButton = (AnyButton) findViewById(R.id.Btn_korean);
        foreignerButton = (AnyButton) findViewById(R.id.Btn_foreigner);

        koreanButton.setOnClickListener(nationalityClickListener);
        foreignerButton.setOnClickListener(nationalityClickListener);

        GenderClickListener genderClickListener = new GenderClickListener();

        maleButton = (AnyButton) findViewById(R.id.Btn_male);
        femaleButton = (AnyButton) findViewById(R.id.Btn_female);

        maleButton.setOnClickListener(genderClickListener);
        femaleButton.setOnClickListener(genderClickListener);

        CarrierClickListener carrierClickListener = new CarrierClickListener();

        carrier1Button = (AnyButton) findViewById(R.id.Btn_carrier_1);
        carrier2Button = (AnyButton) findViewById(R.id.Btn_carrier_2);
        carrier3Button = (AnyButton) findViewById(R.id.Btn_carrier_3);
        carrier4Button = (AnyButton) findViewById(R.id.Btn_carrier_4);

        carrier1Button.setOnClickListener(carrierClickListener);
        carrier2Button.setOnClickListener(carrierClickListener);
        carrier3Button.setOnClickListener(carrierClickListener);
        carrier4Button.setOnClickListener(carrierClickListener);

        // region securityImage
        securityImage = (ImageView) findViewById(R.id.IV_security_info);
        // Sets the security image height to keep its 954:299 width-to-height ratio across the
        // screen width minus 40 dp; for example, 360 dp at density 2 gives 640 px wide and 640 ×
        // 299 / 954 = 200 px high.
        ViewGroup.LayoutParams params = securityImage.getLayoutParams();
        params.height = (ScreenUtils.dpToPx(context, ScreenUtils.cachedWidthDp - 40) * 299) / 954;
        // endregion

        carrierLayout.setVisibility(View.GONE);
        // The carrier and phone rows start hidden and open in order: gender reveals carrier, and
        // carrier reveals phone.
        phoneLayout.setVisibility(View.GONE);

        phoneEdit = (AnyEditTextView) findViewById(R.id.ET_phone_number);
        requestCodeButton = (AnyButton) findViewById(R.id.Btn_request_cert_code);

        // Passes action = true, so passing validation goes on to issue the code request.
        requestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAllInputs(true);
            }
        });

        // Restarts the three-minute countdown without sending a new request; it does nothing
        // before the first successful request has created the timer.
        findViewById(R.id.Btn_reset_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (certTimer != null) {
                    certTimer.cancel();
                    certTimer.start();
                }
            }
        });

        certCodeArea = (LinearLayout) findViewById(R.id.LL_cert_code_area);
        certCodeEdit = (AnyEditTextView) findViewById(R.id.ET_cert_code);
        timerText = (AnyTextView) findViewById(R.id.TV_timer);

        arrowImage = (ImageView) findViewById(R.id.IV_arrow);
        arrowImage.setOnClickListener(new TermsToggleClickListener());
        termsContainer = (LinearLayout) findViewById(R.id.LL_terms_container);
        termsList = (LinearLayout) findViewById(R.id.LL_terms_list);
        termExtraLayout = (LinearLayout) findViewById(R.id.LL_term_extra);

        // A user who has already seen the necessity screen does not see the terms block, and
        // onNextClickedAction does not check it.
        if (seenNecessityScreen) {
            termsContainer.setVisibility(View.GONE);
        }

        spaceView = findViewById(R.id.View_space_on_checkbox);

        TermsCheckClickListener termsCheckListener = new TermsCheckClickListener();

        allCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_all);
        checkBox1 = (AppCompatCheckBox) findViewById(R.id.checkbox_1);
        checkBox2 = (AppCompatCheckBox) findViewById(R.id.checkbox_2);
        checkBox3 = (AppCompatCheckBox) findViewById(R.id.checkbox_3);
        checkBox4 = (AppCompatCheckBox) findViewById(R.id.checkbox_4);
        checkBox5 = (AppCompatCheckBox) findViewById(R.id.checkbox_5);

        allCheckBox.setOnClickListener(termsCheckListener);
        checkBox1.setOnClickListener(termsCheckListener);
        checkBox2.setOnClickListener(termsCheckListener);
        checkBox3.setOnClickListener(termsCheckListener);
        checkBox4.setOnClickListener(termsCheckListener);
        checkBox5.setOnClickListener(termsCheckListener);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/NotoSansKR-Regular-Hestia.otf");

        allCheckBox.setTypeface(typeface);
        checkBox1.setTypeface(typeface);
        checkBox2.setTypeface(typeface);
        checkBox3.setTypeface(typeface);
        checkBox4.setTypeface(typeface);
        checkBox5.setTypeface(typeface);

        TermViewClickListener termViewClickListener = new TermViewClickListener();

        term1Button = (AnyButton) findViewById(R.id.Btn_term_1);
        term2Button = (AnyButton) findViewById(R.id.Btn_term_2);
        term3Button = (AnyButton) findViewById(R.id.Btn_term_3);
        term4Button = (AnyButton) findViewById(R.id.Btn_term_4);
        term5Button = (AnyButton) findViewById(R.id.Btn_term_5);

        term1Button.setOnClickListener(termViewClickListener);
        term2Button.setOnClickListener(termViewClickListener);
        term3Button.setOnClickListener(termViewClickListener);
        term4Button.setOnClickListener(termViewClickListener);
        term5Button.setOnClickListener(termViewClickListener);

        findViewById(R.id.Btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a find flow found no registered phone, Next only shows the contact dialog.
                if (noPhoneRegistered) {
                    showNoPhoneDialog();
                } else {
                    if (validateAllInputs(false))
                        onNextClickedAction();
                }
            }
        });

        // Indexed with the position picked from R.array.carrier_extra in CarrierClickListener, so
        // both arrays must be in the same order and the shortened one at least as long.
        carrierExtraList = Arrays.asList(getResources().getStringArray(R.array.carrier_extra_shortened));

        // Toggles the all-terms box, and TermsCheckClickListener copies its new state to all five
        // term boxes.
        allCheckBox.performClick();

        Logger.logError("UserInfoBox.sex : " + UserInfo.genderCode);

        nameEdit.requestFocus();

        // Pre-fills name, birthdate and phone from stored status data when present; the phone row
        // opens only if a phone number exists.
        if (AppState.statusJson != null) {
            String name = AppState.statusJson.optString("name");
            String gender = AppState.statusJson.optString("gender");
            String birthyear = AppState.statusJson.optString("birthyear");
            String mobile = AppState.statusJson.optString("mobile");
            String birthday = AppState.statusJson.optString("birthday");
            String email = AppState.statusJson.optString("email");

            // Year followed by the month-day part; dashes are then removed, so "yyyy" plus "mm-dd"
            // gives the eight digits validateBirthdate expects.
            String birth = birthyear + birthday;

            nameEdit.setText(name);
            String birthNumber = birth.replaceAll("-", "");
            birthdateEdit.setText(birthNumber);
            String phoneNumber = mobile.replaceAll("-", "");
            if (!phoneNumber.equals("")) {
                phoneEdit.setText(phoneNumber);
                phoneInputSource = 1;
                phoneLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean nameAlertShown = false;

    /**
     * Installs a filter that, for Korean nationals, keeps only characters from a fixed set of
     * Hangul ranges and a few dot marks. If any other character is typed, it is dropped and the
     * configured notice is shown; for example, pasting "김a" leaves "김".
     */
    private void applyNameInputFilter() {
        if (nameFilterAvailable == false) {
            return;
        }

        InputFilter filterAlphaNumKor = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null accepts the input unchanged; foreigners can type any characters.
                if (koreanNational == false) {
                    return null;
                }

                // Each character is matched on its own against this single-character class;
                // matching characters are kept in buffer and the rest are dropped.
                Pattern ps = Pattern.compile("^[\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u119e\u11a2\u2022\u2025\u00b7\ufe55\u4e10\u3163\u3161]+$");

                StringBuilder buffer = new StringBuilder(end - start);
                boolean allNormalLetter = true;
                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);

                    Matcher ma = ps.matcher(Character.toString(codePoint));
                    boolean alphaNum = ma.matches();
                    if (alphaNum) {
                        buffer.append(codePoint);
                    } else {
                        allNormalLetter = false;
                    }
                }

                // Returning null when everything matched leaves the edit, with its spans, exactly
                // as typed.
                if (allNormalLetter) {
                    return null;
                }

                // The notice appears only when config record 70 supplied a non-empty
                // only_korean_allowed text; otherwise characters are dropped silently.
                if (onlyKoreanText != null && !onlyKoreanText.equals("")) {
                    com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                            .cancelable(false)
                            .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                            .content(onlyKoreanText)
                            .positiveText(R.string.confirm)
                            .onPositive((dialog, action) -> {
                                nameEdit.requestFocus();
                                selectEditTextDelayed(nameEdit, true);
                            });
                    builder.show();
                }

                // Spanned input gets its spans copied onto the filtered text, so formatting is
                // kept as the filter contract allows.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(buffer);
                    TextUtils.copySpansFrom((Spanned) source, start, buffer.length(), null, sp, 0);
                    return sp;
                } else {
                    return buffer;
                }
            }
        };

        if (nameEdit != null)
            nameEdit.setFilters(new InputFilter[]{filterAlphaNumKor});
    }

    /**
     * Looks up an existing account for the certified phone. It reports code 2 with login type and
     * step status, then acts only when result_value is 2; any other value ends here after the
     * report.
     */
    private void checkExistingUser(String phoneNumber) {
        ApiService apiService = (ApiService) ApiClient.getRetrofit().create(ApiService.class);

        retrofit2.Call<com.google.gson.JsonObject> call = apiService.registerAccount("checkUser_v3", "", "phone", "", phoneNumber, AppState.refreshCount, AppState.connectionType, 0, "", "", "", "", "", 0L);

        showProgressDialog();
        call.enqueue(new ApiCallback(this, "checkUser_v3") {
            @Override
            public void onFailure(retrofit2.Call call, Throwable error) {
                super.onFailure(call, error);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);

                resetDismissTimer();

                String message            = object.optString("message");
                String email              = object.optString("email");
                String password           = object.optString("password");
                int resultValue           = object.optInt("result_value");
                int stepExist             = object.optInt("step_exist");
                int loginTypeExist        = object.optInt("login_type_exist");
                boolean snsIdUpdated      = object.optBoolean("sns_id_updated");
                boolean goToSignUp        = object.optBoolean("go_to_sign_up");

                // This report replaces the one verifyCertCode skips for sign_up result 2, so each
                // verification is reported once.
                sendPhoneCertInfo(2, loginTypeExist, stepExist, -1);

                // The dialog is built up front but shown only in the last branch; an updated SNS
                // id logs in at once, and go_to_sign_up continues signup without asking.
                if (resultValue == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SomeDayPrefs.setLoginType(context, loginTypeExist);
                            AppState.refreshCount = loginTypeExist;
                            // Login type 0 clears UserInfo and stores the returned credentials in
                            // PurchasePrefs before IntroActivity opens; other types keep UserInfo
                            // as it is.
                            if (AppState.refreshCount == 0) {
                                UserInfo.reset();

                                // 비밀번호는 내부저장소에
                                PurchasePrefs prefs = new PurchasePrefs(context);
                                try {
                                    prefs.putString("password", password);
                                    prefs.putString("email", email);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    Logger.logException(e);
                                }
                            }

                            Intent intent = new Intent(context, IntroActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        }
                    });
                    if (snsIdUpdated) {
                        SomeDayPrefs.setLoginType(context, loginTypeExist);
                        AppState.refreshCount = loginTypeExist;

                        loginWithSavedPassword();
                    } else if (goToSignUp) {
                        fetchSignupStep0();
                    } else {
                        // Keeps the previous SNS id in AppState before asking the user; the
                        // dialog's confirm then sets the login type and restarts at IntroActivity.
                        AppState.authTokenOld = object.optString("sns_id_previous");

                        try {
                            builder.show();
                        } catch (WindowManager.BadTokenException e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Account lookup for the find flows. find_pw also sends a newly generated password together
     * with AppUtils.sha1Hex of it, and find_id sends blanks in those slots. Acts only on
     * result_value 2, through a confirm dialog.
     */
    private void checkAccountForFind(String name, String phoneNumber, String task) {
        ApiService apiService = (ApiService) ApiClient.getRetrofit().create(ApiService.class);

        retrofit2.Call<com.google.gson.JsonObject> call;
        if (task.equals("find_pw")) {
            // The new password is "sd" followed by generateRandomCode; if hashing throws either
            // checked exception, a toast is shown and no call is made.
            String password = "sd" + String.valueOf(generateRandomCode());
            Log.i("SomeDay", "new password generated");
            try {
                call = apiService.registerAccount("checkUser_v3", task, "phone", "", phoneNumber, 0, "", 0, "", name, password, AppUtils.sha1Hex(password), "", 0L);
            } catch (NoSuchAlgorithmException e) {
                Toast.makeText(app, "new password generate error", Toast.LENGTH_SHORT).show();
                return;
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(app, "new password generate error", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            call = apiService.registerAccount("checkUser_v3", task, "phone", "", phoneNumber, 0, "", 0, "", name, "", "", "", 0L);
        }

        showProgressDialog();
        call.enqueue(new ApiCallback(this, "checkUser_v3") {
            @Override
            public void onFailure(retrofit2.Call call, Throwable error) {
                super.onFailure(call, error);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);

                resetDismissTimer();

                String message = object.optString("message");
                String email = object.optString("email");
                String password = object.optString("password");
                int resultValue = object.optInt("result_value");
                int loginTypeExist        = object.optInt("login_type_exist");

                // Other result values end silently; a failure to show the dialog is swallowed as
                // well.
                if (resultValue == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AppState.refreshCount = loginTypeExist;
                            // Login type 0 means an ID/password account: UserInfo is reset first.
                            // Other types set isSlotFilled and hand off to tryLoginSns with that
                            // type.
                            if (loginTypeExist == 0) {
                                UserInfo.reset();

                                // find_id stores the returned email and password and logs in
                                // directly; find_pw instead keeps the email in
                                // AppState.authTokenOld and opens LoginActivity.
                                if (task.equals("find_id")) {
                                    SomeDayPrefs.setLoginType(context, loginTypeExist);
                                    UserInfo.nameText = email;

                                    // 비밀번호는 내부저장소에
                                    PurchasePrefs prefs = new PurchasePrefs(context);
                                    try {
                                        prefs.putString("password", password);
                                        prefs.putString("email", email);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        Logger.logException(e);
                                    }

                                    loginWithSavedPassword();
                                } else {
                                    AppState.authTokenOld = email;

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                    finishAffinity();
                                }

                            } else {
                                // Non-zero login types skip the reset and stored credentials and
                                // go straight to the SNS login for that type.
                                AppState.isSlotFilled = true;
                                tryLoginSns(loginTypeExist);
                            }
                        }
                    });

                    try {
                        builder.show();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Used when a Korean national typed a non-Hangul name; confirm clears the field and focuses it
     * so the name can be typed again.
     */
    private void showNameInputDialog() {
        com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context).cancelable(false)
                .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                .content("이름을 한글 본명으로 입력해 주세요.").positiveText("확인")
                .onPositive((dialog, action) -> {
                    nameEdit.setText("");
                    nameEdit.requestFocus();
                });
        builder.show();
    }

    /**
     * Highlights the pressed nationality button and greys the other. Choosing Korean also clears
     * the name, which the Hangul filter would otherwise leave in place as typed.
     */
    private class NationalityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == koreanButton) {
                koreanNational = true;
                nameEdit.setText("");
            } else {
                koreanNational = false;
            }

            koreanButton.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
            koreanButton.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);
            foreignerButton.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
            foreignerButton.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);

            ((AnyButton) v).setTextColor(ContextCompat.getColor(context, R.color.white));
            v.setBackgroundResource(R.drawable.xml_shape_rectangle_blue_gray);
        }
    }

    /**
     * Highlights the pressed gender, sets genderCode to 1 or 2, and reveals the carrier row.
     */
    private class GenderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            maleButton.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
            maleButton.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);
            femaleButton.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
            femaleButton.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);

            ((AnyButton) v).setTextColor(ContextCompat.getColor(context, R.color.white));
            v.setBackgroundResource(R.drawable.xml_shape_rectangle_blue_gray);

            if (v == maleButton) {
                genderCode = 1;
            } else if (v == femaleButton) {
                genderCode = 2;
            }
            carrierLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raw List of short carrier labels loaded in onContentReady; selectCarrierExtra casts each
     * entry to CharSequence.
     */
    private List carrierExtraList;

    /**
     * The fourth button only opens a picker; selection happens in selectCarrierExtra. The first
     * three buttons select directly, hide the extra-term row, open the phone row and ask for a
     * phone hint.
     */
    private class CarrierClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == carrier4Button) {
                new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                        .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                        .items(R.array.carrier_extra)
                        .itemsCallback((dialog, itemView, which, text) -> {
                            Logger.logError("which : " + which);
                            selectCarrierExtra(which);
                        })
                        .show();
            } else {
                resetCarrierButtons();
                termExtraLayout.setVisibility(View.GONE);

                ((AnyButton) v).setTextColor(ContextCompat.getColor(context, R.color.white));
                v.setBackgroundResource(R.drawable.xml_shape_rectangle_blue_gray);

                if (v == carrier1Button) {
                    carrierCode = 1;
                } else if (v == carrier2Button) {
                    carrierCode = 2;
                } else if (v == carrier3Button) {
                    carrierCode = 3;
                }

                phoneLayout.setVisibility(View.VISIBLE);
                if (showSecurityImage) {
                    securityImage.setVisibility(View.VISIBLE);
                }
                requestPhoneHint();
            }
        }
    }

    /**
     * Shows the picked short label on the fourth button and sets carrierCode = index + 5. Index 0
     * gives 5 with four terms; index 1 or more gives 6 or more, showing the extra term row and
     * requiring checkbox 5.
     */
    private void selectCarrierExtra(int value) {
        resetCarrierButtons();

        carrier4Button.setText((CharSequence) carrierExtraList.get(value));
        carrier4Button.setTextColor(ContextCompat.getColor(context, R.color.white));
        carrier4Button.setBackgroundResource(R.drawable.xml_shape_rectangle_blue_gray);

        carrierCode = value + 5;

        // The value >= 1 test matches the carrierCode >= 6 rule that TermsCheckClickListener and
        // onNextClickedAction use for checkbox 5.
        if (value >= 1) {
            termExtraLayout.setVisibility(View.VISIBLE);
        } else {
            termExtraLayout.setVisibility(View.GONE);
        }
        phoneLayout.setVisibility(View.VISIBLE);
        if (showSecurityImage) {
            securityImage.setVisibility(View.VISIBLE);
        }
        requestPhoneHint();
    }

    private void resetCarrierButtons() {
        carrier1Button.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
        carrier1Button.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);
        carrier2Button.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
        carrier2Button.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);
        carrier3Button.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
        carrier3Button.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);
        carrier4Button.setTextColor(ContextCompat.getColor(context, R.color.text_black_6));
        carrier4Button.setBackgroundResource(R.drawable.xml_shape_rectangle_white_gray);
    }

    /**
     * Rotates the arrow by 180 degrees over 250 ms and toggles the terms list; when it opens, the
     * scroll view jumps to the bottom after 250 ms so the newly shown list is in view.
     */
    private class TermsToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "rotation", rotationAngle, rotationAngle + 180);

            objectAnimator.setDuration(250);
            objectAnimator.start();

            // Kept within 0..359 so the test below sees only 0 or 180; an angle of 180 plus 180
            // wraps to 0.
            rotationAngle += 180;
            rotationAngle = rotationAngle % 360;

            Logger.logError("rotationAngle : " + rotationAngle);

            if (rotationAngle == 180) {
                termsList.setVisibility(View.VISIBLE);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 250);
            } else {
                termsList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The all box copies its state to all five boxes, whatever the carrier. Ticking a single box
     * recomputes the all box: it needs five ticks when carrierCode >= 6 and four otherwise, with
     * box 5 ignored.
     */
    private class TermsCheckClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == allCheckBox) {
                checkBox1.setChecked(allCheckBox.isChecked());
                checkBox2.setChecked(allCheckBox.isChecked());
                checkBox3.setChecked(allCheckBox.isChecked());
                checkBox4.setChecked(allCheckBox.isChecked());
                checkBox5.setChecked(allCheckBox.isChecked());
            } else {
                int counter = 0;
                if (checkBox1.isChecked()) counter++;
                if (checkBox2.isChecked()) counter++;
                if (checkBox3.isChecked()) counter++;
                if (checkBox4.isChecked()) counter++;
                if (carrierCode >= 6) {
                    if (checkBox5.isChecked()) counter++;
                    allCheckBox.setChecked(counter == 5);
                } else {
                    allCheckBox.setChecked(counter == 4);
                }
            }
        }
    }

    /**
     * Shows a term document in a WebView dialog. A carrier must be chosen first because the page
     * depends on it; for example, carrier 2 with the third term button loads
     * carrier=2&term_type=2.
     */
    private class TermViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (carrierCode == 0) {
                com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                        .content(R.string.please_choose_carrier)
                        .positiveText(R.string.confirm);
                builder.show();
            } else {
                int termType = 0;
                if (v == term1Button) {
                    termType = 0;
                } else if (v == term2Button) {
                    termType = 1;
                } else if (v == term3Button) {
                    termType = 2;
                } else if (v == term4Button) {
                    termType = 3;
                } else if (v == term5Button) {
                    termType = 4;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                String serverUrl = context.getString(R.string.server_url);
                // Debug builds load terms from a fixed development host instead of
                // R.string.server_url.
                if (Logger.debugEnabled) {
                    serverUrl = "https://dev.service.example";
                }

                WebView webView = new WebView(context);

                String url = serverUrl + "?r=phone_cert_terms&carrier=" + carrierCode + "&term_type=" + termType;
                Logger.logError("url : " + url);

                webView.loadUrl(url);
                // Links followed inside the term page load in the same WebView rather than in an
                // external browser.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                builder.setView(webView);
                builder.setCancelable(false);
                builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Reads the flow type (a missing or null "type" extra means sign_up). For sign_up it
     * subscribes to config records 16, 17, 13, 14, 70 and 71, then starts the service, the SMS
     * retriever and the phone-hint launcher for every flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        Intent intent = getIntent();

        seenNecessityScreen = intent.getBooleanExtra("seen_necessity_screen", false);
        naverAppInstalled = intent.getBooleanExtra("isNaverAppInstalled", false);

        if (intent.hasExtra("type")) {
            signupType = intent.getStringExtra("type");
        }

        if (signupType == null) {
            signupType = "sign_up";
        }

        // Only sign_up goes through the necessity screen and the config records; the find flows
        // reset UserInfo and show the form at once, leaving screenEnterTime at 0.
        if (signupType.equals("sign_up")) {
            userNo = SomeDayPrefs.getUserNo(this);

            viewModel.getTextRecord(16).observe(this, m -> storeCompleteMessage((TextRecord) m));
            viewModel.getTextRecord(17).observe(this, m -> applyNameFilterFlag((TextRecord) m));
            viewModel.getTextRecord(13).observe(this, m -> applyMaxAge((TextRecord) m));
            viewModel.getTextRecord(14).observe(this, m -> applyMinAge((TextRecord) m));
            viewModel.getTextRecord(70).observe(this, m -> applyConfigJson((TextRecord) m));
            viewModel.getTextRecord(71).observe(this, m -> applyTopConfig((TextRecord) m));

            if (seenNecessityScreen) {
                setContentView(R.layout.signup_phone_cert_act_foreigner);
                screenEnterTime = System.currentTimeMillis();

                checkAvailablePopup();
            } else {
                openNecessityScreen();
            }
        } else {
            UserInfo.reset();
            setContentView(R.layout.signup_phone_cert_act_foreigner);
            checkAvailablePopup();
        }

        logScreenAccess();

        startSmsRetriever();

        bindAuthService();

        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it is done in onCreate.
        registerPhoneHintLauncher();
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; authService is usable only after
     * onServiceConnected sets serviceBound.
     */
    private void bindAuthService() {
        Intent intent = new Intent(this, UserActivityInPhoneAuthService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private UserActivityInPhoneAuthService authService;
    private boolean serviceBound = false;

    /**
     * Keeps the service reference and the bound flag together; sendPhoneCertInfo checks the flag
     * before using authService.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            UserActivityInPhoneAuthService.LocalBinder msgServiceBinder = (UserActivityInPhoneAuthService.LocalBinder) binder;
            authService = msgServiceBinder.getService();
            serviceBound = true;

            Logger.logError("onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;

            Logger.logError("onServiceDisconnected");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.logError("onDestroy phoneCert");

        // unbindService throws IllegalArgumentException if the connection was never bound; the
        // catch keeps destruction from failing in that case.
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a View so it can be used as a click handler; it opens LoginActivity and finishes only
     * this activity.
     */
    public void onLogin(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Normalizes the number picked in the system phone-hint sheet and submits it at once by
     * clicking the request button, which runs full validation first.
     */
    private void registerPhoneHintLauncher() {
        phoneHintLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    try {
                        String phone = Identity.getSignInClient(getContext()).getPhoneNumberFromIntent(result.getData());

                        Logger.logError("phone : " + phone);

                        // Strips "+", parentheses and spaces, then, for strings longer than 5
                        // characters, drops a leading 82 and prefixes 0 to a leading 10; for
                        // example, "+82 10 1234 5678" becomes "01012345678". Dashes are not
                        // removed.
                        phone = phone.replaceAll("\\+", "");
                        phone = phone.replaceAll("\\(", "");
                        phone = phone.replaceAll("\\)", "");
                        phone = phone.replaceAll(" ", "");
                        if (phone.length() > 5) {
                            if (phone.startsWith("82")) {
                                phone = phone.substring(2, phone.length());
                            }
                            if (phone.startsWith("10")) {
                                phone = "0" + phone;
                            }
                        }

                        phoneEdit.setText(phone);
                        phoneInputSource = 1;

                        // Clicking goes through validateAllInputs(true), so an invalid form still
                        // shows its dialog instead of requesting a code.
                        requestCodeButton.performClick();
                    } catch (ApiException e) {
                    }
                }
            }
        });
    }

    /**
     * Built once and reused for any later hint request.
     */
    private GetPhoneNumberHintIntentRequest phoneHintClient;

    /**
     * A phone number that is already filled in skips the picker and submits right away; otherwise
     * the picker is launched at most once, tracked by hintRequested.
     */
    private void requestPhoneHint() {
        if (phoneEdit.getText() != null && !phoneEdit.getText().toString().equals("")) {
            requestCodeButton.performClick();

            return;
        }

        if (!hintRequested) {
            hintRequested = true;

            if (phoneHintClient == null) {
                phoneHintClient = GetPhoneNumberHintIntentRequest.builder().build();
            }

            Identity.getSignInClient(this).getPhoneNumberHintIntent(phoneHintClient).addOnSuccessListener(result -> launchPhoneHint((PendingIntent) result));
        }
    }

    /**
     * Launch errors are swallowed, and the user can still type the number by hand.
     */
    private void launchPhoneHint(PendingIntent pendingIntent) {
        try {
            if (phoneHintLauncher != null) {
                phoneHintLauncher.launch(new IntentSenderRequest.Builder(pendingIntent).build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Offers to compose a support email with a phone-number template; the positive button only
     * closes the dialog.
     */
    private void showNoPhoneDialog() {
        com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(this).cancelable(false)
                .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                .content(R.string.no_phone_registered).negativeText(R.string.send_email)
                .onNegative((dialog, action) -> {
                    MailHelper.Companion.sendMail(context, "썸데이 - 아이디 찾기 문의", "※ 회원님의 휴대폰 번호 : \n\n" +
                            "휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                })
                .positiveText("확인");
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logError("onPause phoneCert");
        // Clearing the field lets the registerSmsReceiver call in onResume register a new
        // receiver.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Re-registers the SMS receiver and logs the screen view, opens the couple review screen once
     * if the show_review flag is set, and fetches remote config while AppState.streak is 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.logError("onResume phoneCert");

        registerSmsReceiver();

        app.analytics.logEvent("screen_signup_cert_phone", null);

        PrefsHelper prefsHelper = new PrefsHelper(this);
        boolean showReview = prefsHelper.getBoolean("show_review", false);

        Logger.logError("show_review : " + showReview);

        // The flag is cleared before the launch, so the review screen opens only once per setting.
        if (showReview) {
            prefsHelper.putBoolean("show_review", false);
            startActivity(new Intent(this, CoupleReviewContainer.class));
        }

        if (AppState.streak == 0) {
            fetchRemoteConfig();
        }
    }

    /**
     * Stores config_no in AppState.streak, so a non-zero value stops later resumes from fetching
     * again, and keeps the last entry's case_id in configCaseId.
     */
    private void fetchRemoteConfig() {
        ApiService api = (ApiService) ApiClient.getRetrofit().create(ApiService.class);

        api.linkAccount("ab_set/fetch_remote_config_v8", SomeDayPrefs.getUserNo(this), SomeDayPrefs.getOrCreateTempNo(this), "signup_phone", 0, 0)
                .enqueue(new ApiCallback(this, "ab_set/fetch_remote_config_v8") {
                    @Override
                    public void onSuccess(JSONObject object) {
                        super.onSuccess(object);

                        AppState.streak = object.optInt("config_no");

                        JSONArray configList = object.optJSONArray("config_list");

                        if (configList != null) {
                            for (int i = 0; i < configList.length(); i++) {
                                int groupId = configList.optJSONObject(i).optInt("config_no");
                                int caseId = configList.optJSONObject(i).optInt("case_id");

                                configCaseId = caseId;
                            }
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.logError("onStart phoneCert");
    }

    @Override
    protected void onStop() {
        Logger.logError("onStop phoneCert");

        // Stops a pending reminder so it cannot show over another screen.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        // 인증 검증 전에 화면을 벗어난 경우 이탈 정보 전송
        if ((certVerifyTime == 0) && (nameEdit != null)) {
            // Leaving before any verification answered records the leave time and reports code 0;
            // it runs only once the form views exist.
            screenLeaveTime = System.currentTimeMillis();
            sendPhoneCertInfo(0, -1, -1, -1);
        }

        super.onStop();
    }

    /**
     * Sends the typed code with the latest requestKey and phoneNumber plus certSource, and acts on
     * the result code.
     */
    private void verifyCertCode() {
        retrofit2.Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getRetrofitFor("https://cert.service.example/").create(ApiService.class))
                .verifyPhoneCert(certCodeEdit.getText().toString(), requestKey, phoneNumber, certSource);

        showProgressDialog();
        // Blocks the timer-expiry dialog until the reply arrives; both callbacks set it back to
        // true.
        verifyEnabled = false;
        call.enqueue(new ApiCallback(this, "verify_phone_cert_code_v2") {
            @Override
            public void onFailure(retrofit2.Call call, Throwable error) {
                super.onFailure(call, error);

                resetDismissTimer();
                verifyEnabled = true;
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);

                resetDismissTimer();

                // Clears the leave time and stamps the verify time, which also stops onStop from
                // reporting an early exit.
                screenLeaveTime = 0;
                certVerifyTime = System.currentTimeMillis();
                verifyEnabled = true;

                int resultCode = object.optInt("result_code");
                String resultMsg = object.optString("result_msg");
                String name = object.optString("name");
                String phoneNo = object.optString("phone_no");
                String birthday = object.optString("birthday");
                int gender = object.optInt("gender");
                int aligo = object.optInt("aligo");

                // sign_up result 2 is not reported here because checkExistingUser reports it with
                // code 2 and the account details.
                if (resultCode != 2 || !signupType.equals("sign_up")) {
                    sendPhoneCertInfo(resultCode, -1, -1, aligo);
                }

                // Result 1 in sign_up stores the certified name, phone, birthday and gender in
                // UserInfo and saves the phone, then runs step 0 unless userNo is 0, which is only
                // logged and leaves the user on this screen. In a find flow it means no account
                // uses this phone.
                if (resultCode == 1) {
                    certTimer.cancel();
                    if (!signupType.equals("id_find") && !signupType.equals("pwd_find")) {
                        app.analytics.logEvent("event_cert_ok", null);
                        // Field names do not match their contents here: name goes to phoneText,
                        // phone to addressText, and birthday to statusText, the same fields
                        // fetchSignupStep0 sends.
                        UserInfo.phoneText = name;
                        UserInfo.addressText = phoneNo;
                        UserInfo.statusText = birthday;
                        UserInfo.genderCode = gender;
                        new PurchasePrefs(context).putString("phone_number", phoneNo);
                        if (userNo == 0) {
                            Logger.logError("userNo is 0 SignupPhoneCertActivity");
                        } else {
                            Toast toast = Toast.makeText(context, AppState.certCompleteMessage, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            fetchSignupStep0();
                        }
                    } else {
                        noPhoneRegistered = true;
                        showNoPhoneDialog();
                    }
                } else if (resultCode == 2) {
                    // Result 2 means the phone already has an account: the find flows look it up
                    // with the certified name and phone, and sign_up stores the certified values
                    // and checks the existing user.
                    certTimer.cancel();
                    if (signupType.equals("id_find")) {
                        app.analytics.logEvent("event_cert_id_find_ok", null);
                        checkAccountForFind(name, phoneNo, "find_id");
                    } else if (signupType.equals("pwd_find")) {
                        app.analytics.logEvent("event_cert_pw_find_ok", null);
                        checkAccountForFind(name, phoneNo, "find_pw");
                    } else {
                        app.analytics.logEvent("event_cert_phone_exist", null);
                        UserInfo.phoneText = name;
                        UserInfo.addressText = phoneNo;
                        UserInfo.statusText = birthday;
                        UserInfo.genderCode = gender;
                        checkExistingUser(phoneNo);
                    }
                } else if (resultCode == 3) {
                    // Result 3 shows the server message and, on confirm, resets UserInfo and
                    // returns to ServiceGuideActivity with current = 0.
                    certTimer.cancel();
                    if (signupType.equals("id_find")) {
                        app.analytics.logEvent("event_cert_id_find_ok", null);
                    } else if (signupType.equals("pwd_find")) {
                        app.analytics.logEvent("event_cert_pw_find_ok", null);
                    } else {
                        app.analytics.logEvent("event_cert_rejoin_in_30days", null);
                    }
                    new com.afollestad.materialdialogs.CustomDialog.Builder(context).cancelable(false)
                            .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                            .content(resultMsg).positiveText("확인")
                            .onPositive((dialog, action) -> {
                                UserInfo.reset();
                                Intent intent = new Intent(context, ServiceGuideActivity.class);
                                intent.putExtra("current", 0);
                                startActivity(intent);
                                finishAffinity();
                            }).show();
                } else if (resultCode == 4) {
                    // Result 4 is handled like result 1 in sign_up; in the find flows it shows the
                    // server message and returns to ServiceGuideActivity with current = 1.
                    certTimer.cancel();
                    if (!signupType.equals("id_find") && !signupType.equals("pwd_find")) {
                        app.analytics.logEvent("event_cert_ok", null);
                        UserInfo.phoneText = name;
                        UserInfo.addressText = phoneNo;
                        UserInfo.statusText = birthday;
                        UserInfo.genderCode = gender;
                        new PurchasePrefs(context).putString("phone_number", phoneNo);
                        if (userNo == 0) {
                            Logger.logError("userNo is 0 SignupPhoneCertActivity");
                        } else {
                            Toast toast = Toast.makeText(context, AppState.certCompleteMessage, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            fetchSignupStep0();
                        }
                    } else {
                        if (signupType.equals("id_find")) {
                            app.analytics.logEvent("event_cert_id_find_ok", null);
                        } else {
                            app.analytics.logEvent("event_cert_pw_find_ok", null);
                        }
                        new com.afollestad.materialdialogs.CustomDialog.Builder(context).cancelable(false)
                                .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                                .content(resultMsg).positiveText("확인")
                                .onPositive((dialog, action) -> {
                                    Intent intent = new Intent(context, ServiceGuideActivity.class);
                                    intent.putExtra("current", 1);
                                    startActivity(intent);
                                    finishAffinity();
                                }).show();
                    }
                } else {
                    // Any other code logs an event_cert_fail_<code> event and shows the server
                    // message; the timer keeps running, so the user can retry.
                    app.analytics.logEvent("event_cert_fail_" + resultCode, null);
                    try {
                        new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                                .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                                .content(resultMsg).cancelable(false).positiveText("확인").show();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Runs the checks in this order: a code has been requested, the code has exactly 6 characters,
     * then the terms unless the necessity screen was seen. It verifies only when all pass, and
     * otherwise shows the message for the first failure.
     */
    private void onNextClickedAction() {
        boolean readyForVerifyCertCode = false;
        int popupStringResId = 0;

        // The code area becomes visible only after a successful request, so a hidden area means no
        // code exists yet.
        if (certCodeArea.getVisibility() == View.GONE) {
            popupStringResId = R.string.please_request_cert_code_first;
        } else if (certCodeEdit.getText().toString().length() != 6) {
            popupStringResId = R.string.please_insert_cert_code;
        } else {
            // With no box ticked, the "agree to all" dialog appears; otherwise the first unticked
            // required box is named, and box 5 counts only when carrierCode >= 6.
            if (!seenNecessityScreen) {
                // 약관을 하나도 체크하지 않은 경우
                if ((carrierCode >= 6 && !checkBox1.isChecked() && !checkBox2.isChecked() && !checkBox3.isChecked() && !checkBox4.isChecked() && !checkBox5.isChecked())
                        || (carrierCode <= 5 && !checkBox1.isChecked() && !checkBox2.isChecked() && !checkBox3.isChecked() && !checkBox4.isChecked())) {
                    popupStringResId = R.string.agree_all_terms;
                } else if (!checkBox1.isChecked()) {
                    popupStringResId = R.string.agree_terms_1;
                } else if (!checkBox2.isChecked()) {
                    popupStringResId = R.string.agree_terms_2;
                } else if (!checkBox3.isChecked()) {
                    popupStringResId = R.string.agree_terms_3;
                } else if (!checkBox4.isChecked()) {
                    popupStringResId = R.string.agree_terms_4;
                } else if (!checkBox5.isChecked() && carrierCode >= 6) {
                    popupStringResId = R.string.agree_terms_5;
                } else {
                    readyForVerifyCertCode = true;
                }
            } else {
                readyForVerifyCertCode = true;
            }
        }

        // Only verification runs here; the agree-all dialog ticks the boxes but leaves the user to
        // press Next again.
        if (readyForVerifyCertCode) {
            verifyCertCode();
        } else {
            // Confirm ticks the all box and boxes 1–4, plus box 5 only for carriers with code 6 or
            // more.
            if (popupStringResId == R.string.agree_all_terms) {
                com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(this, R.color.text_black_4))
                        .content(popupStringResId)
                        .positiveText(R.string.confirm)
                        .onPositive((dialog, action) -> {
                            allCheckBox.setChecked(true);
                            checkBox1.setChecked(true);
                            checkBox2.setChecked(true);
                            checkBox3.setChecked(true);
                            checkBox4.setChecked(true);
                            if (carrierCode >= 6) {
                                checkBox5.setChecked(true);
                            }
                        }).negativeText(R.string.cancel);
                builder.show();
            } else if (popupStringResId == R.string.please_request_cert_code_first) {
                // Confirm goes through checkNationalityAndContinue, which sends the code request.
                com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(this, R.color.text_black_4))
                        .content(popupStringResId)
                        .positiveText(R.string.confirm)
                        .onPositive((dialog, action) -> {
                            checkNationalityAndContinue();
                        });
                builder.show();
            } else {
                com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context).cancelable(false)
                        .contentColor(ContextCompat.getColor(this, R.color.text_black_4))
                        .content(popupStringResId).positiveText(R.string.confirm);
                builder.show();
            }
        }
    }

    // 입력한 이름의 글자 종류와 내/외국인 선택이 맞지 않으면 확인 후 요청
    private void checkNationalityAndContinue() {
        // A Hangul name with foreigner selected quietly switches to Korean and requests the code.
        // The Hangul test comes first, so a name mixing Hangul and English takes this branch.
        if (TextValidator.containsHangul(nameEdit.getText().toString()) && !koreanNational) {
            koreanNational = true;
            requestCertCode();
        } else if (TextValidator.containsEnglish(nameEdit.getText().toString()) && koreanNational) {
            // An English name with Korean selected asks for confirmation: "foreigner" presses the
            // foreigner button, which restyles it and sets the flag, then requests; "Korean" asks
            // for the name again and sends nothing.
            new com.afollestad.materialdialogs.CustomDialog.Builder(context).cancelable(false)
                    .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                    .content("회원님은 한국인이세요?").positiveText("외국인이에요")
                    .negativeText("한국인 맞아요")
                    .onPositive((dialog, action) -> {
                        foreignerButton.callOnClick();
                        requestCertCode();
                    })
                    .onNegative((dialog, action) -> {
                        showNameInputDialog();
                    }).show();
        } else {
            // Names matching the chosen nationality, or containing neither script, are requested
            // directly.
            requestCertCode();
        }
    }

    /**
     * Checks name, birthdate, gender, carrier and phone in that order and reports the first
     * failure as a numeric code. Returns true only when all pass, and requests the code when
     * action is true; Next passes false to check without requesting.
     */
    private boolean validateAllInputs(boolean action) {
        // Report codes: 201 name, 211 birthdate length, 221 birthdate content, 231 gender, 241
        // carrier, 251 phone, 200 all valid. 201 is the default, so both name failures use it.
        int inputNumber = 201;
        int popupStringResId = 0;
        boolean readyForInputNumber = false;

        if (TextValidator.isEmpty(nameEdit.getText().toString())) {
            popupStringResId = R.string.please_insert_name;
        } else if (nameEdit.getText().toString().replaceAll(" ", "").length() == 1) {
            popupStringResId = R.string.please_insert_name_at_least_2_characters;
        } else if ((birthdateEdit.getText().toString().length() != 6) && (birthdateEdit.getText().toString().length() != 8)) {
            popupStringResId = R.string.please_insert_birthday;
            inputNumber = 211;
        } else if (!validateBirthdate()) {
            // validateBirthdate has already shown its own dialog, so popupStringResId stays 0 and
            // no second dialog appears.
            inputNumber = 221;
        } else if (genderCode == 0) {
            popupStringResId = R.string.please_choose_gender;
            inputNumber = 231;
        } else if (carrierCode == 0) {
            popupStringResId = R.string.please_choose_carrier;
            inputNumber = 241;
        } else {
            if (validatePhoneNumber()) {
                readyForInputNumber = true;
                inputNumber = 200;
            } else {
                inputNumber = 251;
            }
        }

        // The success code 200 is not sent to the service; only failures are reported below.
        if (readyForInputNumber) {
            if (action) {
                checkNationalityAndContinue();
            }
            return true;
        } else {
            // Codes 221 and 251 leave popupStringResId at 0 because their validators showed a
            // dialog already.
            if (popupStringResId != 0) {
                final int sendCode = inputNumber;
                com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context).contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                        .content(popupStringResId).cancelable(false).positiveText("확인")
                        .onPositive((dialog, action1) -> {
                            // After the dialog, name errors put focus back in the name field.
                            // Birthdate length errors focus the birthdate field, moving the cursor
                            // to the end when the text already starts with 19 or 20.
                            if (sendCode == 201) {
                                nameEdit.requestFocus();
                                selectEditTextDelayed(nameEdit, false);
                            } else if (sendCode == 211) {
                                String substring = birthdateEdit.getText().toString();
                                if (substring.startsWith("19") || substring.startsWith("20")) {
                                    birthdateEdit.requestFocus();
                                    try {
                                        birthdateEdit.setSelection(substring.length());
                                        selectEditTextDelayed(birthdateEdit, true);
                                    } catch (IndexOutOfBoundsException ignored) {
                                    }
                                } else {
                                    birthdateEdit.requestFocus();
                                    selectEditTextDelayed(birthdateEdit, false);
                                }
                            }
                        });
                builder.show();
            }

            // Every failed validation is reported, including the ones whose dialog came from a
            // helper.
            sendPhoneCertInfo(inputNumber, -1, -1, -1);

            return false;
        }
    }

    /**
     * Uses the first three characters as the prefix: 010 needs at least 11 characters, any other
     * 01x at least 10, and anything else is rejected. For example, a 10-character 010 number
     * fails, while a 10-character 011 number passes.
     */
    private boolean validatePhoneNumber() {
        if (phoneEdit.getText().toString().length() < 3) {
            return dotValidationFalse("휴대폰 번호를 입력해 주세요.");
        }

        // Safe to take three characters because shorter input returned above.
        String codeNumber = phoneEdit.getText().toString().substring(0, 3);
        if (codeNumber.equals("010")) {
            if (phoneEdit.getText().toString().length() <= 10) {
                return dotValidationFalse("휴대폰 번호를 다시 확인해 주세요.\n현재 " + phoneEdit.getText().toString().length() + "자리인데, 11자리의 숫자로 입력해 주세요.");
            }
        } else if (codeNumber.matches("01.")) {
            if (phoneEdit.getText().toString().length() <= 9) {
                return dotValidationFalse("휴대폰 번호를 다시 확인해 주세요.\n현재 " + phoneEdit.getText().toString().length() + "자리인데, 10~11자리의 숫자로 입력해 주세요.");
            }
        } else {
            // The message quotes the prefix that was found and asks for a number starting with 01.
            return dotValidationFalse("휴대폰 번호를 다시 확인해 주세요.\n현재 국번이 " + codeNumber + "인데, 01로 시작하는 번호(예 : 010)로 입력해주세요.");
        }

        return true;
    }

    /**
     * Shows the message, refocuses the phone field with the keyboard open on confirm, and always
     * returns false so callers can return its result directly.
     */
    private boolean dotValidationFalse(String msg) {
        com.afollestad.materialdialogs.CustomDialog.Builder builder = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                .content(msg).cancelable(false).positiveText("확인")
                .onPositive((dialog, action) -> {
                    Logger.logDebug("keyboard show");
                    phoneEdit.requestFocus();
                    AppUtils.showKeyboard(context, phoneEdit);
                });
        builder.show();
        return false;
    }

    /**
     * A six-digit entry is first expanded in place by writing into the field: a first digit of 2–9
     * gets "19" prepended and 0–1 gets "20". Month (1–12) and day (1–31) are then checked, and for
     * sign_up the age range. Each failure shows its own message and returns false.
     */
    private boolean validateBirthdate() {
        // 6자리로 입력된 경우 앞자리로 19xx/20xx 판단
        if (birthdateEdit.getText().toString().length() == 6) {
            // A non-digit first character throws NumberFormatException and is reported as an
            // invalid birthdate.
            int first_birthdate = 0;
            String b_first_birthdate = birthdateEdit.getText().toString().substring(0, 1);
            try {
                first_birthdate = Integer.parseInt(b_first_birthdate);

                if (first_birthdate >= 2 && first_birthdate <= 9) {
                    birthdateEdit.setText("19" + birthdateEdit.getText().toString());
                } else if (first_birthdate >= 0 && first_birthdate <= 1) {
                    birthdateEdit.setText("20" + birthdateEdit.getText().toString());
                } else {
                    String message = "생년월일을 확인해주세요.";
                    DialogHelper.showSimpleMessage(this, message);
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                String message = "생년월일을 확인해주세요.";
                DialogHelper.showSimpleMessage(this, message);

                return false;
            }
        }

        // Positions 4–5 are the month; this relies on the text now being eight characters, whether
        // entered so or expanded above.
        int month_int = 0;
        String month_str = birthdateEdit.getText().toString().substring(4, 6);
        try {
            month_int = Integer.parseInt(month_str);
            Logger.logError("month_int : " + month_int);

            if (month_int < 1 || month_int > 12) {
                String message = "태어나신 달을 다시 확인해 주세요.\n현재 " + (month_int) + "인데, 12이하의 숫자로 입력해 주세요.";
                DialogHelper.showSimpleMessage(this, message);

                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            String message = "생년월일을 확인해주세요.";
            DialogHelper.showSimpleMessage(this, message);

            return false;
        }

        // Days are checked only against 1–31, with no per-month limit, so a 31st is accepted in
        // any month.
        int day_int = 0;
        String day_str = birthdateEdit.getText().toString().substring(6, 8);
        try {
            day_int = Integer.parseInt(day_str);
            Logger.logError("day_int : " + day_int);

            if (day_int < 1 || day_int > 31) {
                String message = "태어나신 날짜를 다시 확인해 주세요.\n현재 " + (day_int) + "인데, 31이하의 숫자로 입력해 주세요.";
                DialogHelper.showSimpleMessage(this, message);

                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            String message = "생년월일을 확인해주세요.";
            DialogHelper.showSimpleMessage(this, message);

            return false;
        }

        // The age limit applies only to signup; the find flows accept any birth year that passes
        // the format checks.
        if (signupType.equals("sign_up")) {
            int setYear = Integer.parseInt(birthdateEdit.getText().toString().substring(0, 4));
            int age_check = app.getAgeFromBirthYear(setYear);
            Logger.logError("age : " + age_check);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // Converts the age limits into the accepted birth years shown in the message; with the
            // defaults 20 and 51, a current year Y gives the years Y − 50 through Y − 19.
            int min = currentYear - maxAge + 1;
            int max = currentYear - minAge + 1;

            if (age_check < minAge || age_check > maxAge) {
                String original = getResources().getString(R.string.age_not_allowed, min, max);
                String message = "";
                // The server text uses the literal words "from" and "to" as placeholders, replaced
                // by those birth years; without it, the string resource is used.
                if (!TextValidator.isEmpty(ageNotAllowedText)) {
                    message = ageNotAllowedText;
                    message = message.replace("from", min + "").replace("to", max + "");
                } else {
                    message = original;
                }

                com.afollestad.materialdialogs.CustomDialog.Builder dialog = new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                        .contentColor(ContextCompat.getColor(context, R.color.text_black_4))
                        .content(message)
                        .negativeText(R.string.send_email)
                        .onNegative((d, action) -> {
                            MailHelper.Companion.sendMail(context, "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의", "※ 회원님의 휴대폰 번호 : \n\n" +
                                    "휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");

                        }).cancelable(false).positiveText("확인");
                dialog.show();
                app.analytics.logEvent("event_cert_age_not_allowed", null);
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the synthetic tap 100 ms later on the view's queue; any exception from posting is
     * ignored.
     */
    private void selectEditTextDelayed(EditText editText, boolean selectAll) {
        try {
            editText.postDelayed(() -> clickEditText(editText, selectAll), 100);
        } catch (Exception e) {
        }
    }

    // 터치 이벤트를 보내 EditText를 선택하고, 필요하면 커서를 끝으로 이동
    private static void clickEditText(EditText editText, boolean moveToEnd) {
        // A down/up pair at the view's top-left corner acts as a tap, so the field handles it as
        // if the user had touched it.
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));

        // When requested, the cursor is placed after the last character so typing continues at the
        // end.
        if (moveToEnd) {
            Editable text = editText.getText();
            int length = text.toString().length();

            editText.setSelection(length);
        }
    }

    /**
     * Makes the random part of the find_pw password: 64 bits from SecureRandom written in base 36,
     * at most 13 characters because 36^12 < 2^64 < 36^13, and fewer when leading bits are zero.
     */
    public String generateRandomCode() {
        SecureRandom random = new SecureRandom();
        String randomCode = new BigInteger(64, random).toString(36);

        return randomCode;
    }
}
