/*
 * A bound service that sends a phone certification result to the server. A client binds, gets the
 * service through LocalBinder.getService and calls requestPhoneCertResult. That method builds a
 * Retrofit call for the "phone/cert_result_v2" path and enqueues it asynchronously. The service
 * may stop itself after a successful response.
 */
package com.peldavio.someday.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;

import com.google.gson.JsonObject;

import retrofit2.Call;

import org.json.JSONObject;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

public final class UserActivityInPhoneAuthService extends Service {
    private final void enqueueCall(Call call, String code, final int duration) {
        call.enqueue(new ApiCallback(this, code) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Only duration 0 or 1 stops the service after success; any other value leaves it
                // running.
                if (duration == 0 || duration == 1) {
                    UserActivityInPhoneAuthService.this.stopSelf();
                }

            }
        });
    }

    @Override
    public UserActivityInPhoneAuthService.LocalBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public final void requestPhoneCertResult(int userNo, String userName, int gender, int year, int month, int reappear, boolean onRead, String birthDate, int purchase, int userComment, String phoneNo, int cert4, long cert5, long cert7, long duration, int cert8, long cert9, int code) {
        String code2 = "phone/cert_result_v2";
        // onRead is sent as 1 or 0. The last argument, code, is also what enqueueCall receives as
        // its duration.
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).signUp(code2, userNo, userName, gender, year, month, reappear, onRead ? 1 : 0, birthDate, purchase, userComment, phoneNo, cert4, cert5, cert7, duration, cert8, cert9, code);
        this.enqueueCall(call, code2, code);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY, the system does not recreate this service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    public final class LocalBinder extends Binder {
        public final UserActivityInPhoneAuthService getService() {
            return UserActivityInPhoneAuthService.this;
        }

    }
}
