package app.remote;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.peldavio.someday.SomeDayApp;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DialogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The callback every screen gives to ApiService's calls, made with the screen's context and the
 * operation's "r" value. A successful answer is parsed into an org.json JSONObject and handed to
 * onSuccess; an answer with no body or no fields goes to onEmptyResult; a call that can't reach
 * the server, an HTTP error status or a body that doesn't parse goes to onFailure. Subclasses
 * override these and call super first.
 */
public class ApiCallback implements Callback<JsonObject> {

    private static final String TAG = "ApiCallback";

    private final Context context;
    private final String r;

    public ApiCallback(Context context, String r) {
        this.context = context;
        this.r = r;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (!response.isSuccessful()) {
            onFailure(call, new HttpException(response));
            return;
        }
        JsonObject body = response.body();
        if (body == null || body.size() == 0) {
            onEmptyResult();
            return;
        }
        JSONObject result;
        try {
            result = new JSONObject(body.toString());
        } catch (JSONException e) {
            onFailure(call, e);
            return;
        }
        onSuccess(result);
    }

    /** The server's answer to r. */
    public void onSuccess(JSONObject result) {
        Log.d(TAG, r + " <- " + result);
    }

    /** The server answered r with nothing. */
    public void onEmptyResult() {
        Log.w(TAG, r + " <- empty answer");
    }

    /**
     * r did not reach the server or its answer was unusable: the "can't connect" prompt
     * (DialogHelper.showPromptDialog) is shown over this context's screen, or the app's current
     * one for the application context; as the server's fault (with reinstall) while the phone
     * has a network, as the phone's own otherwise.
     */
    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        Log.e(TAG, r + " failed: " + t, t);
        Activity screen = context instanceof Activity ? (Activity) context : ((SomeDayApp) context.getApplicationContext()).currentActivity;
        if (screen != null && !screen.isFinishing()) {
            DialogHelper.showPromptDialog(screen, screen.getSystemService(ConnectivityManager.class).getActiveNetwork() != null);
        }
    }
}
