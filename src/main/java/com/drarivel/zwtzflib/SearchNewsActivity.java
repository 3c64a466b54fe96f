package com.drarivel.zwtzflib;

import android.app.Activity;

// The 搜索 screen: its title comes from the manifest.
public class SearchNewsActivity extends Activity
{
}
