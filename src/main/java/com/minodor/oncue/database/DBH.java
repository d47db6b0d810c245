/*
 * Opens the "oncue_database" file through SQLiteOpenHelper and creates both tables from DBC on
 * first open. A version change in either direction drops both tables and recreates them empty, so
 * all stored presentations and cards are lost.
 */
package com.minodor.oncue.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBH extends SQLiteOpenHelper {

    /**
     * Raising this value triggers onUpgrade, which deletes all saved data.
     */
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "oncue_database";

    public DBH(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBC.CREATE_SLIDES_TABLE);
        db.execSQL(DBC.CREATE_PRESENTATIONS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DBC.TABLE_CARDS);
        db.execSQL("DROP TABLE IF EXISTS " + DBC.PRESENTATIONS_TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DBC.TABLE_CARDS);
        db.execSQL("DROP TABLE IF EXISTS " + DBC.PRESENTATIONS_TABLE);
        onCreate(db);
    }
}
