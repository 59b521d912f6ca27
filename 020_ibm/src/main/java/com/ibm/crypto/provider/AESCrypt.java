/*
 * Encrypts and decrypts single 16-byte blocks with a table-driven AES round function. setKey
 * checks the key and copies its bytes. expandKey turns those bytes into one int array: the
 * encryption schedule followed by a reversed decryption schedule. cipherBlock walks that array
 * with the shared static lookup tables. roundKeys stays null until expandKey runs, so expandKey
 * must follow setKey before any encrypt or decrypt call, while the static initializer computes the
 * S-boxes, round tables and round constants once from field arithmetic.
 */
package com.ibm.crypto.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;

class AESCrypt extends SymmetricCipher implements CipherHardwareSupport
{
	/**
	 * Holds four words per round key for the encryption pass, followed by the same count for the
	 * decryption pass.
	 */
	private int[] roundKeys = null;
	/**
	 * Private copy of the validated key, read only by expandKey.
	 */
	byte[] keyBytes = null;
	private static final int[] sbox;
	private static final int[] inverseSbox;
	/**
	 * Slots 0 to 3 are the encryption round tables and slots 4 to 7 the decryption ones; within
	 * each group every table rotates the previous one's coefficient word by one byte.
	 */
	private static final int[][] tables;
	private static final byte[] rcon;
	private static final String[] strings;
	@Override
	int getBlockSize()
	{
		return 16;
	}

	@Override
	void setKey(Key key) throws InvalidKeyException
	{
		// Checks run in a fixed order (null, algorithm, format, encoded bytes, length), and each
		// failure raises its own message.
		if (key == null)
		{
			throw new InvalidKeyException(AESCrypt.strings[3]);
		}
		if (!key.getAlgorithm().equalsIgnoreCase(AESCrypt.strings[6]))
		{
			throw new InvalidKeyException(AESCrypt.strings[4]);
		}
		if (!key.getFormat().equalsIgnoreCase(AESCrypt.strings[0]))
		{
			throw new InvalidKeyException(AESCrypt.strings[1]);
		}
		byte[] encoded;
		if ((encoded = key.getEncoded()) == null)
		{
			throw new InvalidKeyException(AESCrypt.strings[2]);
		}
		if (!isValidKeySize(encoded.length))
		{
			throw new InvalidKeyException(String.valueOf(AESCrypt.strings[7]) + encoded.length + AESCrypt.strings[5]);
		}
		// Copying keeps the schedule input apart from the array that getEncoded returned.
		this.keyBytes = new byte[encoded.length];
		System.arraycopy(encoded, 0, this.keyBytes, 0, encoded.length);
	}

	@Override
	void setKey(Key key, AlgorithmParameterSpec spec) throws InvalidKeyException
	{
		// The parameter spec plays no part; only the key is used.
		this.setKey(key);
	}

	@Override
	void encrypt(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) throws IllegalBlockSizeException
	{
		// Exactly one block per call; any other length fails before the key schedule is read.
		if (inLen != 16)
		{
			throw new IllegalBlockSizeException(AESCrypt.strings[8] + inLen);
		}
		this.cipherBlock(true, in, inOffset, out, outOffset);
	}

	@Override
	void decrypt(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) throws IllegalBlockSizeException
	{
		if (inLen != 16)
		{
			throw new IllegalBlockSizeException(AESCrypt.strings[8] + inLen);
		}
		this.cipherBlock(false, in, inOffset, out, outOffset);
	}

