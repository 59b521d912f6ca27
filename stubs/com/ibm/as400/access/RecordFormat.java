// Stand-in for the IBM i access classes com.ibm.as400.access (the maker's own package, so not taken from a registry).
package com.ibm.as400.access;

/**
 * The layout of a file's records; here, their length in bytes.
 */
public class RecordFormat {

	private final int recordLength;

	public RecordFormat(int recordLength) {
		this.recordLength = recordLength;
	}

	public int getRecordLength() {
		return recordLength;
	}

	/**
	 * A new record of this format, all bytes zero.
	 */
	public Record getNewRecord() {
		return new Record(recordLength);
	}
}
