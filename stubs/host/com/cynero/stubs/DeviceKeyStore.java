/*
 * Registers in-memory security providers under the device keystore's names, so key generation,
 * lookup and RSA decryption run on the JVM. Unlike the device, only the calls the app makes work,
 * and most others throw UnsupportedOperationException.
 */
package com.cynero.stubs;

import android.security.KeyPairGeneratorSpec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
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
 * pair under the spec's alias with a self-signed certificate for its subject, serial and dates. As
 * on API 23 and later, a stored private key gives out no key material, so only the keystore's own
 * cipher takes it: security provider "AndroidKeyStoreBCWorkaround", RSA/ECB/PKCS1Padding.
 * Security provider "AndroidOpenSSL", added only where the JVM has none: RSA/ECB/PKCS1Padding for keys
 * that give out their material. Both ciphers are handed to the JVM's own (SunJCE) implementation.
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
        Security.removeProvider("AndroidKeyStoreBCWorkaround");
        Provider workaround = new Provider("AndroidKeyStoreBCWorkaround", "1.0", "Keystore cipher stand-in") {};
        workaround.put("Cipher.RSA/ECB/PKCS1Padding", HeldKeyCipher.class.getName());
        Security.addProvider(workaround);
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Provider openSsl = new Provider("AndroidOpenSSL", "1.0", "RSA cipher stand-in") {};
            openSsl.put("Cipher.RSA/ECB/PKCS1Padding", "com.sun.crypto.provider.RSACipher");
            Security.addProvider(openSsl);
        }
    }

    public static class Store extends KeyStoreSpi {
        /**
         * The stream and password are ignored here, whereas the device keystore throws
         * IllegalArgumentException for a non-null stream.
         */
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

        /**
         * engineGetKey, the certificate lookups, alias listing and size all answer on a device but
         * throw here.
         */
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

        /**
         * The cast is blind: a KeyGenParameterSpec, which the device generator accepts, fails here
         * with ClassCastException. The spec's key type is ignored, so the pair is always RSA.
         */
        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            mSpec = (KeyPairGeneratorSpec) params;
        }

        /**
         * The device generator also refuses a bare key size, but it throws
         * IllegalArgumentException.
         */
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
                    // Unlike the device, the pair returned keeps the software private key with its
                    // material. Only the stored entry wraps it in HeldKey.
                    sEntries.put(mSpec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(new HeldKey(pair.getPrivate()), new Certificate[] {certificate}));
                }
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A private key that stays in the keystore: no format, no encoding. */
    static class HeldKey implements PrivateKey {
        final PrivateKey mKey;

        HeldKey(PrivateKey key) { mKey = key; }

        @Override
        public String getAlgorithm() { return "RSA"; }

        @Override
        public String getFormat() { return null; }

        @Override
        public byte[] getEncoded() { return null; }
    }

    /** RSA/ECB/PKCS1Padding that takes held keys too. */
    public static class HeldKeyCipher extends CipherSpi {
        private final Cipher mRsa;

        public HeldKeyCipher() throws GeneralSecurityException {
            mRsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        }

        @Override
        protected void engineInit(int mode, Key key, SecureRandom random) throws InvalidKeyException {
            mRsa.init(mode, key instanceof HeldKey ? ((HeldKey) key).mKey : key, random);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int length) throws IllegalBlockSizeException, BadPaddingException {
            return mRsa.doFinal(input, offset, length);
        }

        // What the app does not call:
        @Override
        protected void engineSetMode(String mode) { throw new UnsupportedOperationException(); }

        /**
         * Updates, finals into an output buffer, inits with parameters and size queries all throw
         * in this stub, though a real cipher serves them.
         */
        @Override
        protected void engineSetPadding(String padding) { throw new UnsupportedOperationException(); }

        @Override
        protected int engineGetBlockSize() { throw new UnsupportedOperationException(); }

        @Override
        protected int engineGetOutputSize(int inputLength) { throw new UnsupportedOperationException(); }

        @Override
        protected byte[] engineGetIV() { throw new UnsupportedOperationException(); }

        @Override
        protected AlgorithmParameters engineGetParameters() { throw new UnsupportedOperationException(); }

        @Override
        protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) { throw new UnsupportedOperationException(); }

        @Override
        protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random) { throw new UnsupportedOperationException(); }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int length) { throw new UnsupportedOperationException(); }

        @Override
        protected int engineUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset) { throw new UnsupportedOperationException(); }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int length, byte[] output, int outputOffset) { throw new UnsupportedOperationException(); }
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
