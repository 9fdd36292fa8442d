/* Stand-in for the IM SDK's messages (io.rong.message): an image-and-text message linking to a page. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
    private final RichContentItem item;

    private RichContentMessage(RichContentItem item) {
        this.item = item;
    }

    public static RichContentMessage obtain(String title, String digest, String imageUrl, String url) {
        return new RichContentMessage(new RichContentItem(title, digest, imageUrl, url));
    }

    public String getTitle() {
        return item.getTitle();
    }
}
