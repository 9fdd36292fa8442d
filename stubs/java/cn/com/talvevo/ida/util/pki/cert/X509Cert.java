/* Stand-in for the PKI library's certificate: an X.509 certificate read by java.security. */
package cn.com.talvevo.ida.util.pki.cert;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509Cert {
    private final X509Certificate certificate;

    public X509Cert(byte[] encoded) throws PKIException {
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (CertificateException e) {
            throw new PKIException("bad certificate", e);
        }
    }

    public JKey getPublicKey() {
        return new JKey(JKey.RSA_PUBLIC, certificate.getPublicKey().getEncoded());
    }

    public String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    public byte[] getEncoded() throws PKIException {
        try {
            return certificate.getEncoded();
        } catch (CertificateException e) {
            throw new PKIException("bad certificate", e);
        }
    }
}
