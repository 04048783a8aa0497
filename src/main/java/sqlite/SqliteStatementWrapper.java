package sqlite;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

import kotlin.jvm.internal.Intrinsics;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Adapts an [android.database.sqlite.SQLiteStatement] to the [SqliteStatement] interface.
 */
public final class SqliteStatementWrapper extends FrameworkSQLiteProgram implements SupportSQLiteStatement {
  /**
   * Same object handed to super, kept with its concrete type so the insert and update calls reach
   * SQLiteStatement directly.
   */
  private final SQLiteStatement statement;

  public SqliteStatementWrapper(SQLiteStatement delegate) {
    super(delegate);
    Intrinsics.checkNotNullParameter(delegate, "delegate");
    this.statement = delegate;
  }

  @Override
  public long executeInsert() {
    return statement.executeInsert();
  }

  @Override
  public int executeUpdateDelete() {
    return statement.executeUpdateDelete();
  }
}
