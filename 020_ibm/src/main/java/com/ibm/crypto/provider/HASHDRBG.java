/*
 * Implements a hash-based deterministic random bit generator behind the SecureRandomSpi interface.
 * A digest repeatedly hashes an internal value V, and a second value C is mixed back into V after
 * every request. The first engineNextBytes or engineSetSeed call runs init, which fixes the
 * digest, seed length and strength, then instantiate derives V and C from entropy plus an optional
 * nonce. Later requests go through generate, and reseed replaces V and C from fresh entropy in the
 * shared entropy buffer. Masked string constants supply the provider name, algorithm names and
 * error messages.
 */
package com.ibm.crypto.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandomSpi;

public class HASHDRBG extends SecureRandomSpi implements IHashDrbg {

	private static final long serialVersionUID = 2596920209735836086L;

	public static final int MIN_STRENGTH = 112;
	public static final int MAX_STRENGTH = 256;

	/** This is the maximal strength possible with SHA-1. */
	public static final int SHA1_MAX_STRENGTH = 128;

	/** This is the maximal strength possible with SHA-224. */
	public static final int SHA224_MAX_STRENGTH = 192;

	/**
	 * Seed lengths in bits: 440 for digests of up to 32 bytes and 888 for longer ones, matching
	 * the seedlen that init chooses.
	 */
	public static final int MIN_SEED_LENGTH = 55 << 3;
	public static final int MAX_SEED_LENGTH = 111 << 3;

	/** Maximum number of requests (2^48) before a reseed is forced. */
	private static final long MAX_UNTIL_RESEED = 0x1000000000000L;

	/** The digest algorithm used by this DRBG. */
	protected String hashAlgName;
	protected int security_strength = 0; // requested security strength in bits
	/**
	 * Strength in bytes (strength >> 3), which is the number of entropy bytes that instantiate and
	 * reseed take from the buffer.
	 */
	protected int ss_bytes = 0;
	/**
	 * Byte width (55 or 111) passed to ByteAdder when V is combined with other values.
	 */
	protected int seed_byte_count;
	protected ByteBuffer entropy; // entropy_input
	protected MessageDigest hash;
	private int seedlen;
	/**
	 * Digest output size in bits; for example, a 32-byte digest gives 256.
	 */
	private int outlenbits;

	protected byte[] V; // internal state value
	protected byte[] C; // constant derived from V
	/**
	 * Stays 0 until instantiate sets it to 1, and each generate call increments it; engineSetSeed
	 * tests it to choose between instantiate and reseed.
	 */
	protected long reseed_counter = 0;
	protected java.security.SecureRandom sr;
	protected boolean resistant;
	protected boolean initDone; // initialization has completed
	private static final int MIN_SEED_BYTES = 55;
	private static final int MAX_SEED_BYTES = 111;

	public static final String DEFAULT_DIGEST_ALG;
	public static final int DEFAULT_STRENGTH = 256;

	private static final String[] STRINGS;

	static {
		DEFAULT_DIGEST_ALG = decode("");
		String[] strings = new String[15];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		strings[6] = decode("");
		strings[7] = decode("");
		strings[8] = decode("");
		strings[9] = decode("");
		strings[10] = decode("");
		strings[11] = decode("");
		strings[12] = decode("");
		strings[13] = decode("");
		strings[14] = decode("");
		STRINGS = strings;
	}

