/*
 * Lets an activity record which back-handling fragment started most recently.
 */
package cn.rongcloud.rce.kit.ui.common;

public interface OABackHandledInterface {
    void setSelectedFragment(OABackHandledFragment selectedFragment);
}
