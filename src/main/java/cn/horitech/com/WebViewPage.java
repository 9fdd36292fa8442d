package cn.horitech.com;

import com.zr.zrlibrary.ComWebView;

/** A web page opened by HXWebviewPlugin: extras url and title, shown as ComWebView shows them. */
public class WebViewPage extends ComWebView {
}
