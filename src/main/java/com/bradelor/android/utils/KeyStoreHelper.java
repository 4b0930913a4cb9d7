package com.bradelor.android.utils;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Keeps an RSA key pair in the Android KeyStore. The key never leaves the KeyStore; the secret
 * handed out is the signature of the alias, which PKCS#1 padding makes the same on every call.
 */
public class KeyStoreHelper {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    /**
     * Does nothing when a key under the alias already exists.
     */
    public static void createKeys(Context context, String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        if (keyStore.containsAlias(alias)) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
        generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .build());
        generator.generateKeyPair();
    }

    /**
     * Null when there is no key or the KeyStore is unavailable.
     */
    public static String getSigningKey(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, null);
            if (key == null) {
                return null;
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(alias.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.warn("KeyStoreHelper", e.getLocalizedMessage(), e);
            return null;
        }
    }
}
