package cn.rongcloud.rce.lib;

/**
 * A call that succeeds or fails, answered on the main thread.
 */
public abstract class BooleanResultCallback extends SimpleResultCallback<Boolean> {

    @Override
    public final void onSuccessOnUiThread(Boolean result) {
        onTrueOnUiThread();
    }

    @Override
    public final void onFailOnUiThread(RceErrorCode errorCode) {
        onFalseOnUiThread(errorCode);
    }

    public abstract void onTrueOnUiThread();

    public void onFalseOnUiThread(RceErrorCode errorCode) {
        super.onFailOnUiThread(errorCode);
    }
}
