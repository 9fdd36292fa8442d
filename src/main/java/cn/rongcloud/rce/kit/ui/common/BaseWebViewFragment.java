/*
 * Shows a web page in a WebView and swaps to a retry layout when the page's address cannot be
 * reached. onViewCreated configures the WebView, turns on a DfmManager bridge loaded by
 * reflection, prefixes mUrl with baseUrl and calls handleRedirect. handleRedirect follows HTTP
 * redirects itself with OkHttp, stores the final URL in mUrl and only then loads it. Load progress
 * drives a progress bar and the tab bar of the host MainActivity. EventBus events reload mUrl.
 * OAWebViewClient sends link clicks to a chat, a new web activity or the dialer, and injects login
 * data into pages whose URL contains "application".
 */
package cn.rongcloud.rce.kit.ui.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BaseWebViewFragment extends BaseFragment {
    private LinearLayout successView;
    private LinearLayout failView;
    public WebView webView;
    private ProgressBar progressBar;
    /**
     * Set by a PublicServiceDisabledEvent, used by the next onPageFinished, then reset to "", so
     * it affects one page load only.
     */
    private String appId = "";
    /**
     * Filled with the login code, the cookie and "zh" or "en"; the values go inside the double
     * quotes as they are.
     */
    private static final String JS_SET_VARIABLES = "window.loginCode=\"%s\"; window.loginCookie=\"%s\"; window.language=\"%s\"; javascript: waitNativeCode()";
    /**
     * Used instead of the variable script when an appId is pending; only the appId is passed to
     * waitNativeCode.
     */
    private static final String JS_SET_VARIABLES_PLUS_APP_UPDATE = "javascript: waitNativeCode(\"%s\")";

    /**
     * Before onViewCreated this holds the part after baseUrl; afterwards it holds the full URL,
     * and after handleRedirect it holds the final non-redirect URL.
     */
    public String mUrl = "";
    /**
     * Taken from the server.url system property when set, otherwise from the built-in default.
     */
    public String baseUrl = System.getProperty("server.url", "https://203.0.113.10");
    /**
     * Bound to the looper of the thread that creates the fragment, so OkHttp's background
     * callbacks can switch the layouts through it. Every message shows the fail view, whatever its
     * what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            successView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rce_fragment_oa, container, false);
    }


    /**
     * initRefresh runs before the layouts are looked up; this is fine because the click listener
     * reads them only when clicked. The WebView must be assigned before initJavascriptInterface
     * and handleRedirect, since both use it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered once per fragment (unregistered in onDestroy), though the view may be made
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initRefresh(view);
        successView = (LinearLayout) view.findViewById(R.id.webView_success);
        failView = (LinearLayout) view.findViewById(R.id.refreshActLayout);
        webView = (WebView) view.findViewById(R.id.webView_oa);
        progressBar = (ProgressBar) view.findViewById(R.id.rce_oa_load_progress);
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load HTTP sub-resources on Lollipop and later; older versions
            // allow this by default.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.getSettings().setSupportZoom(true);
        //允许访问数据库
        webView.getSettings().setDatabaseEnabled(true);
        // The database path and the app cache both point at the application cache directory.
        String dir = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        if (!TextUtils.isEmpty(dir)) {
            webView.getSettings().setDatabasePath(dir);
        }
        webView.getSettings().setDomStorageEnabled(true);
        // Caps the app cache at 8 MB (8 × 1024 × 1024 bytes).
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCacheDir = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebChromeClient(new RceWebChromeClient());
        //初始化与js交互的Java对象
        initJavascriptInterface();

        // For example, an mUrl of "/front_mobile/index" becomes baseUrl followed by that path.
        // handleRedirect loads the page asynchronously, so the page may not have appeared when
        // this method returns.
        mUrl = baseUrl + mUrl;

        Log.d("yh_test", "onViewCreated load url = " + mUrl);
        handleRedirect(mUrl);

//      长按在复制文字不触动webview的长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads DfmManager by name, builds it around the WebView and calls its no-argument
     * setJavaScriptEnabled. If the class or method is absent, or the call throws, the error is
     * only printed and the page still loads.
     */
    private void initJavascriptInterface() {

        try {


        Class dfm = Class.forName("com.zr.webkit.dfm.DfmManager");

        Constructor constructor = dfm.getConstructor(WebView.class);

        Object object = constructor.newInstance(webView);

        Method method = dfm.getMethod("setJavaScriptEnabled");

        method.invoke(object);

    } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the success layout back and resolves mUrl again, which may already be the final URL
     * from an earlier attempt.
     */
    private void initRefresh(View view) {
        Button refreshBtn = (Button) view.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successView.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                Log.d("yh_test", "reload url = " + mUrl);
                handleRedirect(mUrl);
            }
        });
    }

    //重新构造url，解决重定向问题
    private void handleRedirect(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();

        String userAgent = System.getProperty("http.agent");

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // The what value 2 is not checked by the handler; any message shows the fail view.
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the body first is fine, because isRedirect and header read only the
                // status line and headers, which stay available.
                response.close();
                if (response.isRedirect()) {
                    // A relative Location is resolved against the request; none shows the error
                    // view.
                    String location = response.header("Location");
                    // resolve returns null for a Location that cannot form a URL, and that case
                    // shows the error view like a failed request.
                    HttpUrl target = location == null ? null : response.request().url().resolve(location);
                    if (target == null) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handleRedirect(target.toString());
                    }
                } else {
                    mUrl = response.request().url().toString();
                    // onResponse runs on an OkHttp worker thread, so the load is posted to the
                    // WebView's UI thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(mUrl);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }


    /**
     * The WebView is removed from its parent before destroy, and the EventBus registration from
     * onViewCreated is undone here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup) webView.getParent()).removeView(webView);

        EventBus.getDefault().unregister(this);
        webView.destroy();
    }

    /**
     * At 100% it hides the bar and shows the tabs on the first page (no back history) or when the
     * URL contains front_mobile/firstPage1, and hides them on any other page. The host activity
     * must be a MainActivity for the casts to work.
     */
    private class RceWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                final String url = webView.getUrl();
                progressBar.setVisibility(View.GONE);
                if (webView.canGoBack()) {
                    if (url.contains("front_mobile/firstPage1")) {
                        ((MainActivity) getActivity()).showTab();
                    } else {
                        ((MainActivity) getActivity()).hiddenTab();
                    }
                } else {
                    ((MainActivity) getActivity()).showTab();
                }
            } else {
                // A new load after a finished one makes the bar visible again before the progress
                // is updated.
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Reloads the already-resolved mUrl directly, without going through redirect resolution again.
     */
    public final void onEventMainThread(Event.ReloadWebPageEvent event) {
        if (webView != null) {
            webView.loadUrl(mUrl);
        }
    }

    /**
     * Only a disable event (getEnable false) acts. It stores the target id so the next
     * onPageFinished passes it to waitNativeCode instead of the login variables.
     */
    public final void onEventMainThread(Event.PublicServiceDisabledEvent event) {
        if (!event.getEnable()) {
            appId = event.getTargetId();
            if (webView != null) {
                webView.loadUrl(mUrl);
            }
        }
    }

    public class OAWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.v("Conversatio退出", "Conversatio退出");
        }

        /**
         * Always returns true, so the WebView never follows a link itself; a URL matching none of
         * the three cases does nothing. A chat link must match both Const.SCHEME and
         * Const.AUTHORITY, and its conversationType query parameter must hold an integer.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.getScheme() != null && uri.getScheme().equals(Const.SCHEME) && uri.getAuthority() != null && uri.getAuthority().equals(Const.AUTHORITY)) {
                Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(Integer.valueOf(uri.getQueryParameter(Const.conversationType)));
                String targetId = uri.getQueryParameter(Const.ID);
                RongIM.getInstance().startConversation(getActivity(), conversationType, targetId, "");
            } else if (Patterns.WEB_URL.matcher(url).matches()) {
                Intent intent = new Intent(getActivity(), RceWebViewActivity.class);
                intent.putExtra(Const.URL, url);
                startActivity(intent);
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only pages whose URL contains "application" get the cookie and the injected script.
            if (url.contains("application")) {
                String cookie = CacheTask.getInstance().getCookie();
                String jsStr = String.format(JS_SET_VARIABLES, CacheTask.getInstance().getCode(), cookie, LangUtils.getCurrentLanguage(getContext().getApplicationContext()).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh" : "en");
                if (!TextUtils.isEmpty(appId)) {
                    // A pending appId replaces the variable script entirely, and clearing it means
                    // the next matching page gets the login variables again.
                    jsStr = String.format(JS_SET_VARIABLES_PLUS_APP_UPDATE, appId);
                    appId = "";
                }
                syncCookie(url, cookie);
                try {
                    syncCookie(new URL(url).getHost() + "/api/apps", cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(jsStr, null);
                } else {
                    webView.loadUrl(jsStr);
                }
            }
        }

        /**
         * Before Lollipop, CookieSyncManager has to exist before CookieManager is used, so it is
         * created first.
         */
        private void syncCookie(String url, String cookie) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(getActivity());
            }
            CookieManager.getInstance().setCookie(url, cookie);
        }

        /**
         * When rc_open_https_certificate is true, the user chooses whether to proceed or cancel
         * the certificate error; otherwise the load proceeds without asking.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            if (getResources().getBoolean(R.bool.rc_open_https_certificate)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(io.rong.imkit.R.string.rc_notification_error_ssl_cert_invalid);
                builder.setPositiveButton(io.rong.imkit.R.string.rc_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(io.rong.imkit.R.string.rc_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                handler.proceed();
            }
        }
    }

}
