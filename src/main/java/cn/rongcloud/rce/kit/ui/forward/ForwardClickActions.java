/*
 * Handles the multi-select forward button in a conversation. It reads the checked messages and
 * rejects the whole batch if any one may not be forwarded. Otherwise it converts the rest into
 * forwardable forms and opens ForwardActivity. Group notices become plain text messages, and
 * public-service rich messages are split into one RichContentMessage per item, each addressed to
 * the source message's target id and conversation type. Other messages are passed on unchanged.
 * obtainDrawable supplies the button's icon.
 */
package cn.rongcloud.rce.kit.ui.forward;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.widget.CannotForwardMessageDialog;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class ForwardClickActions implements IClickActions {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rce_selector_multi_forward);
    }

    @Override
    public void onClick(Fragment fragment) {
        // The cast ties this action to ConversationFragment; any other fragment type throws
        // ClassCastException here.
        ConversationFragment conversationFragment = (ConversationFragment) fragment;
        List<Message> fowardList = conversationFragment.getCheckedMessages();
        boolean isAllowForward = true;
        List<Message> forwardMessageList = new ArrayList<>();
        // Output keeps the checked order, with multi-item messages expanding in place. Three
        // checked messages where the middle one holds two rich items yield four entries.
        for (Message message : fowardList) {
            if(allowForward(message)) {
                if (message.getContent() instanceof GroupNoticeMessage) {
                    GroupNoticeMessage noticeMessage = (GroupNoticeMessage) message.getContent();
                    TextMessage textMessage = TextMessage.obtain(noticeMessage.getContent());
                    forwardMessageList.add(Message.obtain(message.getTargetId(), message.getConversationType(), textMessage));
                } else if (message.getContent() instanceof PublicServiceRichContentMessage) {
                    PublicServiceRichContentMessage imageTextMessage = (PublicServiceRichContentMessage) message.getContent();
                    if (imageTextMessage.getMessage() != null) {
                        RichContentItem item = imageTextMessage.getMessage();
                        if (item != null) {
                            forwardMessageList.add(getRichContentMessage(item, message));
                        }
                    }
                } else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {
                    PublicServiceMultiRichContentMessage imageTextMessage = (PublicServiceMultiRichContentMessage) message.getContent();
                    if (imageTextMessage != null) {
                        ArrayList<RichContentItem> contentItems = imageTextMessage.getMessages();
                        if (contentItems != null) {
                            // Null items are skipped, so a message whose items are all null adds
                            // nothing.
                            for (RichContentItem item : contentItems) {
                                if (item != null) {
                                    forwardMessageList.add(getRichContentMessage(item, message));
                                }
                            }
                        }
                    }
                } else {
                    forwardMessageList.add(message);
                }
            }else {
                //不允许转发的消息
                isAllowForward = false;
               // Stopping at the first disallowed message drops everything collected so far, and
               // only the dialog follows.
               break;
            }
        }
        // There are three outcomes. A non-empty list with every message allowed opens
        // ForwardActivity. Any disallowed message shows CannotForwardMessageDialog. An allowed but
        // empty list, such as nothing checked or only rich messages with no items, does nothing.
        if(forwardMessageList.size() > 0 && isAllowForward) {
            Intent intent = new Intent(fragment.getActivity(), ForwardActivity.class);
            intent.putParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST, (ArrayList <? extends Parcelable>) forwardMessageList);
            // false marks this as a batch forward rather than a single-message one.
            intent.putExtra(ForwardConst.SINGLE_FORWARD, false);
            // The activity starts the screen, so the result with request code 53 arrives in the
            // activity's onActivityResult, not in a fragment's.
            fragment.getActivity().startActivityForResult(intent, 53);
        }else if(!isAllowForward){
            new CannotForwardMessageDialog(fragment.getActivity()).show();
        }

    }

    /**
     * Only the item's title, digest, image URL and link plus the source's target id and
     * conversation type are passed, so no other field of the source message is carried into the
     * new one.
     */
    private Message getRichContentMessage(RichContentItem item, Message message) {
        RichContentMessage richContentMessage = RichContentMessage.obtain(item.getTitle(), item.getDigest(),
                item.getImageUrl(), item.getUrl());
        return Message.obtain(message.getTargetId(), message.getConversationType(), richContentMessage);
    }

    /**
     * A message is refused when it is a voice message, has object name RC:VSTMsg or RC:MACEMsg,
     * failed or was canceled when sent, or carries self-destructing content. A null message or
     * null content counts as forwardable.
     */
    private boolean allowForward(Message message) {
        if(message != null) {
            MessageContent content = message.getContent();
            if(content != null) {
                boolean isDestruct = content.isDestruct();
                if (content instanceof VoiceMessage
                        || message.getObjectName().equals("RC:VSTMsg")
                        || message.getObjectName().equals("RC:MACEMsg")
                        || message.getSentStatus() == Message.SentStatus.FAILED
                        || message.getSentStatus() == Message.SentStatus.CANCELED
                        || isDestruct){
                    return false;
                }
            }
        }

        return true;
    }
}
