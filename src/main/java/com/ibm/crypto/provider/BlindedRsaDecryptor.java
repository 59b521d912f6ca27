/*
 * Removes a multiplicative factor from an RSA-sized number. decrypt raises the stored blindingKey
 * to exponent mod modulus and derives a value from it with computeInverse. It then multiplies the
 * input by that value mod modulus and returns the big-endian bytes. The constructor fixes exponent
 * and modulus, and setA must supply blindingKey before decrypt, which reads it without a null
 * check. Trace calls run only when a Debug instance exists and debugEnabled is true.
 */
package com.ibm.crypto.provider;

import com.ibm.misc.Debug;

import java.math.BigInteger;
import java.util.Arrays;

class BlindedRsaDecryptor {

    BigInteger bigValue;
    private BigInteger exponent;
    private BigInteger modulus;
    byte[] buffer;
    int count;
    private BigInteger blindingKey;
    private BigInteger product;
    private BigInteger inverse;
    /**
     * Tracing switch. It starts false, and every trace call in this class also requires it.
     */
    private boolean debugEnabled = false;
    
    private static final BigInteger TWO;
    static byte[] emptyBytes;
    private static Debug debug;
    private static String className;
    
    private static final String strings[];
    
    // Decodes the masked string table, then sets up the tracing component.
    static {
        String[] as = new String[8];
        String[] target = as;
        int j = 0;
        String s = "";
        // Starting at -1, the default case fills slot 0 and states 0 to 6 fill slots 1 to 7. After
        // the last slot, case 6 sets the remaining statics, and its inner loop decodes two names:
        // the first goes to Debug.getInstance and the second is kept as className. The labeled
        // break then exits both loops.
        int state = -1;
        decoding:
        while (true) {
            String s1 = unmask(toChars(s));
            switch (state) {
                case 0:
                    target[j] = s1;
                    target = as;
                    j = 2;
                    s = "";
                    state = 1;
                    continue;
                case 1:
                    target[j] = s1;
                    target = as;
                    j = 3;
                    s = "";
                    state = 2;
                    continue;
                case 2:
                    target[j] = s1;
                    target = as;
                    j = 4;
                    s = "";
                    state = 3;
                    continue;
                case 3:
                    target[j] = s1;
                    target = as;
                    j = 5;
                    s = "";
                    state = 4;
                    continue;
                case 4:
                    target[j] = s1;
                    target = as;
                    j = 6;
                    s = "";
                    state = 5;
                    continue;
                case 5:
                    target[j] = s1;
                    target = as;
                    j = 7;
                    s = "";
                    state = 6;
                    continue;
                case 6:
                    {
                        target[j] = s1;
                        strings = as;
                        TWO = new BigInteger("");
                        emptyBytes = new byte[0];
                        String encodedName = "";
                        int nameState = -1;
                        while (true) {
                            String name = unmask(toChars(encodedName));
                            switch (nameState) {
                                case 0:
                                    className = name;
                                    break decoding;
                                default:
                                    debug = Debug.getInstance(name);
                                    encodedName = "";
                                    nameState = 0;
                                    continue;
                            }
                        }
                    }
                default:
                    target[j] = s1;
                    target = as;
                    j = 1;
                    s = "";
                    state = 0;
                    continue;
            }
        }
    }

    /**
     * Stores the exponent and modulus used both to raise the blinding key and to reduce the final
     * product.
     */
    public BlindedRsaDecryptor(BigInteger exponent, BigInteger modulus) {
        if(debug != null && debugEnabled)
        {
         Object aobj5[] = {
                exponent, modulus
            };
            debug.entry(16384L, className, strings[6], aobj5);
             debug.text(16384L, className, strings[6], strings[1]);
             debug.text(16384L, className, strings[6], strings[3]);
        }
        this.exponent = exponent;
        this.modulus = modulus;
          if(debug != null && debugEnabled)
            debug.exit(16384L, className, strings[6]);
          
    }
    
    

