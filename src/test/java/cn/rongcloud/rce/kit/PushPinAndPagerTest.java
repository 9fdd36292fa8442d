package cn.rongcloud.rce.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.mcssdk.PushService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.rongcloud.rce.kit.service.OppoPushMessageService;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.common.NoScrollViewPager;
import cn.rongcloud.rce.kit.ui.rtc.RTCCreatePinReceiptAdapter;

import io.rong.imkit.widget.AsyncImageView;

/** OPPO push messages, the pin receipt's portrait rows and the main screen's pager. */
@RunWith(RobolectricTestRunner.class)
public class PushPinAndPagerTest {
    @Test
    public void oppoPushMessagesAreHandledAndLogged() {
        OppoPushMessageService service = Robolectric.buildService(OppoPushMessageService.class).create().get();
        String[][] messages = {{"command", "register"}, {"app", "新通知"}, {"spt", "{\"id\":1}"}};
        for (String[] message : messages) {
            service.onStartCommand(new Intent().putExtra(PushService.TYPE, message[0]).putExtra(PushService.CONTENT, message[1]), 0, 1);
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(OppoPushMessageService.OPPO_PUSH)) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("Receive CommandMessage", "Receive AppMessage:新通知", "Receive SptDataMessage:{\"id\":1}"), logged);
    }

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
        RTCCreatePinReceiptAdapter adapter = new RTCCreatePinReceiptAdapter(activity, images);
        list.setAdapter(adapter);
        layout(list);
        assertEquals(2, list.getChildCount());
        assertSame(images.get(0), ((ViewGroup) list.getChildAt(0)).getChildAt(0));
        assertSame(images.get(1), ((ViewGroup) list.getChildAt(1)).getChildAt(0));

        // bound again in the other order, each view moves to its new row
        List<AsyncImageView> swapped = new ArrayList<>(images);
        Collections.reverse(swapped);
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
        KitTests.login("zhangsan", "123456");
        // set by Android, not by the JVM; the first page's web view sends it
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.vp_main);
        long t = SystemClock.uptimeMillis();
        float[] xs = {400, 300, 150, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, xs[i], 300, 0);
            assertFalse(pager.onInterceptTouchEvent(event));
            assertFalse(pager.onTouchEvent(event));
            pager.dispatchTouchEvent(event);
        }
        assertEquals(MainActivity.TAB_CHAT, pager.getCurrentItem());
        // the tabs still switch pages
        ((ViewGroup) activity.findViewById(R.id.ll_main_tabs)).getChildAt(MainActivity.TAB_ME).performClick();
        assertEquals(MainActivity.TAB_ME, pager.getCurrentItem());
    }
}
