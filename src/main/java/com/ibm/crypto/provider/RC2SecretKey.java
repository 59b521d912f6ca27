package com.ibm.crypto.provider;

import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

final class RC2SecretKey
implements SecretKey {

	static final long serialVersionUID = 6747031219036560126L;
	private byte[] key;

    
	/**
	 * Construct from a byte array.
	 * @param encodingIn A byte array of bytes for use as this key.
	 * @exception InvalidKeyException if the passed array contains no bytes.
	 */
    public RC2SecretKey(byte[] encodingIn) throws InvalidKeyException {
	this(encodingIn, 0);
    }
    
	/**
	 * Construct from the indicated portion of the byte array.
	 * @param encodingIn A byte array containing a contiguous block of bytes
	 *  for use as this key.
	 * @param offset The starting index of the beginning of the key block
	 *  within the array.
	 * @exception InvalidKeyException if no or insufficient bytes are associated
	 *  with this key.
	 */
    public RC2SecretKey(byte[] encodingIn, int offset) throws InvalidKeyException {
	if (encodingIn == null || encodingIn.length - offset < 1) {
	    throw new InvalidKeyException(stringTable[1]);
	}

	int blocklen = encodingIn.length - offset > 128 ? 128 :
		encodingIn.length - offset;
	key = new byte[blocklen];
	System.arraycopy(encodingIn, offset, key, 0, blocklen);
    }

	/**
	 * Get the raw bytes of this key.
	 * @return The raw bytes of this key.
	 * <P>Note this method always implies a copy occurs for security.</P>
	 */
    public byte[] getEncoded() {
	return (byte[]) key.clone();
    }

	/**
	 * Get the name of the algorithm associated with this key.
	 * @return The algorithm name.
	 */
    public String getAlgorithm() {
	return stringTable[0];
    }

	/**
	 * Get the format of the encoded key.
	 * @return The format name.
	 */
    public String getFormat() {
	return stringTable[2];
    }

    protected void finalize() {
	if (key != null) {
	    Arrays.fill(key, (byte)0x00);
	    key = null;
	}
    }

	/*
	 * Table strings are stored XOR-masked with a five-byte cycle.
	 */
	private static String decode(String masked) {
	    char[] chars = masked.toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        int mask;
	        switch (i % 5) {
	            case 0:
	                mask = 38;
	                break;
	            case 1:
	                mask = 63;
	                break;
	            case 2:
	                mask = 33;
	                break;
	            case 3:
	                mask = 75;
	                break;
	            default:
	                mask = 116;
	                break;
	        }
	        chars[i] = (char) (chars[i] ^ mask);
	    }
	    return new String(chars).intern();
	}

	private static final String[] stringTable = {
		decode(""), // 0
		decode(""), // 1
        decode(""), // 2
         };
}
