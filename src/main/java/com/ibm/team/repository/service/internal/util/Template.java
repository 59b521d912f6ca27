/*
 * Reads a resource into memory as UTF-8 text, then replaces {token} placeholders with XML-escaped
 * values, changing this object in place, and finally encodes the result into bytes for output;
 * callers load first, substitute as often as needed, then call getBytes.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Template {

	private String string;

	private Template(String string) {
		this.string = string;
	}

	@Override
	public String toString() {
		return string;
	}
	
	public static Template loadTemplate(String resource, Class<?> relative) throws IOException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			InputStream input = relative.getResourceAsStream(resource);
			try {
				byte[] buffer = new byte[500];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
			} finally {
				input.close();
			}
		} finally {
			output.close();
		}
		// The bytes are decoded only after the whole stream is read, so a multi-byte UTF-8
		// character split across two 500-byte reads is still decoded correctly.
		return new Template(new String(output.toByteArray(), "UTF-8")); //$NON-NLS-1$
	}

	public void substitute(String token, String value) {
		String escapedReplacement = XMLEscapeUtil.convert(value);
		// Every literal occurrence of "{token}" is replaced, without regex. The value is escaped
		// but the token is not. If an escaped value itself contains another "{x}", a later
		// substitute call for x also replaces it.
		string= string.replace("{"+token+"}", escapedReplacement);  //$NON-NLS-1$//$NON-NLS-2$
	}

	public byte[] getBytes(String encoding) throws UnsupportedEncodingException {
		return string.getBytes(encoding); 
	}
    
    
}
