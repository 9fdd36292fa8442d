/*
 * Stand-in for the ZXing scanner library's options (com.yzq.zxinglibrary): only full-screen scanning,
 * which the plain scanner screen shows as its hint.
 */
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private boolean fullScreenScan = true;

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
