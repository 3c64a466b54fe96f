package com.drarivel.zwtzflib;

import android.app.Activity;

// The 我的评论 screen: its title comes from the manifest.
public class WoDePingLun extends Activity
{
}
