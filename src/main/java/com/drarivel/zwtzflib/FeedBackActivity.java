package com.drarivel.zwtzflib;

import android.app.Activity;

// The 意见反馈 screen: its title comes from the manifest.
public class FeedBackActivity extends Activity
{
}
