/*
 * Returns one ContextCache per Context, building it on first request under a lock on the shared
 * map and reusing it while it stays reachable.
 */
package app.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ContextCache {

    @NonNull
    private static final WeakHashMap instances = new WeakHashMap();

    @NonNull
    private final Context context;

    private ContextCache(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public static ContextCache getInstance(@NonNull Context context) {
        ContextCache instance;
        WeakHashMap map = instances;
        synchronized (map) {
            WeakReference ref = (WeakReference) map.get(context);
            instance = ref == null ? null : (ContextCache) ref.get();
            if (instance == null) {
                instance = new ContextCache(context);
                // The value is wrapped in a WeakReference because the cache strongly holds its
                // Context; a plain value would keep the weak key reachable and the entry would
                // never clear.
                map.put(context, new WeakReference(instance));
            }
        }
        return instance;
    }
}
