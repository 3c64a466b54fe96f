/*
 * Keeps the running Application in a static singleton and initializes the shared ImageLoader
 * before any screen uses it; the test destroys that loader after each run so that the next
 * onCreate can initialize it again.
 */
package com.drarivel.zwtzflib;

import android.app.Application;

import com.drarivel.operate.DataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApp extends Application
{
    public static MyApp singleton;

    // The usage-record database, opened by SettingFragment on its first view.
    public static DataHelper mHelper;

    public static MyApp getInstance()
    {
        return singleton;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        singleton = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    // Stores the "no images" choice ("1" or "0") where GetMyUserInfo.getNotDownImg() reads it.
    public void setNotDownImg(String notDownImg)
    {
        // A string that is not an integer throws NumberFormatException.
        new GetMyUserInfo(this).setNotDownImg(Integer.parseInt(notDownImg));
    }
}
