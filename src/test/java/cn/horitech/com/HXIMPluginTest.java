/*
 * Robolectric checks of the HXIMPlugin Cordova plugin on the home activity's web view. call runs
 * one action and keeps the result it sends. page idles the main looper and returns the web view's
 * last loaded URL, which is how events fired into the page show up. count asks messageCount for
 * the unread total. One case covers openIM's tab choice and what logoutIM resets. The other
 * follows the unread count through new, muted and read conversations, then the offline and tab
 * events and unsubscribing.
 */
package cn.horitech.com;

import static cn.rongcloud.rce.kit.Kit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.SangforAuthManager;
import com.zr.webkit.utils.SPUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rongcloud.rce.kit.Kit;
import cn.rongcloud.rce.lib.model.Event;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** HXIMPlugin: opening the IM tabs, logging out of the IM, the unread count fired into the page. */
@RunWith(RobolectricTestRunner.class)
public class HXIMPluginTest {
    private CordovaWebView appView;
    private CordovaPlugin plugin;
    private final PluginResult[] result = new PluginResult[1];

    @Before
    public void setUp() throws Exception {
        Kit.start();
        // home() in PluginsTest builds MainActivity and takes its appView by reflection.
        appView = PluginsTest.home();
        plugin = appView.getPluginManager().getPlugin("HXIMPlugin");
    }

    private PluginResult call(String action, String args) throws Exception {
        // Reset first, so a call that sends nothing returns null rather than the previous result.
        result[0] = null;
        // execute must return true. The callback keeps the result without calling super, so
        // nothing from these calls reaches the page.
        assertTrue(plugin.execute(action, new JSONArray(args), new CallbackContext("HXIMPlugin0", appView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        }));
        return result[0];
    }

    private String page() {
        // Idled first, so events posted to the main thread have loaded their javascript: URL.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) appView.getView()).getLastLoadedUrl();
    }

    private int count() throws Exception {
        // messageCount answers a JSON object whose imunreadnum field is the total.
        return new JSONObject(call("messageCount", "[]").getMessage()).getInt("imunreadnum");
    }

    private static Intent started() {
        // Pops the next activity start Robolectric recorded, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openImOnItsTabAndLogoutIm() throws Exception {
        // openIM echoes its argument under the key IM and starts the kit's MainActivity. im opens
        // tab 0, work tab 1, and init starts nothing.
        assertEquals("{\"IM\":\"im\"}", call("openIM", "[\"im\"]").getMessage());
        Intent im = started();
        assertEquals(cn.rongcloud.rce.kit.ui.MainActivity.class.getName(), im.getComponent().getClassName());
        assertEquals(0, im.getIntExtra("initialTabIndex", -1));
        call("openIM", "[\"work\"]");
        assertEquals(1, started().getIntExtra("initialTabIndex", -1));
        call("openIM", "[\"init\"]");
        assertNull(started());

        // This sets up the state logoutIM must undo: the VPN online, stored H5 user info, and the
        // screen lock flag on.
        SangforAuthManager.getInstance().setOnline(true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "userInfo", "{}");
        RuntimeEnvironment.getApplication().getSharedPreferences("rce_pattern_lock", 0).edit().putBoolean("screenLock", true).commit();
        call("logoutIM", "[\"\"]");
        // The screenLock read below defaults to true, so only an explicitly written false passes.
        assertEquals(IConstants.VPNStatus.VPNOFFLINE, SangforAuthManager.getInstance().queryStatus());
        assertEquals("", SPUtils.getH5UserInfo(RuntimeEnvironment.getApplication()));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("rce_pattern_lock", 0).getBoolean("screenLock", true));
    }

    @Test
    public void unreadCountOfNotifyingConversationsAndH5EventsReachThePage() throws Exception {
        // subscribeMessage answers NO_RESULT with keepCallback, leaving the callback open for
        // later pushes.
        Kit.login("wangwu", "111111");
        PluginResult subscribed = call("subscribeMessage", "[]");
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), subscribed.getStatus());
        assertTrue(subscribed.getKeepCallback());
        RongIMClient im = RongIMClient.getInstance();
        im.insertIncomingMessage(Conversation.ConversationType.PRIVATE, "u1", "u1", TextMessage.obtain("1"));
        // waitFor is given a check that yields the count only once the page has received an
        // imunreadnum event. That count becomes the baseline, because it is read rather than
        // assumed.
        int before = waitFor(() -> page().startsWith("javascript:cordova.fireDocumentEvent('imunreadnum',") ? count() : null);
        // The event pushed to the page carries the same number messageCount reports.
        assertEquals("javascript:cordova.fireDocumentEvent('imunreadnum'," + before + ")", page());

        im.insertIncomingMessage(Conversation.ConversationType.GROUP, "g1", "u1", TextMessage.obtain("2"));
        // page() is called here only to idle the looper, so the group message is counted before
        // count() runs.
        page();
        assertEquals(before + 1, count());
        // a conversation set to "do not disturb" does not count
        Conversation[] group = new Conversation[1];
        // The first GROUP conversation is taken as g1, the only group inserted here.
        im.getConversationList(new RongIMClient.ResultCallback<java.util.List<Conversation>>() {
            public void onSuccess(java.util.List<Conversation> list) {
                group[0] = list.get(0);
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.GROUP);
        waitFor(() -> group[0]).setNotificationStatus(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
        // g1's unread count is read after muting. The total then drops by it, and the muted third
        // message adds nothing. With before = 1 and groupUnread = 1, the count is 1 + 1 - 1 = 1.
        int groupUnread = group[0].getUnreadMessageCount();
        im.insertIncomingMessage(Conversation.ConversationType.GROUP, "g1", "u1", TextMessage.obtain("3"));
        page();
        assertEquals(before + 1 - groupUnread, count());

        // reading u1's conversation (its one message) tells the page the new count
        RongIM.getInstance().startConversation(RuntimeEnvironment.getApplication(), Conversation.ConversationType.PRIVATE, "u1", "u1");
        // The intent startConversation recorded is handed to Kit.start with ConversationActivity.
        // The count then falls from before + 1 - groupUnread to before - groupUnread.
        Kit.start(ConversationActivity.class, started());
        assertEquals("javascript:cordova.fireDocumentEvent('imunreadnum'," + (before - groupUnread) + ")", page());
        assertEquals(before - groupUnread, count());
        // A sign-in elsewhere fires imoffline, and a NotifyH5Event(3, 0) fires changetab.
        im.signedInElsewhere();
        assertEquals("javascript:cordova.fireDocumentEvent('imoffline')", page());
        EventBus.getDefault().post(new Event.NotifyH5Event(3, 0));
        assertEquals("javascript:cordova.fireDocumentEvent('changetab')", page());

        // After unsubscribing, a further NotifyH5Event leaves messageCount at the same value.
        assertEquals(PluginResult.Status.OK.ordinal(), call("unsubscribeMessage", "[]").getStatus());
        EventBus.getDefault().post(new Event.NotifyH5Event(1, 9));
        assertEquals(before - groupUnread, count());
    }
}
