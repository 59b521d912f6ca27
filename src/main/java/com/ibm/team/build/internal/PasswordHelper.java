package com.ibm.team.build.internal;

import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Utility methods to help create password files and get passwords from them.
 */
public class PasswordHelper {

    /**
     * Get an unencrypted password from a file.
     * 
     * @param passwordFile
     * @return the unencrypted password
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static String getPassword(File passwordFile) throws GeneralSecurityException, IOException {

        // The file content is gathered as text before the decrypt step.
        StringBuffer passwordBuf = new StringBuffer();
        FileInputStream in = new FileInputStream(passwordFile);
        // Files longer than the buffer are read in chunks; a 600 byte file takes reads of 256, 256
        // and 88 bytes.
        byte[] readBuf = new byte[256];

        for (int numberRead = in.read(readBuf); numberRead != -1; numberRead = in.read(readBuf)) {
            passwordBuf.append(new String(readBuf, 0, numberRead));
        }

        in.close();

        // The content is passed untrimmed, so a trailing newline stays part of the decrypt input.
        return new String(ObfuscationHelper.decrypt(passwordBuf.toString().getBytes()));
    }

    /**
     * Writes the password to a file in the form {@link #getPassword(File)} reads: the bytes of the
     * password, encrypted, with nothing around them. An existing file is replaced.
     * 
     * @param passwordFile
     * @param password the unencrypted password
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static void createPasswordFile(File passwordFile, String password) throws IOException, GeneralSecurityException {

        // Encrypted before the file is opened, so a failing encryption leaves an existing file alone.
        byte[] encrypted = ObfuscationHelper.encrypt(password.getBytes());
        FileOutputStream out = new FileOutputStream(passwordFile);
        try {
            out.write(encrypted);
        } finally {
            out.close();
        }
    }
}
