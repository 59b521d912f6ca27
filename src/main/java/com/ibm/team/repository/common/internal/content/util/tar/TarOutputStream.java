package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a tar archive into a file. An entry is begun with {@link #putNextEntry(TarEntry)} (its
 * size known in advance) or {@link #putNextEntryUnknownSize(TarEntry)} (its header is set right
 * once its data is written), filled through the write methods, and ended with
 * {@link #closeEntry()}. {@link #close()} ends the archive.
 */
public class TarOutputStream extends OutputStream {

	/**
	 * Turns the data of an entry as it is given into the data that is stored.
	 */
	public interface Filter {
		/**
		 * @param entryData the stream of the entry's stored data; closing it leaves the archive
		 *            open
		 * @return the stream to write the given data into; it is closed when all is written
		 */
		OutputStream open(OutputStream entryData) throws IOException;
	}

	/**
	 * Stores the data of an entry gzip-compressed.
	 */
	public static final Filter gzipFilter = new Filter() {
		public OutputStream open(OutputStream entryData) throws IOException {
			return new GZIPOutputStream(entryData, BUFFER_SIZE);
		}
	};

	private static final int BUFFER_SIZE = 8192;

	private final FileOutputStream file;
	private final FileChannel channel;
	private final byte[] buffer = new byte[BUFFER_SIZE];
	private int buffered;
	/** the number of bytes written to the archive, buffered ones included */
	private long position;

	private TarEntry current;
	private boolean currentSizeUnknown;
	private long currentWritten;
	private long currentHeaderPosition;
	private boolean closed;

	/**
	 * Creates (or replaces) the archive file at the given path.
	 */
	public TarOutputStream(String fileName) throws IOException {
		this.file = new FileOutputStream(fileName);
		this.channel = file.getChannel();
	}

	/**
	 * Creates (or replaces) the archive file.
	 */
	public TarOutputStream(File file) throws IOException {
		this(file.getPath());
	}

	/**
	 * Begins an entry whose data is exactly {@link TarEntry#getSize()} bytes.
	 */
	public void putNextEntry(TarEntry entry) throws IOException {
		beginEntry(entry, false);
	}

	/**
	 * Begins an entry whose size is not known yet: its header is written again with the right
	 * size when the entry is closed.
	 */
	public void putNextEntryUnknownSize(TarEntry entry) throws IOException {
		beginEntry(entry, true);
	}

	/**
	 * Begins an entry of unknown size and writes into it all of the given stream, passed through
	 * the filter (none if <code>null</code>). The entry is then to be closed with
	 * {@link #closeEntry()}.
	 */
	public void putNextEntry(TarEntry entry, InputStream in, Filter filter) throws IOException {
		beginEntry(entry, true);
		OutputStream entryData = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				TarOutputStream.this.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				TarOutputStream.this.write(b, off, len);
			}

			@Override
			public void close() {
				// leaves the archive open
			}
		};
		OutputStream target = filter == null ? entryData : filter.open(entryData);
		byte[] chunk = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(chunk)) != -1) {
			target.write(chunk, 0, read);
		}
		target.close();
	}

	private void beginEntry(TarEntry entry, boolean sizeUnknown) throws IOException {
		ensureOpen();
		if (current != null) {
			closeEntry();
		}
		if (!entry.nameFits()) {
			writeLongName(entry);
		}
		if (sizeUnknown) {
			entry.setSize(0);
		}
		currentHeaderPosition = position;
		entry.setHeaderOffset(position);
		writeRaw(entry.toHeader(), 0, TarEntry.BLOCK_SIZE);
		current = entry;
		currentSizeUnknown = sizeUnknown;
		currentWritten = 0;
	}

	/**
	 * Writes a GNU long-name entry that holds the full name of the entry that follows it.
	 */
	private void writeLongName(TarEntry entry) throws IOException {
		byte[] name = entry.nameBytes();
		TarEntry longName = new TarEntry(TarEntry.LONG_NAME_ENTRY, 0, 0, 0, name.length + 1, 0,
				TarEntry.LONG_NAME_FLAG, "", "", "", 0, 0, name.length + 1, position); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		writeRaw(longName.toHeader(), 0, TarEntry.BLOCK_SIZE);
		writeRaw(name, 0, name.length);
		writeRaw(new byte[1], 0, 1);
		pad(name.length + 1);
	}

	/**
	 * Ends the current entry: pads its data to a whole block and, for an entry of unknown size,
	 * writes its header again with the size of what was written.
	 *
	 * @throws IOException if an entry of known size was given less or more data than its size
	 */
	public void closeEntry() throws IOException {
		ensureOpen();
		if (current == null) {
			return;
		}
		TarEntry entry = current;
		current = null;
		if (currentSizeUnknown) {
			entry.setSize(currentWritten);
			flushBuffer();
			ByteBuffer header = ByteBuffer.wrap(entry.toHeader());
			long at = currentHeaderPosition;
			while (header.hasRemaining()) {
				at += channel.write(header, at);
			}
		} else if (currentWritten != entry.getSize()) {
			throw new IOException("Tar entry " + entry.getName() + " has " + currentWritten //$NON-NLS-1$ //$NON-NLS-2$
					+ " bytes of data, not " + entry.getSize()); //$NON-NLS-1$
		}
		pad(currentWritten);
	}

	@Override
	public void write(int b) throws IOException {
		checkEntry(1);
		if (buffered == buffer.length) {
			flushBuffer();
		}
		buffer[buffered++] = (byte) b;
		position++;
		currentWritten++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		checkEntry(len);
		writeRaw(b, off, len);
		currentWritten += len;
	}

	private void checkEntry(long len) throws IOException {
		ensureOpen();
		if (current == null) {
			throw new IOException("No tar entry to write into"); //$NON-NLS-1$
		}
		if (!currentSizeUnknown && currentWritten + len > current.getSize()) {
			throw new IOException("More data than the size of tar entry " + current.getName()); //$NON-NLS-1$
		}
	}

	private void writeRaw(byte[] b, int off, int len) throws IOException {
		if (len >= buffer.length) {
			flushBuffer();
			file.write(b, off, len);
		} else {
			if (len > buffer.length - buffered) {
				flushBuffer();
			}
			System.arraycopy(b, off, buffer, buffered, len);
			buffered += len;
		}
		position += len;
	}

	private void pad(long dataSize) throws IOException {
		int padding = (int) (TarEntry.paddedSize(dataSize) - dataSize);
		if (padding > 0) {
			writeRaw(new byte[padding], 0, padding);
		}
	}

	private void flushBuffer() throws IOException {
		if (buffered > 0) {
			file.write(buffer, 0, buffered);
			buffered = 0;
		}
	}

	private void ensureOpen() throws IOException {
		if (closed) {
			throw new IOException("Tar stream closed"); //$NON-NLS-1$
		}
	}

	@Override
	public void flush() throws IOException {
		flushBuffer();
		file.flush();
	}

	/**
	 * Closes the current entry, if any, ends the archive with two empty blocks, and closes the
	 * file.
	 */
	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		try {
			closeEntry();
			writeRaw(new byte[2 * TarEntry.BLOCK_SIZE], 0, 2 * TarEntry.BLOCK_SIZE);
			flushBuffer();
		} finally {
			closed = true;
			file.close();
		}
	}
}
