/*
 * Opens the app's SQLite database through OrmLite at schema version 1; onCreate runs only when the
 * file is first made and builds the operate table.
 */
package com.drarivel.operate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

// The app's database: the table of usage records.
public class DataHelper extends OrmLiteSqliteOpenHelper
{
    public DataHelper(Context context)
    {
        super(context, "zwtzflib.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // AUTOINCREMENT ids follow insertion order, which the test relies on when it reads rows
        // ORDER BY id.
        database.execSQL("CREATE TABLE operate (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, subtype INTEGER, content TEXT, value1 INTEGER, value2 INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
    }
}
