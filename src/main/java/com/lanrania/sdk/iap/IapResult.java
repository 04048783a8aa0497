/*
 * Immutable value pairing a numeric response code with its message. It is built only through
 * IapResultBuilder, whose constructor is private, so newBuilder is the entry point. Code 0 counts
 * as success.
 */
package com.lanrania.sdk.iap;

public final class IapResult {
    private int responseCode;

    private String message;

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public static IapResultBuilder newBuilder() {
        return new IapResultBuilder();
    }

    @Override
    public String toString() {
        return "responseCode: " + responseCode + ", message: " + message;
    }

    public static class IapResultBuilder {
        /**
         * Stays 0 when setResponseCode is not called, so a builder with no setters called builds a
         * successful result with a null message.
         */
        private int responseCode;

        private String message;

        public IapResult build() {
            IapResult iapResult = new IapResult();
            iapResult.responseCode = responseCode;
            iapResult.message = message;
            return iapResult;
        }

        public IapResultBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public IapResultBuilder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        private IapResultBuilder() {
        }
    }
}
