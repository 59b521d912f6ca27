// Stand-in for com.cognos.org.apache.axis.encoding.Base64, the SOAP engine that the reporting
// server's SDK ships under its own package, which no registry serves under that name.
package com.cognos.org.apache.axis.encoding;

/**
 * Base64 as SOAP carries binary values (line breaks and other characters outside the alphabet are
 * skipped).
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
