/*
 * Adapts SQLiteOpenHelper to a DatabaseManager: when the file is first created it runs each create
 * statement from getTables, and when the version rises it hands the open database to
 * upgradeTables.
 */
package com.pridalio.android.iap.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

class DatabaseOpenHelper extends SQLiteOpenHelper {

    private DatabaseManager manager;

    /**
     * @param context   Context
     * @param dbName    Database name
     * @param dbVersion Database version
     * @param manager   DatabaseManager that supplies the tables and upgrade logic
     */
    DatabaseOpenHelper(Context context, String dbName, int dbVersion, DatabaseManager manager) {
        // A null factory gives default cursors; SQLiteOpenHelper rejects a dbVersion below 1.
        super(context, dbName, null, dbVersion);
        this.manager = manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        List<SqlStatement> createTables = manager.getTables();

        // Throwing inside onCreate aborts creation, so the database is not recorded at the new
        // version without its tables.
        if (createTables == null) {
            throw new RuntimeException("There are no tables to create.");
        }
        if (createTables.size() == 0) {
            throw new RuntimeException("The table size to be created is zero.");
        }

        for (SqlStatement table : createTables) {
            db.execSQL(table.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        manager.upgradeTables(db, oldVersion, newVersion);
    }

}
