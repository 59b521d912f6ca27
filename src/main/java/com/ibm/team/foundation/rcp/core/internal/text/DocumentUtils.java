package com.ibm.team.foundation.rcp.core.internal.text;

import org.eclipse.jface.text.Position;

/**
 * Searches in arrays of positions that are sorted by offset and do not overlap, as the
 * positions of a document category are.
 */
public final class DocumentUtils {

	private DocumentUtils() {
	}

	/**
	 * @return the index of the first position that ends after <code>offset</code> (the
	 *         leftmost position touching the text right of <code>offset</code>), or
	 *         <code>positions.length</code> if there is none
	 */
	public static int getRightIndexAtOffset(Position[] positions, int offset) {
		int low = 0;
		int high = positions.length;
		while (low < high) {
			int mid = (low + high) >>> 1;
			Position p = positions[mid];
			if (p.getOffset() + p.getLength() > offset) {
				high = mid;
			} else {
				low = mid + 1;
			}
		}
		return low;
	}

	/**
	 * @return the index of the last position that starts before <code>offset</code> (the
	 *         rightmost position touching the text left of <code>offset</code>), or -1 if
	 *         there is none
	 */
	public static int getLeftIndexAtOffset(Position[] positions, int offset) {
		int low = 0;
		int high = positions.length;
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (positions[mid].getOffset() < offset) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		return low - 1;
	}

	/**
	 * @return the positions that overlap the range of the given offset and length, in order
	 */
	public static Position[] getPositions(Position[] positions, int offset, int length) {
		int left = getRightIndexAtOffset(positions, offset);
		int right = getLeftIndexAtOffset(positions, offset + length);
		int size = Math.max(0, right - left + 1);
		Position[] result = new Position[size];
		System.arraycopy(positions, left, result, 0, size);
		return result;
	}
}
