/*
 * Gives the process one shared Room database named "text_db", whose only DAO is reached through
 * getTextDao. The Companion's getDatabase does double-checked lazy creation. It first reads the
 * volatile INSTANCE without locking, then checks it again under the Companion's lock before
 * building.
 */
package com.peldavio.someday.room;

import android.content.Context;
import android.content.res.Resources;

import kotlinx.coroutines.CoroutineScope;

import app.text.TextDao;

import java.lang.reflect.InvocationTargetException;

import androidx.room.RoomDatabase;
import androidx.room.Room;

public abstract class TextDatabase extends RoomDatabase {

    /**
     * volatile makes an instance written under the lock visible to the unlocked first read on
     * other threads.
     */
    private static volatile TextDatabase INSTANCE;

    public static final TextDatabase.Companion Companion = new TextDatabase.Companion();

    public abstract TextDao getTextDao();

    public static final class Companion {
        private Companion() {
        }

        public final TextDatabase getDatabase(Context context, CoroutineScope scope, Resources resources) throws NoSuchMethodException, InvocationTargetException {
            TextDatabase tmpInstance = INSTANCE;

            if (tmpInstance != null) {
                return tmpInstance;
            } else {
                synchronized(this) {
                    // Read again under the lock, so callers that got null above share one database.
                    if (INSTANCE != null) {
                        return INSTANCE;
                    }
                    // Building from the application context means the shared database does not
                    // hold on to the caller's activity or service context.
                    Context applicationContext = context.getApplicationContext();

                    TextDatabase instance = Room.databaseBuilder(applicationContext, TextDatabase.class, "text_db").build();

                    INSTANCE = instance;
                    return instance;
                }
            }
        }
    }
}
