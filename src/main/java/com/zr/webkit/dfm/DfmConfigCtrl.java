/*
 * Gives page JavaScript control over navigation and housekeeping: switching the root screen by
 * user type, logging out, opening URLs in an in-app page or the system browser, clearing caches,
 * reporting the version code and opening a security settings screen. Each method takes the
 * Activity from the WebView's context. Classes from other modules are loaded by name through
 * reflection, and failures there are caught and printed, so a missing class leaves that step
 * undone. Only clearCache and getVersion send results back, through dfmConfig callbacks.
 */
package com.zr.webkit.dfm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zr.webkit.bean.JsonResult;
import com.zr.webkit.utils.Cache;
import com.zr.webkit.utils.JsonUtil;
import com.zr.webkit.utils.SPUtils;
import com.zr.webkit.view.MainViewActivity;
import com.zr.zrlibrary.ComWebView;
import com.zr.zrlibrary.PnxManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class DfmConfigCtrl {
    private final String TAG = this.getClass().getSimpleName();

    private WebView webView;

    public DfmConfigCtrl(WebView webView){
        this.webView = webView;
    }

    /**
     * userType "1" opens a VPN login activity found by name, started as a new task that clears the
     * old one. Any other value opens MainViewActivity, and the current Activity then finishes. A
     * missing userType, bad JSON or an absent class is caught by the broad catch, and the current
     * page stays open.
     */
    @JavascriptInterface
    public void changeRootPage(String params){
        Log.d(TAG, "chooseFile=");

        Activity activity = (Activity) webView.getContext();

        JsonResult<JSONObject> jsonResult = new JsonResult();

        try {
            JSONObject jsonObject = new JSONObject(params);
            String userType = jsonObject.getString("userType");
            if (userType.equals("1")) {
                Class vpnLoginActivityClass = Class.forName("com.sangfor.vpn.vpndemo.VPNLoginActivity");
                Intent intent = new Intent();
                intent.setClass(activity, vpnLoginActivityClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(activity, MainViewActivity.class));
            }
            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
            jsonResult.setMsg("删除失败");
            jsonResult.setCode("error");
        }
    }

    /**
     * The main page is started and the current one finished first. VPN logout and the
     * store-and-lock step then run in separate try blocks, so a logout failure does not skip
     * SPUtils.clear or the lock change.
     */
    @JavascriptInterface
    public void imLogout(){
        Log.d(TAG, "imLogout=");

        Activity activity = (Activity) webView.getContext();
        //跳转到主页面
        activity.startActivity(new Intent(activity, MainViewActivity.class));
        //关闭当前页面
        activity.finish();
        //注销VPN、清除本地存储并关闭锁屏
        try {
            Class vpnPresenterClass = Class.forName("com.sangfor.user.SFUtils");
            // Reflection here needs a public no-argument constructor and a public vpnLogout method
            // with no parameters.
            Object vpnPresenterObj = vpnPresenterClass.newInstance();
            Method vpnLogoutMethod =  vpnPresenterClass.getMethod("vpnLogout");
            vpnLogoutMethod.invoke(vpnPresenterObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SPUtils.clear(activity);

            //关闭融云锁屏
            Class<?> clazz = Class.forName("cn.rongcloud.rce.kit.lock.manager.LockManager");
            // setAccessible lets this reach a non-public constructor and the mContext field. The
            // field is set to the Activity before setScreenLockEnabled(false) is invoked.
            Constructor<?> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object lockManager = ctor.newInstance();
            Field fieldContext =  clazz.getDeclaredField("mContext");
            fieldContext.setAccessible(true);
            fieldContext.set(lockManager, activity);
            Method setScreenLockEnabled = clazz.getMethod("setScreenLockEnabled", boolean.class);
            setScreenLockEnabled.invoke(lockManager, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both url and title are required. If either is missing, the JSON exception is printed and no
     * page opens.
     */
    @JavascriptInterface
    public void openNewPageWithUrl(String params){
        Log.d(TAG, "openNewPageWithUrl=");
        Activity activity = (Activity) webView.getContext();
        try {
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.getString("url");
            String title = jsonObject.getString("title");
            Intent intent = new Intent(activity, ComWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            activity.startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the cache, queues the success callback to dfmConfig.cbClearCache, then deletes the
     * stored certificate. The callback is already queued, so the page hears success even if
     * deleteCert throws. If clearCache throws, nothing is reported.
     */
    @JavascriptInterface
    public void clearCache(){
        Log.d(TAG, "clearCache=");

        final Activity activity = (Activity) webView.getContext();
        try {
            //清除缓存
            Cache.clearCache(activity);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsonResult<JSONObject> jsonResult = new JsonResult();
                    jsonResult.setMsg("操作成功");
                    jsonResult.setCode("success");

                    webView.loadUrl("javascript: " + DfmType.dfmConfig.toString() + ".cbClearCache('"
                            + JsonUtil.SerializeMessage(jsonResult) + "')");
                }
            });

            PnxManager.deleteCert(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getVersion(){
        Context context = webView.getContext();
        PackageManager manager = context.getPackageManager();
        // Stays 0 when the package lookup fails, giving {"code":"success","info":{"version":"0"}}.
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code =  info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JsonObject jo = new JsonObject();
        jo.addProperty("code", "success");
        JsonObject info = new JsonObject();
        info.addProperty("version", String.valueOf(code));
        jo.add("info", info);
        DfmCallBack.getInstance().callBack(webView, DfmType.dfmConfig.name(), "cbGetVersion", jo.toString());
    }

    @JavascriptInterface
    public void openBrowser(String params){
        Activity activity = (Activity) webView.getContext();
        try {
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.getString("url");
            // ACTION_VIEW lets the system pick a handler for the URL. A missing url field is
            // printed and ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void toSecuritySetting(){
        Activity activity = (Activity) webView.getContext();

        try {
            // The settings screen class is looked up by name. If it is absent, the exception is
            // printed and nothing opens.
            Class securitySettingActivityClass = Class.forName("cn.rongcloud.rce.kit.ui.setting.SecuritySettingActivity");
            Intent intent = new Intent(activity, securitySettingActivityClass);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
