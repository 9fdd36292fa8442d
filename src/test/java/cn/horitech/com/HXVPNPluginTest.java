/*
 * Robolectric check of HXVPNPlugin's openVPN on the home web view. A JSON string with token and
 * loginName goes in. VPNLoginActivity must start, and util.SPUtils must hold a userInfo JSON with
 * loginName at top level, token under personInfo and userType "1".
 */
package cn.horitech.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sangfor.vpn.vpndemo.VPNLoginActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.SPUtils;

/** HXVPNPlugin: openVPN saves the user info and starts the VPN login screen. */
@RunWith(RobolectricTestRunner.class)
public class HXVPNPluginTest {

    @Test
    public void openVpnSavesTheUserInfoAndStartsTheVpnLogin() throws Exception {
        CordovaWebView appView = PluginsTest.home();
        // The single argument is itself a JSON string, so its quotes are escaped twice: once for
        // Java and once inside the JSONArray text.
        assertTrue(appView.getPluginManager().getPlugin("HXVPNPlugin").execute("openVPN",
                new JSONArray("[\"{\\\"token\\\":\\\"t1\\\",\\\"loginName\\\":\\\"zhang\\\"}\"]"), new CallbackContext("HXVPNPlugin0", appView)));
        assertEquals(VPNLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // init binds the shared store to the application before the static get reads from it.
        SPUtils.init(RuntimeEnvironment.getApplication());
        JSONObject userInfo = new JSONObject((String) SPUtils.get("userInfo", ""));
        assertEquals("zhang", userInfo.getString("loginName"));
        assertEquals("t1", userInfo.getJSONObject("personInfo").getString("token"));
        assertEquals("1", userInfo.getString("userType"));
    }
}
