/*
 * Builds a WebView in code, turns on JavaScript and loads the URL passed in the intent as the
 * screen's only content.
 */
package cn.rongcloud.rce.kit.ui.oa;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Const;

/** A web page (extra Const.URL) under the kit's title bar. */
public class RceWebViewActivity extends BaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(Const.URL));
    }
}
