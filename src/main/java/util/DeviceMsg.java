/*
 * Reads device facts and returns each one as a string. The sources are Build constants, the
 * default locale, a secure setting, the display metrics and the telephony and connectivity
 * services. Most methods are independent one-line lookups with no shared state. deviceNetWork is
 * the only one with logic: it maps the cellular data network type to a generation label, and only
 * when that type is unrecognised does it fall back to the connectivity service to report Wi-Fi.
 */
package util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;

public class DeviceMsg {
    //获取设备品牌
    public String deviceBrand(){
        return  Build.BRAND;
    }
    //获取设备型号
    public String deviceModel(){ return Build.MODEL; }
    //获取设备IMEI
    public String deviceIMEI(Context context){
        // The result comes entirely from DeviceIdUtil.getDeviceId, so its behaviour depends on
        // that helper.
        return DeviceIdUtil.getDeviceId(context);
    }
    //获取设备制造商
    public String deviceManufacturer(){
        return Build.MANUFACTURER;
    }
    //获取设备基板名
    public String deviceBoand(){
        return Build.BOARD;
    }
    //获取设备系统版本
    public String deviceSystemVersion(){
        return Build.VERSION.RELEASE;
    }
    //获取设备默认语言
    public String deviceLanguage(){
        return Locale.getDefault().getLanguage();
    }
    //获取设备ID
    public String deviceId(Context context) {
        // Reads the ANDROID_ID secure setting through the given context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     *获取屏幕分辨率
     * @param context
     * @return
     */
    public String deviceResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics =new DisplayMetrics();
        // getRealMetrics measures the whole display, including areas taken by system bars. The
        // plain metrics call would leave those areas out.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // Width and height follow the current orientation, so the same portrait device gives
        // "1080*2340" and, once rotated, "2340*1080".
        return displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
    }
    /**
     * Returns "2G", "3G", "4G", "5G", "wifi" or "unknown". The cellular type is checked first, so
     * a device attached to LTE with Wi-Fi also connected still reports "4G".
     */
    public  String deviceNetWork(Context context){
        String net="";
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType;

        // From API 24 the data network type needs READ_PHONE_STATE. Without it the type is forced
        // to unknown, which leads to the Wi-Fi check below instead of an exception.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // 当前API等级大于等于24（Android 7.0及其以上版本），使用如下方式获取网络类型。在低版本中此段代码将不被执行，所以不会导致崩溃
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                networkType =  mTelephonyManager.getDataNetworkType();
            } else {
                Log.d("error：","没有READ_PHONE_STATE权限");
                networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }
        } else {
            // Below API 24 the older getNetworkType call is used, which needs no runtime
            // permission check here.
            networkType =  mTelephonyManager.getNetworkType();
        }
        Log.d("11111",networkType+"");
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:    //4G卡
                net="4G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:    //2G卡
                net="2G";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:    //as same as above
                net="2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:    //2G+的网络类型
                net="2G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:    //GPRS网络是2G网络
                net="2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0://3G卡
                net="3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:    //as same as above
                net="3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:    //as same as above
                net="3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:    //as same as above
                net="3G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:    //按2G处理
                net="2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:    //as same as above
                net="3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:    //3G的网络类型
                net="3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:    //as same as above
                net="3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:    //as same as above
                net="3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:    //3G的网络类型
                net="3G";
                break;
            // NETWORK_TYPE_NR is a compile-time int constant, so it is inlined into the switch and
            // the comparison also runs on devices older than the API that added it.
            case TelephonyManager.NETWORK_TYPE_NR:    //5G卡
                net="5G";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:    //未知网络类型
            // Every type not listed above also lands here, for example GSM, TD-SCDMA or IWLAN.
            // Such a device reports "wifi" if the active network is Wi-Fi and "unknown" otherwise.
            default:
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is connected, which gives
                // "unknown". The query needs the ACCESS_NETWORK_STATE permission.
                net = info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "unknown";
                break;
        }
        return net;
    }

}
