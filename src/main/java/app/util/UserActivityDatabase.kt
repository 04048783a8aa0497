package app.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The user_activity and consume_history tables live in one SQLite file opened through this helper,
 * which builds the schema on first open; getInstance hands out one shared object.
 */
class UserActivityDatabase(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /* 사용자 활동 기록 */
    fun logActivity(type: String, detail: String) {
        // The insert runs in a new scope on the IO dispatcher, so logActivity returns before the
        // row is written, and any exception is swallowed without reaching the caller.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val db = this@UserActivityDatabase.writableDatabase
                val values = ContentValues()
                // The zero-padded fixed-width pattern makes text order match time order, which
                // deleteOldActivities relies on when it compares created_at as strings.
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                values.put("type", type)
                values.put("detail", detail)
                values.put("created_at", time)

                // idx is left out, so AUTOINCREMENT assigns it.
                db.insert("user_activity", null, values)
            } catch (e: Exception) {
                //ignore
            }
        }
    }

    /* 데이터베이스 닫기 */
    fun closeDatabase() {
        this.writableDatabase?.close()
    }

    /* 사용한 결제 내역 업데이트 (일자, consumed) */
    fun markConsumedHistory(nonce: String?) {
        // A null nonce returns before any database is opened.
        if (nonce == null) return
        val db = this.writableDatabase
        val values = ContentValues()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        //업데이트 시간과 상태를 변경
        values.put("consumed", 3)
        values.put("updated_at", time)

        //consumed 값이 2인 모든 레코드를 업데이트
        val where = "consumed=2"
        db.update("consume_history", values, where, null)
    }

    fun getActivityLog(): String {
        // Each row is appended as its four columns joined by commas plus a newline; a row with idx
        // 5, type login and detail ok gives 5,login,ok, then its created_at. An empty table
        // returns the empty string.
        var result = ""

        //user_activity 테이블의 모든 행을 한 줄씩 문자열로 반환
        val db = this.readableDatabase
        val cursor = db.query(
            "user_activity",
            arrayOf("idx", "type", "detail", "created_at"),
            null, null, null, null, null
        )

        // moveToFirst is false on an empty table, which skips the do-while so that no column is
        // read from an invalid position.
        if (cursor.moveToFirst()) {
            do {
                val idx = cursor.getLong(cursor.getColumnIndexOrThrow("idx"))
                val type = cursor.getString(cursor.getColumnIndexOrThrow("type"))
                val detail = cursor.getString(cursor.getColumnIndexOrThrow("detail"))
                val createdAt = cursor.getString(cursor.getColumnIndexOrThrow("created_at"))

                result += "$idx,$type,$detail,$createdAt\n"
            } while (cursor.moveToNext())
        }
        cursor.close()

        return result
    }

    /**
     * This runs when the file has no version yet. IF NOT EXISTS lets onUpgrade call it again
     * without failing on consume_history, which that method never drops.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val createSql = "CREATE TABLE IF NOT EXISTS user_activity (" +
                "idx INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT," +
                "detail TEXT," +
                "created_at TEXT" +
                ");"

        db.execSQL(createSql)

        // The unique order_id makes a second insert with the same order_id fail the constraint.
        val createSql2 = "CREATE TABLE IF NOT EXISTS consume_history (" +
                "idx INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sku TEXT," +
                "order_id TEXT unique," +
                "purchase_token TEXT," +
                "purchase_time TEXT," +
                "consumed INTEGER," +
                "created_at TEXT," +
                "updated_at TEXT" +
                ");"

        db.execSQL(createSql2)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val dropSql = "DROP TABLE IF EXISTS user_activity"
        db.execSQL(dropSql)

        if (oldVersion == 1 && newVersion == 2) {
            onCreate(db)
        }
    }

    //7 일 이전 로그 삭제
    fun deleteOldActivities() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val db = this@UserActivityDatabase.writableDatabase
                val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                // 7일 전 날짜 계산
                val calendar = Calendar.getInstance()
                // This subtracts seven days from now in the default time zone and keeps the clock
                // time, so the cutoff is exactly seven days back.
                calendar.add(Calendar.DATE, -7)
                val sevenDaysAgo = dateFormat.format(calendar.time)

                // 7일 이전 데이터 삭제
                val deleteQuery =
                    "DELETE FROM user_activity" + " WHERE created_at < '" + sevenDaysAgo + "'"
                // The string comparison works because the cutoff and created_at share one
                // fixed-width pattern; only SQLiteException is caught here.
                db.execSQL(deleteQuery)
            } catch (e: SQLiteException) {
                //ignore
            }
        }
    }

    companion object {
        private const val DB_NAME = "someday_user_activity"
        private const val DB_VERSION = 2
        private var instance: UserActivityDatabase? = null

        fun getInstance(context: Context): UserActivityDatabase {
            // The first call builds the helper from the application context, so no Activity is
            // held, and later calls return that object whatever context they pass.
            if (instance == null) instance = UserActivityDatabase(context.applicationContext)
            return instance!!
        }
    }
}
