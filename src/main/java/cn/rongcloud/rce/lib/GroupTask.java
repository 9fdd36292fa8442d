/*
 * Reads a group from the RCE server and builds a default portrait for a group locally.
 * getGroupInfo forwards the typed GroupInfo or the error code from HttpClientHelper.
 * generateAndRefreshGroupPortrait makes no network call: it generates a portrait from the group's
 * id and name, stores it in the IM kit's group cache and answers it.
 */
package cn.rongcloud.rce.lib;

import android.net.Uri;

import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

public class GroupTask {
    private static final GroupTask instance = new GroupTask();

    public static GroupTask getInstance() {
        return instance;
    }

    /**
     * groupId is put into the path as given.
     */
    public void getGroupInfo(String groupId, final SimpleResultCallback<GroupInfo> callback) {
        CacheTask.getInstance().getHttpClientHelper().get("groups/" + groupId, new HttpClientHelper.Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Draws a portrait from the group's name, puts it in the IM's group cache and answers its Uri.
     */
    public void generateAndRefreshGroupPortrait(GroupInfo groupInfo, SimpleResultCallback<Uri> callback) {
        // The work is synchronous, but a SimpleResultCallback still delivers the Uri later, on the
        // main thread.
        Uri uri = Uri.parse(DefaultPortraitGenerate.generate(groupInfo.getId(), groupInfo.getName()));
        // The cache entry is rebuilt from the group's id, its name and the new Uri.
        RongIM.getInstance().refreshGroupInfoCache(new Group(groupInfo.getId(), groupInfo.getName(), uri));
        callback.onSuccess(uri);
    }
}
