/*
 * Keeps words in one SQLite table keyed by word number, behind one process-wide instance created
 * on first use. saveWords writes a batch in one transaction, replacing rows whose number already
 * exists. getForbiddenWords reads every row back as WordEntry objects sorted by number. A change
 * of schema version drops the table and recreates it empty, so the words are gone until they are
 * saved again.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.model.WordEntry;

/**
 * The local copy of the server's word filter (getWordFilter_v2), one row per word number.
 */
public class WordDatabase extends SQLiteOpenHelper {

    public static final Companion Companion = new Companion();

    private static final String DB_NAME = "word_filter.db";
    private static final String TABLE = "forbidden_word";

    /**
     * The shared helper, created lazily by Companion.getInstance under its lock.
     */
    private static WordDatabase instance;

    public static final class Companion {
        private Companion() {
        }

        public synchronized WordDatabase getInstance(Context context) {
            if (instance == null) {
                // The application context keeps the long-lived helper from holding on to an
                // activity.
                instance = new WordDatabase(context.getApplicationContext());
            }
            return instance;
        }
    }

    private WordDatabase(Context context) {
        // Version 1; raising this number runs onUpgrade, which discards every stored word.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // no is the INTEGER PRIMARY KEY, so a second word with the same number conflicts with the
        // first and, in saveWords, replaces it.
        db.execSQL("CREATE TABLE " + TABLE + " (no INTEGER PRIMARY KEY, type INTEGER, check_type INTEGER, page TEXT, word TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Every stored word, in word-number order. */
    public ArrayList<WordEntry> getForbiddenWords() {
        ArrayList<WordEntry> words = new ArrayList<>();
        // The columns are read back by position, so the indexes below must follow this projection;
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"no", "type", "check_type", "page", "word"},
                null, null, null, null, "no")) {
            while (cursor.moveToNext()) {
                WordEntry entry = new WordEntry();
                entry.no = cursor.getInt(0);
                entry.type = cursor.getInt(1);
                entry.checkType = cursor.getInt(2);
                entry.page = cursor.getString(3);
                entry.word = cursor.getString(4);
                words.add(entry);
            }
        }
        return words;
    }

    /** Adds the words, replacing a stored word with the same number. */
    public void saveWords(List<WordEntry> words) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction makes the batch all or nothing: if an insert throws, endTransaction runs
        // without setTransactionSuccessful and rolls back every row of this call.
        db.beginTransaction();
        try {
            for (WordEntry entry : words) {
                ContentValues values = new ContentValues();
                values.put("no", entry.no);
                values.put("type", entry.type);
                values.put("check_type", entry.checkType);
                values.put("page", entry.page);
                values.put("word", entry.word);
                // CONFLICT_REPLACE removes the row with the same no before inserting, e.g. saving
                // number 7 twice keeps only the later word.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
