// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.encoders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The gzip content coding, for response bodies that clients accept gzipped and request bodies sent gzipped.
 */
public class GzipEncoder {

	/** The names of the coding in Accept-Encoding and Content-Encoding headers. */
	public String[] getCodings() {
		return new String[] { "gzip" };
	}

	public OutputStream getOutputStream(OutputStream os) throws IOException {
		return new GZIPOutputStream(os);
	}

	public InputStream getInputStream(InputStream is) throws IOException {
		return new GZIPInputStream(is);
	}
}
