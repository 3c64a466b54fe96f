/*
 * Hosts SettingFragment and hands it a fresh XHPreferences each time the activity is created.
 */
package com.drarivel.zwtzflib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

// The launcher: shows the settings page.
public class MainActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SettingFragment fragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.setting_container);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only on the first creation; adding one every time would stack two pages.
        if (fragment == null)
        {
            fragment = new SettingFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.setting_container, fragment).commit();
        }
        fragment.setPreference(new XHPreferences(this));
    }
}
