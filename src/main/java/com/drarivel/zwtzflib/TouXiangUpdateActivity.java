/*
 * Shows the "name" and "phonenumber" extras joined by a colon as its only view; a missing extra
 * appears as the text null.
 */
package com.drarivel.zwtzflib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

// The avatar screen: shows whose avatar it is.
public class TouXiangUpdateActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("name") + ":" + getIntent().getStringExtra("phonenumber"));
        setContentView(text);
    }
}
