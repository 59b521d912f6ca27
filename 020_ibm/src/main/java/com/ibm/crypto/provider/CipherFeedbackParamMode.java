/*
 * Runs cipher feedback mode over a wrapped block cipher, like the plain variant, but it also
 * accepts RC5 and RC2 parameter specs. initCipher must come first to fix blockSize and allocate
 * the register and key-stream buffers. initWithKey or initWithParams then seeds the register with
 * an IV. For an RC5 or RC2 spec, the whole spec goes on to the wrapped cipher. Encrypt and decrypt
 * both use the wrapped cipher's encrypt to make key stream from the register and shift ciphertext
 * back into it, so state carries over between calls until reset.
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

/**
 * This class represents the Cipher FeedBack(CFB) mode.
 */

class CipherFeedbackParamMode extends SymmetricCipher implements FeedbackCipher {
    private byte[] iv                = null;
    private int blockSize            = -1;
    private SymmetricCipher cipher   = null;
    /**
     * Holds the next cipher input: the IV at first, then a window of the latest ciphertext bytes.
     */
    private byte[] shiftRegister     = null;
    private byte[] keyStream         = null;
    private static final String feedbackName;
    /**
     * Bytes per segment; 8 by default, and clamped to blockSize by initCipher.
     */
    private int segmentSize	     = 8;

    CipherFeedbackParamMode() {
	super();
    }

    CipherFeedbackParamMode(int segment_size) {
	super();
	segmentSize = segment_size;
    }

    @Override
    public String getFeedback() {
        return feedbackName;
    }

    @Override
    public byte[] getIV() {
        return iv;
    }

    void initCipher(SymmetricCipher cipher_core)
	throws NoSuchAlgorithmException {

	// blockSize is assigned inside the test, before the check on it can throw.
	if (cipher_core == null || !((blockSize = cipher_core.getBlockSize()) > 0)) {
	    throw new NoSuchAlgorithmException(strings[5]);
	}
	cipher      = cipher_core;
	keyStream   = new byte[blockSize];
	shiftRegister = new byte[blockSize];
	// Keeps remainSize non-negative; for example, a segment of 16 over an 8-byte block becomes 8.
	if (segmentSize > blockSize)  segmentSize = blockSize;
    }

    @Override
    int getBlockSize() {
        return blockSize;
    }

    int getSegmentSizeInBits() {
        // For example, segmentSize 1 reports 8 bits.
        return (segmentSize * 8);
    }

    @Override
    void initWithKey(Key key)
	throws InvalidKeyException {

	cipher.initWithKey(key);

	SecureRandom random = null;
	try {
	  // Prefers the algorithm named by strings[4] and falls back to the platform default if it is
	  // unavailable.
	  random = SecureRandom.getInstance(strings[4]);
	} catch (NoSuchAlgorithmException e) {
	  random = new SecureRandom();
	}

	// A new random one-block IV on every key-only initialization; callers read it through getIV.
	iv = new byte[blockSize];
	random.nextBytes(iv);
	System.arraycopy(iv, 0, shiftRegister, 0, blockSize);
    }

