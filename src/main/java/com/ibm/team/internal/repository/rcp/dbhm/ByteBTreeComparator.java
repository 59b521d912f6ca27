package com.ibm.team.internal.repository.rcp.dbhm;

/**
 * Orders keys byte by byte, each byte taken as unsigned. Big-endian numbers that are not
 * negative thus keep their order, as the heap's free table needs.
 */
public class ByteBTreeComparator implements BTreeComparator {

	public static final ByteBTreeComparator CMP = new ByteBTreeComparator();

	public int compare(byte[] b1, int off1, byte[] b2, int off2, int keySize) {
		for (int i = 0; i < keySize; i++) {
			int c = (b1[off1 + i] & 0xFF) - (b2[off2 + i] & 0xFF);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
