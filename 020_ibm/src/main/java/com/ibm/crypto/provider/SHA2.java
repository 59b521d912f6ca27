/*
 * Computes a 32-byte digest over 64-byte blocks of 32-bit words. engineUpdate collects input in a
 * 64-byte buffer and passes each full block to transform, which compresses it into eight chaining
 * values kept at the end of the words array. engineDigest passes the partial buffer to transform
 * along with an output array. transform then pads, appends the 64-bit bit count, compresses the
 * last one or two blocks and writes the chaining values big-endian, after which the object resets.
 * byteCount, buffer and words are mutable per-instance state, so clone copies the arrays.
 */
package com.ibm.crypto.provider;

import java.security.DigestException;
import java.security.MessageDigestSpi;

public final class SHA2 extends MessageDigestSpi implements Cloneable {
	private static boolean debug;
	private static final int DIGEST_LENGTH = 32;
	private static final int BLOCK_LENGTH = 64;
	private static final int[] K;
	/**
	 * Indices 0..63 hold the per-block message schedule and indices 64..71 (H0_INDEX..H7_INDEX)
	 * hold the chaining values, so one array serves both.
	 */
	private int[] words = new int[H7_INDEX + 1];
	/**
	 * Total bytes passed to transform. Each update-path call adds exactly 64, so at the final call
	 * this value mod 4 equals the tail length mod 4.
	 */
	private long byteCount;
	private static final int H0_INDEX = 64;
	private static final int H1_INDEX = 65;
	private static final int H2_INDEX = 66;
	private static final int H3_INDEX = 67;
	private static final int H4_INDEX = 68;
	private static final int H5_INDEX = 69;
	private static final int H6_INDEX = 70;
	private static final int H7_INDEX = 71;
	private static final int INIT_H0 = 1779033703;
	private static final int INIT_H1 = -1150833019;
	private static final int INIT_H2 = 1013904242;
	private static final int INIT_H3 = -1521486534;
	private static final int INIT_H4 = 1359893119;
	private static final int INIT_H5 = -1694144372;
	private static final int INIT_H6 = 528734635;
	private static final int INIT_H7 = 1541459225;


	private byte[] buffer;
	/**
	 * bufferSpace is 64 minus bufferLength; engineUpdate recomputes it on entry.
	 */
	private int bufferLength;
	private int bufferSpace;
	private static final String[] strings;

	static {
		// Fills slot 0, then slot 1, then slot 2 with the XOR-transformed string, one per pass;
		// the default branch handles the first pass.
		String[] tempStrings = new String[3];
		int index = 0;
		int cipher = -1;
		String decipheredString = "";
		boolean done = false;
		while (!done) {
			char[] c = decipheredString.toCharArray();
			for (int i = 0; i < c.length; i++) {
				c[i] = ((char) (c[i] ^ (i % 5 == 0 ? 68 : i % 5 == 1 ? 124 : i % 5 == 2 ? 123 : i % 5 == 3 ? 21 : 99)));
			}
			String result = new String(c).intern();
			switch (cipher) {
				case 0:
					cipher = 1;
					decipheredString = "";
					tempStrings[index] = result;
					index = 2;
					break;
				case 1:
					tempStrings[index] = result;
					done = true;
					break;
				default:
					cipher = 0;
					decipheredString = "";
					tempStrings[index] = result;
					index = 1;
					break;
			}
		}
		strings = tempStrings;
		debug = false;
		K = new int[]{};
	}

	public SHA2() {
		super();
		this.init();
	}

	private SHA2(SHA2 s) {
		this();
		this.words = (int[]) ((int[]) s.words.clone());
		this.buffer = (byte[]) ((byte[]) s.buffer.clone());
		this.bufferLength = s.bufferLength;
		this.bufferSpace = s.bufferSpace;
	}

	/**
	 * Also runs through engineReset after each digest call, so an instance can be reused after it
	 * produces output.
	 */
	public void init() {
		this.words[H0_INDEX] = INIT_H0;
		this.words[H1_INDEX] = INIT_H1;
		this.words[H2_INDEX] = INIT_H2;
		this.words[H3_INDEX] = INIT_H3;
		this.words[H4_INDEX] = INIT_H4;
		this.words[H5_INDEX] = INIT_H5;
		this.words[H6_INDEX] = INIT_H6;
		this.words[H7_INDEX] = INIT_H7;
		this.byteCount = 0L;
		this.buffer = new byte[BLOCK_LENGTH];
		this.bufferLength = 0;
		this.bufferSpace = BLOCK_LENGTH;
	}

	@Override
	protected void engineReset() {
		this.init();
	}

	@Override
	protected int engineGetDigestLength() {
		return DIGEST_LENGTH;
	}

	@Override
	protected synchronized void engineUpdate(byte input) {
		byte[] temp = new byte[1];
		temp[0] = input;
		this.engineUpdate(temp, 0, 1);
	}

