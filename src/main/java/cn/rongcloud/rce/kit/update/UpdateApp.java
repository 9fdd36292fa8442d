/*
 * Asks the RCE server's app/version endpoint through the shared HTTP client and relays the answer
 * to the caller's callback. Both success and failure are reposted to the main thread, so the
 * callback may touch views.
 */
package cn.rongcloud.rce.kit.update;

import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.model.UpdateVersionInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * The app's latest version from the RCE server.
 */
public class UpdateApp {
    /**
     * Bound to the main looper once, when the class loads; both result paths post through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Answers on the main thread. */
    public static void checkUpdate(final Callback<UpdateVersionInfo> callback) {
        // CacheTask.init must have run first, since the client comes from its instance.
        CacheTask.getInstance().getHttpClientHelper().get("app/version", new HttpClientHelper.Callback<UpdateVersionInfo>() {
            @Override
            public void onSuccess(final UpdateVersionInfo result) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFail(final RceErrorCode errorCode) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(errorCode);
                    }
                });
            }
        });
    }
}