	protected void expandKey()
	{
		int blockWords = 4;
		int nk = this.keyBytes.length / 4;
		// nr counts round keys, not rounds: a 16-byte key gives nk 4 and nr 11, so total is 44
		// words and roundKeys gets 88 entries; any nk other than 4 or 6 is treated as 8.
		final int nr = ((nk == 4) ? 10 : ((nk == 6) ? 12 : 14)) + 1;
		final int total = blockWords * nr;
		this.roundKeys = new int[2 * total];
		int i;
		for (i = 0; i < nk; ++i)
		{
			this.roundKeys[i] = this.loadWord(this.keyBytes, i * 4);
		}
		// Seeds the running word with the last word copied from the key.
		int temp = this.roundKeys[i - 1];
		i = nk;
		while (i < total)
		{
			if (i % nk == 0)
			{
				// Every nk-th word rotates temp left by a byte, substitutes each byte through sbox
				// and XORs the round constant into the top byte.
				temp = AESCrypt.sbox[temp >>> 16 & 0xFF] << 24 ^ AESCrypt.sbox[temp >>> 8 & 0xFF] << 16 ^ AESCrypt.sbox[temp & 0xFF] << 8 ^ AESCrypt.sbox[temp >>> 24] ^ AESCrypt.rcon[(i - nk) / nk] << 24;
			}
			else if (nk > 6 && i % nk == 4)
			{
				// Only 32-byte keys (nk 8) substitute without rotation halfway through each group
				// of eight words.
				temp = AESCrypt.sbox[temp >>> 24] << 24 ^ AESCrypt.sbox[temp >>> 16 & 0xFF] << 16 ^ AESCrypt.sbox[temp >>> 8 & 0xFF] << 8 ^ AESCrypt.sbox[temp & 0xFF];
			}
			this.roundKeys[i] = (temp ^= this.roundKeys[i - nk]);
			++i;
		}
		// The second half holds the decryption schedule in reverse round order.
		int j = 0;
		while (--i >= 0)
		{
			final int word = this.roundKeys[i];
			// i runs down from the last word while j runs up, so rounds and the words inside each
			// round come out reversed. The first and last round keys stay as they are; the rest
			// pass through sbox then tables 4 to 7, which undoes the encryption mixing step on the
			// key word.
			this.roundKeys[total + j] = ((j < blockWords || i < blockWords) ? word : (AESCrypt.tables[4][AESCrypt.sbox[word >>> 24]] ^ AESCrypt.tables[5][AESCrypt.sbox[word >>> 16 & 0xFF]] ^ AESCrypt.tables[6][AESCrypt.sbox[word >>> 8 & 0xFF]] ^ AESCrypt.tables[7][AESCrypt.sbox[word & 0xFF]]));
			++j;
		}
	}

