/*
 * A user's id, name and portrait URL, read-only. FriendTask answers the file-transfer robot in
 * this form.
 */
package cn.rongcloud.rce.lib.model;

public class UserBasicInfo {
    private String userId;
    private String name;
    private String portraitUrl;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}
