/*
 * Provides a test screen whose buttons each run one PKI or key operation and report the outcome in
 * a dialog. Most buttons call a method on a shared Test_SessionDLL_USBKEY object that is created
 * in onCreate and finished in onDestroy. One button instead signs and verifies in software through
 * JCrypto with a Base64 key and certificate embedded in the handler. ShowInputDialog and
 * ShowListDialog let click handlers prompt the user and wait for the answer on the UI thread. They
 * do this by running a nested Looper.loop() that Close() ends by making mHandler throw, with the
 * answer passed back through the TempInputString field.
 */
package cn.com.talvevo.android.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvevo.android.ida.util.ini.InIReader;
import cn.com.talvevo.android.ida.util.log.JITLOG;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.horitech.com.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Set;

/**
 * Each button handler reports failure by default and switches to a success text only when the
 * wrapped call returns without throwing, so any exception, whatever its cause, shows up as the
 * failure message.
 */
public class MainActivity extends Activity {
    /**
     * Replaced on every ShowInputDialog or ShowListDialog call and bound to the calling thread's
     * Looper; Close() posts to whichever handler was created last, so only one prompt can be open
     * at a time.
     */
    private Handler mHandler;
    private Context selfcontext = null;
    /**
     * Shared by every button handler below and by onDestroy; it is assigned once in onCreate
     * before any click can happen.
     */
    private Test_SessionDLL_USBKEY test_SessionDll = null;

