package com.ibm.rdm.fronting.server.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * Reading, copying and making streams.
 */
public class StreamUtil {

	private static final int BUFFER_SIZE = 8192;

	private StreamUtil() {
	}

	/**
	 * Reads the stream to its end and closes it.
	 * 
	 * @return the bytes read; an empty array for no stream
	 */
	public static byte[] toBytes(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copyStreams(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * @return a stream over the given bytes
	 */
	public static InputStream toStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * @return a stream over the model written as RDF/XML in UTF-8
	 */
	public static InputStream toStream(Model model) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, "RDF/XML"); //$NON-NLS-1$
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * @return a stream over the UTF-8 bytes of the text
	 */
	public static InputStream stringToUTFByteStream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String readStream(InputStream in) throws IOException {
		return new String(toBytes(in), StandardCharsets.UTF_8);
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		return readStream(in);
	}

	/**
	 * Reads the body of the entity as text, in the character set its content type names (UTF-8
	 * where it names none).
	 */
	public static String entityToString(HttpEntity entity) throws IOException {
		if (entity == null) {
			return ""; //$NON-NLS-1$
		}
		return EntityUtils.toString(entity, StandardCharsets.UTF_8);
	}

	/**
	 * Reads the stream to its end into memory, leaving it open.
	 * 
	 * @return a new stream over what was read, which can be read again after a reset
	 */
	public static InputStream copy(InputStream in) throws IOException {
		return copy(in, false);
	}

	/**
	 * Reads the stream to its end into memory.
	 * 
	 * @param close
	 *            whether to close the given stream when it has been read
	 * @return a new stream over what was read, which can be read again after a reset
	 */
	public static InputStream copy(InputStream in, boolean close) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copyStreams(in, out);
		} finally {
			if (close) {
				in.close();
			}
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Writes all that is left in the input stream to the output stream. Neither is closed.
	 */
	public static void copyStreams(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
