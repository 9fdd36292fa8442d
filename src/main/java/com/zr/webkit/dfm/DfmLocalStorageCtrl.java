/*
 * Backs a JavaScript key-value store with SPUtils. storeKeyValue writes a string, getValueByKey
 * reads it back and answers dfmLocalStorage.cbGetValueByKey, and clear wipes the store. Parse
 * failures are printed and the call ends without a reply.
 */
package com.zr.webkit.dfm;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zr.webkit.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DfmLocalStorageCtrl {
    private final String TAG = this.getClass().getSimpleName();

    private WebView webView;

    public DfmLocalStorageCtrl(WebView webView){
        this.webView = webView;
    }

    @JavascriptInterface
    public void storeKeyValue(String params){
        Log.d(TAG, "storeKeyValue=");

        final Activity activity = (Activity) webView.getContext();

        try {
            JSONObject jsonObject = new JSONObject(params);
            String key = jsonObject.getString("key");
            String value = jsonObject.getString("value");

            // The value is saved as a string, and getValueByKey later expects it to hold JSON
            // object text.
            SPUtils.put(activity, key, value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getValueByKey(String params){
        Log.d(TAG, "getValueByKey=");

        final Activity activity = (Activity) webView.getContext();

        try {
            JSONObject jsonObject = new JSONObject(params);
            final String filename = jsonObject.getString("filename");
            final String key = jsonObject.getString("key");
            // A missing key yields "", which is sent as a null value. Otherwise the stored text
            // must parse as a JSON object, or the JSONException skips the callback. For example,
            // stored {"a":1} gives info {"filename":...,"key":...,"value":{"a":1}}.
            String value = (String) SPUtils.get(activity, key, "");
            Object valueObject = value.isEmpty() ? JSONObject.NULL : new JSONObject(value);

            JSONObject info = new JSONObject();
            info.put("filename", filename);
            info.put("key", key);
            info.put("value", valueObject);
            final String result = "{\"code\": \"success\",\"info\": " + info.toString()
                    + ",\"msg\": \"操作成功\"}";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Backslashes are doubled before quotes are escaped, so the backslashes added
                    // for quotes are not doubled again and the JSON survives inside the
                    // single-quoted argument.
                    webView.loadUrl("javascript: dfmLocalStorage.cbGetValueByKey('" + result.replace("\\", "\\\\").replace("'", "\\'") + "')");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void clear(String params){
        Log.d(TAG, "openNewPageWithUrl=");
        Activity activity = (Activity) webView.getContext();
        try {
            JSONObject jsonObject = new JSONObject(params);
            String filename = jsonObject.getString("filename");

            // filename must be present or the clear is skipped. SPUtils.clear receives only the
            // activity, so filename does not choose what is cleared.
            SPUtils.clear(activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
