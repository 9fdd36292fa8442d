/* Stand-in for the IM SDK's messages (io.rong.message): a public service's single-article message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class PublicServiceRichContentMessage extends MessageContent {
    private final RichContentItem message;

    public PublicServiceRichContentMessage(RichContentItem message) {
        this.message = message;
    }

    public RichContentItem getMessage() {
        return message;
    }
}
