/*
 * Stand-in for the PKI library's session. sign and verifySign are done by java.security. A session on a
 * USB key works on a plain stand-in key: a properties file in the app's files dir holding the PIN (the
 * factory PIN is 123456), trusted certificates and certificates with their private keys. Key operations
 * need a login with the PIN; a session of the software library has no key and refuses them.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.android.ida.util.log.JITLOG;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class Session {
    static final String FACTORY_PIN = "123456";

    private final File store;
    private boolean loggedIn;

    Session(File store) {
        this.store = store;
    }

    public byte[] sign(Mechanism mechanism, JKey privateKey, byte[] data) throws PKIException {
        try {
            Signature signature = Signature.getInstance(mechanism.algorithm());
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey.getKey())));
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            JITLOG.LOG("sign failed: {0}", e);
            throw new PKIException("sign failed: " + e, e);
        }
    }

    public boolean verifySign(Mechanism mechanism, JKey publicKey, byte[] data, byte[] signed) throws PKIException {
        try {
            Signature signature = Signature.getInstance(mechanism.algorithm());
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey.getKey())));
            signature.update(data);
            return signature.verify(signed);
        } catch (GeneralSecurityException e) {
            throw new PKIException("verify failed: " + e, e);
        }
    }

    public void login(String pin) throws PKIException {
        loggedIn = pin != null && pin.equals(load().getProperty("pin", FACTORY_PIN));
        if (!loggedIn) {
            throw new PKIException("incorrect PIN");
        }
    }

    public void logout() {
        loggedIn = false;
    }

    public void changePin(String oldPin, String newPin) throws PKIException {
        Properties key = key();
        if (!key.getProperty("pin", FACTORY_PIN).equals(oldPin) || newPin == null || newPin.isEmpty()) {
            throw new PKIException("PIN not changed");
        }
        key.setProperty("pin", newPin);
        save(key);
    }

    public void importTrustCert(X509Cert cert) throws PKIException {
        Properties key = key();
        key.setProperty(next(key, "trust."), encode(cert.getEncoded()));
        save(key);
    }

    public void deleteTrustCert(X509Cert cert) throws PKIException {
        remove(find("trust.", cert.getEncoded()));
    }

    /** Imports the key pair and certificate of a PKCS#12 file. */
    public void importPfx(byte[] pfx, String password) throws PKIException {
        try {
            KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
            pkcs12.load(new ByteArrayInputStream(pfx), password.toCharArray());
            String alias = pkcs12.aliases().nextElement();
            Key privateKey = pkcs12.getKey(alias, password.toCharArray());
            importCert(new X509Cert(pkcs12.getCertificate(alias).getEncoded()),
                    new JKey(JKey.RSA_PRIVATE, privateKey.getEncoded()));
        } catch (GeneralSecurityException | IOException e) {
            throw new PKIException("bad PKCS#12 file: " + e, e);
        }
    }

    /** Makes an RSA key pair on the key: {public key, private key}. */
    public JKey[] generateKeyPair(Mechanism mechanism, int bits) throws PKIException {
        key();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(mechanism.getMechanismType());
            generator.initialize(bits);
            KeyPair pair = generator.generateKeyPair();
            return new JKey[]{new JKey(JKey.RSA_PUBLIC, pair.getPublic().getEncoded()),
                    new JKey(JKey.RSA_PRIVATE, pair.getPrivate().getEncoded())};
        } catch (GeneralSecurityException e) {
            throw new PKIException("no key pair made: " + e, e);
        }
    }

    /** Stores a certificate with its private key on the key. */
    public void importCert(X509Cert cert, JKey privateKey) throws PKIException {
        Properties key = key();
        String name = next(key, "cert.");
        key.setProperty(name, encode(cert.getEncoded()));
        key.setProperty("key." + name.substring("cert.".length()), encode(privateKey.getKey()));
        save(key);
    }

    public X509Cert[] getCerts() throws PKIException {
        Properties key = key();
        List<X509Cert> certs = new ArrayList<>();
        for (String name : names(key, "cert.")) {
            certs.add(new X509Cert(Base64.getDecoder().decode(key.getProperty(name))));
        }
        return certs.toArray(new X509Cert[0]);
    }

    public JKey getPrivateKey(X509Cert cert) throws PKIException {
        String name = find("cert.", cert.getEncoded());
        return new JKey(JKey.RSA_PRIVATE, Base64.getDecoder().decode(key().getProperty("key." + name.substring(5))));
    }

    public void deleteCert(X509Cert cert) throws PKIException {
        String name = find("cert.", cert.getEncoded());
        remove(name, "key." + name.substring(5));
    }

    private Properties key() throws PKIException {
        if (store == null) {
            throw new PKIException("no key in this library");
        }
        if (!loggedIn) {
            throw new PKIException("not logged in");
        }
        return load();
    }

    private Properties load() throws PKIException {
        Properties key = new Properties();
        if (store != null && store.exists()) {
            try (InputStream in = new FileInputStream(store)) {
                key.load(in);
            } catch (IOException e) {
                throw new PKIException("key unreadable", e);
            }
        }
        return key;
    }

    private void save(Properties key) throws PKIException {
        store.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(store)) {
            key.store(out, "stand-in USB key");
        } catch (IOException e) {
            throw new PKIException("key unwritable", e);
        }
    }

    private String find(String prefix, byte[] encoded) throws PKIException {
        Properties key = key();
        for (String name : names(key, prefix)) {
            if (Arrays.equals(Base64.getDecoder().decode(key.getProperty(name)), encoded)) {
                return name;
            }
        }
        throw new PKIException("not on the key");
    }

    private void remove(String... names) throws PKIException {
        Properties key = key();
        for (String name : names) {
            key.remove(name);
        }
        save(key);
    }

    private static List<String> names(Properties key, String prefix) {
        List<String> names = new ArrayList<>();
        for (String name : key.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        Collections.sort(names, (a, b) -> Integer.parseInt(a.substring(prefix.length())) - Integer.parseInt(b.substring(prefix.length())));
        return names;
    }

    private static String next(Properties key, String prefix) {
        int next = Integer.parseInt(key.getProperty("next", "0"));
        key.setProperty("next", String.valueOf(next + 1));
        return prefix + next;
    }

    private static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
