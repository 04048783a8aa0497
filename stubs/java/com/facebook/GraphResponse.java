// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), not served usable here.
// Only the members the app calls. A login hands back the account the user chose (LoginManager).
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) { this.error = error; }

    public FacebookRequestError getError() { return error; }

    @Override
    public String toString() { return "GraphResponse(error=" + (error == null ? "none" : error.getErrorMessage()) + ")"; }
}
