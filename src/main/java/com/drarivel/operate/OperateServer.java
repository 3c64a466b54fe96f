/*
 * Appends one operate row per call, with time set to System.currentTimeMillis(); MyApp.mHelper
 * must be set first, since it is dereferenced without a check.
 */
package com.drarivel.operate;

import com.drarivel.zwtzflib.MyApp;

// Records usage events in the database of MyApp.mHelper.
public class OperateServer
{
    public static void insertData(int type, int subType, String content, int value1, int value2)
    {
        MyApp.mHelper.getWritableDatabase().execSQL("INSERT INTO operate (type, subtype, content, value1, value2, time) VALUES (?, ?, ?, ?, ?, ?)", new Object[]
        { type, subType, content, value1, value2, System.currentTimeMillis() });
    }
}
