/* Stand-in for the PKI library's mechanism: a signature or key algorithm named as the library names it. */
package cn.com.talvevo.ida.util.pki.cipher;

public class Mechanism {
    public static final String RSA = "RSA";
    public static final String SHA1_RSA = "SHA1withRSAEncryption";
    public static final String SHA256_RSA = "SHA256withRSAEncryption";

    private final String mechanismType;

    public Mechanism(String mechanismType) {
        this.mechanismType = mechanismType;
    }

    public String getMechanismType() {
        return mechanismType;
    }

    /** The java.security name: "SHA1withRSAEncryption" is "SHA1withRSA". */
    String algorithm() {
        return mechanismType.replace("Encryption", "");
    }
}
