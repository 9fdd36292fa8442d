package cn.rongcloud.rce.kit.update;

/**
 * Told when the moments have news for me (a badge on the "me" tab).
 */
public interface RemindVersionCallback {
    void onMomentUnReadMessage(boolean hasUnread, int count);
}
