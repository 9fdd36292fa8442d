/*
 * Runs tests against a hardware key through the crypto library's sessions. testbegin looks up the
 * key type's library in an INI section, initializes the shared JCrypto instance with it, opens a
 * session and logs in, and stores the session only after login succeeds. Each test then works on
 * that stored session: it imports or deletes the bundled CA certificate, imports the bundled
 * PKCS#12 file, makes a key pair with a self-signed certificate, signs and verifies, deletes a
 * certificate or changes the PIN. testend logs out and clears it. Call testbegin first; without an
 * open session each test throws PKIException from session() or firstCert().
 */
package cn.com.talvevo.android.test;

import android.content.Context;

import cn.com.talvevo.android.ida.util.ini.InIReader;
import cn.com.talvevo.android.ida.util.log.JITLOG;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.horitech.com.R;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The USB key tests behind the buttons of MainActivity: each works on the session that testbegin
 * opened on the key of the chosen type and throws when nothing was begun or the key refuses.
 */
public class Test_SessionDLL_USBKEY {
    /** The password of the bundled PKCS#12 file res/raw/key_test_user.pfx. */
    static final String PFX_PASSWORD = "123456";
    /**
     * Encoded as UTF-8 so the signed bytes do not depend on the device's default charset.
     */
    private static final byte[] SAMPLE_DATA = "USBKEY sign test".getBytes(StandardCharsets.UTF_8);

    private final Context context;
    /**
     * Null means no session is open; only testbegin sets it and only testend clears it.
     */
    private Session session;

    public Test_SessionDLL_USBKEY(Context context) {
        this.context = context;
        JITLOG.LOG("Test_SessionDLL_USBKEY created");
    }

    /** Opens a session on the key of the type (an INI section naming its library) and logs in. */
    public void testbegin(String pwd, String keyType) throws PKIException {
        // The INI section named by keyType gives the library name under "lib", which is used both
        // to initialize and to open the session.
        String lib = new InIReader(context.getResources()).getValue(keyType, "lib");
        JCrypto jcrypto = JCrypto.getInstance();
        jcrypto.initialize(lib, context);
        Session opened = jcrypto.openSession(lib);
        // If login throws, the field below is not assigned, so an earlier session stays in place.
        opened.login(pwd);
        session = opened;
        JITLOG.LOG("session opened on {0}", lib);
    }

    public void Test_USBKEY_importTrustCert() throws Exception {
        session().importTrustCert(caCert());
    }

    public void Test_USBKEY_DeleteTrustCert() throws Exception {
        session().deleteTrustCert(caCert());
    }

    public void Test_USBKEY_importpfx() throws Exception {
        session().importPfx(raw(R.raw.key_test_user), PFX_PASSWORD);
    }

    /** Makes an RSA key pair on the key and a self-signed certificate for it, signed on the key. */
    public void Test_USBKEY_MakeCert() throws Exception {
        final Session current = session();
        // keyPair[0] is the public half, read below as SubjectPublicKeyInfo; keyPair[1] is the
        // private half that signs and is linked to the certificate.
        final JKey[] keyPair = current.generateKeyPair(new Mechanism(Mechanism.RSA), 2048);
        X500Name subject = new X500Name("CN=USBKEY test,O=Key Test,C=CN");
        Date now = new Date();
        // Subject and issuer are the same name, so the certificate is self-signed. The serial is
        // the current time in ms. Validity is 365L*24*3600*1000 = 31,536,000,000 ms; the long
        // literal keeps this from overflowing int.
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(subject, BigInteger.valueOf(now.getTime()),
                now, new Date(now.getTime() + 365L * 24 * 3600 * 1000), subject,
                SubjectPublicKeyInfo.getInstance(keyPair[0].getKey()));
        // The builder writes the to-be-signed encoding into this stream through getOutputStream
        // and then calls getSignature, which signs those collected bytes on the key.
        final ByteArrayOutputStream tbs = new ByteArrayOutputStream();
        ContentSigner signer = new ContentSigner() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
            }

            @Override
            public OutputStream getOutputStream() {
                return tbs;
            }

            @Override
            public byte[] getSignature() {
                try {
                    return current.sign(new Mechanism(Mechanism.SHA256_RSA), keyPair[1], tbs.toByteArray());
                } catch (PKIException e) {
                    // getSignature cannot throw checked exceptions, so the PKIException is
                    // wrapped.
                    throw new IllegalStateException(e);
                }
            }
        };
        // Stores the built certificate on the key together with the private key it belongs to.
        current.importCert(new X509Cert(builder.build(signer).getEncoded()), keyPair[1]);
    }

    /** Signs sample data with the first certificate's private key on the key and verifies it. */
    public void Test_USBKEY_GetCerts_Sign_VerifySign() throws PKIException {
        X509Cert cert = firstCert();
        // Signing and verifying must use the same mechanism, or the check at 125 fails.
        Mechanism mechanism = new Mechanism(Mechanism.SHA1_RSA);
        byte[] signed = session.sign(mechanism, session.getPrivateKey(cert), SAMPLE_DATA);
        // Verifies against the certificate's public key, so a private key that does not match the
        // certificate also ends in the exception.
        if (!session.verifySign(mechanism, cert.getPublicKey(), SAMPLE_DATA, signed)) {
            throw new PKIException("verify sign err !");
        }
        JITLOG.LOG("signed and verified with {0}", cert.getSubject());
    }

    public void Test_USBKEY_delcert() throws PKIException {
        session.deleteCert(firstCert());
    }

    public void Test_ChangePin(String oldPin, String newPin) throws PKIException {
        session().changePin(oldPin, newPin);
    }

    public void testend() throws PKIException {
        session().logout();
        // Cleared only after logout returns, so a failing logout leaves the session in place for
        // another try.
        session = null;
    }

    private Session session() throws PKIException {
        if (session == null) {
            throw new PKIException("no key session: initialize first");
        }
        return session;
    }

    /**
     * Always picks the first certificate the key returns; an empty list becomes a PKIException
     * instead of an index error.
     */
    private X509Cert firstCert() throws PKIException {
        X509Cert[] certs = session().getCerts();
        if (certs.length == 0) {
            throw new PKIException("no certificate on the key");
        }
        return certs[0];
    }

    private X509Cert caCert() throws PKIException, IOException {
        return new X509Cert(raw(R.raw.key_test_ca));
    }

    /**
     * Reads the whole raw resource into memory in 4096-byte chunks; the stream is closed by
     * try-with-resources even when reading fails.
     */
    private byte[] raw(int id) throws IOException {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
