/*
 * Handles a tap on a push notification: it copies the push's link data into preferences, opens
 * IntroActivity and, when the push carries a log type, reports the tap to the server. Without any
 * intent extras it only opens IntroActivity.
 */
package com.peldavio.someday.activity;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.PrefsHelper;
import app.util.UserInfo;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import retrofit2.Call;

import org.json.JSONObject;

public class PushMessageActivity extends BaseActivity {

    private Bundle
            pushBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() == null) {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
        } else {
            // The push data is read from a nested bundle stored under "push", not from the
            // top-level extras.
            pushBundle = getIntent().getExtras().getBundle("push");
            String link = pushBundle.getString("link"),
                    uf_no = pushBundle.getString("uf_no"),
                    uf_nm = pushBundle.getString("uf_nm"),
                    log_type = pushBundle.getString("log_type");
            int senderNo = pushBundle.getInt("sender_no", 0);

            PrefsHelper sp = new PrefsHelper(PushMessageActivity.this);
            // The link and target values are saved under the same key names the scheme handler
            // writes, so both entry points leave them in one place.
            sp.putString("link", link);
            sp.putString("uf_no", uf_no);
            sp.putString("uf_nm", uf_nm);
            // Only a link value of "12" sets the review flag; every other link leaves it
            // unchanged.
            if ("12".equals(link)) {
                sp.putBoolean("show_review", true);
            }
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);

            // The tap is logged only when the push carries a log_type; a missing sender_no is sent
            // as 0.
            if(log_type!=null)sendPushTouchLog(log_type, senderNo);
        }
    }

    private void sendPushTouchLog(String log_type, int senderId){
        ApiService repo = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = repo.saveActionLog("Log/pushTouchAction", log_type, UserInfo.stepCount, senderId);
        // The progress dialog is shown before the request, and resetDismissTimer runs on both
        // success and failure, so neither outcome leaves it waiting.
        showProgressDialog();
        call.enqueue(new ApiCallback(PushMessageActivity.this, "Log/pushTouchAction") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }
}
