package com.ibm.team.repository.service.internal.db.filestorage;

/**
 * How stored content is compressed, as the COMPRESSION_METHOD column of the content storage
 * table holds it: RAW is 0 and GZIP 2, as the content storage verifier reads them.
 */
public enum CompressionMethod {
	/** The bytes as they are. */
	RAW,
	/** A delta against the content it names as its delta parent. */
	DELTA,
	/** The bytes compressed with gzip. */
	GZIP;

	/**
	 * The value of the method in the COMPRESSION_METHOD column.
	 */
	public int columnValue() {
		return ordinal();
	}

	/**
	 * The method that the value of the COMPRESSION_METHOD column stands for.
	 *
	 * @throws IllegalArgumentException if the value stands for no method
	 */
	public static CompressionMethod getCompressionMethod(int columnValue) {
		CompressionMethod[] values = values();
		if (columnValue < 0 || columnValue >= values.length) {
			throw new IllegalArgumentException("Invalid compression method value: " + columnValue); //$NON-NLS-1$
		}
		return values[columnValue];
	}
}
