package com.ibm.crypto.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;

/** <B>
AES block cipher.
Key expansion and block operations are done in hardware when available,
otherwise by a table-driven software implementation.
</B>
*/
class AESCrypt2 extends SymmetricCipher implements CipherHardwareSupport
{	
    static boolean tracing = IBMJCE.isAESNITracingOn();
    static int traceCount = 0;
  // Encryption round keys in the first half, decryption round keys in the second half.
  private int[] roundKeys = null;
  byte[] keyBytes = null;

  /** <B>
  Returns the AES block size, 16 bytes.
  </B>
  */
	@Override
	   int getBlockSize() {
	    	return 16;

    }

	@Override
	void setKey(Key key) throws InvalidKeyException  {
		byte []keyval;  
    	if (key == null)
    		throw new InvalidKeyException(strings[0]);
    	else if (!key.getAlgorithm().equalsIgnoreCase(strings[5])) 
    		throw new InvalidKeyException(strings[1]);
    	else if (!key.getFormat().equalsIgnoreCase(strings[7])) 
    		throw new InvalidKeyException(strings[6]);
    	else if  ( (keyval = key.getEncoded()) == null ) 
    		throw new InvalidKeyException(strings[4]);
    	else if (!isValidKeySize(keyval.length)) 
    		throw new InvalidKeyException(strings[3] 
    		                                      	+ keyval.length 
    		                                      	+ strings[2]);
        else {   
    		keyBytes = new byte[keyval.length];
    		System.arraycopy(keyval, 0, keyBytes, 0, keyval.length);
        	}
    	}

	@Override
	void setKeyWithSpec( Key key, AlgorithmParameterSpec ps)  
			throws InvalidKeyException {
		setKey(key);
    	return;
	}

   /** <B>
   Cipher a block.
   
   @param plain    byte array for input (plaintext)
   @param off      offset for input
   @param len      length of plaintext block, should be 16
   @param cipher   byte array for output (ciphertext)
   @param coff     offset for output
   </B>*/
   @Override
   void encrypt(
		   byte[] plain, 
		   int  off, 
		   int  len, 
		   byte[] cipher, 
		   int  coff) 
	throws IllegalBlockSizeException {
       if (len != 16) {
    	   throw new IllegalBlockSizeException(strings[8]+len);
          }
       cryptBlocks(true, plain, off, len, cipher, coff);
   }

   /** <B>
   Uncipher a block.
   @param cipher   byte array for input (ciphertext)
   @param off      offset for input
   @param len      length of ciphertext block, must be 16
   @param plain    byte array for output (plaintext)
   @param poff     offset for output
   </B>*/
   @Override
   void decrypt(
		   byte[] cipher, 
		   int  off, 
		   int  len, 
		   byte[] plain, 
		   int  poff) 
	throws IllegalBlockSizeException {
	   if (len != 16) {
		  throw new IllegalBlockSizeException(strings[8]+len);
	   }
       cryptBlocks(false, cipher, off, len, plain, poff);
   }

