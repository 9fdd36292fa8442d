package cn.rongcloud.rce.lib.message;

import io.rong.imlib.model.MessageContent;

/**
 * A group notice posted in a group conversation.
 */
public class GroupNoticeMessage extends MessageContent {
    private final String content;

    public GroupNoticeMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
