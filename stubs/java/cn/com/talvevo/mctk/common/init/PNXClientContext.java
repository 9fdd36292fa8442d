/*
 * Stand-in for the PNX certificate sign-in SDK's client (cn.com.talvevo.mctk): no network, no key
 * hardware; its key store, certificate, pending verify code and sign-in state are kept in the app's
 * preferences ("pnx_sdk").
 */
package cn.com.talvevo.mctk.common.init;

import android.content.Context;
import android.content.SharedPreferences;

public class PNXClientContext {
    private final SharedPreferences store;

    private PNXClientContext(Context context) {
        store = context.getApplicationContext().getSharedPreferences("pnx_sdk", Context.MODE_PRIVATE);
    }

    /** All state is in the preferences, so each call may hand out a new client. */
    public static PNXClientContext getInstance(Context context, String mode) {
        return new PNXClientContext(context);
    }

    public void initKeyStore(String keyStoreName, String model) {
        store.edit().putString("keystore", keyStoreName + "/" + model).commit();
    }

    /** The SDK's preferences, shared by its cert and auth parts. */
    public SharedPreferences getStore() {
        return store;
    }
}
