package com.ibm.team.repository.common.internal.content;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A content held in a file. Single bytes are read through a buffer of the file's bytes around
 * them, so that reading byte after byte is cheap.
 */
public class FileContentSource extends RandomAccessContentSource {

	private static final int BUFFER_SIZE = 8192;

	private final File file;

	private final boolean deleteOnClose;

	private final RandomAccessFile raf;

	private final long length;

	private final byte[] buffer = new byte[BUFFER_SIZE];

	/** the offset in the file of the first byte of the buffer */
	private long bufferStart;

	/** the number of valid bytes in the buffer */
	private int bufferLength;

	/**
	 * @param file the file that holds the content
	 * @param deleteOnClose whether the file is deleted when the source is closed (for a
	 *            temporary file)
	 */
	public FileContentSource(File file, boolean deleteOnClose) throws IOException {
		this.file = file;
		this.deleteOnClose = deleteOnClose;
		this.raf = new RandomAccessFile(file, "r"); //$NON-NLS-1$
		this.length = raf.length();
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public synchronized byte getByte(long offset) throws IOException {
		checkRange(offset, 1, length);
		if (offset < bufferStart || offset >= bufferStart + bufferLength) {
			bufferStart = offset;
			bufferLength = (int) Math.min(BUFFER_SIZE, length - offset);
			raf.seek(offset);
			raf.readFully(buffer, 0, bufferLength);
		}
		return buffer[(int) (offset - bufferStart)];
	}

	@Override
	public synchronized void offsetCopyBytes(byte[] target, int targetOffset, long sourceOffset, int count) throws IOException {
		checkRange(sourceOffset, count, length);
		raf.seek(sourceOffset);
		raf.readFully(target, targetOffset, count);
	}

	/**
	 * Closes the file, and deletes it if the source was made so.
	 */
	@Override
	public synchronized void close() throws IOException {
		try {
			raf.close();
		} finally {
			if (deleteOnClose && !file.delete() && file.exists()) {
				file.deleteOnExit();
			}
		}
	}
}
