/*
 * Takes an account and a name from two fields. When the trimmed account is not empty, it stores
 * both through GetMyUserInfo.setLogin and finishes, returning to the settings page, which shows
 * them when resumed.
 */
package com.drarivel.zwtzflib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Stand-in for the app's sign-in, whose server can't be had here: the account (the phone number)
 * and the name typed in are recorded as they are, with no password and no server.
 */
public class LoginActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText account = (EditText) findViewById(R.id.login_account);
        final EditText name = (EditText) findViewById(R.id.login_name);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String acount = account.getText().toString().trim();
                // An empty account would read as logged out in GetMyUserInfo.isLogined, so it is
                // refused with a toast and the screen stays open; the name may be empty.
                if (acount.equals(""))
                {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                new GetMyUserInfo(LoginActivity.this).setLogin(acount, name.getText().toString().trim());
                finish();
            }
        });
    }
}
