/*
 * Reads staff info from the server and writes two kinds of fields, keeping the cached copy of the
 * current user in step. The get methods forward typed results. The company and portrait updates
 * both go through update, which PUTs a string map. On success for the cached user's own id, update
 * copies the fields into that cached StaffInfo and calls updateCurrentUserInfo. That method
 * re-caches the info through CacheTask and tells every StaffChangedObserver on the main thread.
 */
package cn.rongcloud.rce.lib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * Staff info from the RCE server; tells its observers on the main thread when my info changes.
 */
public class UserTask {
    private static final UserTask instance = new UserTask();
    /**
     * A copy-on-write list, so observers can change while the main-thread loop runs over a
     * snapshot.
     */
    private final List<StaffChangedObserver> observers = new CopyOnWriteArrayList<>();

    public interface StaffChangedObserver {
        void onChanged(StaffInfo staffInfo);
    }

    public static UserTask getInstance() {
        return instance;
    }

    public void addStaffChangedObserverObserver(StaffChangedObserver observer) {
        observers.add(observer);
    }

    public void removeStaffChangedObserver(StaffChangedObserver observer) {
        observers.remove(observer);
    }

    public void getStaffInfo(String userId, final SimpleResultCallback<StaffInfo> callback) {
        CacheTask.getInstance().getHttpClientHelper().get("staffs/" + userId, new HttpClientHelper.Callback<StaffInfo>() {
            @Override
            public void onSuccess(StaffInfo result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Every staff member.
     */
    public void getAllStaffInfo(final SimpleResultCallback<List<StaffInfo>> callback) {
        CacheTask.getInstance().getHttpClientHelper().get("staffs", new HttpClientHelper.Callback<List<StaffInfo>>() {
            @Override
            public void onSuccess(List<StaffInfo> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void updateStaffCompanyId(final String userId, final String companyId, BooleanResultCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("companyId", companyId);
        // The PUT goes to staffs/{userId}/company.
        update(userId, "/company", body, callback);
    }

    public void updateStaffPortrait(String userId, String thumbUrl, String largeUrl, BooleanResultCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("portraitUrl", thumbUrl);
        body.put("portraitBigUrl", largeUrl);
        // The PUT goes to staffs/{userId}/portrait, with thumbnail and large URLs under separate
        // keys.
        update(userId, "/portrait", body, callback);
    }

    /**
     * Puts the fields on the server; when they are mine, my cached info takes them too.
     */
    private void update(final String userId, String path, final Map<String, String> body, final BooleanResultCallback callback) {
        CacheTask.getInstance().getHttpClientHelper().put("staffs/" + userId + path, body, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                // With no cached user, or another user's id, only the callback is told.
                StaffInfo me = CacheTask.getInstance().getMyStaffInfo();
                if (me != null && userId.equals(me.getUserId())) {
                    // The branch is chosen by key: a map holding companyId is the company update,
                    // and any other map sets both portrait fields from it. New callers of update
                    // must send one of these two shapes.
                    if (body.containsKey("companyId")) {
                        me.setCompanyId(body.get("companyId"));
                    } else {
                        me.setPortraitUrl(body.get("portraitUrl"));
                        me.setPortraitBigUrl(body.get("portraitBigUrl"));
                    }
                    // The cached object is changed in place and then handed on, so observers get
                    // that same instance.
                    updateCurrentUserInfo(me);
                }
                // The callback gets true whether or not the user was the current one.
                callback.onSuccess(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void updateCurrentUserInfo(final StaffInfo staffInfo) {
        // The info is cached before observers are told, so an observer that reads the cache sees
        // the new value.
        CacheTask.getInstance().cacheMyStaffInfo(staffInfo);
        SimpleResultCallback.MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (StaffChangedObserver observer : observers) {
                    observer.onChanged(staffInfo);
                }
            }
        });
    }
}
