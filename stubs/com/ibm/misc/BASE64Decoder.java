// Stand-in for the IBM JDK's helper classes com.ibm.misc (no registry serves them).
package com.ibm.misc;

import java.io.IOException;
import java.util.Base64;

/**
 * Decodes Base64 text, line breaks and other whitespace allowed.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException("Not Base64: " + e.getMessage(), e);
		}
	}
}
