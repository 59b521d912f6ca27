/*
 * Routes AES work to the hardware hooks of a com.ibm.jit.Crypto object fetched once when the class
 * loads. isAESSupportedByHardware asks that object and caches the answer in a static field. The
 * two operation methods check only that cached flag: a false result becomes a RuntimeException
 * when the flag is true and is simply returned otherwise. For failures to be raised, callers need
 * isAESSupportedByHardware to have run first.
 */
package com.ibm.crypto.provider;

class JCEToJITForAES {

    static com.ibm.jit.Crypto myCrypto;
    /**
     * Stays false until isAESSupportedByHardware runs; each call overwrites it.
     */
    static boolean isAESSupportedByHardware;

    static {
        myCrypto = com.ibm.jit.Crypto.getCrypto();
    }

    public static final boolean isAESSupportedByHardware() {
        isAESSupportedByHardware = myCrypto.isAESSupportedByHardware();
        return isAESSupportedByHardware;
    }

    public static final boolean doAESinHardware(boolean encrypt,
            byte[] inbuff, int offset1, int len1, byte[] key, int offset2,
            int[] lastbuffer, int offset3) {
        boolean result = myCrypto.doAESInHardware(inbuff, offset1, len1, key,
                offset2, lastbuffer, offset3, encrypt);
        // A failure is fatal only when support was reported; otherwise false goes back to the
        // caller.
        if (isAESSupportedByHardware && (result == false))
            throw new RuntimeException(strings[1]);
        return result;
    }

    public static final boolean expandAESKeyInHardware(byte[] key, int[] buffer,
                                                       int offset) {
        boolean result = myCrypto.expandAESKeyInHardware(key, buffer, offset);
        // Same rule as doAESinHardware, based on the cached flag.
        if (isAESSupportedByHardware && (result == false))
            throw new RuntimeException(strings[0]);
        return result;
    }

    private static final String[] strings;

    // Decodes the XOR-masked error messages.
    static {
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // Masks cycle by character index mod 5, so index 9 (9 % 5 = 4) takes mask 74.
                switch (i % 5) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

}
