/*
 * Wraps an int type field that callers compare against the HIDE and SHOW constants.
 */
package com.zr.webkit.bean;

public class LoadingEvent {

    public static final int HIDE = 425;
    public static final int SHOW = 426;

    public int type;

    public LoadingEvent(int type) {
        this.type = type;
    }
}
