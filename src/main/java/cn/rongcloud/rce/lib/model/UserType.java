/*
 * The kind of user a StaffInfo describes.
 */
package cn.rongcloud.rce.lib.model;

public enum UserType {
    STAFF,
    VISITOR
}
