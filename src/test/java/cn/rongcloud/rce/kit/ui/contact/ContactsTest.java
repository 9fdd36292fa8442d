/*
 * Covers the contact screens with an account logged in, reading and editing the server's data
 * through RceHandler.data(), whose friendRequests array the tests seed and inspect. Picking a
 * contact card returns the staff member as a UserInfo result. A user's detail screen leads to the
 * friend invite, whose send is tested with no network, with a target who is already a friend and
 * with a lost session. An invite that answers a pending request marks it on the server and posts
 * one update event. New-friends rows accept requests and show their states, and the robot detail
 * opens its conversation. setUp clears Utils.lastClickTime and send() idles the looper for a
 * second so that no tap counts as too soon after the last.
 */
package cn.rongcloud.rce.kit.ui.contact;

import static cn.rongcloud.rce.kit.Kit.start;
import static cn.rongcloud.rce.kit.Kit.text;
import static cn.rongcloud.rce.kit.Kit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.rongcloud.rce.kit.Kit;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendRequestInfo;

import io.rong.eventbus.EventBus;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imlib.model.UserInfo;
import stub.RceHandler;

/** Picking a contact, a user's details, friend requests and the file-transfer robot. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * EventBus subscriber that counts friend-request update events; it is registered only in the
     * invite test, to check that exactly one is posted.
     */
    public static class Events {
        int updates;

        public void onEventMainThread(Event.FriendRequestUpdateEvent event) {
            updates++;
        }
    }

    @Before
    public void setUp() throws Exception {
        Kit.start();
        Kit.login("zhangsan", "123456");
        // Resets the static lastClickTime so the first tap in each test counts, whatever an
        // earlier test tapped.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps "send" in the invite screen's title bar, a while after the last tap. */
    private static void send(Activity invite) {
        // Advancing the main looper's clock by a second puts this tap well after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        invite.findViewById(R.id.rce_right_title).performClick();
    }

    /**
     * Finds a friend request in the server data by id, returning the first match or null when none
     * has that id.
     */
    private static JsonObject request(String requestId) {
        for (JsonElement request : RceHandler.data().getAsJsonArray("friendRequests")) {
            if (request.getAsJsonObject().get("requestId").getAsString().equals(requestId)) {
                return request.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void contactCardPickReturnsTheStaffAsUserInfo() throws Exception {
        Activity activity = start(ContactCardSinglePickActivity.class, null);
        // the page under the title bar
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        waitFor(() -> list.getAdapter() != null);
        // The adapter's items are names, and position 1 holds the staff member picked next.
        assertEquals("李四", list.getAdapter().getItem(1));
        // Clicks position 1, with id 1, the same row whose name was just checked.
        list.performItemClick(null, 1, 1);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserInfo picked = shadowOf(activity).getResultIntent().getParcelableExtra(Const.CONTACT);
        // The returned UserInfo carries the staff id and name, and an empty portrait URI.
        assertEquals(Arrays.asList("u2", "李四", ""), Arrays.asList(picked.getUserId(), picked.getName(), picked.getPortraitUri().toString()));
    }

    @Test
    public void userDetailLeadsToTheFriendRequest() throws Exception {
        Activity detail = start(UserDetailActivity.class, new Intent().putExtra(Const.USER_ID, "u3"));
        waitFor(() -> text(detail.findViewById(R.id.rce_title)).equals("王五"));
        assertEquals("13800000003", text(detail.findViewById(R.id.rce_detail)));
        detail.findViewById(R.id.rce_add_friend).performClick();
        Intent inviteIntent = shadowOf(detail).getNextStartedActivity();
        Activity invite = start(InviteFriendActivity.class, inviteIntent);
        // The invite message is prefilled from the signed-in user's name.
        assertEquals("我是张三", text(invite.findViewById(R.id.rce_edit_content)));

        ConnectivityManager connectivity = invite.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the send is refused locally with a toast, and the screen stays
        // open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(invite);
        assertEquals("网络不可用，请检查网络", toast());
        assertFalse(invite.isFinishing());

        // u3 is a friend already: that counts as sent
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, sending to a user who is already a friend is still reported as sent, and
        // the screen closes.
        send(invite);
        waitFor(invite::isFinishing);
        assertEquals("好友请求已发送", toast());

        // another failure (the session is gone) keeps the screen for a retry
        Activity again = start(InviteFriendActivity.class, inviteIntent);
        // Dropping the HTTP client's cookies loses the server session, so this send fails and the
        // screen stays open for a retry.
        CacheTask.getInstance().getHttpClientHelper().clearAllCookie();
        send(again);
        waitFor(() -> "操作失败".equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aRequestAnsweredByAnInviteIsMarkedInvite() throws Exception {
        Kit.start();
        // Switches to a second account, the one that the request r1 in the server data concerns.
        Kit.login("lisi", "654321");
        Events events = new Events();
        EventBus.getDefault().register(events);
        Activity invite = start(InviteFriendActivity.class, new Intent().putExtra(Const.USER_ID, "u3").putExtra(Const.REQUEST_ID, "r1"));
        // Puts r1 into the INVITED state, so the send has a pending request to answer.
        request("r1").addProperty("state", "INVITED");
        send(invite);
        waitFor(invite::isFinishing);
        assertEquals("好友请求已发送", toast());
        // The server-side change is polled for: r1 becomes INVITE once the send completes.
        waitFor(() -> request("r1").get("state").getAsString().equals("INVITE"));
        // Exactly one FriendRequestUpdateEvent reached the subscriber.
        assertEquals(1, events.updates);
        EventBus.getDefault().unregister(events);
        // the prefilled text went
        JsonArray requests = RceHandler.data().getAsJsonArray("friendRequests");
        // The request appended last on the server carries the prefilled message unchanged.
        assertEquals("我是李四", requests.get(requests.size() - 1).getAsJsonObject().get("message").getAsString());
    }

    private static String state(RecyclerView.ViewHolder row) {
        return text(row.itemView.findViewById(R.id.ship_state));
    }

    @Test
    public void newFriendsRowsAcceptAndShowTheirState() throws Exception {
        // requests to wangwu on the server: q1 open, q2 run out (though its row below still offers "accept")
        Kit.start();
        Kit.login("wangwu", "111111");
        // Seeds requests to u3 on the server: q1 still invited, q2 timed out.
        for (JsonElement request : new Gson().fromJson("[{requestId: q1, to: u3, uid: u4, name: 赵六, state: INVITED},"
                + "{requestId: q2, to: u3, uid: u5, name: 钱七, state: TIME_OUT}]", JsonArray.class)) {
            RceHandler.data().getAsJsonArray("friendRequests").add(request);
        }
        Activity activity = start(Activity.class, null);
        NewFriendsListAdapter adapter = new NewFriendsListAdapter();
        adapter.init(activity);
        // Four local rows, q2 among them twice: once still INVITED although the server says
        // TIME_OUT, once already TIME_OUT, and last an accepted request.
        adapter.addDatas(Arrays.asList(new Gson().fromJson("[{requestId: q1, uid: u4, name: 赵六, state: INVITED},"
                + "{requestId: q2, uid: u5, name: 钱七, state: INVITED}, {requestId: q2, uid: u5, name: 钱七, state: TIME_OUT},"
                + "{requestId: r9, uid: u1, name: 张三, state: ACCEPT}]", FriendRequestInfo[].class)));
        RecyclerView.ViewHolder[] rows = new RecyclerView.ViewHolder[adapter.getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row is created and bound by hand, with a throwaway FrameLayout as the parent.
            rows[i] = adapter.createViewHolder(new FrameLayout(activity), 0);
            adapter.bindViewHolder(rows[i], i);
        }
        // INVITED rows offer accept, TIME_OUT shows expired and ACCEPT shows added; the expired
        // row's button does not take clicks.
        assertEquals(Arrays.asList("接受", "接受", "已过期", "已添加"), Arrays.asList(state(rows[0]), state(rows[1]), state(rows[2]), state(rows[3])));
        assertFalse(rows[2].itemView.findViewById(R.id.ship_state).isClickable());

        // Accepting q1 succeeds on the server, so its row switches to added and stops taking
        // clicks.
        rows[0].itemView.findViewById(R.id.ship_state).performClick();
        waitFor(() -> state(rows[0]).equals("已添加"));
        assertEquals("已添加", toast());
        assertFalse(rows[0].itemView.findViewById(R.id.ship_state).isClickable());
        // Accepting the stale q2 row finds the request timed out on the server, so the row
        // switches to expired with the matching toast.
        rows[1].itemView.findViewById(R.id.ship_state).performClick();
        waitFor(() -> state(rows[1]).equals("已过期"));
        assertEquals("好友请求已过期", toast());
        // bound again, the rows keep what the taps found
        adapter.bindViewHolder(rows[0], 0);
        adapter.bindViewHolder(rows[1], 1);
        assertEquals(Arrays.asList("已添加", "已过期"), Arrays.asList(state(rows[0]), state(rows[1])));

        // Tapping a row itself opens that user's details, flagged as coming from a friend request.
        rows[0].itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u4", detail.getStringExtra(Const.USER_ID));
        assertTrue(detail.getBooleanExtra(Const.FROM_FRIEND, false));

        // accepted elsewhere: the row shows it when bound again
        adapter.onFriendRequestAccepted("u5");
        adapter.bindViewHolder(rows[1], 1);
        assertEquals("已添加", state(rows[1]));
    }

    @Test
    public void robotDetailShowsTheFileTransferRobotAndOpensItsConversation() throws Exception {
        // file_transfer is the robot's user id; its name loads asynchronously, hence the poll.
        Activity robot = start(RobotDetailActivity.class, new Intent().putExtra(Const.USER_ID, "file_transfer"));
        waitFor(() -> text(robot.findViewById(R.id.tv_name)).equals("文件传输助手"));
        assertEquals(View.VISIBLE, robot.findViewById(R.id.tv_detail).getVisibility());
        robot.findViewById(R.id.btn_send).performClick();
        Intent conversation = shadowOf(robot).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("file_transfer", conversation.getStringExtra(ConversationActivity.TARGET_ID));
        assertEquals("文件传输助手", conversation.getStringExtra(ConversationActivity.TITLE));
        // Opening the conversation also finishes the detail screen.
        assertTrue(robot.isFinishing());
    }
}
