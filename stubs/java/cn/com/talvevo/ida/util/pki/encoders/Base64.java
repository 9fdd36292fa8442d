/* Stand-in for the PKI library's Base64 decoder: hands on to java.util.Base64. */
package cn.com.talvevo.ida.util.pki.encoders;

public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
