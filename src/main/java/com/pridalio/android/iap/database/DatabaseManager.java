/*
 * Base class for an app database: a subclass supplies its create-table statements and its upgrade
 * logic, and execute sends each SqlStatement, by action type, to a helper. Each helper opens the
 * writable database through DatabaseOpenHelper, runs one statement and closes the handle again.
 * Insert, update, delete, create and drop each run in their own transaction, which commits only if
 * the statement returns normally. Exceptions raised while running a statement are caught, and
 * their message becomes the QueryResult error. Selected rows are turned into a JSONArray of
 * per-row JSONObjects. executeOn runs a statement on a database the caller already holds instead.
 */
package com.pridalio.android.iap.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement getTables and upgradeTables; the helper calls them back when the file is
 * first created or its version rises.
 */
public abstract class DatabaseManager {

    /**
     * Built with this manager passed in, so the helper can call back into getTables and
     * upgradeTables.
     */
    private DatabaseOpenHelper openHelper;

    private Context context;

    /**
     * An empty name throws RuntimeException, and a null name throws NullPointerException from
     * isEmpty. No database is opened here; that waits until the first statement runs.
     */
    protected DatabaseManager(Context context, String dbName, int dbVersion) {
        if (dbName.isEmpty()) {
            throw new RuntimeException("DataBase name is empty.");
        }

        openHelper = new DatabaseOpenHelper(context, dbName, dbVersion, this);
        this.context = context;
    }

    /**
     * @return Context
     */
    protected Context getContext() {
        return context;
    }

    /**
     * statement action type : (0:ACTION_CREATE_TABLE,
     * 1:ACTION_DROP_TABLE,
     * 2:ACTION_INSERT,
     * 3:ACTION_UPDATE,
     * 4:ACTION_DELETE,
     * 5:ACTION_SELECT)
     *
     * @return QueryResult, or null for an unknown action type
     */
    protected synchronized QueryResult execute(SqlStatement statement) {
        // Every branch opens and closes the shared helper handle, so synchronized keeps two calls
        // on this manager from interleaving that open/close sequence. All six action codes are
        // handled here.
        int actionType = statement.getActionType();

        if (actionType == SqlStatement.ACTION_INSERT) {
            return insert(statement);

        } else if (actionType == SqlStatement.ACTION_UPDATE) {
            return update(statement);

        } else if (actionType == SqlStatement.ACTION_SELECT) {
            return select(statement);

        } else if (actionType == SqlStatement.ACTION_DELETE) {
            return delete(statement);

        } else if (actionType == SqlStatement.ACTION_CREATE_TABLE) {
            // Create table goes through execRaw, which runs the CREATE TABLE IF NOT EXISTS text
            // built by toString.
            return execRaw(statement);

        } else if (actionType == SqlStatement.ACTION_DROP_TABLE) {
            return dropTable(statement);
        }

        return null;
    }

    /**
     * Execute statement on the given database without opening, closing or wrapping it in a transaction.
     *
     * @param db
     * @param statement : insert, select, create table or drop table
     * @return QueryResult
     */
    protected synchronized QueryResult executeOn(SQLiteDatabase db, SqlStatement statement) {
        // Meant for a database the caller owns, such as the one given to upgradeTables. Update and
        // delete are not handled here; they come back with the "not supported" error and no count.
        Cursor cursor = null;
        QueryResult queryResult = new QueryResult();
        int actionType = statement.getActionType();

        try {
            if (actionType == SqlStatement.ACTION_INSERT) {
                // insertOrThrow returns the new row id; a constraint failure throws and becomes
                // the error below.
                queryResult.setResult(db.insertOrThrow(statement.getTableName(), null, statement.getValues()));

            } else if (actionType == SqlStatement.ACTION_SELECT) {

                // For a select, toString yields the full statement, e.g. SELECT id,name FROM t
                // WHERE id = 3.
                String sql = statement.toString();
                cursor = db.rawQuery(sql, null);

                // Rows are converted only when the cursor holds at least one row.
                if (cursor != null && cursor.getCount() != 0) {
                    queryResult.setResult(cursorToJsonArray(cursor));
                }

                queryResult.setResult(0);

            } else if (actionType == SqlStatement.ACTION_CREATE_TABLE) {
                db.execSQL(statement.toString());
                queryResult.setResult(0);

            } else if (actionType == SqlStatement.ACTION_DROP_TABLE) {
                // IF EXISTS lets dropping a table that is not there succeed instead of throwing.
                db.execSQL("DROP TABLE IF EXISTS " + statement.getTableName());
                queryResult.setResult(0);

            } else {
                queryResult.setError("This action is not supported.");
            }

        } catch (Exception e) {
            // Nothing is rethrown; the caller must check the QueryResult error.
            queryResult.setError(e.getMessage());

        } finally {
            // The cursor is closed even after a failure, but db is left open because it belongs to
            // the caller.
            if (cursor != null) {
                cursor.close();
            }
        }

        return queryResult;
    }

