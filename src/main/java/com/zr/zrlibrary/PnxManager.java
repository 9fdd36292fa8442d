/*
 * Wraps a certificate and authentication SDK behind static calls that report success or failure as
 * a PnxErrorMsg instead of throwing. Every operation builds its helper the same way: getPnxClient
 * obtains the client context for the given Context, and getCertSupport or getAuthAskSupport
 * derives a certificate or authentication helper from it. Certificate calls (verification SMS,
 * download, list, upgrade, delete) use the download host and port, while login and QR calls use IP
 * and PORT. Every password argument is the single PNX_PWD constant. initPnx sets up the key store
 * on its own thread and reports its outcome only through the log.
 */
package com.zr.zrlibrary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.com.talvevo.mctk.auth.PNXAuthContext;
import cn.com.talvevo.mctk.auth.manager.AuthAskSupport;
import cn.com.talvevo.mctk.cert.PNXCertContext;
import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.cert.support.CertSupport;
import cn.com.talvevo.mctk.common.init.PNXClientContext;

import java.util.Date;
import java.util.List;

public class PnxManager {
    private final static String PNX_PWD = "YOUR_PNX_PASSWORD";
    private final static int PORT = 443;
    private final static String IP = "203.0.113.11";
    private final static String IP_DOWNLOAD_CERT = "203.0.113.12";
    private final static int PORT_DOWNLOAD_CERT = 50625;


