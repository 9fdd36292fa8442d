/* Stand-in for the OPPO push SDK (com.coloros.mcssdk.mode): a notification message for the app. */
package com.coloros.mcssdk.mode;

public class AppMessage extends BaseMode {
    public AppMessage(String content) {
        super(content);
    }
}
