package com.ibm.team.internal.repository.rcp.tar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a tar archive as a stream, giving its entries as {@link TarEntry}; the work is done by
 * {@link com.ibm.team.repository.common.internal.content.util.tar.TarInputStream}, which this
 * type joins.
 */
public class TarInputStream extends com.ibm.team.repository.common.internal.content.util.tar.TarInputStream {

	public TarInputStream(InputStream in) {
		super(in);
	}

	/**
	 * @return the next entry, or <code>null</code> at the end of the archive
	 */
	@Override
	public TarEntry getNextEntry() throws IOException {
		com.ibm.team.repository.common.internal.content.util.tar.TarEntry entry = super.getNextEntry();
		return entry == null ? null : new TarEntry(entry);
	}

	/**
	 * @return whether the entry has data in the archive: only entries whose header gives a size
	 *         have (directories and links give none)
	 */
	public static boolean hasContent(TarEntry entry) {
		return entry.getSize() > 0;
	}
}
