/*
 * Robolectric checks that build the Cordova home activity and call its plugins directly, as page
 * script would. home() also serves the other plugin classes here. call runs one action on a named
 * plugin, records the result and still passes it on to Cordova. The cases cover
 * HXDevicePlugin.getDeviceInfo's fields and its error for an empty argument. They also cover
 * HXWebviewPlugin.openWebView's WebViewPage and its error for an empty URL.
 */
package cn.horitech.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home (MainActivity) loads the launch page; its plugins are called as the page would call them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private final PluginResult[] result = new PluginResult[1];

    static CordovaWebView home() throws Exception {
        // setup() drives the activity through create, start and resume, so the web view exists and
        // the launch page load has been requested.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getDeclaredField looks on CordovaActivity because appView is declared there, not on
        // MainActivity.
        java.lang.reflect.Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(activity);
    }

    private PluginResult call(CordovaWebView appView, String service, String action, String args) throws Exception {
        result[0] = null;
        // Unlike HXIMPluginTest's call, this one also runs super.sendPluginResult, so Cordova
        // still receives the result.
        CallbackContext callback = new CallbackContext(service + "0", appView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
                super.sendPluginResult(pluginResult);
            }
        };
        // execute must return true. result[0] stays null if the plugin sends nothing before
        // returning.
        assertTrue(appView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), callback));
        return result[0];
    }

    @Test
    public void deviceInfoAndItsErrorForAnEmptyArgument() throws Exception {
        // Gives ANDROID_ID a known value, a1b2c3, for the deviceId field.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        CordovaWebView appView = home();
        assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) appView.getView()).getLastLoadedUrl());

        PluginResult ok = call(appView, "HXDevicePlugin", "getDeviceInfo", "[\"info\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
        JSONObject info = new JSONObject(ok.getMessage());
        assertEquals("robolectric", info.getString("deviceName"));
        assertEquals("a1b2c3", info.getString("deviceId"));
        assertEquals("unknown", info.getString("deviceNetwork")); // Robolectric's default: mobile, type unknown
        // Making a connected wifi network active changes deviceNetwork on the next call. The
        // earlier info object keeps its values and is checked further below.
        shadowOf((ConnectivityManager) appView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals("wifi", new JSONObject(call(appView, "HXDevicePlugin", "getDeviceInfo", "[\"info\"]").getMessage()).getString("deviceNetwork"));
        assertEquals("15", info.getString("deviceVersion"));
        assertEquals("android", info.getString("platform"));

        // An empty string argument gives ERROR with this exact message.
        PluginResult error = call(appView, "HXDevicePlugin", "getDeviceInfo", "[\"\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
        assertEquals("Expected one non-empty string argument.", error.getStrMessage());
    }

    @Test
    public void openWebViewShowsUrlAndTitleAndAnEmptyUrlIsAnError() throws Exception {
        CordovaWebView appView = home();
        String url = "http://127.0.0.1:8900/news.html";
        // Arguments are the title, then the URL; success echoes the URL.
        PluginResult ok = call(appView, "HXWebviewPlugin", "openWebView", "[\"新闻\", \"" + url + "\"]");
        assertEquals(url, ok.getStrMessage());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The recorded intent builds WebViewPage. The page must show the title in its action bar
        // and load the URL in the web view that is the content's first child.
        WebViewPage page = Robolectric.buildActivity(WebViewPage.class, intent).setup().get();
        assertEquals("新闻", page.getSupportActionBar().getTitle());
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // An empty URL gives ERROR.
        PluginResult error = call(appView, "HXWebviewPlugin", "openWebView", "[\"新闻\", \"\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
    }
}
