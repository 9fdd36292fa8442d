/* Stand-in for the IM SDK's messages (io.rong.message): a public service's multi-article message. */
package io.rong.message;

import java.util.ArrayList;

import io.rong.imlib.model.MessageContent;

public class PublicServiceMultiRichContentMessage extends MessageContent {
    private final ArrayList<RichContentItem> messages;

    public PublicServiceMultiRichContentMessage(ArrayList<RichContentItem> messages) {
        this.messages = messages;
    }

    public ArrayList<RichContentItem> getMessages() {
        return messages;
    }
}
