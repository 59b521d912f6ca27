package com.ibm.rdm.fronting.server.services.history.internal.textdiff;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Compares two token sequences by their longest common subsequence.
 */
public final class RangeComparatorLCS {

	/**
	 * Above this many cells in the comparison table the differing middle of the two sequences is
	 * given as one changed range rather than compared token by token.
	 */
	private static final long MAX_TABLE_CELLS = 4000000L;

	private RangeComparatorLCS() {
	}

	/**
	 * @param pm
	 *            checked for cancellation as the comparison goes on; may be <code>null</code>
	 * @return the ranges that cover both sequences from their first token to their last, in order,
	 *         alternating between unchanged and changed ones
	 * @throws OperationCanceledException
	 *             when the monitor is canceled
	 */
	public static RangeDifference[] findRanges(IProgressMonitor pm, TokenComparator left, TokenComparator right) {
		int n = left.getRangeCount();
		int m = right.getRangeCount();

		// the same tokens at the start and at the end need no table
		int prefix = 0;
		while (prefix < n && prefix < m && left.rangesEqual(prefix, right, prefix)) {
			prefix++;
		}
		int suffix = 0;
		while (suffix < n - prefix && suffix < m - prefix
				&& left.rangesEqual(n - 1 - suffix, right, m - 1 - suffix)) {
			suffix++;
		}
		int a = n - prefix - suffix;
		int b = m - prefix - suffix;

		Ranges ranges = new Ranges();
		ranges.add(true, prefix, prefix);
		if (a > 0 && b > 0 && (long) (a + 1) * (b + 1) <= MAX_TABLE_CELLS) {
			// lcs[i][j]: length of the longest common subsequence of left[prefix+i..] and
			// right[prefix+j..] within the middle
			int[][] lcs = new int[a + 1][b + 1];
			for (int i = a - 1; i >= 0; i--) {
				checkCanceled(pm);
				for (int j = b - 1; j >= 0; j--) {
					if (left.rangesEqual(prefix + i, right, prefix + j)) {
						lcs[i][j] = lcs[i + 1][j + 1] + 1;
					} else {
						lcs[i][j] = Math.max(lcs[i + 1][j], lcs[i][j + 1]);
					}
				}
			}
			int i = 0;
			int j = 0;
			while (i < a && j < b) {
				if (left.rangesEqual(prefix + i, right, prefix + j) && lcs[i][j] == lcs[i + 1][j + 1] + 1) {
					ranges.add(true, 1, 1);
					i++;
					j++;
				} else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
					ranges.add(false, 1, 0);
					i++;
				} else {
					ranges.add(false, 0, 1);
					j++;
				}
			}
			ranges.add(false, a - i, b - j);
		} else {
			checkCanceled(pm);
			ranges.add(false, a, b);
		}
		ranges.add(true, suffix, suffix);
		return ranges.toArray();
	}

	private static void checkCanceled(IProgressMonitor pm) {
		if (pm != null && pm.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Gathers ranges from consecutive steps, joining each step to the range before it where both
	 * are of the same kind.
	 */
	private static final class Ranges {

		private final List<RangeDifference> done = new ArrayList<RangeDifference>();
		private boolean same;
		private int leftStart;
		private int rightStart;
		private int leftLength;
		private int rightLength;

		void add(boolean unchanged, int leftCount, int rightCount) {
			if (leftCount == 0 && rightCount == 0) {
				return;
			}
			if (leftLength + rightLength > 0 && unchanged != same) {
				flush();
			}
			same = unchanged;
			leftLength += leftCount;
			rightLength += rightCount;
		}

		private void flush() {
			done.add(new RangeDifference(same ? RangeDifference.NOCHANGE : RangeDifference.CHANGE,
					leftStart, leftLength, rightStart, rightLength));
			leftStart += leftLength;
			rightStart += rightLength;
			leftLength = 0;
			rightLength = 0;
		}

		RangeDifference[] toArray() {
			if (leftLength + rightLength > 0) {
				flush();
			}
			return done.toArray(new RangeDifference[done.size()]);
		}
	}
}