	@Override
	protected synchronized void engineUpdate(byte[] input, int offset, int len) {
		// Each pass either completes the buffer and compresses it, or stores the rest of the
		// input. E.g. with 60 bytes buffered and len 10: 4 bytes complete the block, it is
		// compressed, and the other 6 start a new buffer with bufferLength 6.
		this.bufferSpace = BLOCK_LENGTH - this.bufferLength;

		int i;
		for (i = 0; i < len; ) {
			if (this.bufferSpace <= len - i) {
				System.arraycopy(input, i + offset, this.buffer, this.bufferLength, this.bufferSpace);
				// A null digest marks an intermediate block, so transform saves the chaining
				// values and returns instead of finishing.
				this.transform(this.buffer, 0, this.buffer.length, (byte[]) null, 0);
				i += this.bufferSpace;
				this.bufferLength = 0;
				this.bufferSpace = BLOCK_LENGTH;
			} else {
				System.arraycopy(input, i + offset, this.buffer, this.bufferLength, len - i);
				this.bufferLength += len - i;
				this.bufferSpace = BLOCK_LENGTH - this.bufferLength;
				i = len;
			}
		}
	}

	@Override
	protected byte[] engineDigest() {
		byte[] digest = new byte[DIGEST_LENGTH];
		// Only the bufferLength pending bytes are passed; transform pads them and writes the
		// result into digest.
		this.transform(this.buffer, 0, this.bufferLength, digest, 0);
		this.engineReset();
		return digest;
	}

	@Override
	protected int engineDigest(byte[] buf, int offset, int bufLen) throws DigestException {
		byte[] digest = new byte[DIGEST_LENGTH];
		this.transform(this.buffer, 0, this.bufferLength, digest, 0);
		// Both size checks run after the hash is computed and before anything is copied; if either
		// throws, the state is not reset.
		if (bufLen < DIGEST_LENGTH) {
			throw new DigestException(strings[1]);
		} else if (buf.length - offset < DIGEST_LENGTH) {
			throw new DigestException(strings[0]);
		} else {
			System.arraycopy(digest, 0, buf, offset, DIGEST_LENGTH);
			this.engineReset();
			return DIGEST_LENGTH;
		}
	}

	@Override
	public Object clone() {
		SHA2 result = null;

		try {
			// super.clone copies byteCount and the other scalars; the arrays are then copied so
			// the clone and the original never share them.
			result = (SHA2) super.clone();
			result.words = (int[]) ((int[]) this.words.clone());
			result.buffer = (byte[]) ((byte[]) this.buffer.clone());
			result.bufferLength = this.bufferLength;
			result.bufferSpace = this.bufferSpace;
		} catch (CloneNotSupportedException e) {
			// not reached: the class is Cloneable
		}

		return result;
	}

