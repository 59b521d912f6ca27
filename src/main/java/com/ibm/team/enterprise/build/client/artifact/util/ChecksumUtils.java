/*
 * Computes a file's SHA-1 digest and returns it as lowercase hexadecimal text, reading through a
 * buffered stream in 1024-byte chunks.
 */
package com.ibm.team.enterprise.build.client.artifact.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChecksumUtils {

    public static String getChecksum(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (BufferedInputStream bufferedInputStream =
                new BufferedInputStream(new FileInputStream(file))) {
            byte[] b = new byte[1024];
            int n;
            while ((n = bufferedInputStream.read(b)) != -1) {
                // Only the first n bytes go into the digest, because the last read may fill the
                // buffer partly.
                md.update(b, 0, n);
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : md.digest()) {
            // Masking with 0xff and %02x gives two digits per byte, so -1 becomes ff.
            stringBuffer.append(String.format("%02x", b & 0xff));
        }

        return stringBuffer.toString();
    }
}
