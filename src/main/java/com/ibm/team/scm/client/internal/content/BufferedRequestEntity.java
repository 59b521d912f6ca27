/*
 * An Apache HttpClient request body that streams content taken from a versioned-content stream
 * provider. writeTo asks the provider for a stream, lets the provider wrap it, copies it to the
 * output in chunks of the configured buffer size, and closes the wrapped stream. getContent
 * returns a fresh stream from the provider without wrapping it. The reported length is the size
 * given at construction and is not counted from the data. TeamRepositoryException is turned into
 * IOException because the HttpEntity methods only declare IOException.
 */
package com.ibm.team.scm.client.internal.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.content.AbstractVersionedContentManagerInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class BufferedRequestEntity extends AbstractHttpEntity {

	private final long contentSize;
	private final AbstractVersionedContentManagerInputStreamProvider stream;
	private final int bufferSize;

	/**
	 * The provider and the buffer size are checked because writeTo uses both. The size is not
	 * checked, and contentType goes to the superclass as given.
	 */
	public BufferedRequestEntity(final AbstractVersionedContentManagerInputStreamProvider stream, final long size, final String contentType, final int bufferSize) {
		super();
		if (stream == null) {
			throw new IllegalArgumentException("Stream may not be null"); //$NON-NLS-1$
		}
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("bufferSize must be greater than zero"); //$NON-NLS-1$
		}
		setContentType(contentType);
		this.stream = stream;
		this.contentSize = size;
		this.bufferSize = bufferSize;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		final byte[] buffer = new byte[bufferSize];
		int l = 0;

		try {
			// Each call asks the provider for a new stream, so writeTo can run more than once.
			InputStream in = this.stream.getInputStream(2);
			try {
				// the provider may wrap the stream; the wrapped stream is the one closed below
				in = this.stream.wrapInputStream(in);
				// read returns -1 only at end of stream. For example, 10000 bytes read with a
				// 4096-byte buffer give writes of 4096, 4096 and 1808 bytes.
				while ((l = in.read(buffer)) >= 0) {
					out.write(buffer, 0, l);
				}
			} finally {
				in.close();
			}
		} catch (final TeamRepositoryException e) {
			// IOException(String) takes no cause, so initCause keeps the repository exception
			// attached.
			final IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	@Override
	public long getContentLength() {
		// The length is the size given at construction and is not checked against the bytes
		// actually written.
		return this.contentSize;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return true;
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		try {
			return stream.getInputStream(2);
		} catch (final TeamRepositoryException e) {
			throw new IOException(e.getMessage());
		}
	}

}
