/*
 * Shows a web page in a fragment and bridges it to native scan and certificate results. The
 * address is the relative path "/mobile/firstPage1" plus urlExtend(), placed in mUrl before the
 * superclass builds the view. After the view exists, a custom client calls the page's
 * window.cbOnload when each load finishes and cancels loads on certificate errors. Back presses
 * step through web history first. A successful scan result is handed to the page as JSON through
 * dfmScanner.cbOpen, and certificate-request results go to a DfmCertCtrl.
 */
package cn.rongcloud.rce.kit.ui.firstpage;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.rongcloud.rce.kit.ui.common.BackHandledFragment;
import cn.rongcloud.rce.kit.ui.common.BaseWebViewFragment;
import com.zr.webkit.bean.JsonResult;
import cn.rongcloud.rce.kit.ui.common.JsonUtil;

import com.leon.lfilepickerlibrary.utils.Constant;
import com.zr.webkit.dfm.DfmCertCtrl;

import java.util.HashMap;
import java.util.Map;

public class FPFragment2 extends BackHandledFragment {

    private String Url = "/mobile/firstPage1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mUrl must be set before delegating so the superclass sees the full address; if
        // urlExtend() returned "?a=1", mUrl would be "/mobile/firstPage1?a=1".
        mUrl = Url + urlExtend();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated so that webView is ready before its client is set.
        this.webView.setWebViewClient(new FFWebClient());
    }

    /**
     * 重写 BackHandledFragment 函数
     * 返回键回到h5上一页，无上一页时交由外层处理
     */

    @Override
    public boolean onBackPressed() {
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
        // The page only hears about a scan when resultCode is RESULT_OK and data is present, and
        // this branch always returns without reaching the certificate branch.
        if (requestCode == Constant.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String scanResult = data.getStringExtra("codedContent");
                Log.i("===", "扫描结果为：" + scanResult);
                Map<String, Object> data_obj = new HashMap<String, Object>();
                data_obj.put("status", "1");
                data_obj.put("data", scanResult);
                // The page receives a JsonResult with "success" whose payload is {status: "1",
                // data: the scanned text}.
                JsonResult jsonResult = new JsonResult("success", "操作成功", data_obj);
                // 转义后放入 JS 单引号字符串，防止扫描内容注入脚本
                String json = JsonUtil.SerializeMessage(jsonResult).replace("\\", "\\\\").replace("'", "\\'");
                webView.loadUrl("javascript: dfmScanner.cbOpen('" + json + "')");
            }
            return;
        }else if (requestCode == DfmCertCtrl.REQUEST_CODE_SCAN) {
            // A new DfmCertCtrl bound to this webView handles each result, so no controller state
            // survives between calls.
            DfmCertCtrl dfmCertCtrl=new DfmCertCtrl(webView);
            dfmCertCtrl.onActivityResult(requestCode, resultCode, data);
        }
    }

    class FFWebClient extends BaseWebViewFragment.OAWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
           // The page's onload hook runs before the base client's own onPageFinished handling.
           webView.loadUrl("javascript: window.cbOnload()");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();// 证书校验失败时拒绝加载
        }
    }
}
