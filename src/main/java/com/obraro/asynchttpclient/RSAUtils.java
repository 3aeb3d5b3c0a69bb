package com.obraro.asynchttpclient;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /** Builds an RSA public key from the hex modulus and hex public exponent. */
    public static PublicKey getPublicKey(String hexModulus, String hexExponent) throws GeneralSecurityException {
        // Both strings are read as base 16 with no "0x" prefix; a bad digit throws
        // NumberFormatException.
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(hexModulus, 16), new BigInteger(hexExponent, 16));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /** Encrypts with PKCS#1 v1.5 padding. */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding takes at least 11 bytes, so a 2048-bit key takes at most 245 data
        // bytes.
        return cipher.doFinal(data);
    }
}
