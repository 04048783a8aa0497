package com.peldavio.someday.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.text.TextRecord;
import app.text.TextRepository;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextDatabaseTest {

    @Test
    public void insertedTextIsObservedLatestAndByTextId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TextDatabase database = TextDatabase.Companion.getDatabase(context, GlobalScope.INSTANCE, context.getResources());
        TextRepository repository = new TextRepository(database.getTextDao());
        LiveData<TextRecord> latest = repository.observeLatest();
        LiveData<TextRecord> byTextId = repository.observeByTextId(31);
        latest.observeForever(value -> { });
        byTextId.observeForever(value -> { });

        TextRecord record = new TextRecord(0, 31, "cert_message", "{\"msg\":\"hi\"}", 1700000000);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> repository.insert(record, continuation));

        for (int i = 0; i < 100 && (latest.getValue() == null || byTextId.getValue() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // id 0 is stored as NULL, so SQLite gives the row its first AUTOINCREMENT id.
        TextRecord stored = new TextRecord(1, 31, "cert_message", "{\"msg\":\"hi\"}", 1700000000);
        assertEquals(stored, latest.getValue());
        assertEquals(stored, byTextId.getValue());
    }
}
