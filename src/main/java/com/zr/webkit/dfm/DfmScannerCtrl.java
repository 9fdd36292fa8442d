/*
 * Lets page script open a ZXing capture screen from the hosting Activity, with full-screen
 * scanning turned off. The scan result comes back through that Activity's onActivityResult under
 * REQUEST_CODE_SCAN.
 */
package com.zr.webkit.dfm;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zr.webkit.bean.JsonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DfmScannerCtrl {
    private final String TAG = getClass().getSimpleName();

    private WebView webView;

    public DfmScannerCtrl(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void open() {
        Log.d(TAG, "open=");
        // startActivityForResult exists only on Activity, so the WebView must be hosted by one or
        // this cast throws.
        Activity context = (Activity) webView.getContext();
        JsonResult<Object> result = new JsonResult<>();
        try {
            Intent intent = new Intent(context, CaptureActivity.class);
            ZxingConfig mConfig = new ZxingConfig();
            // The config travels to the capture screen under the zxingConfig extra key.
            mConfig.setFullScreenScan(false);
            intent.putExtra("zxingConfig", mConfig);
            // The hosting Activity must compare against REQUEST_CODE_SCAN in onActivityResult to
            // pick up the scan.
            context.startActivityForResult(intent, REQUEST_CODE_SCAN);
        } catch (Exception ex) {
            ex.printStackTrace();
            result.setMsg("删除失败");
            result.setCode("error");

        }
    }

    @JavascriptInterface
    public void createQR(String json) {
        Log.d(TAG, "createQR=");
        Activity context = (Activity) webView.getContext();
        try {
            // Throws JSONException when json is not an object or either key is missing or not an
            // int; the catch only logs it.
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.getInt("scroll");
            jsonObject.getInt("bounces");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openQRCode() {

    }

    public static int REQUEST_CODE_SCAN = 111;
}
