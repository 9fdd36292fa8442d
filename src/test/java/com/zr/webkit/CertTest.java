/*
 * Drives the dfmCert bridge of the portal page that PortalTest opens, through verify code sending,
 * certificate request, QR sign-in and renewing an expired certificate. Results come back either as
 * a javascript callback on the page, read with page(), or as a toast that may be shown from a
 * worker thread. The helpers therefore poll while advancing the main looper. Certificate state is
 * checked directly through PnxManager and the pnx_sdk preferences.
 */
package com.zr.webkit;

import static com.zr.webkit.PortalTest.activity;
import static com.zr.webkit.PortalTest.bridge;
import static com.zr.webkit.PortalTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zr.webkit.dfm.DfmCertCtrl;
import com.zr.webkit.dfm.DfmConfigCtrl;
import com.zr.zrlibrary.PnxManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** dfmCert: the certificate sign-in through PnxManager and the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CertTest {
    /**
     * Eleven digits pass the phone format check; the seven-digit number in the first test fails
     * it.
     */
    private static final String PHONE = "13800000000";
    private DfmCertCtrl cert;

    @Before
    public void openPortal() throws Exception {
        // Reuses PortalTest's setup, which fills the static activity, bridge and page helpers
        // imported above.
        new PortalTest().openPortal();
        cert = bridge("dfmCert");
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of a 20 ms sleep plus 20 ms of main looper time, about two seconds, so
        // work posted back to the main thread gets to run. The condition is asserted once more at
        // the end.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    /** The toast the call ended with (shown now or by its thread). */
    private static String toast() throws Exception {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Reset so the next toast() waits for a new toast and does not return this one again.
        ShadowToast.reset();
        return text;
    }

    /** The code the SDK "sent" by SMS: it writes it to the log. */
    private static String smsCode() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("PNX");
        String msg = sent.get(sent.size() - 1).msg;
        // The code is the last six characters of the newest PNX log message.
        return msg.substring(msg.length() - 6);
    }

    private static ShadowActivity.IntentForResult nextScan() throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Waits for a started activity for result, then takes it off the queue so the next call
        // sees only later starts.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void verifyCodeCertificateAndQrSignIn() throws Exception {
        cert.isCertExists();
        // With no certificate yet, the page is called back with cert false.
        assertEquals("javascript: dfmCert.cbIsCertExists('{\"cert\":false}')", page());

        cert.getVerifyCode("1380000");
        assertEquals("手机号码格式错误，请联系管理员。", toast());
        // the first send fails (no request yet): the request is made, then the code sent
        cert.getVerifyCode(PHONE);
        assertEquals("发送成功", toast());
        String code = smsCode();

        // Chooses a six-digit code that cannot equal the one sent, so the request must be refused.
        cert.requestCert(code.equals("000000") ? "111111" : "000000", "");
        assertEquals("10002验证码错误请联系管理员。", toast());
        // The right code issues the certificate and then opens the QR scanner for a result.
        cert.requestCert(code, "");
        ShadowActivity.IntentForResult scanner = nextScan();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(DfmCertCtrl.REQUEST_CODE_SCAN, scanner.requestCode);
        // The stored certificate's alias is the phone number it was requested with.
        assertEquals(PHONE, PnxManager.getCertList(activity).get(0).getAilas());

        ScanAndLocationTest.scan(scanner, "qr-login-1");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否授权登录？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog authorizes the sign-in and ends with the success toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("授权成功", toast());

        // the same code again: the SDK refuses it, the page is told to refresh it
        cert.scanQr();
        ScanAndLocationTest.scan(nextScan(), "qr-login-1");
        assertEquals("扫码失败，请刷新二维码重试。", toast());

        // clearCache deletes the certificate
        ((DfmConfigCtrl) bridge("dfmConfig")).clearCache();
        cert.isCertExists();
        assertEquals("javascript: dfmCert.cbIsCertExists('{\"cert\":false}')", page());
    }

    @Test
    public void scanQrUpgradesAnExpiredCertificateFirst() throws Exception {
        cert.getVerifyCode(PHONE);
        toast();
        cert.requestCert(smsCode(), "");
        nextScan();
        // Setting cert_not_after to 1000 makes isCertOverDate report the certificate as expired,
        // as the next line checks.
        activity.getSharedPreferences("pnx_sdk", 0).edit().putLong("cert_not_after", 1000L).commit();
        assertTrue(PnxManager.isCertOverDate(PnxManager.getCertList(activity).get(0)));
        // scanQr renews the expired certificate before it opens the scanner, so the certificate is
        // no longer expired afterwards.
        cert.scanQr();
        assertEquals(DfmCertCtrl.REQUEST_CODE_SCAN, nextScan().requestCode);
        assertTrue(!PnxManager.isCertOverDate(PnxManager.getCertList(activity).get(0)));
    }
}
