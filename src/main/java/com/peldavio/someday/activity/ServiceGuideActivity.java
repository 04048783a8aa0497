/*
 * Runs the guide screen shown before login. It is a two-page ViewPager whose pages are added only
 * after text record 32 and then record 71 arrive: page 0 shows feature text, and page 1 holds the
 * signup and login choices. Taps on page 1 open email signup or login, an SNS login through the
 * base class, or a phone certification web flow whose JSON result is kept in phoneCertResult. The
 * base class then calls onLoginTypeSelected, which runs signupStepB; that request carries
 * extraParams, filled by two background fetches, and its response leads either to phone
 * certification or to the main info input screen. onPhoneVerified completes the flow through
 * registerUser, and state passes between these steps through the AppState and UserInfo statics and
 * through SomeDayPrefs.
 */
package com.peldavio.someday.activity;

import app.util.AppState;
import app.util.AppUtils;
import app.util.MailHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.PurchasePrefs;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import retrofit2.Call;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import app.text.TextRecord;
import span.CustomTypefaceSpan;
import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets itself as loginCallback at the end of onCreate, so the base class reports
 * onLoginTypeSelected, onPhoneVerified and onLoginRequired back to this activity.
 */
public class ServiceGuideActivity extends BaseSnsActivity implements BaseSnsActivity.LoginCallback {

    private ViewPager viewPager;
    private ServicePagerAdapter pagerAdapter;

    /**
     * Each entry becomes one pager page through handleResponse. dotImages is sized from this
     * length, so it must stay in step with the two dot views looked up in onContentReady and with
     * the position checks in instantiateItem.
     */
    private final int[] pageLayouts = {
            R.layout.layout_service_guide1_3
            , R.layout.layout_service_guide6,
    };

    /**
     * Assigned as the first statement of onCreate; dialog builders and async callbacks use it to
     * reach the activity.
     */
    private Context context4;

    private ImageView[] dotImages = new ImageView[pageLayouts.length];

