package com.ibm.team.internal.repository.rcp.streams;

import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An input stream provider that can be used to supply a {@link UnsynchronizedByteArrayInputStream}
 * that was constructed over a byte array.
 *
 */
public class ByteArrayInputStreamProvider implements DisposableInputStreamProvider {
	/**
	 * The array is held, not copied. Each getInputStream returns a new stream over the same range,
	 * so changes to the array show up in later streams.
	 */
	private final byte[] data;
	private final int off;
	private final int len;
	
	public ByteArrayInputStreamProvider(byte[] bytes){
		this.data = bytes;
		this.len = bytes.length;
		this.off = 0;
	}
	public ByteArrayInputStreamProvider(byte[] bytes, int off, int len){
		this.data = bytes;
		this.len = len;
		this.off = off;
	}
	@Override
	public UnsynchronizedByteArrayInputStream getInputStream(IProgressMonitor monitor)  throws IOException {
		return new UnsynchronizedByteArrayInputStream(data,off, len);
	}
	/**
	 * No resources are held, so there is nothing to release.
	 */
	public void dispose() throws IOException {
		
	}
}
