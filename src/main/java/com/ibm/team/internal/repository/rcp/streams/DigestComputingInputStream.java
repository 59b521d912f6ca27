/*
 * Passes reads through to another stream while feeding every returned byte into a MessageDigest
 * and counting them, so one pass over the content yields both its hash and its size. mark saves a
 * clone of the digest and the count, and reset restores them along with the wrapped stream, so the
 * hash state rewinds together with the data. getIntermediateDigest hashes a clone and lets
 * accumulation continue, while getFinalDigest completes the live digest and clears it.
 */
package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * An input stream that computes a digest over the data read from it.
 * 
 *
 */
public class DigestComputingInputStream extends InputStream {

	private MessageDigest liveDigest, markDigest;
	private final InputStream in;
	/**
	 * Cached result of the clone test: 0 means not yet tried, 1 means the digest can be cloned, -1
	 * means it cannot.
	 */
	private int markSupported;
	private long liveSize, markSize;

	public DigestComputingInputStream(InputStream in, MessageDigest digest){
		if (in == null)
			throw new IllegalArgumentException();
		if (digest == null)
			throw new IllegalArgumentException();
		this.in = in;
		this.liveDigest = digest;
	}

	@Override
	public int read() throws IOException {
		int byteRead = in.read();
		if (byteRead != -1) {
			liveDigest.update((byte) byteRead);
			liveSize ++;
		}
		return byteRead;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int bytesRead = in.read(b, off, len);
		// Only a positive count reaches the digest; -1 at end of stream or 0 leaves digest and
		// size unchanged.
		if (bytesRead > 0) {
			liveDigest.update(b, off, bytesRead);
			liveSize += bytesRead;
		}
		return bytesRead;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	public byte[] getIntermediateDigest() throws IOException {
		try {
			// digest a clone so the live digest keeps accumulating
			return ((MessageDigest)liveDigest.clone()).digest();
		} catch (CloneNotSupportedException e) {
			IOException ex = new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}
	
	public byte[] getFinalDigest(){
		MessageDigest d = liveDigest;
		// The live digest is null from here on, so later reads, mark or getIntermediateDigest
		// would dereference null; call this only after reading is finished.
		liveDigest = null;
		return d.digest();
	}

	public long getContentSize() {
		return liveSize;
	}

	public MessageDigest getLiveDigest() {
		return liveDigest;
	}

	@Override
	public void mark(int readlimit) {
		try {
			// The clone is taken before marking the wrapped stream, so a failed clone leaves both
			// the wrapped mark and the saved state as they were.
			MessageDigest newMarkDigest = (MessageDigest)liveDigest.clone();
			in.mark(readlimit);
			markDigest = newMarkDigest;
			markSize = liveSize;
		} catch (CloneNotSupportedException e) {
			// In this case, markSupported() would have returned false.
			// Nothing more to do.
		}
	}

	@Override
	public boolean markSupported() {
		if (! in.markSupported())
			return false;
		if (markSupported == 0) {
			try {
				liveDigest.clone();
				markSupported = 1;
			} catch (CloneNotSupportedException e) {
				markSupported = -1;
			}
		}
		if (markSupported == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void reset() throws IOException {
		if (markDigest == null)
			throw new IOException("Never called mark()"); //$NON-NLS-1$
		in.reset();
		try {
			// A clone is restored instead of the saved digest itself, so the same mark stays
			// usable for further resets.
			liveDigest = (MessageDigest) markDigest.clone();
		} catch (CloneNotSupportedException e) {
			IOException ex = new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		liveSize = markSize;
	}
}
