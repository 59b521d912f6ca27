package com.ibm.rdm.fronting.server.rrs.importer.csv;

/**
 * A CSV file (or one of its records) that cannot be imported: its header, its records or their
 * values do not fit the project's types.
 */
public class InvalidCsvException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidCsvException(String message, Throwable cause) {
		super(message, cause);
	}
}
