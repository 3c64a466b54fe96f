/*
 * Writes flags to the "xhpreferences" file with synchronous commit(); the test reads the first-run
 * flag back under its raw key.
 */
package com.drarivel.zwtzflib;

import android.content.Context;
import android.content.SharedPreferences;

public class XHPreferences
{
    private SharedPreferences sp;

    public XHPreferences(Context context)
    {
        sp = context.getSharedPreferences("xhpreferences", Context.MODE_PRIVATE);
    }

    // Records whether the app is to be treated as run for the first time.
    public void setFirstActivity(boolean firstActivity)
    {
        sp.edit().putBoolean("fristativity", firstActivity).commit();
    }
}
