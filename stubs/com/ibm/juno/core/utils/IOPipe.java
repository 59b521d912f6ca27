// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream when run; the input is always closed, the output only
 * when asked for.
 */
public final class IOPipe {

	private final InputStream in;
	private final OutputStream out;
	private boolean closeOut;

	private IOPipe(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public static IOPipe create(InputStream in, OutputStream out) {
		return new IOPipe(in, out);
	}

	/** Closes the output once everything is copied. */
	public IOPipe closeOut() {
		closeOut = true;
		return this;
	}

	/** Copies everything and returns the number of bytes copied. */
	public long run() throws IOException {
		try {
			return IOUtils.pipe(in, out);
		} finally {
			try {
				in.close();
			} finally {
				if (closeOut)
					out.close();
				else
					out.flush();
			}
		}
	}
}
