/*
 * A bound service that reports app in/out usage to the server under "log_user_in_out" and stops
 * itself once the request succeeds. logUserInOut reads the purchase and hint times held in
 * AppState, sends them with the call and then zeroes them.
 */
package com.peldavio.someday.service;

import app.util.AppState;
import app.util.Logger;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;

import com.google.gson.JsonObject;

import retrofit2.Call;

import org.json.JSONObject;

public final class UserInOutService extends Service {
    private final void enqueueCall(Call call, String code) {
        Logger.logError("callApi : UserInOutService");
        call.enqueue(new ApiCallback(this, code) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Stopping here ties the service's lifetime to a successful report.
                UserInOutService.this.stopSelf();
            }
        });
    }

    @Override
    public UserInOutService.LocalBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public final void logUserInOut(int hint, long inOutList, long inOutHint) {
        String code = "log_user_in_out";
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).saveUsageTime(code, hint, inOutList, inOutHint, AppState.purchaseTime, AppState.hintTime);
        this.enqueueCall(call, code);
        // The values were already passed into the call, so zeroing them here does not change the
        // request. Both counters restart from zero whether or not the request later succeeds.
        AppState.purchaseTime = 0L;
        AppState.hintTime = 0L;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public final class LocalBinder extends Binder {
        public final UserInOutService getService() {
            return UserInOutService.this;
        }

    }
}
