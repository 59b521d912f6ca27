/*
 * Derives key or IV bytes from a password, salt and iteration count using the PKCS #12 hashing
 * scheme, with a string table and provider name decoded once in the static initializer. deriveKey
 * checks its arguments, picks digest and block sizes from the hash name, converts the password
 * with toBytes, and builds a salt-then-password input with roundUp and fillRepeated. Each loop
 * pass hashes a diversifier plus that input, re-hashes it, copies the result into the key, then
 * folds the hash back into every input block before the next pass.
 */
package com.ibm.crypto.provider;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

class PKCS12KeyDerivation {
    /**
     * Passed to MessageDigest.getInstance, so every digest comes from this named provider.
     */
    static final String providerName;
    static final byte KEY_ID = 1;
    static final byte IV_ID = 2;
    /**
     * Thirteen decoded strings: the hash names deriveKey accepts and the text of its exception
     * messages.
     */
    private static final String[] stringTable;

    // Decodes the XOR-masked provider name and message strings.
    static {
        String[] table = new String[13];
        String[] tableRef = table;
        int index = 0;
        String encoded = "";
        // State 12 runs first and sets the provider, then moves to -1, which falls to default and
        // fills index 0; cases 0 to 10 fill indices 1 to 11, and case 11 fills index 12, publishes
        // the table and leaves the loop.
        int state = 12;
        String provider = null;
        while (true) {
            int stateCopy = state;
            char[] chars = encoded.toCharArray();
            int len = chars.length;
            char[] chars2 = chars;
            for (int j = 0; (len = len) > j; j++) {
                char[] c2 = chars2;
                int j2 = j;
                char ch = c2[j2];
                int mask;
                // The mask cycles with period five over the character position.
                switch (j % 5) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                c2[j2] = (char) (ch ^ mask);
            }
            String decoded = new String(chars2).intern();
            int j3 = len;
            switch (stateCopy) {
                case 0:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                case 1:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 3;
                    encoded = "";
                    state = 2;
                    continue;
                case 2:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 4;
                    encoded = "";
                    state = 3;
                    continue;
                case 3:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 5;
                    encoded = "";
                    state = 4;
                    continue;
                case 4:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 6;
                    encoded = "";
                    state = 5;
                    continue;
                case 5:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 7;
                    encoded = "";
                    state = 6;
                    continue;
                case 6:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 8;
                    encoded = "";
                    state = 7;
                    continue;
                case 7:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 9;
                    encoded = "";
                    state = 8;
                    continue;
                case 8:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 10;
                    encoded = "";
                    state = 9;
                    continue;
                case 9:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 11;
                    encoded = "";
                    state = 10;
                    continue;
                case 10:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 12;
                    encoded = "";
                    state = 11;
                    continue;
                case 11:
                    tableRef[index] = decoded;
                    stringTable = table;
                    break;
                case 12:
                    provider = decoded;
                    encoded = "";
                    state = -1;
                    continue;
                default:
                    tableRef[index] = decoded;
                    tableRef = table;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            break;
        }
        providerName = provider;
    }

    protected static byte[] deriveKey(byte type, String hashName, char[] password, byte[] salt, int iterations, int keyLength) throws NoSuchAlgorithmException {
        // Only types 1, 2 and 3 pass; the type byte fills the whole diversifier, so different
        // types give unrelated outputs from the same password and salt.
        if (type != 1 && type != 2 && type != 3) {
            throw new IllegalArgumentException(stringTable[7] + type + stringTable[9]);
        }
        // A null or empty hash name skips everything and reaches the exception at the end of the
        // method.
        if (hashName != null && hashName.length() != 0) {
            if (iterations <= 0) {
                throw new IllegalArgumentException(stringTable[3]);
            }
            if (keyLength <= 0) {
                throw new IllegalArgumentException(stringTable[4]);
            }
            int hashLen;
            int blockLen;
            // Three accepted names give a 20-byte digest and two others a 16-byte one; both use a
            // 64-byte block, and any other name is rejected.
            if (!hashName.equalsIgnoreCase(stringTable[5]) && !hashName.equalsIgnoreCase(stringTable[0]) && !hashName.equalsIgnoreCase(stringTable[8])) {
                if (!hashName.equalsIgnoreCase(stringTable[11]) && !hashName.equalsIgnoreCase(stringTable[2])) {
                    throw new IllegalArgumentException(stringTable[1] + hashName + stringTable[12]);
                }
                hashLen = 16;
                blockLen = 64;
            } else {
                hashLen = 20;
                blockLen = 64;
            }
            byte[] passwordBytes = toBytes(password);
            MessageDigest digest;
            try {
                // A missing provider is rethrown unchecked, while an unknown algorithm propagates
                // as NoSuchAlgorithmException.
                digest = MessageDigest.getInstance(hashName, PKCS12KeyDerivation.providerName);
            } catch (NoSuchProviderException e) {
                throw new RuntimeException(stringTable[10]);
            }
            // Number of digest-sized pieces needed, e.g. keyLength 24 with hashLen 20 gives
            // roundUp 40 / 20 = 2 passes.
            int blocks = roundUp(keyLength, hashLen) / hashLen;
            byte[] diversifier = new byte[blockLen];
            int saltLen = roundUp(salt.length, blockLen);
            int passLen = roundUp(passwordBytes.length, blockLen);
            // Salt and password are each stretched to a whole number of blocks, so kIn is a
            // multiple of blockLen and the update loop below steps exactly through its blocks.
            byte[] kIn = new byte[saltLen + passLen];
            byte[] key = new byte[keyLength];
            Arrays.fill(diversifier, type);
            fillRepeated(salt, kIn, 0, saltLen);
            fillRepeated(passwordBytes, kIn, saltLen, passLen);
            byte[] blockB = new byte[blockLen];
            byte[] tmp = new byte[blockLen];
            int counter = 0;
            while (true) {
                digest.update(diversifier);
                digest.update(kIn);
                byte[] hash = digest.digest();
                // The first digest covers diversifier plus kIn; each further round re-hashes the
                // previous output, so iterations 1 means a single hash.
                for (int round = 1; round < iterations; round++) {
                    hash = digest.digest(hash);
                }
                // keyLength shrinks by hashLen each pass, so the last piece copies only the
                // remainder: with 24 and 20, pass 0 copies 20 bytes at 0 and pass 1 copies 4 bytes
                // at 20.
                System.arraycopy(hash, 0, key, hashLen * counter, Math.min(keyLength, hashLen));
                if (counter + 1 == blocks) {
                    // Password bytes are cleared before the key is returned.
                    Arrays.fill(passwordBytes, (byte) 0);
                    return key;
                }
                fillRepeated(hash, blockB, 0, blockB.length);
                // B + 1, where B is the hash repeated to fill one block, is added to every block
                // of kIn.
                BigInteger b1 = new BigInteger(1, blockB).add(BigInteger.ONE);
                for (int j = 0; j < kIn.length; j += blockLen) {
                    if (tmp.length != blockLen) {
                        tmp = new byte[blockLen];
                    }
                    System.arraycopy(kIn, j, tmp, 0, blockLen);
                    // toByteArray can be one byte longer (carry or sign byte) or shorter (leading
                    // zeros) than a block, which is why tmp is reallocated above.
                    tmp = new BigInteger(1, tmp).add(b1).toByteArray();
                    // A non-negative pad keeps the low blockLen bytes, dropping any carry so the
                    // sum wraps modulo 2^(8*blockLen); a negative pad left-fills the block with
                    // zeros.
                    int pad = tmp.length - blockLen;
                    if (pad >= 0) {
                        System.arraycopy(tmp, pad, kIn, j, blockLen);
                    } else if (pad < 0) {
                        Arrays.fill(kIn, j, j + -pad, (byte) 0);
                        System.arraycopy(tmp, 0, kIn, j + -pad, tmp.length);
                    }
                }
                counter++;
                keyLength -= hashLen;
            }
        }
        throw new IllegalArgumentException(stringTable[6]);
    }

    private static int roundUp(int value, int multiple) {
        // Rounds up to the next multiple, e.g. roundUp(10, 64) = 64, roundUp(128, 64) = 128,
        // roundUp(0, 64) = 0.
        return (value + (multiple - 1)) / multiple * multiple;
    }

    /**
     * Writes length bytes at offset by repeating src; with src of 3 bytes and length 8, two full
     * copies fill 6 bytes and the final copy adds the first 2.
     */
    private static void fillRepeated(byte[] src, byte[] dst, int offset, int length) {
        int reps = 0;
        if (src.length > 0) {
            reps = length / src.length;
        }
        int rep = 0;
        int pos = 0;
        while (rep < reps) {
            System.arraycopy(src, 0, dst, pos + offset, src.length);
            rep++;
            pos += src.length;
        }
        System.arraycopy(src, 0, dst, pos + offset, length - pos);
    }

    // Big-endian two-byte chars followed by a two-byte zero terminator.
    private static byte[] toBytes(char[] chars) {
        // Null and empty input both return an empty array without a terminator, so passLen becomes
        // 0 in deriveKey.
        byte[] result = new byte[0];
        if (chars == null) {
            return result;
        }
        if (chars.length > 0) {
            // The extra char slot stays zero and forms the terminator, e.g. {'a'} becomes 00 61 00
            // 00.
            result = new byte[(chars.length + 1) * 2];
        }
        int ci = 0;
        int bi = 0;
        while (ci < chars.length) {
            result[bi] = (byte) (chars[ci] >>> 8 & 0xff);
            result[bi + 1] = (byte) (chars[ci] & 0xff);
            ci++;
            bi += 2;
        }
        return result;
    }
}
