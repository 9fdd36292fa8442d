/*
 * Builds the portal activity against a local stub server, then calls the JavaScript bridge objects
 * registered on its WebView directly, as page script would call them. Each test then checks the
 * effects: the intents that were started, the preferences that changed, and the javascript: URL
 * loaded back into the view. openPortal runs before every test and reassigns the static activity
 * and webView fields, which the static helpers read. page() runs the main looper's queued work
 * before it reads. started() consumes intents in the order they were started, so the order of
 * calls in a test matters.
 */
package com.zr.webkit;

import static org.junit.Assert.assertEquals;
import android.support.v4.content.FileProvider;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.SangforAuthManager;
import com.zr.webkit.dfm.DfmCallCtrl;
import com.zr.webkit.dfm.DfmConfigCtrl;
import com.zr.webkit.dfm.DfmLocalStorageCtrl;
import com.zr.webkit.dfm.DfmUserCtrl;
import com.zr.webkit.dfm.DfmVideoCtrl;
import com.zr.webkit.utils.SPUtils;
import com.zr.webkit.view.MainViewActivity;
import com.zr.zrlibrary.ComWebView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** The portal and its bridges, called as the page's JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    /**
     * Static so that the static helpers, and other tests that import them statically, all see the
     * activity built by the latest openPortal call.
     */
    static MainViewActivity activity;
    static WebView webView;

    @Before
    public void openPortal() throws Exception {
        // FileProvider keeps its roots per authority across tests, and each test has its own data dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Started before the activity is built; the first test expects the activity's first load
        // to be StubServer.URL plus "/mobile/firstPage".
        StubServer.start();
        activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // Takes the first child of the content frame as the WebView, so a layout whose root is not
        // a WebView fails here with a ClassCastException.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    static <T> T bridge(String name) {
        // Returns the object registered under that name with addJavascriptInterface; the cast is
        // unchecked, so a wrong type only fails where the caller assigns it.
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    /** What the page got back last (the javascript: URL loaded). */
    static String page() {
        // Idling first runs any load already posted to the main looper, so its javascript: URL is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last load is kept, so a caller sees just the most recent callback.
        return shadowOf(webView).getLastLoadedUrl();
    }

    static Intent started() {
        // Removes and returns the oldest started intent not yet taken, or null, so successive
        // calls walk through the starts in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String startedName(Intent intent) {
        // A null intent gives a null name, so an assertEquals fails cleanly; getComponent is only
        // read here for intents expected to name an explicit class.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void portalLoadsThePortalPageOfTheServerSetting() {
        assertEquals(StubServer.URL + "/mobile/firstPage", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void changeRootPage() {
        DfmConfigCtrl config = bridge("dfmConfig");
        // userType "1" must start the VPN login screen with NEW_TASK|CLEAR_TASK and finish the
        // portal.
        config.changeRootPage("{\"userType\":\"1\"}");
        Intent vpn = started();
        assertEquals("com.sangfor.vpn.vpndemo.VPNLoginActivity", startedName(vpn));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, vpn.getFlags());
        assertTrue(activity.isFinishing());
        // userType "2" restarts MainViewActivity instead.
        config.changeRootPage("{\"userType\":\"2\"}");
        assertEquals(MainViewActivity.class.getName(), startedName(started()));
    }

    @Test
    public void imLogoutLogsOutOfVpnAndClearsThePreferences() {
        // Marked online first, so the VPNOFFLINE status below can only come from imLogout.
        SangforAuthManager.getInstance().setOnline(true);
        SPUtils.put(activity, "userInfo", "{\"userType\":\"1\"}");
        // The read below also defaults to true, so only a stored false passes.
        activity.getSharedPreferences("rce_pattern_lock", 0).edit().putBoolean("screenLock", true).commit();
        ((DfmConfigCtrl) bridge("dfmConfig")).imLogout();
        assertFalse(activity.getSharedPreferences("rce_pattern_lock", 0).getBoolean("screenLock", true));
        assertEquals(MainViewActivity.class.getName(), startedName(started()));
        assertEquals(IConstants.VPNStatus.VPNOFFLINE, SangforAuthManager.getInstance().queryStatus());
        // userInfo was set above, so an empty string shows that imLogout cleared it.
        assertEquals("", SPUtils.getH5UserInfo(activity));
    }

    @Test
    public void openNewPageWithUrlShowsTheUrlAndTitle() {
        ((DfmConfigCtrl) bridge("dfmConfig")).openNewPageWithUrl("{\"url\":\"" + StubServer.URL + "/news\",\"title\":\"新闻\"}");
        Intent intent = started();
        assertEquals(ComWebView.class.getName(), startedName(intent));
        // Running ComWebView with the started intent passes the url and title extras to it as a
        // real launch would.
        ComWebView page = Robolectric.buildActivity(ComWebView.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(StubServer.URL + "/news", shadowOf(view).getLastLoadedUrl());
        assertEquals("新闻", page.getTitle().toString());
    }

    @Test
    public void clearCache() throws Exception {
        File cached = new File(activity.getCacheDir(), "page.html");
        // createNewFile returns false if the file already exists, so this also guarantees the file
        // is new.
        assertTrue(cached.createNewFile());
        ((DfmConfigCtrl) bridge("dfmConfig")).clearCache();
        assertFalse(cached.exists());
        // The callback is loaded only after the cache has been cleared and the looper has idled.
        assertEquals("javascript: dfmConfig.cbClearCache('{\"code\":\"success\",\"msg\":\"操作成功\"}')", page());
    }

    @Test
    public void getVersionOpenBrowserAndSecuritySetting() {
        DfmConfigCtrl config = bridge("dfmConfig");
        config.getVersion();
        assertEquals("javascript: dfmConfig.cbGetVersion('{\"code\":\"success\",\"info\":{\"version\":\"1\"}}')", page());
        // openBrowser must hand the URL to ACTION_VIEW as data, leaving the choice of app to the
        // system.
        config.openBrowser("{\"url\":\"http://127.0.0.1:8900/about\"}");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8900/about", browser.getDataString());
        config.toSecuritySetting();
        // The security screen is checked by class name only.
        String security = "cn.rongcloud.rce.kit.ui.setting.SecuritySettingActivity";
        assertEquals(security, startedName(started()));
    }

    @Test
    public void dialAndFaceTimeOpenTheDialer() {
        DfmCallCtrl call = bridge("dfmCall");
        // Both dial and faceTime must give a tel: URI built from phoneNum; only dial's action is
        // checked.
        call.dial("{\"phoneNum\":\"13800000001\"}");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
        call.faceTime("{\"phoneNum\":\"13800000002\"}");
        assertEquals("tel:13800000002", started().getDataString());
    }

    @Test
    public void localStorage() {
        DfmLocalStorageCtrl storage = bridge("dfmLocalStorage");
        // The value is a JSON string inside the JSON argument, but the callback below returns it
        // as the nested object {"n":1}, not as a string.
        storage.storeKeyValue("{\"filename\":\"f\",\"key\":\"draft\",\"value\":\"{\\\"n\\\":1}\"}");
        storage.getValueByKey("{\"filename\":\"f\",\"key\":\"draft\"}");
        assertEquals("javascript: dfmLocalStorage.cbGetValueByKey('{\"code\": \"success\",\"info\": "
                + "{\"filename\":\"f\",\"key\":\"draft\",\"value\":{\"n\":1}},\"msg\": \"操作成功\"}')", page());
        storage.clear("{\"filename\":\"f\"}");
        // The clear is checked through util.SPUtils, named in full, not through the imported
        // com.zr.webkit.utils.SPUtils.
        assertEquals("", util.SPUtils.get("draft", ""));
        storage.getValueByKey("{\"filename\":\"f\",\"key\":\"draft\"}");
        // After the clear, the key is still echoed back, with a null value.
        assertTrue(page().contains("\"draft\",\"value\":null}"));
        // An apostrophe in the key must come back as \' so that it does not end the single-quoted
        // argument of the javascript: call.
        storage.storeKeyValue("{\"filename\":\"f\",\"key\":\"it's\",\"value\":\"{}\"}");
        storage.getValueByKey("{\"filename\":\"f\",\"key\":\"it's\"}");
        assertTrue(page().contains("\"key\":\"it\\'s\""));
    }

    @Test
    public void openSystemPlayerTakesTheMimeOfTheExtension() {
        DfmVideoCtrl video = bridge("dfmVideo");
        video.openSystemPlayer("{\"url\":\"http://127.0.0.1:8900/a.mp4\"}");
        assertEquals("video/mp4", started().getType());
        video.openSystemPlayer("{\"url\":\"http://127.0.0.1:8900/live\"}");
        assertEquals("video/*", started().getType());
        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent; the call after it has no assertion, so it passes only if
        // openSystemPlayer keeps that exception from escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        video.openSystemPlayer("{\"url\":\"http://127.0.0.1:8900/a.mp4\"}");
    }

    @Test
    public void loginInfoAndLoginOut() {
        DfmUserCtrl user = bridge("dfmUser");
        user.loginInfo();
        // loginInfo answers success with no info object.
        assertEquals("javascript: dfmUser.cbLoginInfo('{\"code\":\"success\",\"msg\":\"操作成功\"}')", page());
        user.loginOut();
        // Idles so that a dialog shown through the main looper is up before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the prompt is LogoutManager's, reached by name
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
