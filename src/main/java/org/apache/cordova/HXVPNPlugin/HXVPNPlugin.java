/*
 * Cordova plugin whose openVPN action takes a JSON string with token and loginName. It writes both
 * into a fresh copy of the BASE_JSON template, stores the result under userInfo through SPUtils,
 * and only then opens VPNLoginActivity.
 */
package org.apache.cordova.HXVPNPlugin;

import android.content.Intent;
import android.util.Log;

import com.sangfor.vpn.vpndemo.VPNLoginActivity;
import com.zr.webkit.utils.SPUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HXVPNPlugin extends CordovaPlugin {
    /**
     * Used only as a template: each call parses a new JSONObject from it, so the constant itself
     * is never changed.
     */
    private static final String BASE_JSON = "{\"personInfo\": {\"token\": \"\"},\"userType\": \"1\",\"loginName\": \"sysadmin\"}";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("openVPN")) {
            String loginInfo = args.getString(0);
            Log.d("coolMethod", "openVPN");

            JSONObject loginObject = new JSONObject(loginInfo);
            // getString throws JSONException if either key is missing, before anything is stored
            // or any activity is opened.
            String token = loginObject.getString("token");
            String loginName = loginObject.getString("loginName");
            JSONObject object = new JSONObject(BASE_JSON);
            object.put("loginName", loginName);
            object.getJSONObject("personInfo").put("token", token);

            SPUtils.put(cordova.getContext(), "userInfo", object.toString());
            Intent intent = new Intent(cordova.getActivity(), VPNLoginActivity.class);
            cordova.getActivity().startActivity(intent);
            return true;
        }
        return false;
    }
}
