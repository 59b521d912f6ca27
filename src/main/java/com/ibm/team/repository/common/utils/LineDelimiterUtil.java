package com.ibm.team.repository.common.utils;

import com.ibm.team.repository.common.LineDelimiter;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Makes readers that convert the line delimiters of text contents.
 */
public class LineDelimiterUtil {

	private LineDelimiterUtil() {
		// static methods only
	}

	/**
	 * @param target the delimiter every delimiter is written as (the platform's for PLATFORM;
	 *            NONE leaves them as they are)
	 * @return a reader of the content that converts its delimiters, whatever kinds it holds
	 */
	public static LineDelimiterVerifier getNonVerifyingLineDelimiterConverter(InputStream in, String encoding, LineDelimiter target) throws UnsupportedEncodingException {
		return new LineDelimiterVerifier(in, encoding, target, false, null);
	}
}
