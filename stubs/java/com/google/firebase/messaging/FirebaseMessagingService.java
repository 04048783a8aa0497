// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase Messaging is not served
// with its Google Play services runtime). A plain Service whose two callbacks the app overrides; no
// message ever arrives from a cloud here, a test or host hands one in by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
