package cn.rongcloud.rce.lib.model;

/**
 * INVITE: I asked; INVITED: I was asked; ACCEPT: friends; TIME_OUT: the request ran out.
 */
public enum FriendStatus {
    INVITE,
    INVITED,
    ACCEPT,
    TIME_OUT
}
