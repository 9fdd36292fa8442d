/*
 * Checks forwarding from a group conversation. forwardAll opens the conversation through RongIM,
 * checks every row of the message list and taps the last button of the bar beneath it. Depending
 * on the messages, that either starts ForwardActivity for a result or shows a
 * CannotForwardMessageDialog. In the success case the target is picked by its display title in the
 * share list, and the forwarded messages become its last five history entries. A group notice
 * arrives as text and a multi-article message as one rich message per non-null article. A voice
 * message or a message that failed to send blocks forwarding altogether.
 */
package cn.rongcloud.rce.kit.ui.forward;

import static cn.rongcloud.rce.kit.Kit.start;
import static cn.rongcloud.rce.kit.Kit.titles;
import static io.rong.imlib.model.Conversation.ConversationType.GROUP;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.rongcloud.rce.kit.Kit;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.widget.CannotForwardMessageDialog;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/** Messages checked in a conversation are forwarded to another one. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    /** Opens the group's conversation as the conversation list does, checks all and taps forward. */
    private static Activity forwardAll(String groupId) {
        // startConversation only starts an activity, so the started intent is taken from the
        // application's shadow and launched by hand.
        RongIM.getInstance().startConversation(RuntimeEnvironment.getApplication(), GROUP, groupId, groupId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ConversationActivity activity = start(ConversationActivity.class, intent);
        // The conversation fragment is the activity's first fragment; its root holds the message
        // list at child 0 and the action bar at child 1.
        ConversationFragment fragment = (ConversationFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Checks every row, so all messages inserted in the group are selected.
            list.setItemChecked(i, true);
        }
        ViewGroup bar = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(1);
        // The bar's last child is the forward button.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        return activity;
    }

    @Test
    public void checkedMessagesAreForwardedToThePickedConversation() throws Exception {
        Kit.start();
        Kit.login("zhangsan", "123456");
        RongIMClient client = RongIMClient.getInstance();
        // Earlier private history with u3; only the last five entries of that history are checked,
        // so this message is left out.
        client.insertIncomingMessage(PRIVATE, "u3", "u3", TextMessage.obtain("你好"));
        client.insertIncomingMessage(GROUP, "g1", "u3", new GroupNoticeMessage("周五开会"));
        client.insertIncomingMessage(GROUP, "g1", "u3", new PublicServiceRichContentMessage(new RichContentItem("公告", "摘要", "", "http://a")));
        // A multi-article message with a null between two articles; only the two articles are
        // forwarded.
        client.insertIncomingMessage(GROUP, "g1", "u3", new PublicServiceMultiRichContentMessage(
                new ArrayList<>(Arrays.asList(new RichContentItem("新闻一", "", "", "http://b"), null, new RichContentItem("新闻二", "", "", "http://c")))));
        client.insertIncomingMessage(GROUP, "g1", "u3", TextMessage.obtain("收到"));

        Intent forward = shadowOf(forwardAll("g1")).getNextStartedActivityForResult().intent;
        ForwardActivity activity = start(ForwardActivity.class, forward);
        // Idles the main looper so the share list can start loading its conversations.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rce_share_rv);
        // named as the share list names them, not by their ids
        Kit.waitFor(() -> titles(list).contains("王五"));
        // Clicks the target's row, then idles the looper so the forwarded sends run.
        list.getChildAt(titles(list).indexOf("王五")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Message> sent = client.getHistoryMessages(PRIVATE, "u3");
        List<String> texts = new ArrayList<>();
        // The last five history entries are the forwarded ones; each is read as text content or,
        // for a rich message, as its title.
        for (Message message : sent.subList(sent.size() - 5, sent.size())) {
            texts.add(message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent()
                    : ((RichContentMessage) message.getContent()).getTitle());
        }
        // the notice as text, each article its own rich message
        assertEquals(Arrays.asList("周五开会", "公告", "新闻一", "新闻二", "收到"), texts);
        // The forward screen reports RESULT_OK to the conversation and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceOrFailedMessagesAreNotForwarded() throws Exception {
        Kit.start();
        Kit.login("zhangsan", "123456");
        RongIMClient client = RongIMClient.getInstance();
        client.insertIncomingMessage(GROUP, "g3", "u3", TextMessage.obtain("文字"));
        client.insertIncomingMessage(GROUP, "g3", "u3", new VoiceMessage("file:///v.amr", 3));
        // g4's only message is text marked as failed to send, which alone is enough to block
        // forwarding.
        client.insertIncomingMessage(GROUP, "g4", "u3", TextMessage.obtain("文字")).setSentStatus(Message.SentStatus.FAILED);
        for (String group : new String[]{"g3", "g4"}) {
            // Clears the previous group's dialog so the assertion below can only see the one this
            // group raised.
            ShadowDialog.reset();
            // Neither group starts the forward screen; each shows the cannot-forward dialog
            // instead.
            assertNull(shadowOf(forwardAll(group)).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog() instanceof CannotForwardMessageDialog);
        }
    }
}