	private void transform(byte[] input, int offset, int numBytes, byte[] digest, int digestOffset) {
		// lastWordPending is 0 before padding, 1 once the marker word is placed, and -1 once the
		// length words are in the block.
		int numWords = numBytes / 4;
		byte lastWordPending = 0;
		int[] W = (int[]) this.words;
		// chaining values are kept in locals and written back only when no digest is requested
		int h0 = W[H0_INDEX];
		int h1 = W[H1_INDEX];
		int h2 = W[H2_INDEX];
		int h3 = W[H3_INDEX];
		int h4 = W[H4_INDEX];
		int h5 = W[H5_INDEX];
		int h6 = W[H6_INDEX];
		int h7 = W[H7_INDEX];
		int a = h0;
		int b = h1;
		int c = h2;
		int d = h3;
		int e = h4;
		int f = h5;
		int g = h6;
		int h = h7;
		// The count is added first, so on the final call the length words include the tail bytes.
		this.byteCount += (long) numBytes;
		while (true) {
			// With no full block left, the method returns (update path), starts padding, or writes
			// the digest once padding is complete.
			if (numWords < 16) {
				int i;
				if (lastWordPending < 0) {
					writeInt(h0, digest, digestOffset + 0);
					writeInt(h1, digest, digestOffset + 4);
					writeInt(h2, digest, digestOffset + 8);
					writeInt(h3, digest, digestOffset + 12);
					writeInt(h4, digest, digestOffset + 16);
					writeInt(h5, digest, digestOffset + 20);
					writeInt(h6, digest, digestOffset + 24);
					writeInt(h7, digest, digestOffset + 28);
					break;
				}

				i = 0;
				if (lastWordPending == 0) {
					if (digest == null) {
						this.words[H0_INDEX] = h0;
						this.words[H1_INDEX] = h1;
						this.words[H2_INDEX] = h2;
						this.words[H3_INDEX] = h3;
						this.words[H4_INDEX] = h4;
						this.words[H5_INDEX] = h5;
						this.words[H6_INDEX] = h6;
						this.words[H7_INDEX] = h7;
						this.byteCount &= -64L;
						return;
					}

					while (i < numWords) {
						W[i] = readInt(input, offset);
						offset += 4;
						++i;
					}

					// padding: remaining bytes followed by the 0x80 marker bit
					lastWordPending = 1;
					// lastword starts with the 0x80 marker in its top byte. The byteCount % 4 tail
					// bytes are shifted in from the last one backwards, so tail bytes b0 b1 give
					// b0 b1 80 00.
					int lastword = Integer.MIN_VALUE;
					numWords = (int) (this.byteCount % 4L);
					if (numWords != 0) {
						do {
							--numWords;
							lastword = lastword >>> 8 | input[numWords + offset] << 24;
						} while (numWords > 0);
					}

					W[15] = 0;
					W[i++] = lastword;
				}

				// If the marker landed at index 14 or 15, there is no room for the 64-bit length.
				// That block is compressed as it is, and the next pass, with lastWordPending 1 and
				// no words left, builds a block of zeros plus the length. E.g. a 56-byte tail
				// fills 14 words, puts the marker at index 14 and needs that second block.
				if (i <= 14) {
					while (i < 14) {
						W[i++] = 0;
					}

					// The message length in bits, byteCount*8, split into a high word (byteCount
					// >>> 29) and a low word (byteCount << 3).
					W[14] = (int) (this.byteCount >>> 29);
					W[15] = (int) (this.byteCount << 3);
					lastWordPending = -1;
				}
			} else {
				numWords -= 16;
				for (int i = 0; i < 16; ++i) {
					W[i] = readInt(input, offset + (i << 2));
				}

				offset += 64;
			}

			// Expands W[16..63] from the 16 block words using the two small sigma mixes; the loop
			// leaves i at 0, which is where the round loop below starts.
			int i = -48;

			do {
				int wi2 = W[i + 64 - 2];
				int wi15 = W[i + 64 - 15];
				W[64 + i] = W[i + 64 - 7] + W[i + 64 - 16] + (wi2 >>> 10 ^ (wi2 >>> 17 | wi2 << 15) ^ (wi2 >>> 19 | wi2 << 13)) + (wi15 >>> 3 ^ (wi15 >>> 7 | wi15 << 25) ^ (wi15 >>> 18 | wi15 << 14));
				++i;
			} while (i < 0);

			do {
				// Ch is written as g ^ e & (f ^ g), and the majority term below as c & d | b & (c
				// | d); each round also adds K[i], W[i] and the rotation sums.
				int Ch = g ^ e & (f ^ g);
				int tmp1 = K[i] + W[i] + h + ((e >>> 6 | e << 26) ^ (e >>> 11 | e << 21) ^ (e >>> 25 | e << 7)) + Ch;
				h = g;
				g = f;
				f = e;
				e = d + tmp1;
				d = c;
				c = b;
				b = a;
				a = tmp1 + ((b >>> 2 | b << 30) ^ (b >>> 13 | b << 19) ^ (b >>> 22 | b << 10)) + (c & d | b & (c | d));
				++i;
			} while (i < 64);

			// Adds the round output into the chaining values and restarts a..h from them for the
			// next block.
			a = h0 += a;
			b = h1 += b;
			c = h2 += c;
			d = h3 += d;
			e = h4 += e;
			f = h5 += f;
			g = h6 += g;
			h = h7 += h;
			// When debug is set, prints the eight chaining values through a formatter built from
			// strings[2].
			if (debug) {
				IntFormatter fr = new IntFormatter(strings[2]);
				System.out.print(fr.sprintf(a));
				System.out.print(fr.sprintf(b));
				System.out.print(fr.sprintf(c));
				System.out.print(fr.sprintf(d));
				System.out.print(fr.sprintf(e));
				System.out.print(fr.sprintf(f));
				System.out.print(fr.sprintf(g));
				System.out.print(fr.sprintf(h));
				System.out.println();
			}
		}

	}

	/**
	 * Reads numBytes bytes big-endian into the low end of a long; e.g. {0x01, 0x02} with numBytes
	 * 2 gives 0x0102.
	 */
	static long readLongBytes(byte[] bytes, int offset, int numBytes) {
		long l = 0L;

		do {
			l |= ((long) bytes[offset++] & 255L) << --numBytes * 8;
		} while (numBytes > 0);

		return l;
	}

	/**
	 * Writes the low numBytes bytes of num, most significant first.
	 */
	static void writeIntBytes(int num, byte[] bytes, int offset, int numBytes) {
		do {
			bytes[offset++] = (byte) (num >>> --numBytes * 8);
		} while (numBytes > 0);

	}

	static void writeLongBytes(long num, byte[] bytes, int offset, int numBytes) {
		do {
			bytes[offset++] = (byte) ((int) (num >>> --numBytes * 8));
		} while (numBytes > 0);

	}

	/**
	 * Big-endian read. Only the first byte is left unmasked, because << 24 shifts its
	 * sign-extension bits out.
	 */
	final static int readInt(byte[] b, int off) {
		return b[off] << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | b[off + 3] & 255;
	}

	/**
	 * Big-endian write of all four bytes of i.
	 */
	final static void writeInt(int i, byte[] b, int off) {
		b[off] = (byte) (i >>> 24);
		b[off + 1] = (byte) (i >>> 16);
		b[off + 2] = (byte) (i >>> 8);
		b[off + 3] = (byte) i;
	}
}
