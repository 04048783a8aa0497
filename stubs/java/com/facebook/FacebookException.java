// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), not served usable here.
// Only the members the app calls. No Facebook account is here: logins end cancelled.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