	/** Reverses the XOR masking applied to the stored string constants. */
	private static String decode(String encoded) {
		// XORs each char with a mask that repeats every five positions, so applying the same masks
		// again restores the text; the result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 46;
					break;
				default:
					mask = 94;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public HASHDRBG() {
	}

	/**
	 * Rejects strengths outside 112 to 256 bits and wraps any digest lookup failure as
	 * IllegalArgumentException; initDone stays false, so the first use still runs init.
	 */
	protected HASHDRBG(String algorithm, int strength) {
		this.security_strength = strength;
		if (strength < 112)
			throw new IllegalArgumentException(STRINGS[11]);
		if (strength > 256)
			throw new IllegalArgumentException(STRINGS[12]);

		this.hashAlgName = algorithm;
		try {
			this.hash = MessageDigest.getInstance(algorithm, STRINGS[4]);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	protected byte[] engineGenerateSeed(int numBytes) {
		// Seed bytes come from this generator's own output, so they add no fresh entropy.
		byte[] newB = new byte[numBytes];
		engineNextBytes(newB);
		return newB;
	}

	@Override
	protected void engineNextBytes(byte[] bytes) {
		if (!initDone) {
			if (hashAlgName == null)
				hashAlgName = DEFAULT_DIGEST_ALG;

			if (security_strength >= 0)
				security_strength = 256;

			this.engineSetSeed(null);
		}

		// Requests carry no prediction resistance and no additional input, and a length mismatch
		// is reported as IllegalStateException.
		byte[] elements = this.generate(bytes.length, false, null);
		if (elements.length == bytes.length)
			System.arraycopy(elements, 0, bytes, 0, elements.length);
		else
			throw new IllegalStateException(STRINGS[1]);
	}

	@Override
	protected void engineSetSeed(byte[] seed) {

		// On the first entry, even when the seed is null, the supporting work fields are initialized.
		if (seed == null)
			seed = generateEntropy(this.ss_bytes);

		if (!initDone) {
			if (hashAlgName == null)
				this.init(DEFAULT_DIGEST_ALG, 256, ByteBuffer.wrap(seed), false);
			else
				this.init(hashAlgName, this.security_strength, ByteBuffer.wrap(seed), false);

			// This check follows init because ss_bytes is unknown before init runs.
			if (seed.length < ss_bytes)
				throw new IllegalArgumentException(STRINGS[14] + ss_bytes + STRINGS[13]);
		} else
			this.entropy = ByteBuffer.wrap(seed, 0, ss_bytes);

		if (this.reseed_counter < 1) {
			byte[] nonce = new byte[0];
			// Bytes past ss_bytes become the nonce; for the 256-byte example, bytes 32 to 255 form
			// a 224-byte nonce.
			if (seed.length > this.ss_bytes) {
				nonce = new byte[seed.length - this.ss_bytes];
				System.arraycopy(seed, this.ss_bytes, nonce, 0, seed.length - this.ss_bytes);
			}
			this.instantiate(nonce, null);
		} else
			this.reseed(null);
	}

	@Override
	public int init(String algName, int strength, ByteBuffer entropy_input, boolean pr) throws IllegalArgumentException {
		// The name must start with the expected prefix and, if a name was already set, must match
		// it ignoring case.
		if (algName == null || !algName.startsWith(STRINGS[9]))
			throw new IllegalArgumentException(STRINGS[10]);
		if (hashAlgName != null && !hashAlgName.equalsIgnoreCase(algName))
			throw new IllegalStateException(STRINGS[8]);
		try {
			this.hash = MessageDigest.getInstance(algName, STRINGS[4]);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		byte[] digest = this.hash.digest(); // a digest is made, even with no data, to verify that the digest length is known
		this.seed_byte_count = 55;
		this.seedlen = 55 << 3;
		// Digests shorter than 20 bytes are rejected.
		if (digest == null || digest.length < 20)
			throw new IllegalArgumentException(STRINGS[7]);

		this.outlenbits = digest.length << 3;
		// the strength must be a multiple of 8.
		this.ss_bytes = strength >> 3;
		if ((this.ss_bytes << 3) != strength)
			throw new IllegalArgumentException(STRINGS[6]);

		if (strength <= 112)
			strength = 112;
		else if (digest.length == 20) {
			if (strength > 128)
				throw new IllegalArgumentException(STRINGS[7]);
			this.security_strength = 128;
		} else if (digest.length == 28) {
			if (strength > 192)
				throw new IllegalArgumentException(STRINGS[7]);
			if (strength > 112 && strength <= 128)
				this.security_strength = 128;
			else if (strength > 128 && strength <= 192)
				this.security_strength = 192;
		} else {
			// Digests longer than 32 bytes, such as a 64-byte one, switch to 111-byte (888-bit)
			// seeds.
			if (digest.length > 32) {
				this.seed_byte_count = 111;
				this.seedlen = 111 << 3;
			}
			if (strength > 256)
				throw new IllegalArgumentException(STRINGS[7]);
			if (strength > 112 && strength <= 128)
				this.security_strength = 128;
			else if (strength > 128 && strength <= 192)
				this.security_strength = 192;
			else if (strength > 192 && strength <= 256)
				this.security_strength = 256;
		}

		// The buffer is kept by reference, and instantiate and reseed consume bytes from its
		// current position.
		this.entropy = entropy_input;
		this.resistant = pr;
		this.initDone = true;
		return this.security_strength;
	}

	@Override
	public void instantiate(byte[] nonce, byte[] personSalt) {
		int pLen = 0;
		int nLen = 0;
		if (personSalt != null)
			pLen = personSalt.length;
		if (nonce != null)
			nLen = nonce.length;

		byte[] elements = null;
		// use the supplied entropy when available, else generate it locally.
		if (this.entropy == null || this.entropy.remaining() == 0)
			elements = this.generateEntropy(0);
		else {
			elements = new byte[this.ss_bytes]; // extract only ss_bytes of the supplied entropy.
			try {
				this.entropy.get(elements);
			} catch (Exception e) {
				throw new IllegalStateException(STRINGS[3], e);
			}
		}


		// The seed material is entropy, then nonce, then personalization string.
		byte[] seed = new byte[elements.length + nLen + pLen];
		System.arraycopy(elements, 0, seed, 0, elements.length);
		if (nLen > 0)
			System.arraycopy(nonce, 0, seed, elements.length, nonce.length);
		if (pLen != 0)
			System.arraycopy(personSalt, 0, seed, elements.length + nLen, pLen);
		// With a 32-byte digest, V and C are each 55 bytes; C is derived from a 0x00 byte followed
		// by V.
		this.V = hashDerivation(this.hash, this.outlenbits, seed, this.seedlen);
		byte[] seed2 = new byte[this.V.length + 1];
		seed2[0] = (byte) 0x00;
		System.arraycopy(this.V, 0, seed2, 1, this.V.length);
		this.C = hashDerivation(this.hash, this.outlenbits, seed2, this.seedlen);
		this.reseed_counter = 1;
		return;
	}

	@Override
	public byte[] generate(int byteCount, boolean use_personalization, byte[] aciipm) {
		int bitCount = byteCount << 3;
		// Prediction resistance is allowed only when init was called with pr true.
		if (use_personalization && !this.resistant)
			throw new IllegalArgumentException(STRINGS[0]);

		byte[] reseed_seed = null;
		// reseed when the counter is exhausted or prediction resistance is requested
		if (reseed_counter >= MAX_UNTIL_RESEED || use_personalization) {
			this.reseed(aciipm);
			// reseed already folds the additional input into V, so it is cleared here to avoid
			// mixing it in a second time.
			aciipm = null;
		}
		if (aciipm != null) {
			reseed_seed = null;
			// The additional input is folded into V as Hash(0x02 || V || input).
			this.hash.update((byte) 0x02);
			this.hash.update(this.V);
			reseed_seed = this.hash.digest(aciipm);

			// update the V.
			this.V = ByteAdder.add(this.seed_byte_count, this.V, reseed_seed);
		}

		// Example: 100 bytes from a 32-byte digest gives 800 bits / 256, which is 4 blocks (128
		// bytes), truncated to 100 below.
		int blockCount = blocksNeeded(bitCount, (int) this.outlenbits);
		// Working on a copy keeps V unchanged while the block counter is added to data.
		byte[] data = this.V.clone();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		for (int i = 1; i <= blockCount; i++) {
			try {
				result.write(this.hash.digest(data));
			} catch (IOException e) {
				throw new RuntimeException(e); // should never occur
			}
			data = ByteAdder.add(this.seed_byte_count, data, this.intBytes(1));
		}
		byte[] results = result.toByteArray();
		if (results.length > byteCount) {
			byte[] userSize = new byte[byteCount];
			System.arraycopy(results, 0, userSize, 0, byteCount);
			results = userSize; // results now contains only what the user asked for.
		}

		byte[] h = null;
		// After output, V becomes V + Hash(0x03 || V) + C + reseed_counter, so the next request
		// starts from a different state.
		this.hash.update((byte) 3);
		h = this.hash.digest(this.V);
		this.V = ByteAdder.add(this.seed_byte_count, this.V, h, this.C, intBytes((int) this.reseed_counter));
		this.reseed_counter++;
		return results;
	}

	@Override
	public void reseed(byte[] aciipm) {
		int aciipm_len = 0;
		if (aciipm != null)
			aciipm_len = aciipm.length;
		byte[] output = new byte[this.ss_bytes]; // extract only ss_bytes of the supplied entropy.
		try {
			// If fewer than ss_bytes remain, ByteBuffer.get throws BufferUnderflowException, which
			// is wrapped as IllegalStateException.
			this.entropy.get(output);
		} catch (Exception e) {
			throw new IllegalStateException(STRINGS[3], e);
		}

		// Layout is 0x01, then V, then new entropy, then optional additional input.
		byte[] hh = new byte[1 + this.V.length + output.length + aciipm_len];
		hh[0] = (byte) 0x01;
		int index = 1;
		System.arraycopy(this.V, 0, hh, index, this.V.length);
		index += this.V.length;
		System.arraycopy(output, 0, hh, index, output.length);
		index += output.length;
		if (aciipm_len != 0)
			System.arraycopy(aciipm, 0, hh, index, aciipm_len);

		this.V = hashDerivation(this.hash, this.outlenbits, hh, this.seedlen);

		byte[] hh2 = new byte[this.V.length + 1];
		hh2[0] = (byte) 0x00;
		System.arraycopy(this.V, 0, hh2, 1, this.V.length);
		this.C = hashDerivation(this.hash, this.outlenbits, hh2, this.seedlen);
		this.reseed_counter = 1;
	}

	/** Hash derivation function (Hash_df) of NIST SP 800-90A. */
	private byte[] hashDerivation(MessageDigest hash, int hash_len, byte[] input_string, int token_len) {
		byte[] result = null;

		// n = ceiling ( no_of_bits_to_return / outlen )
		int n = this.blocksNeeded(token_len, hash_len);

		ByteArrayOutputStream tempData = new ByteArrayOutputStream((token_len + 7) >> 3);

		for (int counter = 1; counter <= n; counter++) {
			// W = W || Hash( counter || no_of_bits_to_return || input_string )
			hash.update((byte) counter);
			hash.update(intBytes(token_len));
			try {
				tempData.write(hash.digest(input_string));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// truncate to the requested number of bytes.
		byte[] tempOut = tempData.toByteArray(); // W.
		if (tempOut.length > ((token_len + 7) >> 3)) {
			result = tempOut;
			tempOut = new byte[(token_len + 7) >> 3];
			System.arraycopy(result, 0, tempOut, 0, tempOut.length);
		}
		result = tempOut;
		return result;
	}

	/** Writes number in big-endian order to dest starting at dec. */
	private static final void putInt(int number, byte[] dest, int dec) {
		dest[dec] = (byte) (number >>> 24);
		dest[1 + dec] = (byte) (number >>> 16);
		dest[2 + dec] = (byte) (number >>> 8);
		dest[3 + dec] = (byte) number;
	}

	/** converts an integer into its big-endian 4-byte encoding */
	private static final byte[] intBytes(int i) {
		byte[] d = new byte[4];
		putInt(i, d, 0);
		return d;
	}

	/** Return is the blockCount, or the minimum number of blocks needed to hold inputBitCount of data. Will always return a non-negative value */
	private int blocksNeeded(int inputBitCount, int seedBitLength) {
		if (seedBitLength <= 0)
			throw new IllegalArgumentException(STRINGS[2]);

		// A negative count is made positive, so the result is never negative.
		if (inputBitCount < 0)
			inputBitCount = -inputBitCount;

		// Rounds up; for example, 440 / 256 is 1 with a remainder, so 2 blocks.
		int numBlocks = inputBitCount / seedBitLength;
		if (numBlocks * seedBitLength != inputBitCount)
			numBlocks++;

		return numBlocks;
	}

	/** Generates seed bytes from a lazily created SecureRandom; 256 bytes are produced when length is not positive. */
	private byte[] generateEntropy(int length) {
		if (length <= 0)
			length = 256;
		// The SecureRandom is created once from the same provider and reused for later calls.
		if (this.sr == null)
			try {
				this.sr = java.security.SecureRandom.getInstance(STRINGS[5], STRINGS[4]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		return this.sr.generateSeed(length);
	}
}
