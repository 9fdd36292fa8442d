/*
 * Exposes device location lookup to page script through the AMap location client, configured for a
 * single high-accuracy fix. openLocation and getAddress both start that client; getAddress does so
 * on the UI thread. Each fix that reaches the listener is written into the shared result field and
 * sent as JSON through DfmCallBack to the cbGetAddress callback under the dfmLocation name. The
 * client is built once and then kept in a field, so later calls reuse it, and closeLocation can
 * stop it only after it exists.
 */
package com.zr.webkit.dfm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zr.webkit.bean.JsonResult;
import com.zr.webkit.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class DfmLocationCtrl {
    private final String TAG = getClass().getSimpleName();

    private WebView webView;

    /**
     * Stays null until the first initLocation call creates it, which is why closeLocation checks
     * for null.
     */
    private AMapLocationClient locationClient;

    /**
     * One instance is reused for every fix; the listener overwrites msg, code and info in place
     * before each callback, so what is sent is always the latest fix.
     */
    private JsonResult<Object> result = new JsonResult<>();

    public DfmLocationCtrl(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void openLocation(String args) {
        Log.d(TAG, "openLocation=");
        // Requires the WebView to have been created with an Activity context, otherwise this cast
        // throws.
        Activity context = (Activity) webView.getContext();
        initLocation(context);
        // Because initLocation sets once-location mode, each start delivers a single fix to the
        // listener.
        locationClient.startLocation();
    }

    @JavascriptInterface
    public void closeLocation() {
        try {
            Log.d(TAG, "closeLocation=");
            // Covers closeLocation being called before any open, when no client exists yet.
            if (locationClient != null) {
                locationClient.stopLocation();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @JavascriptInterface
    public void getAddress() {
        Log.d(TAG, "openNewPageWithUrl=");
        final Activity context = (Activity) webView.getContext();
        //开启UI线程
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLocation(context);
                locationClient.startLocation();
            }
        });
    }


    private void initLocation(Context context) {
        // Only the first call builds the client and its options; later calls skip this block and
        // reuse the configured client.
        if (locationClient == null) {
            //初始化client
            locationClient = new AMapLocationClient(context.getApplicationContext());

            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            locationOption.setOnceLocation(true);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);
        }
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Only LOCATION_SUCCESS fills info; any other error code, like a null
                    // location, produces the same error result with info cleared.
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        //可在其中解析amapLocation获取相应内容。
                        //省    amapLocation.getProvince()//省信息
                        //市    amapLocation.getCity()//城市信息
                        //市编号      amapLocation.getCityCode(); 
                        //区   amapLocation.getDistrict()//城区信息
                        //区县编号    amapLocation.getAdCode();
                        //乡镇   amapLocation.getStreet()//乡镇
                        //乡镇编号  amapLocation.getStreetNum(); 
                        result.setMsg("success");
                        result.setCode("success");

                        // Keys are the names the page reads; township and towncode carry the fix's
                        // street and street-number fields.
                        Map<String, String> map = new HashMap<>();
                        map.put("province", amapLocation.getProvince());
                        map.put("city", amapLocation.getCity());
                        map.put("citycode", amapLocation.getCityCode());
                        map.put("district", amapLocation.getDistrict());
                        map.put("adcode", amapLocation.getAdCode());
                        map.put("township", amapLocation.getStreet());
                        map.put("towncode", amapLocation.getStreetNum());
                        result.setInfo(map);
                    } else {
                        result.setInfo(null);
                        result.setMsg("error");
                        result.setCode("error");
                    }
                } else {
                    result.setInfo(null);
                    result.setMsg("error");
                    result.setCode("error");
                }
                // Runs after the success path and both error paths, so the page gets a reply for
                // every fix the listener receives.
                callback();
            }
        });
    }

    private void callback() {
        // Serializes the shared result and passes it to DfmCallBack with the dfmLocation interface
        // name and the cbGetAddress function name.
        DfmCallBack.getInstance().callBack(webView, DfmType.dfmLocation.toString(), "cbGetAddress", JsonUtil.SerializeMessage(result));
    }
}
