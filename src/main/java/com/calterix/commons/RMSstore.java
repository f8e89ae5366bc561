package com.calterix.commons;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * Wraps one SQLiteDatabase in the app's private "database" directory. Every operation is a no-op
 * while db is null. A write that fails is logged and thrown on to the caller.
 */
public class RMSstore {
    private SQLiteDatabase db = null;
    private String dbPath = null;

    public void openOrCreateDatabase(String name, Context context) {
        try {
            dbPath = context.getDir("database", Context.MODE_PRIVATE)
                    .getPath();
            // The database is not reopened if one is already open, even when a different name is
            // passed.
            if (db == null)
                db = SQLiteDatabase.openOrCreateDatabase(dbPath + "/" + name,
                        null);
        } catch (Exception e) {
            // On failure, this retries the whole open once, only when it has just created the
            // missing directory.
            if (new File(dbPath + "/").mkdirs())
                this.openOrCreateDatabase(name, context);
        }
    }

    public void closeDatabase() {
        try {
            if (db != null) {
                db.close();
                // db is cleared so a later openOrCreateDatabase opens a fresh handle.
                db = null;
            }
        } catch (Exception e) {
            Log.i("Close", e.toString());
        }
    }

    public void createTable(String query) {
        try {
            if (db != null)
                db.execSQL(query);
        } catch (Exception e) {
            Log.i("Create Table", e.toString());
            throw e;
        }
    }

    public void executeQuery(String query) {
        try {
            if (db != null)
                db.execSQL(query);
        } catch (Exception e) {
            Log.i("Exe Query", e.toString());
            throw e;
        }
    }

    public Cursor rawQuery(String query) {
        try {
            if (db != null)
                return db.rawQuery(query, null);

        } catch (Exception e) {
            Log.i("raw Query", e.toString());
        }

        // The result is null when no database is open or the query throws. The caller closes any
        // returned Cursor.
        return null;
    }

    public void executeDelete(String tableName, String whereClause) {
        try {
            if (db != null)
                db.delete(tableName, whereClause, null);

        } catch (Exception e) {
            Log.i("Delete Query", e.toString());
            throw e;
        }
    }
}
