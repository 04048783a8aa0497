/*
 * Room-backed implementation of TextDao over the t_text table. Writes go through an
 * EntityInsertionAdapter inside a transaction run by CoroutinesRoom, so insert suspends its
 * caller. Each observe method acquires a pooled query, binds its arguments and hands a Callable to
 * the invalidation tracker. The resulting LiveData reruns the query whenever t_text changes and
 * maps the first cursor row into a TextRecord, or null when there is none. The pooled query is
 * released only in the Callable's finalize.
 */
package app.text;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class TextDaoImpl implements TextDao {

    /**
     * Database shared by all queries; it also supplies transactions and the invalidation tracker.
     */
    private final RoomDatabase database;

    /**
     * Built once in the constructor and reused for each insert; it compiles the INSERT statement
     * and fills it through bind.
     */
    private final EntityInsertionAdapter<TextRecord> insertionAdapter;

    public TextDaoImpl(@NonNull final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<TextRecord>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // INSERT OR REPLACE makes a row that clashes on a unique key overwrite the stored
                // one. nullif turns a bound id of 0 into NULL, so a record with id 0 is written
                // without an explicit id.
                return "INSERT OR REPLACE INTO `t_text` (`id`,`text_id`,`tag_name`,`value_text`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final TextRecord entity) {
                // Indices are 1-based and follow the column list in createQuery: id, text_id,
                // tag_name, value_text, updated_at.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getTextId());
                // A null tag or value binds SQL NULL instead of a string.
                if (entity.getTagName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTagName());
                }
                if (entity.getValueText() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getValueText());
                }
                // The int updatedAt widens to long for binding.
                statement.bindLong(5, entity.getUpdatedAt());
            }
        };
    }

    @Override
    @Nullable
    public Object insert(@NonNull final TextRecord item, @NonNull final Continuation continuation) {
        // The true flag selects Room's transaction dispatcher for the callable; callers get back
        // either the suspension marker or the callable's Unit result.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // If insert throws, setTransactionSuccessful is skipped and endTransaction in
                    // finally rolls the write back.
                    insertionAdapter.insert(item);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    @NonNull
    public LiveData observeByTextId(final int textId) {
        // acquire takes a pooled query with one argument slot, and textId fills slot 1.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM t_text WHERE text_id = ?", 1);
        query.bindLong(1, textId);
        // The array names the tables whose changes make the LiveData rerun call; false means the
        // query is not run inside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[] {"t_text"}, false, new Callable() {
            @Override
            @Nullable
            public TextRecord call() throws Exception {
                // The query runs with no cursor copy and no cancellation signal; the cursor is
                // closed in finally.
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // getColumnIndexOrThrow fails if a column is absent, so the row shape is
                    // checked before any value is read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int _cursorIndexOfTextId = CursorUtil.getColumnIndexOrThrow(cursor, "text_id");
                    final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(cursor, "tag_name");
                    final int _cursorIndexOfValueText = CursorUtil.getColumnIndexOrThrow(cursor, "value_text");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
                    final TextRecord _result;
                    // Only the first row is read. If rows for text id 4 have ids 10 and 11, the
                    // record of whichever row the cursor yields first is returned; with no match
                    // the result is null.
                    if (cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = cursor.getInt(_cursorIndexOfId);
                        final int _tmpTextId;
                        _tmpTextId = cursor.getInt(_cursorIndexOfTextId);
                        final String _tmpTagName;
                        // SQL NULL maps to a null String for both text columns.
                        if (cursor.isNull(_cursorIndexOfTagName)) {
                            _tmpTagName = null;
                        } else {
                            _tmpTagName = cursor.getString(_cursorIndexOfTagName);
                        }
                        final String _tmpValueText;
                        if (cursor.isNull(_cursorIndexOfValueText)) {
                            _tmpValueText = null;
                        } else {
                            _tmpValueText = cursor.getString(_cursorIndexOfValueText);
                        }
                        final int _tmpUpdatedAt;
                        // updated_at is read as an int, matching the int field in TextRecord.
                        _tmpUpdatedAt = cursor.getInt(_cursorIndexOfUpdatedAt);
                        _result = new TextRecord(_tmpId, _tmpTextId, _tmpTagName, _tmpValueText, _tmpUpdatedAt);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query when this callable is garbage collected, since the
                // LiveData may rerun it many times until then.
                query.release();
            }
        });
    }

    @Override
    @NonNull
    public LiveData observeFirstByTextId(final int textId) {
        // Same SQL and row mapping as observeByTextId, so this also yields the first matching row
        // or null.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM t_text WHERE text_id = ?", 1);
        query.bindLong(1, textId);
        return database.getInvalidationTracker().createLiveData(new String[] {"t_text"}, false, new Callable() {
            @Override
            @Nullable
            public TextRecord call() throws Exception {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int _cursorIndexOfTextId = CursorUtil.getColumnIndexOrThrow(cursor, "text_id");
                    final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(cursor, "tag_name");
                    final int _cursorIndexOfValueText = CursorUtil.getColumnIndexOrThrow(cursor, "value_text");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
                    final TextRecord _result;
                    // An empty result gives null rather than throwing.
                    if (cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = cursor.getInt(_cursorIndexOfId);
                        final int _tmpTextId;
                        _tmpTextId = cursor.getInt(_cursorIndexOfTextId);
                        final String _tmpTagName;
                        if (cursor.isNull(_cursorIndexOfTagName)) {
                            _tmpTagName = null;
                        } else {
                            _tmpTagName = cursor.getString(_cursorIndexOfTagName);
                        }
                        final String _tmpValueText;
                        if (cursor.isNull(_cursorIndexOfValueText)) {
                            _tmpValueText = null;
                        } else {
                            _tmpValueText = cursor.getString(_cursorIndexOfValueText);
                        }
                        final int _tmpUpdatedAt;
                        _tmpUpdatedAt = cursor.getInt(_cursorIndexOfUpdatedAt);
                        _result = new TextRecord(_tmpId, _tmpTextId, _tmpTagName, _tmpValueText, _tmpUpdatedAt);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    @NonNull
    public LiveData observeLatest() {
        // Picks the newest row by updated_at: for stored values 5, 9 and 7 it returns the row with
        // 9. The query has zero argument slots because nothing is bound.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM t_text ORDER BY updated_at DESC LIMIT 1", 0);
        return database.getInvalidationTracker().createLiveData(new String[] {"t_text"}, false, new Callable() {
            @Override
            @Nullable
            public TextRecord call() throws Exception {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int _cursorIndexOfTextId = CursorUtil.getColumnIndexOrThrow(cursor, "text_id");
                    final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(cursor, "tag_name");
                    final int _cursorIndexOfValueText = CursorUtil.getColumnIndexOrThrow(cursor, "value_text");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
                    final TextRecord _result;
                    // An empty table makes moveToFirst false, so the LiveData carries null.
                    if (cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = cursor.getInt(_cursorIndexOfId);
                        final int _tmpTextId;
                        _tmpTextId = cursor.getInt(_cursorIndexOfTextId);
                        final String _tmpTagName;
                        if (cursor.isNull(_cursorIndexOfTagName)) {
                            _tmpTagName = null;
                        } else {
                            _tmpTagName = cursor.getString(_cursorIndexOfTagName);
                        }
                        final String _tmpValueText;
                        if (cursor.isNull(_cursorIndexOfValueText)) {
                            _tmpValueText = null;
                        } else {
                            _tmpValueText = cursor.getString(_cursorIndexOfValueText);
                        }
                        final int _tmpUpdatedAt;
                        _tmpUpdatedAt = cursor.getInt(_cursorIndexOfUpdatedAt);
                        _result = new TextRecord(_tmpId, _tmpTextId, _tmpTagName, _tmpValueText, _tmpUpdatedAt);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query is released here, as in the other observe methods, and not after each
                // run.
                query.release();
            }
        });
    }

    @NonNull
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }
}
