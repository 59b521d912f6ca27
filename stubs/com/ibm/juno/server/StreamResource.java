// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.ibm.juno.core.utils.IOUtils;

/**
 * Bytes returned by a REST method, written to the response as they are, with their media type. The
 * stream is read (and closed) when the resource is made.
 */
public class StreamResource {

	private final byte[] contents;
	private final String mediaType;

	public StreamResource(InputStream in, String mediaType) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			IOUtils.pipe(in, out);
		} finally {
			in.close();
		}
		this.contents = out.toByteArray();
		this.mediaType = mediaType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public byte[] getContents() {
		return contents;
	}
}