  /**
   * Expands keyBytes (16, 24 or 32 bytes) into the round keys: the encryption
   * round keys first, followed by the decryption round keys.
   */
  protected void expandKey() {
    int i;
    int t;
    int nk;
    nk = (keyBytes.length) >> 2;
    int nr;

    switch (nk) {
      case 4:
        nr = 10;
        break;

      case 6:
        nr = 12;
        break;

      default: // 8:
        nr = 14;
    }
    // Each direction has Nb * (Nr + 1) 4-byte words.
    int nb = 4;
    int roundKeyLength = (nr + 1) * nb;

    roundKeys = new int[2 * roundKeyLength];
    
    if(!JCEToJITForAES.expandAESKeyInHardware(keyBytes, roundKeys, nr)) {
    	if(tracing) {
    		System.out.println(strings[9]);
    		traceCount++;
    		if(traceCount > 100) {tracing = false;}
    		}
      	/* The first nk words are the cipher key itself. */
      	for (i = 0; i < nk; ++i) roundKeys[i] = loadWord(keyBytes, i << 2);
      	    for (t = roundKeys[i - 1], i = nk; i < roundKeyLength; ++i) {
      	      if ((i % nk) == 0) {
      	        t = (sbox[((t >>> 16) & 0xFF)] << 24) ^ (sbox[((t >>> 8) & 0xFF)] << 16) ^ (sbox[(t & 0xFF)] << 8) ^ (sbox[(t >>> 24)]) ^ ((int) rcon[((i - nk) / nk)] << 24);
      	      }
      	      else if (nk > 6 && ((i % nk) == 4)) {
      	        t = (sbox[(t >>> 24)] << 24) ^ (sbox[(t >>> 16) & 0xFF] << 16) ^ (sbox[(t >>> 8) & 0xFF] << 8) ^ (sbox[(t & 0xFF)]);
      	      }

      	      t ^= roundKeys[i - nk];
      	      roundKeys[i] = t;
      	    }

    /* Decryption keys: the encryption keys in reverse word order, with
     * InvMixColumns applied to all but the first and the last round.
     */
  	int j = 0;
  	while (--i >= 0) {
    	      t = roundKeys[i];
    	      roundKeys[roundKeyLength + j] = (j >= nb && i >= nb)
    	    		  ? T[4][sbox[(t >>> 24)]] 
			               ^ T[5][sbox[(t >>> 16) & 0xFF]] 
			               ^ T[6][sbox[(t >>> 8) & 0xFF]] 
			               ^ T[7][sbox[ t & 0xFF]]
			          : t;
    	      j++;
    	  	}
  	    }
    else if(tracing) {
   		System.out.println(strings[10]);
   		traceCount++;
   		if(traceCount > 100) {tracing = false;}
   	}
  }

