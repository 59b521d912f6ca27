/*
 * Chains a block cipher so that each plaintext block is XORed with the previous ciphertext block,
 * starting from an IV, before it is encrypted, and decryption reverses that. initCipher binds the
 * underlying cipher and fixes blockSize and the working buffers. initKey or initWithParams then
 * sets iv and copies it into feedback, which encrypt and decrypt advance block by block. reset
 * copies iv back into feedback to restart the chain. When the underlying cipher is a
 * BulkModeCipher, both directions hand the whole range and feedback to processBulk instead.
 */
package com.ibm.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

class FeedbackCipherBase extends SymmetricCipher
    implements FeedbackCipher
{

    /**
     * Set by initKey or initWithParams. reset copies from it, so it has to be non-null before
     * reset is called.
     */
    private byte iv[];
    protected SymmetricCipher cipher;
    protected int blockSize;
    /**
     * Running chain value, one blockSize long. It holds the IV after init and the last ciphertext
     * block after each encrypt or decrypt step.
     */
    protected byte feedback[];

    
    /**
     * Scratch block: the XOR of plaintext and feedback before encryption, or the raw decrypted
     * block before the XOR.
     */
    private byte[] workBlock;
    private static final String feedbackMode;
    
    private static final String strings[];
    
    // Decodes the feedback mode name first, then the message table.
    static {
        String as[] = new String[6];
        String as1[] = as;
        int i = 0;
        String s = "";
        // The state machine starts at 5, so the first decoded value goes to feedbackMode. The
        // default case then fills slot 0, states 0 to 4 fill slots 1 to 5, and case 4 publishes
        // the table and leaves the loop.
        int state = 5;
        String modeName = null;
        while (true)
        {
            String s2 = sneakyRead(s.toCharArray());
            switch (state) {
                case 0:
                    as1[i] = s2;
                    as1 = as;
                    i = 2;
                    s = "";
                    state = 1;
                    continue;
                case 1:
                    as1[i] = s2;
                    as1 = as;
                    i = 3;
                    s = "";
                    state = 2;
                    continue;
                case 2:
                    as1[i] = s2;
                    as1 = as;
                    i = 4;
                    s = "";
                    state = 3;
                    continue;
                case 3:
                    as1[i] = s2;
                    as1 = as;
                    i = 5;
                    s = "";
                    state = 4;
                    continue;
                case 4:
                    as1[i] = s2;
                    strings = as;
                    break;
                case 5:
                    modeName = s2;
                    s = "";
                    state = -1;
                    continue;
                default:
                    as1[i] = s2;
                    as1 = as;
                    i = 1;
                    s = "";
                    state = 0;
                    continue;
            }
            break;
        }
        feedbackMode = modeName;
    }
    
    /**
     * XORs each char in place with a key that repeats every five positions, chosen by index mod 5,
     * and returns the interned result. The array passed in is overwritten.
     */
    private static String sneakyRead(char arr[]) {
        for (int j = 0; j < arr.length; j++)
            switch (j % 5)
            {
                case 0:
                    arr[j] ^= 112;
                    break;

                case 1:
                    arr[j] ^= 113;
                    break;

                case 2:
                    arr[j] ^= 69;
                    break;

                case 3:
                    arr[j] ^= 76;
                    break;

                default:
                    arr[j] ^= 98;
                    break;
            }

        return (new String(arr)).intern();
    }
    
    

    @Override
    public String getFeedback()
    {
        return feedbackMode;
    }

    /**
     * A blockSize of -1 marks an instance whose underlying cipher is not bound yet; initCipher
     * must run before any key setup or data call.
     */
    FeedbackCipherBase()
    {
        iv = null;
        blockSize = -1;
    }

    void initCipher(SymmetricCipher symmetriccipher)
        throws NoSuchAlgorithmException
    {
        // The assignment inside the condition sets blockSize from the underlying cipher before it
        // is tested. A null cipher or a non-positive size is rejected, which leaves cipher,
        // workBlock and feedback unset.
        if(symmetriccipher == null || (blockSize = symmetriccipher.getBlockSize()) <= 0)
            throw new NoSuchAlgorithmException(strings[1]);
        cipher = symmetriccipher;
        workBlock = new byte[blockSize];
        feedback = new byte[blockSize];
    }

    @Override
    int getBlockSize()
    {
        return blockSize;
    }

    @Override
    public byte[] getIV()
    {
        // Returns the same array that reset copies from, not a copy of it.
        return iv;
    }

    @Override
    void initKey(Key key)
        throws InvalidKeyException
    {
        
        cipher.initKey(key);
        // Tries a SecureRandom for the algorithm named in strings[0] and falls back to the default
        // one when that algorithm is unavailable. Either way, a fresh random one-block IV is drawn
        // and seeded into feedback.
        SecureRandom securerandom = null;

        try {
            securerandom = SecureRandom.getInstance(strings[0]);
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            securerandom = new SecureRandom();
        }

        iv = new byte[blockSize];
        securerandom.nextBytes(iv);
        System.arraycopy(iv, 0, feedback, 0, blockSize);
    }

    @Override
    void initWithParams(Key key, AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if(algorithmparameterspec != null && (algorithmparameterspec instanceof IvParameterSpec))
        {
            iv = ((IvParameterSpec)algorithmparameterspec).getIV();
            // An IvParameterSpec IV passes only when it is 8 or 16 bytes long and also equals
            // blockSize; for example, a 16-byte IV with an 8-byte cipher fails the second test.
            // The underlying cipher then receives only the key, not the spec.
            if(iv == null || iv.length != 8 && iv.length != 16)
                throw new InvalidAlgorithmParameterException(strings[3] + blockSize + strings[5]);
            if(iv.length != blockSize)
                throw new InvalidAlgorithmParameterException(strings[3] + blockSize + strings[5]);
            System.arraycopy(iv, 0, feedback, 0, blockSize);
            cipher.initKey(key);
        } else
        if(algorithmparameterspec != null && (algorithmparameterspec instanceof RC5ParameterSpec))
        {
            // RC5 and RC2 specs need an 8-byte IV. Unlike the IV-only branch, this one passes the
            // whole spec on to the underlying cipher's initWithParams.
            iv = ((RC5ParameterSpec)algorithmparameterspec).getIV();
            if(iv == null || iv.length != 8)
                throw new InvalidAlgorithmParameterException(strings[4]);
            System.arraycopy(iv, 0, feedback, 0, blockSize);
            cipher.initWithParams(key, algorithmparameterspec);
        } else
        if(algorithmparameterspec != null && (algorithmparameterspec instanceof RC2ParameterSpec))
        {
            iv = ((RC2ParameterSpec)algorithmparameterspec).getIV();
            if(iv == null || iv.length != 8)
                throw new InvalidAlgorithmParameterException(strings[4]);
            System.arraycopy(iv, 0, feedback, 0, blockSize);
            cipher.initWithParams(key, algorithmparameterspec);
        } else
        {
            // A null spec or any other spec type is rejected.
            throw new InvalidAlgorithmParameterException(strings[2]);
        }
        
    }

    @Override
    public void reset()
    {
        // Restarts the chain from the stored IV, so the next message does not continue from the
        // previous ciphertext.
        System.arraycopy(iv, 0, feedback, 0, blockSize);
    }

    @Override
    void encrypt(byte abyte0[], int i, int j, byte abyte1[], int k)
        throws IllegalBlockSizeException
    {
        // j is taken as a whole number of blocks, since each step reads a full block. With
        // blockSize 8 and j 16, the loop runs twice, at i and at i+8.
        int l = i + j;
        if(cipher instanceof BulkModeCipher)
        {
            ((BulkModeCipher)cipher).processBulk(true, abyte0, i, j, abyte1, k, feedback);
        } else
        {
            for(; i < l; i += blockSize)
            {
                for(int i1 = 0; i1 < blockSize; i1++)
                    workBlock[i1] = (byte)(abyte0[i1 + i] ^ feedback[i1]);

                cipher.encrypt(workBlock, 0, blockSize, abyte1, k);
                // The ciphertext just written becomes the feedback for the next block, which links
                // each block to the one before it.
                System.arraycopy(abyte1, k, feedback, 0, blockSize);
                k += blockSize;
            }

        }
    }

    @Override
    void decrypt(byte abyte0[], int i, int j, byte abyte1[], int k)
        throws IllegalBlockSizeException
    {
        byte abyte2[] = null;
        int l = i + j;
        // This handles in-place decryption where the output starts at or before the input by less
        // than a block. Writing plaintext would overwrite ciphertext that still has to be copied
        // into feedback: with blockSize 8, i 8 and k 4, the first output write covers input bytes
        // 8 to 11. The clone keeps the original ciphertext for that copy.
        if(abyte0 == abyte1 && i >= k && i - k < blockSize)
            abyte2 = (byte[])(byte[])abyte0.clone();
        if(cipher instanceof BulkModeCipher)
        {
            ((BulkModeCipher)cipher).processBulk(false, abyte0, i, j, abyte1, k, feedback);
        } else
        {
            for(; i < l; i += blockSize)
            {
                // Decrypts into workBlock first, then XORs it with the previous ciphertext block
                // held in feedback to recover the plaintext.
                cipher.decrypt(abyte0, i, blockSize, workBlock, 0);
                for(int i1 = 0; i1 < blockSize; i1++)
                    abyte1[i1 + k] = (byte)(workBlock[i1] ^ feedback[i1]);

                // Feedback takes the ciphertext block just consumed, read from the clone when one
                // was made.
                if(abyte2 == null)
                    System.arraycopy(abyte0, i, feedback, 0, blockSize);
                else
                    System.arraycopy(abyte2, i, feedback, 0, blockSize);
                k += blockSize;
            }

        }
    }
}
