// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user), not on Maven Central. Only the members the
// app calls. A login hands back the account the user chose (UserApiClient.setTestAccount).
package com.kakao.sdk.common.model;

public enum ClientErrorCause {
    Cancelled, NotSupported, TokenNotFound, Unknown
}