    private QueryResult insert(SqlStatement statement) {
        // On first use this can create or upgrade the file, calling getTables or upgradeTables. It
        // sits outside the try, so a failure here reaches the caller as an exception.
        SQLiteDatabase database = openHelper.getWritableDatabase();
        QueryResult queryResult = new QueryResult();

        try {
            if (database != null) {
                database.beginTransaction();
                long id = database.insertOrThrow(statement.getTableName(), null, statement.getValues());
                queryResult.setResult(id);

                // The transaction is marked successful only after the insert returns.
                // endTransaction in finally commits if it is marked and rolls back otherwise.
                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            queryResult.setError(e.getMessage());

        } finally {
            if (database != null) {
                // endTransaction has to come before close. Because the handle is closed after each
                // call, the next call reopens it.
                database.endTransaction();
                database.close();
            }
        }

        return queryResult;
    }

    private QueryResult update(SqlStatement statement) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        QueryResult queryResult = new QueryResult();

        try {
            if (database != null) {
                database.beginTransaction();
                // For an update, toString is just the WHERE text, e.g. "id = 3 AND name = 'a'",
                // while set() supplies the new values. With no where calls that text is empty, so
                // SQLiteDatabase adds no WHERE and every row is updated.
                int count = database.update(statement.getTableName(), statement.getValues(), statement.toString(), null);
                // The result is the number of rows changed.
                queryResult.setResult(count);

                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            queryResult.setError(e.getMessage());

        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }

        return queryResult;
    }

    private QueryResult select(SqlStatement statement) {
        Cursor result = null;
        // Selects also take the writable handle and close it when done.
        SQLiteDatabase database = openHelper.getWritableDatabase();
        QueryResult queryResult = new QueryResult();

        try {
            if (database != null) {
                result = database.rawQuery(statement.toString(), null);
            }

            if (result != null && result.getCount() > 0) {
                queryResult.setResult(cursorToJsonArray(result));
            }

            queryResult.setResult(0);

        } catch (Exception e) {
            queryResult.setError(e.getMessage());

        } finally {
            // The cursor is closed before the database it came from.
            if (result != null) {
                result.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return queryResult;
    }

    /**
     * Moves the caller's cursor from its first row to past its last, building one JSONObject per
     * row keyed by column name. The caller still closes the cursor.
     */
    private JSONArray cursorToJsonArray(Cursor cursor) {
        JSONArray resultSet = new JSONArray();

        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();

            for (int i = 0; i < totalColumn; i++) {
                String columnName = cursor.getColumnName(i);
                try {
                    // Cursor.getType exists from API 11; on older versions every column is read as
                    // a string.
                    if (Build.VERSION.SDK_INT >= 11) {
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                // Android's JSONObject.put with a null value removes the name, so
                                // NULL columns are absent from the row object.
                                rowObject.put(columnName, null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                // Integers are read as long so that 64-bit values keep their full
                                // range.
                                rowObject.put(columnName, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                rowObject.put(columnName, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                rowObject.put(columnName, cursor.getBlob(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                            default:
                                rowObject.put(columnName, cursor.getString(i));
                                break;
                        }
                    } else {
                        rowObject.put(columnName, cursor.getString(i));
                    }
                } catch (JSONException e) {
                    // A failed put skips only that column; the row is still added.
                    e.printStackTrace();
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }

        return resultSet;
    }

    private QueryResult delete(SqlStatement statement) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        QueryResult queryResult = new QueryResult();

        try {
            if (database != null) {
                database.beginTransaction();
                // The WHERE text from toString picks the rows to delete. An empty text adds no
                // WHERE, so every row is deleted. The result is the number of rows deleted.
                int count = database.delete(statement.getTableName(), statement.toString(), null);
                queryResult.setResult(count);

                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            queryResult.setError(e.getMessage());

        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }

        return queryResult;
    }

    private QueryResult execRaw(SqlStatement statement) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        QueryResult queryResult = new QueryResult();

        try {
            if (database != null) {
                database.beginTransaction();
                // Because the text is CREATE TABLE IF NOT EXISTS, an existing table is kept and
                // the result is still 0.
                database.execSQL(statement.toString());
                queryResult.setResult(0);
                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            queryResult.setError(e.getMessage());

        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }

        return queryResult;
    }

    private QueryResult dropTable(SqlStatement statement) {
        SQLiteDatabase database = openHelper.getWritableDatabase();
        QueryResult queryResult = new QueryResult();

        try {
            if (database != null) {
                database.beginTransaction();
                // Runs inside a transaction like the other writes, so a failure rolls back and
                // leaves the table in place.
                database.execSQL("DROP TABLE IF EXISTS " + statement.getTableName());
                queryResult.setResult(0);
                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            queryResult.setError(e.getMessage());

        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }

        return queryResult;
    }

    /**
     * Called from the helper's onCreate, which executes each statement's toString. A null or empty
     * list makes creation throw.
     */
    public abstract List<SqlStatement> getTables();

    /**
     * Called from the helper's onUpgrade with the database already open in the helper's upgrade
     * transaction. Statements should go through executeOn with this db, not execute, which would
     * reopen the database through the helper.
     */
    public abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    private DatabaseManager() {
    }

}