  /**
   * Encrypts or decrypts the blocks of 'in' starting at 'off' into 'out' at 'outOff'.
   * Decryption processes the words of each block in reverse order, matching the
   * reversed decryption round keys.
   */
  private void cryptBlocks(boolean encrypt, byte[] in, int off, int bytesLeft, byte[] out,
      int outOff) {
    int len = bytesLeft;
    int blockSize = 16;
    int rKeysLen = roundKeys.length;

		if(!tryHardwareCrypt(encrypt, in, off, bytesLeft, out, outOff, roundKeys, ((roundKeys.length/2)/4 - 1))) {
		  	int TTTT0[];
		  	int TTTT1[];
		  	int TTTT2[];
		  	int TTTT3[];
			int firstKey;
			int keysLeft;
			int[] finalBox;
		    int incr;
		    int incr2;
		    int incr3;
			if (encrypt) {  // if encryption
				TTTT0 = T[0];
		TTTT1 = T[1];
		TTTT2 = T[2];
		TTTT3 = T[3];
		firstKey = 0; // first part of the roundKeys
		keysLeft = (rKeysLen/2 - blockSize / 4); // last round key of the encryption keys
		finalBox = sbox;
		incr = 4;
		incr2 = 8;
		incr3 = 12;
	} else {
		TTTT0 = T[4];
		TTTT1 = T[5];
		TTTT2 = T[6];
		TTTT3 = T[7];
		firstKey = (rKeysLen/2); // halfway point for roundKeys
		keysLeft = (rKeysLen - blockSize / 4); // last round key of the decryption keys
		finalBox = invSbox;
		off += blockSize - 4;
		outOff += blockSize - 4;
		incr = -4;
		incr2 = -8;
		incr3 = -12;
	}
	int chainEnd = len + off;
    
	while (off < chainEnd) {
      	int i0;
      	int i1;
      	int i2;
      	int i3;
       	i0 = loadWord(in, off);
       	i1 = loadWord(in, off + incr);
       	i2 = loadWord(in, off + incr2);
       	i3 = loadWord(in, off + incr3);
		off += blockSize;

		int iSequence = firstKey;
		while (true) {
			int t0 = i0 ^ roundKeys[iSequence];
			int t1 = i1 ^ roundKeys[iSequence + 1];
			int t2 = i2 ^ roundKeys[iSequence + 2];
			iSequence += 4;
			int t3 = i3 ^ roundKeys[iSequence - 1];
			if (iSequence == keysLeft) {
				// last round: S-box only, then the final round key
				int o0 = (finalBox[(t0 >>> 24)] << 24)
						^ (finalBox[(t1 >>> 16) & 0xFF] << 16)
						^ (finalBox[(t2 >>> 8) & 0xFF] << 8)
						^ finalBox[(t3 & 0xFF)] ^ roundKeys[iSequence];
				int o1 = (finalBox[(t1 >>> 24)] << 24)
						^ (finalBox[(t2 >>> 16) & 0xFF] << 16)
						^ (finalBox[(t3 >>> 8) & 0xFF] << 8)
						^ finalBox[(t0 & 0xFF)] ^ roundKeys[iSequence + 1];
				int o2 = (finalBox[(t2 >>> 24)] << 24)
						^ (finalBox[(t3 >>> 16) & 0xFF] << 16)
						^ (finalBox[(t0 >>> 8) & 0xFF] << 8)
						^ finalBox[(t1 & 0xFF)] ^ roundKeys[iSequence + 2];
				int o3 = (finalBox[(t3 >>> 24)] << 24)
						^ (finalBox[(t0 >>> 16) & 0xFF] << 16)
						^ (finalBox[(t1 >>> 8) & 0xFF] << 8)
						^ finalBox[(t2 & 0xFF)] ^ roundKeys[iSequence + 3];
				if (out != null) {
					storeWord(o0, out, outOff );
					storeWord(o1, out, outOff + incr);
					storeWord(o2, out, outOff + incr2);
					storeWord(o3, out, outOff + incr3);
					outOff += blockSize; // update the outputs
				}
				break;
			}
	        i0 = TTTT0[(t0 >>> 24)]
	               ^ TTTT1[(t1 >>> 16) & 0xFF]
	               ^ TTTT2[(t2 >>> 8) & 0xFF]
	               ^ TTTT3[(t3 & 0xFF)];
	        i1 = TTTT0[(t1 >>> 24)]
	               ^ TTTT1[(t2 >>> 16) & 0xFF]
	               ^ TTTT2[(t3 >>> 8) & 0xFF]
	               ^ TTTT3[(t0 & 0xFF)];
	        i2 = TTTT0[(t2 >>> 24)]
	               ^ TTTT1[(t3 >>> 16) & 0xFF]
	               ^ TTTT2[(t0 >>> 8) & 0xFF]
	               ^ TTTT3[(t1 & 0xFF)];
	        i3 = TTTT0[(t3 >>> 24)]
	               ^ TTTT1[(t0 >>> 16) & 0xFF]
	               ^ TTTT2[(t1 >>> 8) & 0xFF]
	               ^ TTTT3[(t2 & 0xFF)];
		}
		}
	}
   }
/**
 * This routine loads a 32-bit big endian word and returns it
 */
    
  private int loadWord(byte[] in, int off) {
    int r1 = in[off] << 24;
    int r2 = (in[off + 1] & 0xFF) << 16;
    int r4 = (in[off + 2] & 0xFF) << 8;
    int r5 = in[off + 3] & 0xFF;
    int r = r1 | r2 | r4 | r5;

    return r;
  }

  /**
   * This routine stores a 32-bit big endian word
   * 
   * @param v    the word
   * @param b    destination
   * @param off  offset in the destination
   */
  static void storeWord(int v, byte[] b, int off) {

    b[off] = (byte) (v >>> 24);
    b[off + 1] = (byte) (v >>> 16);
    b[off + 2] = (byte) (v >>> 8);
    b[off + 3] = (byte) v;

    

  }

