package cn.rongcloud.rce.lib;

/**
 * Sees the body code of every parsed server answer.
 */
public interface RceInterceptor {
    void intercept(RceErrorCode errorCode);
}
