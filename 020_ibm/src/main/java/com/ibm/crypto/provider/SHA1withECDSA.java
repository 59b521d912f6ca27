/*
 * Implements an ECDSA signature engine behind the JCA Signature SPI. Update calls feed a
 * MessageDigest; signing or verifying finishes that hash, cuts it to the curve's field size and
 * applies the ECDSA equations using ECUtils point arithmetic. One of the two init methods must run
 * first: it copies the key's curve, generator, order and field size into fields that both paths
 * share, and resets the digest, so an instance acts in whichever role was initialized last.
 * Signatures are exchanged as a DER SEQUENCE of two INTEGERs, r and s.
 */
package com.ibm.crypto.provider;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class SHA1withECDSA extends SignatureSpi {

	private static final int STATE_NONE = 0;
	private static final int STATE_SIGN = 1;
	private static final int STATE_VERIFY = 2;
	private int state = STATE_NONE;
	/**
	 * Created per instance from names held in the static string table, which is why the
	 * constructor has to declare the lookup exceptions.
	 */
	private MessageDigest digest = MessageDigest.getInstance(strings[5], strings[6]);
	private ECParameterSpec params;
	private EllipticCurve curve;
	private ECPoint generator;
	private BigInteger order;
	private int cofactor;
	private int fieldSize;
	private BigInteger privateS;
	private ECPoint publicW;
	/**
	 * When non-null, signWithRandom uses this value as k instead of drawing a random one.
	 */
	private BigInteger nonce;

	public SHA1withECDSA() throws NoSuchAlgorithmException, NoSuchProviderException {
		super();
	}

	@Override
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		if (!(key instanceof java.security.interfaces.ECPrivateKey)) {
			throw new InvalidKeyException(strings[4] + key);
		}
		state = STATE_SIGN;
		java.security.interfaces.ECPrivateKey ecPrivateKey = (java.security.interfaces.ECPrivateKey) key;
		privateS = ecPrivateKey.getS();
		// A key whose parameters are null is rejected, because every later step needs the curve,
		// generator and order.
		params = ecPrivateKey.getParams();
		if (params == null) {
			throw new InvalidKeyException(strings[3]);
		}
		curve = params.getCurve();
		generator = params.getGenerator();
		order = params.getOrder();
		cofactor = params.getCofactor();
		fieldSize = curve.getField().getFieldSize();
		// Discards any data fed before this init, so the next signature covers only the updates
		// made after it.
		digest.reset();
	}

	@Override
	protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof java.security.interfaces.ECPublicKey)) {
			throw new InvalidKeyException(strings[2] + key);
		}
		state = STATE_VERIFY;
		java.security.interfaces.ECPublicKey ecPublicKey = (java.security.interfaces.ECPublicKey) key;
		publicW = ecPublicKey.getW();
		params = ecPublicKey.getParams();
		if (params == null) {
			throw new InvalidKeyException(strings[3]);
		}
		curve = params.getCurve();
		generator = params.getGenerator();
		order = params.getOrder();
		cofactor = params.getCofactor();
		fieldSize = curve.getField().getFieldSize();
		digest.reset();
	}

	@Override
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		// an empty parameter name sets a fixed nonce from a decimal string, or clears it with null
		if ("".equals(param)) {
			if (value == null) {
				nonce = null;
				return;
			}
			if (value instanceof String) {
				try {
					nonce = new BigInteger((String) value);
					return;
				} catch (Exception e) {
					throw new UnsupportedOperationException(e);
				}
			}
		}
		throw new UnsupportedOperationException();
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		return signWithRandom(new SecureRandom());
	}

	protected byte[] signWithRandom(SecureRandom random) throws SignatureException {
		byte[] digestBytes = digest.digest();
		BigInteger k;
		if (nonce != null) {
			k = nonce;
		} else {
			BigInteger kPrime;
			while (true) {
				// Rejection sampling draws a uniform value with the order's bit length and redraws
				// until 0 < k < order; e.g. with order 23 (5 bits), draws span 0..31 and only
				// 1..22 are kept.
				kPrime = new BigInteger(order.bitLength(), random);
				if (kPrime.compareTo(order) < 0 && kPrime.compareTo(BigInteger.ZERO) > 0) {
					break;
				}
			}
			k = kPrime;
		}
		BigInteger r = ECUtils.scalarMultiply(k, generator, curve).getAffineX().mod(order);
		// A digest wider than the field keeps only its leftmost fieldSize/8 bytes; e.g. a 32-byte
		// digest over a 192-bit field keeps 24 bytes. Field sizes 128 and 112 are exempt and keep
		// the whole digest.
		if (digestBytes.length * 8 > fieldSize && fieldSize != 128 && fieldSize != 112) {
			byte[] truncatedDigest = new byte[fieldSize / 8];
			System.arraycopy(digestBytes, 0, truncatedDigest, 0, truncatedDigest.length);
			digestBytes = truncatedDigest;
		}
		// Signum 1 makes the bytes a non-negative big-endian integer.
		BigInteger m = new BigInteger(1, digestBytes);
		// s = inverse(k) * (m + r * privateS) mod order.
		BigInteger s = modInverse(k, order).multiply(m.add(r.multiply(privateS))).mod(order);
		BigInteger[] signature = new BigInteger[]{r, s};
		try {
			DerOutputStream derOut = new DerOutputStream(100);
			derOut.putInteger(signature[0]);
			derOut.putInteger(signature[1]);
			// Tag 48 is the DER SEQUENCE tag, so the output is SEQUENCE { INTEGER r, INTEGER s }.
			return new DerValue((byte) 48, derOut.toByteArray()).toByteArray();
		} catch (IOException e) {
			throw new SignatureException(strings[0]);
		}
	}

	@Override
	protected void engineUpdate(byte input) throws SignatureException {
		digest.update(input);
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int length) throws SignatureException {
		digest.update(input, offset, length);
	}

	@Override
	protected boolean engineVerify(byte[] signature) throws SignatureException {
		BigInteger r;
		BigInteger s;
		try {
			// Exactly one SEQUENCE of two INTEGERs is accepted; extra elements, trailing bytes or
			// bad encoding raise a SignatureException instead of returning false.
			DerInputStream derIn = new DerInputStream(signature, 0, signature.length, false);
			DerValue[] values = derIn.getSequence(2);
			if (values.length != 2 || derIn.available() != 0) {
				throw new IOException(strings[1]);
			}
			r = values[0].getInteger();
			s = values[1].getInteger();
		} catch (IOException e) {
			throw new SignatureException(strings[1], e);
		}
		// An r or s outside (0, order) returns false before the digest is finished.
		if (r.compareTo(BigInteger.ZERO) > 0 && s.compareTo(BigInteger.ZERO) > 0 && r.compareTo(order) < 0 && s.compareTo(order) < 0) {
			byte[] digestBytes = digest.digest();
			BigInteger m = new BigInteger(1, digestBytes);
			if (digestBytes.length * 8 > fieldSize && fieldSize != 128 && fieldSize != 112) {
				// Keeps the top fieldSize bits; e.g. a 256-bit digest over a 192-bit field shifts
				// right by 64, the same value signing gets by keeping 24 bytes.
				m = m.shiftRight(digestBytes.length * 8 - fieldSize);
			}
			// The signature holds when u*G + v*W has an x coordinate congruent to r mod order.
			BigInteger u = m.multiply(modInverse(s, order)).mod(order);
			BigInteger v = r.multiply(modInverse(s, order)).mod(order);
			ECPoint res = ECUtils.addPoints(ECUtils.scalarMultiply(u, generator, curve), ECUtils.scalarMultiply(v, publicW, curve), curve);
			return res.getAffineX().mod(order).compareTo(r) == 0;
		}
		return false;
	}

	// extended Euclidean algorithm
	private BigInteger modInverse(BigInteger a, BigInteger n) {
		// dividend and divisor walk the remainder sequence while ui and vi track the coefficient
		// of a, so on a zero remainder ui*a is congruent to the gcd mod n. E.g. a=3, n=7:
		// quotients 2 then 3 leave ui = -2, and -2 mod 7 = 5, with 3*5 = 15 ≡ 1. An a of zero
		// throws ArithmeticException at the first divide.
		BigInteger dividend = n;
		BigInteger divisor = a;
		BigInteger ui = BigInteger.ZERO;
		BigInteger vi = BigInteger.ONE;
		while (true) {
			BigInteger quotient = dividend.divide(divisor);
			BigInteger previousDivisor = divisor;
			divisor = dividend.subtract(quotient.multiply(previousDivisor));
			dividend = previousDivisor;
			BigInteger previousVi = vi;
			vi = ui.subtract(quotient.multiply(previousVi));
			ui = previousVi;
			if (divisor.compareTo(BigInteger.ZERO) <= 0) {
				return ui.mod(n);
			}
		}
	}

	private static final String[] strings;

	static {
		// Fills the seven slots in order, one per pass. The switch starts at -1 (default) for slot
		// 0, and each case stores the XOR-transformed result and moves on to the next slot, until
		// case 5 stores slot 6 and ends the loop.
		String[] tempStrings = new String[7];
		int index = 0;
		int cipher = -1;
		String decipheredString = "";
		boolean done = false;
		while (!done) {
			char[] c = decipheredString.toCharArray();
			for (int i = 0; i < c.length; i++) {
				c[i] = ((char) (c[i] ^ (i % 5 == 0 ? 51 : i % 5 == 1 ? 8 : i % 5 == 2 ? 36 : i % 5 == 3 ? 67 : 69)));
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
					cipher = 2;
					decipheredString = "";
					tempStrings[index] = result;
					index = 3;
					break;
				case 2:
					cipher = 3;
					decipheredString = "";
					tempStrings[index] = result;
					index = 4;
					break;
				case 3:
					cipher = 4;
					decipheredString = "";
					tempStrings[index] = result;
					index = 5;
					break;
				case 4:
					cipher = 5;
					decipheredString = "";
					tempStrings[index] = result;
					index = 6;
					break;
				case 5:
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
	}
}
