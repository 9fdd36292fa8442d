/* Stand-in for the IM SDK's messages (io.rong.message): a voice message (its recording and length). */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    private final String uri;
    private final int duration;

    public VoiceMessage(String uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }
}
