/*
 * Lazily created singleton that calls a named JavaScript function on a WebView. callBack builds a
 * javascript: URL of the form object.function(...) and loads it on the UI thread of the Activity
 * that hosts the WebView.
 */
package com.zr.webkit.dfm;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

public class DfmCallBack {

    private static DfmCallBack dfmCallBack;

    public static DfmCallBack getInstance() {
        if (null == dfmCallBack) {
            // The second null check inside the lock stops two first callers from both creating an
            // instance.
            synchronized (DfmCallBack.class) {
                if (null == dfmCallBack) {
                    dfmCallBack = new DfmCallBack();
                }
            }
        }
        return dfmCallBack;
    }

    public void callBack(final WebView webView, final String dfmName, final String cbFuncName, final String result) {
        // The WebView's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) webView.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String callbackScript = "javascript: " + dfmName + "." + cbFuncName;
                String url;
                // A null or empty result calls the function with no argument. Otherwise dfmName
                // dfmCert, cbFuncName cbScanQr and result x give javascript:
                // dfmCert.cbScanQr('x').
                if (TextUtils.isEmpty(result)) {
                    url = callbackScript + "()";
                } else {
                    url = callbackScript + "('" + result + "')";
                }
                Log.d("dfmCb", "url = " + url);
                webView.loadUrl(url);
            }
        });
    }
}
