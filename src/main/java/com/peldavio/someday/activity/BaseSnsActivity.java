/*
 * Runs social sign-in through four provider SDKs (login type 1 Naver, 2 Kakao, 3 Facebook, 4
 * Google), then routes the user based on the server's replies. tryLoginSns stores the chosen type
 * in AppState.refreshCount and starts that provider's flow. Each provider callback fills
 * AppState.connectionType and the email field, then calls checkUserStatus. That call posts
 * checkUser_v3 and then either logs in through loginWithServer, shows a dialog, restarts with
 * another provider, or hands off to loginCallback. LoginHandler takes the app.login result and
 * picks the signup screen or a MainActivity page from UserInfo, sometimes by way of checkPowerOn
 * and checkConditionAndGo. State is shared through the public email, password, useEmptyCredentials
 * and loginCallback fields and through static AppState fields; Google and Facebook results return
 * through onActivityResult.
 */
package com.peldavio.someday.activity;

import app.util.AppState;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.PurchasePrefs;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserActivityDatabase;
import app.util.UserInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.peldavio.someday.R;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.AccessTokenInfo;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Gender;
import com.kakao.sdk.user.model.User;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SNS 로그인(네이버/카카오/페이스북/구글) 공통 처리와 로그인 후 서버 확인을 담당하는 기반 액티비티.
 */
public abstract class BaseSnsActivity extends BaseActivity {
    /**
     * Assigned in onCreate from UserActivityDatabase's shared instance, so it stays null until
     * this class's onCreate has run.
     */
    public UserActivityDatabase analyticsTracker;
    /**
     * Points at this activity; the anonymous API callbacks, dialog listeners and AsyncTasks use it
     * as the Context for prefs, dialogs and intents.
     */
    private Context context;
    /**
     * Created lazily on the first Facebook login in tryLoginSns. Once it exists, onActivityResult
     * forwards every result to it, so its registered callback sees the Facebook login outcome.
     */
    private CallbackManager facebookCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        analyticsTracker = UserActivityDatabase.Companion.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------------------
    // Login callback interface
    // ---------------------------------------------------------------------------------------
    public interface LoginCallback {
        /**
         * Called only from checkUserStatus's dialog button, when the server reports no existing
         * login type and useEmptyCredentials is set.
         */
        void onLoginRequired();
        /**
         * Receives 6 from checkPhoneExist, or the server's login_type_exist from checkUserStatus
         * when the reply's result_value is 0 and v is not 1.
         */
        void onLoginTypeSelected(int loginType);
        /**
         * Called by checkPhoneExist when the phone check returns result code 1 and forwardPage is
         * 0, 1, 2 or 4.
         */
        void onPhoneVerified();
    }

    /**
     * Filled by each provider callback (Google, Kakao, Facebook, Naver) and sent as the email in
     * checkUser_v3. loginWithServer also uses it unless useEmptyCredentials is set. It is cleared
     * when the server reports an existing login type above 0.
     */
    public String email;
    /**
     * Read only by loginWithServer, and then only when useEmptyCredentials is false.
     */
    public String password;
    public LoginCallback loginCallback;
    /**
     * When true, loginWithServer sends empty email and password. In checkUserStatus, a reply with
     * login_type_exist 0 then shows the dialog rather than logging in directly.
     */
    public boolean useEmptyCredentials;

    /**
     * Posts phone, gender, forwardPage and the temp user number to register/check_phone_exist,
     * then branches on result_code 1 to 4; any other code does nothing further. The result-code-1
     * branches call loginCallback without a null check, so a caller passing forwardPage 0, 1, 2, 4
     * or 6 must have set it. Worked example: NaverProfileTask passes -1. Result 1 then goes to
     * checkUserStatus(0, "", ""), and result 2 goes to checkUserStatus(0, "phone", phone).
     */
    public void checkPhoneExist(String phone, String gender, int forwardPage) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        long userNo = SomeDayPrefs.getTempNo(this);
        retrofit2.Call<com.google.gson.JsonObject> call = api.requestKcbCert("register/check_phone_exist", phone, gender, forwardPage, userNo);
        showProgressDialog();

