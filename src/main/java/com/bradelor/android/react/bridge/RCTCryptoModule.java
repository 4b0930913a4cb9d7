/*
 * Provides RSA and AES operations to JavaScript and returns results through a callback, with keys,
 * labels and payloads passed as Base64 strings. Private keys arrive as Base64 PKCS#8 DER and are
 * parsed by loadPrivateKey, which signing, decryption and public-key extraction all use. One
 * SecureRandom, created in the constructor, serves key generation, AES IV selection and OAEP
 * decryption. Except in extractPubKey, which reports failure as an empty string, errors are thrown
 * out of the bridge method and the callback is not called.
 */
package com.bradelor.android.react.bridge;

import android.util.Base64;

import com.bradelor.android.utils.LogUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.conscrypt.ConscryptUtils;

@ReactModule(name = "ReactCrypto")
public class RCTCryptoModule extends ReactContextBaseJavaModule {

    /**
     * Created once per module instance and used by every method that needs randomness.
     */
    protected final SecureRandom secureRandom;

    public RCTCryptoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        secureRandom = new SecureRandom();
    }

    /**
     * NO_WRAP keeps the output on a single line, so the string can go back to JavaScript as is.
     */
    public static String b64encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Malformed Base64 makes Android's decoder throw IllegalArgumentException, which the callers
     * do not catch.
     */
    public static byte[] b64decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Expects the Base64 of a PKCS#8 DER RSA private key. An X.509 public key or a bare PKCS#1 key
     * fails with InvalidKeySpecException.
     */
    public static PrivateKey loadPrivateKey(String key64)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory factory;
        factory = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(b64decode(key64));
        return factory.generatePrivate(spec);
    }

    /**
     * Signs the decoded data with RSA PKCS#1 v1.5 over SHA-512 and returns the signature in
     * Base64. The signature is as long as the key modulus, for example 256 bytes for a 2048-bit
     * key.
     */
    @ReactMethod
    public void signRsaSha512(String key64, String data64, Callback callback) throws InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        PrivateKey privateKey = loadPrivateKey(key64);
        Signature sig = Signature.getInstance("SHA512withRSA");
        sig.initSign(privateKey);
        sig.update(b64decode(data64));
        callback.invoke(b64encode(sig.sign()));
    }

    /**
     * Decrypts with RSA-OAEP, using SHA-256 for both the digest and MGF1. The decoded label must
     * equal the one used for encryption, or doFinal throws BadPaddingException.
     */
    @ReactMethod
    public void decryptRsaOaepSha256(String key64, String label64, String data64, Callback callback) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        PrivateKey privateKey = loadPrivateKey(key64);
        Cipher cipher = Cipher.getInstance("RSA/None/OAEPwithSHA-256andMGF1Padding");
        // The explicit OAEPParameterSpec fixes MGF1 to SHA-256. Without it, providers may use
        // SHA-1 for MGF1 under this transformation name, which would not match a SHA-256/SHA-256
        // encryptor.
        cipher.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, new PSource.PSpecified(b64decode(label64))), secureRandom);
        callback.invoke(b64encode(cipher.doFinal(b64decode(data64))));
    }

    @ReactMethod
    public void encryptAesCbc(String key64, String data64, Callback callback) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec keySpec = new SecretKeySpec(b64decode(key64), "AES");
        // NoPadding means the decoded data must be a whole number of 16-byte AES blocks; other
        // lengths throw IllegalBlockSizeException. The key must decode to 16, 24 or 32 bytes.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // No IV is passed in, so the cipher picks a random 16-byte IV from secureRandom, which
        // getIV reads back after encryption.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, secureRandom);
        byte[] output = cipher.doFinal(b64decode(data64));
        byte[] iv = cipher.getIV();
        // Result is the IV followed by the ciphertext
        byte[] finalOutput = new byte[iv.length + output.length];
        // Example: 32 bytes of data give 16 IV bytes plus 32 ciphertext bytes, 48 in total, so the
        // receiver takes the first 16 bytes as the IV.
        System.arraycopy(iv, 0, finalOutput, 0, iv.length);
        System.arraycopy(output, 0, finalOutput, iv.length, output.length);
        callback.invoke(b64encode(finalOutput));
    }

    // Generates an RSA key pair and passes the public and private keys to the callback
    @ReactMethod
    public void generateKey(int bits, Callback callback) throws NoSuchAlgorithmException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // bits goes straight to the generator; a size the provider does not support throws
        // InvalidParameterException.
        gen.initialize(bits, secureRandom);
        KeyPair keyPair = gen.genKeyPair();
        byte[] privateKey = keyPair.getPrivate().getEncoded();
        // The public key is encoded as X.509 SubjectPublicKeyInfo and the private key as PKCS#8,
        // so the private string can be passed back into loadPrivateKey.
        callback.invoke(b64encode(keyPair.getPublic().getEncoded()), b64encode(privateKey));
    }

    @ReactMethod
    public void extractPubKey(String privateKey64, Callback callback) {
        try {
            PrivateKey privateKey = loadPrivateKey(privateKey64);
            // The CRT form carries the modulus and public exponent, and those two values are all
            // an RSA public key needs.
            RSAPrivateCrtKey jdKey = ConscryptUtils.convertToPrivateCrtKey(privateKey);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(
                    jdKey.getModulus(),
                    jdKey.getPublicExponent()
            );
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
            callback.invoke(b64encode(publicKey.getEncoded()));
        } catch (Exception e) {
            LogUtils.error("CONSCRYPT_ERROR", e.getLocalizedMessage(), e);
            // Any failure, including bad Base64 or a non-RSA key, reaches JavaScript as an empty
            // string instead of an exception.
            callback.invoke("");
        }
    }

    @Override
    public String getName() {
        return "ReactCrypto";
    }

}
