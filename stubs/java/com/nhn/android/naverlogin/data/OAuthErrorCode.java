// Stand-in for the Naver login SDK (com.navercorp.nid:oauth, old com.nhn.android.naverlogin API), not
// on Maven Central. Only the members the app calls. A login hands back the account the user chose (OAuthLogin.setTestAccount).
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none"), CLIENT_USER_CANCEL("user_cancel"), ERROR_NO_CATAGORIZED("error_no_catagorized");

    private final String code;

    OAuthErrorCode(String code) { this.code = code; }

    public String getCode() { return code; }
}
