/*
 * Derives TLS key material from a TlsPrfParameterSpec by running the TLS pseudo-random function,
 * either the single-hash form chosen by the boolean passed to deriveKey or the legacy MD5/SHA-1
 * form. engineInit stores the spec, and deriveKey reads it, so the spec must be supplied before
 * any derivation. Both forms build HMAC by hand: a cloned inner and outer pad is XORed with the
 * key, and pHash chains the digests. pHash XORs its output into the result array, so the legacy
 * form can merge its MD5 and SHA-1 streams into one buffer. The static block fills the message
 * table used by every exception.
 */
package com.ibm.crypto.provider;

import ibm.security.internal.spec.TlsPrfParameterSpec;

import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

abstract class TlsPrfKeyGenerator extends KeyGeneratorSpi {

    private static final String[] strings;

    static {
        // Each pass of the loop XORs the current string with a five-character repeating key, then
        // the state picks where the result goes. State 10 stores it in message, state -1 stores it
        // at index 0, and states 0 to 9 fill indices 1 to 10, ending after index 10. That is
        // twelve decoded values, eleven of them in the table.
        String[] strings1 = new String[11];
        String message = null;
        int index = 0;
        String string = "";
        int state = 10;
        decode:
        while (true) {
            char[] array = string.toCharArray();
            for (int i = 0; i < array.length; i++) {
                char c;
                switch (i % 5) {
                    case 0: {
                        c = ')';
                        break;
                    }

                    case 1: {
                        c = '`';
                        break;
                    }

                    case 2: {
                        c = 'N';
                        break;
                    }

                    case 3: {
                        c = 25;
                        break;
                    }

                    default: {
                        c = 'G';
                        break;
                    }
                }
                array[i] = (char) (array[i] ^ c);
            }
            String decoded = new String(array).intern();
            switch (state) {
                case 0: {
                    strings1[index] = decoded;
                    index = 2;
                    string = "";
                    state = 1;
                    continue;
                }

                case 1: {
                    strings1[index] = decoded;
                    index = 3;
                    string = "";
                    state = 2;
                    continue;
                }

                case 2: {
                    strings1[index] = decoded;
                    index = 4;
                    string = "";
                    state = 3;
                    continue;
                }

                case 3: {
                    strings1[index] = decoded;
                    index = 5;
                    string = "";
                    state = 4;
                    continue;
                }

                case 4: {
                    strings1[index] = decoded;
                    index = 6;
                    string = "";
                    state = 5;
                    continue;
                }

                case 5: {
                    strings1[index] = decoded;
                    index = 7;
                    string = "";
                    state = 6;
                    continue;
                }

                case 6: {
                    strings1[index] = decoded;
                    index = 8;
                    string = "";
                    state = 7;
                    continue;
                }

                case 7: {
                    strings1[index] = decoded;
                    index = 9;
                    string = "";
                    state = 8;
                    continue;
                }

                case 8: {
                    strings1[index] = decoded;
                    index = 10;
                    string = "";
                    state = 9;
                    continue;
                }

                case 9: {
                    strings1[index] = decoded;
                    break decode;
                }

                case 10: {
                    message = decoded;
                    string = "";
                    state = -1;
                    continue;
                }

                default: {
                    strings1[index] = decoded;
                    index = 1;
                    string = "";
                    state = 0;
                    continue;
                }
            }
        }
        strings = strings1;
        initErrorMessage = message;
    }

    private static final byte[] EMPTY = new byte[0];

    /**
     * Returns a new array of length i with every byte set to b; the HMAC pads below are built with
     * it.
     */
    static byte[] filledArray(byte b, int i) {
        byte[] ret = new byte[i];
        Arrays.fill(ret, b);
        return ret;
    }

    static final byte[] EMPTY_A = new byte[] {};
    static final byte[] EMPTY_B = new byte[] {};
    static final byte[] EMPTY_C = new byte[] {};
    static final byte[] EMPTY_D = new byte[] {};
    static final byte[] EMPTY_E = new byte[] {};
    static final byte[] EMPTY_F = new byte[] {};

    static final byte[][] SSL3_PADS = createSsl3Pads();

    /**
     * Returns a new array holding b1 followed by b2. Neither argument may be null.
     */
    static byte[] concat(byte[] b1, byte[] b2) {
        int n1 = b1.length;
        int n2 = b2.length;
        byte[] b = new byte[n1 + n2];
        System.arraycopy(b1, 0, b, 0, n1);
        System.arraycopy(b2, 0, b, n1, n2);
        return b;
    }

    /**
     * Pad i holds i + 1 copies of the byte 65 + i; for example, index 2 is three bytes of 67.
     */
    private static byte[][] createSsl3Pads() {
        int numPads = 10;
        byte[][] ssl3Pads = new byte[numPads][];
        for (int i = 0; i < numPads; ++i) {
            byte[] pad = new byte[i + 1];
            byte b = (byte) (65 + i);
            Arrays.fill(pad, b);
            ssl3Pads[i] = pad;
        }
        return ssl3Pads;
    }

