/*
 * Four independent Robolectric tests of kit components. The first feeds
 * FragmentContainerActivity's document viewer a generated .docx and a PDF. The others check
 * OppoPushMessageService's log line for each push type, RTCCreatePinReceiptAdapter placing given
 * image views in its rows, and MainActivity's NoScrollViewPager refusing a swipe. Only the pager
 * test needs the stub server and a login, which it gets from Kit; the rest build their inputs in
 * memory or in the external cache dir.
 */
package cn.rongcloud.rce.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.mcssdk.PushService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.rongcloud.rce.kit.service.OppoPushMessageService;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.common.FragmentContainerActivity;
import cn.rongcloud.rce.kit.ui.common.NoScrollViewPager;
import cn.rongcloud.rce.kit.ui.rtc.RTCCreatePinReceiptAdapter;

import io.rong.imkit.widget.AsyncImageView;

/** Documents, OPPO push messages, the pin receipt's portrait rows and the main screen's pager. */
@RunWith(RobolectricTestRunner.class)
public class KitPartsTest {
    @Test
    public void aDocxOpensAsItsTextAndBackClosesItAPdfDoesNot() throws Exception {
        File docx = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "plan.docx");
        // A .docx is a zip, and only word/document.xml is written. It holds two paragraphs; the
        // first has two runs, one bold and one with xml:space preserve and an escaped ampersand.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/"
                    + "wordprocessingml/2006/main\"><w:body><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>年度</w:t></w:r>"
                    + "<w:r><w:t xml:space=\"preserve\">计划 &amp; 总结</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t>一、职工活动</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        // the intent dfmFileMgr.openDocument starts it with
        Activity viewer = Kit.start(FragmentContainerActivity.class, new Intent().putExtra("operate", 1).putExtra("file_path", docx.getPath()));
        // frame_content holds a scroll container whose first child shows the text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.frame_content)).getChildAt(0);
        // Runs of one paragraph are joined without a separator and paragraphs with a newline,
        // formatting is dropped and &amp; becomes &, which gives this exact string.
        assertEquals("年度计划 & 总结\n一、职工活动", Kit.text(scroll.getChildAt(0)));
        viewer.findViewById(R.id.view_back).performClick();
        // The viewer's back button finishes the activity.
        assertTrue(viewer.isFinishing());
        // a file that is neither a .docx nor plain text (a PDF) is not shown as its bytes
        File pdf = new File(docx.getParent(), "budget.pdf");
        // The file starts with the %PDF header followed by non-ASCII bytes, so it is neither a zip
        // nor readable text.
        java.nio.file.Files.write(pdf.toPath(), new byte[]{'%', 'P', 'D', 'F', '\n', '%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3});
        viewer = Kit.start(FragmentContainerActivity.class, new Intent().putExtra("operate", 1).putExtra("file_path", pdf.getPath()));
        scroll = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.frame_content)).getChildAt(0);
        // Such a file shows the viewer's fallback message instead of its contents.
        assertEquals("无法打开文档", Kit.text(scroll.getChildAt(0)));
    }

    @Test
    public void oppoPushMessagesAreHandledAndLogged() {
        // create() runs only onCreate; onStartCommand is then called by hand with each type and
        // content pair, as the push SDK delivers them.
        OppoPushMessageService service = Robolectric.buildService(OppoPushMessageService.class).create().get();
        String[][] messages = {{"command", "register"}, {"app", "新通知"}, {"spt", "{\"id\":1}"}};
        for (String[] message : messages) {
            service.onStartCommand(new Intent().putExtra(PushService.TYPE, message[0]).putExtra(PushService.CONTENT, message[1]), 0, 1);
        }
        List<String> logged = new ArrayList<>();
        // ShadowLog keeps every log line by tag; the service logs one line per message under
        // OPPO_PUSH, in arrival order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(OppoPushMessageService.OPPO_PUSH)) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("Receive CommandMessage", "Receive AppMessage:新通知", "Receive SptDataMessage:{\"id\":1}"), logged);
    }

    /**
     * An exact 480×800 measure and layout makes the RecyclerView create and bind its visible rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void pinReceiptRowsHostTheirImageViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AsyncImageView> images = Arrays.asList(new AsyncImageView(activity), new AsyncImageView(activity));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The adapter takes ready-made image views instead of data, and each row must host the
        // view at its own position.
        RTCCreatePinReceiptAdapter adapter = new RTCCreatePinReceiptAdapter(activity, images);
        list.setAdapter(adapter);
        layout(list);
        assertEquals(2, list.getChildCount());
        assertSame(images.get(0), ((ViewGroup) list.getChildAt(0)).getChildAt(0));
        assertSame(images.get(1), ((ViewGroup) list.getChildAt(1)).getChildAt(0));

        // bound again in the other order, each view moves to its new row
        List<AsyncImageView> swapped = new ArrayList<>(images);
        Collections.reverse(swapped);
        // Rebinding in reverse order must detach each view from its old row before adding it to
        // the new one, since Android rejects adding a view that still has a parent; each row ends
        // with one child.
        adapter.setAsyncImageViewList(swapped);
        layout(list);
        for (int i = 0; i < 2; i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            assertEquals(1, row.getChildCount());
            assertSame(swapped.get(i), row.getChildAt(0));
        }
    }

    @Test
    public void theMainPagerIgnoresSwipes() throws Exception {
        // MainActivity needs the stub server and a logged-in user.
        Kit.start();
        Kit.login("zhangsan", "123456");
        // set by Android, not by the JVM; the first page's web view sends it
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.vp_main);
        // The events share one down time; each move is 10 ms later and 120 px further left, so x
        // goes 400, 280, 160, 40.
        long t = SystemClock.uptimeMillis();
        // a swipe to the left
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 400 - i * 120, 300, 0);
            // The pager neither intercepts nor consumes the events, and dispatching them to it
            // leaves the page unchanged.
            assertFalse(pager.onInterceptTouchEvent(event));
            assertFalse(pager.onTouchEvent(event));
            pager.dispatchTouchEvent(event);
        }
        assertEquals(MainActivity.TAB_CHAT, pager.getCurrentItem());
    }
}
