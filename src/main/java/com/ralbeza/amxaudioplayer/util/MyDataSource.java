/*
 * Class holding package-private SQLiteDatabase and DBHelper fields, with no methods.
 */
package com.ralbeza.amxaudioplayer.util;

import android.database.sqlite.SQLiteDatabase;

public class MyDataSource {
    SQLiteDatabase db;
    DBHelper helper;
}
