/*
 * checkUpdateTip runs the check on a new thread: it fetches update.xml, parses it with
 * GetXmlFromLocalOrSvr.readTags, and compares its versionCode with the installed one. The outcome
 * goes back to the main thread through mHandler, because toasts and dialogs must be shown there.
 * showResult then shows either a toast or a dialog whose OK button opens the served URL.
 */
package com.drarivel.zwtzflib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.drarivel.util.HttpRequestUtil;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;
import java.util.Map;

// Asks the server for the newest version (update.xml under the chat URL) and prompts for a newer one.
public class UpdateManager
{
    private Context mContext;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context)
    {
        mContext = context;
    }

    public void checkUpdateTip()
    {
        new Thread()
        {
            @SuppressWarnings("deprecation")
            public void run()
            {
                try
                {
                    String url = new GetXmlFromLocalOrSvr(mContext).getChatUrl() + "update.xml";
                    HttpURLConnection con = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                    final Map<String, String> update;
                    try
                    {
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(con.getInputStream(), "UTF-8");
                        update = GetXmlFromLocalOrSvr.readTags(parser);
                    }
                    finally
                    {
                        // Disconnects even when reading or parsing throws, before the exception
                        // reaches the outer catch.
                        con.disconnect();
                    }
                    // A served versionCode of 2 against an installed 1 gives true, and equal codes
                    // give false; a missing versionCode tag makes parseInt throw, which lands in
                    // the catch below.
                    final boolean newer = Integer.parseInt(update.get("versionCode")) > mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            showResult(newer, update.get("url"));
                        }
                    });
                }
                catch (Exception e)
                {
                    // Any failure, including no connection, bad XML or a missing tag, ends here
                    // with one failure toast and no dialog.
                    Log.e("UpdateManager", "update check failed", e);
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    private void showResult(boolean newer, final String apkUrl)
    {
        if (!newer)
        {
            Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage("发现新版本，是否下载更新?").setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // ACTION_VIEW on the served URL hands the download to whatever app handles it; a
                // null URL makes Uri.parse throw.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
            }
        }).setNegativeButton(R.string.dlg_cancel, null).show();
    }
}
