package cn.rongcloud.rce.lib.model.internal;

/**
 * The server's answer without a result: {code, msg}.
 */
public class GsonBaseInfo {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
