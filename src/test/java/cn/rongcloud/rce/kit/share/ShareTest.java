/*
 * Tests ShareActivity, the target of another app's ACTION_SEND, against the stub server and the
 * in-memory IM client. setUp logs in, marks the VPN online and fills the client with private,
 * group and public-service conversations. share builds the activity for an intent, list shows it
 * and waits for its delayed load, and pick clicks a row, types the note in the confirmation dialog
 * and confirms. history then reads what reached a private conversation. The tests check the listed
 * titles, that the note and file arrive as two messages, and the refusals: a file from the app's
 * own data dir, no stream, and the VPN offline.
 */
package cn.rongcloud.rce.kit.share;

import static cn.rongcloud.rce.kit.Kit.text;
import static cn.rongcloud.rce.kit.Kit.titles;
import static cn.rongcloud.rce.kit.Kit.waitFor;
import static io.rong.imlib.model.Conversation.ConversationType.GROUP;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static io.rong.imlib.model.Conversation.ConversationType.PUBLIC_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.horitech.com.SplashActivity;
import cn.rongcloud.rce.kit.Kit;
import cn.rongcloud.rce.kit.R;

import com.sangfor.ssl.SangforAuthManager;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

/** Another app shares a file: ShareActivity lists the conversations and sends it to the picked one. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Set by share and used by list; each test destroys it when done with a screen, before
     * building the next one.
     */
    private ActivityController<ShareActivity> controller;

    @Before
    public void setUp() throws Exception {
        Kit.start();
        Kit.login("zhangsan", "123456");
        // Reports the VPN as online; with it offline, the share screen sends the user back to
        // SplashActivity.
        SangforAuthManager.getInstance().setOnline(true);
        RongIMClient client = RongIMClient.getInstance();
        // Four incoming messages create four conversations: two private, one group and one public
        // service, which is not offered as a target.
        client.insertIncomingMessage(PRIVATE, "u2", "u2", TextMessage.obtain("在吗"));
        client.insertIncomingMessage(PRIVATE, "u3", "u3", TextMessage.obtain("你好"));
        client.insertIncomingMessage(GROUP, "g1", "u3", TextMessage.obtain("开会"));
        client.insertIncomingMessage(PUBLIC_SERVICE, "news", "news", TextMessage.obtain("新闻"));
    }

    /** Creates the screen for an ACTION_SEND of the stream (none when null). */
    private ShareActivity share(File stream) {
        // The text extra is always set; without a stream the screen finishes at once.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_TEXT, "x");
        if (stream != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(stream));
        }
        // Only create runs here, so a test can check the screen before list starts, resumes and
        // shows it.
        controller = Robolectric.buildActivity(ShareActivity.class, intent).create();
        return controller.get();
    }

    /** Shows the screen; its list loads 300 ms later. */
    private RecyclerView list() {
        controller.start().resume().visible();
        // The list loads 300 ms after the screen shows, so the clock is advanced that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (RecyclerView) controller.get().findViewById(R.id.rce_share_rv);
    }

    /** Clicks the row titled title, types the note and shares. */
    private static void pick(RecyclerView list, String title, String note) {
        // Rows are laid out in title order, so the title's index finds its row; a missing title
        // gives index -1 and a null child.
        list.getChildAt(titles(list).indexOf(title)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("分享给：" + title, text(dialog.findViewById(R.id.share_title)));
        ((EditText) dialog.findViewById(R.id.share_say)).setText(note);
        dialog.findViewById(R.id.share_ok).performClick();
        // Sending finishes on the main looper, so it is drained before the caller checks the
        // history or the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Message> history(String targetId) {
        // Reads private conversations only.
        return RongIMClient.getInstance().getHistoryMessages(PRIVATE, targetId);
    }

    @Test
    public void aSharedFileGoesWithTheNoteToThePickedConversation() throws Exception {
        RongUserInfoManager.getInstance().setUserInfo(new UserInfo("u2", "李四（缓存）", Uri.parse("http://127.0.0.1:1/p.png")));
        // cached without a portrait: asked of the server
        RongUserInfoManager.getInstance().setUserInfo(new UserInfo("u3", "王", null));
        RongUserInfoManager.getInstance().setGroupInfo(new Group("g1", "工会", null));
        // The shared file lies on external storage, outside the app's own data dir, so it may be
        // sent.
        File file = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        Files.write(file.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        share(file);
        RecyclerView list = list();
        // the IM cache names u2, the server u3 and the group; the group's portrait is generated
        waitFor(() -> titles(list).containsAll(Arrays.asList("李四（缓存）", "王五", "工会小组")));
        // Public-service conversations are left out of the list.
        assertFalse(titles(list).contains("news"));
        // The group had no portrait, so the screen generated one and stored it in the IM cache.
        assertNotNull(RongUserInfoManager.getInstance().getGroupInfo("g1").getPortraitUri());

        pick(list, "李四（缓存）", "季度报告，请查收");
        List<Message> sent = history("u2");
        // The note goes out as a text message just before the file message, so they are the last
        // two in u2's history.
        assertEquals("季度报告，请查收", ((TextMessage) sent.get(sent.size() - 2).getContent()).getContent());
        FileMessage fileMessage = (FileMessage) sent.get(sent.size() - 1).getContent();
        // The file message carries the file's name, with its extension as the type.
        assertEquals(Arrays.asList("report.pdf", "pdf"), Arrays.asList(fileMessage.getName(), fileMessage.getType()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // After a successful share the screen finishes.
        assertTrue(controller.get().isFinishing());
        controller.destroy();

        // the screen is left before the file is sent
        share(file);
        RecyclerView again = list();
        waitFor(() -> titles(again).contains("王五"));
        again.getChildAt(titles(again).indexOf("王五")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_ok).performClick();
        // Destroying the screen before the looper runs must not cancel the send: the file still
        // becomes u3's last message.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history("u3").get(history("u3").size() - 1).getContent() instanceof FileMessage);
    }

    @Test
    public void refusesAppFilesNeedsAStreamAndTheVpnAndReloadsWhenConnected() throws Exception {
        // a file of the app's own data dir is not shared, not even the note
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secret.txt");
        Files.write(own.toPath(), new byte[]{1});
        share(own);
        RecyclerView list = list();
        waitFor(() -> titles(list).contains("王五"));
        // The count before sharing shows afterwards that neither the note nor the file was added.
        int before = history("u3").size();
        pick(list, "王五", "机密");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals(before, history("u3").size());

        // IM connects again: the list loads again and shows the new conversation
        RongIMClient.getInstance().insertIncomingMessage(GROUP, "g2", "u3", TextMessage.obtain("通知"));
        // A new connection makes the screen load its list again, which then shows the new group
        // g2.
        RongIMClient.connect("u1", null);
        waitFor(() -> titles(list).contains("职工之家"));
        controller.destroy();

        // With no stream the screen finishes during create.
        assertTrue(share(null).isFinishing());
        controller.destroy();

        // VPN offline: the app starts again at the splash screen
        SangforAuthManager.getInstance().setOnline(false);
        share(own);
        list();
        Intent splash = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash opens in a fresh task, with NEW_TASK and CLEAR_TASK and no other flags, and
        // the share screen finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
