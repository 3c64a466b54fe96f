/*
 * Reads and writes the signed-in account, its display name, the font index and the no-images flag
 * in the "userinfo" preferences file, and reads the installed version name. Every setter uses
 * commit(), which writes synchronously, so a GetMyUserInfo made right afterwards anywhere in the
 * app sees the new value.
 */
package com.drarivel.zwtzflib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class GetMyUserInfo
{
    // The same names, in the same order, as the font dialog of SettingFragment.
    private static final String[] FONT_NAMES =
    { "特大号字", "大号字", "中号字", "小号字" };

    private Context mContext;
    private SharedPreferences sp;

    public GetMyUserInfo(Context context)
    {
        mContext = context;
        sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    public boolean isLogined()
    {
        // An account of "" is the logged-out state; LoginActivity never stores an empty account.
        return !getAcount().equals("");
    }

    public String getAcount()
    {
        return sp.getString("acount", "");
    }

    public String getMyName()
    {
        return sp.getString("myname", "");
    }

    public void setLogin(String acount, String myname)
    {
        sp.edit().putString("acount", acount).putString("myname", myname).commit();
    }

    public String getVersionString()
    {
        try
        {
            // Callers get "" rather than an exception when the package lookup fails.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("GetMyUserInfo", "no package info", e);
            return "";
        }
    }

    // The index into the font names; 2 (中号字) until one is chosen.
    public int getCurFontIndex()
    {
        return sp.getInt("curFontIndex", 2);
    }

    public void setCurFontIndex(int index)
    {
        sp.edit().putInt("curFontIndex", index).commit();
    }

    public String getCurFontName()
    {
        // Only 0 to 3 are valid; a stored index outside that range throws
        // ArrayIndexOutOfBoundsException here.
        return FONT_NAMES[getCurFontIndex()];
    }

    // 1 when images are not to be downloaded, else 0.
    public int getNotDownImg()
    {
        return sp.getInt("notDownImg", 0);
    }

    public void setNotDownImg(int notDownImg)
    {
        sp.edit().putInt("notDownImg", notDownImg).commit();
    }
}
