/*
 * Stand-in for the PKI library's entry point. A library initialised with a Context is a USB key (a plain
 * stand-in kept in the app's files dir, see Session); one initialised with null is the software library.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.PKIException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class JCrypto {
    private static final JCrypto INSTANCE = new JCrypto();
    private final Map<String, File> libraries = new HashMap<>();

    private JCrypto() {
    }

    public static JCrypto getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(String library, Object param) throws PKIException {
        if (library == null || library.isEmpty()) {
            throw new PKIException("no library named");
        }
        File store = param instanceof Context
                ? new File(((Context) param).getFilesDir(), "usbkey/" + library + ".properties") : null;
        libraries.put(library, store);
    }

    public synchronized Session openSession(String library) throws PKIException {
        if (!libraries.containsKey(library)) {
            throw new PKIException("library not initialized: " + library);
        }
        return new Session(libraries.get(library));
    }
}
