/*
 * Hosts one WebView that loads the portal page after DfmManager has set up its JavaScript
 * interfaces. onActivityResult routes returning results into the page by request code. A scan
 * result goes to dfmScanner.cbOpen as a serialized JsonResult. Certificate results go to a new
 * DfmCertCtrl. A picked or photographed image is handed to CompressUtil for cropping or direct
 * upload, and a finished crop sends the cropped file.
 */
package com.zr.webkit.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leon.lfilepickerlibrary.utils.Constant;
import com.zr.webkit.bean.JsonResult;
import com.zr.webkit.dfm.DfmCertCtrl;
import com.zr.webkit.dfm.DfmManager;
import com.zr.webkit.utils.ChooseImg;
import com.zr.webkit.utils.CompressUtil;
import com.zr.webkit.utils.JsonUtil;
import com.zr.zrlibrary.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 门户：加载门户首页，注册 dfm 系列 JS 接口
 */
public class MainViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        new DfmManager(webView).setJavaScriptEnabled();
        // The base URL and the portal path are joined as they are, with no separator added.
        webView.loadUrl(BuildConfig.h5_base_url + BuildConfig.portal_h5_url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result is sent only when it is RESULT_OK and carries data; a cancelled scan sends
        // nothing to the page.
        if (requestCode == Constant.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Map<String, Object> dataObj = new HashMap<String, Object>();
                dataObj.put("status", "1");
                dataObj.put("data", data.getStringExtra("codedContent"));
                JsonResult<Object> jsonResult = new JsonResult<Object>("success", "操作成功", dataObj);
                // 转义后放入 JS 单引号字符串，防止扫描内容注入脚本
                String json = JsonUtil.SerializeMessage(jsonResult).replace("\\", "\\\\").replace("'", "\\'");
                webView.loadUrl("javascript: dfmScanner.cbOpen('" + json + "')");
            }
        } else if (requestCode == DfmCertCtrl.REQUEST_CODE_SCAN) {
            // This branch passes every result code, including a cancel, on to DfmCertCtrl.
            new DfmCertCtrl(webView).onActivityResult(requestCode, resultCode, data);
        } else if ((requestCode == Constant.RESULT_LOAD_IMAGE || requestCode == Constant.RESULT_CAMERA_IMAGE)
                && resultCode == Activity.RESULT_OK) {
            //选取本地图片或拍照：先裁剪，没有裁剪程序时直接回传
            Uri uri = requestCode == Constant.RESULT_LOAD_IMAGE ? data.getData() : ChooseImg.mImageUri;
            // corp is given the request code so the crop result can be matched later.
            if (!new CompressUtil().corp(this, uri, requestCode)) {
                CompressUtil.getDataColumn(uri, webView, requestCode);
            }
        } else if (requestCode == CompressUtil.INTENT_CROP && resultCode == Activity.RESULT_OK) {
            // The cropped file is always reported with RESULT_CAMERA_IMAGE, whether the image came
            // from the gallery or the camera.
            CompressUtil.getDataColumn(CompressUtil.cropFileUri, webView, Constant.RESULT_CAMERA_IMAGE);
        }
    }
}
