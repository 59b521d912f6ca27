package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;

/**
 * Base type of the library's dataset state errors, such as {@link DatasetClosedException}: a dataset
 * is not in the state an operation needs. As a DatasetProviderException, handlers for that type
 * also catch these.
 */
public class DatasetStateException extends DatasetProviderException {

	private static final long serialVersionUID = 1L;

	public DatasetStateException() {
		super();
	}

	public DatasetStateException(String message) {
		super(message);
	}

	public DatasetStateException(Throwable cause) {
		super(cause);
	}

	public DatasetStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