	private void cipherBlock(final boolean forEncryption, final byte[] in, int inOfs, final byte[] out, int outOfs)
	{
		int blockLen = 16;
		int blockWords = 16;
		final int len = this.roundKeys.length;
		int[] t0;
		int[] t2;
		int[] t3;
		int[] t4;
		int j;
		int nr;
		int[] sb;
		int off1;
		int off2;
		int off3;
		if (forEncryption)
		{
			t0 = AESCrypt.tables[0];
			t2 = AESCrypt.tables[1];
			t3 = AESCrypt.tables[2];
			t4 = AESCrypt.tables[3];
			j = 0;
			// For an 88-entry schedule this gives 40, so table rounds run for k of 4 to 36 and the
			// last round uses words 40 to 43.
			nr = len / 2 - blockWords / 4;
			sb = AESCrypt.sbox;
			off1 = 4;
			off2 = 8;
			off3 = 12;
		}
		else
		{
			t0 = AESCrypt.tables[4];
			t2 = AESCrypt.tables[5];
			t3 = AESCrypt.tables[6];
			t4 = AESCrypt.tables[7];
			// Decryption starts at the second half: with 88 entries j is 44 and nr is 84, so the
			// last round reads words 84 to 87.
			j = len / 2;
			nr = len - blockWords / 4;
			sb = AESCrypt.inverseSbox;
			// Decryption reads and writes the block words in reverse order.
			final int delta = blockWords - 4;
			inOfs += delta;
			outOfs += delta;
			off1 = -4;
			off2 = -8;
			off3 = -12;
		}
		// The block advances inOfs by 16, so the outer loop body runs exactly once.
		final int end = inOfs + blockLen;
		while (inOfs < end)
		{
			int s0 = this.loadWord(in, inOfs);
			int s1 = this.loadWord(in, inOfs + off1);
			int s2 = this.loadWord(in, inOfs + off2);
			int s3 = this.loadWord(in, inOfs + off3);
			inOfs += blockWords;
			int k = j;
			while (true)
			{
				final int t5 = s0 ^ this.roundKeys[k];
				final int t6 = s1 ^ this.roundKeys[k + 1];
				final int t7 = s2 ^ this.roundKeys[k + 2];
				final int t8 = s3 ^ this.roundKeys[k + 3];
				k += 4;
				// The final round replaces the table lookups with plain S-box bytes before adding
				// the last round key.
				if (k == nr)
				{
					final int r0 = sb[t5 >>> 24] << 24 ^ sb[t6 >>> 16 & 0xFF] << 16 ^ sb[t7 >>> 8 & 0xFF] << 8 ^ sb[t8 & 0xFF] ^ this.roundKeys[k];
					final int r1 = sb[t6 >>> 24] << 24 ^ sb[t7 >>> 16 & 0xFF] << 16 ^ sb[t8 >>> 8 & 0xFF] << 8 ^ sb[t5 & 0xFF] ^ this.roundKeys[k + 1];
					final int r2 = sb[t7 >>> 24] << 24 ^ sb[t8 >>> 16 & 0xFF] << 16 ^ sb[t5 >>> 8 & 0xFF] << 8 ^ sb[t6 & 0xFF] ^ this.roundKeys[k + 2];
					final int r3 = sb[t8 >>> 24] << 24 ^ sb[t5 >>> 16 & 0xFF] << 16 ^ sb[t6 >>> 8 & 0xFF] << 8 ^ sb[t7 & 0xFF] ^ this.roundKeys[k + 3];
					// A null output array runs the rounds but writes nothing.
					if (out != null)
					{
						storeWord(r0, out, outOfs);
						storeWord(r1, out, outOfs + off1);
						storeWord(r2, out, outOfs + off2);
						storeWord(r3, out, outOfs + off3);
						outOfs += blockWords;
					}
					break;
				}
				s0 = t0[t5 >>> 24] ^ t2[t6 >>> 16 & 0xFF] ^ t3[t7 >>> 8 & 0xFF] ^ t4[t8 & 0xFF];
				s1 = t0[t6 >>> 24] ^ t2[t7 >>> 16 & 0xFF] ^ t3[t8 >>> 8 & 0xFF] ^ t4[t5 & 0xFF];
				s2 = t0[t7 >>> 24] ^ t2[t8 >>> 16 & 0xFF] ^ t3[t5 >>> 8 & 0xFF] ^ t4[t6 & 0xFF];
				s3 = t0[t8 >>> 24] ^ t2[t5 >>> 16 & 0xFF] ^ t3[t6 >>> 8 & 0xFF] ^ t4[t7 & 0xFF];
			}
		}
	}

	private int loadWord(final byte[] in, final int ofs)
	{
		// Big-endian; the first byte needs no mask because shifting it by 24 drops its
		// sign-extension bits.
		return in[ofs] << 24 | (in[ofs + 1] & 0xFF) << 16 | (in[ofs + 2] & 0xFF) << 8 | (in[ofs + 3] & 0xFF);
	}

	static void storeWord(final int out, final byte[] b, final int ofs)
	{
		b[ofs] = (byte)(out >>> 24);
		b[ofs + 1] = (byte)(out >>> 16);
		b[ofs + 2] = (byte)(out >>> 8);
		b[ofs + 3] = (byte)out;
	}

	static final boolean isValidKeySize(final int len)
	{
		for (int i = 0; i < AESCrypt.AES_KEYSIZES.length; ++i)
		{
			if (len == AESCrypt.AES_KEYSIZES[i])
			{
				return true;
			}
		}
		return false;
	}

