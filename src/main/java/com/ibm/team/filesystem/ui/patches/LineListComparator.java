package com.ibm.team.filesystem.ui.patches;

import java.util.List;

import org.eclipse.compare.rangedifferencer.IRangeComparator;

/**
 * A range comparator for a list of strings.  Used to compute diffs.
 */
public class LineListComparator implements IRangeComparator {
	
	private String[] strings;
	
	public LineListComparator(List<String> strings) {
		// Copies the list, so later changes to it are not seen.
		this.strings = strings.toArray(new String[strings.size()]);
	}
	
	public LineListComparator(String[] strings) {
		// Keeps the caller's array itself; later changes to it affect comparisons.
		this.strings = strings;
	}
	
	/* (Intentionally not Javadoc'ed)
	 * @see org.eclipse.compare.rangedifferencer.IRangeComparator#getRangeCount()
	 */
	public int getRangeCount() {
		return strings.length;
	}
	
	/* (Intentionally not Javadoc'ed)
	 * @see org.eclipse.compare.rangedifferencer.IRangeComparator#rangesEqual(int, org.eclipse.compare.rangedifferencer.IRangeComparator, int)
	 */
	public boolean rangesEqual(int thisIndex, IRangeComparator other,
			int otherIndex) {
		// Comparators of other types never match any line.
		if (!(other instanceof LineListComparator)) {
			return false;
		}
		LineListComparator otherCmp = (LineListComparator)other;
		// Lines match only by exact, case-sensitive string equality.
		return strings[thisIndex].equals(otherCmp.strings[otherIndex]);
	}
	
	/* (Intentionally not Javadoc'ed)
	 * @see org.eclipse.compare.rangedifferencer.IRangeComparator#skipRangeComparison(int, int, org.eclipse.compare.rangedifferencer.IRangeComparator)
	 */
	public boolean skipRangeComparison(int length, int maxLength,
			IRangeComparator other) {
		// Every range is compared; none are skipped as too costly.
		return false;
	}
}
