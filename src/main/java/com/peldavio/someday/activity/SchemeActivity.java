/*
 * Handles deep-link URIs by turning the URI path into a stored link value and then opening
 * IntroActivity. The path is checked in order for "unsubscribe", then "ask", then the absence of
 * "app", so the first match decides what is saved.
 */
package com.peldavio.someday.activity;

import app.util.Logger;
import app.util.PrefsHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SchemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // With no URI or no path, nothing is stored and IntroActivity is not started.
        if (uri != null && uri.getPath() != null) {
            Logger.logError("uri.toString : " + uri.toString());
            PrefsHelper prefsHelper = new PrefsHelper(SchemeActivity.this);
            if (uri.getPath().contains("unsubscribe")) {
                // A path containing "unsubscribe" stores link "10" even if it also contains "ask"
                // or "app", because this test runs first.
                prefsHelper.putString("link", "10");
            } else if (uri.getPath().contains("ask")) {
                prefsHelper.putString("link", "2");
            } else if (!uri.getPath().contains("app")) {
                // getQueryParameter returns null for an absent parameter, so missing parameters
                // are stored as null; a path containing "app" stores nothing and only opens
                // IntroActivity.
                prefsHelper.putString("link", uri.getQueryParameter("link"));
                prefsHelper.putString("uf_no", uri.getQueryParameter("uf_no"));
                prefsHelper.putString("uf_nm", uri.getQueryParameter("uf_nm"));
            }
            Intent intent = new Intent(SchemeActivity.this, IntroActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, but its URI is not parsed
        // here; this path only opens IntroActivity again.
        setIntent(intent);
        Intent in = new Intent(SchemeActivity.this, IntroActivity.class);
        startActivity(in);
    }
}
