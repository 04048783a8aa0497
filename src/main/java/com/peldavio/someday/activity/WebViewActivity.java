package com.peldavio.someday.activity;

import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.peldavio.someday.R;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    int retryCount = 0;
    /**
     * Assigned in onCreate after setContentView; the URL handler reads it only when a link is
     * followed, so it sees the assigned value.
     */
    boolean isKcbInstalled = false;
    boolean isEmailKcb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);

        this.isKcbInstalled = AppUtils.hasMobileAuthInstalled(this);

        // Besides loading the page below, both identity-check modes also open Necessity_phone_cert
        // on top of this screen.
        if (getIntent().getBooleanExtra("phone", false)) {
            startActivity(new Intent(this, Necessity_phone_cert.class));
        } else if (getIntent().getBooleanExtra("email_kcb", false)) {
            startActivity(new Intent(this, Necessity_phone_cert.class));
        }

    }

    @JavascriptInterface
    public void kcbResult(final String result) {
        Logger.logError("kcbResult : " + result);
        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.optString("RSLT_CD").equals("B000")) {
                Intent intent = new Intent();
                intent.putExtra("result", jsonObject.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            // 본인 인증 에러
        }
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        AppUtils.getCarrierCode(this);

        TextView textView = findViewById(R.id.tv_ab_title);

        // The first true extra in this order picks the title. For example, with both phone and
        // email_kcb set, the title is the PASS one and isEmailKcb stays false.
        if (getIntent().getBooleanExtra("use_rule", false)) {
            textView.setText(R.string.use_rule);
        } else if (getIntent().getBooleanExtra("phone", false)) {
            textView.setText("PASS 인증");
        } else if (getIntent().getBooleanExtra("email_kcb", false)) {
            this.isEmailKcb = true;
            textView.setText("회원가입");
        } else if (getIntent().getBooleanExtra("privacy_policy_type2", false)) {
            textView.setText(getString(R.string.privacy_policy));
        } else if (getIntent().getBooleanExtra("religious_policy", false)) {
            textView.setText(getString(R.string.religious_policy));
        } else {
            textView.setText(R.string.person_rule2);
        }

        webView = findViewById(R.id.wv_content);

        // Script, pop-ups, DOM storage, zoom and third-party cookies are enabled only for the
        // identity-check modes; policy pages keep the default settings.
        if (getIntent().getBooleanExtra("phone", false) || getIntent().getBooleanExtra("email_kcb", false)) {
            webView.addJavascriptInterface(this, "kcb_android");

            WebSettings settings = webView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);
            settings.setDomStorageEnabled(true);

            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(true);
            settings.setLoadWithOverviewMode(true);

            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    DialogHelper.showSimpleMessage(WebViewActivity.this, message);
                    result.cancel();
                    return true;
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Logger.logError("shouldOverrideUrlLoading : " + url);
                    if (url.startsWith("intent://")) {

                        // 인증 앱이 없으면 결과 "1"로 종료
                        if (!isKcbInstalled) {
                            Intent intent = new Intent();
                            intent.putExtra("result", "1");
                            setResult(RESULT_OK, intent);
                            finish();
                            return true;
                        }

                        try {
                            // Component and selector are cleared after parsing, so the intent
                            // resolves from its own action, data and package rather than a
                            // component named in the link. BROWSABLE limits it to activities that
                            // accept links.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            String pkg = intent.getPackage();

                            if (pkg != null) {
                                PackageManager manager = getPackageManager();
                                Intent i = manager.getLaunchIntentForPackage(pkg);
                                if (i == null) {
                                    i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("market://details?id=" + pkg));
                                    startActivity(i);
                                } else {
                                    view.getContext().startActivity(intent);
                                }
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    }

                    // Store links go to an external viewer, the privacy link is replaced by the
                    // server copy, and all other URLs load in this same WebView. The final true
                    // marks every navigation as handled by this client.
                    if (url.startsWith("market://")) { // 구글플레이 설치
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else if (url.contains("privacy_policy.html")) {
                        webView.loadUrl(getString(R.string.server_url) + "privacy_policy.html");
                    } else if (url.contains("play.google.com")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }

                    return true;
                }
            });
        }

        webView.setBackgroundColor(Color.parseColor("#f3f2f6"));

        if (getIntent().getBooleanExtra("use_rule", false)) {
            webView.loadUrl(getString(R.string.server_url) + "terms.html");
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        } else if (getIntent().getBooleanExtra("phone", false) || getIntent().getBooleanExtra("email_kcb", false)) {
            // The toolbar back button is hidden during the identity check, though its click
            // listener is still set below.
            findViewById(R.id.ib_ab_left).setVisibility(View.GONE);
            webView.loadUrl(getString(R.string.server_url) + "kcb/request.php");
        } else {

            if (getIntent().getBooleanExtra("privacy_policy_type2", false)) {
                webView.loadUrl(getString(R.string.server_url) + "privacy_policy_type2.html");
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                // This client follows only links containing privacy_policy.html, switching the
                // title and loading the server copy; every other link is consumed without loading.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Logger.logError("shouldOverrideUrlLoading : " + url);
                        if (url.contains("privacy_policy.html")) {
                            TextView textView = findViewById(R.id.tv_ab_title);
                            textView.setText(R.string.person_rule2);

                            webView.loadUrl(getString(R.string.server_url) + "privacy_policy.html");
                        }
                        return true;
                    }


                });
            } else if (getIntent().getBooleanExtra("religious_policy", false)) {
                webView.loadUrl(getString(R.string.server_url) + "religious_policy.html");
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                // Same handling as the privacy_policy_type2 page: only the privacy link is
                // followed.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Logger.logError("shouldOverrideUrlLoading : " + url);
                        if (url.contains("privacy_policy.html")) {
                            TextView textView = findViewById(R.id.tv_ab_title);
                            textView.setText(R.string.person_rule2);

                            webView.loadUrl(getString(R.string.server_url) + "privacy_policy.html");
                        }
                        return true;
                    }


                });
            } else {
                // No WebViewClient is set in this branch, so link clicks get the WebView's default
                // handling.
                webView.loadUrl(getString(R.string.server_url) + "privacy_policy.html");
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            }
        }
        findViewById(R.id.ib_ab_left).setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        onBackPressed();
    }
}
