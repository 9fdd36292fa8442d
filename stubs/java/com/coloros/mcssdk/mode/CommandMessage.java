/* Stand-in for the OPPO push SDK (com.coloros.mcssdk.mode): a command of the push system (registration and the like). */
package com.coloros.mcssdk.mode;

public class CommandMessage extends BaseMode {
    public CommandMessage(String content) {
        super(content);
    }
}
