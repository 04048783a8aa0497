// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user), not on Maven Central. Only the members the
// app calls. A login hands back the account the user chose (UserApiClient.setTestAccount).
package com.kakao.sdk.auth.model;

public class OAuthToken {
    private final String accessToken;

    public OAuthToken(String accessToken) { this.accessToken = accessToken; }

    public String getAccessToken() { return accessToken; }
}
