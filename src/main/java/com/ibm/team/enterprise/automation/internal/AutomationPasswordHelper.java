package com.ibm.team.enterprise.automation.internal;

import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * Subclass to PasswordHelper providing decryption of obfuscated passwords.
 *
 */
public class AutomationPasswordHelper extends PasswordHelper {

    /**
     * Decrypt string obfuscated by ObfuscationHelper.
     *
     * @param obfuscatedPassword
     *            to be decrypted
     * @return password decrypted password, or the given value unchanged if it cannot be decrypted
     * @throws GeneralSecurityException
     *             if a problem occurs with decryption
     * @throws UnsupportedEncodingException
     *             if a problem occurs with decryption
     */
    public static String getPassword(String obfuscatedPassword) throws GeneralSecurityException, UnsupportedEncodingException {
        // Never returned as is: every path below assigns a value or throws.
        String passwordString = "";
        try {
            // A value that fails to decrypt is taken to be a plain password and returned
            // unchanged, so callers cannot tell the two apart.
            passwordString = ObfuscationHelper.decryptString(obfuscatedPassword);
        } catch (GeneralSecurityException gse) {
            // Decryption failed, assume password isn't encrypted
            passwordString = obfuscatedPassword;
        } catch (UnsupportedEncodingException uee) {
            // process possible unencoded encrypted password
            try {
                // Retries on the raw bytes in the platform default encoding; only a
                // GeneralSecurityException here falls back to the plain value.
                passwordString = new String (ObfuscationHelper.decrypt(obfuscatedPassword.getBytes()));
            } catch (GeneralSecurityException gse) {
                // Decryption failed, assume password isn't encrypted
                passwordString = obfuscatedPassword;
            }
        }
        return passwordString;
    }
}
