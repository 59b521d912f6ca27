package com.ibm.team.jrs.imageio.io;

/**
 * Extract a slice of bytes from the underlying buffer
 */
public interface ByteSlice {
	/**
	 * Slice out the given slice of the wrapped content
	 * @throws RuntimeException start or end are invalid
	 * @param start the starting index to slice
	 * @param end the ending index to slice
	 * @return a new byte slice
	 */
	public byte[] slice(int start, int end);
}
