// Stand-in for com.ibm.jzos.ZFileException of the z/OS Java toolkit (JZOS), which no registry serves.
package com.ibm.jzos;

import java.io.IOException;

/**
 * A data set, member, DD or file could not be opened, read, written or removed (see {@link ZFile}).
 */
public class ZFileException extends IOException {

	private static final long serialVersionUID = 1L;

	public ZFileException(String message, String fileName) {
		super(message + ": " + fileName); //$NON-NLS-1$
	}

	public ZFileException(String message, String fileName, Throwable cause) {
		this(message, fileName);
		initCause(cause);
	}
}
