package sqlite;

import android.database.sqlite.SQLiteStatement;

import db.Preconditions;

import sqlitesupport.SqliteStatement;

/**
 * Adapts an [android.database.sqlite.SQLiteStatement] to the [SqliteStatement] interface.
 */
public final class SqliteStatementWrapper extends ForwardingStatement implements SqliteStatement {
  /**
   * Same object handed to super, kept with its concrete type so the insert and update calls reach
   * SQLiteStatement directly.
   */
  private final SQLiteStatement statement;

  public SqliteStatementWrapper(SQLiteStatement delegate) {
    super(delegate);
    Preconditions.checkNotNullParameter(delegate, "delegate");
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
