package com.ibm.team.integration.lqe.lib.jdbc.crypto;

import com.ibm.team.integration.lqe.lib.jdbc.nls.Messages;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Basic support for supporting password encryption/decryption.
 *
 * Encrypted values are wrapped in square brackets so they can be told apart
 * from values in clear text.
 *
 * A client can load the relevant configuration file into memory and use
 * the methods listed in this file to discern if the password needs to be
 * encrypted and then encrypt it, as needed. A handy way to do the latter is to
 * use the {@link #encryptPassword(FileConfiguration, String)} to handle the
 * bulk of this work for you automatically.
 *
 */
public final class Encrypter {

    /**
     * Logging support.
     */
    private static final Log logger = LogFactory.getLog(Encrypter.class.getName());

    /**
     * Does the given value represent a encrypted value? This method is here as
     * a handy way for someone external to the utilities in this package that
     * needs to programmatically discern if a value was encrypted or not.
     *
     * @param value the value that might have been encrypted.
     * @return false if this is in the clear already, true otherwise
     */
    public static final boolean isEncrypted(final String value) {
        if (value == null) {
            throw new IllegalArgumentException("value can not be null");
        }

        // A value counts as encrypted only when it both starts with "[" and ends with "]". So
        // "[abc" is clear text, while a clear value written as "[abc]" is taken as already
        // encrypted.
        if (value.startsWith("[") && value.endsWith("]")) {
            return true;
        }

        return false;
    }

    /**
     * Encrypt the given text according to the rules of standards and, of course
     * of the classes using this stuff here.
     *
     * @param text the text that we should encrypt, must not be null.
     * @return the potentially encrypted text
     * @throws IllegalBlockSizeException in case of block sizes that aren't right
     * @throws BadPaddingException in case the padding on blocks is off
     * @throws UnsupportedEncodingException in case of any IO errors
     */
    public static final String encrypt(final String text) throws UnsupportedEncodingException,
        IllegalBlockSizeException, BadPaddingException {
        if (text == null) {
            throw new IllegalArgumentException("text can not be null");
        }

        // This makes encryption idempotent: an already bracketed value is returned as is, never
        // wrapped twice.
        if (isEncrypted(text)) {
            return text;
        }

        final AesEncrypter encrypter = new AesEncrypter();
        final String encrypted = encrypter.encrypt(text);
        return new StringBuilder("[").append(encrypted).append("]").toString();
    }

    /**
     * Decrypt an encrypted text into plain text, presuming that the text we
     * were given is ready for the job. If we're given plain text, we will just
     * return it back to the caller.
     *
     * @param encrypted the encrypted text format
     * @return plain text representation
     * @throws IllegalBlockSizeException in case of block sizes that aren't right
     * @throws BadPaddingException in case the padding on blocks is off
     * @throws UnsupportedEncodingException in case of any IO errors
     */
    public static final String decrypt(final String encrypted) throws IllegalBlockSizeException,
    BadPaddingException, UnsupportedEncodingException {
        if (encrypted == null) {
            throw new IllegalArgumentException("encrypted can not be null");
        }

        // Clear text passes through unchanged, so callers may decrypt without checking first.
        if (!isEncrypted(encrypted)) {
            return encrypted;
        }

        final AesEncrypter encrypter = new AesEncrypter();
        // Only the outer brackets are stripped, so "[abc]" is decrypted from "abc". Using
        // lastIndexOf keeps any inner "]" in the payload.
        return encrypter.decrypt(encrypted.substring(1, encrypted.lastIndexOf("]")));
    }

    /**
     * Is it encrypted? Indicate if a given property key is known to be encoded
     * or not. This will return false in cases where the key was not found in the
     * configuration or if the value stored at that property key is not
     * encrypted.
     *
     * @param props the configuration that we should use, not null
     * @param passwordKey the password key that we are asking about
     * @return true if the key exists and its value is encrypted, false
     * in any other case
     */
    public static final boolean isEncrypted(final FileConfiguration props, final String passwordKey) {
        if (props == null) {
            throw new IllegalArgumentException("props can not be null");
        }

        if (passwordKey == null) {
            throw new IllegalArgumentException("passwordKey can not be null");
        }

        // A missing key means "not encrypted" rather than an error, and it is checked before
        // getString is read.
        if (!props.containsKey(passwordKey)) {
            return false;
        }

        final String encrypted = props.getString(passwordKey);

        // This is the same bracket rule as isEncrypted(String), applied to the stored value.
        if (encrypted.startsWith("[") && encrypted.endsWith("]")) {
            return true;
        }

        return false;
    }

    /**
     * Encrypt a password contained in the given configuration file. When
     * there is no such value, then we will return gracefully doing nothing.
     *
     * @param props the properties file to fix up
     * @param passwordKey the password key where the password is found
     */
    public static final void encryptPassword(final FileConfiguration props, final String passwordKey) {
        if (props == null) {
            throw new IllegalArgumentException("props can not be null");
        }

        if (passwordKey == null) {
            throw new IllegalArgumentException("passwordKey can not be null");
        }

        // Missing or already encrypted values leave the configuration untouched, so calling this
        // repeatedly is harmless.
        if (!props.containsKey(passwordKey)) {
            return;
        }

        if (isEncrypted(props, passwordKey)) {
            return;
        }

        final AesEncrypter encrypter = new AesEncrypter();
        final String text = props.getString(passwordKey);

        // Encryption errors are only logged. The property keeps its clear-text value and no
        // exception reaches the caller.
        try {
            final String encrypted = encrypter.encrypt(text);
            props.setProperty(passwordKey, new StringBuilder("[").append(encrypted).append("]").toString());
        } catch (final UnsupportedEncodingException e) {
            logger.error(Messages.getServerString("Encrypter.err.enc"), e);
        } catch (final IllegalBlockSizeException e) {
            logger.error(Messages.getServerString("Encrypter.err.enc"), e);
        } catch (final BadPaddingException e) {
            logger.error(Messages.getServerString("Encrypter.err.enc"), e);
        }
    }

    /**
     * Decrypt the password stored in the given properties file. When there is
     * no value for the given key, or the value is not encrypted, then this
     * method will return without doing anything. If the AES decryption fails,
     * the legacy DES decryption is tried.
     *
     * @param props the properties file to fix up, must not be null
     * @param passwordKey the key to search for the password, must not be null
     */
    public static final void decryptPassword(final FileConfiguration props, final String passwordKey) {
        if (props == null) {
            throw new IllegalArgumentException("props can not be null");
        }

        if (passwordKey == null) {
            throw new IllegalArgumentException("passwordKey can not be null");
        }

        if (!props.containsKey(passwordKey)) {
            return;
        }

        if (!isEncrypted(props, passwordKey)) {
            return;
        }

        final AesEncrypter encrypter = new AesEncrypter();
        String encrypted = props.getString(passwordKey);
        // The brackets are stripped once here, and the same payload is handed to both the AES and
        // the DES attempt.
        encrypted = encrypted.substring(1, encrypted.lastIndexOf("]"));

        // The AES failure is kept so it can still be reported if the DES fallback fails as well.
        GeneralSecurityException ex = null;
        try {
            final String text = encrypter.decrypt(encrypted);
            props.setProperty(passwordKey, text);
            return;
        } catch (final IllegalBlockSizeException e) {
            ex = e;
        } catch (final BadPaddingException e) {
            ex = e;
        } catch (final UnsupportedEncodingException e) {
            logger.error(Messages.getServerString("Encrypter.err.dec"), e);
            return;
        }

        // Fall back to the legacy DES decryption
        final DesEncrypter legacy = new DesEncrypter();
        // If DES succeeds, the earlier AES failure is dropped without being logged.
        try {
            final String text = legacy.decrypt(encrypted);
            props.setProperty(passwordKey, text);
            return;
        } catch (final IllegalBlockSizeException e) {
            // A block size failure here is logged at info level without a stack trace, unlike the
            // other failures.
            logger.info(Messages.getServerString("Encrypter.info.pass"));
        } catch (final BadPaddingException e) {
            logger.error(Messages.getServerString("Encrypter.err.dec"), e);
        } catch (final UnsupportedEncodingException e) {
            logger.error(Messages.getServerString("Encrypter.err.dec"), e);
        }

        // This point is reached only after both AES and DES have failed, so ex is set. It is
        // rethrown locally just to pick the log level by its type. Nothing escapes, and the
        // property keeps its encrypted value.
        if (ex != null) {
            try {
                throw ex;
            } catch (final IllegalBlockSizeException e) {
                logger.info(Messages.getServerString("Encrypter.info.pass"));
            } catch (final BadPaddingException e) {
                logger.error(Messages.getServerString("Encrypter.err.dec"), e);
            } catch (final GeneralSecurityException e) {
                logger.error(ex.getMessage(), ex);
            }
        }
    }

}
