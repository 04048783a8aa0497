// Stand-in for the Naver login SDK (com.navercorp.nid:oauth, old com.nhn.android.naverlogin API), not
// on Maven Central. Only the members the app calls. No Naver account is here: logins end cancelled.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
