/*
 * Provides a password-based secret-key factory whose keys are PBEKey objects tagged with the
 * algorithm name the subclass passes to the constructor. engineGenerateSecret wraps any of three
 * accepted spec types in a PBEKey. engineGetKeySpec checks a key's algorithm against a shared name
 * set and its format, then rebuilds a PBEKeySpec from the encoded bytes. engineTranslateKey
 * returns PBEKey instances unchanged and sends other keys through engineGetKeySpec and then
 * engineGenerateSecret. All messages and names are built once at class load by unscrambleString.
 */
package com.ibm.crypto.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

abstract class PBEKeyFactory extends SecretKeyFactorySpi {

    /**
     * Set once in the constructor and handed to every PBEKey this factory creates.
     */
    private String algorithm;

    /**
     * Shared by all instances and filled once in the static block; entries are stored upper-cased,
     * so each lookup upper-cases key.getAlgorithm() first, making the match case-insensitive.
     */
    private static HashSet<String> algorithmNames;

    /**
     * By use: [0] unsupported spec, [1] the required key format, [2] rejected key, [3]
     * translation-failure prefix, [4] a class name loaded reflectively, [5] class-not-found
     * prefix, [6] failed constructor check.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars(""))
        };
        // Sixteen names are added below; any duplicates collapse in the set.
        algorithmNames = new HashSet<String>(16);
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
        algorithmNames.add(unscrambleString(scrambleChars("")).toUpperCase());
    }

    public PBEKeyFactory(String algorithm) {
        // getClass() is the concrete subclass, so the check applies to the class actually being
        // instantiated rather than to PBEKeyFactory.
        if (!IBMJCE.isVerified(getClass())) {
            throw new SecurityException(strings[6]);
        }
        this.algorithm = algorithm;
    }

    /**
     * Generates a secret key using the contents of the specified encoding.
     *
     * @param keyspec key contents and parameters
     *
     * @return a secret key derived from <i>keyspec</i>
     *
     * @exception InvalidKeySpecException unrecognized key specification format
     */
    @Override
    protected SecretKey engineGenerateSecret(KeySpec keyspec)
            throws InvalidKeySpecException {
        // && binds tighter than ||, so this rejects a null spec or one that is none of the three
        // accepted types.
        if ((keyspec == null)
                || (!(keyspec instanceof PBEKeySpec))
                && (!(keyspec instanceof PKCS5KeySpec))
                && (!(keyspec instanceof SecretKeySpec)))
            throw new InvalidKeySpecException(strings[0]);
        // The whole spec object is passed to PBEKey, not a copy of its contents.
        return new PBEKey(keyspec, algorithm);
    }

    /**
     * Returns a specification of this key in a specific key specification
     * format.
     *
     * @param key source key
     * @param keyspec format specifier
     *
     * @return a PBEKeySpec holding the key's encoded characters
     *
     * @exception InvalidKeySpecException unrecognized key or format specifier
     */
    @Override
    protected KeySpec engineGetKeySpec(
                                       SecretKey key,
                                       Class keyspec)
            throws InvalidKeySpecException {
        try {
            if ((key == null)
                    || (!(key instanceof SecretKey))
                    || (!PBEKeyFactory.algorithmNames.contains(key
                                                                      .getAlgorithm()
                                                                      .toUpperCase())))
                throw new InvalidKeySpecException(strings[2]);
            // Format comparison ignores case; a mismatch gets the same message as an unknown
            // algorithm.
            if (!key.getFormat().equalsIgnoreCase(strings[1]))
                throw new InvalidKeySpecException(strings[2]);
            // isAssignableFrom means the requested spec class must be this looked-up class or a
            // subtype of it.
            Class<?> secretKeyClass = Class.forName(strings[4]);
            if (keyspec != null && secretKeyClass.isAssignableFrom(keyspec)) {
                byte[] bytes = key.getEncoded();
                char[] chars = new char[bytes.length];
                for (int i = 0; i < chars.length; ++i) {
                    // Only the low seven bits of each byte are kept, so byte 0xC1 becomes char
                    // 0x41 ('A').
                    chars[i] = (char) (bytes[i] & 0x7F);
                }
                PBEKeySpec keyspec2 = new PBEKeySpec(chars);
                // PBEKeySpec keeps its own copy of the password, so blanking these temporary
                // arrays does not alter the returned spec.
                Arrays.fill(chars, ' ');
                Arrays.fill(bytes, (byte) 0);
                return keyspec2;
            }
        }
        catch (ClassNotFoundException e) {
            throw new InvalidKeySpecException(strings[5] + e.getMessage());
        }
        // Reached when keyspec is null or not assignable to the looked-up class.
        throw new InvalidKeySpecException(strings[0]);
    }

    /**
     * Translates a key into a corresponding key used by this key factory.
     *
     * @param key source key
     *
     * @return a key corresponding to <i>key</i>
     *
     * @exception InvalidKeyException unsupported or inappropriate source key
     */
    @Override
    protected SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException {
        try {
            if ((key == null)
                    || (!PBEKeyFactory.algorithmNames.contains(key.getAlgorithm()
                                                                    .toUpperCase())))
                throw new InvalidKeyException(strings[2]);
            if (!key.getFormat().equalsIgnoreCase(strings[1]))
                throw new InvalidKeyException(strings[2]);
            // A PBEKey comes back as the same instance; any other key is rebuilt, and the cast
            // cannot fail because engineGetKeySpec returns only a PBEKeySpec or throws.
            if (key instanceof PBEKey)
                return key;
            else
                return engineGenerateSecret((PBEKeySpec) engineGetKeySpec(key,
                                                                          PBEKeySpec.class));
        }
        catch (InvalidKeySpecException e) {
            // Only the message of the spec exception is carried over, prefixed; the original
            // exception is not attached as a cause.
            throw new InvalidKeyException(strings[3] + e.getMessage());
        }
    }

    /**
     * Alters only arrays shorter than two characters; longer input is returned unchanged.
     */
    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] = ((char) ((int) (chars[0]) ^ 0x37));
        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by its position mod 5, for example index 7 uses
     * the case 2 key 0x56. Because XOR undoes itself, running the result through again restores
     * the input. The result is interned, so equal outputs share one instance.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch = ((char) ((int) (ch) ^ 0x4E));
                    break;
                case 1:
                    ch = ((char) ((int) (ch) ^ 0x46));
                    break;
                case 2:
                    ch = ((char) ((int) (ch) ^ 0x56));
                    break;
                case 3:
                    ch = ((char) ((int) (ch) ^ 0x5D));
                    break;
                default:
                    ch = ((char) ((int) (ch) ^ 0x37));
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
