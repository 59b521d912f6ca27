package com.ibm.es.nuvo.crawler.util.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * A gzip compressed tar archive (.tar.gz, .tgz): read as a tar archive once uncompressed.
 */
public class TgzFile extends TarFile {

	TgzFile() {
		// Used through ArchiveFileDescriptor's reflection, which sets type, name and mime type.
	}

	@Override
	public void open(InputStream is) throws IOException {
		super.open(new GZIPInputStream(is));
	}
}
