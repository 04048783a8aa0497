/*
 * Static helpers that convert between the client and the bundles and intents exchanged with the
 * billing side. On the way in, the response-code readers, validateBundle and parsePurchases turn
 * missing or malformed fields into logged warnings and fixed numeric codes or null, rather than
 * exceptions. On the way out, every request bundle carries the library version string and adds
 * optional fields only when they are present. createResult pairs a code with its text from
 * ResponseMessages in an IapResult.
 */
package com.lanrania.sdk.iap;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import com.lanrania.sdk.iap.GameRequest;
import com.lanrania.sdk.iap.Logger;
import com.lanrania.sdk.iap.PurchaseRequest;
import com.lanrania.sdk.iap.ResponseMessages;

public abstract class IapHelper {
    public static IapResult createResult(int responseCode) {
        String message = ResponseMessages.getMessage(responseCode);
        return IapResult.newBuilder().setResponseCode(responseCode).setMessage(message).build();
    }

    /**
     * A null intent gives 6. Otherwise getResponseCode reads the code from the extras bundle, so
     * missing extras also give 6.
     */
    static int getIntentExtrasResponseCode(Intent intent, String functionName) {
        if (intent == null) {
            Logger.warn("IapHelper", "Got null intent!");
            return 6;
        }
        return getResponseCode(intent.getExtras(), functionName);
    }

    /**
     * Unlike getIntentExtrasResponseCode, this reads the int extra directly. A missing key, or a
     * value of another type, gives -1 rather than 0 or 6.
     */
    static int getIntentResponseCode(Intent intent) {
        if (intent == null) {
            Logger.warn("IapHelper", "Got null intent!");
            return 6;
        }
        return intent.getIntExtra("responseCode", -1);
    }

    static int getResponseCode(Bundle bundle, String methodName) {
        if (bundle == null) {
            Logger.warn(methodName, "Unexpected null bundle received!");
            return 6;
        }
        // Read as Object so a wrong type can be told apart from a missing key. An absent key gives
        // 0, an Integer gives its value, and anything else gives 6.
        Object responseCode = bundle.get("responseCode");
        if (responseCode == null) {
            Logger.info(methodName, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else {
            Logger.warn(methodName, "Unexpected type for bundle response code: " + responseCode.getClass().getName());
            return 6;
        }
    }

    // Checks that the bundle carries a success code and all three purchase lists.
    static int validateBundle(Bundle bundle, String tag, String methodName) {
        if (bundle == null) {
            Logger.warn(tag, String.format("%s got null owned items list", methodName));
            return 1001;
        }
        int responseCode = getResponseCode(bundle, tag);
        if (responseCode != 0) {
            Logger.warn(tag, String.format("%s failed. Response code: %s", methodName, Integer.valueOf(responseCode)));
            return responseCode;
        } else if (bundle.containsKey("productIdList") && bundle.containsKey("purchaseDetailList") && bundle.containsKey("purchaseSignatureList")) {
            ArrayList<String> ownedSkus = bundle.getStringArrayList("productIdList");
            ArrayList<String> purchaseDataList = bundle.getStringArrayList("purchaseDetailList");
            ArrayList<String> signatureList = bundle.getStringArrayList("purchaseSignatureList");
            if (ownedSkus == null) {
                Logger.warn(tag, String.format("Bundle returned from %s contains null Product ID list.", methodName));
                return 1001;
            } else if (purchaseDataList == null) {
                Logger.warn(tag, String.format("Bundle returned from %s contains null purchases list.", methodName));
                return 1001;
            } else if (signatureList == null) {
                Logger.warn(tag, String.format("Bundle returned from %s contains null signatures list.", methodName));
                return 1001;
            } else {
                return 0;
            }
        } else {
            Logger.warn(tag, String.format("Bundle returned from %s doesn't contain required fields.", methodName));
            return 1001;
        }
    }

    static Bundle createPurchaseBundle(PurchaseRequest purchaseRequest, String libVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("inAppSdkLibraryVersion", libVersion);
        String payload = purchaseRequest.getDeveloperPayload();
        // A null or empty payload is left out of the bundle.
        if (!TextUtils.isEmpty(payload)) {
            bundle.putString("developerPayload", payload);
        }
        return bundle;
    }

    static Bundle createGameBundle(GameRequest gameRequest, String libVersion) {
        Bundle gameBundle = new Bundle();
        gameBundle.putString("inAppSdkLibraryVersion", libVersion);
        // promotionApplicable is written only together with a non-empty gameUserId.
        if (!TextUtils.isEmpty(gameRequest.getGameUserId())) {
            gameBundle.putString("gameUserId", gameRequest.getGameUserId());
            gameBundle.putBoolean("promotionApplicable", gameRequest.isPromotionApplicable());
        }
        return gameBundle;
    }

    /**
     * Builds the same content as createVersionInfoBundle: a bundle holding only the version
     * string.
     */
    static Bundle createVersionBundle(String libVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("inAppSdkLibraryVersion", libVersion);
        return bundle;
    }

    static Bundle createVersionInfoBundle(String libVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("inAppSdkLibraryVersion", libVersion);
        return bundle;
    }

    /**
     * Returns null instead of throwing when either string is null or the JSON cannot be parsed, so
     * callers can skip that entry. billingKey is passed through as given and may be null.
     */
    private static PurchaseData parsePurchase(String purchaseDataJson, String signature, String billingKey) {
        if (purchaseDataJson == null || signature == null) {
            Logger.warn("IapHelper", "Received a bad purchase data.");
            return null;
        }
        try {
            return new PurchaseData(purchaseDataJson, signature, billingKey);
        } catch (JSONException e) {
            Logger.warn("IapHelper", "Got JSONException while parsing purchase data: " + e);
            return null;
        }
    }

    /**
     * Returns null for a null bundle, or when the single-purchase fallback finds nothing readable.
     * It can return an empty list when both list keys exist but every entry fails to parse.
     */
    static List parsePurchases(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        List<String> data = bundle.getStringArrayList("purchaseDetailList");
        List<String> signatures = bundle.getStringArrayList("purchaseSignatureList");
        List<PurchaseData> purchases = new ArrayList<>();
        if (data != null && signatures != null) {
            // Pairs entries by index and stops at the shorter list, so extra data strings or
            // signatures are dropped without a warning. For example, 3 data strings and 2
            // signatures yield at most 2 purchases.
            for (int i = 0; i < data.size() && i < signatures.size(); i++) {
                // List entries have no billing key of their own; only the single-purchase path
                // below reads billingKey from the bundle.
                PurchaseData purchaseData = parsePurchase(data.get(i), signatures.get(i), "");
                if (purchaseData != null) {
                    purchases.add(purchaseData);
                }
            }
        } else {
            Logger.warn("IapHelper", "Couldn't find purchase lists, trying to find single data.");
            // Used when either list key is missing: reads one purchase from the purchaseData,
            // purchaseSignature and billingKey entries.
            PurchaseData purchaseData2 = parsePurchase(bundle.getString("purchaseData"), bundle.getString("purchaseSignature"), bundle.getString("billingKey"));
            if (purchaseData2 == null) {
                Logger.warn("IapHelper", "Couldn't find single purchase data as well.");
                return null;
            }
            purchases.add(purchaseData2);
        }
        return purchases;
    }

    static String getStoreCode(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Returns null both for a null bundle and for a bundle without storeCode.
        return bundle.getString("storeCode", null);
    }
}
