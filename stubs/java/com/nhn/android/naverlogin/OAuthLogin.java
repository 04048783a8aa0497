// Stand-in for the Naver login SDK (com.navercorp.nid:oauth, old com.nhn.android.naverlogin API), not
// on Maven Central. Only the members the app calls. Naver's login page is not here: a login hands
// back the account the user chose on it (setTestAccount: the profile /v1/nid/me answers for it, as
// a test picks it), and ends cancelled when none was chosen.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();
    private OAuthErrorCode lastError = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";
    private static JSONObject chosenAccount;
    private String accessToken;

    /** The account the user picks on Naver's login page, as its profile (null: the page is closed); logs out. */
    public static void setTestAccount(JSONObject profile) {
        chosenAccount = profile;
        INSTANCE.accessToken = null;
    }

    public static OAuthLogin getInstance() { return INSTANCE; }

    public void showDevelopersLog(boolean show) {}

    public void init(Context context, String clientId, String clientSecret, String clientName) {}

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (chosenAccount == null) {
            lastError = OAuthErrorCode.CLIENT_USER_CANCEL;
            lastErrorDesc = "login cancelled";
            handler.run(false);
            return;
        }
        lastError = OAuthErrorCode.NONE;
        lastErrorDesc = "";
        accessToken = "naver-" + chosenAccount.optString("id") + "-" + System.currentTimeMillis();
        handler.run(true);
    }

    /** The token held stays valid; without one nothing can be refreshed. */
    public String refreshAccessToken(Context context) {
        if (accessToken == null) {
            lastError = OAuthErrorCode.ERROR_NO_CATAGORIZED;
            lastErrorDesc = "no token";
        }
        return accessToken;
    }

    public String getAccessToken(Context context) { return accessToken; }

    public String getRefreshToken(Context context) { return accessToken; }

    public long getExpiresAt(Context context) { return accessToken == null ? 0L : System.currentTimeMillis() / 1000 + 3600; }

    public String getTokenType(Context context) { return accessToken == null ? null : "bearer"; }

    public OAuthErrorCode getLastErrorCode(Context context) { return lastError; }

    public String getLastErrorDesc(Context context) { return lastErrorDesc; }

    /** The profile API (/v1/nid/me) for the account logged in with this token. */
    public String requestApi(Context context, String accessToken, String url) {
        if (accessToken == null || !accessToken.equals(this.accessToken) || !url.endsWith("/v1/nid/me")) {
            return "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}";
        }
        try {
            return new JSONObject().put("resultcode", "00").put("message", "success").put("response", chosenAccount).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
