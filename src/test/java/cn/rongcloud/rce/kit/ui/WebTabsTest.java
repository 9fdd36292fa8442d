package cn.rongcloud.rce.kit.ui;

import static cn.rongcloud.rce.kit.Kit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leon.lfilepickerlibrary.utils.Constant;
import com.zr.webkit.dfm.DfmFileCtrl;
import com.zr.webkit.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.rongcloud.rce.kit.Kit;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.common.BaseWebViewFragment;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import io.rong.imkit.activity.ConversationActivity;
import stub.MobileHandler;
import stub.StubServer;

/** The H5 tabs (FPFragment2, MeH5Fragment) in MainActivity against the stub server's pages. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Kit.start();
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "userInfo",
                "{\"personInfo\":{\"id\":\"p9\",\"isDownload\":\"1\",\"mobileNumber\":\"13900000009\"}}");
        Kit.login("zhangsan", "123456");
    }

    private BaseWebViewFragment open(int tab) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(Const.INITIAL_TAB_INDEX, tab)).setup().get();
        final BaseWebViewFragment page = (BaseWebViewFragment) activity.getSelectedFragment();
        waitFor(() -> shadowOf(page.webView).getLastLoadedUrl());
        return page;
    }

    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void firstPageUrlRedirectRefreshTabBarBackAndScanResults() throws Exception {
        BaseWebViewFragment page = open(MainActivity.TAB_FIRST_PAGE);
        WebView webView = page.webView;
        assertEquals("userName=张三&orgName=市总工会&mobileNumber=13800000001&waterMark=张三0001&userId=p9&isDownload=1",
                URLDecoder.decode(MobileHandler.lastQuery, "UTF-8"));
        assertTrue(loaded(webView).startsWith(StubServer.URL + "/front_mobile/firstPage1?userName="));

        // a failed load shows the refresh button, which loads again
        String good = page.mUrl;
        page.mUrl = "http://127.0.0.1:1/mobile/firstPage1";
        page.getView().findViewById(R.id.refreshBtn).performClick();
        waitFor(() -> page.getView().findViewById(R.id.refreshActLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.getView().findViewById(R.id.webView_success).getVisibility());
        page.mUrl = good;
        webView.loadUrl("about:blank");
        page.getView().findViewById(R.id.refreshBtn).performClick();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.webView_success).getVisibility());
        waitFor(() -> loaded(webView).equals(good));

        // the tab bar: shown on the first page or with no history, hidden deeper in the page
        View tabs = activity.findViewById(R.id.ll_main_tabs);
        ShadowWebView shadow = shadowOf(webView);
        shadow.setCanGoBack(true);
        shadow.pushEntryToHistory(StubServer.URL + "/front_mobile/news");
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, tabs.getVisibility());
        shadow.pushEntryToHistory(good);
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // back goes back in the page first, then leaves
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // a scan result goes to dfmScanner.cbOpen, backslashes escaped for the JS string
        activity.onActivityResult(Constant.REQUEST_CODE_SCAN, Activity.RESULT_OK, new Intent().putExtra("codedContent", "a'b\\c"));
        assertEquals("javascript: dfmScanner.cbOpen('{\"code\":\"success\",\"msg\":\"操作成功\",\"info\":{\"data\":\"a\\\\u0027b\\\\\\\\c\",\"status\":\"1\"}}')",
                loaded(webView));
        // request 110 goes to the certificate control (no certificate here: the sign-in SDK refuses)
        activity.onActivityResult(110, Activity.RESULT_OK, new Intent().putExtra("codedContent", "qr-1"));
        assertEquals("扫码失败，请刷新二维码重试。", waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void pageClientLinksOnloadApplicationVariablesSslAndLocalStorage() throws Exception {
        BaseWebViewFragment page = open(MainActivity.TAB_ME_H5);
        WebView webView = page.webView;
        assertTrue(loaded(webView).startsWith(StubServer.URL + "/front_mobile/unionMe?userName="));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadowActivity = shadowOf(activity);

        client.shouldOverrideUrlLoading(webView, "rce://conversation?conversationType=1&id=u2");
        Intent conversation = shadowActivity.getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        client.shouldOverrideUrlLoading(webView, "http://www.example.com/news");
        Intent web = shadowActivity.getNextStartedActivity();
        assertEquals(RceWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/news", web.getStringExtra(Const.URL));
        client.shouldOverrideUrlLoading(webView, "tel:12351");
        Intent dial = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12351", dial.getDataString());

        client.onPageFinished(webView, StubServer.URL + "/front_mobile/unionMe");
        assertEquals("javascript: window.cbOnload()", loaded(webView));
        String app = StubServer.URL + "/front_mobile/application";
        client.onPageFinished(webView, app);
        String cookie = cn.rongcloud.rce.lib.CacheTask.getInstance().getCookie();
        assertEquals("window.loginCode=\"" + cn.rongcloud.rce.lib.CacheTask.getInstance().getCode() + "\"; window.loginCookie=\""
                + cookie + "\"; window.language=\"en\"; javascript: waitNativeCode()", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(cookie, CookieManager.getInstance().getCookie(app));

        final boolean[] cancelled = {false};
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        page.writeLocalStorage(webView);
        assertEquals("window.localStorage.setItem('waterMark',\"张三0001\");", shadowOf(webView).getLastEvaluatedJavascript());

        // its view made again loads the page again
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertTrue(waitFor(() -> loaded(page.webView)).startsWith(StubServer.URL + "/front_mobile/unionMe?userName="));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void meH5PickedImageIsCroppedAndSentToThePage() throws Exception {
        BaseWebViewFragment page = open(MainActivity.TAB_ME_H5);
        Kit.addCropper(activity);

        ((DfmFileCtrl) shadowOf(page.webView).getJavascriptInterface("dfmFileMgr")).chooseImg("{}");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri image = Uri.fromFile(picture(new File(activity.getCacheDir(), "picked.jpg")));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        assertEquals(image, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(activity.getCacheDir(), output.getLastPathSegment()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(loaded(page.webView).startsWith("javascript: dfmFileMgr.cbChooseImg('{\"code\":\"success\","));
    }

    private static File picture(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
