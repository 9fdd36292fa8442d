/*
 * Bridges the web page to the native IM kit: execute dispatches openIM, logoutIM,
 * subscribeMessage, unsubscribeMessage and messageCount, and returns false for anything else.
 * After subscribeMessage registers this plugin on the IM EventBus, the two onEventMainThread
 * handlers push unread counts and state changes to the page as document events. They also store
 * the latest count in mCount under mLock, which messageCount reads back. logoutIM runs two
 * reflection-based steps, VPN logout and then clearing login data and the screen lock, each
 * reporting its own error.
 */
package org.apache.cordova.HXIMPlugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.lib.IMTask;

import com.zr.webkit.utils.SPUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HXIMPlugin extends CordovaPlugin {

    /**
     * Last unread total delivered by an event. It is 0 until the first event arrives, so
     * messageCount reports 0 before then. Handlers write it and execute reads it, so both sides go
     * through mLock.
     */
    private int mCount = 0;
    private final Object mLock = new Object();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.e("AAAA", "action = " + action);
        if (action.equals("openIM")) {
            Log.d("coolMethod", "coolMethod");
            String url = args.getString(0);
            // The reply echoes the argument under the key IM and is sent before any activity
            // starts, including for init.
            callbackContext.success(new JSONObject().put("IM", url));
            Activity context = cordova.getActivity();

            // init only sends the reply. im opens MainActivity on tab 0, and any other value opens
            // tab 1.
            if (!url.equals("init")) {
                Intent intent = new Intent(context, MainActivity.class);
                if (url.equals("im")) {
                    intent.putExtra("initialTabIndex", 0);
                } else {
                    intent.putExtra("initialTabIndex", 1);
                }
                context.startActivity(intent);
            }
            return true;
        } else if (action.equals("logoutIM")) {
            Log.d("logoutIM", "logoutIM");
            String url = args.getString(0);
            Log.d("url", url);
            logoutIM(callbackContext);
            return true;
        }else if (action.equals("subscribeMessage")) {
            Log.e("AAAAA", "调用");
            // The check makes repeated subscribe calls register this instance only once.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            // NO_RESULT with keepCallback leaves the JS callback open. Events reach the page as
            // document events through the webView, not through this callback.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true); // Keep callback
            callbackContext.sendPluginResult(pluginResult);
        } else if (action.equals("unsubscribeMessage")) {
            EventBus.getDefault().unregister(this);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(pluginResult);
        } else if (action.equals("messageCount")) {
            getUnreadCount(callbackContext);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 注销IM
     */
    private void logoutIM(CallbackContext callbackContext) {
        Context context = this.cordova.getContext();
        try {
            // The VPN logout class and method are looked up by name at run time. If either is
            // missing, an error is sent, but the second step below still runs.
            Class<?> clazz = Class.forName("com.sangfor.user.SFUtils");
            Method method = clazz.getMethod("vpnLogout");
            Object object = clazz.newInstance();
            method.invoke(object);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
        try {
            //清除本地登录信息
            SPUtils.clear(context);

            // LockManager is built through its declared no-arg constructor, made accessible. Its
            // mContext field is filled by reflection before screen lock is turned off, and any
            // reflection failure ends in error.
            Constructor<?> constructor = Class.forName("cn.rongcloud.rce.kit.lock.manager.LockManager").getDeclaredConstructor();
            constructor.setAccessible(true);
            Object lockManager = constructor.newInstance();
            Field fieldContext = lockManager.getClass().getDeclaredField("mContext");
            fieldContext.setAccessible(true);
            fieldContext.set(lockManager, context);
            Method setScreenLockEnabled = lockManager.getClass().getMethod("setScreenLockEnabled", boolean.class);
            setScreenLockEnabled.invoke(lockManager, false);
            // isFinished stops a second reply when the VPN step has already sent an error.
            if (!callbackContext.isFinished()) callbackContext.success();
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Stops the bus from delivering events to this plugin once Cordova tears it down.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replies with the cached count as {imunreadnum: n} and keeps the callback open. The value is
     * only as current as the last event that set mCount.
     */
    private void getUnreadCount(CallbackContext callbackContext) {
        try {
            synchronized (mLock) {
                JSONObject object = new JSONObject();
                object.put("imunreadnum", mCount);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, object);
                pluginResult.setKeepCallback(true); // Keep callback
                callbackContext.sendPluginResult(pluginResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs for each received message and recomputes the unread total. It fetches private, group
     * and public-service conversations and sums unread counts only where the notification status
     * is NOTIFY, so muted conversations are left out. Example: 3 unread in a NOTIFY conversation
     * plus 5 in a muted one gives 3.
     */
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        IMTask.IMKitApi.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                int unreadCount = 0;
                for (Conversation conversation : conversations) {
                    Conversation.ConversationNotificationStatus status = conversation.getNotificationStatus();
                    if (status.equals(Conversation.ConversationNotificationStatus.NOTIFY)) {
                        unreadCount += conversation.getUnreadMessageCount();
                    }
                }

                // The page is told first through the imunreadnum document event, then the total is
                // cached for messageCount.
                webView.loadUrl("javascript:cordova.fireDocumentEvent('imunreadnum'," + unreadCount + ")");

                synchronized (mLock) {
                    mCount = unreadCount;
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE);
    }

    /**
     * type 1 pushes and caches the event's own unread count, type 2 fires imoffline, and type 3
     * fires changetab. Any other type is ignored.
     */
    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.NotifyH5Event event) {
        if (event.type == 1) {
            int unReadCount = event.unReadCount;
            webView.loadUrl("javascript:cordova.fireDocumentEvent('imunreadnum'," + unReadCount + ")");

            synchronized (mLock) {
                mCount = unReadCount;
            }
        } else if (event.type == 2) {
            webView.loadUrl("javascript:cordova.fireDocumentEvent('imoffline')");

        } else if (event.type == 3) {
            webView.loadUrl("javascript:cordova.fireDocumentEvent('changetab')");
        }
    }
}
