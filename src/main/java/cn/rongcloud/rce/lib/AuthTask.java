package cn.rongcloud.rce.lib;

import java.util.HashMap;
import java.util.Map;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.LoginInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * Login, password check and logout against the RCE server.
 */
public class AuthTask {
    private static final AuthTask instance = new AuthTask();

    public static AuthTask getInstance() {
        return instance;
    }

    /**
     * On success the session is cached, the feature settings kept and the IM connected.
     */
    public void login(String account, String password, final SimpleResultCallback<StaffInfo> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("account", account);
        body.put("password", password);
        CacheTask.getInstance().getHttpClientHelper().post("user/login", body, new HttpClientHelper.Callback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                CacheTask.getInstance().cacheLogin(result);
                FeatureConfigManager.getInstance().cacheConfig(result.fileTransferRobotId, result.features);
                IMTask.getInstance().connect(result.token);
                callback.onSuccess(result.staff);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * The server answers "true" or "false" for the logged-in user's password.
     */
    public void verifyPwd(String pwd, final Callback<String> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("password", pwd);
        CacheTask.getInstance().getHttpClientHelper().post("user/verify_password", body, new HttpClientHelper.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Clears the cached session and logs out of the IM at once, so a login screen opened right after
     * shows its form; then ends the session on the server with the cookie it had. callback may be null.
     */
    public void logout(final Callback<Boolean> callback) {
        Map<String, String> headers = new HashMap<>();
        String cookie = CacheTask.getInstance().getCookie();
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
        clear();
        CacheTask.getInstance().getHttpClientHelper().post("user/logout", headers, (String) null, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    private void clear() {
        CacheTask.getInstance().clearLogin();
        IMTask.getInstance().logout();
    }
}
