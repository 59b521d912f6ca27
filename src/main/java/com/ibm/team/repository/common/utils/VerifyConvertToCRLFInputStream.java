package com.ibm.team.repository.common.utils;

import com.ibm.team.repository.common.LineDelimiter;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads a text content whose line delimiters must all be of one kind, and gives it with every
 * delimiter written as CRLF. Delimiters of more than one kind raise {@link ContentLineDelimiterError}.
 */
public class VerifyConvertToCRLFInputStream extends LineDelimiterVerifier {

	public VerifyConvertToCRLFInputStream(InputStream in, String encoding) throws UnsupportedEncodingException {
		super(in, encoding, LineDelimiter.LINE_DELIMITER_CRLF, true, null);
	}
}
