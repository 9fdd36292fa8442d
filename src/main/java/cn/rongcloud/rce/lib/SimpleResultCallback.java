/*
 * Adapts the library's Callback so results reach the main thread: onSuccess and onFail post to
 * MAIN and call the UI-thread hooks there. Subclasses must implement onSuccessOnUiThread. Failures
 * are only logged unless onFailOnUiThread is overridden. Other tasks in the package use MAIN for
 * their own main-thread posts.
 */
package cn.rongcloud.rce.lib;

import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rce.lib.log.RceLog;

/**
 * A Callback that hands its result on to the main thread.
 */
public abstract class SimpleResultCallback<T> implements Callback<T> {
    /**
     * One Handler on the main looper, shared by the whole package.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void onSuccess(final T result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(result);
            }
        });
    }

    @Override
    public void onFail(final RceErrorCode errorCode) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailOnUiThread(errorCode);
            }
        });
    }

    public abstract void onSuccessOnUiThread(T result);

    public void onFailOnUiThread(RceErrorCode errorCode) {
        RceLog.e("SimpleResultCallback", "failed: " + errorCode);
    }
}
