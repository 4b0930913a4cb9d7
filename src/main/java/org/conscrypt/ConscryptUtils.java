/*
 * Wraps two Conscrypt tasks. One turns any private key into an RSA CRT key through Conscrypt's
 * OpenSSL key wrappers. The other installs Conscrypt as the first security provider and logs which
 * default SSLContext provider is in use before and after.
 */
package org.conscrypt;

import com.bradelor.android.utils.LogUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;

import javax.net.ssl.SSLContext;

public class ConscryptUtils {

    public static RSAPrivateCrtKey convertToPrivateCrtKey(PrivateKey key) throws InvalidKeyException {
        OpenSSLKey openSSLKey = OpenSSLKey.fromPrivateKey(key);
        OpenSSLRSAPrivateKey privateKey = OpenSSLRSAPrivateKey.getInstance(openSSLKey);

        // Keys that are not wrapped as OpenSSLRSAPrivateCrtKey end in a RuntimeException.
        if (privateKey instanceof OpenSSLRSAPrivateCrtKey) {
            return (RSAPrivateCrtKey) privateKey;
        } else {
            //Should never come here
            throw new RuntimeException("impossible");
        }
    }

    public static void initProvider() {
        try {
            LogUtils.debug("CONSCRYPT_INFO", SSLContext.getDefault().getProvider().getClass().toString(), null);
            // Position 1 gives Conscrypt the highest priority, so the second log line shows
            // whether it became the default.
            Security.insertProviderAt(Conscrypt.newProvider(), 1);
            LogUtils.debug("CONSCRYPT_INFO", SSLContext.getDefault().getProvider().getClass().toString(), null);
        } catch (NoClassDefFoundError | NoSuchAlgorithmException e) {
            LogUtils.error("CONSCRYPT_ERROR", e.getLocalizedMessage(), e);
        }

    }
}
