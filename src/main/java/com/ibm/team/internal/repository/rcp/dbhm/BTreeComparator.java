package com.ibm.team.internal.repository.rcp.dbhm;

/**
 * Orders the fixed-size keys of a {@link BTree}.
 */
public interface BTreeComparator {

	/**
	 * Compares the key of <code>keySize</code> bytes at <code>off1</code> in <code>b1</code> with
	 * the one at <code>off2</code> in <code>b2</code>.
	 * 
	 * @return a negative number, zero or a positive number as the first key is less than, equal
	 *         to or greater than the second
	 */
	int compare(byte[] b1, int off1, byte[] b2, int off2, int keySize);
}
