// Stand-in for the IBM i access classes com.ibm.as400.access (the maker's own package, so not taken from a registry).
package com.ibm.as400.access;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Converts text to and from the bytes of a coded character set (CCSID) of the system, through the
 * Java charsets: the EBCDIC and other IBM code pages ("IBM037", "IBM1047"...), and 1208 (UTF-8),
 * 1200 and 13488 (UTF-16), 819 (ISO 8859-1) and 367 (ASCII).
 */
public class CharConverter {

	private CharConverter() {
	}

	static Charset charset(int ccsid) throws UnsupportedEncodingException {
		switch (ccsid) {
		case 1208:
			return Charset.forName("UTF-8"); //$NON-NLS-1$
		case 1200:
		case 13488:
			return Charset.forName("UTF-16BE"); //$NON-NLS-1$
		case 819:
			return Charset.forName("ISO-8859-1"); //$NON-NLS-1$
		case 367:
			return Charset.forName("US-ASCII"); //$NON-NLS-1$
		default:
			break;
		}
		String[] names = { String.format("IBM%03d", ccsid), "Cp" + ccsid, "x-IBM" + ccsid }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (String name : names) {
			try {
				if (Charset.isSupported(name)) {
					return Charset.forName(name);
				}
			} catch (IllegalCharsetNameException e) {
				// try the next name
			} catch (UnsupportedCharsetException e) {
				// try the next name
			}
		}
		throw new UnsupportedEncodingException("CCSID " + ccsid); //$NON-NLS-1$
	}

	public static byte[] stringToByteArray(int ccsid, AS400 system, String source) throws UnsupportedEncodingException {
		return source.getBytes(charset(ccsid));
	}

	public static String byteArrayToString(int ccsid, AS400 system, byte[] source) throws UnsupportedEncodingException {
		return new String(source, charset(ccsid));
	}
}
