/* Stand-in for the moment SDK's callback (io.rongcloud.moment.lib.net.callback): hands the result on to the main thread. */
package io.rongcloud.moment.lib.net.callback;

import android.os.Handler;
import android.os.Looper;

import io.rongcloud.moment.lib.net.MomentErrorCode;

public abstract class MomentUICallback<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void onSuccess(final T result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(result);
            }
        });
    }

    public void onFail(final MomentErrorCode errorCode) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailOnUiThread(errorCode);
            }
        });
    }

    public abstract void onSuccessOnUiThread(T result);

    public abstract void onFailOnUiThread(MomentErrorCode errorCode);
}
