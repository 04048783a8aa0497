// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user), not on Maven Central. Only the members the
// app calls. No Kakao account is here: logins end cancelled, token and profile requests fail.
package com.kakao.sdk.common.model;

public enum ClientErrorCause {
    Cancelled, NotSupported, TokenNotFound, Unknown
}
