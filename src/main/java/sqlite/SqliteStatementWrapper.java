/*
 * Wraps a platform SQLiteStatement so it can be used through the SupportSQLiteStatement interface.
 * The superclass receives the same statement, and each execute or query method here forwards to
 * the stored reference and returns its result unchanged.
 */
package sqlite;

import android.database.sqlite.SQLiteStatement;

import kotlin.jvm.internal.Intrinsics;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

/**
 * Adapts an [android.database.sqlite.SQLiteStatement] to the [SupportSQLiteStatement] interface.
 */
public final class SqliteStatementWrapper extends FrameworkSQLiteProgram implements SupportSQLiteStatement {
  /**
   * Same object handed to the superclass, kept so the execute methods can call it directly.
   */
  private final SQLiteStatement statement;

  public SqliteStatementWrapper(SQLiteStatement delegate) {
    super(delegate);
    // Throws if delegate is null, though only after the superclass constructor has already
    // received it.
    Intrinsics.checkNotNullParameter(delegate, "delegate");
    this.statement = delegate;
  }

  @Override
  public void execute() {
    statement.execute();
  }

  @Override
  public long executeInsert() {
    // Returns the new row ID, or -1 if the insert failed.
    return statement.executeInsert();
  }

  @Override
  public int executeUpdateDelete() {
    return statement.executeUpdateDelete();
  }

  @Override
  public long simpleQueryForLong() {
    return statement.simpleQueryForLong();
  }

  @Override
  public String simpleQueryForString() {
    return statement.simpleQueryForString();
  }
}