	static
	{
		// Decodes the message strings, then builds the S-boxes, round tables and round constants.
		final String[] array = new String[9];
		int index = 0;
		String s = "";
		int state = -1;
		decode:
		while (true)
		{
			final char[] c = s.toCharArray();
			for (int j = 0; j < c.length; ++j)
			{
				// XORs each character with a key that cycles every five positions. The default
				// state fills slot 0, states 0 to 7 fill slots 1 to 8, and state 7 ends the loop.
				c[j] ^= (char)(((j % 5) != 0) ? (((j % 5) != 1) ? (((j % 5) != 2) ? (((j % 5) != 3) ? 125 : 49) : 30) : 22) : 124);
			}
			s = new String(c).intern();
			switch (state)
			{
				case 0:
				{
					array[index] = s;
					index = 2;
					s = "";
					state = 1;
					continue;
				}
				case 1:
				{
					array[index] = s;
					index = 3;
					s = "";
					state = 2;
					continue;
				}
				case 2:
				{
					array[index] = s;
					index = 4;
					s = "";
					state = 3;
					continue;
				}
				case 3:
				{
					array[index] = s;
					index = 5;
					s = "";
					state = 4;
					continue;
				}
				case 4:
				{
					array[index] = s;
					index = 6;
					s = "";
					state = 5;
					continue;
				}
				case 5:
				{
					array[index] = s;
					index = 7;
					s = "";
					state = 6;
					continue;
				}
				case 6:
				{
					array[index] = s;
					index = 8;
					s = "";
					state = 7;
					continue;
				}
				case 7:
				{
					array[index] = s;
					break decode;
				}
				default:
				{
					array[index] = s;
					index = 1;
					s = "";
					state = 0;
					continue;
				}
			}
		}
		strings = array;
		sbox = new int[256];
		inverseSbox = new int[256];
		tables = new int[12][256];
		rcon = new byte[30];
		final int[] exp = new int[256];
		final int[] log = new int[256];
		exp[0] = 1;
		int n2 = 1;
		for (int i = 0; ++i < 256; exp[i] = n2, log[n2] = i)
		{
			// n2 ^= n2 << 1 multiplies by 3 in the field, reducing by 283 on overflow: 1, 3, 5,
			// 15, 17 and so on.
			if ((n2 ^= n2 << 1) >= 256)
			{
				n2 ^= 283;
			}
		}
		// The last pass wraps exp back to 1 and records log[1] as 255, so it is reset to 0 here.
		log[1] = 0;
		for (int i = 0; i < 256; ++i)
		{
			int initx = 99;
			int xx = 248;
			int b = 1 << 7;
			for (int bit = 0; bit < 8; ++bit)
			{
				// Uses the field inverse, with 0 and 1 mapping to themselves; each bit set under
				// the rotating mask xx flips bit b of the result, which starts at 99.
				for (int n3 = ((i <= 1) ? i : exp[255 - log[i]]) & xx; n3 > 0; n3 >>>= 1)
				{
					initx ^= (n3 & 0x1) * b;
				}
				xx = (xx >>> 1 | (xx & 0x1) << 7);
				b >>>= 1;
			}
			AESCrypt.sbox[i] = (short)initx;
			AESCrypt.inverseSbox[initx] = (short)i;
		}
		for (int i = 0; i < 256; ++i)
		{
			int p = i;
			int initx2 = 0;
			int logP = 0;
			for (int j2 = 0; j2 < 8; ++j2)
			{
				if (j2 % 4 == 0)
				{
					if (j2 == 0)
					{
						p = AESCrypt.sbox[i];
						initx2 = 33620227;
					}
					else
					{
						p = AESCrypt.inverseSbox[i];
						initx2 = 235474187;
					}
					logP = log[p];
				}
				// Multiplies p by each coefficient byte through log and exp; a zero p skips the
				// logs, since log[0] has no meaning.
				AESCrypt.tables[j2][i] = ((p == 0) ? 0 : (exp[(logP + log[initx2 >>> 24]) % 255] << 24 | exp[(logP + log[initx2 >>> 16 & 0xFF]) % 255] << 16 | exp[(logP + log[initx2 >>> 8 & 0xFF]) % 255] << 8 | exp[(logP + log[initx2 & 0xFF]) % 255]));
				initx2 = (initx2 >>> 8 | initx2 << 24);
			}
		}
		AESCrypt.rcon[0] = 1;
		int t = 1;
		int k = 1;
		while (k < 30)
		{
			// Each constant doubles the previous one and reduces by 283 once the value reaches
			// 256.
			AESCrypt.rcon[k++] = (byte)(((t <<= 1) >= 256) ? (t ^= 283) : t);
		}
	}
}
