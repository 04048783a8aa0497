// Stand-in for the Naver login SDK (com.navercorp.nid:oauth, old com.nhn.android.naverlogin API), not
// on Maven Central. Only the members the app calls. A login hands back the account the user chose (OAuthLogin.setTestAccount).
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
