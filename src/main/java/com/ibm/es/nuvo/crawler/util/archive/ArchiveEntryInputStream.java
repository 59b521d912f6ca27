package com.ibm.es.nuvo.crawler.util.archive;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The data of the current entry of an archive, read from the archive's decoding stream. Closing
 * it leaves the archive open, so that the next entry can be read; the archive is closed through
 * its ArchiveFile.
 */
class ArchiveEntryInputStream extends FilterInputStream {

	ArchiveEntryInputStream(InputStream archiveStream) {
		super(archiveStream);
	}

	@Override
	public void close() throws IOException {
		// The stream belongs to the archive.
	}
}
