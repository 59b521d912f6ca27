/*
 * Keeps an 8-byte IV as algorithm parameters, set either from an IvParameterSpec or from a DER
 * octet string. The IV is returned as a new IvParameterSpec, as DER octet-string bytes, or as a
 * hex dump. The overloads that take a format name ignore it and delegate to the plain versions.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

public final class DESedeParameters extends AlgorithmParametersSpi {
	private byte[] iv;
	protected void engineInit(AlgorithmParameterSpec paramAlgorithmParameterSpec)
			throws InvalidParameterSpecException {
		if (!(paramAlgorithmParameterSpec instanceof IvParameterSpec)) {
			throw new InvalidParameterSpecException(strings[3]);
		}
		byte[] arrayOfByte = ((IvParameterSpec) paramAlgorithmParameterSpec)
				.getIV();
		// IVs of any length other than 8 are rejected; the clone keeps later changes to the spec's
		// array from reaching this object.
		if (arrayOfByte.length != 8) {
			throw new InvalidParameterSpecException(strings[2]);
		}
		iv = ((byte[]) arrayOfByte.clone());
	}
	protected void engineInit(byte[] paramArrayOfByte) throws IOException {
		DerInputStream localDerInputStream;
		try {
			// Array index errors from construction are rethrown as the IOException this method
			// declares.
			localDerInputStream = new DerInputStream(paramArrayOfByte);
		} catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
			throw new IOException(
					localArrayIndexOutOfBoundsException.getMessage());
		}
		byte[] arrayOfByte = localDerInputStream.getOctetString();
		// Trailing bytes are rejected, so the input must be exactly one octet string; unlike the
		// spec path, the decoded array is stored without a clone.
		if (localDerInputStream.available() != 0) {
			throw new IOException(strings[1]);
		}
		if (arrayOfByte.length != 8) {
			throw new IOException(strings[0]);
		}
		iv = arrayOfByte;
	}
	protected void engineInit(byte[] paramArrayOfByte, String paramString)
			throws IOException {
		engineInit(paramArrayOfByte);
	}
	protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(
			Class<T> paramClass) throws InvalidParameterSpecException {
		try {
			// Succeeds only when the requested class is assignable to the class named in the
			// table; a missing class becomes InvalidParameterSpecException carrying the lookup
			// message.
			if (Class.forName(strings[6]).isAssignableFrom(paramClass)) {
				return (T) paramClass.cast(new IvParameterSpec(iv));
			}
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw new InvalidParameterSpecException(strings[7]
					+ localClassNotFoundException.getMessage());
		}
		throw new InvalidParameterSpecException(strings[8]);
	}
	protected byte[] engineGetEncoded() throws IOException {
		DerOutputStream localDerOutputStream = new DerOutputStream();
		// Writes the same octet-string form the byte-array engineInit reads, so an 8-byte IV
		// round-trips.
		localDerOutputStream.putOctetString(iv);
		return localDerOutputStream.toByteArray();
	}
	protected byte[] engineGetEncoded(String paramString) throws IOException {
		return engineGetEncoded();
	}
	protected String engineToString() {
		String str = strings[5];
		HexDumpEncoder localHexDumpEncoder = new HexDumpEncoder();
		str = str + localHexDumpEncoder.encodeBuffer(iv);
		str = str + strings[4];
		return str;
	}
	private static final String[] strings;
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		String[] arrayOfString = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			arrayOfString[i] = decode(encoded[i]);
		}
		strings = arrayOfString;
	}
	// XORs each character with a repeating five-value key
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 4;
				break;
			case 1:
				k = 64;
				break;
			case 2:
				k = 69;
				break;
			case 3:
				k = 68;
				break;
			default:
				k = 100;
				break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}
}
