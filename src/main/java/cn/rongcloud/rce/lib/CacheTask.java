/*
 * Holds the process-wide singleton that init builds from the application context: it opens the
 * rce_cache preferences, builds the HTTP client and reloads the cached staff. Login data flows in
 * through cacheLogin and out through clearLogin, which removes the staff, code, token and extra
 * keys and all cookies; the debug flag lives in the same preferences but survives a logout.
 * getInstance returns null until init has run.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.LoginInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * The logged-in session, kept in SharedPreferences, and the library's one HttpClientHelper.
 * {@link #init(Context)} sets the library up; the Application calls it once.
 */
public class CacheTask {
    private static final String TAG = "CacheTask";
    /**
     * A second init replaces it with a fresh instance and a new client.
     */
    private static CacheTask instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final String baseUrl;
    private final HttpClientHelper httpClientHelper;
    private final Gson gson = new Gson();
    private StaffInfo myStaffInfo;

    private CacheTask(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("rce_cache", Context.MODE_PRIVATE);
        // Without the server.url property the client points at port 8900 on the local host; API
        // calls go under /rce/api/, with a second base under /rce/css/.
        String server = System.getProperty("server.url", "http://127.0.0.1:8900");
        baseUrl = server + "/rce/api/";
        httpClientHelper = new HttpClientHelper(context, baseUrl, server + "/rce/css/", new RceInterceptor() {
            @Override
            public void intercept(RceErrorCode errorCode) {
                // Both success codes pass silently; any other code is only logged here.
                if (!errorCode.equals(RceErrorCode.SUCCESS) && !errorCode.equals(RceErrorCode.SUCCESS_200)) {
                    RceLog.e(TAG, "server answered " + errorCode);
                }
            }
        });
        // A missing key yields null JSON, which Gson turns into a null staff, so a fresh install
        // starts with no staff.
        myStaffInfo = gson.fromJson(prefs.getString("staff", null), StaffInfo.class);
    }

    /**
     * Creates the HTTP client for the RCE server (System property server.url), starts the IM and
     * reconnects it when a login is cached.
     */
    public static synchronized void init(Context context) {
        instance = new CacheTask(context.getApplicationContext());
        IMTask.getInstance().init(instance.context);
        String token = instance.prefs.getString("token", null);
        // Reconnects only with a cached token, which cacheLogin writes and clearLogin removes.
        if (token != null) {
            IMTask.getInstance().connect(token);
        }
    }

    public static CacheTask getInstance() {
        return instance;
    }

    public HttpClientHelper getHttpClientHelper() {
        return httpClientHelper;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Context getContext() {
        return context;
    }

    public StaffInfo getMyStaffInfo() {
        return myStaffInfo;
    }

    void cacheMyStaffInfo(StaffInfo staffInfo) {
        myStaffInfo = staffInfo;
        prefs.edit().putString("staff", gson.toJson(staffInfo)).apply();
    }

    void cacheLogin(LoginInfo info) {
        cacheMyStaffInfo(info.staff);
        // extra is stored in its toString form; a null value removes the key instead.
        prefs.edit().putString("code", info.code).putString("token", info.token)
                .putString("extra", info.extra == null ? null : info.extra.toString()).apply();
    }

    void clearLogin() {
        myStaffInfo = null;
        prefs.edit().remove("staff").remove("code").remove("token").remove("extra").apply();
        httpClientHelper.clearAllCookie();
    }

    /**
     * The login's extra user info as a JSON object string.
     */
    public String getExtra() {
        return prefs.getString("extra", null);
    }

    public String getCookie() {
        return httpClientHelper.getCookie();
    }

    public String getCode() {
        return prefs.getString("code", null);
    }

    public boolean isDebugMode() {
        return prefs.getBoolean("debug", false);
    }

    public void cacheDebugMode(boolean debug) {
        prefs.edit().putBoolean("debug", debug).apply();
    }
}
