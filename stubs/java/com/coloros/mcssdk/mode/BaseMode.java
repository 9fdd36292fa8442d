/* Stand-in for the OPPO push SDK (com.coloros.mcssdk.mode): what each push message holds, its content. */
package com.coloros.mcssdk.mode;

public abstract class BaseMode {
    private final String content;

    protected BaseMode(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
