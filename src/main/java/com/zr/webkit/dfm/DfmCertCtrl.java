/*
 * Connects page JavaScript to PnxManager for verification codes, certificate download and QR-code
 * login authorization. requestCert runs downloadCert on a worker thread, then hands off to scanQr.
 * scanQr renews an expired certificate, runs authLogin and launches CaptureActivity for a result.
 * The host Activity must forward that result to onActivityResult, which runs scanQrCode and then
 * asks the user to confirm before confirmQrLogin. Longer library steps run on new threads, and UI
 * work goes through runOnUiThread. showLoading and hideLoading bracket each step around one shared
 * dialog.
 */
package com.zr.webkit.dfm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.com.talvevo.mctk.cert.pojo.CertEntry;

import com.google.gson.JsonObject;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zr.zrlibrary.PnxManager;
import com.zr.zrlibrary.PnxManager.PnxErrorMsg;

import java.util.List;

public class DfmCertCtrl {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Request code passed to startActivityForResult for CaptureActivity and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 110;
    private final WebView webView;
    /**
     * One ProgressDialog shared by every step. It is created on the first show or hide and is only
     * touched inside runnables posted to the UI thread.
     */
    private ProgressDialog mLoading;

    public DfmCertCtrl(WebView webView) {
        this.webView = webView;
    }


    /**
     * Runs synchronously on the JavaScript bridge thread that calls it. Up to three library calls
     * (a get, then a request and a second get) block that thread, and only the final outcome is
     * shown as a toast.
     */
    @JavascriptInterface
    public void getVerifyCode(String phoneNumber) {
        Log.d("yh_test", "getVerifyCode, " + phoneNumber);
        final Activity activity = (Activity) webView.getContext();
        showLoading();
        //先获取验证码，如果获取失败，则再请求验证码，再获取
        PnxErrorMsg errorMsg = PnxManager.getVerifyCode(activity, phoneNumber);
        // For example, if the first get fails, the request succeeds and the second get succeeds,
        // control falls through to the success toast. A failure at the request or at the second
        // get hides loading, shows the library message with a contact-admin suffix, and returns.
        if (!errorMsg.isSuccess()) {
            Log.d("yh_test", "getVerifyCode 1");
            errorMsg = PnxManager.requestVerifyCode(activity, phoneNumber);
            if (!errorMsg.isSuccess()) {
                Log.d("yh_test", "getVerifyCode 2");
                hideLoading();
                showMsg(errorMsg.msg + "，请联系管理员。");
                return;
            } else {
                Log.d("yh_test", "getVerifyCode 3");
                // errorMsg is reassigned inside the condition, so the message shown below comes
                // from this second get.
                if (!(errorMsg = PnxManager.getVerifyCode(activity, phoneNumber)).isSuccess()) {
                    Log.d("yh_test", "getVerifyCode 4");
                    hideLoading();
                    showMsg(errorMsg.msg + "，请联系管理员。");
                    return;
                }
            }
        }
        Log.d("yh_test", "getVerifyCode 5");
        showMsg("发送成功");
        hideLoading();
    }


