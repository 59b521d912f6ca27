// Stand-in for com.ibm.jzos.FileFactory of the z/OS Java toolkit (JZOS), which no registry serves.
package com.ibm.jzos;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens a data set (a name starting with //, see {@link ZFile}) or a file of the file system alike.
 */
public final class FileFactory {

	private FileFactory() {
	}

	/** A buffered stream that writes the data set or file anew; closing it closes the data set. */
	public static BufferedOutputStream newBufferedOutputStream(String name) throws IOException {
		if (!name.startsWith("//")) { //$NON-NLS-1$
			return new BufferedOutputStream(new FileOutputStream(name));
		}
		final ZFile file = new ZFile(name, "wb"); //$NON-NLS-1$
		OutputStream out = file.getOutputStream();
		return new BufferedOutputStream(out) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					file.close();
				}
			}
		};
	}
}
