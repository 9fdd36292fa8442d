package cn.rongcloud.rce.lib.model;

import java.io.Serializable;

/**
 * The version info the "me" screen hands to the about screen.
 */
public class AppVersionInfo implements Serializable {
}