    /**
     * Set only by a successful engineInit with a spec, and read by deriveKey; it stays null until
     * then.
     */
    private TlsPrfParameterSpec tlsParams;

    public TlsPrfKeyGenerator() {
        // Construction fails with a SecurityException whenever IBMJCE reports the concrete class
        // as not verified.
        if (!IBMJCE.isClassVerified(getClass())) {
            throw new SecurityException(strings[2]);
        }
    }

    private static final String initErrorMessage;

    @Override
    protected void engineInit(java.security.SecureRandom random) {
        // Only the spec-based init is supported, so init with just a random source is always
        // rejected.
        throw new InvalidParameterException(initErrorMessage);
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, java.security.SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // A null params also fails this instanceof test and is rejected here.
        if ((params instanceof TlsPrfParameterSpec) == false) {
            throw new InvalidAlgorithmParameterException(initErrorMessage);
        }
        tlsParams = (TlsPrfParameterSpec) params;
        SecretKey secret = tlsParams.getSecret();
        // A null secret is accepted and later treated as an empty key; a non-null secret must
        // report the expected format.
        if ((secret != null) && (strings[1].equals(secret.getFormat()) == false)) {
            throw new InvalidAlgorithmParameterException(strings[0]);
        }
    }

    @Override
    protected void engineInit(int keySize, java.security.SecureRandom random) {
        throw new InvalidParameterException(initErrorMessage);
    }

    SecretKey deriveKey(boolean tls12) {
        // Guards against deriving before engineInit has stored a spec.
        if (tlsParams == null) {
            throw new IllegalStateException(strings[5]);
        }
        SecretKey secretKey = tlsParams.getSecret();
        byte[] secret = secretKey == null ? null : secretKey.getEncoded();
        try {
            // The label is encoded with the charset named in the table; if that name is
            // unsupported, the failure is wrapped below in a ProviderException.
            byte[] labelBytes = tlsParams.getLabel().getBytes(strings[6]);
            int outLen = tlsParams.getOutputLength();

            byte[] out;
            if (tls12) {
                out = tlsPrf(
                        secret, labelBytes, tlsParams.getSeed(), outLen,
                        tlsParams.getPRFHashAlg(), tlsParams.getPRFHashLength(), tlsParams.getPRFBlockSize());
            } else {
                out = tlsPrfLegacy(secret, labelBytes, tlsParams.getSeed(), outLen);
            }

            // The derived bytes are returned as a raw key under the algorithm name from the table.
            return new SecretKeySpec(out, strings[4]);
        } catch (GeneralSecurityException e) {
            throw new ProviderException(strings[3], e);
        } catch (UnsupportedEncodingException e) {
            throw new ProviderException(strings[3], e);
        }
    }

    static byte[] tlsPrf(byte[] secret, byte[] label, byte[] seed, int length,
            String prfHash, int prfHashLength, int prfBlockSize)
            throws NoSuchAlgorithmException, DigestException {
        // A spec without a hash name fails here rather than inside MessageDigest.getInstance.
        if (prfHash == null) {
            throw new NoSuchAlgorithmException(strings[10]);
        }
        MessageDigest prfHashMd = MessageDigest.getInstance(prfHash);
        return tlsPrfWithDigest(
                secret, label, seed, length,
                prfHashMd, prfHashLength, prfBlockSize);
    }

    static byte[] tlsPrfWithDigest(byte[] secret, byte[] label, byte[] seed, int length,
            MessageDigest prfHashMd, int prfHashLength, int prfBlockSize)
            throws DigestException {
        if (secret == null) {
            secret = EMPTY;
        }
        // Following the HMAC key rule, a key longer than the block size is first replaced by its
        // digest.
        if (secret.length > prfBlockSize) {
            secret = prfHashMd.digest(secret);
        }

        byte[] out = new byte[length];
        byte[] ipad;
        byte[] opad;
        // Any block size other than 64, 128 or 384 ends the derivation with a DigestException. The
        // pads are cloned because pHash XORs the key into them in place, which would corrupt the
        // shared static pads.
        switch (prfBlockSize) {
            case 64:
                ipad = IPAD_64.clone();
                opad = OPAD_64.clone();
                break;
            case 128:
                ipad = IPAD_128.clone();
                opad = OPAD_128.clone();
                break;
            case 384:
                ipad = IPAD_384.clone();
                opad = OPAD_384.clone();
                break;
            default:
                throw new DigestException(strings[7]);
        }
        // The output array starts at all zeros, so pHash's XOR simply writes the stream into it.
        pHash(
                prfHashMd, prfHashLength, secret, 0, secret.length, label,
                seed, out, ipad, opad);
        return out;
    }

