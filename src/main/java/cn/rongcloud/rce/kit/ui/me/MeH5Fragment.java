/*
 * A web-view fragment that loads a relative path plus the suffix from urlExtend(). It calls the
 * page's cbOnload hook after each page finishes and cancels on any SSL error. Back presses step
 * back through the web history before the host is allowed to handle them. Gallery, camera and crop
 * results go to utility classes looked up by name through reflection, which receive the activity,
 * the image URI and the web view.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.rongcloud.rce.kit.ui.common.BaseWebViewFragment;

import com.leon.lfilepickerlibrary.utils.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MeH5Fragment extends MeH5BackHandledFragment {
    private String Url = "/mobile/unionMe";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets mUrl before the base class builds its view.
        mUrl = Url + urlExtend();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the web client after the base view setup has run.
        webView.setWebViewClient(new MeWebClient());
    }

    class MeWebClient extends BaseWebViewFragment.OAWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs window.cbOnload() in the page each time any page finishes loading, before the
            // base handling.
            webView.loadUrl("javascript: window.cbOnload()");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error rather than continuing it.
            handler.cancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the host the back press was used to go back one web page; false
        // lets the host handle it.
        if (webView.canGoBack()) {
            webView.goBack();
            Log.v("webView.goBack()", "webView.goBack()");
            return true;
        } else {
            Log.v("Conversatio退出", "Conversatio退出");
            return false;
        }
    }

    @Override
    public void onIntentResult(int requestCode, int resultCode, Intent data) {
        //选取本地图片或拍照的返回结果
        if ((requestCode == Constant.RESULT_LOAD_IMAGE || requestCode == Constant.RESULT_CAMERA_IMAGE) && resultCode == Activity.RESULT_OK) {
            try {
                Class c = Class.forName("com.zr.webkit.utils.CompressUtil");
                Method method = c.getDeclaredMethod("corp", Activity.class, Uri.class, int.class);
                //选取本地图片
                if (requestCode == Constant.RESULT_LOAD_IMAGE) {
                    // Gallery result: the picked image URI comes from the result Intent.
                    method.invoke(c.newInstance(), getActivity(), data.getData(), requestCode);

                } else {
                    //相机拍照
                    Class chooseImgClass = Class.forName("com.zr.webkit.utils.ChooseImg");
                    Field field = chooseImgClass.getField("mImageUri");
                    // Camera result: the URI is read from a static field, so this path does not
                    // use data.
                    Uri mImageUri = (Uri) field.get(chooseImgClass);
                    method.invoke(c.newInstance(), getActivity(), mImageUri, requestCode);
                }

            } catch (Exception e) {
                // Any reflection failure, such as a missing class, method or field, is printed and
                // otherwise ignored.
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            //裁剪后的返回结果
            try {
                Class c = Class.forName("com.zr.webkit.utils.CompressUtil");
                Method method = c.getDeclaredMethod("getDataColumn", Uri.class, WebView.class, int.class);
                // This branch handles request code 2 whatever the result code is; a null Intent
                // skips the call.
                if (data != null) {
                    Field field = c.getField("cropFileUri");
                    Object cropFileUri = field.get(c);
                    // Reads the crop output URI from a static field and passes it, together with
                    // the web view and the camera request code, to getDataColumn.
                    method.invoke(c.newInstance(), cropFileUri, webView, Constant.RESULT_CAMERA_IMAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
