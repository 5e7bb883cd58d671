/*
 * Wraps a bundled SQLite file through an inner SQLiteOpenHelper and reads rows from one table.
 * openDB must run first, because isDBOpen, getPrasanje and prasanjaSize all use the database field
 * that it sets. closeDB closes through the helper. getPrasanje picks one random row for a given
 * nivo and maps it into a Prasanje.
 */
package com.raltenor.makedonija.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltenor.makedonija.objets.Prasanje;

public class DatabaseHelper {

    private static final int DATABASE_VERSION = 1 ;
    private static final String DATABASE_NAME = "db.sqlite";
    private static final String PRASANJA = "prasanja";
    private final Context context;

    private DbHelper helper;
    private SQLiteDatabase database;

    public DatabaseHelper(Context c)
    {
        context = c;
    }

    public boolean isDBOpen(){

      // If openDB was never called, database is still null and this throws NullPointerException.
      return database.isOpen();

    }

    private class DbHelper extends SQLiteOpenHelper
    {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs when the stored version is older than DATABASE_VERSION; onCreate adds nothing
            // back.
            db.execSQL("DROP TABLE IF EXISTS " + PRASANJA);
            onCreate(db);
        }
    }

    //---opens the database---
    public DatabaseHelper openDB() {
        helper = new DbHelper(context);
        // Opens the file, creating it if absent, so each later query runs on this handle.
        this.database = helper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void closeDB() {
        helper.close();
    }



    public Prasanje getPrasanje(int nivo)
    {
        Prasanje prasanje = null;
        // ORDER BY RANDOM() with LIMIT 1 yields one random row at that nivo, or none.
        String query = "SELECT * FROM "+ PRASANJA+" WHERE nivo ="+nivo+" Order BY RANDOM() LIMIT 1;";
        Cursor cursor =    database.rawQuery(query, null);
        // With no matching row, prasanje stays null and null is returned.
        if (cursor != null && cursor.moveToFirst()) {
            // Columns are read by position (0 nivo, 1 text, 2 to 5 options, 6 tocno), so the
            // table's column order must match.
            int mNivo = cursor.getInt(0);
            int tocno = cursor.getInt(6);

            String prasanje1 =    cursor.getString(1);
            String o1 =    cursor.getString(2);
            String o2 =    cursor.getString(3);
            String o3 =    cursor.getString(4);
            String o4 =    cursor.getString(5);

            prasanje = new Prasanje(prasanje1,o1,o2,o3,o4,tocno,mNivo);
        }
        cursor.close();
         return prasanje;
    }

    public  int prasanjaSize()
    {
        String query = "SELECT * FROM "+ PRASANJA;
        Cursor cursor =    database.rawQuery(query, null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }

}