    /**
     * Starts a new thread on each call, so the caller returns before setup finishes; the outcome
     * appears only in the log and no result or callback reaches the caller.
     */
    public static void initPnx(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("yh_test", "pnx init start");
                    PNXClientContext pnxClientContext = getPnxClient(context);
                    pnxClientContext.initKeyStore("SDKEY", "JITMODEL");
                    Log.d("yh_test", "pnx init success");
                } catch (Exception e) {
                    Log.d("yh_test", "pnx init fail");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the verification SMS with the phone number in both identity arguments, plus the
     * download port and the current time in milliseconds as a decimal string; any exception
     * becomes code 1 with the exception message, which can be null.
     */
    public static PnxErrorMsg requestVerifyCode(Activity activity, String phoneNum) {
        try {
            CertSupport support = getCertSupport(activity);
            support.sendSmsWithIdentifyCode(phoneNum, phoneNum, "2", IP_DOWNLOAD_CERT, PORT_DOWNLOAD_CERT, "" +System.currentTimeMillis());
            return getSuccessMsg();
        } catch (Exception e) {
            e.printStackTrace();
            return getErrorMsg(1, e.getMessage());
        }
    }

    /**
     * Same request as requestVerifyCode but through the library overload that takes only the host,
     * with no port or timestamp.
     */
    public static PnxErrorMsg getVerifyCode(Context context, String phoneNum) {
        try {
            CertSupport certSupport = getCertSupport(context);
            certSupport.sendSmsWithIdentifyCode(phoneNum, phoneNum, "2", IP_DOWNLOAD_CERT);
            return getSuccessMsg();
        } catch (Exception e) {
            e.printStackTrace();
            return getErrorMsg(1, e.getMessage());
        }
    }

    public static PnxErrorMsg downloadCert(Context context, String verifyCode) {
        try {
            CertSupport certSupport = getCertSupport(context);
            // A false result becomes code 1 whose message is the library error code and
            // description joined with no separator, so a code of 5 and a description "x" give
            // "5x".
            boolean result = certSupport.requestSM2Cert(verifyCode, PNX_PWD, IP_DOWNLOAD_CERT, PORT_DOWNLOAD_CERT);
            if(result) {
                return getSuccessMsg();
            } else {
                return getErrorMsg(1, certSupport.getErrorCode() + certSupport.getErrorDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getErrorMsg(1, e.getMessage());
        }
    }

    /**
     * Returns null both when the library throws and whenever the library itself returns null, so
     * callers must check for null before use.
     */
    public static List<CertEntry> getCertList(Context context) {
        List<CertEntry> certEntries = null;
        try {
            CertSupport certSupport = getCertSupport(context);
            certEntries = certSupport.getCertList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return certEntries;
    }

    /**
     * True once the certificate's notAfter date lies strictly before the current time; a null
     * entry or a null notAfter throws NullPointerException.
     */
    public static boolean isCertOverDate(CertEntry certEntry) {
        Date now = new Date();
        Date notafter = certEntry.getNotAfter();
        Log.d("yh_test", "cert not before: " + notafter);
        return notafter.before(now);
    }

    /**
     * Upgrades the certificate named by the entry's alias using the shared password; a false
     * result is reported the same way as in downloadCert.
     */
    public static PnxErrorMsg certUpgrade(Context context, CertEntry certEntry) {
        try {
            CertSupport certSupport = getCertSupport(context);
            boolean result = certSupport.upgradeSM2Cert(certEntry.getAilas(), PNX_PWD, IP_DOWNLOAD_CERT, "delay");
            if(result) {
                return getSuccessMsg();
            } else {
                return getErrorMsg(1, certSupport.getErrorCode() + certSupport.getErrorDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getErrorMsg(1, e.getMessage());
        }
    }

    /**
     * Deletes only the first certificate in the list and does nothing when the list is null or
     * empty; failures are printed and otherwise ignored, so the caller cannot tell whether
     * anything was removed.
     */
    public static void deleteCert(Context context) {
        List<CertEntry> certList = getCertList(context);
        if(certList != null && certList.size() > 0) {
            CertEntry cert = certList.get(0);
            String ailas = cert.getAilas();
            try {
                CertSupport certSupport = getCertSupport(context);
                certSupport.deleteCert(ailas, PNX_PWD);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static PnxErrorMsg authLogin(Context context, String userId) {
        try {
            AuthAskSupport authAskSupport = getAuthAskSupport(context);
            boolean result = authAskSupport.authLogin(IP, PORT, userId, PNX_PWD);
            if(result) {
                return getSuccessMsg();
            } else {
                return getErrorMsg(1, authAskSupport.getErrorCode() + authAskSupport.getErrorDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getErrorMsg(1, e.getMessage());
        }
    }
    /**
     * 网络操作，须在子线程调用。
     */
    public static PnxErrorMsg scanQrCode(Context context, String qrCode) {
        try {
            AuthAskSupport authAskSupport = getAuthAskSupport(context);
            // Unlike the other calls, a false result here returns a fixed user-facing message
            // rather than the library's error code and description.
            boolean result = authAskSupport.ScanedQRcode(qrCode, IP, PORT);
            if(result) {
                return getSuccessMsg();
            } else {
                return getErrorMsg(1, "扫码失败，请刷新二维码重试。");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getErrorMsg(1, e.getMessage());
        }
    }

    public static PnxErrorMsg confirmQrLogin(Context context, String qrCode, String userId) {
        try {
            AuthAskSupport authAskSupport = getAuthAskSupport(context);
            // Confirms the login for the given QR code and user against IP and PORT; failures are
            // reported like authLogin's.
            boolean result = authAskSupport.qrAuthorize(qrCode, userId, IP, PORT);
            if(result) {
                return getSuccessMsg();
            } else {
                return getErrorMsg(1, authAskSupport.getErrorCode() + authAskSupport.getErrorDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getErrorMsg(1, e.getMessage());
        }
    }


    /**
     * Success is the default PnxErrorMsg: code 0 and an empty message.
     */
    private static PnxErrorMsg getSuccessMsg() {
        return new PnxErrorMsg();
    }

    private static PnxErrorMsg getErrorMsg(int errorCode, String errorMsg) {
        return new PnxErrorMsg(errorCode, errorMsg);
    }


    /**
     * Every helper goes through this call with the same fixed second argument, so all operations
     * use the same client selection.
     */
    private static PNXClientContext getPnxClient(Context context) {
        return PNXClientContext.getInstance(context, "0");
    }

    private static CertSupport getCertSupport(Context context) throws Exception {
        PNXClientContext pnxClientContext = getPnxClient(context);
        PNXCertContext pnxCertContext = PNXCertContext.getInstance(pnxClientContext);
        return pnxCertContext.createCertSupport();
    }

    private static AuthAskSupport getAuthAskSupport(Context context) throws Exception {
        PNXClientContext pnxClientContext = getPnxClient(context);
        PNXAuthContext pnxAuthContext = PNXAuthContext.getInstance(pnxClientContext);
        return pnxAuthContext.createAuthAskSupport();
    }

    /**
     * Result holder with public mutable fields; code 0 means success and any other value means
     * failure, with msg holding the reason.
     */
    public static class PnxErrorMsg {
        public String msg = "";
        public int code = 0;

        public PnxErrorMsg() {}

        public PnxErrorMsg(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public boolean isSuccess() {
            return code == 0;
        }

        @Override
        public String toString() {
            return "PnxErrorMsg{" +
                    "msg='" + msg + '\'' +
                    ", code=" + code +
                    '}';
        }
    }
}
