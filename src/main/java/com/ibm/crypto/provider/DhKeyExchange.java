package com.ibm.crypto.provider;

import com.ibm.misc.Debug;

import java.math.BigInteger;

/**
 * Computes a Diffie-Hellman public value and encrypts messages with the
 * resulting shared value.
 */
class DhKeyExchange {

	// Misc. private data
    private static Debug debug;
    private static String debugName;
    private BigInteger workValue;
	private java.security.SecureRandom random = null;
	private boolean debugOn = false;

	// Key Parameters
	private BigInteger peerKey;
	private BigInteger prime;
	private BigInteger generator;
	private BigInteger privateExponent;
	private BigInteger publicValueA;
	private int keySize = 0;
	private BigInteger messageValue;

  // Decodes the message strings, then sets up tracing.
  private static final String[] strings;
  static {
    String[] strings1 = new String[14];
    for (int stringIdx = 0; stringIdx < strings1.length; ++stringIdx) {
      strings1[stringIdx] = decode(prepare(""));
    }
    strings = strings1;
    debug = Debug.getInstance(decode(prepare("")));
    debugName = decode(prepare(""));
  }

	/**
	 * Creates a DhKeyExchange object
	 * 
	 * @param peerKey
	 *            the public key of the other party calculated by its <i>A</i>
	 *            value
	 * @param prime
	 *            the <i>primeNumber</i> value to be used in the key exchange
	 * @param generator
	 *            the <i>baseNumber</i> value to be used in the key exchange
	 * @param keySize
	 *            size of the key
	 * @param random
	 *            SecureRandom object which can be called to generate seed
	 *            values
	 */
	public DhKeyExchange(BigInteger peerKey, BigInteger prime,
                       BigInteger generator, int keySize, java.security.SecureRandom random) {
		if (debug != null && debugOn) {
      Object[] args = {peerKey, prime, generator, keySize, random};
			debug.entry(16384L,
          debugName, strings[13], args);
		}

		this.peerKey = peerKey;
		this.prime = prime;
		this.generator = generator;
		this.keySize = keySize;
		this.random = random;

		if (debug != null && debugOn) {
			debug.exit(16384L,
          debugName, strings[13]);
		}
	}

	/**
	 * Calculates the value of the algorithm's specific <i>A</i> value from the
	 * given parameters
	 * 
	 * @return the value of <i>A</i>
	 */
	public byte[] calculateA() {
		if (debug != null && debugOn) {
			debug.entry(16384L,
          debugName, strings[0]);
		}
		// step 1
		generatePrivateExponent();

		if (debug != null && debugOn) {
			debug.text(16384L, debugName,
          strings[0], strings[1]);
		}

		// step 2
		publicValueA = generator.modPow(privateExponent, prime);

		byte[] value = CryptoUtil.toUnsignedByteArray(publicValueA);
		if (debug != null && debugOn) {
			debug.exit(16384L,
          debugName, strings[0], value);
		}
		return value;
	}

	/**
	 * Generates a private exponent for the key exchange
	 *  
	 */
	private void generatePrivateExponent() {
		if (debug != null && debugOn) {
			debug.entry(16384L,
          debugName, strings[4]);
			debug.text(16384L, debugName,
          strings[4], strings[3]);
		}
		// Need to generate a private exponent here.
		try {
			if (random == null)
				random = java.security.SecureRandom.getInstance(strings[6], strings[5]);
		} catch (Exception e) {
			if (debug != null && debugOn) {
				debug.exit(16384L,
            debugName, strings[4]);
				debug.exception(16384L,
            debugName, strings[4], e);
			}
		}
		byte[] exponent = new byte[keySize];
		random.nextBytes(exponent);
		this.privateExponent = CryptoUtil.toBigInteger(exponent);
		this.privateExponent = this.privateExponent.abs();

		final BigInteger primeLessOne = prime.subtract(BigInteger.ONE);
		while (privateExponent.compareTo(primeLessOne) != -1
				|| privateExponent.gcd(primeLessOne).compareTo(BigInteger.ONE) != 0) {
			if (debug != null && debugOn) {
				debug.text(16384L, debugName,
            strings[4], strings[2]);
			}
			random.nextBytes(exponent);
			this.privateExponent = CryptoUtil.toBigInteger(exponent);
			this.privateExponent = this.privateExponent.abs();
		}
		if (debug != null && debugOn) {
			debug.exit(16384L,
          debugName, strings[4]);
		}
	}

	/**
	 * Encrypts the given message using the parameters set by the constructor.
	 * 
	 * @param msg
	 *            the message to be encrypted
	 * @return an array of bytes which is the encrypted version of <i>msg</i>
	 */
	public byte[] encrypt(byte[] msg) {
		if (debug != null && debugOn) {
      Object[] args = {msg};
			debug.entry(16384L,
          debugName, strings[7], args);
		}

		if (debug != null && debugOn) {
			debug.text(16384L, debugName,
          strings[7], strings[9]);
			debug.text(16384L, debugName,
          strings[7], strings[11]);
		}
		this.messageValue = CryptoUtil.toBigInteger(msg);

		this.workValue = peerKey.modPow(this.privateExponent, this.prime);
		this.workValue = workValue.multiply(this.messageValue);
		this.workValue = this.workValue.mod(prime);
		byte[] msgOut = CryptoUtil.toUnsignedByteArray(this.workValue);
		if (msg.length == msgOut.length + 1) {
			if (debug != null && debugOn) {
				debug.text(16384L, debugName,
            strings[7], strings[8]);
				debug.exit(16384L,
            debugName, strings[10]);
			}
			return CryptoUtil.concatenate(new byte[] { 0 }, msgOut);
		}
		if (debug != null && debugOn) {
			debug.exit(16384L,
          debugName, strings[12]);
		}
		return msgOut;

	}

  private static char[] prepare(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 49;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; ++i) {
      int decodeMask;
      switch (i % 5) {
        case 0: decodeMask = 7;  break;
        case 1: decodeMask = 65; break;
        case 2: decodeMask = 10; break;
        case 3: decodeMask = 104; break;
        default: decodeMask = 49; break;
      }
      chars[i] = (char)(chars[i] ^ decodeMask);
    }
    return new String(chars).intern();
  }

}
