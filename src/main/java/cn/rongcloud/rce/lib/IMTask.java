package cn.rongcloud.rce.lib;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.log.RceLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * The IM connection of the logged-in user; tells its observers each change of the connection
 * status on the main thread.
 */
public class IMTask {
    private static final String TAG = "IMTask";
    private static final IMTask instance = new IMTask();
    private final List<ConnectStateObserver> observers = new CopyOnWriteArrayList<>();

    public interface ConnectStateObserver {
        void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus);
    }

    public static IMTask getInstance() {
        return instance;
    }

    void init(Context context) {
        RongIM.init(context);
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(final ConnectionStatus status) {
                SimpleResultCallback.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectStateObserver observer : observers) {
                            observer.onChanged(status);
                        }
                    }
                });
            }
        });
    }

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
