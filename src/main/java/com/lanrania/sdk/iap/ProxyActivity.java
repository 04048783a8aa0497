/*
 * Reads its ResultReceiver from the extras, launches the store screen from a purchaseIntent
 * PendingIntent or, failing that, a loginIntent, and waits for the result. finishWith then sends
 * one response code and the result extras through the receiver and closes the activity. A missing
 * intent or a failed launch reports 6.
 */
package com.lanrania.sdk.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * A see-through activity that runs the store's login or purchase screen (the PendingIntent in its
 * extras) for a result and hands that result to the caller's ResultReceiver; with the action
 * "action_download" it opens the store's download page instead and reports 11 (store missing).
 */
public class ProxyActivity extends Activity {
    private static final int REQUEST_CODE = 100;
    private static final String TAG = "ProxyActivity";

    private ResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        resultReceiver = intent.getParcelableExtra("result_receiver");
        // A recreated activity has already launched the store screen and is only waiting for its
        // result, so it must not launch it again; the receiver is read first because the field
        // does not survive recreation.
        if (savedInstanceState != null) {
            return;
        }
        if ("action_download".equals(intent.getAction())) {
            StoreConfig config = (StoreConfig) intent.getSerializableExtra("connection_info");
            // Uses the package from the first store config when one is passed, otherwise the
            // default package.
            String packageName = config != null ? config.getConfig(0).serviceConfig.packageName : StoreConfig.DEFAULT_PACKAGE;
            PackageHelper.openInBrowser(this, "https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp?packageName=" + packageName);
            finishWith(11, null);
            return;
        }
        PendingIntent pendingIntent = intent.getParcelableExtra("purchaseIntent");
        if (pendingIntent == null) {
            pendingIntent = intent.getParcelableExtra("loginIntent");
        }
        if (pendingIntent == null) {
            Logger.warn(TAG, "No store intent to launch.");
            finishWith(6, null);
            return;
        }
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | ActivityNotFoundException e) {
            Logger.logException(TAG, "Store screen could not be launched.", e);
            finishWith(6, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        int responseCode = IapHelper.getIntentResponseCode(data);
        // When the data yields -1, a result other than RESULT_OK becomes 1 and RESULT_OK becomes
        // 6; any other code passes through unchanged, e.g. RESULT_CANCELED with -1 reports 1.
        if (resultCode != RESULT_OK && responseCode == -1) {
            responseCode = 1;
        } else if (responseCode == -1) {
            responseCode = 6;
        }
        finishWith(responseCode, data != null ? data.getExtras() : null);
    }

    private void finishWith(int responseCode, Bundle resultData) {
        // Clearing the receiver after sending keeps a second finishWith call from reporting again.
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, resultData);
            resultReceiver = null;
        }
        finish();
    }
}
