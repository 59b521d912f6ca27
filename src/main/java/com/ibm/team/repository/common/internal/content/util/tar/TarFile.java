package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A tar archive file read for random access: its headers are read once, and the entries kept are
 * found by name; each entry's data is then read from the file where it lies.
 */
public class TarFile {

	/**
	 * Chooses the entries of an archive that a {@link TarFile} keeps.
	 */
	public interface EntryFilter {
		/**
		 * @return true if the entry is to be left out
		 */
		boolean skipEntry(TarEntry entry);
	}

	/** the folder of an exported repository's archive that holds the contents */
	private static final String CONTENTS_DIR_PATH = "core/Content"; //$NON-NLS-1$

	private final File file;
	private final Map<String, TarEntry> entries = new HashMap<String, TarEntry>();
	private boolean closed;

	/**
	 * Reads the headers of the archive at the given path, keeping the entries that the filter
	 * doesn't skip (all if the filter is <code>null</code>).
	 */
	public TarFile(String path, EntryFilter filter) throws IOException {
		this(new File(path), filter, false);
	}

	/**
	 * Reads the headers of the archive, keeping the entries that the filter doesn't skip (all if
	 * the filter is <code>null</code>).
	 *
	 * @param contentOnly if true, only the entries of the contents folder of an exported
	 *            repository are kept
	 */
	public TarFile(File file, EntryFilter filter, boolean contentOnly) throws IOException {
		this.file = file;
		TarInputStream in = new TarInputStream(new FileInputStream(file));
		try {
			TarEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				if (contentOnly && !entry.getName().startsWith(CONTENTS_DIR_PATH)) {
					continue;
				}
				if (filter != null && filter.skipEntry(entry)) {
					continue;
				}
				entries.put(entry.getName(), entry);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * @return the kept entry of that name, or <code>null</code>
	 */
	public TarEntry getEntry(String name) {
		return entries.get(name);
	}

	/**
	 * @return the data of the kept entry of that name, or <code>null</code> if there is no such
	 *         entry; the caller closes the stream
	 */
	public InputStream getInputStream(String name) throws IOException {
		if (closed) {
			throw new IOException("Tar file closed: " + file); //$NON-NLS-1$
		}
		TarEntry entry = entries.get(name);
		if (entry == null) {
			return null;
		}
		final FileInputStream in = new FileInputStream(file);
		long offset = entry.getOffset();
		while (offset > 0) {
			long skipped = in.skip(offset);
			if (skipped <= 0) {
				in.close();
				throw new IOException("Tar file shorter than its entries: " + file); //$NON-NLS-1$
			}
			offset -= skipped;
		}
		final long size = entry.getSize();
		return new FilterInputStream(in) {
			private long remaining = size;

			@Override
			public int read() throws IOException {
				if (remaining <= 0) {
					return -1;
				}
				int b = in.read();
				if (b != -1) {
					remaining--;
				}
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (remaining <= 0) {
					return -1;
				}
				int read = in.read(b, off, (int) Math.min(len, remaining));
				if (read > 0) {
					remaining -= read;
				}
				return read;
			}

			@Override
			public long skip(long n) throws IOException {
				long skipped = in.skip(Math.min(n, remaining));
				remaining -= skipped;
				return skipped;
			}

			@Override
			public int available() throws IOException {
				return (int) Math.min(remaining, in.available());
			}

			@Override
			public boolean markSupported() {
				return false;
			}
		};
	}

	/**
	 * Drops the entries; no more data can be read.
	 */
	public void close() {
		closed = true;
		entries.clear();
	}
}
