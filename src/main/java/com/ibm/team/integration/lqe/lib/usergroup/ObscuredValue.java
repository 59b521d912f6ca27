/*
 * Turns a string into a reversible, prefixed AES encryption and back again. The constructor
 * obscures the value once and keeps only that form, and getClear decrypts it on every call. The
 * prefix decides what happens: input that already carries it is kept as is, and clear returns a
 * value without it unchanged. The key and IV are fixed, so equal inputs give equal outputs, and
 * any instance can clear another instance's value.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An obscured string.
 */

class ObscuredValue {

    private static final Log logger = LogFactory.getLog(ObscuredValue.class);

    private static final Charset UTF_8 = UserGroupConstants.CHARSET_UTF8;

    /**
     * Only the presence of this marker at the start is tested, so any input beginning with it is
     * stored without encryption.
     */
    private static final String PREFIX = "4f676e4f90d5469d8c0afc2207f1b216";

    /**
     * Holds the prefixed Base64 ciphertext, or the original value if encryption failed.
     */
    private final String obscured;

    /**
     * Constructs an obscured string.
     *
     * @param value the value to scramble.
     */
    public ObscuredValue(final String value) {
        // Null is rejected here because obscure calls startsWith on the value.
        if (value == null) {
            throw new IllegalArgumentException("value must not be null");
        }
        this.obscured = obscure(value);
    }

    /**
     * @return the obscured string.
     */
    public String getObscured() {
        return this.obscured;
    }

    /**
     * @return the clear string.
     */
    public String getClear() {
        return clear(this.obscured);
    }

    private boolean isObscured(String value) {
        return value.startsWith(PREFIX);
    }

    /**
     * Each kind of failure is logged at warn level and rethrown unchanged, leaving recovery to
     * obscure and clear.
     */
    private synchronized byte[] crypt(final int mode, final byte[] inBytes)
            throws GeneralSecurityException {
        try {
            return getCipher(mode).doFinal(inBytes);
        } catch (InvalidKeyException e) {
            logger.warn("cipher error: invalid key: " + e.getMessage());
            throw e;
        } catch (InvalidAlgorithmParameterException e) {
            logger.warn("cipher error: invalid algorithm parameter: " + e.getMessage());
            throw e;
        } catch (NoSuchAlgorithmException e) {
            logger.warn("cipher error: no such algorithm: " + e.getMessage());
            throw e;
        } catch (NoSuchPaddingException e) {
            logger.warn("cipher error: no such padding: " + e.getMessage());
            throw e;
        } catch (IllegalBlockSizeException e) {
            logger.warn("cipher error: illegal block size: " + e.getMessage());
            throw e;
        } catch (BadPaddingException e) {
            logger.warn("cipher error: bad padding: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Obtains a cipher for the given mode.
     *
     * @param mode the mode to be used as either Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
     * @return a cipher.
     * @throws NoSuchAlgorithmException problem with algorithm.
     * @throws NoSuchPaddingException   problem with padding.
     * @throws InvalidKeyException      problem with the hardcoded key.
     * @throws InvalidAlgorithmParameterException problem with IvParameterSpec.
     */
    private synchronized Cipher getCipher(final int mode)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException {

        // 128-bit AES key
        final byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        final byte[] ivBytes = {13, 14, 10, 13, 11, 14, 14, 15, 13, 14, 10, 13, 11, 14, 14, 15};

        final SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

        final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        // A new cipher is built and initialised on every call, so encrypt and decrypt calls share
        // no cipher state.
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(mode, key, ivSpec);

        return cipher;
    }

    private synchronized String obscure(final String value) {
        if (isObscured(value)) {
            return value;
        }
        try {
            byte[] clearBytes = value.getBytes(UTF_8);
            byte[] encryptedBytes = crypt(Cipher.ENCRYPT_MODE, clearBytes);
            // For example, the 5-byte UTF-8 value hello is padded by PKCS5 to one 16-byte block,
            // Base64 turns that block into 24 characters ending in ==, and the prefix goes in
            // front.
            String encryptedEncodedString = Base64.encodeBase64String(encryptedBytes);
            return PREFIX + encryptedEncodedString;
        } catch (GeneralSecurityException e) {
            // On a security exception the value stays in clear form, so getObscured can return
            // input without the prefix.
            return value;
        }
    }

    private synchronized String clear(final String value) {
        if (!isObscured(value)) {
            return value;
        }
        try {
            String encryptedEncodedString = value.substring(PREFIX.length());
            byte[] encryptedBytes = Base64.decodeBase64(encryptedEncodedString);
            byte[] clearBytes = crypt(Cipher.DECRYPT_MODE, encryptedBytes);
            String clearString = new String(clearBytes, UTF_8);
            return clearString;
        } catch (GeneralSecurityException e) {
            // A ciphertext that fails decryption, for instance on padding, is cleared to an empty
            // string instead of raising an error.
            return "";
        }
    }
}
