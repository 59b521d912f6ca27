package com.ibm.team.integration.lqe.lib.jdbc.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Store and save customer keys used for encryption.
 *
 * This holds the password and the salt bits needed to derive the secret key
 * and the initialization vector. The password and all of the various salt
 * bits need to match between the encrypting and the decrypting side or
 * encryption/decryption will not work.
 *
 */
public class CustomerKeys {

    /**
     * Local diagnostic logging for tracking.
     */
    private static final Log logger = LogFactory.getLog(CustomerKeys.class.getName());

    /**
     * The actual string length for the files for when we're using the older,
     * unpadded password format.
     */
    private static final int UNPADDED = 32;

    /**
     * The padding used for smaller passwords so the stored password always
     * takes 256 characters.
     */
    private static final String PADDING = StringUtils.repeat("X", 224);

    /**
     * Password itself.
     */
    private final String password;

    /**
     * Key salt output.
     */
    private final byte[] keySalt;

    /**
     * ivSalt output.
     */
    private final byte[] ivSalt;

    /**
     * Construct a new object with a new password and new key generation salt
     * and iv material too.
     */
    public CustomerKeys() {
        // Alphanumeric mode with a start and end of 0 picks only ASCII letters and digits. Each
        // character is then one UTF-8 byte, so the 256 characters fill exactly the 256 bytes the
        // file constructor reads back as the password.
        SecureRandom ran = new SecureRandom();
        password = RandomStringUtils.random(256, 0, 0, true, true, null, ran);

        // The file is laid out as 256 password bytes, then these 20 key salt bytes, then 16 IV
        // salt bytes, for 292 bytes in all.
        keySalt = new byte[20];
        ran.nextBytes(keySalt);

        ivSalt = new byte[16];
        ran.nextBytes(ivSalt);
    }

    /**
     * Recreate a fully functional customer key set by loading in a set of
     * data for an existing stream.
     *
     * @param file the file that we should load, must not be null.
     * @throws IOException in case of any IO errors.
     */
    public CustomerKeys(final File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("file can not be null");
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The password always takes the first 256 bytes. A short password was padded up to
            // this size by save().
            byte[] b = new byte[256];
            in.read(b, 0, 256);

            String password = new String(b, "UTF-8");
            // An older 32-character password is stored as those 32 characters plus 224 'X'
            // characters (32 + 224 = 256). Stripping back to UNPADDED characters restores it, so
            // both formats load into the same key material.
            this.password = password.endsWith(PADDING) ? password.substring(0, UNPADDED) : password;

            // The salts must be read in the same order save() writes them, key salt first and then
            // IV salt. Otherwise each side would derive different keys.
            this.keySalt = new byte[20];
            in.read(keySalt, 0, 20);

            this.ivSalt = new byte[16];
            in.read(ivSalt, 0, 16);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    // A failure to close comes after all fields have been read, so it is only
                    // logged and the loaded keys stay usable.
                    logger.debug("", e);
                }
            }
        }
    }

    /**
     * Save these keys to disk for persisting the keys later. We do this by
     * writing a 256 character long password.
     *
     * @param file the file to use for this
     * @throws IOException in case of any IO errors
     */
    public void save(final File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("file can not be null");
        }

        FileOutputStream fw = null;
        try {
            // With append set to false, any existing file is truncated and overwritten.
            fw = new FileOutputStream(file, false);
            fw.write(password.getBytes("UTF-8"));
            // Only a 32-character password gets padding, so the salts always start at byte 256. A
            // 256-character password already fills that space.
            if (password.length() == UNPADDED) {
                fw.write(PADDING.getBytes("UTF-8"));
            }

            // The key salt is written before the IV salt to match the order the file constructor
            // reads them.
            fw.write(keySalt);
            fw.write(ivSalt);
            fw.flush();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (final IOException e) {
                    logger.debug("", e);
                }
            }
        }
    }

    /**
     * Getter for the password. Package scoped to prevent unauthorized
     * external writes or usage of these keys for any other purpose outside
     * of the expected.
     *
     * @return the encryption, and decryption password.
     */
    String getPassword() {
        return password;
    }

    /**
     * Getter for the salt bits used to generate a secret key from a password.
     * Package scoped to prevent unauthorized external writes or usage of these
     * keys for any other purpose outside of the expected.
     *
     * @return the random bits used as supporting material in generating the
     * secret key.
     */
    byte[] getKeySalt() {
        return keySalt;
    }

    /**
     * Getter for the salt bits used to generate the initialization vector used
     * during encryption. Package scoped to prevent unauthorized external writes
     * or usage of these keys for any other purpose outside of the expected.
     *
     * @return the random bits to create an initialization vector
     */
    byte[] getIvSalt() {
        return ivSalt;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashing works on array contents, matching the Arrays.equals checks in equals(). So two
        // instances loaded from the same file are equal and hash alike.
        result = prime * result + Arrays.hashCode(ivSalt);
        result = prime * result + Arrays.hashCode(keySalt);
        result = prime * result + ((password == null) ? 0 : password.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CustomerKeys other = (CustomerKeys) obj;
        if (!Arrays.equals(ivSalt, other.ivSalt)) {
            return false;
        }
        if (!Arrays.equals(keySalt, other.keySalt)) {
            return false;
        }
        if (password == null) {
            if (other.password != null) {
                return false;
            }
        } else if (!password.equals(other.password)) {
            return false;
        }
        return true;
    }

    /**
     * Utility method to write out the bundled legacy default keys to a given
     * file.
     *
     * @param keyFile the file that we should overwrite to have these standard
     * keys stored on disk for legacy reasons.
     * @throws IOException in case of any IO errors
     */
    public static void setupLegacyKeyFile(final File keyFile) throws IOException {
        if (keyFile == null) {
            throw new IllegalArgumentException("file can not be null");
        }

        // The resource name is resolved against this class's package on the classpath.
        final InputStream input = CustomerKeys.class.getResourceAsStream("lqe.ttl");
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(keyFile, false);
            IOUtils.copy(input, output);
            output.flush();
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }
}
