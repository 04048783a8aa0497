// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user), not on Maven Central. Only the members the
// app calls. A login hands back the account the user chose (UserApiClient.setTestAccount).
package com.kakao.sdk.user.model;

public class AccessTokenInfo {
    private final Long id;

    public AccessTokenInfo(Long id) { this.id = id; }

    public Long getId() { return id; }
}
