/*
 * Hands a video URL from page script to whichever app handles ACTION_VIEW for it, choosing the
 * MIME type from the URL's file extension. JSON errors and the case where no app matches are
 * logged and otherwise ignored.
 */
package com.zr.webkit.dfm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class DfmVideoCtrl {
    private final String TAG = getClass().getSimpleName();

    private WebView webView;

    public DfmVideoCtrl(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void openSystemPlayer(String json) {
        Log.d(TAG, "chooseFile=");
        Context context = webView.getContext();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");

            // 根据url得到其后缀名
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeTypeFromExtension = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);

            if (TextUtils.isEmpty(mimeTypeFromExtension)) {
                mimeTypeFromExtension = "video/*";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimeTypeFromExtension);
            // No new-task flag is set, so this expects the WebView's context to be an Activity.
            context.startActivity(intent);
        } catch (JSONException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
