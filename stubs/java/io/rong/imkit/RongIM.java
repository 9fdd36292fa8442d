/*
 * Stand-in for the IM kit (io.rong.imkit.RongIM): sends through the in-memory RongIMClient and answers
 * on the main thread, starts the plain conversation screen, keeps the user and group cache.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, IClickActions> moreClickActions = new LinkedHashMap<>();

    public static void init(Context context) {
        // Only the image loader is set up here, whereas the kit's real init also initialises the
        // IM client with the app's key.
        ImageLoader.getInstance().init(context.getApplicationContext());
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** Adds an action that the conversation screen offers on its checked messages (one of each kind). */
    public void addMoreClickAction(IClickActions action) {
        moreClickActions.put(action.getClass(), action);
    }

    public Collection<IClickActions> getMoreClickActions() {
        return moreClickActions.values();
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final RongIMClient.SendMessageCallback callback) {
        final Message message = Message.obtain(targetId, type, content);
        final RongIMClient.ErrorCode error = RongIMClient.getInstance().sendMessage(message);
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callback.onSuccess(message.getMessageId());
                    } else {
                        callback.onError(message.getMessageId(), error);
                    }
                }
            });
        }
    }

    /**
     * The media stays where it is (there is no file server); the message is stored like any other.
     */
    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        final RongIMClient.ErrorCode error = RongIMClient.getInstance().sendMessage(message);
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(message);
                    if (error == null) {
                        callback.onProgress(message, 100);
                        callback.onSuccess(message);
                    } else {
                        callback.onError(message, error);
                    }
                }
            });
        }
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Intent intent = new Intent(context, ConversationActivity.class)
                .putExtra(ConversationActivity.TYPE, type.name())
                .putExtra(ConversationActivity.TARGET_ID, targetId)
                .putExtra(ConversationActivity.TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }
}
