/*
 * Stand-in for the PNX SDK (cn.com.talvevo.mctk): what CertSupport and AuthAskSupport share, the SDK's
 * preferences and the last error (code and description).
 */
package cn.com.talvevo.mctk.common;

import android.content.SharedPreferences;

public class SdkSupport {
    protected final SharedPreferences store;
    private String errorCode = "";
    private String errorDesc = "";

    protected SdkSupport(SharedPreferences store) {
        this.store = store;
    }

    protected boolean fail(String code, String desc) {
        errorCode = code;
        errorDesc = desc;
        return false;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