    public byte[] decrypt(byte[] input) {
        byte abyte1[] = {
            0
        };
        if(debug != null && debugEnabled)
        {
            Object aobj9[] = {
                input
            };
            debug.entry(16384L, className, strings[2], aobj9);
            debug.text(16384L, className, strings[2], strings[1]);
            debug.text(16384L, className, strings[2], strings[3]);
        }
        
        // r is blindingKey raised to exponent mod modulus. computeInverse leaves its result in
        // inverse, which the next line reads at once; inverse and product are overwritten on every
        // call.
        BigInteger r = blindingKey.modPow(exponent, modulus);
        computeInverse(r, modulus);
        
        product = CryptoUtil.toBigInteger(input).multiply(inverse);
        product = product.mod(modulus);
        byte abyte2[] = product.toByteArray();
        byte abyte0[];
        
        // toByteArray returns the minimal big-endian two's-complement form, so a result whose top
        // byte is 2 has no zero byte in front. This branch prepends one, turning [2, x, ...] into
        // [0, 2, x, ...], and zeroes the shorter array once it has been copied. Results with any
        // other first byte are returned as produced.
        if(abyte2[0] != 2)
        {
            abyte0 = abyte2;
        } else
        {
            if(debug != null && debugEnabled)
                debug.text(16384L, className, strings[2], strings[0]);
            byte abyte4[] = CryptoUtil.concatenate(abyte1, abyte2);
            Arrays.fill(abyte2, (byte)0);
            abyte0 = abyte4;
        }
        if(debug != null && debugEnabled)
        {
            debug.exit(16384L, className, strings[2], abyte0);
        }
        
        return abyte0;
    }

    public void setA(byte blindingKeyBytes[]) {
        if(debug != null && debugEnabled)
        {
            Object aobj4[] = {
                blindingKeyBytes
            };
            debug.entry(16384L, className, strings[7], aobj4);
        }
        
        // Converts the bytes with CryptoUtil and keeps the value for later decrypt calls; nothing
        // here checks its range.
        blindingKey = CryptoUtil.toBigInteger(blindingKeyBytes);
       
          if(debug != null && debugEnabled)
        {
            debug.exit(16384L, className, strings[7]);
            
        }
    }

    private boolean isEven(BigInteger blindingKey) {
        if(debug != null && debugEnabled)
        {
            Object aobj4[] = {
                blindingKey
            };
            debug.entry(16384L, className, strings[5], aobj4);
        }

        boolean flag2;
     
        // getLowestSetBit is 0 exactly for odd values, so any other result means even: 12 (binary
        // 1100) gives 2 and returns true, while 7 gives 0 and returns false. Zero gives -1 and so
        // also counts as even. The exit trace is logged before the result is computed.
        int k = blindingKey.getLowestSetBit();
        if(debug != null && debugEnabled)
            debug.exit(16384L, className, strings[5]);
        if(0 != k)
        {
            flag2 = true;
        } else
        {
            flag2 = false;
        }
        
        return flag2;

    }

