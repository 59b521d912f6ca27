package com.ibm.crypto.provider;

import com.ibm.misc.Debug;
import com.ibm.misc.HexDumpEncoder;

import java.math.BigInteger;

class CryptoUtil {

    private static Debug debug;

    private static String className;

    private static boolean debugEnabled;

    private static final String[] strings;

    static {
        strings = new String[] {
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars(""))
        };
        debug = Debug.getInstance(unscrambleString(scrambleChars("")));
        className = unscrambleString(scrambleChars(""));
        debugEnabled = false;
    }

    /**
     * Converts an integer to a byte array without its leading zero bytes.
     *
     * @param i value to be converted to an octet string
     */
    protected static byte[] toUnsignedByteArray(BigInteger i) {
        byte[] ib = i.toByteArray();
        int bits = 0;
        for (bits = 0; ib[bits] == 0; bits++);
        return copyRange(ib, bits, ib.length - bits);
    }

    /**
     * Concatenates two byte arrays.
     *
     * @param a1 byte array to be prepended.
     * @param a2 byte array to be appended.
     *
     * @return the two byte arrays concatenated.
     */
    protected static final byte[] concatenate(byte[] a1, byte[] a2) {
        byte[] a3;

        if (a1 == null || a1.length == 0) {
            a3 = a2;
        }
        else if (a2 == null || a2.length == 0) {
            a3 = a1;
        }
        else {
            a3 = new byte[a1.length + a2.length];
            System.arraycopy(a1, 0, a3, 0, a1.length);
            System.arraycopy(a2, 0, a3, a1.length, a2.length);
        }
        return a3;
    }

    /**
     * Copies a selected range from the specified input array to a new array.
     *
     * @param a input array.
     * @param startindex index of the array range.
     * @param len number of bytes to copy.
     *
     * @return the copied bytes
     */
    protected static final byte[] copyRange(byte[] a, int startindex, int len) {
        byte[] output = new byte[len];
        System.arraycopy(a, startindex, output, 0, len);
        return output;
    }

    /**
     * Formats the data as a hex dump surrounded by the given label.
     */
    protected static String hexDumpWithLabel(String label, byte[] data) {
        String s = strings[0];
        s += label;
        s += strings[1];
        HexDumpEncoder hd = new HexDumpEncoder();
        s += hd.encodeBuffer(data);
        s += strings[2];
        return s;
    }

    protected static boolean getBit(byte[] row, int i) {
        boolean bit_is_set;

        // Determine which of the 8 bits in the byte at offset (i/8) is to be
        // selected.
        //
        // The desired bit can be indicated by 0x80 (10000000b) shifted to the
        // right by the result of i%8.
        //
        if (((row[i >>> 3] >>> (7 - (i & 7))) & 1) == 1) bit_is_set = true;
        else bit_is_set = false;
        return bit_is_set;
    }

    /**
     * Converts a byte array to a BigInteger value, treating the bytes as
     * unsigned by prepending a zero byte when the top bit is set.
     *
     * @param b input array.
     */
    protected static BigInteger toBigInteger(byte[] b) {
        BigInteger n;
        if (debug != null && debugEnabled) {
            Object[] temp = {b};
            debug.entry(0x4000L, className, strings[4], temp);
        }
        if (getBit(b, 0)) {
            byte b2[] = new byte[1];
            b2[0] = 0;
            n = new BigInteger(concatenate(b2, b));
            if (debug != null && debugEnabled) {
                Object temp1;
                temp1 = n;
                debug.exit(0x4000L, className, strings[3], temp1);
            }
            return n;
        }
        else {
            n = new BigInteger(b);
            if (debug != null && debugEnabled) {
                Object temp2;
                temp2 = n;
                debug.exit(0x4000L, className, strings[5], temp2);
            }
            return n;
        }
    }

    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] = ((char) ((int) (chars[0]) ^ 0x02));
        return chars;
    }

    private static String unscrambleString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch = ((char) ((int) (ch) ^ 0x01));
                    break;
                case 1:
                    ch = ((char) ((int) (ch) ^ 0x61));
                    break;
                case 2:
                    ch = ((char) ((int) (ch) ^ 0x0E));
                    break;
                case 3:
                    ch = ((char) ((int) (ch) ^ 0x79));
                    break;
                default:
                    ch = ((char) ((int) (ch) ^ 0x02));
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
