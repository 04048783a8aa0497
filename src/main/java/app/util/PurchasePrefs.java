package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account's saved sign-in and purchase values (e-mail, hashed password, phone number,
 * matching state), kept in their own preferences file.
 */
public class PurchasePrefs {

    private static final String PREFS_NAME = "SomeDay_Purchase";

    private final SharedPreferences prefs;

    public PurchasePrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the value; null removes the key. */
    public void savePref(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void putString(String key, String value) {
        savePref(key, value);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Keeps a Play purchase (its JSON, by purchase token) until the server has granted it, so a
     * purchase consumed but not yet sent can be sent again.
     */
    public void savePurchase(com.android.billingclient.api.Purchase purchase) {
        savePref("purchase_" + purchase.getPurchaseToken(), purchase.getOriginalJson());
    }

    /** The e-mail of the account the purchases are kept for, null when none is saved. */
    public String getPurchase() {
        return prefs.getString("email", null);
    }
}