    // Binary extended GCD; the result is stored in inverse.
    private void computeInverse(BigInteger r, BigInteger modulus) {
        
        if(debug != null && debugEnabled)
        {
            Object aobj4[] = {
                r, modulus
            };
            debug.entry(16384L, className, strings[4], aobj4);
          
        }
        BigInteger bigInteger = r;
        BigInteger bigInteger2 = modulus;
        
        // Orders the pair so that bigInteger holds the larger value. With r 5 and modulus 33,
        // compareTo gives -1 and the two are swapped.
        int cmp = r.compareTo(modulus);        
        if(cmp == -1)
        {
            bigInteger = modulus;
            bigInteger2 = r;
        }
        
        // bigInteger3 starts at one and gains one for each halving the two values share. For an
        // odd modulus or odd r, the loop never runs and it stays 1, so the later multiply by it
        // changes nothing.
        BigInteger bigInteger3 = BigInteger.ONE;
        while(isEven(bigInteger) && isEven(bigInteger2))
        {
            bigInteger = bigInteger.divide(TWO);
            bigInteger2 = bigInteger2.divide(TWO);
            bigInteger3 = bigInteger3.add(BigInteger.ONE);
        }
        // Two triples are tracked from here. (bigInteger4, bigInteger5, bigInteger2i) starts as
        // (1, 0, bigInteger), and (bigInteger7, bigInteger6, bigInteger9) starts as (bigInteger2,
        // bigInteger - 1, bigInteger2). Each step halves, swaps or subtracts whole triples.
        BigInteger bigInteger4 = BigInteger.ONE;
        BigInteger bigInteger5 = BigInteger.ZERO;
        BigInteger bigInteger2i = bigInteger;
        BigInteger bigInteger7 = bigInteger2;
        BigInteger bigInteger6 = bigInteger.subtract(BigInteger.ONE);
        BigInteger bigInteger9 = bigInteger2;
        do
        {
            if(isEven(bigInteger2i))
            {
                // When either coefficient is odd, (bigInteger2, bigInteger) is added to them
                // before all three values of the first triple are halved.
                if(!isEven(bigInteger4) || !isEven(bigInteger5))
                {
                    bigInteger4 = bigInteger4.add(bigInteger2);
                    bigInteger5 = bigInteger5.add(bigInteger);
                }
                bigInteger4 = bigInteger4.divide(TWO);
                bigInteger5 = bigInteger5.divide(TWO);
                bigInteger2i = bigInteger2i.divide(TWO);
            }

            // Swaps the two triples when the second value is even or the first is smaller, so the
            // first triple carries the value that is reduced next.
            if(isEven(bigInteger9) || bigInteger2i.compareTo(bigInteger9) == -1)
            {
                BigInteger bigInteger10 = bigInteger4;
                bigInteger4 = bigInteger7;
                bigInteger7 = bigInteger10;
                bigInteger10 = bigInteger5;
                bigInteger5 = bigInteger6;
                bigInteger6 = bigInteger10;
                bigInteger10 = bigInteger2i;
                bigInteger2i = bigInteger9;
                bigInteger9 = bigInteger10;
            }
            if(!isEven(bigInteger2i))
            {
                // Adds (bigInteger2, bigInteger) to the first coefficients until neither is below
                // its counterpart in the second triple, so the subtraction that follows leaves
                // both non-negative.
                for(; bigInteger4.compareTo(bigInteger7) == -1 || bigInteger5.compareTo(bigInteger6) == -1;
                    bigInteger4 = bigInteger4.add(bigInteger2), bigInteger5 = bigInteger5.add(bigInteger)) { }
                    bigInteger4 = bigInteger4.subtract(bigInteger7);
                    bigInteger5 = bigInteger5.subtract(bigInteger6);
                    bigInteger2i = bigInteger2i.subtract(bigInteger9);
                // compareTo(ZERO) != 1 means bigInteger9 is zero or negative, which ends the
                // search. The coefficients are then reduced by (bigInteger2, bigInteger) while
                // both are at least those amounts, and inverse becomes bigInteger minus
                // bigInteger5 times bigInteger3.
                if(bigInteger9.compareTo(BigInteger.ZERO) != 1)
                {
                    for(; bigInteger2.compareTo(bigInteger4) != 1 && bigInteger.compareTo(bigInteger5) != 1;
                        bigInteger4 = bigInteger4.subtract(bigInteger2), bigInteger5 = bigInteger5.subtract(bigInteger))
                    {
                    }

                bigInteger4.multiply(bigInteger3);
                BigInteger bigInteger26 = bigInteger5.multiply(bigInteger3);
                bigInteger2i.multiply(bigInteger3);
                inverse = bigInteger.subtract(bigInteger26);
                if(debug != null && debugEnabled)
                    debug.exit(16384L, className, strings[4]);
                return;
                }
            }
        } while(true);
    }

    private static char[] toChars(String s) {
        // For inputs shorter than two chars, the first char is XORed with 0x1a before unmask
        // applies its own key; longer inputs pass through unchanged.
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x1a;
        }
        return cs;
    }

    private static String unmask(char[] cs) {
        // XORs each char in place with a key that repeats every five positions (index mod 5), then
        // returns the interned string.
        for (int j = 0; j < cs.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 26;
                    break;
            }
            cs[j] = (char) (cs[j] ^ key);
        }
        return new String(cs).intern();
    }
}
