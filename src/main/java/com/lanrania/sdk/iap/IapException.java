package com.lanrania.sdk.iap;

/** A failure of the purchase client, carrying the response code it is reported with. */
public class IapException extends Exception {
    private final int code;

    public IapException(int code) {
        super(ResponseMessages.getMessage(code));
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
