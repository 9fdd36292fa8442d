/* Stand-in for the OPPO push SDK (com.coloros.mcssdk.mode): a pass-through data message. */
package com.coloros.mcssdk.mode;

public class SptDataMessage extends BaseMode {
    public SptDataMessage(String content) {
        super(content);
    }
}
