package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a tar archive as a stream: {@link #getNextEntry()} moves to the next entry, and the read
 * methods then give that entry's data, ending where it ends.
 */
public class TarInputStream extends InputStream {

	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

	private final InputStream in;
	/** bytes read from the archive so far */
	private long position;
	private TarEntry current;
	/** bytes of the current entry's data not read yet */
	private long remaining;
	private boolean atEnd;

	public TarInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * Skips what is left of the current entry and reads the header of the next one.
	 *
	 * @return the next entry, or <code>null</code> at the end of the archive
	 */
	public TarEntry getNextEntry() throws IOException {
		if (atEnd) {
			return null;
		}
		if (current != null) {
			skipFully(remaining + TarEntry.paddedSize(current.getSize()) - current.getSize());
			current = null;
			remaining = 0;
		}
		String longName = null;
		while (true) {
			byte[] header = new byte[TarEntry.BLOCK_SIZE];
			long headerOffset = position;
			if (!readBlock(header)) {
				atEnd = true;
				return null;
			}
			TarEntry entry = TarEntry.fromHeader(header, headerOffset);
			if (entry == null) {
				atEnd = true;
				return null;
			}
			if (entry.getLinkFlag() == TarEntry.LONG_NAME_FLAG) {
				longName = readLongName(entry.getSize());
				continue;
			}
			if (longName != null) {
				entry.setName(longName);
			}
			current = entry;
			remaining = entry.getSize();
			return entry;
		}
	}

	private String readLongName(long size) throws IOException {
		ByteArrayOutputStream name = new ByteArrayOutputStream((int) size);
		byte[] chunk = new byte[TarEntry.BLOCK_SIZE];
		long left = TarEntry.paddedSize(size);
		long nameLeft = size;
		while (left > 0) {
			if (!readBlock(chunk)) {
				throw new IOException("Tar archive ends within a long name"); //$NON-NLS-1$
			}
			int take = (int) Math.min(nameLeft, TarEntry.BLOCK_SIZE);
			name.write(chunk, 0, take);
			nameLeft -= take;
			left -= TarEntry.BLOCK_SIZE;
		}
		String s = name.toString(ENCODING);
		int nul = s.indexOf('\0');
		return nul >= 0 ? s.substring(0, nul) : s;
	}

	/**
	 * @return false if the archive ends before the block begins
	 */
	private boolean readBlock(byte[] block) throws IOException {
		int off = 0;
		while (off < block.length) {
			int read = in.read(block, off, block.length - off);
			if (read == -1) {
				if (off == 0) {
					return false;
				}
				throw new IOException("Tar archive ends within a block"); //$NON-NLS-1$
			}
			off += read;
			position += read;
		}
		return true;
	}

	private void skipFully(long n) throws IOException {
		byte[] chunk = null;
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) {
				if (chunk == null) {
					chunk = new byte[TarEntry.BLOCK_SIZE];
				}
				int read = in.read(chunk, 0, (int) Math.min(n, chunk.length));
				if (read == -1) {
					throw new IOException("Tar archive ends within an entry"); //$NON-NLS-1$
				}
				skipped = read;
			}
			n -= skipped;
			position += skipped;
		}
	}

	@Override
	public int read() throws IOException {
		if (current == null || remaining <= 0) {
			return -1;
		}
		int b = in.read();
		if (b == -1) {
			throw new IOException("Tar archive ends within an entry"); //$NON-NLS-1$
		}
		remaining--;
		position++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (current == null || remaining <= 0) {
			return -1;
		}
		int read = in.read(b, off, (int) Math.min(len, remaining));
		if (read == -1) {
			throw new IOException("Tar archive ends within an entry"); //$NON-NLS-1$
		}
		remaining -= read;
		position += read;
		return read;
	}

	@Override
	public long skip(long n) throws IOException {
		if (current == null || n <= 0) {
			return 0;
		}
		long skip = Math.min(n, remaining);
		skipFully(skip);
		remaining -= skip;
		return skip;
	}

	@Override
	public int available() throws IOException {
		if (current == null) {
			return 0;
		}
		return (int) Math.min(remaining, in.available());
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