    static byte[] tlsPrfLegacy(byte[] secret, byte[] label, byte[] seed, int length)
            throws NoSuchAlgorithmException, DigestException {
        MessageDigest prfMd5 = MessageDigest.getInstance(strings[8]);
        MessageDigest prfSha = MessageDigest.getInstance(strings[9]);
        return tlsPrfMd5Sha1(
                secret, label, seed, length,
                prfMd5, prfSha);
    }

    /**
     * The secret is split into two halves of ls = ceil(length / 2) bytes. With 48 bytes, ls is 24:
     * MD5 keys on bytes 0 to 23 and SHA-1 on bytes 24 to 47. With 5 bytes, ls is 3: MD5 uses bytes
     * 0 to 2 and SHA-1 uses bytes 2 to 4, so the middle byte is shared. The two pHash streams are
     * XORed into the same out array.
     */
    static byte[] tlsPrfMd5Sha1(byte[] secret, byte[] label, byte[] seed, int length,
            MessageDigest prfMd5, MessageDigest prfSha)
            throws DigestException {
        if (secret == null) {
            secret = EMPTY;
        }
        int ls = (secret.length >> 1) + (secret.length & 1);

        int off = 0;
        int len = ls;
        byte[] sec = secret;
        byte[] out = new byte[length];
        // A half longer than the 64-byte MD5 block is replaced by its digest, and the offset and
        // length are reset to cover that digest.
        if (ls > 64) {
            prfMd5.update(secret, off, len);
            sec = prfMd5.digest();
            off = 0;
            len = sec.length;
        }
        pHash(
                prfMd5, 16, sec, off, len, label, seed, out,
                IPAD_64.clone(), OPAD_64.clone());

        // The second half starts at secret.length - ls, which makes it overlap the first half by
        // one byte when the length is odd.
        off = secret.length - ls;
        len = ls;
        sec = secret;
        if (ls > 64) {
            prfSha.update(secret, off, len);
            sec = prfSha.digest();
            off = 0;
            len = sec.length;
        }
        pHash(
                prfSha, 20, sec, off, len, label, seed, out,
                IPAD_64.clone(), OPAD_64.clone());
        return out;
    }

    /**
     * Builds HMAC from the raw digest: the key is XORed into the pads, and missing key bytes leave
     * the pad values unchanged. Each round first computes A(i) as HMAC of label||seed for i = 1,
     * or of the previous A otherwise, then emits HMAC of A(i)||label||seed. That block is XORed
     * into out, so callers must pass a zeroed out or one they intend to combine. md.digest resets
     * the digest, so no explicit reset is needed between steps.
     */
    private static void pHash(MessageDigest md, int hmacLen, byte[] secret,
            int secretOffset, int secretLength, byte[] label, byte[] seed,
            byte[] out, byte[] ipad, byte[] opad)
            throws DigestException {
        for (int i = 0; i < secretLength; ++i) {
            ipad[i] ^= secret[i + secretOffset];
            opad[i] ^= secret[i + secretOffset];
        }
        byte[] tmp = new byte[hmacLen];
        byte[] a_k = null;
        // For example, with out.length 48 and hmacLen 32, the first round writes 32 bytes and the
        // second writes the last 16; remaining then goes negative and the loop ends.
        for (int off = 0, remaining = out.length; remaining > 0;) {
            md.update(ipad);
            if (a_k == null) { // A(1)
                md.update(label);
                md.update(seed);
            } else {
                md.update(a_k);
            }
            // This inner digest of ipad||data is reused at once as the outer input, so tmp is only
            // scratch space.
            md.digest(tmp, 0, hmacLen);

            md.update(opad);
            md.update(tmp);
            // a_k is allocated on the first round and then overwritten each round to carry A(i)
            // forward.
            if (a_k == null) {
                a_k = new byte[hmacLen];
            }
            md.digest(a_k, 0, hmacLen);

            md.update(ipad);
            md.update(a_k);
            md.update(label);
            md.update(seed);
            md.digest(tmp, 0, hmacLen);

            md.update(opad);
            md.update(tmp);
            md.digest(tmp, 0, hmacLen);

            // Only the bytes still needed are written, which cuts the final block short.
            for (int k = 0, len = Math.min(hmacLen, remaining); k < len; ++k) {
                out[off++] ^= tmp[k];
            }

            remaining -= hmacLen;
        }
    }

    /**
     * 0x36 and 0x5C are the HMAC inner and outer pad bytes. Every user clones these arrays before
     * pHash changes them.
     */
    private static final byte[] IPAD_64 = filledArray((byte) 0x36, 64);
    private static final byte[] IPAD_128 = filledArray((byte) 0x36, 128);
    private static final byte[] IPAD_384 = filledArray((byte) 0x36, 128);

    private static final byte[] OPAD_64 = filledArray((byte) 0x5C, 64);
    private static final byte[] OPAD_128 = filledArray((byte) 0x5C, 128);
    private static final byte[] OPAD_384 = filledArray((byte) 0x5C, 128);

}
