/*
 * Stand-in for the PNX SDK's sign-in context (cn.com.talvevo.mctk): hands out AuthAskSupport.
 */
package cn.com.talvevo.mctk.auth;

import cn.com.talvevo.mctk.auth.manager.AuthAskSupport;
import cn.com.talvevo.mctk.common.init.PNXClientContext;

public class PNXAuthContext {
    private final PNXClientContext client;

    private PNXAuthContext(PNXClientContext client) {
        this.client = client;
    }

    public static PNXAuthContext getInstance(PNXClientContext client) {
        return new PNXAuthContext(client);
    }

    public AuthAskSupport createAuthAskSupport() {
        return new AuthAskSupport(client.getStore());
    }
}
