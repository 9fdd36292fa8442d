/*
 * Stand-in for the PNX SDK's certificate support (cn.com.talvevo.mctk): opens no connection. A verify
 * code "sent" by SMS is written to the log (tag PNX) and kept; requestSM2Cert with that code issues
 * the user's certificate (valid one year) into the preferences; upgrade renews it, delete drops it.
 */
package cn.com.talvevo.mctk.cert.support;

import android.content.SharedPreferences;
import android.util.Log;

import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.common.SdkSupport;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CertSupport extends SdkSupport {
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    public CertSupport(SharedPreferences store) {
        super(store);
    }

    /** Opens a certificate request for the user and sends its verify code. */
    public void sendSmsWithIdentifyCode(String phone, String user, String type, String ip, int port,
                                        String time) throws Exception {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Exception("手机号码格式错误");
        }
        store.edit().putString("sms_user", user).putString("sms_time", time).commit();
        sendSmsWithIdentifyCode(phone, user, type, ip);
    }

    /** Sends a new verify code for the user's open certificate request. */
    public void sendSmsWithIdentifyCode(String phone, String user, String type, String ip) throws Exception {
        if (user == null || !user.equals(store.getString("sms_user", null))) {
            throw new Exception("没有该用户的证书申请");
        }
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        store.edit().putString("sms_code", code).commit();
        Log.i("PNX", "SMS to " + phone + ": verify code " + code);
    }

    public boolean requestSM2Cert(String verifyCode, String pin, String ip, int port) {
        String code = store.getString("sms_code", null);
        if (code == null) {
            return fail("10001", "请先获取验证码");
        }
        if (!code.equals(verifyCode)) {
            return fail("10002", "验证码错误");
        }
        store.edit().remove("sms_code").putString("cert_alias", store.getString("sms_user", ""))
                .putString("cert_pin", pin).putLong("cert_not_after", System.currentTimeMillis() + YEAR).commit();
        return true;
    }

    public List<CertEntry> getCertList() {
        List<CertEntry> list = new ArrayList<>();
        String alias = store.getString("cert_alias", null);
        if (alias != null) {
            list.add(new CertEntry(alias, new Date(store.getLong("cert_not_after", 0))));
        }
        return list;
    }

    public boolean upgradeSM2Cert(String alias, String pin, String ip, String mode) {
        if (!checkCert(alias, pin)) {
            return false;
        }
        store.edit().putLong("cert_not_after", System.currentTimeMillis() + YEAR).commit();
        return true;
    }

    public void deleteCert(String alias, String pin) throws Exception {
        if (!checkCert(alias, pin)) {
            throw new Exception(getErrorCode() + getErrorDesc());
        }
        store.edit().remove("cert_alias").remove("cert_pin").remove("cert_not_after").commit();
    }

    private boolean checkCert(String alias, String pin) {
        if (alias == null || !alias.equals(store.getString("cert_alias", null))) {
            return fail("10003", "证书不存在");
        }
        if (!store.getString("cert_pin", "").equals(pin)) {
            return fail("10004", "证书口令错误");
        }
        return true;
    }
}
