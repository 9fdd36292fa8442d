/*
 * Registers one bridge object per feature on a single WebView, each under the name of a DfmType
 * constant, so page script reaches them as globals such as dfmLocation or dfmFileMgr. Every
 * controller receives the same WebView, which they use for context and for calling back into the
 * page.
 */
package com.zr.webkit.dfm;

import android.webkit.WebView;

public class DfmManager {
    private WebView webView;

    public DfmManager(WebView webView) {
        this.webView = webView;
    }

    /**
     * Added interfaces appear to script only after the next page load, so this must run before the
     * page is loaded; each call builds new controller instances under the same names.
     */
    public void setJavaScriptEnabled() {
        this.webView.addJavascriptInterface(new DfmFileCtrl(this.webView), DfmType.dfmFileMgr.toString());
        this.webView.addJavascriptInterface(new DfmConfigCtrl(this.webView), DfmType.dfmConfig.toString());
        this.webView.addJavascriptInterface(new DfmLocationCtrl(this.webView), DfmType.dfmLocation.toString());
        this.webView.addJavascriptInterface(new DfmCallCtrl(this.webView), DfmType.dfmCall.toString());
        this.webView.addJavascriptInterface(new DfmLocalStorageCtrl(this.webView), DfmType.dfmLocalStorage.toString());
        this.webView.addJavascriptInterface(new DfmVideoCtrl(this.webView), DfmType.dfmVideo.toString());
        this.webView.addJavascriptInterface(new DfmScannerCtrl(this.webView), DfmType.dfmScanner.toString());
        this.webView.addJavascriptInterface(new DfmUserCtrl(this.webView), DfmType.dfmUser.toString());
        this.webView.addJavascriptInterface(new DfmCertCtrl(this.webView), DfmType.dfmCert.toString());
    }
}