    @Override
    protected void onDestroy() {
        // Runs the base teardown first and then testend, catching and printing any exception so
        // that a failing teardown cannot escape the lifecycle callback.
        super.onDestroy();
        try {
            this.test_SessionDll.testend();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before the test object or JCrypto is created here, so any
        // code that reads the PKIToolConfig system property afterwards sees this path.
        System.setProperty("PKIToolConfig", "/sdcard/pkitool.ini");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_key_test);

        this.selfcontext = this.getApplicationContext();

        // Turned on before any handler runs, so every JITLOG.LOG call made by the buttons below
        // happens with this flag already set.
        JITLOG.isLog = true;
        // Given the application context rather than the activity, so the object does not hold on
        // to this activity instance.
        this.test_SessionDll = new Test_SessionDLL_USBKEY(selfcontext);


        /**
         * test加签验签接口
         */
        Button buttonSignandVerifySign = (Button) this.findViewById(R.id.ALT);// 设置按钮
        // Software round trip: sign a buffer with a private key, then verify the signature with
        // the public key from a certificate. No dialog is shown; the result goes only to standard
        // output.
        buttonSignandVerifySign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JCrypto jcrypto = JCrypto.getInstance();
                    // The key, the certificate and srcdata are all Base64 text that is decoded
                    // before use, so a malformed literal throws inside this try and nothing is
                    // printed.
                    String str_priky = "MIIChwIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEGLgXLSS1CO3ZrLoBWu3/fc8QSTyvDUPUO6/6RR+cXBguyL3VetaeFNgOPxhGP7ffdFdPk2AlTmi5vJmn/5nAv1GR8IEk0fi9zKxbfJTzcAhCi1jVam+9dJZnTbIdOHsNJQO7bJYpvJmMoxbkDVmZrsUmcPDfIP/NnZGDSFBmaRNrQ0+T8IfJRFKRDuCUFsSgcd4oPLN7i5Khqrr5IzJBFm7jAC2n3jbjjcmSTGn6F0jIpBqgA08rWWWPLCCrRn6gFtWo+gocsU0JMQiiZrJu6C/MMR+ok2P9Vp5s8JWP2UHskjhD58cLmnV56j11mph7IoFq+7V8Q5NM1Ktt1uY+8hb5gJRzrbJ9eum8k+WdOMWXfewIs0ZYVQa8Mw+4P5RWUkmqFyVPIRNfYp66W0EQwCxoaknP9WGRjxjJYcY5o8/UaGHq+tGQowQkbMRo1COlnMbHZ5Co1peCiOM7n5+qNgZ3CkITJS5i0NeM41Bc2XLcIFRplny3SDJkpIVXOdK1BPPknXxVm4wUE0sp5Y4RkNTqahdARR5enTXL1xbUaRTipVi70EGqbdVYBKFtHNHzB6lVOtyyBcrmZI1We7lqhPDaPcOSNMVGwp2XRvDVIprnFpsgOpCOQVVWMjNofE3ZvmQj50n/9hl0ZCvu2+zfC4QToI3bcUr/1R63SlNjUnmdYJac/pLdtYxN/T5UPV3R8vwCdyXoaArfXPQPJdfLwn/UihknB+vXTEJAXglKe/8biz3BRgnookD56s9DleLns5ghaA0b8gWiGbCy5oV0ZPnc5VSBtpiW8MmIGfP8aWuDRET0USFXLTjHL";
                    String str_signcert = "MIICdjCCAd+gAwIBAgIIRTUCMF6AR3kwDQYJKoZIhvcNAQEFBQAwLDEPMA0GA1UEAxMGRGVtb0NBMQwwCgYDVQQKEwNKSVQxCzAJBgNVBAYTAkNOMB4XDTA1MDIyMjA5MjQ1OVoXDTE1MDIyMDA5MjQ1OVowTjEPMA0GA1UEAxMGbm9ybWFsMSAwHgYJKoZIhvcNAQkBFhFub3JtYWxAaml0LmNvbS5jbjEMMAoGA1UEChMDaml0MQswCQYDVQQGEwJjbjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA3dQLYlofNdmzT/KXUE9mrNBdUQ3X/skr5wEimOQ/xOGeeJEe4dRq9MfyxuAR5XHkjFmjLuplzL/Z9aHcgH0YbPfGzaALGKZFSm8m8Sfx1SG37XAheRh5W0U6AANcXmokF6hec7LGbERnEhqdiFtFGcoz86NA1ZFA9y9FSYH343UCAwEAAaN/MH0wHwYDVR0jBBgwFoAUdsXVe5XOMJnisd+HHGGmks4jrNkwLgYDVR0fBCcwJTAjoCGgH4YdaHR0cDovLzE5Mi4xNjguOS4xNDAvY3JsMS5jcmwwCwYDVR0PBAQDAgTwMB0GA1UdDgQWBBQjg4s/NfDWvy9vxxtnadm9yrMdPzANBgkqhkiG9w0BAQUFAAOBgQAVmjt09ohVynM72qeT0ZSyA+L8AGXPzwoF8nKn9+AqBGpijfyyhaXLqEVfXkVIDjJ7dgqce4a9TThIaDxCE5JUgDoS9gzfZ5w7IX0931QXHhkvml2dYTYuxXMOrlbB2iIh2l+FCZUQoeb1IkgjUXktUYwmnpf17uTA26b0tThXeA==";
                    String srcdata = "dGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzcw==";

                    // Only the public key of this certificate is used, as the verification key at
                    // the verifySign call.
                    X509Cert signcert = new X509Cert(Base64.decode(str_signcert));
                    JKey signprikey = new JKey("RSA_Private", Base64
                            .decode(str_priky));
                    // The provider must be initialized under the same name that openSession uses
                    // on the next step.
                    jcrypto.initialize("JSOFT_LIB", null);

                    Session session = jcrypto.openSession("JSOFT_LIB");
                    Mechanism siginMech = new Mechanism("SHA1withRSAEncryption");
                    byte[] inputData = Base64.decode(srcdata);

                    // Signing and verifying use the same Mechanism object and the same inputData,
                    // so a true result means the certificate's public key matches signprikey for
                    // these bytes.
                    byte[] signeddata = session.sign(siginMech, signprikey,
                            inputData);
                    // A false result throws a PKIException, but the empty catch below takes it
                    // just like any other failure, so "verify sign error" on standard output is
                    // the only trace.
                    if (!session.verifySign(siginMech, signcert.getPublicKey(),
                            inputData, signeddata)) {
                        System.out.println("verify sign error");
                        throw new PKIException("verify sign err !");
                    } else {
                        System.out.println("verify sign ok");
                    }
                }
                catch (Exception e) {
                }
            }
        });

        // Key setup: prompt for a password, then a section name from the INI resources, and pass
        // both to testbegin.
        Button buttonInitialize = (Button) this.findViewById(io.rong.imkit.R.id.CE);// 设置按钮
        buttonInitialize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox msgbox = new MessageBox();
                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
                JITLOG.LOG("测试初始化key开始......");

                // Blocks inside a nested Looper loop until the dialog is closed; a cancel returns
                // "", so the result is never null.
                String PasswordString = MainActivity.this.ShowInputDialog("请输入key密码");
                // If the user cancels or confirms an empty field, the result is "" with length 0,
                // so the handler returns before any dialog, log line or testbegin call.
                if (PasswordString.length() <= 0) {
                    return;
                }

                // The section names returned by getSections become the options in the list dialog.
                InIReader iniReader = new InIReader(selfcontext.getResources());
                Set<String> items = iniReader.getSections();
                // Only tapping an entry or cancelling closes this list. Tapping entry 2 of
                // ["A","B","C"] returns "C", because the preselected index 0 alone produces no
                // answer.
                String secString = MainActivity.this.ShowListDialog("请选择key类型", items);

                // A cancel returns "", so no selection ends the handler here without calling
                // testbegin.
                if (secString.length() <= 0) {
                    return;
                }

                String reString = "测试初始化key失败!";
                try {
                    // When this returns without throwing, the session has been set up with the
                    // chosen password and section. The other test buttons rely on that state,
                    // though none of them checks for it.
                    MainActivity.this.test_SessionDll.testbegin(PasswordString, secString);
                    reString = "测试初始化key成功";
                }
                catch (Exception e) {
                }

                msgbox.ShowDialog(MainActivity.this, "test 结果", reString);
                JITLOG.LOG("测试初始化key结束 ：{0}", reString);

                JITLOG.LOG("--------------------------------------------------------------------------------------------------------------------------------------------");
            }
        });


        Button buttonTestImportTrustCert = (Button) this.findViewById(R.id.CTRL);// 设置按钮
        buttonTestImportTrustCert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox msgbox = new MessageBox();
                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
                JITLOG.LOG("测试导入信任证书开始......");
                String reString = "测试导入信任证书失败!";
                try {
                    // Same default-to-failure pattern: the success text replaces reString only
                    // after the call returns normally.
                    MainActivity.this.test_SessionDll.Test_USBKEY_importTrustCert();
                    reString = "测试导入信任证书成功";
                }
                catch (Exception e) {
                }

                msgbox.ShowDialog(MainActivity.this, "test 结果", reString);
                JITLOG.LOG("测试导入信任证书结束：{0}", reString);
                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
            }
        });


        // Mirrors the import-trust-certificate handler but calls the delete method, with the same
        // message and logging layout.
        Button buttonTestdeleteTrustCert = (Button) this.findViewById(io.rong.imkit.R.id.EC);// 设置按钮
        buttonTestdeleteTrustCert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox msgbox = new MessageBox();
                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
                JITLOG.LOG("测试删除信任证书开始......");
                String reString = "测试删除信任证书失败!";
                try {
                    MainActivity.this.test_SessionDll.Test_USBKEY_DeleteTrustCert();
                    reString = "测试删除信任证书成功";
                }
                catch (Exception e) {
                }


                msgbox.ShowDialog(MainActivity.this, "test 结果", reString);
                JITLOG.LOG("测试删除信任证书结束：{0}", reString);

                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
            }
        });


        // Wraps Test_USBKEY_importpfx in the same try, report and log sequence as the other test
        // buttons.
        Button buttonTestImportpfx = (Button) this.findViewById(R.id.FILL);// 设置按钮
        buttonTestImportpfx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox msgbox = new MessageBox();
                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
                JITLOG.LOG("测试导入证书开始......");
                String reString = "测试导入证书失败!";
                try {
                    MainActivity.this.test_SessionDll.Test_USBKEY_importpfx();
                    reString = "测试导入证书成功";
                }
                catch (Exception e) {
                }

                msgbox.ShowDialog(MainActivity.this, "test 结果", reString);
                JITLOG.LOG("测试导入证书结束：{0}", reString);

                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
            }
        });


        // Wraps Test_USBKEY_MakeCert and reports success only if it returns without an exception.
        Button buttonTestMakeCert = (Button) this.findViewById(R.id.FUNCTION);// 设置按钮
        buttonTestMakeCert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox msgbox = new MessageBox();
                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
                JITLOG.LOG("测试产生证书开始......");
                String reString = "测试产生证书失败!";
                try {
                    MainActivity.this.test_SessionDll.Test_USBKEY_MakeCert();
                    reString = "测试产生证书成功";
                }
                catch (Exception e) {
                }

                msgbox.ShowDialog(MainActivity.this, "test 结果", reString);
                JITLOG.LOG("测试产生证书结束：{0}", reString);

                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
            }
        });

        // Runs the combined get-certificates, sign and verify test through the shared session
        // object.
        Button buttonTestGetCertsSignVerifySign = (Button) this.findViewById(R.id.META);// 设置按钮
        buttonTestGetCertsSignVerifySign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox msgbox = new MessageBox();
                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
                JITLOG.LOG("测试签名验签证书开始......");
                String reString = "测试签名验签证书失败!";
                try {
                    MainActivity.this.test_SessionDll.Test_USBKEY_GetCerts_Sign_VerifySign();
                    reString = "测试签名验签证书成功";
                }
                catch (Exception e) {
                }

                msgbox.ShowDialog(MainActivity.this, "test 结果", reString);
                JITLOG.LOG("测试签名验签证书结束：{0}", reString);

                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
            }
        });

        // Wraps Test_USBKEY_delcert with the same default-to-failure message handling.
        Button buttonTestDeleteCert = (Button) this.findViewById(R.id.NO_DEBUG);// 设置按钮
        buttonTestDeleteCert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox msgbox = new MessageBox();
                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
                JITLOG.LOG("测试删除证书开始......");
                String reString = "测试删除证书失败!";
                try {

                    MainActivity.this.test_SessionDll.Test_USBKEY_delcert();
                    reString = "测试删除证书成功";
                }
                catch (Exception e) {
                }

                msgbox.ShowDialog(MainActivity.this, "test 结果", reString);
                JITLOG.LOG("测试删除证书结束：{0}", reString);

                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
            }
        });

        // Change-PIN test: the old and new PINs are read from two input dialogs, one after the
        // other, and passed on unchecked.
        Button buttonTestChangePin = (Button) this.findViewById(io.rong.imkit.R.id.SC);// 设置按钮
        buttonTestChangePin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox msgbox = new MessageBox();
                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
                JITLOG.LOG("测试修改key密码开始......");
                // Each prompt creates a fresh mHandler and its own nested loop, so the first
                // dialog must close before the second one opens. Unlike the setup handler, an
                // empty or cancelled answer is not rejected here.
                String OldPasswordString = MainActivity.this.ShowInputDialog("请输入key原密码");
                String NewPasswordString = MainActivity.this.ShowInputDialog("请输入key新密码");
                String reString = "测试修改key密码失败!";
                try {

                    // Receives "" for any prompt the user cancelled, and any resulting exception
                    // shows up as the failure text.
                    MainActivity.this.test_SessionDll.Test_ChangePin(OldPasswordString, NewPasswordString);
                    reString = "测试修改key密码成功";
                }
                catch (Exception e) {
                }

                msgbox.ShowDialog(MainActivity.this, "test 结果", reString);
                JITLOG.LOG("测试修改key密码结束：{0}", reString);

                JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
            }
        });
    }

    /**
     * Runs a shell command and collects its standard output line by line. For example, a command
     * printing "a" and "b" returns ["a", "b"].
     */
    public ArrayList<String> exec(String cmd) {
        ArrayList<String> arrayList = new ArrayList<String>();

        try {
            // Only the process's standard output is read; nothing here reads its error stream or
            // waits for the process to exit.
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String l = "";
            while ((l = in.readLine()) != null) {
                arrayList.add(l);
            }
            in.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            // Clearing on IOException means the caller gets an empty list rather than the lines
            // read before the error.
            arrayList.clear();
        }

        return arrayList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu from a resource outside this app's own R class and returns
        // true so the menu is shown.
        getMenuInflater().inflate(cn.qgzghtest.com.R.menu.key_test, menu);
        return true;
    }

    /**
     * Ends the nested Looper.loop() of the dialog in progress: the posted message reaches
     * mHandler, whose handleMessage throws, and that exception unwinds out of loop() into the
     * catch of the waiting dialog method.
     */
    private void Close() {
        Message m = mHandler.obtainMessage();
        mHandler.sendMessage(m);
    }

    /**
     * Carries the answer from a dialog button callback back to the blocked ShowInputDialog or
     * ShowListDialog call; every closing path sets it, to the answer or to "".
     */
    private String TempInputString = "";

    @SuppressWarnings("static-access")
    private String ShowListDialog(String Title, Set<String> items) {
        // Created on the calling thread, so it must be a thread with a Looper (here the UI
        // thread). The RuntimeException it throws is the only way the nested loop below ends.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                throw new RuntimeException();
            }
        };

        // Copied into an array because setSingleChoiceItems takes an array and the callback looks
        // up the chosen text by index.
        final String[] chooseItems = new String[items.size()];
        items.toArray(chooseItems);

        new AlertDialog.Builder(this).setTitle(Title).setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(chooseItems, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Stores the tapped entry before dismissing, so the value is in place when
                        // the loop unwinds and the method returns it.
                        TempInputString = chooseItems[arg1];

                        arg0.dismiss();
                        MainActivity.this.Close();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The cancel path clears the shared field, so callers tell a cancel apart
                        // from a choice by an empty string.
                        TempInputString = "";

                        arg0.dismiss();
                        MainActivity.this.Close();
                    }
                }).setCancelable(false).show();


        // Block in a nested loop until Close() makes mHandler throw
        try {
            Looper.loop();
        }
        catch (RuntimeException e2) {
        }

        return TempInputString;
    }

    @SuppressWarnings("static-access")
    private String ShowInputDialog(String Title) {
        // Same as the two-argument form with an empty initial text in the input field.
        return MainActivity.this.ShowInputDialog(Title, "");
    }

    @SuppressWarnings("static-access")
    private String ShowInputDialog(String Title, String DefaultText) {
        // Replaces any earlier handler, as in ShowListDialog, so Close() ends only the loop
        // started by this call.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                throw new RuntimeException();
            }
        };

        // The dialog body comes from a separate layout whose EditText holds the answer and starts
        // out showing DefaultText.
        final View tempview = LayoutInflater.from(MainActivity.this).inflate(
                R.layout.dialog_key_input, null);
        final EditText commonTextInput = (EditText) tempview.findViewById(io.rong.imkit.R.id.SCE);
        commonTextInput.setText(DefaultText);

        new AlertDialog.Builder(this).setTitle(Title).setIcon(android.R.drawable.ic_dialog_info).setView(tempview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read before the dialog is dismissed, while the view is still
                        // attached, and it is stored in the shared field that the method returns.
                        TempInputString = commonTextInput.getText().toString();
                        // Hides the soft keyboard for the input field before the dialog goes away;
                        // the cancel button does the same.
                        InputMethodManager imm = (InputMethodManager) MainActivity.this
                                .getSystemService(MainActivity.this.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commonTextInput.getWindowToken(), 0);
                        dialog.dismiss();

                        MainActivity.this.Close();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel returns "", which the setup handler treats as "stop" through its
                        // length check.
                        TempInputString = "";
                        InputMethodManager imm = (InputMethodManager) MainActivity.this
                                .getSystemService(MainActivity.this.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commonTextInput.getWindowToken(), 0);
                        dialog.dismiss();

                        MainActivity.this.Close();
                    }
                }).setCancelable(false).show();


        // Block in a nested loop until Close() makes mHandler throw
        try {
            Looper.loop();
        }
        catch (RuntimeException e2) {
        }

        return TempInputString;
    }
}