    /**
     * Answers the page only when no certificate is stored (the list is null or empty), by calling
     * dfmCert.cbIsCertExists('{"cert":false}'). When a certificate exists, no callback is made.
     */
    @JavascriptInterface
    public void isCertExists() {
        final Activity activity = (Activity) webView.getContext();
        //        没有盼喜证书时回调{"cert": false}
        List<CertEntry> certList = PnxManager.getCertList(activity);
        if (certList == null || certList.size() == 0) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cert", false);
            DfmCallBack.getInstance().callBack(webView,
                    DfmType.dfmCert.name(), "cbIsCertExists", jsonObject.toString());
        }
    }

    /**
     * @param pinCode 申请证书的口令密码
     */
    @JavascriptInterface
    public void requestCert(final String pinCode, String extra) {
        Log.d(TAG, "requestCert");
        showLoading();
        // downloadCert blocks, so it runs on a new thread. On success the loading dialog stays up
        // and scanQr takes over. On failure the dialog is hidden and the library message is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = (Activity) webView.getContext();
                final PnxErrorMsg result = PnxManager.downloadCert(activity, pinCode);
                Log.d(TAG, "requestCert, result = " + result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            scanQr();
                        } else {
                            hideLoading();
                            showMsg(result.msg + "请联系管理员。");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only the first stored certificate is used. With none, it calls dfmCert.cbScanQr() with no
     * argument. Otherwise a worker thread upgrades an expired certificate, runs authLogin with the
     * certificate alias, and opens the scanner only after both succeed.
     */
    @JavascriptInterface
    public void scanQr() {
        Log.d("yh_test", "scanQr");
        final Activity activity = (Activity) webView.getContext();
        final List<CertEntry> certList = PnxManager.getCertList(activity);

        if (certList == null || certList.size() == 0) {
            Log.d("yh_test", "cert 0");
            DfmCallBack.getInstance().callBack(webView, DfmType.dfmCert.name(), "cbScanQr", "");
        } else {
            showLoading();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("yh_test", "scanQr 1");
                    CertEntry certEntry = certList.get(0);
                    //先确定是否过期，已过期，先更新
                    if (PnxManager.isCertOverDate(certEntry)) {
                        Log.d("yh_test", "scanQr 2");
                        // An upgrade failure ends the flow here, before authLogin, and shows the
                        // library message as a toast.
                        PnxErrorMsg errorMsg = PnxManager.certUpgrade(activity, certEntry);
                        if (!errorMsg.isSuccess()) {
                            Log.d("yh_test", "scanQr21");
                            hideLoading();
                            showMsg(errorMsg.msg);
                            return;
                        }
                    }
                    Log.d("yh_test", "scanQr 3");
                    //再验证登录，验证登录成功，才能进行扫码验证
                    PnxErrorMsg errorMsg = PnxManager.authLogin(activity, certEntry.getAilas());
                    if (!errorMsg.isSuccess()) {
                        Log.d("yh_test", "scanQr 31");
                        hideLoading();
                        showMsg(errorMsg.msg);
                        return;
                    }
                    Log.d("yh_test", "scanQr 4");
                    // hideLoading's post is queued ahead of the scanner launch posted from the
                    // same thread, so the dialog closes before CaptureActivity opens.
                    hideLoading();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("yh_test", "scanQr 5");
                            Intent intent = new Intent(activity, CaptureActivity.class);
                            // The scan result arrives in the host Activity's onActivityResult,
                            // which must pass it on to this class's onActivityResult.
                            activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Acts only on REQUEST_CODE_SCAN with RESULT_OK, so a cancelled scan or any other request code
     * is ignored. The scanned text is read from the codedContent extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            String codeContent = data.getStringExtra("codedContent");
            pnxScan(codeContent);
        }
    }

    /**
     * Checks the scanned text with the library on a worker thread. On success the confirmation
     * dialog is built on the UI thread.
     */
    private void pnxScan(final String data) {
        final Activity activity = (Activity) webView.getContext();
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //扫码验证
                PnxErrorMsg errorMsg = PnxManager.scanQrCode(activity, data);
                hideLoading();
                if (!errorMsg.isSuccess()) {
                    showMsg(errorMsg.msg);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmDialog(activity, data);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The dialog is cancelable, and Cancel or back only dismisses it. Confirm starts
     * confirmQrLogin on a worker thread with an empty third argument, then shows a toast with
     * success or the library message. The dialog is dismissed right after the thread starts,
     * without waiting for the result.
     */
    private void showConfirmDialog(final Activity activity, final String qr) {
        new AlertDialog.Builder(activity)
                .setMessage("是否授权登录？")
                .setCancelable(true)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确认授权登录
                        showLoading();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final PnxErrorMsg r = PnxManager.confirmQrLogin(activity, qr, "");
                                hideLoading();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (r.isSuccess()) {
                                            showMsg("授权成功");
                                        } else {
                                            showMsg(r.msg);
                                        }
                                    }
                                });
                            }
                        }).start();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Can be called from worker threads because the toast is posted to the UI thread.
     */
    private void showMsg(final String msg) {
        final Activity activity = (Activity) webView.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the non-cancelable dialog once, and later calls return at once. The caller must be on
     * the UI thread.
     */
    private void initLoading() {
        if (mLoading != null) return;
        Activity activity = (Activity) webView.getContext();
        mLoading = new ProgressDialog(activity);
        mLoading.setCancelable(false);
        mLoading.setMessage("正在加载...");
    }

    /**
     * A show while the dialog is already showing does nothing, so a chained step such as
     * requestCert into scanQr keeps a single dialog.
     */
    private void showLoading() {
        Activity activity = (Activity) webView.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLoading();
                if (!mLoading.isShowing()) {
                    mLoading.show();
                }
            }
        });
    }

    /**
     * Also creates the dialog if needed, so a hide before any show does not hit a null mLoading.
     */
    private void hideLoading() {
        Activity activity = (Activity) webView.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLoading();
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
            }
        });
    }

}
