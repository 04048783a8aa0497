// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), not served usable here.
// Only the members the app calls. No Facebook account is here: logins end cancelled.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
