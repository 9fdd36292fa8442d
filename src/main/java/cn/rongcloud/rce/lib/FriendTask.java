/*
 * Sends friend-request and file-transfer-robot calls to the RCE server through the
 * HttpClientHelper that CacheTask holds, and turns each answer into the caller's callback. Each
 * method builds a path, and for invite and status update a string map body. It then either
 * forwards the typed result or uses relay to reduce a bodiless answer to a boolean. The class is a
 * singleton with no state of its own.
 */
package cn.rongcloud.rce.lib;

import java.util.HashMap;
import java.util.Map;

import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * Friend requests and the file-transfer robot, on the RCE server.
 */
public class FriendTask {
    private static final String TAG = "FriendTask";
    private static final FriendTask instance = new FriendTask();

    public static FriendTask getInstance() {
        return instance;
    }

    /**
     * The body keys userId and message go to friends/invite. The answer becomes true through
     * relay, or its failure code is passed on.
     */
    public void inviteFriend(String userId, String message, BooleanResultCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("userId", userId);
        body.put("message", message);
        CacheTask.getInstance().getHttpClientHelper().post("friends/invite", body, relay(callback));
    }

    /**
     * requestId is put into the path as given, and the POST carries no body.
     */
    public void acceptRequest(String requestId, BooleanResultCallback callback) {
        CacheTask.getInstance().getHttpClientHelper().post("friends/requests/" + requestId + "/accept", relay(callback));
    }

    /**
     * Sets the request's state on the server; the outcome is only logged.
     */
    public void updateFriendRequestStatus(String requestId, FriendStatus status) {
        Map<String, String> body = new HashMap<>();
        // The server gets the enum constant's name, so FriendStatus.TIME_OUT is sent as
        // "TIME_OUT". Renaming a constant changes what is sent.
        body.put("state", status.name());
        // The anonymous callback overrides only onTrueOnUiThread, so callers learn nothing of the
        // outcome.
        CacheTask.getInstance().getHttpClientHelper().put("friends/requests/" + requestId, body, relay(new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                RceLog.d(TAG, "friend request status updated");
            }
        }));
    }

    public void getFileTransferHelperInfo(final SimpleResultCallback<UserBasicInfo> callback) {
        CacheTask.getInstance().getHttpClientHelper().get("robots/file_transfer", new HttpClientHelper.Callback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Any success becomes onSuccess(true): the code and msg in the GsonBaseInfo are dropped. A
     * failure's error code is passed through unchanged.
     */
    static HttpClientHelper.Callback<GsonBaseInfo> relay(final BooleanResultCallback callback) {
        return new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        };
    }
}
