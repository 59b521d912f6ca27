package com.ibm.team.integration.lqe.lib.jdbc.crypto;

import java.security.SecureRandom;

import org.apache.commons.lang.StringUtils;

/**
 * Use a secure random generator to create salt and print it as Java source
 * for a byte array literal.
 *
 */
public class SaltGenerator {

    /**
     * Generate 16 and 32 byte salts.
     *
     * @param args not used
     */
    public static void main(final String[] args) {
        generate(16);
        generate(32);
    }

    /**
     * Generate literal Java salt from some random byte arrays.
     *
     * @param length the length of the bytes to generate.
     */
    private static void generate(final int length) {
        // Each call makes its own generator and prints one line, for example "byte[] salt16 =
        // {(byte) 0x3A, ...};".
        final SecureRandom random = new SecureRandom();

        final byte bytes[] = new byte[length];
        random.nextBytes(bytes);

        final String[] formatted = new String[bytes.length];
        int i = 0;
        for (final byte b : bytes) {
            // Negative bytes print as their unsigned form, so -1 becomes 0xFF. The (byte) cast
            // lets values from 0x80 to 0xFF compile as byte literals.
            formatted[i++] = String.format("(byte) 0x%02X", b);
        }

        System.out.print("byte[] salt");
        System.out.print(length);
        System.out.print(" = {");
        System.out.print(StringUtils.join(formatted, ", "));
        System.out.print("};");
        System.out.println();
    }
}
