package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A tar archive file read for random access, in the form the repository's content locators use:
 * the archive is read by the client's {@link com.ibm.team.internal.repository.rcp.tar.TarFile},
 * which keeps the entries by name and reads each entry's data from where it lies in the file.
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

	private final com.ibm.team.internal.repository.rcp.tar.TarFile archive;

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
	public TarFile(File file, final EntryFilter filter, final boolean contentOnly) throws IOException {
		this.archive = new com.ibm.team.internal.repository.rcp.tar.TarFile(file,
				new com.ibm.team.internal.repository.rcp.tar.TarFile.EntryFilter() {
					public boolean skipEntry(com.ibm.team.internal.repository.rcp.tar.TarEntry entry) {
						return (contentOnly && !entry.getName().startsWith(CONTENTS_DIR_PATH))
								|| (filter != null && filter.skipEntry(entry));
					}
				});
	}

	/**
	 * @return the kept entry of that name, or <code>null</code>
	 */
	public TarEntry getEntry(String name) throws IOException {
		return archive.getEntry(name);
	}

	/**
	 * @return the data of the kept entry of that name, or <code>null</code> if there is no such
	 *         entry or it holds no data; the caller closes the stream
	 */
	public InputStream getInputStream(String name) throws IOException {
		return archive.getInputStream(name);
	}

	/**
	 * Closes the archive; no more data can be read.
	 */
	public void close() throws IOException {
		archive.close();
	}
}
