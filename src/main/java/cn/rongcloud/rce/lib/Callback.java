package cn.rongcloud.rce.lib;

/**
 * Result of a library call. Called on the thread the result arrives on.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFail(RceErrorCode errorCode);
}
