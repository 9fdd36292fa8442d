/*
 * Reads the Settings.Secure ANDROID_ID value through the context's content resolver, or null when
 * it is unset.
 */
package util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {
    //获取设备唯一标识 (ANDROID_ID)
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
