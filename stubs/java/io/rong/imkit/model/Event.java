/* Stand-in for the IM kit's events (io.rong.imkit.model.Event): a message arrived, a conversation was read. */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class Event {
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    /** A conversation that had unread messages was read. */
    public static class ConversationUnreadEvent {
    }
}
