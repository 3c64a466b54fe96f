package com.drarivel.zwtzflib;

import android.app.Activity;

// The 我的收藏 screen: its title comes from the manifest.
public class WoDeShouCang extends Activity
{
}
