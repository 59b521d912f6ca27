package com.ibm.team.repository.common.util;

/**
 * Base64 encoding (RFC 4648, the basic alphabet with padding) of bytes as ASCII bytes.
 */
public class Base64 {

	private Base64() {
		// static methods only
	}

	/**
	 * @return the Base64 text of the bytes, as ASCII bytes, on one line
	 */
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * @param encoded Base64 text as ASCII bytes; line breaks in it are skipped
	 * @return the bytes it stands for
	 * @throws IllegalArgumentException if the text is no Base64
	 */
	public static byte[] decode(byte[] encoded) {
		return java.util.Base64.getMimeDecoder().decode(encoded);
	}
}
