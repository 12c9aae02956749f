package com.cynero.stubs;

import android.security.KeyPairGeneratorSpec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

/**
 * Stand-in for the device keystore, which these machines lack. Security provider "AndroidKeyStore":
 * a KeyStore of that name holding private-key entries in memory (kept across launches, as a device
 * keeps them), and an RSA KeyPairGenerator that takes a KeyPairGeneratorSpec and stores a 2048-bit
 * pair under the spec's alias with a self-signed certificate for its subject, serial and dates.
 * Security provider "AndroidOpenSSL", added only where the JVM has none: RSA/ECB/PKCS1Padding, handed
 * to the JVM's own (SunJCE) implementation.
 */
public class DeviceKeyStore extends Provider {
    private static final Map<String, KeyStore.PrivateKeyEntry> sEntries = new HashMap<String, KeyStore.PrivateKeyEntry>();

    private DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "Device keystore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Installs both providers as a device has them, replacing any left by an earlier sandbox. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new DeviceKeyStore());
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Provider openSsl = new Provider("AndroidOpenSSL", "1.0", "RSA cipher stand-in") {};
            openSsl.put("Cipher.RSA/ECB/PKCS1Padding", "com.sun.crypto.provider.RSACipher");
            Security.addProvider(openSsl);
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (sEntries) { return sEntries.containsKey(alias); }
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (sEntries) { sEntries.remove(alias); }
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            synchronized (sEntries) { return sEntries.get(alias); }
        }

        // What the app does not call:
        @Override
        public Key engineGetKey(String alias, char[] password) { throw new UnsupportedOperationException(); }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) { throw new UnsupportedOperationException(); }

        @Override
        public Certificate engineGetCertificate(String alias) { throw new UnsupportedOperationException(); }

        @Override
        public boolean engineIsKeyEntry(String alias) { throw new UnsupportedOperationException(); }

        @Override
        public boolean engineIsCertificateEntry(String alias) { throw new UnsupportedOperationException(); }

        @Override
        public Enumeration<String> engineAliases() { throw new UnsupportedOperationException(); }

        @Override
        public int engineSize() { throw new UnsupportedOperationException(); }

        @Override
        public Date engineGetCreationDate(String alias) { throw new UnsupportedOperationException(); }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }

        @Override
        public String engineGetCertificateAlias(Certificate cert) { throw new UnsupportedOperationException(); }

        @Override
        public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private KeyPairGeneratorSpec mSpec;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            mSpec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("A KeyPairGeneratorSpec is needed");
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                rsa.initialize(mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 2048);
                KeyPair pair = rsa.generateKeyPair();
                Certificate certificate = selfSigned(pair, mSpec.getSubjectDN(), mSpec.getSerialNumber(), mSpec.getStartDate(), mSpec.getEndDate());
                synchronized (sEntries) {
                    sEntries.put(mSpec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {certificate}));
                }
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A certificate for the pair's public key, signed with its private key. */
    static Certificate selfSigned(KeyPair pair, X500Principal subjectName, BigInteger serial, Date start, Date end) throws Exception {
        X500Name subject = X500Name.getInstance(subjectName.getEncoded());
        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(serial));
        tbs.setIssuer(subject);
        tbs.setSubject(subject);
        tbs.setStartDate(new Time(start));
        tbs.setEndDate(new Time(end));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        tbs.setSignature(signatureAlgorithm);
        TBSCertificate tbsCertificate = tbs.generateTBSCertificate();

        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbsCertificate.getEncoded());
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(tbsCertificate);
        certificate.add(signatureAlgorithm);
        certificate.add(new DERBitString(signer.sign()));
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(new DERSequence(certificate).getEncoded()));
    }
}
