/*
 * Stand-in for the IM SDK's client (io.rong.imlib.RongIMClient): an in-memory IM without an IM server.
 * It keeps the current user, the connection status, and each user's conversations and their messages.
 * The connect token names the user (the RCE stub server hands out the user id as the IM token).
 * Callbacks run on the main thread.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ConnectionStatusListener statusListener;

    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    /** user id -> "type:targetId" -> conversation */
    private final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private final Map<Conversation, List<Message>> messages = new HashMap<>();
    private int lastMessageId;

    public enum ErrorCode {
        UNKNOWN, PARAMETER_ERROR, RC_NET_UNAVAILABLE, IPC_DISCONNECT
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Logs the token's user in; an empty token is refused (TOKEN_INCORRECT) and fails with PARAMETER_ERROR.
     */
    public static void connect(final String token, final ResultCallback<String> callback) {
        if (TextUtils.isEmpty(token)) {
            instance.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            answer(callback, null, ErrorCode.PARAMETER_ERROR);
            return;
        }
        instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        synchronized (instance) {
            instance.currentUserId = token;
        }
        instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        answer(callback, token, null);
    }

    public void logout() {
        synchronized (this) {
            currentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /**
     * The IM server signs the current user out because the account signed in on another device.
     */
    public void signedInElsewhere() {
        synchronized (this) {
            currentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        this.status = status;
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /**
     * The current user's conversations of the given types, the latest message first.
     */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            if (currentUserId == null) {
                answer(callback, null, ErrorCode.IPC_DISCONNECT);
                return;
            }
            for (Conversation conversation : mine().values()) {
                if (Arrays.asList(types).contains(conversation.getConversationType())) {
                    list.add(conversation);
                }
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return b.getLatestMessage().getMessageId() - a.getLatestMessage().getMessageId();
            }
        });
        answer(callback, list, null);
    }

    /**
     * The whole stored history comes back at once and synchronously, with no paging by oldest
     * message id and count as the SDK's history calls take.
     */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        Conversation conversation = currentUserId == null ? null : mine().get(type + ":" + targetId);
        return conversation == null ? new ArrayList<Message>() : new ArrayList<>(messages.get(conversation));
    }

    /**
     * Marks the conversation read; when it had unread messages, ConversationUnreadEvent is posted.
     */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Conversation conversation = currentUserId == null ? null : mine().get(type + ":" + targetId);
            if (conversation == null || conversation.getUnreadMessageCount() == 0) {
                return;
            }
            conversation.setUnreadMessageCount(0);
        }
        EventBus.getDefault().post(new Event.ConversationUnreadEvent());
    }

    /**
     * Stores a message the current user sends; answers null, or why it could not be sent.
     */
    public synchronized ErrorCode sendMessage(Message message) {
        // This runs synchronously: the SDK's sendMessage reports through a callback, whereas here
        // the message is stored at once and the error, or null on success, is the return value.
        if (currentUserId == null || message.getTargetId() == null || message.getConversationType() == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return currentUserId == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.PARAMETER_ERROR;
        }
        message.setSenderUserId(currentUserId);
        message.setSentStatus(Message.SentStatus.SENT);
        store(message);
        return null;
    }

    /**
     * A message arriving for the current user from the IM server: stored as unread, then
     * announced as OnReceiveMessageEvent.
     */
    public Message insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            if (currentUserId == null) {
                return null;
            }
            message.setSenderUserId(senderUserId);
            message.setSentStatus(Message.SentStatus.SENT);
            Conversation conversation = store(message);
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        EventBus.getDefault().post(new Event.OnReceiveMessageEvent(message, 0));
        return message;
    }

    private Conversation store(Message message) {
        String key = message.getConversationType() + ":" + message.getTargetId();
        Conversation conversation = mine().get(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
            mine().put(key, conversation);
            messages.put(conversation, new ArrayList<Message>());
        }
        message.setMessageId(++lastMessageId);
        message.setSentTime(System.currentTimeMillis());
        messages.get(conversation).add(message);
        conversation.setLatestMessage(message);
        return conversation;
    }

    private Map<String, Conversation> mine() {
        Map<String, Conversation> map = conversations.get(currentUserId);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(currentUserId, map);
        }
        return map;
    }

    private static <T> void answer(final ResultCallback<T> callback, final T result, final ErrorCode error) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
