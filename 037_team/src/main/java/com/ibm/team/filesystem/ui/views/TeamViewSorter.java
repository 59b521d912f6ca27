/*
 * Orders the elements of a team view. Each wrapper type gets a fixed rank, and baselines and
 * snapshots are ordered by their own compareTo. Other pairs fall back to ViewerSorter's default,
 * which compares categories and then label text. Two static factories expose the baseline and
 * snapshot orderings as standalone Comparators.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamAreaWrapper;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public final class TeamViewSorter extends ViewerSorter {

	@Override
	public int category(Object element) {
		if (element instanceof TeamAreaWrapper)
			return 3;
		if (element instanceof ContributorWrapper)
			return 4;
		if (element instanceof ComponentWrapper) {
			return 5;
		}
		if (element instanceof BaselineWrapper)
			return 6;
		if (element instanceof SnapshotWrapper)
			return 7;
		return 8;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof BaselineWrapper && e2 instanceof BaselineWrapper) {
			return compareBaselines(e1, e2);

		}
		if (e1 instanceof SnapshotWrapper && e2 instanceof SnapshotWrapper) {
			return compareSnapshots(e1, e2);

		}
		return super.compare(viewer, e1, e2);
	}

	private static int compareBaselines(Object e1, Object e2) {
		BaselineWrapper b1 = (BaselineWrapper) e1;
		BaselineWrapper b2 = (BaselineWrapper) e2;
		return b1.compareTo(b2);
	}

	private static int compareSnapshots(Object e1, Object e2) {
		SnapshotWrapper b1 = (SnapshotWrapper) e1;
		SnapshotWrapper b2 = (SnapshotWrapper) e2;
		return b1.compareTo(b2);
	}

	/**
	 * The Comparator is raw. Any pair that is not two baselines returns -1, which places the first
	 * argument before the second.
	 */
	public static Comparator getBaselineComparator() {
		return new Comparator() {
			@Override
			public int compare(Object e1, Object e2) {
				if (e1 instanceof BaselineWrapper && e2 instanceof BaselineWrapper) {
					return compareBaselines(e1, e2);
	
				}
				return -1;
			}
		};
	}

	/**
	 * Works like the baseline comparator, but for pairs of snapshots.
	 */
	public static Comparator getSnapComparator() {
		return new Comparator() {
			@Override
			public int compare(Object e1, Object e2) {
				if (e1 instanceof SnapshotWrapper && e2 instanceof SnapshotWrapper) {
					return compareSnapshots(e1, e2);
				}
				return -1;
			}
		};
	}

}
