/*
 * Passes the signed-in user's cached profile to web pages in two ways: writeLocalStorage writes it
 * into the page's localStorage through JavaScript, and urlExtend builds it into a URL query
 * string. Both read the same CacheTask extra JSON and add a waterMark value from initWaterMark.
 * urlExtend also pulls userId, isDownload and mobileNumber from the SPUtils h5 user info.
 * reLoginDialog shows a prompt that cannot be dismissed, and its positive button runs logout.
 */
package cn.rongcloud.rce.kit.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.rongcloud.rce.kit.ActivityLifecycleManager;
import cn.rongcloud.rce.kit.config.NotificationModule;
import cn.rongcloud.rce.kit.lock.manager.LockManager;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.log.RceLog;

import com.zr.webkit.utils.SPUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为初始化缓存的用户信息写入h5的localStorage
 */

public class BaseFragment extends Fragment {

    /**
     * Writes one localStorage.setItem per key of the extra JSON, then a waterMark entry. Nothing
     * is written when extra is null or empty. On a JSONException the loop stops, and entries
     * already written stay in the page. KitKat and later run the script with evaluateJavascript;
     * older versions run it as a javascript: URL through loadUrl.
     */
    public void writeLocalStorage(final WebView webView) {
        //获取用户基本信息
        String extra = CacheTask.getInstance().getExtra();
        if (extra != null && !extra.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = jsonObject.getString(key);
                    //判断是否有空格，如果有空格会出现异常;
                    if (value.contains(" ")) {
                        // Every space becomes %20, so a value of "Li Lei" is stored as "Li%20Lei";
                        // page scripts see the encoded form.
                        value = value.replaceAll(" ", "%20");
                    }

                    // 键和值作为JS字符串字面量转义后再拼接
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // For key name, this builds
                        // window.localStorage.setItem("name","Li%20Lei"); quote adds the double
                        // quotes and escapes quotes and backslashes.
                        String script =
                                "window." + "localStorage" + ".setItem(" + JSONObject.quote(key) + "," + JSONObject.quote(value) + ");";
                        webView.evaluateJavascript(script, null);
                    } else {
                        // The javascript: prefix makes loadUrl run the text as script instead of
                        // navigating.
                        String script =
                                "javascript:" + "localStorage" + ".setItem(" + JSONObject.quote(key) + "," + JSONObject.quote(value) + ");";
                        webView.loadUrl(script);
                    }

                }
                // Runs once after all keys and only when extra was non-empty, so the waterMark
                // entry is never written without the profile entries.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String script =
                            "window." + "localStorage" + ".setItem(" + "'" + "waterMark" + "'," + JSONObject.quote(initWaterMark()) + ");";
                    webView.evaluateJavascript(script, null);
                } else {
                    String script =
                            "javascript:" + "localStorage" + ".setItem(" + "'" + "waterMark" + "'," + JSONObject.quote(initWaterMark()) +
                                    ");";
                    webView.loadUrl(script);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always starts with "?". For example, extra {"a":1,"b":"x y"} gives
     * "?a=1&b=x%20y&waterMark=..." because Uri.encode turns the space into %20. If extra is empty,
     * only the h5 fields below can follow the "?".
     */
    public String urlExtend() {
        String extra = CacheTask.getInstance().getExtra();
        StringBuilder urlAppend = new StringBuilder();
        urlAppend.append("?");
        if (extra != null && !extra.equals("")) {
            try {
                //url拼接获取用户信息
                JSONObject jsonObject = new JSONObject(extra);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    final Object value = jsonObject.get(key);
                    // Keys are appended unencoded; each pair ends with "&", and the waterMark pair
                    // below follows that trailing separator.
                    urlAppend.append(key + "=" + Uri.encode(String.valueOf(value)) + "&");
                }
                urlAppend.append("waterMark=" + Uri.encode(initWaterMark()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // h5UserInfo url拼接
        String h5UserInfo = SPUtils.getH5UserInfo(getActivity());
        // If personInfo or one of its fields is absent, the exception stops the work at that
        // point, and fields already appended remain in the result.
        try {
            if (!TextUtils.isEmpty(h5UserInfo)) {
                JSONObject h5UserJSONObject = new JSONObject(h5UserInfo);
                JSONObject personInfoObject = h5UserJSONObject.getJSONObject("personInfo");
                String userId = personInfoObject.getString("id");
                if (urlAppend.indexOf("userId") < 0) {
                    urlAppend.append("&userId=");
                    urlAppend.append(userId);
                }
                String isDownload = personInfoObject.getString("isDownload");
                if (urlAppend.indexOf("isDownload") < 0) {
                    urlAppend.append("&isDownload=");
                    urlAppend.append(isDownload);
                }
                String mobileNumber = personInfoObject.getString("mobileNumber");
                if (urlAppend.indexOf("mobileNumber") < 0) {
                    urlAppend.append("&mobileNumber=");
                    urlAppend.append(mobileNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlAppend.toString();
    }

    /**
     * Logs out, clears the notification count, then starts LoginActivity with the logout flag in a
     * cleared task and finishes this fragment's host activity. The lock state is reset last. It
     * depends on getActivity() being non-null, so it must run while the fragment is attached.
     */
    private void logout() {
        AuthTask.getInstance().logout(null);
        //清除推送数量
        NotificationModule.removeCount(getActivity());
        Intent intent = new Intent();
        intent.putExtra(Const.LOGOUT, true);
        intent.setClass(getActivity(), LoginActivity.class);
        //这个FLAG含义要把本Activity之前的都关闭，只保留LoginActivity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
        LockManager.getInstance().setLockState(LockManager.STATE_UNLOCKED);
    }

    /**
     * Shows the dialog on the current activity, falling back to the previous one if the current
     * one is finishing. Back presses and outside touches are disabled, so only the buttons close
     * it, and only the positive button acts. logout then uses this fragment's activity, not the
     * dialog's host.
     */
    public void reLoginDialog(String message) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null) {
            // It's sometimes possible that currentActivity may be in a finishing or destroyed state when app is running in the background.
            // Thus showing the dialog on it may throw a BadTokenException, e.g. when screen is turned off.
            if (activity.isFinishing()) {
                activity = ActivityLifecycleManager.getInstance().getPreviousActivity();
            }

            if (activity != null) {
                PromptDialog promptDialog = PromptDialog.newInstance(activity, message);
                promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        logout();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                });
                promptDialog.disableCancel();
                promptDialog.setCancelable(false);
                promptDialog.show();
            } else {
                // Reached only when the current activity was finishing and no previous one exists;
                // a null current activity is dropped without logging.
                RceLog.e("ConversationFragment", "No activity is found: " + message);
            }
        }
    }

    /**
     * Returns the staff name followed by the last four characters of the mobile, e.g. name "Wang"
     * with mobile "13800001234" gives "Wang1234". A non-empty mobile is expected to have at least
     * four characters, because substring starts at length minus 4.
     */
    private String initWaterMark() {
        //获取watermark
        String waterUserName = CacheTask.getInstance().getMyStaffInfo().getName();
        String mobile = CacheTask.getInstance().getMyStaffInfo().getMobile();
        String waterMark;
        if (!TextUtils.isEmpty(mobile)) {
            waterMark = waterUserName + mobile.substring(mobile.length() - 4);
        } else {
            waterMark = waterUserName;
        }
        return waterMark;
    }
}
