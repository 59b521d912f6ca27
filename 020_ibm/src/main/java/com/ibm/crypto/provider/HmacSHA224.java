/*
 * Computes a keyed MAC with the two-pass HMAC construction over one MessageDigest, through the
 * MacSpi hooks that javax.crypto.Mac calls. engineInit turns the key into a 64-byte inner pad (key
 * XOR 0x36) and outer pad (key XOR 0x5c). The update methods feed the inner pad lazily before the
 * first message byte, and engineDoFinal hashes the inner result again behind the outer pad. The
 * digest object and the ipadPending flag are state shared by all these calls, and the pads only
 * hold key material after engineInit.
 */
package com.ibm.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

public final class HmacSHA224 extends MacSpi implements Cloneable
{
    private MessageDigest digest;

    private byte[] ipadKey;
    private byte[] opadKey;
    /**
     * True while the inner pad has not yet gone into the digest for the current message.
     */
    private boolean ipadPending = true;

    /**
     * HMAC block length in bytes; every key is hashed and/or zero-padded to exactly this size.
     */
    private final static int blockSize = 64;

    public HmacSHA224()
        throws NoSuchAlgorithmException
    {
        try
        {
            digest = MessageDigest.getInstance(
                strings[4], strings[2]);
        }
        catch (NoSuchProviderException nspe)
        {
            // Lookup failures become an unchecked RuntimeException carrying only the message, so
            // the declared NoSuchAlgorithmException never comes from this lookup.
            throw new RuntimeException(nspe.getMessage());
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new RuntimeException(nsae.getMessage());
        }

        ipadKey = new byte[blockSize];
        opadKey = new byte[blockSize];

        if (!IBMJCE.a(getClass()))
        {
            throw new SecurityException(strings[3]);
        }
    }

    @Override
    protected int engineGetMacLength()
    {
        return digest.getDigestLength();
    }

    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if ((key == null) || !(key instanceof SecretKey))
            throw new InvalidKeyException(strings[1]);
        byte[] encKey = key.getEncoded();
        if ((encKey == null) || (encKey.length == 0))
            throw new InvalidKeyException(strings[0]);

        // A key longer than the block is replaced by its digest, e.g. a 100-byte key shrinks to
        // one digest output before padding.
        if (encKey.length > blockSize)
            encKey = digest.digest(encKey);

        byte[] k;
        // A 64-byte key is used in place; a 20-byte key is copied into a fresh block whose bytes
        // 20 to 63 stay zero.
        if (encKey.length == blockSize) {
            k = encKey;
        } else {
            k = new byte[blockSize];
            System.arraycopy(encKey, 0, k, 0, encKey.length);
            for (int i = encKey.length; i < blockSize; i++)
                k[i] = 0;
        }
        for (int i = 0; i < blockSize; i++) {
            ipadKey[i] = (byte) (k[i] ^ 0x36);
            opadKey[i] = (byte) (k[i] ^ 0x5c);
        }

        // Clears the key bytes now held by the pads; k is skipped below when it is the same array,
        // already cleared here.
        for (int i = 0; i < encKey.length; i++) {
            encKey[i] = 0;
        }

        if (k != encKey) {
            for (int i = 0; i < k.length; i++) {
                k[i] = 0;
            }
        }
        k = null;
        encKey = null;
    }

    @Override
    protected void engineUpdate(byte input)
    {
        // Feeding the pad here, not in engineInit, lets engineDoFinal and engineReset start a new
        // message just by setting the flag.
        if (ipadPending) {
            digest.update(ipadKey);
            ipadPending = false;
        }
        digest.update(input);
  }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len)
    {
        if (ipadPending) {
            digest.update(ipadKey);
            ipadPending = false;
        }
        digest.update(input, offset, len);
    }

    @Override
    protected byte[] engineDoFinal()
    {
        // With no update since the message began, the inner pad is fed now so an empty message
        // still gets a MAC; otherwise the flag is rearmed.
        if (ipadPending)
            digest.update(ipadKey);
        else
            ipadPending = true;
        // digest() yields the inner hash and resets the MessageDigest, so the outer pass starts
        // clean and the object is then ready for another message under the same key.
        byte[] results = digest.digest();
        digest.update(opadKey);
        results = digest.digest(results);
        return results;
    }

    @Override
    protected void engineReset()
    {
        digest.reset();
        ipadPending = true;
    }

    @Override
    public Object clone()
    {
        HmacSHA224 copy = null;
        try
        {
            // The copy gets its own digest state and pad arrays, so both can finish the same
            // partial message independently.
            copy = (HmacSHA224) super.clone();
            copy.digest = (MessageDigest) digest.clone();
            copy.ipadKey = (byte[]) ipadKey.clone();
            copy.opadKey = (byte[]) opadKey.clone();
            copy.ipadPending = ipadPending;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            return copy;
        }
    }

    private static final String[] strings;

    // Decodes the XOR-masked message and algorithm strings.
    static {
        String[] encoded = { "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

}
