package cn.rongcloud.rce.kit.lock.activity;

/** Marks a lock screen: coming back to it never shows the lock again. */
public interface ILock {
}
