package cn.rongcloud.rce.lib.net;

/**
 * Told how many bytes of a body have gone through; total is -1 when unknown.
 */
public interface ProgressCallback {
    void onProgress(long current, long total);
}
