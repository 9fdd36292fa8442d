/* Stand-in for the PKI library's key: a type and the key's encoding (X.509 public, PKCS#8 private). */
package cn.com.talvevo.ida.util.pki.cipher;

public class JKey {
    public static final String RSA_PUBLIC = "RSA_Public";
    public static final String RSA_PRIVATE = "RSA_Private";

    private final String keyType;
    private final byte[] key;

    public JKey(String keyType, byte[] key) {
        this.keyType = keyType;
        this.key = key;
    }

    public String getKeyType() {
        return keyType;
    }

    public byte[] getKey() {
        return key;
    }
}
