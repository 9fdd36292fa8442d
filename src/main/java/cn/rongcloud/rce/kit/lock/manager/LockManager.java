package cn.rongcloud.rce.kit.lock.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rongcloud.rce.kit.lock.activity.ILock;
import cn.rongcloud.rce.kit.lock.activity.PatternLockLoginActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.CacheTask;

/**
 * Shows the pattern lock when the app comes back from the background while someone is logged in
 * and the lock is on. The application registers it with {@link #init(Application)}.
 */
public class LockManager implements Application.ActivityLifecycleCallbacks {
    /** Lock state: the app went to the background and must be unlocked. */
    public static final int STATE_LOCKED = 0;
    /** Lock state: unlocked (or just logged in or out). */
    public static final int STATE_UNLOCKED = 1;

    private static LockManager instance;
    private Context mContext;
    private int mLockState = STATE_UNLOCKED;
    private int startedCount;

    private LockManager() {
    }

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    public void init(Application application) {
        mContext = application;
        startedCount = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void setLockState(int state) {
        mLockState = state;
    }

    /** Whether the lock may be shown at all (off after a logout). */
    public void setScreenLockEnabled(boolean enabled) {
        PatternLockManager.prefs(mContext).edit().putBoolean("screenLock", enabled).apply();
    }

    private boolean isLockOn() {
        return PatternLockManager.prefs(mContext).getBoolean("screenLock", false)
                && PatternLockManager.isEnabled(mContext)
                && CacheTask.getInstance().getMyStaffInfo() != null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && mLockState == STATE_LOCKED && !(activity instanceof ILock) && isLockOn()) {
            Intent intent = new Intent(activity, PatternLockLoginActivity.class);
            // the task is cleared: after unlocking the lock screen starts MainActivity
            intent.putExtra(Const.START_FROM_BACKGROUND, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            mLockState = STATE_LOCKED;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
