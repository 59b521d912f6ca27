// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.plaintext;

import java.io.IOException;
import java.io.Reader;

import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.utils.IOUtils;

/**
 * Reads the whole text as a string, then converts it to the wanted type.
 */
public class PlainTextParser extends Parser<Reader> {

	@Override
	public String[] getMediaTypes() {
		return new String[] { "text/plain" };
	}

	@Override
	protected Object parseTree(Reader in) throws IOException {
		return IOUtils.read(in);
	}
}
