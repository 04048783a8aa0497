/*
 * Reads the store list JSON into AppStore entries, each holding a service package, a minimum
 * version and a bind action. If the JSON is empty, malformed or lists no stores, a single default
 * entry is used instead. getConfig then returns entries by position.
 */
package com.lanrania.sdk.iap;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stores the client can bind to, read from the app's global-appstores.json
 * ({"appstores":[{"name","packageName","minVersion","action"}]}); the ONE store when none is given.
 */
public class StoreConfig implements Serializable {
    /**
     * The package and action used by the fallback entry.
     */
    static final String DEFAULT_PACKAGE = "com.lanrania.extern";
    static final String DEFAULT_ACTION = "com.lanrania.extern.iap.PurchaseService.ACTION";

    /**
     * Holds the service target for one store.
     */
    public static class ServiceConfig implements Serializable {
        public final String packageName;
        public final long minVersion;
        public final String action;

        ServiceConfig(String packageName, long minVersion, String action) {
            this.packageName = packageName;
            this.minVersion = minVersion;
            this.action = action;
        }
    }

    public static class AppStore implements Serializable {
        public final String name;
        public final ServiceConfig serviceConfig;

        AppStore(String name, ServiceConfig serviceConfig) {
            this.name = name;
            this.serviceConfig = serviceConfig;
        }
    }

    /**
     * Never empty once the constructor returns, because the fallback entry is added to an empty
     * list.
     */
    private final List<AppStore> stores = new ArrayList<>();

    public StoreConfig(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                // A missing "appstores" key or malformed JSON throws JSONException and leads to
                // the catch.
                JSONArray array = new JSONObject(json).getJSONArray("appstores");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject store = array.getJSONObject(i);
                    // name and minVersion are optional: a missing one becomes "" or 0. A missing
                    // packageName or action throws JSONException.
                    stores.add(new AppStore(store.optString("name"), new ServiceConfig(
                            store.getString("packageName"), store.optLong("minVersion"), store.getString("action"))));
                }
            } catch (JSONException e) {
                Logger.logException("StoreConfig", "global-appstores.json could not be read.", e);
                // Drops entries already parsed, so a file whose second entry lacks "action" ends
                // with only the default entry, not the first one.
                stores.clear();
            }
        }
        // Also applies when "appstores" is an empty array.
        if (stores.isEmpty()) {
            stores.add(new AppStore("ONE store", new ServiceConfig(DEFAULT_PACKAGE, 0L, DEFAULT_ACTION)));
        }
    }

    /**
     * Index 0 is always valid. An index past the end throws IndexOutOfBoundsException.
     */
    public AppStore getConfig(int index) {
        return stores.get(index);
    }
}
