/*
 * Tests the library's task singletons (AuthTask, CacheTask, UserTask, CompanyTask, FriendTask,
 * GroupTask, ThemeTask and IMTask) against StubServer. Each test checks the callback answer and
 * also what the cache, the IM client and RceHandler's server data hold afterwards. Before each
 * test the server is started and CacheTask is initialised, and most tests then log in through the
 * private login helper, which blocks until the answer comes. Answers are collected in Box, its Ui
 * and Bool adapters, or Text for plain Callbacks.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.UserType;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import stub.RceHandler;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RceTasksTest {
    private Application app;

    /**
     * Lets a plain Callback<String>, the kind verifyPwd takes, fill a Box.
     */
    static class Text extends Box<String> implements Callback<String> {
        public void onSuccess(String result) {
            set(result, null);
        }

        public void onFail(RceErrorCode errorCode) {
            set(null, errorCode);
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Called again inside the login test to show the cached login survives a new init.
        CacheTask.init(app);
    }

    /**
     * Logs in and waits. The returned Box holds either the staff info or the error code.
     */
    private Box<StaffInfo> login(String account, String password) throws InterruptedException {
        Box.Ui<StaffInfo> login = new Box.Ui<>();
        AuthTask.getInstance().login(account, password, login);
        return login.box.await();
    }

    @Test
    public void loginIsCachedAndLogoutClearsIt() throws Exception {
        // Records every connection status, so the test can find CONNECTED after login and
        // DISCONNECTED as the last status after logout.
        final List<RongIMClient.ConnectionStatusListener.ConnectionStatus> statuses = new ArrayList<>();
        IMTask.getInstance().addConnectStateObserver(new IMTask.ConnectStateObserver() {
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
                statuses.add(status);
            }
        });
        // A wrong password returns the mismatch code and caches no staff info.
        assertEquals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH, login("zhangsan", "wrong").error);
        assertNull(CacheTask.getInstance().getMyStaffInfo());

        assertEquals("u1", login("zhangsan", "123456").result.getUserId());
        CacheTask cache = CacheTask.getInstance();
        assertEquals("张三", cache.getMyStaffInfo().getName());
        // Login caches the staff info, extra JSON with the organisation name, an RCESESSION cookie
        // and a 32-character code.
        assertEquals("市总工会", new JSONObject(cache.getExtra()).getString("orgName"));
        assertTrue(cache.getCookie().startsWith("RCESESSION="));
        assertEquals(32, cache.getCode().length());
        // The feature config received at login names file_transfer as the robot and leaves
        // redpacket off.
        assertEquals("file_transfer", FeatureConfigManager.getInstance().getFileTransferRobotId());
        assertFalse(FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET));
        assertEquals("u1", RongIMClient.getInstance().getCurrentUserId());
        assertTrue(statuses.contains(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED));

        Text right = new Text();
        AuthTask.getInstance().verifyPwd("123456", right);
        // verifyPwd answers with the strings "true" and "false" instead of failing on a wrong
        // password.
        assertEquals("true", right.await().result);
        Text wrong = new Text();
        AuthTask.getInstance().verifyPwd("654321", wrong);
        assertEquals("false", wrong.await().result);

        String cookie = cache.getCookie();
        // A fresh init restores the user and the cookie from storage.
        CacheTask.init(app);
        assertEquals("u1", CacheTask.getInstance().getMyStaffInfo().getUserId());
        assertEquals(cookie, CacheTask.getInstance().getCookie());
        // Set before logout to show that logout keeps debug mode while clearing the user, extra,
        // cookie and code.
        CacheTask.getInstance().cacheDebugMode(true);

        Box.Ui<Boolean> loggedOut = new Box.Ui<>();
        AuthTask.getInstance().logout(loggedOut);
        assertTrue(loggedOut.box.await().result);
        cache = CacheTask.getInstance();
        assertNull(cache.getMyStaffInfo());
        assertNull(cache.getExtra());
        assertNull(cache.getCookie());
        assertNull(cache.getCode());
        assertTrue(cache.isDebugMode());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        // Only the last status is checked, since several may be reported along the way.
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED, statuses.get(statuses.size() - 1));
        Text afterLogout = new Text();
        AuthTask.getInstance().verifyPwd("123456", afterLogout);
        // With no session left the server answers 401.
        assertEquals(401, afterLogout.await().error.getValue());
    }

    @Test
    public void staffInfoAndCompanies() throws Exception {
        login("zhangsan", "123456");
        final List<StaffInfo> told = new ArrayList<>();
        // The observer is told once for each update of my own info below, and a third time by
        // updateCurrentUserInfo.
        UserTask.getInstance().addStaffChangedObserverObserver(new UserTask.StaffChangedObserver() {
            public void onChanged(StaffInfo staffInfo) {
                told.add(staffInfo);
            }
        });
        Box.Ui<StaffInfo> visitor = new Box.Ui<>();
        UserTask.getInstance().getStaffInfo("u2", visitor);
        // u2 is a visitor with an alias.
        assertEquals("小李", visitor.box.await().result.getAlias());
        assertEquals(UserType.VISITOR, visitor.box.result.getUserType());

        Box.Ui<List<CompanyInfo>> companies = new Box.Ui<>();
        CompanyTask.getInstance().getStaffCompanyInfos("u1", companies);
        assertEquals("区工会", companies.box.await().result.get(1).getName());

        Box.Bool company = new Box.Bool();
        UserTask.getInstance().updateStaffCompanyId("u1", "c2", company);
        assertTrue(company.box.await().result);
        Box.Bool portrait = new Box.Bool();
        UserTask.getInstance().updateStaffPortrait("u1", "http://p/s.png", "http://p/l.png", portrait);
        assertTrue(portrait.box.await().result);
        // Both updates also change the cached own staff info.
        assertEquals("c2", CacheTask.getInstance().getMyStaffInfo().getCompanyId());
        assertEquals("http://p/s.png", CacheTask.getInstance().getMyStaffInfo().getPortraitUrl());
        assertEquals(2, told.size());

        Box.Ui<StaffInfo> again = new Box.Ui<>();
        // Fetching u1 again reads both changes back from the server, including the large portrait
        // URL.
        UserTask.getInstance().getStaffInfo("u1", again);
        assertEquals("c2", again.box.await().result.getCompanyId());
        assertEquals("http://p/l.png", again.box.result.getPortraitBigUrl());

        UserTask.getInstance().updateCurrentUserInfo(again.box.result);
        // The third report arrives only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, told.size());
    }

    @Test
    public void friendsGroupsAndFiles() throws Exception {
        login("zhangsan", "123456");
        Box.Bool friends = new Box.Bool();
        // u3 is already a friend. The first invite to u2 succeeds; after request r1 is accepted, a
        // new invite to u2 gets FRIEND_ALREADY_CREATED.
        FriendTask.getInstance().inviteFriend("u3", "hi", friends);
        assertEquals(RceErrorCode.FRIEND_ALREADY_CREATED, friends.box.await().error);
        Box.Bool invited = new Box.Bool();
        FriendTask.getInstance().inviteFriend("u2", "我是张三", invited);
        assertTrue(invited.box.await().result);

        Box.Bool timedOut = new Box.Bool();
        // Request r2 has timed out; r1 has not.
        FriendTask.getInstance().acceptRequest("r2", timedOut);
        assertEquals(RceErrorCode.FRIEND_REQUEST_TIMEOUT, timedOut.box.await().error);
        Box.Bool accepted = new Box.Bool();
        FriendTask.getInstance().acceptRequest("r1", accepted);
        assertTrue(accepted.box.await().result);
        Box.Bool nowFriends = new Box.Bool();
        FriendTask.getInstance().inviteFriend("u2", "hi", nowFriends);
        assertEquals(RceErrorCode.FRIEND_ALREADY_CREATED, nowFriends.box.await().error);

        // This call has no callback, so the test polls the server's stored state every 10 ms for
        // up to 500 tries, about five seconds, and then asserts.
        FriendTask.getInstance().updateFriendRequestStatus("r1", FriendStatus.INVITE);
        for (int i = 0; i < 500 && !"INVITE".equals(requestState("r1")); i++) {
            Thread.sleep(10);
        }
        assertEquals("INVITE", requestState("r1"));

        Box.Ui<UserBasicInfo> robot = new Box.Ui<>();
        FriendTask.getInstance().getFileTransferHelperInfo(robot);
        // The helper's user id matches the robot id from the feature config.
        assertEquals(FeatureConfigManager.getInstance().getFileTransferRobotId(), robot.box.await().result.getUserId());

        Box.Ui<GroupInfo> group = new Box.Ui<>();
        GroupTask.getInstance().getGroupInfo("g1", group);
        assertEquals("工会小组", group.box.await().result.getName());
        Box.Ui<Uri> portrait = new Box.Ui<>();
        // The generated portrait is a non-empty local file, and the IM group info for g1 points to
        // it.
        GroupTask.getInstance().generateAndRefreshGroupPortrait(group.box.result, portrait);
        Uri uri = portrait.box.await().result;
        assertTrue(new File(uri.getPath()).length() > 0);
        assertEquals(uri, RongUserInfoManager.getInstance().getGroupInfo("g1").getPortraitUri());

        File file = new File(app.getCacheDir(), "theme.txt");
        Files.write(file.toPath(), "主题".getBytes(StandardCharsets.UTF_8));
        Box.Ui<String> upload = new Box.Ui<>();
        ThemeTask.getInstance().uploadFile(file, upload);
        // The returned URL serves back the uploaded UTF-8 text.
        try (Scanner in = new Scanner(new URL(upload.box.await().result).openStream(), "UTF-8")) {
            assertEquals("主题", in.nextLine());
        }
    }

    /**
     * Reads a friend request's state from the server data, or null when the id is absent; the
     * friends test polls it.
     */
    private static String requestState(String requestId) {
        for (JsonElement request : RceHandler.data().getAsJsonArray("friendRequests")) {
            if (request.getAsJsonObject().get("requestId").getAsString().equals(requestId)) {
                return request.getAsJsonObject().get("state").getAsString();
            }
        }
        return null;
    }

    @Test
    public void conversationsByType() throws Exception {
        login("wangwu", "111111");
        final Box<Boolean> sent = new Box<>();
        // Only the private send waits for its callback. The group send and the inserted incoming
        // message are not awaited.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "u1", TextMessage.obtain("你好"), null, null,
                new RongIMClient.SendMessageCallback() {
                    public void onSuccess(Integer messageId) {
                        sent.set(true, null);
                    }

                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        // A send error stores false, so assertTrue fails at once instead of the
                        // wait timing out.
                        sent.set(false, null);
                    }
                });
        assertTrue(sent.await().result);
        RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, "g1", TextMessage.obtain("大家好"), null, null, null);
        // The incoming message from u2 gives that conversation one unread message.
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "u2", "u2", TextMessage.obtain("在吗"));

        final Box<List<Conversation>> privates = new Box<>();
        // Asking only for PRIVATE leaves out the g1 group conversation, so two remain: u2, whose
        // message came last, first, then u1 with nothing unread.
        IMTask.IMKitApi.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            public void onSuccess(List<Conversation> conversations) {
                privates.set(conversations, null);
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
                privates.set(null, null);
            }
        }, Conversation.ConversationType.PRIVATE);
        List<Conversation> list = privates.await().result;
        assertEquals(2, list.size());
        assertEquals("u2", list.get(0).getTargetId());
        assertEquals(1, list.get(0).getUnreadMessageCount());
        assertEquals("u1", list.get(1).getTargetId());
        assertEquals(0, list.get(1).getUnreadMessageCount());
    }
}
