package cn.rongcloud.rce.lib.model.internal;

/**
 * The server's answer: {code, msg, result}.
 */
public class GsonResultInfo<T> extends GsonBaseInfo {
    private T result;

    public T getResult() {
        return result;
    }
}
