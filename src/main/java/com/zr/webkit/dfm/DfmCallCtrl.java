/*
 * Lets page JavaScript open the phone dialer. dial and faceTime both parse a JSON string, read its
 * phoneNum field and pass it to callPhone. callPhone fills in the system dialer with a tel: URI
 * but does not place the call. JSON errors are printed, and nothing is sent back to the page.
 */
package com.zr.webkit.dfm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zr.webkit.bean.JsonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DfmCallCtrl {

    private final String TAG = this.getClass().getSimpleName();

    private WebView webView;

    public DfmCallCtrl(WebView webView){
        this.webView = webView;
    }

    @JavascriptInterface
    public void dial(String params){
        Log.d(TAG, "chooseFile=");

        // The context is cast to Activity, so the WebView must be hosted by one.
        Activity activity = (Activity) webView.getContext();

        JsonResult<JSONObject> jsonResult = new JsonResult();

        try {
            JSONObject jsonObject = new JSONObject(params);
            // getString throws JSONException when phoneNum is absent, which lands in the catch
            // below.
            String phoneNum = jsonObject.getString("phoneNum");

            callPhone(activity, phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonResult.setMsg("删除失败");
            jsonResult.setCode("error");
        }
    }

    @JavascriptInterface
    public void faceTime(String params){
        Log.d(TAG, "saveLoginToken=");

        Activity activity = (Activity) webView.getContext();

        try {
            JSONObject jsonObject = new JSONObject(params);
            String phoneNum = jsonObject.getString("phoneNum");

            callPhone(activity, phoneNum);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * 打开拨号界面
     * @param phoneNum
     */
    public void callPhone(Context context, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // For example, phoneNum 123 becomes tel:123. ACTION_DIAL only fills in the dialer and the
        // user still presses call, so the CALL_PHONE permission is not needed.
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        context.startActivity(intent);
    }
}
