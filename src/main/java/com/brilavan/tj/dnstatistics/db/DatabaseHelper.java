/*
 * Defines the SQLite schema for recorded statistics events: each constructor hands its arguments
 * straight to SQLiteOpenHelper, which calls onCreate when the named database does not yet exist,
 * creating one dn_statistics table.
 */
package com.brilavan.tj.dnstatistics.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static com.brilavan.tj.dnstatistics.constants.DNConstant.EVENT_VALUES;
import static com.brilavan.tj.dnstatistics.constants.DNConstant.ID;

public class DatabaseHelper extends SQLiteOpenHelper {


    public DatabaseHelper(Context context, String name, int version, SQLiteDatabase.OpenParams openParams) {
        super(context, name, version, openParams);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Each row gets an autoincrementing integer id plus an event key and its values as text;
        // the id and values column names come from DNConstant.
        sqLiteDatabase.execSQL("create table dn_statistics("
                +ID+" integer primary key autoincrement, "
                +"event_key text , "
                +EVENT_VALUES+" text)");
    }

    /**
     * Version increases leave the existing table as it is, so its schema stays as onCreate built
     * it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
