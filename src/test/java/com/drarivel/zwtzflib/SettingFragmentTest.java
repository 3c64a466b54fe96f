/*
 * Drives the settings page inside MainActivity under Robolectric and checks each row's effect on
 * preferences, the operate table, started intents and dialogs. Helpers start the activity, flush
 * the paused main looper after clicks, and poll for work done on background threads. The network
 * tests launch stubs/server.py at the config's chat URL. tearDown resets shared singletons so that
 * each test opens them afresh.
 */
package com.drarivel.zwtzflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.operate.OperateValue;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest
{
    /**
     * Set by start(); every helper that looks up views or intents needs start() to have run first.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown()
    {
        // MyApp.onCreate initializes this process-wide loader in every test, so it is destroyed
        // here to let the next initialization take effect.
        ImageLoader.getInstance().destroy();
        // Releases the OrmLite helper and clears MyApp.mHelper so that the next test's page opens
        // its database again.
        OpenHelperManager.releaseHelper();
        MyApp.mHelper = null;
    }

    private void start()
    {
        // setup() runs create, start and resume; idle then runs whatever the page posted while
        // starting.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private static void idle()
    {
        // Robolectric's paused main looper runs posted tasks only when idled, so clicks and
        // background results take effect only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException
    {
        // Polls up to 200 times, 50 ms apart (about ten seconds), idling each round so that
        // results UpdateManager posts can run; the final assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int id)
    {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private void click(int id)
    {
        controller.get().findViewById(id).performClick();
        idle();
    }

    private Intent nextStarted()
    {
        // Each call removes the intent it returns, so consecutive calls step through the started
        // activities and give null when none is left.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private String startedClass()
    {
        return nextStarted().getComponent().getClassName();
    }

    private static AlertDialog latestDialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // A dialog hands a button's click on through the main looper.
    private static void clickButton(int which)
    {
        latestDialog().getButton(which).performClick();
        idle();
    }

    private static Context app()
    {
        return RuntimeEnvironment.getApplication();
    }

    private static String chatUrl()
    {
        // Read from the same bundled config the app uses, so the expected URLs follow whatever the
        // config holds.
        return new GetXmlFromLocalOrSvr(app()).getChatUrl();
    }

    private static void login()
    {
        // Called before start() so that the page reads a logged-in state.
        new GetMyUserInfo(app()).setLogin("13800000000", "张三");
    }

    private String avatarUri()
    {
        // Returns the loader's memory-cache key for the avatar view, which is the URI followed by
        // a size suffix, so the tests compare with startsWith.
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) controller.get().findViewById(R.id.setting_fragment_touxiang_imgv));
    }

    // Starts stubs/server.py on the config's address and waits until it answers.
    private static Process startServer() throws Exception
    {
        Process server = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
        URL url = new URL(chatUrl());
        // Ready means a plain TCP connection to the chat URL's host and port succeeds.
        await(() ->
        {
            try (Socket socket = new Socket(url.getHost(), url.getPort()))
            {
                return true;
            }
            catch (IOException e)
            {
                return false;
            }
        });
        return server;
    }

    @Test
    public void launcherShowsSettingsPage()
    {
        start();
        // With fresh preferences the page shows the logged-out label, the installed version, the
        // default font index 2 and an unchecked no-images box.
        assertEquals("立即登录", text(R.id.phonenum));
        assertEquals("版本号:1.0", text(R.id.aboutinfoid));
        assertEquals("中号字", text(R.id.zhengwenzitiid));
        assertFalse(((CheckBox) controller.get().findViewById(R.id.downimageid)).isChecked());
        assertEquals("2M", text(R.id.cleanbuff));
    }

    @Test
    public void loginShowsNameAndAccountAndAvatarOnReturn()
    {
        start();
        click(R.id.phonenum);
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and later resuming the page mimics leaving it for LoginActivity and coming back,
        // which is when it re-reads the stored login.
        controller.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_name)).setText("张三");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(login.isFinishing());
        controller.resume();
        assertEquals("张三:13800000000", text(R.id.phonenum));
        // The plain head URL is expected because no uploaded icon is recorded in the config
        // preferences.
        assertTrue(avatarUri().startsWith(chatUrl() + "head/13800000000.png"));
    }

    @Test
    public void loginRefusesEmptyAccount()
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("张三");
        login.findViewById(R.id.login_button).performClick();
        // Only a name is typed, so the empty account must give the toast, keep the screen open and
        // store nothing.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(new GetMyUserInfo(app()).isLogined());
    }

    @Test
    public void avatarTapLoggedInOpensAvatarScreen()
    {
        login();
        start();
        click(R.id.setting_fragment_touxiang_imgv);
        Intent intent = nextStarted();
        assertEquals(TouXiangUpdateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("张三", intent.getStringExtra("name"));
        assertEquals("13800000000", intent.getStringExtra("phonenumber"));
    }

    @Test
    public void avatarTapLoggedOutAsksToLogIn()
    {
        start();
        click(R.id.setting_fragment_touxiang_imgv);
        // When logged out, nothing starts at once; the page asks first, and its OK button opens
        // LoginActivity.
        assertNull(nextStarted());
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void versionLabelTapSetsFirstRunFlag()
    {
        start();
        click(R.id.aboutinfoid);
        assertTrue(app().getSharedPreferences("xhpreferences", Context.MODE_PRIVATE).getBoolean("fristativity", false));
    }

    @Test
    public void noImagesChoiceComesBackWhenPageIsMadeAgain()
    {
        start();
        StringBuilder calls = new StringBuilder();
        // Swaps the page's loader, reached through the static SettingFragment.context, for one
        // that records stop() calls.
        SettingFragment.context.mImageLoader = new ImageLoader()
        {
            @Override
            public void stop()
            {
                calls.append("stop");
            }
        };
        click(R.id.downimageid);
        assertEquals("stop", calls.toString());
        assertEquals(1, new GetMyUserInfo(app()).getNotDownImg());
        // Building a new activity after destroying the old one shows that the checked state comes
        // from the stored value of 1.
        controller.pause().stop().destroy();
        start();
        assertTrue(((CheckBox) controller.get().findViewById(R.id.downimageid)).isChecked());
    }

    @Test
    public void fontDialogPreselectsStoredFontAndStoresPick()
    {
        start();
        click(R.id.zhengwenziti);
        AlertDialog dialog = latestDialog();
        // With nothing stored, the dialog preselects index 2; picking 0 must update the label,
        // store 0 and dismiss the dialog.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals("特大号字", text(R.id.zhengwenzitiid));
        assertEquals(0, new GetMyUserInfo(app()).getCurFontIndex());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearCacheAsksThenClearsDiskCacheOnOk() throws IOException
    {
        start();
        String uri = chatUrl() + "head/13800000000.png";
        // Puts a one-byte file in the disk cache under the avatar URI so that the test can see
        // whether clearing removes it.
        ImageLoader.getInstance().getDiskCache().save(uri, new ByteArrayInputStream(new byte[] { 1 }), null);
        File cached = ImageLoader.getInstance().getDiskCache().get(uri);
        click(R.id.clean);
        // Cancel must leave both the file and the shown size unchanged; only OK clears the cache
        // and shows 0M.
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cached.exists());
        assertEquals("2M", text(R.id.cleanbuff));
        click(R.id.clean);
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals("0M", text(R.id.cleanbuff));
    }

    @Test
    public void settingRowsRecordUsageEvents()
    {
        start();
        click(R.id.zhengwenziti);
        click(R.id.imgdown);
        click(R.id.clean);
        click(R.id.update);
        // Each of the four clicked rows must add one TYPE_USER_SET row; ordering by the
        // autoincrement id gives the click order.
        Cursor rows = MyApp.mHelper.getReadableDatabase().rawQuery("SELECT type, subtype FROM operate ORDER BY id", null);
        int[] subtypes = { OperateValue.SUBTYPE_USER_SET_SETFONT, OperateValue.SUBTYPE_USER_SET_LOADPIC, OperateValue.SUBTYPE_USER_SET_CLEAR, OperateValue.SUBTYPE_USER_SET_UPDATE };
        assertEquals(subtypes.length, rows.getCount());
        for (int subtype : subtypes)
        {
            rows.moveToNext();
            assertEquals(OperateValue.TYPE_USER_SET, rows.getInt(0));
            assertEquals(subtype, rows.getInt(1));
        }
        rows.close();
    }

    @Test
    public void updateRowPromptsForNewerServedVersion() throws Exception
    {
        start();
        // The served update.xml must carry a versionCode above the installed one and a url equal
        // to the chat URL plus zwtzflib.apk.
        Process server = startServer();
        try
        {
            click(R.id.update);
            // The check runs on UpdateManager's thread, so the test polls for the dialog rather
            // than expecting it right after the click.
            await(() -> ShadowDialog.getLatestDialog() != null);
            clickButton(AlertDialog.BUTTON_POSITIVE);
            Intent download = nextStarted();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(chatUrl() + "zwtzflib.apk", download.getDataString());
        }
        finally
        {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void updateRowSaysCheckFailedWithoutServer() throws Exception
    {
        start();
        click(R.id.update);
        // Without a server the connection fails on the background thread, and only the failure
        // toast may appear.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void instructionsRowOpensInstructionPage()
    {
        start();
        click(R.id.instructions);
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // WebViewActivity sets the WebView as its content view, so it is the first child of the
        // content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(chatUrl() + "instruction.htm?appid=0", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void rowsOpenTheirScreens()
    {
        start();
        click(R.id.layout_serach);
        Intent search = nextStarted();
        assertEquals(SearchNewsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("1", search.getStringExtra("type"));
        click(R.id.wodepinglun);
        assertEquals(WoDePingLun.class.getName(), startedClass());
        click(R.id.feedback);
        assertEquals(FeedBackActivity.class.getName(), startedClass());
        click(R.id.wodeshoucang);
        assertEquals(WoDeShouCang.class.getName(), startedClass());
    }

    @Test
    public void avatarComesFromIconUrlWhenUploaded()
    {
        login();
        SharedPreferences config = app().getSharedPreferences("config", Context.MODE_PRIVATE);
        // isUpload set to true with an icon name makes the page use the account_iconName form of
        // the avatar URL.
        config.edit().putBoolean("isUpload", true).putString("myIconName", "2").commit();
        start();
        assertTrue(avatarUri().startsWith(chatUrl() + "head/13800000000_2.png"));
    }

    @Test
    public void getIconNameStoresOnlyTheLoggedInAccountsIcon() throws Exception
    {
        login();
        start();
        SharedPreferences config = app().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Resets the static iconName so that the test can watch it change.
        SettingFragment.iconName = null;
        Process server = startServer();
        try
        {
            // For an account other than the logged-in one, getIconName must return "1" at once,
            // later set iconName to "" and store nothing in config.
            assertEquals("1", SettingFragment.getIconName("13900000000"));
            await(() -> "".equals(SettingFragment.iconName));
            assertFalse(config.contains("myIconName"));
            // For the logged-in account, the lookup must store isUpload and myIconName 2, after
            // which getIconName returns the stored name.
            SettingFragment.getIconName("13800000000");
            await(() -> config.getBoolean("isUpload", false));
            assertEquals("2", config.getString("myIconName", null));
            assertEquals("2", SettingFragment.getIconName("13800000000"));
        }
        finally
        {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void multiChoiceDialogAndAboutRowAsWritten()
    {
        start();
        // Called directly through the static SettingFragment.context; the dialog must list four
        // items and close on OK.
        SettingFragment.context.showMultiChoiceDlg();
        AlertDialog dialog = latestDialog();
        assertEquals(4, dialog.getListView().getCount());
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        click(R.id.about);
        assertNull(nextStarted());
    }
}
