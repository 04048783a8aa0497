/*
 * Maps the purchase client's integer response codes to fixed English texts. getDisplayText returns
 * a separate text for code 101 and otherwise falls back to getMessage, so both methods agree on
 * every other code.
 */
package com.lanrania.sdk.iap;

/** The texts of the purchase client's response codes. */
public final class ResponseMessages {
    /**
     * Both methods are static, so no instances are created.
     */
    private ResponseMessages() {
    }

    /**
     * Covers codes 0 through 11 and a few codes from 101 up. Codes in the gaps, such as 12 or
     * 1004, reach the default branch.
     */
    public static String getMessage(int code) {
        switch (code) {
            case 0: return "Success";
            case 1: return "User pressed back or canceled a dialog";
            case 2: return "The network connection is down";
            case 3: return "This billing API version is not supported for the type requested";
            case 4: return "Requested product is not available for purchase";
            case 5: return "Invalid arguments provided to the API";
            case 6: return "Fatal error during the API action";
            case 7: return "Failure to purchase since item is already owned";
            case 8: return "Failure to consume since item is not owned";
            case 9: return "Payment is not available in the user's account";
            case 10: return "Need to sign in to the store";
            case 11: return "The store is not installed or needs an update";
            case 101: return "No browser app found";
            case 1001: return "Failed to parse the purchase data";
            case 1002: return "Failed to verify the purchase signature";
            case 1003: return "Invalid request parameters";
            case 1005: return "Purchase data signature does not match";
            case 1007: return "The purchase service is not connected";
            case 1009: return "The request timed out";
            // Keeps the number in the text, so 1004 yields "Unknown response code: 1004" and
            // unlisted codes can still be told apart.
            default: return "Unknown response code: " + code;
        }
    }

    /** The text shown to the user. */
    public static String getDisplayText(int code) {
        // Only code 101 is overridden. For example, 1009 returns exactly what getMessage(1009)
        // returns.
        if (code == 101) {
            return "웹 브라우저 앱을 찾을 수 없습니다.";
        }
        return getMessage(code);
    }
}
