/* Stand-in for the IM SDK's SSL helper: the platform's TLS context with its default trust. */
package io.rong.common.utils;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class SSLUtils {
    private static SSLContext sslContext;

    public static synchronized SSLContext getSSLContext() {
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return sslContext;
    }
}
