/*
 * Cordova plugin whose openWebView action takes a title and a URL and shows them in the native
 * WebViewPage activity. It replies with the URL on success.
 */
package org.apache.cordova.HXWebviewPlugin;

import android.content.Intent;
import android.util.Log;

import cn.horitech.com.WebViewPage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class HXWebviewPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("openWebView")) {
            Log.d("openWebView","openWebView");
            String title = args.getString(0);
            // Both arguments are required; a missing index throws JSONException out of execute.
            String url = args.getString(1);
            this.openWebView(title, url, callbackContext);
            return true;
        }
        return  false;
    }

    //    打开webView
    private void openWebView(String title, String url, CallbackContext callbackContext) {
        Intent intent = new Intent(this.cordova.getContext(),  WebViewPage.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        Log.d("测试测试测试", "2222222");

        // NEW_TASK lets the activity start go through a plain Context rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty or null URL sends an error and opens nothing; the title is not checked.
        if (url != null && url.length() > 0) {
            this.cordova.getContext().startActivity(intent);
            callbackContext.success(url);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

}
