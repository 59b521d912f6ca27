package com.ibm.rdm.fronting.server.common;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * The character sets the server reads and writes. Each constant's name is also a name that
 * {@link Charset#forName(String)} accepts.
 */
public enum CharSet {

	Utf8("UTF-8", "UTF8", "\uFEFF"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	Utf16("UTF-16", "UTF-16", "\uFEFF"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	ISO8859_1("ISO-8859-1", "ISO8859_1", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final String nioName;
	private final String ioName;
	private final String byteOrderMarker;

	private CharSet(String nioName, String ioName, String byteOrderMarker) {
		this.nioName = nioName;
		this.ioName = ioName;
		this.byteOrderMarker = byteOrderMarker;
	}

	/**
	 * @return the canonical name of the character set in java.nio (e.g. "UTF-8")
	 */
	public String getJavaNioCanonicalForm() {
		return nioName;
	}

	/**
	 * @return the canonical name of the character set in java.io and java.lang (e.g. "UTF8")
	 */
	public String getJavaCanonicalForm() {
		return ioName;
	}

	/**
	 * @return the byte order mark written at the start of a text in this character set, as a
	 *         string; empty where the character set has none
	 */
	public String getByteOrderMarker() {
		return byteOrderMarker;
	}

	/**
	 * @return the java.nio name of the character set, usable with String.getBytes and
	 *         URLEncoder
	 */
	@Override
	public String toString() {
		return nioName;
	}

	/**
	 * Finds the constant for a character set name, in any of the forms (and aliases) that Java
	 * accepts. No name (null or blank) gives UTF-8.
	 * 
	 * @throws UnsupportedCharsetException
	 *             when the name is not one of the character sets listed here
	 */
	public static CharSet createCanonical(String name) {
		if (name == null || name.trim().length() == 0) {
			return Utf8;
		}
		String canonical;
		try {
			canonical = Charset.forName(name.trim()).name();
		} catch (IllegalArgumentException e) {
			throw new UnsupportedCharsetException(name);
		}
		for (CharSet charSet : values()) {
			if (charSet.nioName.equalsIgnoreCase(canonical)) {
				return charSet;
			}
		}
		throw new UnsupportedCharsetException(name);
	}
}
