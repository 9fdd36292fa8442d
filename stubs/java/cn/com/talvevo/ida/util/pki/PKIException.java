/* Stand-in for the PKI library's exception (the key test program's PKI library is not served). */
package cn.com.talvevo.ida.util.pki;

public class PKIException extends Exception {
    public PKIException(String message) {
        super(message);
    }

    public PKIException(String message, Throwable cause) {
        super(message, cause);
    }
}
