package com.peldavio.someday.room;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.text.TextDao;
import app.text.TextDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TextDatabase_Impl extends TextDatabase {
    /**
     * Volatile so the double-checked lazy creation in getTextDao publishes a fully built DAO to
     * other threads.
     */
    private volatile TextDao textDao;

    @Override
    public TextDao getTextDao() {
        if (this.textDao != null) {
            return this.textDao;
        } else {
            // The second null check under the lock ensures only one TextDaoImpl is ever created
            // for this database.
            synchronized(this) {
                if (this.textDao == null) {
                    this.textDao = (TextDao)(new TextDaoImpl(this));
                }

                return this.textDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Every row of t_text goes in one transaction; the file is then checkpointed and, outside
        // a transaction, compacted.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `t_text`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap _shadowTablesMap = new HashMap(0);
        HashMap _viewTables = new HashMap(0);
        // Only t_text is watched for changes. There are no shadow or view tables to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"t_text"});
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, (RoomOpenHelper.Delegate)(new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `t_text` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text_id` INTEGER NOT NULL, `tag_name` TEXT NOT NULL, `value_text` TEXT NOT NULL, `updated_at` INTEGER NOT NULL)");
                // The unique index allows at most one row per text_id, so inserting a second row
                // with the same text_id conflicts.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_t_text_text_id` ON `t_text` (`text_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row at id 42 when tables are created again. The
                // hash written here is the first hash passed to the callback at the end of
                // createOpenHelper, and the two must stay equal.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '38b5a81ae9222b7946cb3e48075778b6')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `t_text`");
                List callbacks = TextDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    Iterator iterator = callbacks.iterator();

                    while (iterator.hasNext()) {
                        ((RoomDatabase.Callback) iterator.next()).onDestructiveMigration(db);
                    }
                }

            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List callbacks = TextDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    Iterator iterator = callbacks.iterator();

                    while (iterator.hasNext()) {
                        ((RoomDatabase.Callback) iterator.next()).onCreate(db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The connection is stored before attachDatabase so code reached from there can
                // already use it.
                TextDatabase_Impl.this.mDatabase = db;

                TextDatabase_Impl.this.internalInitInvalidationTracker(db);
                List callbacks = TextDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    Iterator iterator = callbacks.iterator();

                    while (iterator.hasNext()) {
                        ((RoomDatabase.Callback) iterator.next()).onOpen(db);
                    }
                }

            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // DBUtil.dropFtsSyncTriggers runs before any migration step touches the schema.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // These specs must mirror createAllTables exactly. Any difference in a column, its
                // type, its nullability or the index fails validation.
                HashMap _columnsText = new HashMap(5);
                _columnsText.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsText.put("text_id", new TableInfo.Column("text_id", "INTEGER", true, 0, null, 1));
                _columnsText.put("tag_name", new TableInfo.Column("tag_name", "TEXT", true, 0, null, 1));
                _columnsText.put("value_text", new TableInfo.Column("value_text", "TEXT", true, 0, null, 1));
                _columnsText.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
                HashSet _foreignKeysText = new HashSet(0);
                HashSet _indicesText = new HashSet(1);
                _indicesText.add(new TableInfo.Index("index_t_text_text_id", true, Arrays.asList("text_id"), Arrays.asList("ASC")));
                TableInfo _infoText = new TableInfo("t_text", _columnsText, _foreignKeysText, _indicesText);
                TableInfo _existingText = TableInfo.read(db, "t_text");
                // On a mismatch the check reports failure with the expected and found schemas. It
                // succeeds with a null message only when they are equal.
                return !_infoText.equals(_existingText) ? new RoomOpenHelper.ValidationResult(false, "t_text(com.peldavio.someday.room.Text).\n Expected:\n" + _infoText + "\n Found:\n" + _existingText) : new RoomOpenHelper.ValidationResult(true, (String)null);
            }
        }), "38b5a81ae9222b7946cb3e48075778b6", "b4a7ff84075c27f02dcd29e08d31e2f3");
        Context _context = configuration.context;
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public List getAutoMigrations(Map autoMigrationSpecs) {
        // There are no automatic migrations, so no specs are required either.
        return (List) (new ArrayList());
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return (Set) (new HashSet());
    }

    @Override
    protected Map getRequiredTypeConverters() {
        HashMap _doaIiplemMap = new HashMap();
        // Maps the DAO interface to the converters its implementation needs.
        _doaIiplemMap.put(TextDao.class, TextDaoImpl.getRequiredConverters());
        return _doaIiplemMap;
    }
}
