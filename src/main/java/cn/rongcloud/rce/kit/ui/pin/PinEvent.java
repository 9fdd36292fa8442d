package cn.rongcloud.rce.kit.ui.pin;

/**
 * Events of the pin (DING) screens.
 */
public class PinEvent {

    /** My name or portrait changed: screens showing me refresh. */
    public static class PinUserInfoChangeEvent {
    }
}
