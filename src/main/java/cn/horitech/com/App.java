/*
 * Sets up process-wide services when the app starts: preferences, the activity tracker, the
 * pattern lock manager (which registers its own lifecycle callbacks), the cache, the IM forward
 * action and the sign-in SDK.
 */
package cn.horitech.com;

import android.app.Application;

import cn.rongcloud.rce.kit.ActivityLifecycleManager;
import cn.rongcloud.rce.kit.lock.manager.LockManager;
import cn.rongcloud.rce.kit.ui.forward.ForwardClickActions;
import cn.rongcloud.rce.lib.CacheTask;

import com.zr.zrlibrary.PnxManager;

import io.rong.imkit.RongIM;

import util.SPUtils;

/** The application: preferences, the IM kit (activity tracking, pattern lock, RCE library), the sign-in SDK. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
        // Registered in Application.onCreate, before any activity exists, so the tracker sees
        // every activity's creation.
        registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        LockManager.getInstance().init(this);
        CacheTask.init(this);
        RongIM.getInstance().addMoreClickAction(new ForwardClickActions());
        PnxManager.initPnx(this);
    }
}
