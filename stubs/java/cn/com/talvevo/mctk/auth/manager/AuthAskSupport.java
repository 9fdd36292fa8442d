/*
 * Stand-in for the PNX SDK's sign-in support (cn.com.talvevo.mctk): opens no connection. authLogin
 * signs in with the certificate kept by CertSupport (present, unexpired, right pin); a scanned sign-in
 * QR code can then be authorised once.
 */
package cn.com.talvevo.mctk.auth.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.talvevo.mctk.common.SdkSupport;

public class AuthAskSupport extends SdkSupport {
    public AuthAskSupport(SharedPreferences store) {
        super(store);
    }

    public boolean authLogin(String ip, int port, String userId, String pin) {
        if (userId == null || !userId.equals(store.getString("cert_alias", null))) {
            return fail("20001", "证书不存在");
        }
        if (store.getLong("cert_not_after", 0) < System.currentTimeMillis()) {
            return fail("20002", "证书已过期");
        }
        if (!store.getString("cert_pin", "").equals(pin)) {
            return fail("20003", "证书口令错误");
        }
        store.edit().putString("auth_user", userId).commit();
        return true;
    }

    public boolean ScanedQRcode(String qrCode, String ip, int port) {
        if (store.getString("auth_user", null) == null) {
            return fail("20004", "未登录");
        }
        if (TextUtils.isEmpty(qrCode) || qrCode.equals(store.getString("qr_used", null))) {
            return fail("20005", "二维码已失效");
        }
        store.edit().putString("qr_scanned", qrCode).commit();
        return true;
    }

    public boolean qrAuthorize(String qrCode, String userId, String ip, int port) {
        if (qrCode == null || !qrCode.equals(store.getString("qr_scanned", null))) {
            return fail("20006", "二维码未扫描");
        }
        store.edit().remove("qr_scanned").putString("qr_used", qrCode).commit();
        return true;
    }
}
