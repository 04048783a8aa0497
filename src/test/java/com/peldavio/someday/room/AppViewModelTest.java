/*
 * Checks that a TextRecord inserted through AppViewModel comes back from both its text-id query
 * and its latest-text query. The table is emptied before and after each test, so the generated key
 * is predictable.
 */
package com.peldavio.someday.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.text.TextRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppViewModelTest {

    // TextDatabase's one instance outlives each test's application: t_text starts and ends empty.
    @Before
    @After
    public void emptyTextTable() throws Exception {
        // Clears the rows and also the counter SQLite keeps for an AUTOINCREMENT key in
        // sqlite_sequence, so the next insert gets id 1 again.
        SupportSQLiteDatabase db = TextDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication(), null, null)
                .getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM t_text");
        db.execSQL("DELETE FROM sqlite_sequence WHERE name = 't_text'");
    }

    @Test
    public void insertedTextIsReturnedByTextIdAndAsLatest() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppViewModel viewModel = new ViewModelProvider(activity).get(AppViewModel.class);
        LiveData<TextRecord> byTextId = viewModel.getTextRecord(66);
        LiveData<TextRecord> latest = viewModel.getLatestText();
        // Room's LiveData queries only while it has an active observer, so these empty observers,
        // tied to the activity, start both queries.
        byTextId.observe(activity, value -> { });
        latest.observe(activity, value -> { });

        // An id of 0 lets the database assign the key, which is 1 in the emptied table; hence the
        // expected record below.
        viewModel.insertText(new TextRecord(0, 66, "font_size", "{\"couple_review_font_size\":15}", 1700000000));

        // The insert and queries run off the main thread. The loop waits at most about 5 seconds,
        // sleeping and then idling the main looper so that posted values are delivered.
        for (int i = 0; i < 100 && (latest.getValue() == null || byTextId.getValue() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextRecord stored = new TextRecord(1, 66, "font_size", "{\"couple_review_font_size\":15}", 1700000000);
        assertEquals(stored, byTextId.getValue());
        assertEquals(stored, latest.getValue());
    }
}