	/** <B> 
	   Helper method to validate key lengths. 
	   */
	static final boolean isValidKeySize(int keyLen) 
  	{
        for (int i = 0; i < AES_KEYSIZES.length; i++) 
            if (keyLen == AES_KEYSIZES[i]) return true;
        return false;
    }

	    private static boolean tryHardwareCrypt(boolean encrypt, byte[] in, int inOff, int inLen, byte[] out, int outOff,
	  	  int[] roundKeys, int roundCount) {
	    	
	   	  if(!JCEToJITForAES.doAESinHardware( encrypt, in, inOff, inLen, out, outOff, roundKeys, roundCount)){
	  	        if(tracing) {
	  	      	  System.out.println(strings[11]);
		  	      	traceCount++;
		  	      	if(traceCount > 100) {tracing = false;}
		  	      	}
	  	  	return false;
	  	  } else {
	  	    	  if(tracing) {
	  	    	  	System.out.println(strings[12]);
		  	      	traceCount++;
		  	      	if(traceCount > 100) {tracing = false;}
	  	    	  }
	  	    	  return true;}
	      }

  /* S-box */
  private static final int[] sbox = new int[256];

  /* Inverse S-box */
  private static final int[] invSbox = new int[256];

  /* Pre-computed round tables: 0-3 for encryption, 4-7 for decryption */
  private static final int[][] T = new int[12][256];

  /* Round constants for key expansion */
  private static final byte[] rcon = new byte[30];
  
      
  static {
    int i, j;
    int p, q;
    int[] pow = new int[256];
    int[] log = new int[256];
    /* Powers and logarithms in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1 */
    pow[0] = 1;
    p = 1;
    for (i = 1; i < 256; i++) {
      p = p ^ (p << 1);
      if (p >= 256) p = p ^ 0x11b;
      pow[i] = p;
      log[p] = i;
    }
    log[1] = 0;
    /* S-box: multiplicative inverse followed by the affine transformation */
    for (i = 0; i < 256; i++) {
      int inverse = i <= 1 ? i : pow[255 - log[i]];
      int row = 0xF8;
      int bit = 128;
      q = 99;
      for (j = 0; j < 8; j++) {
        for (int m = row & inverse; m > 0; m >>>= 1) {
          q ^= (m & 1) * bit;
        }
        /* rotate the matrix row right by one bit */
        row = (row >>> 1) | ((row & 1) << 7);
        bit >>>= 1;
      }
      sbox[i] = q;
      invSbox[q] = i;
    }
    /* Round tables: T[0..3] combine the S-box with MixColumns (02 01 01 03),
     * T[4..7] the inverse S-box with InvMixColumns (0E 09 0D 0B);
     * each table is the previous one rotated by one byte.
     */
    int s = 0;
    int coeffs = 0;
    int logS = 0;
    for (i = 0; i < 256; i++) {
      for (j = 0; j < 8; j++) {
        if (j % 4 == 0) {
          if (j == 0) {
            s = sbox[i];
            coeffs = 0x02010103;
          } else {
            s = invSbox[i];
            coeffs = 0x0E090D0B;
          }
          logS = log[s];
        }
        T[j][i] = s == 0 ? 0
            : pow[(logS + log[coeffs >>> 24]) % 255] << 24
            | pow[(logS + log[(coeffs >>> 16) & 0xFF]) % 255] << 16
            | pow[(logS + log[(coeffs >>> 8) & 0xFF]) % 255] << 8
            | pow[(logS + log[coeffs & 0xFF]) % 255];
        coeffs = (coeffs >>> 8) | (coeffs << 24);
      }
    }

    /* Round constants: successive powers of x */
    rcon[0] = 1;
    p = 1;
    j = 1;
    while (j < 30) {
      rcon[j++] = (byte) ((p <<= 1) >= 256 ? (p ^= 0x11b) : p);
    }
  }

	private static final String[] strings = { 
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
	};

	/* Strings are stored XOR-masked */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 107;
					break;
				default:
					mask = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
