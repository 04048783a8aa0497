// Stand-in for the Naver login SDK (com.navercorp.nid:oauth, old com.nhn.android.naverlogin API), not
// on Maven Central. Only the members the app calls. No Naver account is here: logins end cancelled.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();
    private OAuthErrorCode lastError = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static OAuthLogin getInstance() { return INSTANCE; }

    public void showDevelopersLog(boolean show) {}

    public void init(Context context, String clientId, String clientSecret, String clientName) {}

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        lastError = OAuthErrorCode.CLIENT_USER_CANCEL;
        lastErrorDesc = "no Naver login here";
        handler.run(false);
    }

    /** No token is kept, so nothing can be refreshed. */
    public String refreshAccessToken(Context context) {
        lastError = OAuthErrorCode.ERROR_NO_CATAGORIZED;
        lastErrorDesc = "no token";
        return null;
    }

    public String getAccessToken(Context context) { return null; }

    public String getRefreshToken(Context context) { return null; }

    public long getExpiresAt(Context context) { return 0L; }

    public String getTokenType(Context context) { return null; }

    public OAuthErrorCode getLastErrorCode(Context context) { return lastError; }

    public String getLastErrorDesc(Context context) { return lastErrorDesc; }

    public String requestApi(Context context, String accessToken, String url) {
        return "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}";
    }
}
