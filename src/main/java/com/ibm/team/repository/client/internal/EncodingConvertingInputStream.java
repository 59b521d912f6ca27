package com.ibm.team.repository.client.internal;

import com.ibm.team.repository.common.utils.ReaderToInputStream;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Reads the bytes of another stream in one encoding and gives them in another. Input that is not
 * valid in the input encoding (such as a sequence cut off at the end) fails with
 * MalformedInputException; a character that the output encoding cannot hold fails with
 * UnmappableCharacterException. Nothing is replaced.
 */
public class EncodingConvertingInputStream extends ReaderToInputStream {

	/**
	 * @param in the stream to read, in <code>inputEncoding</code>
	 * @param inputEncoding the name of the encoding of <code>in</code>
	 * @param outputEncoding the name of the encoding this stream gives
	 * @throws UnsupportedEncodingException if either encoding is not supported
	 */
	public EncodingConvertingInputStream(InputStream in, String inputEncoding, String outputEncoding)
			throws UnsupportedEncodingException {
		super(new InputStreamReader(in, decoder(inputEncoding)), outputEncoding);
	}

	private static CharsetDecoder decoder(String encoding) throws UnsupportedEncodingException {
		try {
			return Charset.forName(encoding).newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
		} catch (UnsupportedCharsetException e) {
			throw new UnsupportedEncodingException(encoding);
		} catch (IllegalCharsetNameException e) {
			throw new UnsupportedEncodingException(encoding);
		}
	}
}
