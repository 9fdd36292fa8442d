/*
 * One friend request: its id, the other user's uid, name and portrait, and the request's state.
 * state is the only field with a setter, so it alone can be changed after the object is filled.
 */
package cn.rongcloud.rce.lib.model;

public class FriendRequestInfo {
    private String requestId;
    private String uid;
    private String name;
    private String portraitUrl;
    /**
     * One of the FriendStatus values; which side asked is told apart by INVITE and INVITED.
     */
    private FriendStatus state;

    public String getRequestId() {
        return requestId;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public FriendStatus getState() {
        return state;
    }

    public void setState(FriendStatus state) {
        this.state = state;
    }
}