    @Override
    void initWithParams(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException {

       	if (params != null && params instanceof IvParameterSpec) {
	  iv = (((IvParameterSpec) params).getIV());
	  // The IV must be 8 or 16 bytes and also equal blockSize. For example, a 16-byte IV over an
	  // 8-byte block fails, and the message puts blockSize between strings[1] and strings[2].
	  if (iv == null || ((iv.length != 8) && (iv.length != 16)) ||
	      (iv.length != blockSize)) {
	    throw new InvalidAlgorithmParameterException
	      (strings[1] + blockSize +
	       strings[2]);
	  }
          System.arraycopy(iv, 0, shiftRegister, 0, blockSize);
          // Keying comes after the IV check, so a rejected IV leaves the wrapped cipher unkeyed by
          // this call.
          cipher.initWithKey(key);
        }
        else if (params != null && params instanceof RC5ParameterSpec) {
          // RC5 and RC2 specs carry cipher settings as well as the IV, such as rounds or effective
          // key bits. The whole spec is therefore handed to the wrapped cipher.
          iv = ((RC5ParameterSpec)params).getIV();
          if (iv == null || iv.length != 8) {
            throw new InvalidAlgorithmParameterException(strings[0]);
          }
          System.arraycopy(iv, 0, shiftRegister, 0, blockSize);

          //set the parameters to cipher
          cipher.initWithParams(key, params);
        }
        else if (params != null && params instanceof RC2ParameterSpec) {
          iv = ((RC2ParameterSpec)params).getIV();
          if (iv == null || iv.length != 8) {
            throw new InvalidAlgorithmParameterException(strings[0]);
          }
          System.arraycopy(iv, 0, shiftRegister, 0, blockSize);

          //set the parameters to cipher
          cipher.initWithParams(key, params);
	}
	else {
	  // Null or any other spec type ends here, since every branch above requires a non-null spec.
	  throw new InvalidAlgorithmParameterException(strings[3]);
	}
    }

    @Override
    public void reset() {
        // Restores the IV so the next encryption or decryption restarts the chain.
        System.arraycopy(iv, 0, shiftRegister, 0, blockSize);
    }

    @Override
    void encrypt(byte[] plain, int plain_from, int plainLen,
		 byte[] encrypted, int encrypted_from)
	throws IllegalBlockSizeException {

	// With segmentSize 1 and blockSize 8, remainSize is 7, so each byte costs one block encryption
	// and shifts the register by one byte.
	int remainSize = blockSize - segmentSize;
	int to = plain_from + plainLen;
        int i           = 0;
	int njoint      = plainLen/segmentSize;
	int plainLen2   = plainLen % segmentSize;

	// Full-block segments: the ciphertext block becomes the whole register, so no shift is needed.
	if (remainSize == 0) {
	  while (njoint-- > 0) {
	    cipher.encrypt(shiftRegister, 0, blockSize, keyStream, 0);
	    for (i=0; i<blockSize; i++)
	      shiftRegister[i] = encrypted[i+encrypted_from] =
		(byte) (keyStream[i] ^ plain[i+plain_from]);
	    plain_from    += segmentSize;
	    encrypted_from+= segmentSize;
	  }
	  if (plainLen2 > 0) {
	    cipher.encrypt(shiftRegister, 0, blockSize, keyStream, 0);
	    // Only the first plainLen2 register bytes change; the others keep the previous ciphertext.
	    for (i=0; i<plainLen2; i++)
	      shiftRegister[i] =
		encrypted[i+encrypted_from]=
		(byte) (keyStream[i] ^ plain[i+plain_from]);
	  }
	}
	else {
	  while (njoint-- > 0) {
	    cipher.encrypt(shiftRegister, 0, blockSize, keyStream, 0);
	    // Slides the newest remainSize bytes to the front so the segment's ciphertext can fill the
	    // tail.
	    System.arraycopy(shiftRegister, segmentSize, shiftRegister, 0,
			     remainSize);
	    for (i=0; i<segmentSize; i++)
	      shiftRegister[i+remainSize] = encrypted[i+encrypted_from] =
		(byte) (keyStream[i] ^ plain[i+plain_from]);
	    plain_from    += segmentSize;
	    encrypted_from+= segmentSize;
	  }
	  if (plainLen2 != 0) {
	    cipher.encrypt(shiftRegister, 0, blockSize, keyStream, 0);
	    System.arraycopy(shiftRegister, segmentSize, shiftRegister, 0,
			     remainSize);
	    for (i=0; i<plainLen2; i++)
	      shiftRegister[i+remainSize] = encrypted[i+encrypted_from] =
		(byte) (keyStream[i] ^ plain[i+plain_from]);
	  }
	}

    }

    @Override
    void decrypt(byte[] encrypted, int encrypted_from, int encryptedLen,
		 byte[] plain, int plain_from)
	throws IllegalBlockSizeException {

	int remainSize = blockSize - segmentSize;
	int to         = encrypted_from + encryptedLen;
        int i           = 0;
	int njoint      = encryptedLen/segmentSize;
	int encryptedLen2=encryptedLen % segmentSize;

	if (remainSize == 0) {
	  while (njoint-- > 0) {
	    // Decryption calls the wrapped cipher's encrypt too, because the key stream comes from the
	    // register, not from the input.
	    cipher.encrypt(shiftRegister, 0, blockSize, keyStream, 0);
	    for (i=0; i<blockSize; i++) {
	      // The ciphertext byte goes into the register, as encrypt did, so both sides build the
	      // same register.
	      shiftRegister[i] = encrypted[i+encrypted_from];
	      plain[i+plain_from] = (byte)(encrypted[i+encrypted_from] ^
					   keyStream[i]);
	    }
	    plain_from    += segmentSize;
	    encrypted_from+= segmentSize;
	  }
	  if (encryptedLen2 > 0) {
	    cipher.encrypt(shiftRegister, 0, blockSize, keyStream, 0);
	    for (i=0; i<encryptedLen2; i++) {
	      shiftRegister[i] = encrypted[i+encrypted_from];
	      plain[i+plain_from]=(byte)(encrypted[i+encrypted_from] ^
					 keyStream[i]);
	    }
	  }
	}
	else {
	  while (njoint-- > 0) {
	    cipher.encrypt(shiftRegister, 0, blockSize, keyStream, 0);
	    System.arraycopy(shiftRegister, segmentSize, shiftRegister, 0,
			     remainSize);
	    for (i=0; i<segmentSize; i++) {
	      // Reading ciphertext into the register before writing plain keeps feedback correct when
	      // plain and encrypted are the same array and offset.
	      shiftRegister[i+remainSize] = encrypted[i+encrypted_from];
	      plain[i+plain_from] =
		(byte) (encrypted[i+encrypted_from] ^ keyStream[i]);
	    }
	    plain_from    += segmentSize;
	    encrypted_from+= segmentSize;
	  }
	  if (encryptedLen2 != 0) {
	    cipher.encrypt(shiftRegister, 0, blockSize, keyStream, 0);
	    System.arraycopy(shiftRegister, segmentSize, shiftRegister, 0,
			     remainSize);
	    for (i=0; i<encryptedLen2; i++) {
	      shiftRegister[i+remainSize] = encrypted[i+encrypted_from];
	      plain[i+plain_from] =
		(byte) (encrypted[i+encrypted_from] ^ keyStream[i]);
	    }
	  }
	}

    }

    private final static String[] strings;
    static {
	// Each literal is XORed with uniqueMask, cycling every five characters. Entry 0 becomes
	// feedbackName, and the rest become strings, used as messages and the random algorithm name.
	char[] uniqueMask = {'\017', 'w', 'n', 'u', 'X'};
	// Masked literals: the feedback name first, then the messages
	String[] sources = {"", "", "", "", "", "", ""};
	String[] decoded = new String[sources.length];
	for (int n = 0; n < sources.length; n++) {
	    char[] chars = sources[n].toCharArray();
	    for (int i = 0; i < chars.length; i++)
		chars[i] = (char) (chars[i] ^ uniqueMask[i%5]);
	    decoded[n] = new String(chars).intern();
	}
	feedbackName = decoded[0];
	strings = new String[] {decoded[1], decoded[2], decoded[3],
				decoded[4], decoded[5], decoded[6]};
    }
}
