/*
 * Checks a purchase's signed data with SHA512withRSA against an X.509-encoded RSA public key given
 * in base64. Empty data or an empty signature throws, while any failure in decoding or checking is
 * logged and returned as false.
 */
package com.lanrania.sdk.iap;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's signature against the app's base64 RSA public key. */
public final class SignatureVerifier {
    private SignatureVerifier() {
    }

    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IapException {
        // Empty input is thrown as code 1005 rather than returned as false, so callers can tell
        // missing data from a failed check.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            throw new IapException(1005);
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA512withRSA");
            verifier.initVerify(key);
            // The UTF-8 bytes of signedData are what get verified, so the text must reach this
            // method exactly as it was signed.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.logException("SignatureVerifier", "Signature verification failed.", e);
            return false;
        }
    }
}
