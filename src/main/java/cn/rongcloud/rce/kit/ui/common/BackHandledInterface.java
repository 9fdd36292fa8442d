/*
 * Single callback through which a host is told which BackHandledFragment is currently selected.
 */
package cn.rongcloud.rce.kit.ui.common;

public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
