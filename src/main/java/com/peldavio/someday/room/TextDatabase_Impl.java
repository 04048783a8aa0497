package com.peldavio.someday.room;

import android.content.Context;

import androidx.appcompat.app.r_2;
import androidx.room.InvalidationTracker;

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

import schema.SchemaUtils;
import schema.TableSchema;

import sqlite.OpenHelper;
import sqlite.SqlConnection;

import storage.DatabaseConfig;
import storage.SchemaOpenCallback;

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
    protected InvalidationTracker createInvalidationTracker() {
        HashMap _shadowTablesMap = new HashMap(0);
        HashMap _viewTables = new HashMap(0);
        // Only t_text is watched for changes. There are no shadow or view tables to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"t_text"});
    }

    @Override
    protected OpenHelper createOpenHelper(DatabaseConfig configuration) {
        SchemaOpenCallback _openCallback = new SchemaOpenCallback(configuration, (SchemaOpenCallback.SchemaDelegate)(new SchemaOpenCallback.SchemaDelegate(1) {
            @Override
            public void createAllTables(SqlConnection db) {
                db.execSql("CREATE TABLE IF NOT EXISTS `t_text` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text_id` INTEGER NOT NULL, `tag_name` TEXT NOT NULL, `value_text` TEXT NOT NULL, `updated_at` INTEGER NOT NULL)");
                // The unique index allows at most one row per text_id, so inserting a second row
                // with the same text_id conflicts.
                db.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_t_text_text_id` ON `t_text` (`text_id`)");
                db.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row at id 42 when tables are created again. The
                // hash written here is the first hash passed to the callback at the end of
                // createOpenHelper, and the two must stay equal.
                db.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '38b5a81ae9222b7946cb3e48075778b6')");
            }

            @Override
            public void dropAllTables(SqlConnection db) {
                db.execSql("DROP TABLE IF EXISTS `t_text`");
                List callbacks = TextDatabase_Impl.this.callbacks;
                if (callbacks != null) {
                    Iterator iterator = callbacks.iterator();

                    // a registered callback ends in a NullPointerException
                    if (iterator.hasNext()) {
                        r_2.a(iterator.next());
                        throw null;
                    }
                }

            }

            @Override
            public void onCreate(SqlConnection db) {
                List callbacks = TextDatabase_Impl.this.callbacks;
                if (callbacks != null) {
                    Iterator iterator = callbacks.iterator();

                    if (iterator.hasNext()) {
                        r_2.a(iterator.next());
                        throw null;
                    }
                }

            }

            @Override
            public void onOpen(SqlConnection db) {
                // The connection is stored before attachDatabase so code reached from there can
                // already use it.
                TextDatabase_Impl.this.sqlConnection = db;

                TextDatabase_Impl.this.attachDatabase(db);
                List callbacks = TextDatabase_Impl.this.callbacks;
                if (callbacks != null) {
                    Iterator iterator = callbacks.iterator();

                    if (iterator.hasNext()) {
                        r_2.a(iterator.next());
                        throw null;
                    }
                }

            }

            @Override
            public void onPostMigrate(SqlConnection db) {
            }

            @Override
            public void onPreMigrate(SqlConnection db) {
                // SchemaUtils.prepareMigration runs before any migration step touches the schema.
                SchemaUtils.prepareMigration(db);
            }

            @Override
            public SchemaOpenCallback.CheckResult onValidateSchema(SqlConnection db) {
                // These specs must mirror createAllTables exactly. Any difference in a column, its
                // type, its nullability or the index fails validation.
                HashMap _columnsText = new HashMap(5);
                _columnsText.put("id", new TableSchema.ColumnSpec("id", "INTEGER", true, 1, null, 1));
                _columnsText.put("text_id", new TableSchema.ColumnSpec("text_id", "INTEGER", true, 0, null, 1));
                _columnsText.put("tag_name", new TableSchema.ColumnSpec("tag_name", "TEXT", true, 0, null, 1));
                _columnsText.put("value_text", new TableSchema.ColumnSpec("value_text", "TEXT", true, 0, null, 1));
                _columnsText.put("updated_at", new TableSchema.ColumnSpec("updated_at", "INTEGER", true, 0, null, 1));
                HashSet _foreignKeysText = new HashSet(0);
                HashSet _indicesText = new HashSet(1);
                _indicesText.add(new TableSchema.IndexSpec("index_t_text_text_id", true, Arrays.asList("text_id"), Arrays.asList("ASC")));
                TableSchema _infoText = new TableSchema("t_text", _columnsText, _foreignKeysText, _indicesText);
                TableSchema _existingText = TableSchema.read(db, "t_text");
                // On a mismatch the check reports failure with the expected and found schemas. It
                // succeeds with a null message only when they are equal.
                return !_infoText.equals(_existingText) ? new SchemaOpenCallback.CheckResult(false, "t_text(com.peldavio.someday.room.Text).\n Expected:\n" + _infoText + "\n Found:\n" + _existingText) : new SchemaOpenCallback.CheckResult(true, (String)null);
            }
        }), "38b5a81ae9222b7946cb3e48075778b6", "b4a7ff84075c27f02dcd29e08d31e2f3");
        Context _context = configuration.context;
        OpenHelper.Config _sqliteConfig = OpenHelper.Config.builder(_context).name(configuration.name).callback(_openCallback).build();
        return configuration.factory.create(_sqliteConfig);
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
    protected Map getDaoImplementations() {
        HashMap _doaIiplemMap = new HashMap();
        // Maps the DAO interface to the converters its implementation needs.
        _doaIiplemMap.put(TextDao.class, TextDaoImpl.getRequiredConverters());
        return _doaIiplemMap;
    }
}
