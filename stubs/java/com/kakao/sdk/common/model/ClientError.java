// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user), not on Maven Central. Only the members the
// app calls. A login hands back the account the user chose (UserApiClient.setTestAccount).
package com.kakao.sdk.common.model;

public class ClientError extends RuntimeException {
    private final ClientErrorCause reason;

    public ClientError(ClientErrorCause reason, String message) {
        super(message);
        this.reason = reason;
    }

    public ClientErrorCause getReason() { return reason; }
}
