/*
 * Sets up the IM SDK and relays its connection status and unread counts. init installs a
 * connection listener that posts each status to the observers on the main thread. On a kick-off or
 * a bad token, the listener also posts NotifyH5Event type 2. init registers the instance on the
 * EventBus as well, so the two onEventMainThread handlers recount unread messages when a message
 * arrives or a conversation's unread count changes. Observers and the H5 home hear nothing until
 * init has run. IMKitApi is a static pass-through to the SDK.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event.NotifyH5Event;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * The IM connection of the logged-in user; tells its observers each change of the connection
 * status on the main thread, and the H5 home (NotifyH5Event) each change of the unread count and
 * the loss of the connection.
 */
public class IMTask {
    private static final String TAG = "IMTask";
    private static final IMTask instance = new IMTask();
    /**
     * A copy-on-write list lets observers be added or removed from any thread, even from inside
     * onChanged, while the main-thread loop iterates over a snapshot.
     */
    private final List<ConnectStateObserver> observers = new CopyOnWriteArrayList<>();

    public interface ConnectStateObserver {
        void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus);
    }

    public static IMTask getInstance() {
        return instance;
    }

    /**
     * The isRegistered check stops a second call from registering this instance on the EventBus
     * twice.
     */
    void init(Context context) {
        RongIM.init(context);
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(final ConnectionStatus status) {
                // Statuses are posted to MAIN, so every observer runs on the UI thread, in the
                // order the statuses arrive.
                SimpleResultCallback.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectStateObserver observer : observers) {
                            observer.onChanged(status);
                        }
                    }
                });
                // Only these two statuses send type 2 (IM offline) to the H5 home; any other
                // status reaches the observers only. This event is posted from the listener's
                // thread, not through MAIN.
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT || status == ConnectionStatus.TOKEN_INCORRECT) {
                    EventBus.getDefault().post(new NotifyH5Event(2, 0));
                }
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Every received message triggers a full recount, not an increment.
     */
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        postUnreadCount();
    }

    public void onEventMainThread(Event.ConversationUnreadEvent event) {
        postUnreadCount();
    }

    /**
     * The unread count as HXIMPlugin counts it: conversations of its types that notify.
     */
    private void postUnreadCount() {
        // The recount sums the unread counts of conversations whose status is NOTIFY, across the
        // four listed types only. For example, a private chat with 3 unread and a muted group with
        // 5 unread post NotifyH5Event(1, 3).
        IMKitApi.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                int unreadCount = 0;
                for (Conversation conversation : conversations) {
                    if (conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY) {
                        unreadCount += conversation.getUnreadMessageCount();
                    }
                }
                EventBus.getDefault().post(new NotifyH5Event(1, unreadCount));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error no event is posted, so the H5 home keeps the last count it was sent.
                RceLog.e(TAG, "getConversationList failed " + errorCode);
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
                Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE);
    }

    /**
     * The outcome is only logged: the caller learns neither success nor failure.
     */
    void connect(String token) {
        RongIMClient.connect(token, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String userId) {
                RceLog.i(TAG, "IM connected as " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RceLog.e(TAG, "IM connect failed " + errorCode);
            }
        });
    }

    void logout() {
        RongIM.getInstance().logout();
    }

    public void addConnectStateObserver(ConnectStateObserver observer) {
        observers.add(observer);
    }

    public void removeConnectStateObserver(ConnectStateObserver observer) {
        observers.remove(observer);
    }

    /**
     * Static wrappers that call the IM SDK singletons directly.
     */
    public static class IMKitApi {
        public static void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback,
                                               Conversation.ConversationType... types) {
            RongIMClient.getInstance().getConversationList(callback, types);
        }

        public static void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
            RongIM.getInstance().startConversation(context, type, targetId, title);
        }

        public static void refreshUserInfoCache(UserInfo userInfo) {
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }
    }
}
