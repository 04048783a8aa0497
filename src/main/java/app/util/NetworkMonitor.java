/*
 * Registers a single callback on the system connectivity service that follows the default network
 * and logs each time it becomes available or is lost. The static callback field is both the
 * registration and the already-registered flag, and this class never unregisters it.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Follows the device's default network and logs when it becomes available or is lost.
 */
public class NetworkMonitor {

    private static ConnectivityManager.NetworkCallback callback;

    public static synchronized void registerNetworkCallback(Context context) {
        // Repeat calls return here once a callback exists, and synchronized keeps two threads from
        // both registering.
        if (callback != null) {
            return;
        }
        // The application context keeps the service lookup from holding on to a short-lived
        // activity.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Logger.logDebug("network available : " + network);
            }

            @Override
            public void onLost(Network network) {
                Logger.logError("network lost : " + network);
            }
        };
        manager.registerDefaultNetworkCallback(callback);
    }
}
