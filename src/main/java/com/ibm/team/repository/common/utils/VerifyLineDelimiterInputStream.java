package com.ibm.team.repository.common.utils;

import com.ibm.team.repository.common.LineDelimiter;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads a text content as it is, checking that its line delimiters are all of one kind (or all of
 * the kind given); others raise {@link ContentLineDelimiterError}.
 */
public class VerifyLineDelimiterInputStream extends LineDelimiterVerifier {

	public VerifyLineDelimiterInputStream(InputStream in, String encoding) throws UnsupportedEncodingException {
		super(in, encoding, null, true, null);
	}

	/**
	 * @param expected the kind every delimiter must have (the platform's for PLATFORM; NONE asks
	 *            only for one kind)
	 */
	public VerifyLineDelimiterInputStream(InputStream in, String encoding, LineDelimiter expected) throws UnsupportedEncodingException {
		super(in, encoding, null, true, expected);
	}
}
