package com.ibm.security.krb5.internal.crypto;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.krb5.Krb5Debug;
import com.ibm.security.krb5.internal.KrbApErrException;
import com.ibm.security.krb5.internal.util.JavaCP;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Des3EType extends EType {

	/*
	 * Key usage numbers.
	 * 
	 * The usage value is meant to indicate the operation that the encryption
	 * procedure is being applied to; keys are derived separately for each
	 * usage.
	 */

	// 1. AS-REQ PA-ENC-TIMESTAMP padata timestamp, encrypted with the client
	// key
	public static final int KD_AS_REQ_PA_ENC_TS = 1;
	// 2. AS-REP Ticket and TGS-REP Ticket (includes tgs session key or
	// application session key), encrypted with the service key
	public static final int KD_KDC_REP_TICKET = 2;
	// 3. AS-REP encrypted part (includes tgs session key or application session
	// key), encrypted with the client key
	public static final int KD_AS_REP_ENCPART = 3;
	// 4. TGS-REQ KDC-REQ-BODY AuthorizationData, encrypted with the tgs
	// session key
	public static final int KD_TGS_REQ_AD_SESSKEY = 4;
	// 5. TGS-REQ KDC-REQ-BODY AuthorizationData, encrypted with the tgs
	// authenticator subkey
	public static final int KD_TGS_REQ_AD_SUBKEY = 5;
	// 6. TGS-REQ PA-TGS-REQ padata AP-REQ Authenticator cksum, keyed with the
	// tgs session key
	public static final int KD_TGS_REQ_AUTH_CKSUM = 6;
	// 7. TGS-REQ PA-TGS-REQ padata AP-REQ Authenticator (includes tgs
	// authenticator subkey), encrypted with the tgs session key
	public static final int KD_TGS_REQ_AUTH = 7;
	// 8. TGS-REP encrypted part (includes tgs session key or application
	// session key), encrypted with the tgs session key
	public static final int KD_TGS_REP_ENCPART_SESSKEY = 8;
	// 9. TGS-REP encrypted part (includes tgs authenticator subkey),
	// encrypted with the tgs authenticator subkey
	public static final int KD_TGS_REP_ENCPART_SUBKEY = 9;
	// 10. AP-REQ Authenticator cksum, keyed with the application session
	// key
	public static final int KD_AP_REQ_AUTH_CKSUM = 10;
	// 11. AP-REQ Authenticator (includes application authenticator subkey),
	// encrypted with the application session key
	public static final int KD_AP_REQ_AUTH = 11;
	// 12. AP-REP encrypted part (includes application session subkey), encrypted
	// with the application session key
	public static final int KD_AP_REP_ENCPART = 12;
	// 13. KRB-PRIV encrypted part, encrypted with a key chosen by the
	// application
	public static final int KD_KRB_PRIV_ENCPART = 13;
	// 14. KRB-CRED encrypted part, encrypted with a key chosen by the
	// application
	public static final int KD_KRB_CRED_ENCPART = 14;
	// 15. KRB-SAFE cksum, keyed with a key chosen by the application
	public static final int KD_KRB_SAFE_CKSUM = 15;
	// 16. Application data, encrypted
	public static final int KD_APP_DATA_ENCRYPT = 16;
	// 17. Application data, checksummed
	public static final int KD_APP_DATA_CKSUM = 17;
	// 18. KRB-ERROR checksum
	public static final int KD_KRB_ERROR_CKSUM = 18;
	// 19. AD-KDCIssued cksum, keyed with the service key
	public static final int KD_AD_KDCISSUED_CKSUM = 19;
	// 20. Checksum for Mandatory Ticket Extensions
	public static final int KD_AD_MTE = 20;
	// 21. Checksum in Ticket Extensions
	public static final int KD_AD_ITE = 21;
	// 22. GSS-API DES wrap
	public static final int KD_GSS_DES_WRAP = 22;
	// 23. GSS-API DES MIC
	public static final int KD_GSS_DES_MIC = 23;
	// 24. GSS-API DES sequence number
	public static final int KD_GSS_DES_SEQ = 24;

	public static final byte KD_CHECKSUM = (byte) 0x99;

	public static final byte KD_ENCRYPTION = (byte) 0xAA;

	public static final byte KD_INTEGRITY = (byte) 0x55;

	// The session key value for the triple-DES-HMAC-SHA1 key type is a byte
	// sequence of 24 bytes.
	public static final int KEY_SIZE = 24;
	public static final int NFOLD_SIZE = 21;
	public static final int BLOCK_SIZE = 8;
	public static final int SHA1_DIGEST_SIZE = 20;

	private static final byte[] KERBEROS = {};

	private byte[] decrypted = null;

	// DO NOT MODIFY - make local copy if necessary.
	private static final byte[] ZERO_IV = { 0, 0, 0, 0, 0, 0, 0, 0 };

	private static final String[] strings = { decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };

	private static String DES3 = decodeString(decodeChars(""));

	/**
	 * Returns the identifying number that is the encryption type defined by
	 * RFC 3961.
	 * 
	 * @return the eType.
	 */
	@Override
	public int eType() {
		return 16;
	}

	@Override
	public final byte[] decryptedData(byte[] input) {
		return decrypted;
	}

	/**
	 * Returns the size of the confounder in bytes.
	 * 
	 * @return the confounder size in bytes.
	 */
	@Override
	public int confounderSize() {
		return BLOCK_SIZE;
	}

	/**
	 * Returns the size of the checksum in bytes.
	 * 
	 * @return the checksum size in bytes.
	 */
	@Override
	public int checksumSize() {
		return -1;
	}

	/**
	 * Returns the minimum number of pad bytes required for encryption.
	 * 
	 * @return the minimum pad size in bytes.
	 */
	@Override
	public int minimumPadSize() {
		return 0;
	}

	/**
	 * Returns the size of the block used in encryption in bytes.
	 * 
	 * @return the block size in bytes.
	 */
	@Override
	public int blockSize() {
		return BLOCK_SIZE;
	}

	/**
	 * Returns the number that is the checksum type defined by RFC 3961.
	 * 
	 * @return the checksum type.
	 */
	@Override
	public int checksumType() {
		return -1;
	}

	/**
	 * Checksums are not computed by this encryption type.
	 * 
	 * @return always null.
	 */
	@Override
	public byte[] calculateChecksum(byte[] baseKey, int usage) throws KrbCryptoException {
		return null;
	}

	// Key Type Properties

	/**
	 * Returns the number that is the key type defined by RFC 3961.
	 * 
	 * @return the key type.
	 */
	@Override
	public int keyType() {
		return 16;
	}

	/**
	 * Returns the size of the key in bytes.
	 * 
	 * @return the key size in bytes.
	 */
	@Override
	public int keySize() {
		return KEY_SIZE;
	}

	// Key Type Operations

	@Override
	public final byte[] encrypt(byte[] data, byte[] key, byte[] iv)
			throws KrbCryptoException {

		I18NException.throwUnsupportedOperationException(strings[10]);

		return null;
	}

	@Override
	public final void decrypt(byte[] data, byte[] key, byte[] iv)
			throws KrbApErrException, KrbCryptoException {

		I18NException.throwUnsupportedOperationException(strings[10]);
	}

	@Override
	public final byte[] encrypt(byte[] input, byte[] key) throws KrbCryptoException {

		I18NException.throwUnsupportedOperationException(strings[10]);

		return null;
	}

	@Override
	public final void decrypt(byte[] input, byte[] key)
			throws KrbApErrException, KrbCryptoException {

		I18NException.throwUnsupportedOperationException(strings[10]);
	}

	@Override
	public final void decrypt(byte[] input, byte[] baseKey, int usage)
			throws KrbApErrException, KrbCryptoException {

		// Set IV to null so we use the zero IV.
		decrypt(input, baseKey, null, usage);
	}

	/*
	 * This method assumes the confounder is prepended to the plain text.
	 * Hereafter plain text refers to the concatenation of confounder + plain
	 * text.
	 */
	@Override
	public final void decrypt(byte[] input, byte[] baseKey, byte[] iv,
			int usage) throws KrbApErrException, KrbCryptoException {

		if (Krb5Debug.on(7)) {
			Krb5Debug _debug = null;
			_debug = new Krb5Debug(strings[0]
					+ Thread.currentThread().getName() + strings[4]);
			_debug.out(7, (DES3 + strings[20] + usage));
		}

		checkInputs(input, baseKey, iv, usage);

		// Step 2. Validate the input data.
		// Step 3. Check the length of the input data.
		// Length of input data must be at least 20.
		// Integrity hash value must be at least 20 bytes long.
		//
		if (input.length < SHA1_DIGEST_SIZE) {
			I18NException.throwIllegalArgumentException(strings[18]);
		}

		if (iv == null)
			iv = ZERO_IV;

		// Step 4. Derive keys
		byte[] ENC_KEY = null;
		byte[] INT_KEY = null;

		try {
			byte[] ENC_KEY_INPUT = new byte[5];
			intToBytesMSBF(usage, ENC_KEY_INPUT);

			int cipherTextSize = input.length - SHA1_DIGEST_SIZE;
			byte[] cipherText = new byte[cipherTextSize];
			System.arraycopy(input, 0, cipherText, 0, cipherTextSize);

			// usage is assumed to be a four-byte constant.
			// usage is ENC_KEY_INPUT -> ENC_KEY, KD_ENCRYPTION
			ENC_KEY_INPUT[4] = KD_ENCRYPTION;
			ENC_KEY = deriveKey(baseKey, ENC_KEY_INPUT);
			// Step 5. Decrypt the input into plain text.
			byte[] plain = des3encrypt(cipherText, iv, ENC_KEY, Cipher.DECRYPT_MODE);

			// Step 7. Calculate the integrity hash and check against value
			// given in the input data.
			byte[] storedHash = new byte[SHA1_DIGEST_SIZE];
			System.arraycopy(input, cipherTextSize, storedHash, 0,
					SHA1_DIGEST_SIZE);

			// usage is assumed to be a four-byte constant.
			// usage is INT_KEY_INPUT -> INT_KEY, KD_INTEGRITY
			byte[] INT_KEY_INPUT = ENC_KEY_INPUT;
			INT_KEY_INPUT[4] = KD_INTEGRITY;
			INT_KEY = deriveKey(baseKey, INT_KEY_INPUT);

			byte[] computedHash = hmacSha1(plain, INT_KEY);

			if (!Arrays.equals(computedHash, storedHash)) {
				if (Krb5Debug.on(7)) {
					Krb5Debug _debug = new Krb5Debug(strings[0]
							+ Thread.currentThread().getName() + strings[4]);
					_debug.out(7, (DES3 + strings[17]));
					_debug.out(7, DES3 + strings[22] + new HexDumpEncoder().encodeBuffer(storedHash));
				}
				// 31: bad integrity
				throw new KrbApErrException(31);
			}

			// Step 8. The output data is everything except the confounder.
			// Remove BLOCK_SIZE bytes from the byte stream to strip the
			// confounder.
			if (plain.length < BLOCK_SIZE) {
				throw new KrbApErrException(31,
						strings[21], null);
			}

			byte[] output = new byte[plain.length - BLOCK_SIZE];
			System.arraycopy(plain, BLOCK_SIZE, output, 0, output.length);

			decrypted = output;

			if (Krb5Debug.on(7)) {
				Krb5Debug _debug = new Krb5Debug(strings[0]
						+ Thread.currentThread().getName() + strings[4]);
				_debug.out(7, DES3 + strings[19]);
			}

		} catch (KrbCryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new KrbCryptoException(e.toString(), true);
		} finally {
			if (ENC_KEY != null)
				Arrays.fill(ENC_KEY, (byte) 0);
			if (INT_KEY != null)
				Arrays.fill(INT_KEY, (byte) 0);
		}
	}

	@Override
	public final byte[] encrypt(byte[] input, byte[] baseKey, int usage)
			throws KrbCryptoException {

		// Set IV to null so we use the zero IV.
		return encrypt(input, baseKey, null, usage);
	}

	/*
	 * This method prepends the confounder to the plain text.
	 */
	@Override
	public final byte[] encrypt(byte[] input, byte[] baseKey, byte[] iv, int usage)
			throws KrbCryptoException {

		if (Krb5Debug.on(7)) {
			Krb5Debug _debug = null;
			_debug = new Krb5Debug(strings[0]
					+ Thread.currentThread().getName() + strings[4]);
			_debug.out(7, (DES3 + strings[7] + usage));
		}

		checkInputs(input, baseKey, iv, usage);

		// Step 2. Derive keys
		byte[] ENC_KEY = null;
		byte[] INT_KEY = null;

		if (iv == null)
			iv = ZERO_IV;

		try {
			byte[] ENC_KEY_INPUT = new byte[5];
			intToBytesMSBF(usage, ENC_KEY_INPUT);

			// usage is assumed to be a four-byte constant.
			// usage is ENC_KEY_INPUT -> ENC_KEY, KD_ENCRYPTION
			ENC_KEY_INPUT[4] = KD_ENCRYPTION;
			ENC_KEY = deriveKey(baseKey, ENC_KEY_INPUT);

			// usage is assumed to be a four-byte constant.
			// usage is INT_KEY_INPUT -> INT_KEY, KD_INTEGRITY
			byte[] INT_KEY_INPUT = ENC_KEY_INPUT;
			INT_KEY_INPUT[4] = KD_INTEGRITY;
			INT_KEY = deriveKey(baseKey, INT_KEY_INPUT);

			// Step 4. Generate zero padding if needed.
			int padBytesLength = 0;
			int restBlockSize = input.length % BLOCK_SIZE;
			if (restBlockSize != 0)
				padBytesLength = BLOCK_SIZE - restBlockSize;

			// Step 5.
			// Choose random 8 byte confounder
			byte[] confounder = Confounder.randomBytes(BLOCK_SIZE);

			// Step 3. Create input formed from prepending random 8 byte confounder and appending pad bytes if needed for padding.
			byte[] plain = new byte[confounder.length + input.length + padBytesLength];

			System.arraycopy(confounder, 0, plain, 0, confounder.length);
			System.arraycopy(input, 0, plain, confounder.length, input.length);

			if (padBytesLength != 0)
				Arrays.fill(plain, confounder.length + input.length, plain.length, (byte) 0);

			// Step 6. Encrypt the input into cipher text.
			byte[] cipherText = des3encrypt(plain, iv, ENC_KEY, Cipher.ENCRYPT_MODE);

			// Step 7. Hash the plain text.
			byte[] integrityHash = hmacSha1(plain, INT_KEY);

			// Step 8. Combine the cipher text with the hashed plain text to get the output data.
			byte[] output = new byte[cipherText.length + integrityHash.length];
			System.arraycopy(cipherText, 0, output, 0, cipherText.length);
			System.arraycopy(integrityHash, 0, output, cipherText.length, integrityHash.length);

			if (Krb5Debug.on(7)) {
				Krb5Debug _debug = new Krb5Debug(strings[0]
						+ Thread.currentThread().getName() + strings[4]);
				_debug.out(7, DES3 + strings[6]);
				_debug.out(7, output);
			}

			return output;
		} catch (KrbCryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new KrbCryptoException(e.toString(), true);
		} finally {
			if (ENC_KEY != null)
				Arrays.fill(ENC_KEY, (byte) 0);
			if (INT_KEY != null)
				Arrays.fill(INT_KEY, (byte) 0);
		}
	}

	private void checkInputs(byte[] input, byte[] baseKey, byte[] iv, int usage) {
		if (input == null) {
			I18NException
					.throwIllegalArgumentException(strings[28]);
		}

		if (baseKey == null) {
			I18NException.throwIllegalArgumentException(strings[14]);
		}

		// Step 1. If len(Key) != 24 bytes then return error.
		//
		if (baseKey.length != KEY_SIZE) {
			I18NException.throwIllegalArgumentException(strings[13],
					new Integer[] { new Integer(KEY_SIZE),
							new Integer(baseKey.length) });
		}

		// A supplied IV must be exactly one block long.
		//
		if (iv != null && iv.length != BLOCK_SIZE) {
			I18NException.throwIllegalArgumentException(strings[27],
					new Integer[] { new Integer(BLOCK_SIZE),
							new Integer(iv.length) });
		}
	}

	public final static byte[] des3encrypt(byte[] plain, byte[] iv, byte[] key,
			int opcode) throws KrbCryptoException {
		try {
			Cipher c = Cipher.getInstance(strings[25]);
			SecretKeySpec theKey = new SecretKeySpec(key, strings[24]);
			if (iv == null)
				iv = ZERO_IV;

			c.init(opcode, theKey, new IvParameterSpec(iv), new SecureRandom());

			byte[] result = c.doFinal(plain);

			if (Krb5Debug.on(7)) {
				Krb5Debug _debug = new Krb5Debug(strings[0]
						+ Thread.currentThread().getName() + strings[4]);
				_debug.out(7, DES3 + strings[23]);
			}

			return result;

		} catch (Exception e) {
			throw new KrbCryptoException(e.toString(), true);
		}
	}

	static final byte[] hmacSha1(byte[] plaintext, byte[] key)
			throws KrbCryptoException {
		byte[] result = null;
		try {
			Mac mac = Mac.getInstance(strings[1]);
			mac.init(new SecretKeySpec(key, strings[5]));
			mac.update(plaintext);

			result = mac.doFinal();
		} catch (Exception e) {
			throw new KrbCryptoException(e.toString(), true);
		}

		if (result.length != SHA1_DIGEST_SIZE)
			throw new KrbCryptoException(strings[3], new Integer[] {
					new Integer(result.length), new Integer(SHA1_DIGEST_SIZE) });

		if (Krb5Debug.on(7)) {
			Krb5Debug _debug = new Krb5Debug(strings[0]
					+ Thread.currentThread().getName() + strings[4]);
			_debug.out(7, DES3 + strings[2]);
			_debug.out(7, result);
		}

		return result;
	}

	static final void intToBytesMSBF(int i, byte[] buf) {
		buf[0] = (byte) (i >>> 24);
		buf[1] = (byte) (i >>> 16);
		buf[2] = (byte) (i >>> 8);
		buf[3] = (byte) (i);
	}

	private static final byte[] intToBytesMSBF(int i) {
		byte[] buf = new byte[4];

		buf[0] = (byte) (i >>> 24);
		buf[1] = (byte) (i >>> 16);
		buf[2] = (byte) (i >>> 8);
		buf[3] = (byte) (i);

		return buf;
	}

	public final static byte[] stringToKey(String secret)
			throws KrbCryptoException {
		if (secret == null)
			I18NException
					.throwIllegalArgumentException(strings[26]);

		byte[] plain = new NFold(secret).fold(NFOLD_SIZE);

		byte[] key = makeKey(plain);

		byte[] result = deriveKey(key, KERBEROS);

		return result;
	}

	public final static byte[] stringToKey(String secret, String salt)
			throws KrbCryptoException {
		if (salt != null) {
			return stringToKey(secret + salt);
		} else
			return stringToKey(secret);
	}

	public final static byte[] deriveKey(byte[] key, String s)
			throws KrbCryptoException {
		if (s == null)
			I18NException.throwIllegalArgumentException(strings[11]);

		// K is the protocol key, c is the byte representation of the
		// well-known constant.
		byte[] well_known = null;
		try {
			if (JavaCP.isAlternateCodePage())
				well_known = s.getBytes(strings[16]);
			else
				well_known = s.getBytes(strings[15]);
		} catch (Exception e) {
			well_known = s.getBytes();
		}

		return deriveKey(key, well_known);
	}

	/*
	 * Key derivation involves the same operation of turning a long string of
	 * bits (in this case, the well-known constant used as the usage index)
	 * into a key.
	 */
	public final static byte[] deriveKey(byte[] key, int i)
			throws KrbCryptoException {
		// K = DK(base_key, intToBytesMSBF(i))
		return deriveKey(key, intToBytesMSBF(i));
	}

	/*
	 * Key derivation involves the same operation of turning a long string of
	 * bits (in this case, the well-known constant used as the usage index)
	 * into a key.
	 */
	public final static byte[] deriveKey(byte[] key, byte[] wellKnown)
			throws KrbCryptoException {

		if (key == null)
			I18NException.throwIllegalArgumentException(strings[14]);

		if (wellKnown == null) {
			I18NException.throwIllegalArgumentException(strings[11]);
		}

		// Step 1. If len(Key) != 24 bytes then return error.
		//
		if (key.length != KEY_SIZE) {
			I18NException.throwIllegalArgumentException(strings[13],
					new Integer[] { new Integer(KEY_SIZE),
							new Integer(key.length) });
		}

		// K is the protocol key, c is the well-known constant.

		// Step 2. If len(c) is 8 bytes then proceed to Step 4.
		// (len(c) == blockSize)
		//
		// Step 3. Use the n-fold algorithm.
		// n is blockSize.
		// Input is wellKnown.
		// Output is plain text of length n.
		// plain = DR(K, c)
		byte[] plain = new byte[NFOLD_SIZE];

		// Step 4. Encryption operation.
		// The protocol key is used as the encryption key.
		// K1 = E(DES-3,K(i-1))
		byte[] K1;
		if (wellKnown.length == BLOCK_SIZE) {
			K1 = new byte[BLOCK_SIZE];
			System.arraycopy(wellKnown, 0, K1, 0, BLOCK_SIZE);
		} else {
			NFold cipherText = new NFold(wellKnown);
			K1 = cipherText.fold(BLOCK_SIZE);
		}
		// A null IV selects the zero IV for every encryption below.
		byte[] iv = null;

		// Step 5.
		// K2 = E(DES-3,K1)
		// K3 = E(DES-3,K2)
		// K4 = E(DES-3,K3)
		// K5 = E(DES-3,K4)
		//
		// Each block's output is fed back as the next input until
		// NFOLD_SIZE bytes have been produced.
		byte[] se = null;
		for (int i = 0; i < NFOLD_SIZE; i += BLOCK_SIZE) {
			se = des3encrypt(K1, iv, key, Cipher.ENCRYPT_MODE);

			if (NFOLD_SIZE - i <= BLOCK_SIZE) {
				System.arraycopy(se, 0, plain, i, NFOLD_SIZE - i);
				break;
			}

			System.arraycopy(se, 0, plain, i, BLOCK_SIZE);
			System.arraycopy(se, 0, K1, 0, BLOCK_SIZE);
		}

		// Overwrite old data.
		Arrays.fill(K1, (byte) 0);
		Arrays.fill(se, (byte) 0);

		// Step 8.
		// Fixup plain to be of length KEY_SIZE.
		byte[] result = makeKey(plain);

		if (Krb5Debug.on(7)) {
			Krb5Debug _debug = new Krb5Debug(strings[0]
					+ Thread.currentThread().getName() + strings[4]);
			_debug.out(7, DES3 + strings[12]);
		}

		return result;
	}

	private final static byte[] makeKey(byte[] in) {
		if (in == null)
			I18NException.throwIllegalArgumentException(strings[8]);
		if (in.length != NFOLD_SIZE)
			I18NException.throwIllegalArgumentException(strings[9],
					new Integer[] { new Integer(in.length),
							new Integer(NFOLD_SIZE) });

		byte[] bytestream = new byte[KEY_SIZE];

		// Each 7-byte input block becomes an 8-byte DES key: the eighth byte
		// collects the low bits of the first seven, then odd parity is set.
		for (int i = 0; i < 3; i++) {
			System.arraycopy(in, i * 7, bytestream, i * 8, 7);

			bytestream[i * 8 + 7] = (byte) ((((bytestream[i * 8 + 0] & 0xff) & 1) << 1)
					| (((bytestream[i * 8 + 1] & 0xff) & 1) << 2)
					| (((bytestream[i * 8 + 2] & 0xff) & 1) << 3)
					| (((bytestream[i * 8 + 3] & 0xff) & 1) << 4)
					| (((bytestream[i * 8 + 4] & 0xff) & 1) << 5)
					| (((bytestream[i * 8 + 5] & 0xff) & 1) << 6) | (((bytestream[i * 8 + 6] & 0xff) & 1) << 7));

			DesKeyParity.setParity(bytestream, i * 8);
		}

		return bytestream;
	}

	private static char[] decodeChars(String code) {
		char[] result = code.toCharArray();
		// Single-character strings carry an extra mask on their only character.
		if (result.length < 2) {
			result[0] ^= 0x6D;
		}
		return result;
	}

	private static String decodeString(char[] base) {
		char[] code = base;
		for (int i = 0; i < code.length; i++) {
			switch (i % 5) {
			case 0:
				code[i] = (char) (code[i] ^ 0x2A);
				break;
			case 1:
				code[i] = (char) (code[i] ^ 0x19);
				break;
			case 2:
				code[i] = (char) (code[i] ^ 0x36);
				break;
			case 3:
				code[i] = (char) (code[i] ^ 0x0B);
				break;
			default:
				code[i] = (char) (code[i] ^ 0x6D);
			}
		}

		return String.copyValueOf(code).intern();
	}

}
