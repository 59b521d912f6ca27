package com.ibm.rational.doors.rrbridge.util.transformer;

/**
 * Charset name used both to encode the input bytes and to decode the output. Both sides must
 * agree.
 */
public interface Encoding {

	/**
	 * All encoding is done using UTF-8 character set
	 */
	public static final String UTF8 = "UTF-8";
	
}
