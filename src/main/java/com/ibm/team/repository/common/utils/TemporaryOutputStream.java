package com.ibm.team.repository.common.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An output stream that keeps what is written to it, in memory while it is small and in a
 * temporary file once it grows large, and gives it back as input streams. {@link #dispose()}
 * deletes the temporary file.
 */
public class TemporaryOutputStream extends OutputStream implements DisposableInputStreamProvider {

	/** the largest content kept in memory */
	private static final int MEMORY_LIMIT = 64 * 1024;

	private static final int BUFFER_SIZE = 8192;

	private static final String FILE_PREFIX = "jazz"; //$NON-NLS-1$

	private final String fileSuffix;

	private byte[] memory;

	private int count;

	private File file;

	private OutputStream fileOut;

	private boolean closed;

	private boolean disposed;

	private TemporaryOutputStream(int initialCapacity, boolean useFile, String fileSuffix) throws IOException {
		this.fileSuffix = fileSuffix;
		if (useFile) {
			openFile();
		} else {
			memory = new byte[Math.max(initialCapacity, 32)];
		}
	}

	/**
	 * @param size the size of the content to be written, or -1 if it is not known
	 * @return a stream for a content of that size, kept in a file from the start if it is large
	 */
	public static TemporaryOutputStream getTemporaryOutputStream(long size) throws IOException {
		boolean large = size > MEMORY_LIMIT;
		return new TemporaryOutputStream(large || size < 0 ? BUFFER_SIZE : (int) size, large, null);
	}

	/**
	 * @param estimatedSize the size the content is thought to have, or -1 if it is not known
	 * @return a stream that starts in memory and moves to a file when the content grows large
	 */
	public static TemporaryOutputStream getEstimatedSizeTemporaryOutputStream(long estimatedSize) throws IOException {
		int capacity = estimatedSize < 0 || estimatedSize > MEMORY_LIMIT ? BUFFER_SIZE : (int) estimatedSize;
		return new TemporaryOutputStream(capacity, false, null);
	}

	/**
	 * Copies the stream (to its end, then closes it) into a local buffer.
	 */
	public static DisposableInputStreamProvider createLocalBuffer(InputStream in, IProgressMonitor monitor) throws IOException {
		return createLocalBuffer(in, null, false, monitor);
	}

	/**
	 * Copies the content of the provider into a local buffer.
	 */
	public static DisposableInputStreamProvider createLocalBuffer(IInputStreamProvider provider, IProgressMonitor monitor) throws IOException {
		return createLocalBuffer(provider.getInputStream(monitor), null, false, monitor);
	}

	/**
	 * Copies the stream (to its end, then closes it) into a local buffer.
	 *
	 * @param extension the file extension a temporary file is given, or null
	 * @param alwaysUseFile whether the buffer is a temporary file whatever its size
	 */
	public static DisposableInputStreamProvider createLocalBuffer(InputStream in, String extension, boolean alwaysUseFile, IProgressMonitor monitor) throws IOException {
		String suffix = extension == null || extension.length() == 0 ? null : "." + extension; //$NON-NLS-1$
		TemporaryOutputStream out = new TemporaryOutputStream(BUFFER_SIZE, alwaysUseFile, suffix);
		boolean done = false;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				if (monitor != null && monitor.isCanceled()) {
					throw new IOException("Cancelled"); //$NON-NLS-1$
				}
				out.write(buffer, 0, read);
			}
			out.close();
			done = true;
		} finally {
			in.close();
			if (!done) {
				out.dispose();
			}
		}
		return out;
	}

	private void openFile() throws IOException {
		file = File.createTempFile(FILE_PREFIX, fileSuffix);
		file.deleteOnExit();
		fileOut = new FileOutputStream(file);
		if (memory != null) {
			fileOut.write(memory, 0, count);
			memory = null;
		}
	}

	private void checkWritable() throws IOException {
		if (closed || disposed) {
			throw new IOException("Stream closed"); //$NON-NLS-1$
		}
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		checkWritable();
		if (fileOut == null && count + len > MEMORY_LIMIT) {
			openFile();
		}
		if (fileOut != null) {
			fileOut.write(b, off, len);
			return;
		}
		if (count + len > memory.length) {
			byte[] larger = new byte[Math.max(memory.length * 2, count + len)];
			System.arraycopy(memory, 0, larger, 0, count);
			memory = larger;
		}
		System.arraycopy(b, off, memory, count, len);
		count += len;
	}

	@Override
	public void flush() throws IOException {
		if (fileOut != null) {
			fileOut.flush();
		}
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		if (fileOut != null) {
			fileOut.close();
		}
	}

	/**
	 * @return a new stream of what was written; the stream is closed first if it is not yet
	 */
	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		if (disposed) {
			throw new IOException("Temporary content disposed"); //$NON-NLS-1$
		}
		close();
		if (file != null) {
			return new FileInputStream(file);
		}
		return new ByteArrayInputStream(memory, 0, count);
	}

	/**
	 * Closes the stream and deletes its temporary file, if it has one.
	 */
	public void dispose() throws IOException {
		if (disposed) {
			return;
		}
		close();
		disposed = true;
		memory = null;
		if (file != null && file.exists() && !file.delete()) {
			throw new IOException("Could not delete temporary file " + file); //$NON-NLS-1$
		}
	}
}
