/*
 * Gives page script two user-session hooks. loginInfo answers on the UI thread by calling
 * dfmUser.cbLoginInfo with a fixed success JsonResult. loginOut finds a logout manager class by
 * name at runtime and asks it to show a re-login dialog on the hosting Activity. Because that
 * class is found by name, nothing here compiles against it; when it is absent, the exception is
 * only logged.
 */
package com.zr.webkit.dfm;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zr.webkit.bean.JsonResult;
import com.zr.webkit.utils.JsonUtil;

import java.lang.reflect.Method;

public class DfmUserCtrl {
    private final String TAG = getClass().getSimpleName();

    private WebView webView;

    public DfmUserCtrl(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void loginInfo() {
        //开启UI线程
        ((Activity) webView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsonResult<Object> jsonResult = new JsonResult<>();
                jsonResult.setMsg("操作成功");
                jsonResult.setCode("success");
                String json = JsonUtil.SerializeMessage(jsonResult);
                // The JSON sits inside single quotes in the script, so cbLoginInfo receives it as
                // a string to parse.
                webView.loadUrl("javascript: dfmUser.cbLoginInfo('" + json + "')");
            }
        });
    }

    @JavascriptInterface
    public void loginOut() {
        Activity context = (Activity) webView.getContext();
        try {
            // Class.forName throws when the class is not on the classpath; the catch below absorbs
            // this and nothing is reported to the page.
            Class<?> clz = Class.forName("cn.rongcloud.rce.kit.ui.common.LogoutManager");
            Method reLoginDialog = clz.getMethod("reLoginDialog", Activity.class, String.class);
            // newInstance needs an accessible no-argument constructor on that class.
            Object logoutManager = clz.newInstance();
            reLoginDialog.invoke(logoutManager, context, "登录过期，请重新登录");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
