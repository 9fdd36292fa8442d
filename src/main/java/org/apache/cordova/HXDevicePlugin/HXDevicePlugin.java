/*
 * Cordova plugin that answers getDeviceInfo with a JSON object. The object holds the brand, an id,
 * the network state and the system version read through DeviceMsg, plus a fixed platform of
 * android. execute returns false for any other action, which Cordova reports as an unknown action.
 * The single argument must be a non-empty string, though its content is never used.
 */
package org.apache.cordova.HXDevicePlugin;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DeviceMsg;

public class HXDevicePlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("getDeviceInfo")) {
            Log.d("getDevice","getDevice");
            // getString throws JSONException when no argument is passed, and that exception leaves
            // execute uncaught.
            String message = args.getString(0);
            this.getDevice(message, callbackContext);
            return true;
        }
        return false;
    }

    //    获取设备信息
    private void getDevice(String name, CallbackContext callbackContext) {
        DeviceMsg deviceMsg = new DeviceMsg();
        // This only checks that the argument is present and non-empty; its text does not change
        // the reply.
        if (name != null && name.length() > 0) {
            JSONObject msg = new JSONObject();
            try {
                msg.put("deviceName", deviceMsg.deviceBrand());
                msg.put("deviceId", deviceMsg.deviceId(cordova.getContext()));
                msg.put("deviceNetwork", deviceMsg.deviceNetWork(cordova.getContext()));
                msg.put("deviceVersion", deviceMsg.deviceSystemVersion());
                msg.put("platform", "android");
                callbackContext.success(msg);
                Log.d("---", "---");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("---1", "---");
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

}
