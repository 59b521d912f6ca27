// Stand-in for the IBM i access classes com.ibm.as400.access (the maker's own package, so not taken from a registry).
package com.ibm.as400.access;

import java.util.Arrays;

/**
 * One record of a file: a fixed number of bytes.
 */
public class Record {

	private final byte[] contents;

	Record(int length) {
		this.contents = new byte[length];
	}

	Record(byte[] contents) {
		this.contents = contents.clone();
	}

	public int getRecordLength() {
		return contents.length;
	}

	/**
	 * Sets the record's bytes; shorter contents leave the rest as it was, longer ones are cut.
	 */
	public void setContents(byte[] newContents) {
		System.arraycopy(newContents, 0, contents, 0, Math.min(newContents.length, contents.length));
	}

	public byte[] getContents() {
		return Arrays.copyOf(contents, contents.length);
	}
}
