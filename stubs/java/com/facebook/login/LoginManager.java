// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), not served usable here.
// Only the members the app calls. Facebook's login page is not here: a login hands back the account
// the user chose on it (setTestAccount: the profile the Graph API answers for it, as a test picks
// it), and ends cancelled when none was chosen.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private static JSONObject chosenAccount;

    /** The account the user picks on Facebook's login page, as its profile (null: the page is closed); logs out. */
    public static void setTestAccount(JSONObject profile) {
        chosenAccount = profile;
        AccessToken.setCurrentAccessToken(null);
    }

    /** The profile of the account chosen (the Graph API's /me for its token), or null. */
    public static JSONObject chosenAccount() {
        return chosenAccount;
    }

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) return;
        if (chosenAccount == null) {
            callback.onCancel();
            return;
        }
        String id = chosenAccount.optString("id");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-" + id + "-" + System.currentTimeMillis(), id));
        callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
    }
}
