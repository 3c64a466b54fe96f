/*
 * Builds a settings screen that shows the logged-in user's name, account and avatar, and wires
 * each row to an action: opening other activities, choosing the body font size, turning image
 * downloads off, clearing the image disk cache and checking for updates. onCreateView inflates the
 * layout, fills it from GetMyUserInfo and attaches every listener, keeping the root view in
 * mContextView so onResume and the dialogs can look views up later. Several rows also log a
 * TYPE_USER_SET event through OperateServer when tapped. The avatar is loaded through the shared
 * ImageLoader, and loadTouXiang picks its URL from the "config" preferences that getIconName
 * updates after a background HTTP request.
 */
package com.drarivel.zwtzflib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ngn.view.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pwp.constant.AppConstants;
import com.drarivel.operate.DataHelper;
import com.drarivel.operate.OperateServer;
import com.drarivel.operate.OperateValue;
import com.drarivel.util.HttpRequestUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends Fragment
{
    private static final int DIALOG = 1;

    /**
     * Taken from the container in onCreateView, so it stays null until the view has been created,
     * which onStart checks.
     */
    public Context ctx;

    /**
     * Set to this in onCreateView, giving static access to the instance whose view was created
     * last.
     */
    public static SettingFragment context = null;
    private RelativeLayout regionSelectLayout;
    Context mContext;
    View mContextView;
    /**
     * Injected through setPreference and read only by the version label's click handler, so it
     * must be set before that label is tapped.
     */
    private XHPreferences preferences;

    /**
     * ImageLoader.getInstance() returns one process-wide loader, so the stop and resume calls
     * below pause or restart loading for every user of that loader, not just this screen.
     */
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    DisplayImageOptions mOptions = null;
    /**
     * Avatar view, found in onCreateView and reused by loadTouXiang and onResume.
     */
    ImageCircleView touXiang;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Log.e("SettinFragment", "attach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e("SettinFragment", "stop");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = this;
        // The ORMLite helper lives in a static field on MyApp, so it is requested only once even
        // if this view is created again.
        if (MyApp.mHelper == null)
        {
            MyApp.mHelper = OpenHelperManager.getHelper(getActivity(), DataHelper.class);
        }

        // Shows a stub while loading, falls back to the default header for an empty URI or a
        // failed load, caches in memory and on disk, and draws the result as a circle.
        mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.touxiangupdate_touxiang_imgv_sel).showImageForEmptyUri(R.drawable.qiyekehuduan_header_myinfo) // 设置图片在下载期间显示的图片

        .showImageOnFail(R.drawable.qiyekehuduan_header_myinfo) // 设置图片加载/解码过程中错误时候显示的图片
        .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
        .displayer(new CircleBitmapDisplayer())
                .cacheInMemory().cacheOnDisc().build();
        View contextView = inflater.inflate(R.layout.acitivity_setting, container, false);
        // container must be non-null here or this throws; mContext and ctx then refer to the same
        // context for the rest of the class.
        ctx = container.getContext();
        mContext = ctx;
        mContextView = contextView;
        final TextView phonenum = (TextView) contextView.findViewById(R.id.phonenum);
        final GetMyUserInfo userinfo = new GetMyUserInfo(ctx);
        // Logged-in users see "name:account"; otherwise the label becomes the login prompt, and
        // onResume repeats this check each time the screen returns.
        if (userinfo.isLogined())
        {
            String mycount = userinfo.getAcount();
            String myname = userinfo.getMyName();
            phonenum.setText(myname + ":" + mycount);
        }
        else
        {
            phonenum.setText("立即登录");
        }

        final TextView aboutinfoid = (TextView) contextView.findViewById(R.id.aboutinfoid);
        String str = userinfo.getVersionString();
        // The label reads the version string from GetMyUserInfo; tapping it sets the
        // first-activity flag on the injected preferences.
        aboutinfoid.setText("版本号:" + str);
        aboutinfoid.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                preferences.setFirstActivity(true);
            }
        });

        final TextView zhengwenzitiid = (TextView) contextView.findViewById(R.id.zhengwenzitiid);
        zhengwenzitiid.setText(userinfo.getCurFontName());
        final CheckBox downimageid = (CheckBox) contextView.findViewById(R.id.downimageid);
        // The box is checked before any listener is attached, so restoring the stored value does
        // not trigger a write back; the loader is then paused or resumed to match the stored flag.
        downimageid.setChecked(userinfo.getNotDownImg() == 1);
        if (userinfo.getNotDownImg() == 1)
        {
            mImageLoader.stop();
        }
        else
        {
            mImageLoader.resume();
        }
        // Stores 1 for "don't download images" and 0 otherwise through GetMyUserInfo, and pauses
        // or resumes the loader at once.
        downimageid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    userinfo.setNotDownImg(1);
                    Log.e("SettingFragment", "mImageLoader.stop()");
                    mImageLoader.stop();
                }
                else
                {
                    userinfo.setNotDownImg(0);
                    Log.e("SettingFragment", "mImageLoader.resume()");
                    mImageLoader.resume();
                }
            }
        });

        final TextView cleanbuff = (TextView) contextView.findViewById(R.id.cleanbuff);
        // Starts with a fixed size text; the delete dialog changes it to "0M" after clearing the
        // disk cache.
        cleanbuff.setText("2M");
        touXiang = (ImageCircleView) contextView.findViewById(R.id.setting_fragment_touxiang_imgv);
        // The avatar is only fetched when logged in; otherwise the view keeps its layout image
        // until onResume sets the default header.
        if (userinfo.isLogined())
        {
            loadTouXiang();
        }
        // A logged-in tap opens TouXiangUpdateActivity with the name and account as the "name" and
        // "phonenumber" extras; a logged-out tap shows the login prompt dialog instead.
        touXiang.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userinfo.isLogined())
                {
                    String mycount = userinfo.getAcount();
                    String myname = userinfo.getMyName();
                    Intent intent = new Intent(ctx, TouXiangUpdateActivity.class);
                    intent.putExtra("name", myname);
                    intent.putExtra("phonenumber", mycount);
                    startActivity(intent);
                }
                else
                {
                    showLoginDialog();
                }
            }
        });
        // Opens LoginActivity whatever the login state is.
        phonenum.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ctx, LoginActivity.class);
                startActivity(i);
            }
        });
        RelativeLayout search = (RelativeLayout) contextView.findViewById(R.id.layout_serach);
        search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent in = new Intent(ctx, SearchNewsActivity.class);
                // The search type is passed as a string, so SearchNewsActivity receives the
                // constant's decimal text rather than an int extra.
                in.putExtra("type", String.valueOf(AppConstants.SEARCH_NEWS));
                startActivity(in);
            }
        });
        RelativeLayout wodepinglun = (RelativeLayout) contextView.findViewById(R.id.wodepinglun);
        wodepinglun.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ctx, WoDePingLun.class);
                startActivity(i);
            }
        });
        RelativeLayout feedback = (RelativeLayout) contextView.findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ctx, FeedBackActivity.class);
                startActivity(i);
            }
        });
        RelativeLayout wodeshoucang = (RelativeLayout) contextView.findViewById(R.id.wodeshoucang);
        wodeshoucang.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent in = new Intent(ctx, WoDeShouCang.class);
                startActivity(in);
            }
        });

        RelativeLayout zhengwenziti = (RelativeLayout) contextView.findViewById(R.id.zhengwenziti);
        zhengwenziti.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The font event is logged before the dialog opens, so it is recorded even if the
                // user cancels.
                OperateServer.insertData(OperateValue.TYPE_USER_SET, OperateValue.SUBTYPE_USER_SET_SETFONT, "", 0, 0);
                showSingleChoiceDlg();
            }
        });
        LinearLayout imgdown = (LinearLayout) contextView.findViewById(R.id.imgdown);
        imgdown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OperateServer.insertData(OperateValue.TYPE_USER_SET, OperateValue.SUBTYPE_USER_SET_LOADPIC, "", 0, 0);
            }
        });
        // downimageid and check are the same CheckBox; this handler stores the flag through MyApp
        // as the string "1" or "0" and pauses or resumes the loader.
        CheckBox check = (CheckBox) contextView.findViewById(R.id.downimageid);
        check.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }
        });
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    MyApp.getInstance().setNotDownImg("1");
                    mImageLoader.stop();
                }
                else
                {
                    MyApp.getInstance().setNotDownImg("0");
                    mImageLoader.resume();
                }
            }
        });

        RelativeLayout cleaner = (RelativeLayout) contextView.findViewById(R.id.clean);
        cleaner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // show() does not block, so the clear event is logged as soon as the dialog
                // appears, whether or not the user later confirms.
                showDeleteDialog();
                OperateServer.insertData(OperateValue.TYPE_USER_SET, OperateValue.SUBTYPE_USER_SET_CLEAR, "", 0, 0);
            }
        });
        RelativeLayout update = (RelativeLayout) contextView.findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The update check runs first; the event is logged right after, independent of its
                // result.
                checkUpdate(ctx);

                OperateServer.insertData(OperateValue.TYPE_USER_SET, OperateValue.SUBTYPE_USER_SET_UPDATE, "", 0, 0);
            }
        });
        RelativeLayout about = (RelativeLayout) contextView.findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        }

        );
        RelativeLayout instruct = (RelativeLayout) contextView.findViewById(R.id.instructions);
        instruct.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The page address is the chat base URL plus "instruction.htm?appid=0"; a base of
                // B gives the extra B + "instruction.htm?appid=0".
                Intent intent = new Intent(ctx, WebViewActivity.class);
                GetXmlFromLocalOrSvr xml = new GetXmlFromLocalOrSvr(mContext);
                String url = xml.getChatUrl();
                intent.putExtra("instructurl", url + "instruction.htm?appid=0");
                startActivity(intent);
            }
        });

        // The same view was stored in mContextView above, which later lookups depend on.
        return contextView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.e("SettingFragment", "onStart");
        // A null ctx means onCreateView has not run for this instance yet, and onCreate is run
        // again with the fragment arguments.
        if (ctx == null)
        {
            onCreate(getArguments());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.e("SettinFragment", "resume");
        // Reads the login state afresh on each resume, so a login, logout or new avatar made in
        // another activity shows up here; mContextView must already be set by onCreateView.
        TextView phonenum = (TextView) mContextView.findViewById(R.id.phonenum);
        GetMyUserInfo userinfo = new GetMyUserInfo(mContext);
        if (userinfo.isLogined())
        {
            loadTouXiang();
            String mycount = userinfo.getAcount();
            String myname = userinfo.getMyName();
            phonenum.setText(myname + ":" + mycount);
        }
        else
        {
            phonenum.setText("立即登录");
            // When logged out, the avatar is reset to the default header drawable so a previous
            // user's image does not remain.
            touXiang.setImageDrawable(getResources().getDrawable(R.drawable.qiyekehuduan_header_myinfo));
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Asks for confirmation before clearing; only the positive button clears the ImageLoader disk
     * cache and sets the size label to "0M", while cancel just closes the dialog.
     */
    public void showDeleteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("缓存删除确认");
        builder.setMessage("您确认要删除当前缓存?");
        builder.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mImageLoader.clearDiscCache();
                // The label is looked up through mContextView because this runs later from the
                // dialog, outside onCreateView's local variables.
                TextView clean = (TextView) mContextView.findViewById(R.id.cleanbuff);
                clean.setText("0M");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Lets the user pick one of four body font sizes, ordered from largest to smallest.
     */
    public void showSingleChoiceDlg()
    {
        String[] font = new String[]
        { "特大号字", "大号字", "中号字", "小号字" };
        final GetMyUserInfo userinfo = new GetMyUserInfo(mContext);

        // The stored font index pre-selects the row, so it is expected to lie between 0 and 3 to
        // match the four labels.
        new AlertDialog.Builder(mContext).setTitle("正文字体").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(font, userinfo.getCurFontIndex(), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e("SettingFragment", "setSingleChiceDlg which=" + which);
                // which is the tapped row's index; choosing "中号字" stores 2, and the label then
                // shows the name GetMyUserInfo gives for that index.
                userinfo.setCurFontIndex(which);
                TextView zhengwenzitiid = (TextView) mContextView.findViewById(R.id.zhengwenzitiid);
                zhengwenzitiid.setText(userinfo.getCurFontName());

                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Shows the same four labels as checkboxes with nothing preselected; no choice is read or
     * stored, and both buttons just close the dialog.
     */
    public void showMultiChoiceDlg()
    {

        String[] font = new String[]
        { "特大号字", "大号字", "中号字", "小号字" };
        new AlertDialog.Builder(mContext).setTitle("正文字体").setMultiChoiceItems(font, null, null).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

            }
        }).show();

    }

    /**
     * Each call builds a new UpdateManager for the given context and lets it decide whether to
     * show an update prompt.
     */
    public void checkUpdate(Context ctx)
    {
        UpdateManager manager = new UpdateManager(ctx);

        manager.checkUpdateTip();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        Log.e("SettingFragment", "onHiddenChanged hidden=" + hidden);

    }

    /**
     * Supplies the preferences used by the version label's click handler.
     */
    public void setPreference(XHPreferences preferences)
    {
        this.preferences = preferences;
    }

    /**
     * The positive button opens LoginActivity; the negative button's handler is empty, and the
     * dialog closes through the standard AlertDialog button behaviour.
     */
    public void showLoginDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle("请登录后使用").setMessage("您还没有登录，请登录后使用").setPositiveButton("去登录", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent i = new Intent(ctx, LoginActivity.class);
                startActivity(i);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).create();
        dialog.show();
    }
    /**
     * Shared by every call: holds the last fetched response body, or null until a fetch has
     * completed.
     */
    static String iconName;

    // Starts a background fetch of the icon name and returns the last known value, or "1" if none
    public static synchronized String getIconName(final String phoneNum)
    {
        // The request runs on a new thread each call, so several calls can overlap and the last
        // one to finish sets iconName.
        new Thread()
        {
            public void run()
            {
                super.run();
                GetXmlFromLocalOrSvr xml = new GetXmlFromLocalOrSvr(MyApp.singleton);
                String baseUrl = xml.getChatUrl();
                // The endpoint is the chat base URL plus "getIconName.php", with the phone number
                // sent as the "phoneNum" query parameter.
                String url = baseUrl + "getIconName.php";
                Map<String, String> map = new HashMap<String, String>();
                map.put("phoneNum", phoneNum);
                
                try
                {
                    HttpURLConnection con = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, map, null);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    try
                    {
                        // Reads the body in chunks of up to 1024 bytes until read returns -1,
                        // collecting them in memory; disconnect runs in the finally block whether
                        // or not reading fails.
                        while (true)
                        {
                            int length = con.getInputStream().read(data);
                            if (length == -1)
                            {
                                break;
                            }
                            outputStream.write(data, 0, length);
                        }
                    } 
                    catch (IOException e)
                    {  
                        e.printStackTrace();
                        return;
                    }
                    finally
                    {
                        con.disconnect();
                    }
                    // A read error above ends the fetch, so no partial response is kept as the
                    // icon name. The bytes are decoded with the platform default charset.
                    iconName=null;
                    iconName = new String(outputStream.toByteArray());
                    // Only a result for the logged-in account is saved, as "myIconName" together
                    // with "isUpload" set to true, which makes loadTouXiang build the icon URL
                    // from that name next time.
                    if (phoneNum.equals(new GetMyUserInfo(MyApp.singleton).getAcount()))
                    {
                        SharedPreferences sp = MyApp.singleton.getSharedPreferences("config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit(); 
                        edit.putString("myIconName", iconName);
                        edit.putBoolean("isUpload", true);
                        edit.commit();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            };
        }.start();
        // On a first call iconName is still null, so "1" is returned while the thread runs; once a
        // fetch has stored a body of "x", the next call returns "x", and an empty body also yields
        // "1".
        String result;
        if (iconName != null && !iconName.equals(""))
        {
            Log.i("ResponseMessag", iconName);
            result = iconName;
        }
        else
        {
            result = "1";
        }
        return result;
    }
    /**
     * Loaded lazily from the "config" file in loadTouXiang, the same file getIconName writes.
     */
    SharedPreferences sp;
    String urlPath = null;

    @SuppressWarnings("deprecation")
	void loadTouXiang()
    {
        // Does nothing when logged out; callers rely on onResume to show the default header in
        // that case.
        if (new GetMyUserInfo(mContext).isLogined())
        {
            if (sp == null)
            {
                sp = MyApp.singleton.getSharedPreferences("config", Context.MODE_PRIVATE);
            }
            String url;
            // If getIconName has saved an icon name for this account, the URL is built from the
            // account and that name ("1" if none is stored); otherwise the account's default head
            // URL is used.
            if (sp.getBoolean("isUpload", false))
            {
                String iconname = sp.getString("myIconName", "1");
                sp.edit().putBoolean("isUpload", false);
                url = new GetXmlFromLocalOrSvr(mContext).getUserIconUrl(new GetMyUserInfo(mContext).getAcount(), iconname);

            }
            else
            {
                url = new GetXmlFromLocalOrSvr(mContext).getUserHeadUrl(new GetMyUserInfo(mContext).getAcount());
            }
            Log.i("setFragmentLodicon", "start");
            if (mImageLoader == null)
            {
                mImageLoader = ImageLoader.getInstance();
            }
            // With mOptions, an empty URL or a failed download shows the default header image, and
            // the result is drawn as a circle.
            mImageLoader.displayImage(url, touXiang, mOptions);
        }
    }
    String touXiangFilePath = null;
}
