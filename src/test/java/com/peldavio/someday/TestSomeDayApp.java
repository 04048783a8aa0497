package com.peldavio.someday;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peldavio.someday.room.TextDatabase;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.AppState;
import app.util.UserSession;

/**
 * SomeDayApp as the Robolectric host runs it: the host makes a new Application for every test in
 * one class loader, so what a new process would start afresh is set back first: the Picasso
 * singleton the previous run's onCreate set, LocalBroadcastManager's (which keeps the first
 * application as the context its receivers are handed), the text database's (open on the previous
 * run's file, with its texts), AndroidViewModelFactory's (which hands view models the first
 * application), and the session statics (UserSession, AppState) to the values they
 * had when the first run began.
 */
public class TestSomeDayApp extends SomeDayApp {
    private static final Map<Field, Object> FIRST_VALUES = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Field texts = TextDatabase.class.getDeclaredField("INSTANCE");
            texts.setAccessible(true);
            texts.set(null, null);
            Field viewModels = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            viewModels.setAccessible(true);
            viewModels.set(null, null);
            if (FIRST_VALUES.isEmpty()) {
                for (Class<?> type : new Class<?>[]{UserSession.class, AppState.class}) {
                    for (Field field : type.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                        field.setAccessible(true);
                        FIRST_VALUES.put(field, copy(field.get(null)));
                    }
                }
            } else {
                for (Map.Entry<Field, Object> first : FIRST_VALUES.entrySet()) first.getKey().set(null, copy(first.getValue()));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Collections, maps and arrays are copied so that a run's changes don't reach the kept value. */
    private static Object copy(Object value) {
        if (value instanceof List) return new ArrayList<>((Collection<?>) value);
        if (value instanceof HashMap) return new HashMap<>((Map<?, ?>) value);
        if (value instanceof int[]) return ((int[]) value).clone();
        if (value instanceof boolean[]) return ((boolean[]) value).clone();
        if (value instanceof int[][]) {
            int[][] rows = ((int[][]) value).clone();
            for (int i = 0; i < rows.length; i++) rows[i] = rows[i].clone();
            return rows;
        }
        if (value instanceof Object[]) return ((Object[]) value).clone();
        return value;
    }
}
