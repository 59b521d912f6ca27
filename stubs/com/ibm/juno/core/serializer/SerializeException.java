// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.serializer;

import com.ibm.juno.core.FormattedException;

/**
 * An object could not be serialised.
 */
public class SerializeException extends FormattedException {
	private static final long serialVersionUID = 1L;

	public SerializeException(String message, Object... args) {
		super(message, args);
	}

	public SerializeException(Throwable cause) {
		super(cause, cause == null ? null : cause.getLocalizedMessage());
	}
}
