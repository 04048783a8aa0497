/*
 * Keeps the on-device area database filled from the asset bundled under the same name. Both
 * get...Database overrides first put the asset at the database path when no file is there yet,
 * then let SQLiteOpenHelper open it. On a version change, onUpgrade rebuilds the three tables and
 * refills them row by row from a second copy of the asset, made in the cache directory and removed
 * afterwards.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The area database (areas t_area, their sub areas subareas and the distances between sub areas
 * subarea_distance). The app ships it as an asset of the same name; it is copied into place the
 * first time it is opened. Without the asset the tables are created empty.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    /**
     * Used both as the database file name and as the asset name.
     */
    private final String name;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // The copy must come before super, because opening creates an empty file at the path,
        // after which exists() is true and the asset would never be copied.
        copyFromAssets();
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        copyFromAssets();
        return super.getWritableDatabase();
    }

    private void copyFromAssets() {
        File dbFile = context.getDatabasePath(name);
        // An existing file is kept as it is, so newer asset data reaches the device only through
        // onUpgrade.
        if (dbFile.exists()) {
            return;
        }
        // The databases directory may not exist on first run, and FileOutputStream fails without
        // its parent.
        dbFile.getParentFile().mkdirs();
        copyAsset(dbFile);
    }

    private boolean copyAsset(File target) {
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // refillFromAssets relies on this result, while copyFromAssets ignores it and lets the
            // open go ahead.
            return true;
        } catch (IOException e) {
            Logger.logError("area database asset missing: " + name);
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_area (f_no INTEGER PRIMARY KEY, f_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS subareas (f_no INTEGER PRIMARY KEY, f_area_no INTEGER, f_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS subarea_distance (f_no INTEGER PRIMARY KEY, f_subarea1 INTEGER, f_subarea2 INTEGER, f_distance INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change discards all rows, whatever the old and new numbers are.
        db.execSQL("DROP TABLE IF EXISTS t_area");
        db.execSQL("DROP TABLE IF EXISTS subareas");
        db.execSQL("DROP TABLE IF EXISTS subarea_distance");
        onCreate(db);
        refillFromAssets(db);
    }

    private void refillFromAssets(SQLiteDatabase db) {
        // A separate file is used because the live database is open while onUpgrade runs.
        File tmp = new File(context.getCacheDir(), name + ".upgrade");
        if (!copyAsset(tmp)) {
            // This removes any partial copy; the recreated tables stay empty.
            tmp.delete();
            return;
        }
        SQLiteDatabase src = SQLiteDatabase.openDatabase(tmp.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            for (String table : new String[]{"t_area", "subareas", "subarea_distance"}) {
                try (Cursor c = src.query(table, null, null, null, null, null, null)) {
                    while (c.moveToNext()) {
                        ContentValues values = new ContentValues();
                        // Every column is copied, f_no included, so primary keys keep their
                        // values.
                        DatabaseUtils.cursorRowToContentValues(c, values);
                        db.insert(table, null, values);
                    }
                }
            }
        } finally {
            // This runs even when a query or insert throws, so the temporary copy never stays
            // behind.
            src.close();
            tmp.delete();
        }
    }
}
