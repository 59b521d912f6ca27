package com.ibm.team.internal.repository.rcp.tar;

import java.io.File;
import java.io.IOException;

/**
 * Writes a tar archive to a file; the work is done by
 * {@link com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream}, which
 * this type joins (its entries and filters, such as <code>gzipFilter</code>, apply).
 */
public class TarOutputStream extends com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream {

	/**
	 * Creates (or replaces) the archive file.
	 */
	public TarOutputStream(File file) throws IOException {
		super(file.getPath());
	}
}
