package cn.rongcloud.rce.kit.ui.forward;

import static cn.rongcloud.rce.kit.KitTests.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.rongcloud.rce.kit.KitTests;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.widget.CannotForwardMessageDialog;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/** Messages checked in a conversation are forwarded to another one. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;

    /** Opens the conversation as the conversation list does and checks all its messages. */
    private static ConversationFragment checkAll(String groupId) {
        RongIM.getInstance().startConversation(RuntimeEnvironment.getApplication(), GROUP, groupId, groupId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ConversationFragment fragment = (ConversationFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, true);
        }
        return fragment;
    }

    private static String describe(MessageContent content) {
        return content instanceof TextMessage ? ((TextMessage) content).getContent() : ((RichContentMessage) content).getTitle();
    }

    @Test
    public void checkedMessagesAreForwardedToThePickedConversation() throws Exception {
        KitTests.login("zhangsan", "123456");
        RongIMClient client = RongIMClient.getInstance();
        client.insertIncomingMessage(Conversation.ConversationType.PRIVATE, "u3", "u3", TextMessage.obtain("你好"));
        client.insertIncomingMessage(GROUP, "g1", "u3", new GroupNoticeMessage("周五开会"));
        client.insertIncomingMessage(GROUP, "g1", "u3", new PublicServiceRichContentMessage(new RichContentItem("公告", "摘要", "", "http://a")));
        client.insertIncomingMessage(GROUP, "g1", "u3", new PublicServiceMultiRichContentMessage(
                new ArrayList<>(Arrays.asList(new RichContentItem("新闻一", "", "", "http://b"), null, new RichContentItem("新闻二", "", "", "http://c")))));
        client.insertIncomingMessage(GROUP, "g1", "u3", TextMessage.obtain("收到"));
        ConversationFragment fragment = checkAll("g1");

        new ForwardClickActions().onClick(fragment);
        ShadowActivity.IntentForResult forward = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        assertEquals(ForwardActivity.class.getName(), forward.intent.getComponent().getClassName());
        ForwardActivity activity = Robolectric.buildActivity(ForwardActivity.class, forward.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rce_share_rv);
        list.getChildAt(titles(list).indexOf("u3")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Message> sent = client.getHistoryMessages(Conversation.ConversationType.PRIVATE, "u3");
        List<String> texts = new ArrayList<>();
        for (Message message : sent.subList(sent.size() - 5, sent.size())) {
            texts.add(describe(message.getContent()));
            assertEquals("u1", message.getSenderUserId());
        }
        // the notice as text, each article its own rich message
        assertEquals(Arrays.asList("周五开会", "公告", "新闻一", "新闻二", "收到"), texts);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceOrFailedMessagesAreNotForwarded() throws Exception {
        KitTests.login("zhangsan", "123456");
        RongIMClient client = RongIMClient.getInstance();
        client.insertIncomingMessage(GROUP, "g3", "u3", TextMessage.obtain("文字"));
        client.insertIncomingMessage(GROUP, "g3", "u3", new VoiceMessage("file:///v.amr", 3));
        ConversationFragment fragment = checkAll("g3");
        new ForwardClickActions().onClick(fragment);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CannotForwardMessageDialog);
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());

        ShadowDialog.reset();
        client.insertIncomingMessage(GROUP, "g4", "u3", TextMessage.obtain("文字")).setSentStatus(Message.SentStatus.FAILED);
        fragment = checkAll("g4");
        new ForwardClickActions().onClick(fragment);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CannotForwardMessageDialog);
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
    }
}
