package com.zr.webkit;

import static com.zr.webkit.PortalTest.activity;
import static com.zr.webkit.PortalTest.bridge;
import static com.zr.webkit.PortalTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zr.webkit.dfm.DfmLocationCtrl;
import com.zr.webkit.dfm.DfmScannerCtrl;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** dfmScanner and dfmLocation. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndLocationTest {

    @Before
    public void openPortal() throws Exception {
        new PortalTest().openPortal();
    }

    /** Types the code into the scanner screen the intent starts and returns its result to the portal. */
    static void scan(ShadowActivity.IntentForResult scanner, String code) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner.intent).setup().get();
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(code);
        layout.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(scanner.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void scannerOpenReturnsTheCodeToCbOpen() {
        DfmScannerCtrl scanner = bridge("dfmScanner");
        scanner.open();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(111, started.requestCode);
        assertEquals(false, ((ZxingConfig) started.intent.getSerializableExtra("zxingConfig")).isFullScreenScan());
        scan(started, "it's \\ok");
        assertEquals("javascript: dfmScanner.cbOpen('{\"code\":\"success\",\"msg\":\"操作成功\","
                + "\"info\":{\"data\":\"it\\\\u0027s \\\\\\\\ok\",\"status\":\"1\"}}')", page());
        shadowOf(activity).clearNextStartedActivities();
        // createQR only reads its options: nothing is started or sent back
        scanner.createQR("{\"scroll\":1,\"bounces\":0}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** What AMap's client sends to cbGetAddress here: no permission granted, no location server. */
    private static String address() throws Exception {
        for (int i = 0; i < 100 && !page().contains("cbGetAddress"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return page();
    }

    @Test
    public void locationThroughTheAMapClient() throws Exception {
        DfmLocationCtrl location = bridge("dfmLocation");
        String error = "javascript: dfmLocation.cbGetAddress('{\"code\":\"error\",\"msg\":\"error\"}')";
        location.openLocation("{}");
        assertEquals(error, address());
        location.closeLocation();
        openPortal();
        ((DfmLocationCtrl) bridge("dfmLocation")).getAddress();
        assertEquals(error, address());
    }
}