        call.enqueue(new ApiCallback(this, "register/check_phone_exist") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();
                int resultCode = response.optInt("result_code");
                String message = response.optString("message");

                if (resultCode == 1) {
                    // forwardPage 6 stores login type 6 before notifying the callback. Page 0
                    // stores login type 0 and reports the phone as verified. Pages 1, 2 and 4 only
                    // report it. Any other page, such as -1, falls through to a fresh server user
                    // check.
                    if (forwardPage == 6) {
                        SomeDayPrefs.setLoginType(context, 6);
                        loginCallback.onLoginTypeSelected(6);
                    } else if (forwardPage == 2 || forwardPage == 4 || forwardPage == 1) {
                        loginCallback.onPhoneVerified();
                    } else if (forwardPage == 0) {
                        SomeDayPrefs.setLoginType(context, 0);
                        loginCallback.onPhoneVerified();
                    } else {
                        checkUserStatus(0, "", "");
                    }
                } else if (resultCode == 2) {
                    // Result code 2 with forwardPage 6 saves credentials from the reply and
                    // restarts the app. forwardPage 0 takes no further step here. Every other page
                    // rechecks the user with "phone" as the id, so the server can match by phone
                    // number.
                    app.analytics.logEvent("event_cert_phone_exist", null);
                    if (forwardPage == 6) {
                        int userNum = response.optInt("user_num", 0);
                        String email = response.optString("email", "");
                        String pass = response.optString("pass", "");
                        // A positive user_num means the server already knows the account: login
                        // type 6 is stored with that user number and the returned password.
                        // Otherwise login type 0 is stored with the returned email and password,
                        // and the password is flagged as not set by the user.
                        if (userNum > 0) {
                            SomeDayPrefs.setLoginType(context, 6);
                            SomeDayPrefs.setUserNo(context, userNum);
                            PurchasePrefs purchasePrefs = new PurchasePrefs(context);
                            purchasePrefs.savePref("password", pass);
                        } else {
                            SomeDayPrefs.setLoginType(context, 0);
                            PurchasePrefs purchasePrefs = new PurchasePrefs(context);
                            purchasePrefs.savePref("email", email);
                            purchasePrefs.savePref("password", pass);
                            SomeDayPrefs.setPwSetByUser(context, false);
                        }
                        // finishAffinity clears this task so IntroActivity starts fresh with the
                        // credentials just saved.
                        Intent intent = new Intent(context, IntroActivity.class);
                        startActivity(intent);
                        finishAffinity();
                    } else if (forwardPage != 0) {
                        checkUserStatus(0, "phone", phone);
                    }
                } else if (resultCode == 3) {
                    // Result code 3 clears the cached Naver profile and UserInfo before showing
                    // the server message in a non-cancelable dialog. Its only button resets
                    // UserInfo again and restarts the app at ServiceGuideActivity with current set
                    // to 0.
                    AppState.statusJson = null;
                    UserInfo.reset();
                    app.analytics.logEvent("event_cert_rejoin_in_30days", null);
                    new com.afollestad.materialdialogs.CustomDialog.Builder(context)
                            .cancelable(false)
                            .contentColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_black_4))
                            .content(message)
                            .positiveText("확인")
                            .onPositive(new com.afollestad.materialdialogs.CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.CustomDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    UserInfo.reset();
                                    Intent intent = new Intent(context, ServiceGuideActivity.class);
                                    intent.putExtra("current", 0);
                                    startActivity(intent);
                                    finishAffinity();
                                }
                            })
                            .show();
                } else if (resultCode == 4) {
                    // Result code 4 skips the page handling and goes straight to the server user
                    // check.
                    checkUserStatus(0, "", "");
                }
            }
        });
    }

    // =====================================================================================
    // SNS 로그인: 네이버/카카오/페이스북/구글
    // =====================================================================================
    public com.nhn.android.naverlogin.OAuthLogin naverLogin;
    /**
     * Built once in tryLoginSns with the default sign-in options plus the email scope.
     */
    private com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;

    /**
     * Kept as a field so the direct account login and the KakaoTalk fallback in onKakaoTokenResult
     * pass the same handler. It adapts the SDK's Kotlin Function2 callback to
     * onKakaoAccountResult.
     */
    private kotlin.jvm.functions.Function2 kakaoLoginCallback = (oAuthToken, throwable) -> onKakaoAccountResult((OAuthToken)oAuthToken, (Throwable)throwable);

    private void startGoogleSignIn() {
        // Request code 4 is the value onActivityResult checks before passing the returned intent
        // to handleGoogleSignInResult.
        startActivityForResult(googleSignInClient.getSignInIntent(), 4);
    }

    /**
     * getResult throws ApiException when sign-in did not succeed. On success, the Google account
     * id becomes AppState.connectionType, so checkUserStatus sends "sns_id" as the id type, and
     * the account email is stored before the user check.
     */
    private void handleGoogleSignInResult(com.google.android.gms.tasks.Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Logger.logError("GoogleSignInResult : " + account.getDisplayName());
            Logger.logError("GoogleSignInResult : " + account.getGivenName());
            Logger.logError("GoogleSignInResult : " + account.getId());
            Logger.logError("GoogleSignInResult : " + account.getEmail());
            Logger.logError("GoogleSignInResult : " + account.getFamilyName());
            AppState.connectionType = account.getId();
            email = account.getEmail();
            checkUserStatus(0, "", "");
        } catch (ApiException e) {
            Log.w("GoogleSignInResult", "signInResult:failed code=" + e.getStatusCode());
            // A failure with status 12501 leaves the user on the current screen; any other status
            // code sends them to LoginActivity.
            if (e.getStatusCode() != 12501) {
                goToLoginScreen();
            }
        }
    }

    /**
     * Prefers the KakaoTalk app when it is installed and usable, and otherwise uses the Kakao
     * account login, whose result goes to onKakaoAccountResult.
     */
    private void loginWithKakao() {
        if (com.kakao.sdk.user.UserApiClient.Companion.getInstance().isKakaoTalkLoginAvailable(context)) {
            com.kakao.sdk.user.UserApiClient.Companion.getInstance().loginWithKakaoTalk(context, (oAuthToken, throwable) -> onKakaoTokenResult((OAuthToken)oAuthToken, (Throwable)throwable));
        } else {
            com.kakao.sdk.user.UserApiClient.Companion.getInstance().loginWithKakaoAccount(context, kakaoLoginCallback);
        }
    }

    /**
     * A user cancel is ignored. Any other KakaoTalk error retries with the Kakao account login. A
     * token leads to the profile request, and a null token with no error does nothing.
     */
    private kotlin.Unit onKakaoTokenResult(OAuthToken token, Throwable error) {
        if (error != null) {
            if (error instanceof ClientError && ((ClientError) error).getReason() == ClientErrorCause.Cancelled) {
                // cancelled
            } else {
                com.kakao.sdk.user.UserApiClient.Companion.getInstance().loginWithKakaoAccount(context, kakaoLoginCallback);
            }
        } else if (token != null) {
            requestKakaoMe();
        }
        return null;
    }

    /**
     * An error here is only logged, so the user stays on the current screen with no retry.
     */
    private kotlin.Unit onKakaoAccountResult(OAuthToken token, Throwable error) {
        if (error != null) {
            Log.e("SomeDay", "Failed to log in with Kakao account", error);
        } else if (token != null) {
            Log.i("SomeDay", "Logged in with Kakao account: " + token.getAccessToken());
            requestKakaoMe();
        }
        return null;
    }

    /**
     * A profile error logs to Crashlytics and returns to LoginActivity. With a user, the Kakao id
     * becomes AppState.connectionType. Only when the Kakao account object is present does the flow
     * continue to checkUserStatus. The email is replaced only if Kakao supplied one.
     */
    private kotlin.Unit onKakaoMeResult(User user, Throwable error) {
        if (error != null) {
            Log.e("SomeDay", "사용자 정보 요청 실패", error);
            String msg = "kakao requestMe onFailure msg=" + error.toString();
            Logger.logError("kakao onFailure " + msg);
            Logger.logCrashlytics(msg);
            goToLoginScreen();
        } else if (user != null) {
            String id = String.valueOf(user.getId());
            AppState.connectionType = id;
            Account account = user.getKakaoAccount();
            if (account != null) {
                if (account.getEmail() != null) {
                    email = account.getEmail();
                }
                Logger.logError("kakao result : " + account.toString());
                // The gender is stored in AppState.serverUrlBackup as "male" or "female". Any
                // other gender value leaves the previous value untouched.
                if (account.getGender() != null) {
                    Logger.logError("kakao gender : " + account.getGender());
                    if (account.getGender().equals(Gender.MALE)) {
                        AppState.serverUrlBackup = "male";
                    } else if (account.getGender().equals(Gender.FEMALE)) {
                        AppState.serverUrlBackup = "female";
                    }
                }
                checkUserStatus(0, "", "");
            }
        }
        return null;
    }

    /**
     * A readable token info means a valid Kakao token already exists, so its id is used directly
     * and the login UI is skipped. In that case the email field is not refreshed from Kakao. An
     * error falls back to the full login in loginWithKakao.
     */
    private kotlin.Unit onKakaoTokenInfoResult(AccessTokenInfo info, Throwable error) {
        if (error != null) {
            loginWithKakao();
        } else if (info != null) {
            String id = String.valueOf(info.getId());
            AppState.connectionType = id;
            checkUserStatus(0, "", "");
        }
        return null;
    }

    /**
     * 서버 로그인 요청. 결과는 LoginHandler로 전달된다.
     * useEmptyCredentials이면 빈 이메일/비밀번호를 보낸다.
     */
    private void loginWithServer() {
        String loginEmail;
        String loginPassword;
        if (!useEmptyCredentials) {
            loginEmail = email;
            loginPassword = password;
        } else {
            loginEmail = "";
            loginPassword = "";
        }
        // The progress dialog shown here is followed by resetDismissTimer when LoginHandler
        // receives the result.
        showProgressDialog();
        // LoginHandler keeps only a weak reference to this activity, so a result arriving after
        // the activity is gone is dropped without navigation.
        app.login(loginEmail, loginPassword, false, new LoginHandler(this));
    }

    /**
     * Opens MainActivity with page_id 30 and next_frg_id 47. Only this activity is finished, not
     * the whole task.
     */
    private void openMainSignupGuideScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page_id", 30);
        intent.putExtra("next_frg_id", 47);
        startActivity(intent);
        finish();
    }

    /**
     * Opens MainActivity on page_id 2. If finishAffinity throws NullPointerException, it falls
     * back to finish, and a second NullPointerException is swallowed.
     */
    private void openMainHomeScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page_id", 2);
        startActivity(intent);
        try {
            finishAffinity();
        } catch (NullPointerException e5) {
            try {
                finish();
            } catch (NullPointerException e6) {
            }
        }
    }

    /**
     * 서버 로그인 결과 핸들러. 성공 시 가입 단계와 사용자 상태에 따라 다음 화면으로 이동한다.
     */
    private static class LoginHandler extends Handler {
        /**
         * Raw WeakReference to the activity; handleMessage casts it back to BaseSnsActivity and
         * does nothing if the activity has been collected.
         */
        private final WeakReference activityRef;

        LoginHandler(BaseSnsActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseSnsActivity activity = (BaseSnsActivity) this.activityRef.get();
            if (activity != null) {
                activity.resetDismissTimer();
                // what 0 and 6 take the success path. A pendingCount below 7 sends the user back
                // to SignupMainInfoInputActivity with SignupUncomplete 1 and stops there; for
                // example, a pendingCount of 5 lands on signup.
                if (msg.what == 0 || msg.what == 6) {
                    if (UserInfo.pendingCount < 7) {
                        Intent intent = new Intent(activity, SignupMainInfoInputActivity.class);
                        intent.putExtra("SignupUncomplete", 1);
                        activity.startActivity(intent);
                        try {
                            activity.finishAffinity();
                            return;
                        } catch (NullPointerException e) {
                            try {
                                activity.finish();
                                return;
                            } catch (NullPointerException e5) {
                                return;
                            }
                        }
                    }
                    // Routing once signup is complete: genderCode 2 with scoreValue 2 or 3 runs
                    // checkPowerOn, and any other scoreValue 2 runs checkConditionAndGo.
                    // Everything else opens MainActivity directly.
                    if (UserInfo.genderCode == 2 && (UserInfo.scoreValue == 2 || UserInfo.scoreValue == 3)) {
                        activity.checkPowerOn();
                        return;
                    } else if (UserInfo.scoreValue == 2) {
                        activity.checkConditionAndGo();
                        return;
                    } else {
                        Intent intent2 = new Intent(activity, MainActivity.class);
                        // Mapping from scoreValue to page_id: 0 and 6 map to 0, 1 maps to 1, 4
                        // maps to 50. Other values, such as 5, or 3 when genderCode is not 2,
                        // start MainActivity with no page_id extra.
                        if (UserInfo.scoreValue != 0) {
                            if (UserInfo.scoreValue == 1) {
                                intent2.putExtra("page_id", 1);
                            } else if (UserInfo.scoreValue == 4) {
                                intent2.putExtra("page_id", 50);
                            } else if (UserInfo.scoreValue == 6) {
                                intent2.putExtra("page_id", 0);
                            }
                        } else {
                            intent2.putExtra("page_id", 0);
                        }
                        activity.startActivity(intent2);
                        try {
                            activity.finishAffinity();
                            return;
                        } catch (NullPointerException e7) {
                            try {
                                activity.finish();
                                return;
                            } catch (NullPointerException e8) {
                                return;
                            }
                        }
                    }
                }
                // what 5 opens ServiceGuideActivity and clears the task. Any other code is only
                // reported to Crashlytics, and the user stays on this screen.
                if (msg.what == 5) {
                    activity.startActivity(new Intent(activity, ServiceGuideActivity.class));
                    activity.finishAffinity();
                    return;
                }
                Logger.logCrashlytics("login from LoginActivity msg is " + msg.what);
            }
        }
    }

    // =====================================================================================
    // checkUserStatus (공통 로그인 후 체크)
    // =====================================================================================
    public void checkUserStatus(final int v, String emailx, String phone) {
        // The link pref defaults to "-1" and is sent as-is. lastPosition is reset to -1 here, and
        // goToLoginScreen later turns that into 0.
        String linkInfo = new PrefsHelper(this).getString("link", "-1");
        AppState.lastPosition = -1;
        long tempNo = SomeDayPrefs.getTempNo(this);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        // v 2 sends "email_sign_up" as the login type. v 1 only changes what happens on a
        // result_value 0 reply.
        String loginType = v == 2 ? "email_sign_up" : "";
        // The id type depends on whether a provider filled AppState.connectionType. For example,
        // after Kakao sets connectionType "12345" and emailx is empty, the request carries id
        // "sns_id" plus "12345". From checkPhoneExist, emailx "phone" overrides the id.
        String subType = TextValidator.isEmpty(AppState.connectionType) ? "email" : "sns_id";
        String id = !emailx.isEmpty() ? emailx : subType;
        String email_x = TextValidator.isEmpty(email) ? "" : email;

        retrofit2.Call<com.google.gson.JsonObject> call = apiService.registerAccount("checkUser_v3", loginType, id, email_x, phone, 0, TextValidator.isEmpty(AppState.connectionType) ? "" : AppState.connectionType, 0, "", "", "", "", linkInfo, tempNo);
        showProgressDialog();

        call.enqueue(new ApiCallback(this, "checkUser_v3") {
            @Override
            public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();
                String message = response.optString("message");
                String emailX = response.optString("email");
                int resultValue = response.optInt("result_value");
                int step = response.optInt("step");
                int loginTypeExist = response.optInt("login_type_exist");
                boolean snsReset = response.optBoolean("sns_reset", false);

                // result_value 2 compares the server's login_type_exist with the type in use
                // (AppState.refreshCount). The dialog built below is shown only in some branches;
                // its button decides the follow-up.
                if (resultValue == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the server reports no login type, useEmptyCredentials defers to
                            // the host through onLoginRequired. Otherwise, if refreshCount is also
                            // 0, it logs in with the server. Any other refreshCount is stored as
                            // the login type, and LoginActivity opens with the server's email.
                            if (loginTypeExist == 0) {
                                if (useEmptyCredentials) {
                                    if (loginCallback != null) {
                                        loginCallback.onLoginRequired();
                                    }
                                } else if (loginTypeExist == AppState.refreshCount) {
                                    loginWithServer();
                                } else {
                                    SomeDayPrefs.setLoginType(context, AppState.refreshCount);
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    String str = emailX;
                                    if (str != null) {
                                        intent.putExtra("email", str);
                                    }
                                    startActivity(intent);
                                    finishAffinity();
                                }
                            } else if (loginTypeExist == AppState.refreshCount) {
                                SomeDayPrefs.setLoginType(context, loginTypeExist);
                                loginWithServer();
                            } else {
                                AppState.refreshCount = loginTypeExist;
                                AppState.isSlotFilled = true;
                                tryLoginSns(AppState.refreshCount);
                            }
                        }
                    });
                    // Clears the provider email whenever the server reports an existing login
                    // type, so a later loginWithServer does not reuse the email.
                    if (loginTypeExist > 0) {
                        email = "";
                    }
                    try {
                        // Worked example: refreshCount 2 with server type 3 and isSlotFilled false
                        // shows the dialog. Confirm runs tryLoginSns(3). On the Facebook reply,
                        // type 3 matches and isSlotFilled is true, so the app logs in. A second
                        // mismatch while isSlotFilled is true logs out and opens LoginActivity
                        // instead of looping.
                        if (loginTypeExist == AppState.refreshCount) {
                            if (loginTypeExist == 0) {
                                if (useEmptyCredentials) {
                                    builder.show();
                                } else {
                                    loginWithServer();
                                }
                            } else {
                                if (step >= 7 || AppState.isSlotFilled) {
                                    SomeDayPrefs.setLoginType(context, loginTypeExist);
                                    loginWithServer();
                                } else {
                                    builder.show();
                                }
                            }
                        } else if (AppState.isSlotFilled) {
                            SomeDayPrefs.logout(context, 0, false);
                            email = "";
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        } else {
                            builder.show();
                        }
                    } catch (WindowManager.BadTokenException e6) {
                        Logger.logException(e6);
                    }
                } else if (resultValue == 0) {
                    // result_value 0 on ServiceGuideActivity with sns_reset and Naver in use
                    // refreshes the Naver token, and a successful refresh retries tryLoginSns.
                    // Otherwise the current type is saved. With no loginCallback the app logs out
                    // to LoginActivity; v 1 logs in; any other v hands login_type_exist to the
                    // callback.
                    if (context instanceof ServiceGuideActivity && snsReset && AppState.refreshCount == 1) {
                        checkNaverLogin();
                    } else {
                        SomeDayPrefs.setLoginType(context, AppState.refreshCount);
                        if (loginCallback == null) {
                            SomeDayPrefs.logout(context, 0, false);
                            email = "";
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        } else if (v == 1) {
                            loginWithServer();
                        } else {
                            loginCallback.onLoginTypeSelected(loginTypeExist);
                        }
                    }
                }
                // Runs after every successful reply, whatever result_value it has. The dialog
                // button sets isSlotFilled after this point, so the flag affects only the next
                // reply.
                AppState.isSlotFilled = false;
            }
        });
    }

    // 네이버 로그인
    private class CheckNaverLoginTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Refreshes the Naver token off the main thread. It relies on naverLogin having been
         * created by an earlier tryLoginSns(1).
         */
        public CheckNaverLoginTask() {
        }

        @Override
        protected Boolean doInBackground(Void... URLs) {
            // A non-null refreshed token counts as success. On failure, the SDK's last error code
            // and description are logged.
            boolean isRefresh = naverLogin.refreshAccessToken(context) != null;
            if (!isRefresh) {
                String errorCode = String.valueOf(naverLogin.getLastErrorCode(context));
                String errorDesc = naverLogin.getLastErrorDesc(context);
                Log.d("SomeDay", "errorCode:" + errorCode);
                Log.d("SomeDay", "errorDesc:" + errorDesc);
            }
            return Boolean.valueOf(isRefresh);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only a successful refresh retries the login with the stored type. A failed refresh
            // ends silently after logging.
            if (result.booleanValue()) {
                tryLoginSns(AppState.refreshCount);
            }
        }
    }

    private void checkNaverLogin() {
        new CheckNaverLoginTask().execute(new Void[0]);
    }

    /**
     * Requests id, first_name, last_name and email for the token's user. Error code 190 logs an
     * analytics event and starts a new login with the email permission, which returns through the
     * registered callback and calls this method again. Other errors, or a reply with no object, go
     * to LoginActivity.
     */
    private void requestFacebookProfile(com.facebook.AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject objects, GraphResponse response) {
                if (response.getError() != null) {
                    int errCode = response.getError().getErrorCode();
                    Logger.logErrorTagged("requestFacebookMe code", errCode+"");
                    Logger.logErrorTagged("message", response.getError().getErrorMessage());
                    Bundle errorParams = new Bundle();
                    errorParams.putInt("code", response.getError().getErrorCode());
                    errorParams.putString("message", response.getError().getErrorMessage());
                    if (errCode == 190) {
                        app.analytics.logEvent("facebook_token_expired", errorParams);
                        LoginManager.getInstance().logInWithReadPermissions(BaseSnsActivity.this, Arrays.asList("email"));
                    } else {
                        goToLoginScreen();
                    }
                } else if (objects != null) {
                    Logger.logError("requestFacebookMe " + objects.toString());
                    Logger.logError("requestFacebookMe " + response.toString());
                    // The Facebook id becomes AppState.connectionType. optString yields an empty
                    // email when Facebook omits it.
                    String user_id = objects.optString("id");
                    AppState.connectionType = user_id;
                    email = objects.optString("email");
                    Logger.logError("Facebook result : " + objects.optString("id"));
                    Logger.logError("Facebook result : " + objects.optString("email"));
                    Logger.logError("Facebook result : " + objects.optString("last_name"));
                    Logger.logError("Facebook result : " + objects.optString("first_name"));
                    checkUserStatus(0, "", "");
                } else {
                    goToLoginScreen();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void requestKakaoMe() {
        com.kakao.sdk.user.UserApiClient.Companion.getInstance().me((user, throwable) -> onKakaoMeResult((User)user, (Throwable)throwable));
    }

    /**
     * Bumps lastPosition from -1 to 0 only when checkUserStatus left it at -1. A
     * NullPointerException from finishAffinity is swallowed.
     */
    private void goToLoginScreen() {
        if (AppState.lastPosition == -1) {
            AppState.lastPosition = 0;
        }
        startActivity(new Intent(context, LoginActivity.class));
        try {
            finishAffinity();
        } catch (NullPointerException e) {
        }
    }

    /**
     * SNS 로그인 시작. 각 공급자 SDK 로그인 플로우 진입.
     */
    public void tryLoginSns(int loginType) {
        // Clears the cached Naver profile for every provider except Naver, whose profile task
        // writes it again.
        if (loginType != 1) {
            AppState.statusJson = null;
        }
        // The type is stored in both AppState.retriesUsed and AppState.refreshCount.
        // checkUserStatus compares refreshCount with the server's login_type_exist.
        AppState.retriesUsed = loginType;
        Logger.logError("try_to_login_sns : " + loginType);
        AppState.refreshCount = loginType;
        if (loginType == 1) {
            // The Naver client is created and initialised from string resources only once. Its
            // login result arrives in naverLoginListener.
            if (naverLogin == null) {
                naverLogin = com.nhn.android.naverlogin.OAuthLogin.getInstance();
                naverLogin.showDevelopersLog(Logger.debugEnabled);
                naverLogin.init(this, getString(R.string.naver_client_id), getString(R.string.naver_client_secret), getString(R.string.naver_client_name));
            }
            naverLogin.startOauthLoginActivity(this, naverLoginListener);
        } else if (loginType == 2) {
            // Kakao first asks for token info. A valid token skips the login UI, and an error
            // leads to loginWithKakao.
            com.kakao.sdk.user.UserApiClient.Companion.getInstance().accessTokenInfo((accessTokenInfo, throwable) -> onKakaoTokenInfoResult((AccessTokenInfo)accessTokenInfo, (Throwable)throwable));
        } else if (loginType == 3) {
            // The callback is registered only when the manager is first created, which keeps
            // repeat Facebook attempts from registering duplicate callbacks.
            if (facebookCallbackManager == null) {
                facebookCallbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.logError("facebook onSuccess " + loginResult.toString());
                        requestFacebookProfile(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Logger.logError("facebook onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.logError("facebook exception " + error.toString());
                        goToLoginScreen();
                    }
                });
            }
            // An existing Facebook token goes straight to the profile request. Otherwise the login
            // UI asks for the email permission.
            if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
                requestFacebookProfile(com.facebook.AccessToken.getCurrentAccessToken());
            } else {
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
            }
        } else if (loginType == 4) {
            // The Google client is built once. The sign-in activity returns to onActivityResult
            // under request code 4.
            if (googleSignInClient == null) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);
            }
            startGoogleSignIn();
        }
    }

    /**
     * Fetches the Naver profile with the current access token. requestApi does network work, so it
     * runs in doInBackground.
     */
    private class NaverProfileTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(Void... arg0) {
            String token = naverLogin.getAccessToken(context);
            String header = token;
            return naverLogin.requestApi(context, header, "https://openapi.naver.com/v1/nid/me");
        }

        protected void onPostExecute(String response) {
            Logger.logError("naver onPostExecute : " + response);
            JSONObject json = null;
            String errorResult = "";
            String errorMessage = "";
            // If parsing fails, errorResult stays empty, so the reply takes the error-dialog path
            // below.
            try {
                json = new JSONObject(response);
                errorMessage = json.optString("message");
                errorResult = json.optString("resultcode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // resultcode "00" is the success case. The response object is cached in
            // AppState.statusJson, and its id, email and gender ("M" or "F") are copied as the
            // other providers do.
            if (errorResult.equals("00")) {
                JSONObject json3 = json.optJSONObject("response");
                AppState.statusJson = json3;
                AppState.connectionType = json3.optString("id");
                email = json3.optString("email");
                if (json3.optString("gender").equals("M")) {
                    AppState.serverUrlBackup = "male";
                } else if (json3.optString("gender").equals("F")) {
                    AppState.serverUrlBackup = "female";
                }
                String phone = AppState.statusJson.optString("mobile");
                String gender = AppState.statusJson.optString("gender");
                // With no mobile number the flow goes straight to the user check. Otherwise
                // checkPhoneExist runs with forwardPage -1, whose result codes 1 and 2 each lead
                // to checkUserStatus.
                if (phone.equals("")) {
                    checkUserStatus(0, "", "");
                } else {
                    checkPhoneExist(phone, gender, -1);
                }
            } else {
                // The error dialog shows the result code and message and cannot be cancelled; its
                // button returns to LoginActivity.
                AppState.statusJson = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(errorResult + " " + errorMessage);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLoginScreen();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * On success, token details are logged and NaverProfileTask runs. On failure, anything other
     * than a user cancel sends the user to LoginActivity.
     */
    public com.nhn.android.naverlogin.OAuthLoginHandler naverLoginListener = new com.nhn.android.naverlogin.OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                String accessToken = naverLogin.getAccessToken(context);
                String refreshToken = naverLogin.getRefreshToken(context);
                long expiresAt = naverLogin.getExpiresAt(context);
                String tokenType = naverLogin.getTokenType(context);
                // 토큰 값 자체는 로그에 남기지 않는다
                Logger.logError("naver accessToken " + (accessToken != null ? "<hidden>" : "null"));
                Logger.logError("naver refreshToken " + (refreshToken != null ? "<hidden>" : "null"));
                Logger.logError("naver expiresAt " + expiresAt);
                Logger.logError("naver tokenType " + tokenType);
                new NaverProfileTask().execute(new Void[0]);
                return;
            }
            com.nhn.android.naverlogin.data.OAuthErrorCode errorCode = naverLogin.getLastErrorCode(context);
            String errorDesc = naverLogin.getLastErrorDesc(context);
            Logger.logError("naver errorCode:" + errorCode.getCode() + ", errorDesc:" + errorDesc);
            if (errorCode != com.nhn.android.naverlogin.data.OAuthErrorCode.CLIENT_USER_CANCEL) {
                goToLoginScreen();
            }
        }
    };

    /**
     * Calls app/check_condition only when notifications are disabled and the condition has not
     * been checked today; otherwise it opens the home page directly. A successful reply marks
     * today as checked, and go_to_setting true opens the signup guide page instead of home. A
     * failure opens home without marking the day.
     */
    void checkConditionAndGo() {
        boolean isConditionCheckedToday = SomeDayPrefs.isCheckedConditionToday(this);
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled() && !isConditionCheckedToday) {
            ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            retrofit2.Call<com.google.gson.JsonObject> call = apiService.setSysNoti("app/check_condition", SomeDayPrefs.getUserNo(context)+"", 1, 0);
            showProgressDialog();
            call.enqueue(new ApiCallback(this, "app/check_condition") {
                @Override
                public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
                    super.onFailure(call, t);
                    resetDismissTimer();
                    openMainHomeScreen();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    resetDismissTimer();
                    SomeDayPrefs.setCheckedConditionTypeToday(context);
                    if (response.optBoolean("go_to_setting", false)) {
                        openMainSignupGuideScreen();
                    } else {
                        openMainHomeScreen();
                    }
                }
            });
            return;
        }
        openMainHomeScreen();
    }

    /**
     * Sends UserInfo.stepCount to search/power_on without a progress dialog. Success stores
     * power_on in AppState.isPaused and continues to checkConditionAndGo. Failure opens
     * MainActivity on page_id 2 and finishes only this activity.
     */
    void checkPowerOn() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = api.getInterviewStatus("search/power_on", UserInfo.stepCount);

        call.enqueue(new ApiCallback(this, "search/power_on") {
            @Override
            public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("page_id", 2);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                AppState.isPaused = response.optBoolean("power_on");
                checkConditionAndGo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logError("onActivityResult BaseSnsActivity");
        // Every result reaches the Facebook manager first, once it exists, so its registered login
        // callback fires. Request code 4 is the one startGoogleSignIn uses, and its intent is
        // decoded into a Google sign-in task.
        CallbackManager callbackManager = facebookCallbackManager;
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            com.google.android.gms.tasks.Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }
}
