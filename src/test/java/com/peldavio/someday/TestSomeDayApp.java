package com.peldavio.someday;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * SomeDayApp as the Robolectric host runs it: the host makes a new Application for every test in
 * one class loader, so the Picasso singleton the previous run's onCreate set is cleared first, as a
 * new process would have it; so is LocalBroadcastManager's, which keeps the first application as
 * the context its receivers are handed.
 */
public class TestSomeDayApp extends SomeDayApp {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
