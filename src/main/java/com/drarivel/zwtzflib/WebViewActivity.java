/*
 * Loads the "instructurl" extra in a full-screen WebView; the test expects the instructions row to
 * pass the chat URL plus instruction.htm?appid=0.
 */
package com.drarivel.zwtzflib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// Shows the page of the "instructurl" extra.
public class WebViewActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("instructurl"));
    }
}
