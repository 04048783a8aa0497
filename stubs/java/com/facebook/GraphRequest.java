// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), not served usable here.
// Only the members the app calls. A login hands back the account the user chose (LoginManager).
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private final AccessToken token;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    /** /me for the account the token was given to; any other token ends with error 190 (no valid token). */
    public void executeAsync() {
        JSONObject me = com.facebook.login.LoginManager.chosenAccount();
        if (token == null || token != AccessToken.getCurrentAccessToken() || me == null || !me.optString("id").equals(token.getUserId())) {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError(190, "no valid access token")));
            return;
        }
        callback.onCompleted(me, new GraphResponse(null));
    }
}