    /**
     * Stays true for 2000 ms after a first back press; a second press within that window exits the
     * app.
     */
    private boolean backPressedOnce = false;
    /**
     * Runs on the main looper; message 0, posted with a delay by onBackPressed, clears the
     * back-press window.
     */
    Handler backHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                backPressedOnce = false;
            }
        }
    };

    private AnyTextView loginButton;
    private AnyTextView joinButton;
    /**
     * Created in onCreate before the referrer and advertising id fetches start. Those callbacks
     * write to it and signupStepB reads it, each access synchronized on the activity instance, so
     * a key is present only if its fetch finished before signupStepB serialised the object.
     */
    private JSONObject extraParams;
    private InstallReferrerClient installReferrerClient;
    /**
     * Set by the alert confirm button in onCreate; onResume consumes it once to open the review
     * screen.
     */
    private boolean openReviewOnResume = false;
    private boolean resumeInitialized = false;
    /**
     * Result of AppUtils.hasMobileAuthInstalled, refreshed in onResume; it decides between the web
     * certification in launchPhoneCert and SignupPhoneCertActivity.
     */
    private boolean passInstalled = false;
    private boolean naverAppInstalled = false;
    private boolean signupStarted = false;
    /**
     * Set in onCreate for the link 12 case and consumed once when the pages are built, which moves
     * the pager to page 1.
     */
    private boolean openSignupOnLoad = false;
    /**
     * Limits launchPhoneCert to one re-register-and-retry per activity instance, because nothing
     * resets it to 0.
     */
    private int launchRetryCount = 0;

    /**
     * Asks the server whether a popup applies, selected by page 1. The dialog shows only when the
     * response has available set to true.
     */
    private void checkAvailablePopup() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        long sec_id = SomeDayPrefs.getOrCreateSecId(this);
        // The arguments are fixed literals except sec_id, which comes from SomeDayPrefs.
        apiService.completeMatch("check_available_popup_v9", 0, 0L, "signup_sns", 0, 0, 0, sec_id, 0, false, 0, -1, -1).enqueue(new ApiCallback(this, "check_available_popup_v9") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // getBoolean throws JSONException when available is missing or is not a
                    // boolean; the catch below prints it and shows no dialog.
                    if (response.getBoolean("available")) {
                        String message = response.optString("message");
                        // The dialog cannot be cancelled, so only the confirm button or the mail
                        // button closes it. The mail button opens a compose with a fixed subject
                        // and body.
                        new CustomDialog.Builder(context4)
                                .setCancelable(false)
                                .setMessageColor(ContextCompat.getColor(context4, R.color.text_black_4))
                                .setMessage(message)
                                .setPositiveText(R.string.confirm)
                                .setNegativeText("\uBB38\uC758\uBA54\uC77C \uBCF4\uB0B4\uAE30") // 문의메일 보내기
                                .setNegativeListener(new CustomDialog.ButtonListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, DialogAction which) {
                                        MailHelper.Companion.sendMail(context4, "썸데이 - 휴대폰 본인확인 실패 관련 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on the
     * AsyncTask executor. Any failure is printed and leaves gps_adid unset.
     */
    private void fetchAdId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adIdHelper = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String adId = adIdHelper.getId();

                    // Uses the same monitor as signupStepB and the referrer callback, so the
                    // JSONObject is never written while it is being serialised.
                    synchronized (ServiceGuideActivity.this) {
                        extraParams.put("gps_adid", adId);
                    }

                    Logger.logError("gps_adid" + adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The listener runs later on its own schedule, so the referrer can still be absent when
     * signupStepB reads extraParams.
     */
    private void fetchInstallReferrer() {
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only an OK response is read. Any other code, or null details, leaves "referrer"
                // absent from extraParams, and endConnection is reached in every case.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = installReferrerClient.getInstallReferrer();

                            if (response == null) {
                                // This break leaves the switch, not only the try, so control goes
                                // straight to endConnection.
                                break;
                            }

                            String referrerUrl = response.getInstallReferrer();

                            synchronized (ServiceGuideActivity.this) {
                                extraParams.put("referrer", referrerUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                installReferrerClient.endConnection();
            }

            // Left empty: a dropped connection is not retried, so the referrer stays absent.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * finish() removes this screen, so back from LoginActivity does not return here. The email
     * extra is added only when it is non-null, and the pager's login_email tap passes null.
     */
    private void openLogin(String email) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (email != null) {
            intent.putExtra("email", email);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Passes passInstalled as it stood at the last onResume, then finishes this screen.
     */
    private void openEmailSignUp() {
        Intent intent = new Intent(this, EmailSignUpActivity.class);
        intent.putExtra("isPassAppInstalled", passInstalled);
        startActivity(intent);
        finish();
    }

    /**
     * Handles records in a fixed chain. Record 32 stores serviceInfo and requests 71; record 71
     * stores naverSignupInfo and only then adds the pages, so page 1 is built after both fields
     * have been assigned, though either can still be null. Record 66 is requested by
     * showSignupFields. Null records and JSON parse errors are ignored, so if record 32 fails to
     * parse, no pages are added.
     */
    private void handleResponse(int eventCode, TextRecord response) {
        if (response == null) return;

        try {
            if (eventCode == 32) {
                JSONObject info = new JSONObject(response.getValueText());
                serviceInfo = info;
                requestData(71);
            } else if (eventCode == 71) {
                JSONObject naverInfo = new JSONObject(response.getValueText());
                naverSignupInfo = naverInfo.optJSONObject("signup_naver_info");

                // Adds one PageItem per layout in pageLayouts order; notifyDataSetChanged makes
                // the pager create their views.
                for (int layoutRes : pageLayouts) {
                    PageItem item = new PageItem();
                    item.layoutRes = layoutRes;
                    pagerAdapter.addItem(item);
                }

                pagerAdapter.notifyDataSetChanged();

                // Jumps to the signup page when the launching intent has current 1 or onCreate set
                // openSignupOnLoad. The flag is cleared so a later delivery does not jump again.
                if (1 == getIntent().getIntExtra("current", 0) || openSignupOnLoad) {
                    openSignupOnLoad = false;
                    showSignupPage();
                }
            } else if (eventCode == 66) {
                try {
                    JSONObject json = new JSONObject(response.getValueText());
                    JSONObject visibility = json.optJSONObject("visibility");
                    // Without a visibility object, passLayout keeps the visibility set in its
                    // layout. A signup_pass of 1 shows it; any other value, including an absent
                    // key read as 0, leaves it as it is.
                    if (visibility == null) return;
                    int show_pass = visibility.optInt("signup_pass", 0);
                    if (show_pass == 1) {
                        passLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // 무시
                }
            }
        } catch (JSONException e) {
            // 무시
        }
    }

    /**
     * Copies record 16's text into the static AppState.appVersion; a null record changes nothing.
     */
    private static void saveResponseData(TextRecord response) {
        if (response == null) return;
        AppState.appVersion = response.getValueText();
    }

    /**
     * Observes with this activity as the lifecycle owner, so deliveries stop when it is destroyed.
     * Every delivery goes to handleResponse, not only the first one.
     */
    private void requestData(final int eventCode) {

        viewModel.getTextRecord(eventCode).observe(this, response -> {
            handleResponse(eventCode, (TextRecord) response);
        });
    }

    /**
     * which is the option code: 0 for signup_email, 1 for LL_naver, 2 for LL_kakao, 4 for
     * LL_google and 6 for LL_pass, the same numbers later placed in AppState.refreshCount. Nothing
     * is sent while the stored temp number is 0. logScreenAccess calls getOrCreateTempNo whenever
     * page 1 is selected.
     */
    private void logClick(int which) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        long temp_no = SomeDayPrefs.getTempNo(this);

        if(temp_no == 0)
            return;

        // The constant 40 also appears in logScreenAccess; both logs send the same fixed screen
        // value.
        apiService.getScreenInfo("Log/click", temp_no, 40, which).enqueue(new ApiCallback(app, "Log/click") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

            }
        });
    }

    /**
     * Called on each selection of page 1, before any tap on that page can be logged.
     */
    private void logScreenAccess() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        long temp_no = SomeDayPrefs.getOrCreateTempNo(this);

        apiService.getSecInfo("Log/screenAccess", 0, temp_no, 40).enqueue(new ApiCallback(app, "Log/screenAccess") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

            }
        });
    }

    /**
     * Unlike openLogin, this does not finish, so back from SignupPhoneCertActivity returns to the
     * pager. Every caller here passes sign_up as the type.
     */
    private void openPhoneCert(String phoneCertSource, boolean seenNecessityScreen) {
        Intent intent = new Intent(this, SignupPhoneCertActivity.class);
        intent.putExtra("type", phoneCertSource);
        intent.putExtra("seen_necessity_screen", seenNecessityScreen);
        // 네이버 앱 설치 여부 전달
        intent.putExtra("isNaverAppInstalled", naverAppInstalled);
        startActivity(intent);
    }

    /**
     * Empty: this screen takes no action when the base class reports that login is needed.
     */
    @Override
    public void onLoginRequired() {
    }

    /**
     * The items list is the empty ArrayList passed in onContentReady and is filled through addItem
     * in handleResponse. Every view this adapter wires for clicks reports to its onClick.
     */
    private class ServicePagerAdapter extends PagerAdapter implements View.OnClickListener {

        private Context context;
        private LayoutInflater inflater;
        private List items;

        public ServicePagerAdapter(Context context, List items) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        /**
         * Removes the view that instantiateItem added; that view is also the key object returned
         * for the page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        public void addItem(PageItem item) {
            items.add(item);
        }

        public PageItem getItem(int position) {
            return (PageItem) items.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false, so the view is added to the pager explicitly on the next
            // step.
            View view = inflater.inflate(getItem(position).layoutRes, container, false);

            ((ViewPager) container).addView(view, 0);

            // Position 0 is the feature page. It wires the review button and gives each title view
            // the bold face and each detail view the light face.
            if (position == 0) {
                AnyTextView show_review_btn = (AnyTextView) view.findViewById(R.id.ATV_show_review);
                show_review_btn.setOnClickListener(this);

                // NotoSans Family를 변수에 할당
                Typeface NotoSans_Bold = Typeface.createFromAsset(getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                Typeface NotoSans_Light = Typeface.createFromAsset(getAssets(), "font/NotoSansKR-Light-Hestia.otf");


                AppCompatTextView ACTV_feature_1 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_1);
                AppCompatTextView ACTV_feature_1_2 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_1_2);
                AppCompatTextView ACTV_feature_2 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_2);
                AppCompatTextView ACTV_feature_2_2 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_2_2);
                AppCompatTextView ACTV_feature_3 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_3);
                AppCompatTextView ACTV_feature_3_2 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_3_2);
                AppCompatTextView ACTV_feature_4 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_4);
                AppCompatTextView ACTV_feature_4_2 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_4_2);
                AppCompatTextView ACTV_feature_5 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_5);
                AppCompatTextView ACTV_feature_5_2 = (AppCompatTextView) view.findViewById(R.id.ACTV_feature_5_2);

                ACTV_feature_1.setTypeface(NotoSans_Bold);
                ACTV_feature_1_2.setTypeface(NotoSans_Light);
                ACTV_feature_2.setTypeface(NotoSans_Bold);
                ACTV_feature_2_2.setTypeface(NotoSans_Light);
                ACTV_feature_3.setTypeface(NotoSans_Bold);
                ACTV_feature_3_2.setTypeface(NotoSans_Light);
                ACTV_feature_4.setTypeface(NotoSans_Bold);
                ACTV_feature_4_2.setTypeface(NotoSans_Light);
                ACTV_feature_5.setTypeface(NotoSans_Bold);
                ACTV_feature_5_2.setTypeface(NotoSans_Light);

            } else if (position == 1) {

                // Position 1 is the signup page, styled from server JSON. Each fragment listed in
                // bold_arr, regular_arr or click_arr is found with indexOf, so only its first
                // occurrence in text gets the span.
                Typeface NotoSans_Bold = Typeface.createFromAsset(getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                Typeface NotoSans = Typeface.createFromAsset(getAssets(), "font/NotoSansKR-Regular-Hestia.otf");

                // 네이버 로그인 권유 문구 표시
                if (naverSignupInfo != null) {
                    // Bold spans for the recommendation text. For example, text "abc def" with
                    // bold_arr ["def"] bolds indexes 4 to 7.
                    String text = naverSignupInfo.optString("text");
                    SpannableStringBuilder mSpannableString = new SpannableStringBuilder(text);
                    JSONArray boldArray = naverSignupInfo.optJSONArray("bold_arr");
                    for (int i=0; i<boldArray.length(); i++) {
                        String boldText = boldArray.optString(i);
                        mSpannableString.setSpan(new CustomTypefaceSpan("", NotoSans_Bold), text.indexOf(boldText), text.indexOf(boldText) + boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    ((AnyTextView)view.findViewById(R.id.ATV_naver_login_info)).setText(mSpannableString);
                }

                // 하단 "이용약관 및 개인정보 취급방침" 표시
                if (serviceInfo != null) {
                    JSONObject bottom = serviceInfo.optJSONObject("bottom");
                    if (bottom != null) {
                        String text = bottom.optString("text");
                        SpannableStringBuilder mSpannableString = new SpannableStringBuilder(text);
                        JSONArray boldArray = bottom.optJSONArray("bold_arr");
                        for (int i=0; i<boldArray.length(); i++) {
                            String boldText = boldArray.optString(i);
                            mSpannableString.setSpan(new CustomTypefaceSpan("", NotoSans_Bold), text.indexOf(boldText), text.indexOf(boldText) + boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        // Regular fragments get the regular face plus a colour applied through
                        // AppUtils.setColorSpanByHex with #ff444444.
                        JSONArray regularArray = bottom.optJSONArray("regular_arr");
                        for (int i=0; i<regularArray.length(); i++) {
                            String regularText = regularArray.optString(i);
                            mSpannableString.setSpan(new CustomTypefaceSpan("", NotoSans), text.indexOf(regularText), text.indexOf(regularText) + regularText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            AppUtils.setColorSpanByHex(mSpannableString, text, regularText, "#ff444444");
                        }

                        ClickableSpan termsSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {
                                openTerms();
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(true);
                            }
                        };
                        ClickableSpan privacySpan = new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {
                                openPrivacyPolicy();
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(true);
                            }
                        };

                        // The first click_arr fragment opens the terms and every later fragment
                        // opens the privacy policy. The LinkMovementMethod set below is what lets
                        // these ClickableSpans receive taps.
                        JSONArray clickArray = bottom.optJSONArray("click_arr");
                        for (int i=0; i<clickArray.length(); i++) {
                            String clickText = clickArray.optString(i);
                            if (i == 0) {
                                mSpannableString.setSpan(termsSpan, text.indexOf(clickText), text.indexOf(clickText) + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                mSpannableString.setSpan(privacySpan, text.indexOf(clickText), text.indexOf(clickText) + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        ((AnyTextView)view.findViewById(R.id.ATV_bottom_message)).setText(mSpannableString);
                        ((AnyTextView)view.findViewById(R.id.ATV_bottom_message)).setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }

                // Page 1's views are stored in activity fields. They stay null until this page is
                // instantiated, and showSignupFields checks for that through snsGroupLayout.
                rootLayout = (ConstraintLayout) view.findViewById(R.id.CL_root);
                signupEmailText = (AnyTextView) view.findViewById(R.id.signup_email);
                signupEmailText.setOnClickListener(this);

                view.findViewById(R.id.login_email).setOnClickListener(this);
                passLayout = (LinearLayout) view.findViewById(R.id.LL_pass);
                naverLoginInfoText = (AnyTextView) view.findViewById(R.id.ATV_naver_login_info);
                naverLayout = (LinearLayout) view.findViewById(R.id.LL_naver);
                kakaoLayout = (LinearLayout) view.findViewById(R.id.LL_kakao);
                googleLayout = (LinearLayout) view.findViewById(R.id.LL_google);

                // The four option rows, signup_email and login_email all route to the adapter's
                // onClick.
                passLayout.setOnClickListener(this);
                naverLayout.setOnClickListener(this);
                kakaoLayout.setOnClickListener(this);
                googleLayout.setOnClickListener(this);

                logoImage = (ImageView) view.findViewById(R.id.IV_logo);
                snsGroupLayout = (LinearLayout) view.findViewById(R.id.LL_sns_group);
                emailGroupLayout = (LinearLayout) view.findViewById(R.id.LL_email_group);

                // Called after passLayout is assigned, because record 66, which it requests, can
                // make passLayout visible.
                showSignupFields();
            }
            return view;
        }

        /**
         * instantiateItem returns the page view itself as the key, so a page matches by equality
         * with that view.
         */
        @Override
        public boolean isViewFromObject(View view, Object key) {
            return view.equals(key);
        }

        /**
         * Nothing is saved or restored here; the pages are rebuilt from the text records.
         */
        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * First logs the option code, then acts on the tap. Taps on login_email and
         * ATV_show_review are not logged.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.signup_email) {
                logClick(0);
            } else if (v.getId() == R.id.LL_naver) {
                logClick(1);
            } else if (v.getId() == R.id.LL_kakao) {
                logClick(2);
            } else if (v.getId() == R.id.LL_google) {
                logClick(4);
            } else if (v.getId() == R.id.LL_pass) {
                logClick(6);
            }

            if (v.getId() == R.id.signup_email) {
                openEmailSignUp();
            } else if (v.getId() == R.id.login_email) {
                openLogin(null);
            } else if (v.getId() == R.id.LL_naver || v.getId() == R.id.LL_kakao || v.getId() == R.id.LL_google || v.getId() == R.id.LL_pass) {

                // 이전에 SNS 로그인 후 회원가입으로 이동중인 사람이 다시 회원가입을 누르는 경우 바로 SNS 로그인 처리
                if (SomeDayPrefs.getPreviousSnsLoginType(context4) > 0) {
                    AppState.refreshCount = SomeDayPrefs.getPreviousSnsLoginType(context4);
                    SomeDayPrefs.setPreviousSnsLoginType(context4, 0);
                    tryLoginSns(AppState.refreshCount);
                    return;
                }

                if (v.getId() == R.id.LL_pass) {
                    app.analytics.logEvent("button_sign_pass", null);
                    // Without the auth app installed, a dialog offers its store page instead of
                    // starting certification.
                    if (!passInstalled) {
                        new CustomDialog.Builder(context4)
                                .setCancelable(false)
                                .setMessageColor(ContextCompat.getColor(context4, R.color.text_black_4))
                                .setMessage("PASS로 가입하시려면 먼저 PASS 앱을 설치해주셔야 합니다.")
                                .setNegativeText("PASS 앱 설치하기")
                                .setNegativeListener(new CustomDialog.ButtonListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, DialogAction which) {
                                        String packageName = "com.lguplus.smartotp";
                                        // Carrier code 1 or 5 selects the first package and 2 or 6
                                        // the second; any other code keeps the default assigned
                                        // above.
                                        int carrierCode = AppUtils.getCarrierCode(context4);
                                        if (carrierCode == 1 || carrierCode == 5) {
                                            packageName = "com.sktelecom.tauth";
                                        } else if (carrierCode == 2 || carrierCode == 6) {
                                            packageName = "com.kt.ktauth";
                                        } else {
                                            packageName = "com.lguplus.smartotp";
                                        }
                                        try {
                                            // The market scheme needs an installed store app. When
                                            // no activity handles it, the https store URL is
                                            // opened instead.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                        }
                                    }
                                })
                                .setPositiveText(R.string.confirm)
                                .show();
                    } else {
                        // With the app installed, the web certification runs and its result
                        // returns through phoneCertLauncher.
                        launchPhoneCert();
                    }
                    return;
                }

                // LL_naver sets 1, LL_kakao 2 and LL_google 4. The first returns early and the
                // other two fall through, but every one calls tryLoginSns with the value just set.
                if (v.getId() == R.id.LL_naver) {
                    AppState.refreshCount = 1;
                    app.analytics.logEvent("button_sign_naver", null);
                    tryLoginSns(AppState.refreshCount);
                    return;
                } else if (v.getId() == R.id.LL_kakao) {
                    AppState.refreshCount = 2;
                    app.analytics.logEvent("button_sign_kakao", null);
                } else if (v.getId() == R.id.LL_google) {
                    AppState.refreshCount = 4;
                    app.analytics.logEvent("button_sign_gmail", null);
                }

                tryLoginSns(AppState.refreshCount);
            } else if (v.getId() == R.id.ATV_show_review) {
                Intent intent = new Intent(context4, CoupleReviewContainer.class);
                startActivity(intent);
            }
        }
    }

    private AnyTextView signupEmailText, naverLoginInfoText;
    private ImageView logoImage;
    private LinearLayout naverLayout, kakaoLayout, googleLayout, snsGroupLayout, emailGroupLayout, passLayout;
    private ConstraintLayout rootLayout;

    /**
     * The loginType argument is not read; signupStepB reads the type again through
     * SomeDayPrefs.getLoginType.
     */
    @Override
    public void onLoginTypeSelected(int loginType) {
        signupStepB();
    }

    /**
     * serviceInfo holds record 32 and naverSignupInfo holds record 71; page 1 reads both when it
     * is instantiated.
     */
    private JSONObject serviceInfo;
    private JSONObject naverSignupInfo;

    /**
     * Attaches an empty adapter and starts the 32-then-71 chain, so the pages appear only after
     * both records have been handled.
     */
    @Override
    public void onContentReady() {
        super.onContentReady();

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new ServicePagerAdapter(this, new ArrayList<PageItem>());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                Logger.logError("onPageSelected : "+arg0);
                if (arg0 == 1) {
                    checkAvailablePopup();
                    // 회원가입 페이지 접속 로그
                    logScreenAccess();
                }
                app.analytics.logEvent("screen_service_guide_" + arg0, null);
                if (arg0 == 1) {
                    findViewById(R.id.lly_dots).setVisibility(View.GONE);
                    findViewById(R.id.lly_login1).setVisibility(View.GONE);
                    findViewById(R.id.lly_login2).setVisibility(View.GONE);

                } else {
                    findViewById(R.id.lly_dots).setVisibility(View.VISIBLE);
                    findViewById(R.id.lly_login1).setVisibility(View.VISIBLE);
                    findViewById(R.id.lly_login2).setVisibility(View.GONE);


                }
                // Fills the dot whose index matches the selected page and empties the rest; for
                // example, page 1 fills iv_dot2 and empties iv_dot1.
                for (int i = 0; i < dotImages.length; i++) {

                    if (arg0 == 1) {
                        if (i == arg0) {
                            dotImages[i].setImageResource(R.drawable.page_indicator_filled);
                        } else {
                            dotImages[i].setImageResource(R.drawable.page_indicator);
                        }
                    } else {
                        if (i == arg0) {
                            dotImages[i].setImageResource(R.drawable.page_indicator_filled);
                        } else {
                            dotImages[i].setImageResource(R.drawable.page_indicator);
                        }
                    }
                }
            }
        });

        // Starts the record chain that fills the pager.
        requestData(32);

        // Two dot views, matching the two entries of pageLayouts.
        dotImages[0] = (ImageView) findViewById(R.id.iv_dot1);
        dotImages[1] = (ImageView) findViewById(R.id.iv_dot2);

        loginButton = (AnyTextView) findViewById(R.id.ATV_login);
        joinButton = (AnyTextView) findViewById(R.id.ATV_join);

        // A failure to set the backgrounds is printed and does not stop setup.
        try {
            loginButton.setBackgroundResource(R.drawable.bg_blue_btn);
            joinButton.setBackgroundResource(R.drawable.bg_green_btn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without app, the resume check below is skipped.
        if (app == null) return;

        // A positive stepCount, which signupStepB sets to user_no, opens SignupPhoneCertActivity
        // with type sign_up and UserInfo.nameText as the email. This screen stays underneath it.
        if (UserInfo.stepCount > 0) {

            Intent get = new Intent(ServiceGuideActivity.this, SignupPhoneCertActivity.class);
            get.putExtra("type", "sign_up");
            get.putExtra("email", UserInfo.nameText);
            Log.e("dev", "get = " + get);

            startActivity(get);
        }
    }

    @Override
    public void onBackPressed() {
        if (!backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.app_finish_message), Toast.LENGTH_SHORT).show();
            // Clears backPressedOnce after 2000 ms; a second press before then calls
            // AppUtils.exitApp.
            backHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            AppUtils.exitApp(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else, so callbacks fired during setup can use it.
        context4 = this;

        // registerForActivityResult must run before the activity is started; registering ahead of
        // super.onCreate keeps that true.
        registerPhoneCertLauncher();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_guide);
        // extraParams must exist before the two fetches that write to it start.
        extraParams = new JSONObject();

        fetchInstallReferrer();
        fetchAdId();

        // Record 16 goes only to saveResponseData and takes no part in the page chain.
        viewModel.getTextRecord(16).observe(this, event -> {
            saveResponseData((TextRecord) event);
        });

        PrefsHelper prefs = new PrefsHelper(this);
        // The stored link is read and then reset to -1, so it is acted on only once.
        String link = prefs.getString("link", "-1");
        prefs.putString("link", "-1");

        // Arriving with current 1 can show the message from the try_naver_msg extra. Confirming it
        // sets refreshCount to 1, starts tryLoginSns(1) and arranges for the review screen on the
        // next onResume.
        if (1 == getIntent().getIntExtra("current", 0)) {
            boolean isShowNaverLoginAlert = getIntent().getBooleanExtra("show_naver_login_alert", false);
            if (isShowNaverLoginAlert) {
                String confirmString = getIntent().getStringExtra("try_naver_msg");
                if (confirmString != null) {
                    new CustomDialog.Builder(context4)
                            .setCancelable(false)
                            .setMessageColor(ContextCompat.getColor(context4, R.color.text_black_4))
                            .setMessage(confirmString)
                            .setPositiveText(R.string.confirm)
                            .setPositiveListener(new CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(CustomDialog dialog, DialogAction which) {
                                    openReviewOnResume = true;
                                    AppState.refreshCount = 1;
                                    tryLoginSns(1);
                                }
                            })
                            .show();
                }
            }
        } else if (link.equals("12")) {
            final PurchasePrefs purchasePrefs = new PurchasePrefs(this);
            String phone = purchasePrefs.getPrefs().getString("phone_number", "");
            Logger.logError("phone : " + phone);
            if (!TextValidator.isEmpty(phone)) ;
            else {
                int userNo = SomeDayPrefs.getUserNo(this);
                Logger.logError("user_no : " + userNo);
                if (userNo == 0) {
                    openSignupOnLoad = true;
                    boolean showReview = prefs.getBoolean("show_review", false);
                    Logger.logError("show_review : " + showReview);
                    if (showReview) {
                        prefs.putBoolean("show_review", false);
                        Intent intent = new Intent(this, CoupleReviewContainer.class);
                        startActivity(intent);
                    }
                }
            }
        }

        // Registers this activity for the base class's login callbacks, after all the setup above.
        loginCallback = this;
    }

    /**
     * Layout click handler that opens a mail compose with a fixed subject and body.
     */
    public void onCustomer(View view) {
        MailHelper.Companion.sendMail(this, "썸데이 - 회원가입 관련 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
    }

    /**
     * Same steps as openLogin with a null email: opens LoginActivity and finishes.
     */
    public void onLogin(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the flag set by the alert confirm button in onCreate, so the review screen
        // opens once.
        if (openReviewOnResume) {
            openReviewOnResume = false;
            Intent intent = new Intent(this, CoupleReviewContainer.class);
            startActivity(intent);
        }
        // The install checks run on the first resume of this instance, and again on later resumes
        // until PASS is found, so installing PASS meanwhile is seen on return.
        if (!resumeInitialized || !passInstalled) {
            resumeInitialized = true;
            // PASS 및 네이버 설치 상태 확인
            passInstalled = AppUtils.hasMobileAuthInstalled(this);
            naverAppInstalled = AppUtils.hasNaverSearchInstalled(this);
        }

        // 안드로이드 13 버전 이상 핸드폰
        if (Build.VERSION.SDK_INT >= 33) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
                        != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                        // 알림권한 요청
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 13);
                    }
                }
            }
        }

    }

    /**
     * Layout click handler for the join button.
     */
    public void onSignUp(View view) {

        // 회원가입 페이지로 이동
        showSignupPage();
    }

    /**
     * Smooth-scrolls to page 1; onPageSelected then runs the page-1 work.
     */
    private void showSignupPage() {
        viewPager.setCurrentItem(1, true);
    }

    /**
     * Reassigned by each call to registerPhoneCertLauncher; launchPhoneCert always uses the
     * current launcher.
     */
    ActivityResultLauncher phoneCertLauncher;

    /**
     * Opens WebViewActivity with phone set to true. An IllegalStateException from launch causes
     * one re-registration and a recursive retry; any later exception is caught with no further
     * action because launchRetryCount stays at 1.
     */
    private void launchPhoneCert() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("phone", true);
        try {
            phoneCertLauncher.launch(intent);
        } catch (IllegalStateException e) {
            if (launchRetryCount == 0) {
                launchRetryCount = 1;
                // 한 번만 재등록 후 재시도
                registerPhoneCertLauncher();
                launchPhoneCert();
            }
        }
    }

    /**
     * The callback passes the result to handleResult, which reads it only for RESULT_OK with
     * non-null data.
     */
    private void registerPhoneCertLauncher() {
        phoneCertLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            @Override
            public void onActivityResult(Object o) {
                handleResult((ActivityResult) o);
            }

            public void handleResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        String ret = data.getStringExtra("result");
                        // A result of "1" opens SignupPhoneCertActivity with seen_necessity_screen
                        // set to true; any other value is parsed as the certification JSON.
                        if (ret.equals("1")) {
                            openPhoneCert("sign_up", true);
                        } else {
                            try {
                                // Kept in phoneCertResult for signupStepB and onPhoneVerified. A
                                // parse failure is printed and nothing else happens.
                                phoneCertResult = new JSONObject(ret);
                                String tel = phoneCertResult.optString("TEL_NO");
                                String sex = phoneCertResult.optString("RSLT_SEX_CD");
                                int login_type = SomeDayPrefs.getLoginType(context4);
                                // 1, 2, 4 외의 로그인 유형은 6으로 처리
                                if (login_type != 2 && login_type != 4 && login_type != 1) {
                                    login_type = 6;
                                }
                                // Receives the number, the sex code and the normalised type; for
                                // example, a stored type of 3 is sent as 6.
                                checkPhoneExist(tel, sex, login_type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    private JSONObject phoneCertResult;

    /**
     * Does nothing until page 1 has been instantiated. After that it shows the page's groups and
     * requests record 66 for the visibility flags.
     */
    private void showSignupFields() {
        if (snsGroupLayout != null) {
            snsGroupLayout.setVisibility(View.VISIBLE);
            emailGroupLayout.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.VISIBLE);

            requestData(66);
        }
    }

    /**
     * Both this method and openTerms open WebViewActivity; only the use_rule extra differs, false
     * here and true there.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("use_rule", false);
        startActivity(intent);
    }

    private void openTerms() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("use_rule", true);
        startActivity(intent);
    }

    /**
     * Sends the UserInfo fields that onPhoneVerified filled, plus the carrier code and
     * nationality. Every hyphen is removed from addressText, so "12-34-56" becomes "123456".
     */
    private void registerUser(int userNo, String tel_com_cd, String nationality) {

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);

        Call<com.google.gson.JsonObject> call = apiService.updateBasicInfo("register/signup_step0_v4", userNo, UserInfo.statusText, UserInfo.genderCode,
                UserInfo.phoneText, UserInfo.addressText.replaceAll("-", ""), 0, tel_com_cd, nationality);

        // Shown before enqueue; both callbacks call resetDismissTimer.
        showProgressDialog();
        call.enqueue(new ApiCallback(app, "register/signup_step0_v4") {
            @Override
            public void onFailure(Call call, Throwable t) {

                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();
                // Code 10 shows the server message with a mail option and logs
                // event_cert_age_not_allowed, and the user stays on this screen.
                if (response.optInt("code", 0) == 10) {
                    String message = response.optString("message");
                    new CustomDialog.Builder(context4)
                            .setCancelable(false)
                            .setMessageColor(ContextCompat.getColor(context4, R.color.text_black_4))
                            .setMessage(message)
                            .setNegativeText("\uBB38\uC758\uBA54\uC77C \uBCF4\uB0B4\uAE30") // 문의메일 보내기
                            .setNegativeListener(new CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(CustomDialog dialog, DialogAction which) {
                                    MailHelper.Companion.sendMail(context4, "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                                }
                            })
                            .setPositiveText("확인")
                            .show();
                    app.analytics.logEvent("event_cert_age_not_allowed", null);
                } else {
                    // Otherwise pendingCount is reset to 0. Login type 4 takes the email field as
                    // nameText, type 1 takes the status JSON email only when it is non-empty, and
                    // other types keep nameText as it is.
                    UserInfo.pendingCount = 0;

                    int login_type = SomeDayPrefs.getLoginType(context4);

                    if (login_type == 4) {
                        UserInfo.nameText = email;
                    } else if (login_type == 1) {
                        String kakaoEmail = AppState.statusJson.optString("email");
                        if (!kakaoEmail.equals("")) {
                            UserInfo.nameText = kakaoEmail;
                        }
                    }

                    Intent i = new Intent(context4, SignupMainInfoInputActivity.class);
                    startActivity(i);
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // back from the next screen does not return into signup.
                    finishAffinity();
                }
            }
        });
    }

    /**
     * Chooses one of three request forms, in order: the phone certification JSON if present, else
     * the SNS status JSON, else a plain SNS registration. Every form sends the login type, device
     * model and OS release, the FCM token, the temp number and the extraParams snapshot.
     */
    private void signupStepB() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        String fcm_id = SomeDayPrefs.getFcmToken(this);
        // Verbose logging gives logMode 0; otherwise it is 1.
        int logMode = Logger.verbose ? 0 : 1;
        long temp_no = SomeDayPrefs.getTempNo(this);
        String extraParamsStr;
        // Serialises under the same lock as the background writers; a null extraParams sends an
        // empty string.
        synchronized (this) {
            extraParamsStr = extraParams != null ? extraParams.toString() : "";
        }

        Call<com.google.gson.JsonObject> call;

        if (phoneCertResult != null) {
            String TEL_NO = phoneCertResult.optString("TEL_NO");
            String RSLT_SEX_CD = phoneCertResult.optString("RSLT_SEX_CD");
            String RSLT_BIRTHDAY = phoneCertResult.optString("RSLT_BIRTHDAY");
            String TEL_COM_CD = phoneCertResult.optString("TEL_COM_CD");
            String nationality = phoneCertResult.optString("RSLT_NTV_FRNR_CD");
            String name = phoneCertResult.optString("RSLT_NAME");
            call = apiService.registerByPhone("register/signup_step_b_v3", SomeDayPrefs.getLoginType(context4), AppState.connectionType, "", email, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.2.0", fcm_id, TEL_NO, name, RSLT_SEX_CD, RSLT_BIRTHDAY, nationality, TEL_COM_CD, temp_no, extraParamsStr, logMode);
        } else if (AppState.statusJson != null) {
            AppState.connectionType = AppState.statusJson.optString("id");
            String name = AppState.statusJson.optString("name");
            String RSLT_SEX_CD = AppState.statusJson.optString("gender");
            String RSLT_BIRTHDAY = AppState.statusJson.optString("birthyear");
            String TEL_NO = AppState.statusJson.optString("mobile");
            String RSLT_BIRTHDAT1 = AppState.statusJson.optString("birthday");
            String email = AppState.statusJson.optString("email");
            call = apiService.loginBySnsPhone("register/signup_step_b_v3", SomeDayPrefs.getLoginType(context4),
                    AppState.connectionType, "", email, Build.MODEL, Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT, "4.2.0", fcm_id, TEL_NO, name, RSLT_SEX_CD, RSLT_BIRTHDAY, RSLT_BIRTHDAT1, temp_no, extraParamsStr, logMode);
        } else {
            call = apiService.registerBySns("register/signup_step_b_v3", SomeDayPrefs.getLoginType(context4), AppState.connectionType, "", email, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.2.0", fcm_id, temp_no, extraParamsStr, 0, logMode);
        }

        showProgressDialog();
        call.enqueue(new ApiCallback(this, "register/signup_step_b_v3") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();

                // optInt gives 0 when user_no is absent, and that 0 is still stored in stepCount
                // and in prefs.
                int user_no = response.optInt("user_no");
                UserInfo.stepCount = user_no;

                SomeDayPrefs.setUserNo(context4, user_no);
                // When skip_phone_cert is true, the user goes to SignupMainInfoInputActivity or
                // sees the code 10 dialog; otherwise phone certification starts.
                if (response.optBoolean("skip_phone_cert", false)) {
                    if (response.optInt("code", 0) == 10) {
                        String message = response.optString("message");
                        new CustomDialog.Builder(context4)
                                .setCancelable(false)
                                .setMessageColor(ContextCompat.getColor(context4, R.color.text_black_4))
                                .setMessage(message)
                                .setNegativeText("\uBB38\uC758\uBA54\uC77C \uBCF4\uB0B4\uAE30") // 문의메일 보내기
                                .setNegativeListener(new CustomDialog.ButtonListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, DialogAction which) {
                                        MailHelper.Companion.sendMail(context4, "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                                    }
                                })
                                .setPositiveText("확인")
                                .show();
                        app.analytics.logEvent("event_cert_age_not_allowed", null);
                    } else {
                        // In the certification path, gender comes from RSLT_SEX_CD. Login type 6
                        // also stores the returned pass in PurchasePrefs and marks it as not set
                        // by the user.
                        if (phoneCertResult != null) {

                            String RSLT_SEX_CD = phoneCertResult.optString("RSLT_SEX_CD");

                            // As in onPhoneVerified, only "M" gives 1; every other code gives 2.
                            UserInfo.genderCode = 2;
                            if (RSLT_SEX_CD.equals("M")) {
                                UserInfo.genderCode = 1;
                            }

                            if (SomeDayPrefs.getLoginType(context4) == 6) {
                                String user_pw = response.optString("pass");
                                PurchasePrefs purchasePrefs = new PurchasePrefs(context4);
                                purchasePrefs.savePref("password", user_pw);
                                SomeDayPrefs.setPwSetByUser(context4, false);
                            }

                            // Cleared so a later signupStepB does not send this certification
                            // again.
                            phoneCertResult = null;
                        } else if (SomeDayPrefs.getLoginType(context4) == 1) {

                            // In the status JSON path only F gives 2 and any other value gives 1,
                            // the opposite default from the certification path, so an empty code
                            // gives 1 here but 2 above.
                            String gender = AppState.statusJson.optString("gender");
                            UserInfo.genderCode = 1;
                            if (gender.equals("F")) {
                                UserInfo.genderCode = 2;
                            }

                            String kakaoEmail = AppState.statusJson.optString("email");
                            if (!kakaoEmail.equals("")) {
                                UserInfo.nameText = kakaoEmail;
                            }
                        }

                        // A non-empty birthday from the server replaces UserInfo.statusText.
                        String birthday = response.optString("birthday");
                        if (!birthday.equals("")) {
                            UserInfo.statusText = birthday;
                        }

                        UserInfo.pendingCount = 0;

                        Intent intent = new Intent(context4, SignupMainInfoInputActivity.class);
                        intent.putExtra("SignupUncomplete", 1);
                        startActivity(intent);
                    }
                } else {
                    // pendingCount is set to -1 before certification. Types 1, 2 and 4 use the web
                    // certification when the auth app is installed; every other case opens
                    // SignupPhoneCertActivity with seen_necessity_screen false.
                    UserInfo.pendingCount = -1;
                    int login_type = SomeDayPrefs.getLoginType(context4);
                    if (login_type == 2 || login_type == 4 || login_type == 1) {
                        if (passInstalled) {
                            launchPhoneCert();
                        } else {
                            openPhoneCert("sign_up", false);
                        }
                    } else {
                        openPhoneCert("sign_up", false);
                    }
                }
            }
        });
    }

    /**
     * Copies the stored certification JSON into UserInfo: TEL_NO goes to addressText, the birthday
     * to statusText and the name to phoneText, with M giving genderCode 1 and any other code 2. It
     * reads phoneCertResult, which the launcher callback sets.
     */
    @Override
    public void onPhoneVerified() {
        UserInfo.addressText = phoneCertResult.optString("TEL_NO");

        String RSLT_SEX_CD = phoneCertResult.optString("RSLT_SEX_CD");

        if (RSLT_SEX_CD.equals("M")) {
            UserInfo.genderCode = 1;
        } else {
            UserInfo.genderCode = 2;
        }

        UserInfo.statusText = phoneCertResult.optString("RSLT_BIRTHDAY");
        UserInfo.phoneText = phoneCertResult.optString("RSLT_NAME");
        String TEL_COM_CD = phoneCertResult.optString("TEL_COM_CD");
        String nationality = phoneCertResult.optString("RSLT_NTV_FRNR_CD");

        PurchasePrefs purchasePrefs = new PurchasePrefs(context4);
        // Saved under phone_number, the key that onCreate checks in the link 12 case.
        purchasePrefs.savePref("phone_number", UserInfo.addressText);

        int userNo = SomeDayPrefs.getUserNo(this);

        // A user number of 0 only writes a log line, and registerUser is not called.
        if (userNo == 0) {
            Logger.logError("userNo is 0 SignupPhoneCertActivity");
        } else {
            registerUser(userNo, TEL_COM_CD, nationality);
        }
    }

    /**
     * Holds only the layout id that instantiateItem inflates for its position.
     */
    private class PageItem {
        public int layoutRes;
    }
}
