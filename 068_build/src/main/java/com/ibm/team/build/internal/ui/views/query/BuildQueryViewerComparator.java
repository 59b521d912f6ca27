package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.LinkedList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A viewer comparator for the build result query dialog
 *
 */
public class BuildQueryViewerComparator extends ViewerComparator {

	/**
	 * The table viewer
	 */
	protected final TableViewer fViewer;

	/**
	 * The column comparators in order of priority from major to minor
	 */
	protected final LinkedList<BuildQueryRowComparator> fComparators;
	
	/**
	 * Constructs a new build query row viewer comparator for the specified viewer
	 * @param viewer the viewer
	 */
	public BuildQueryViewerComparator(TableViewer viewer) {
		super();
		ValidationHelper.validateNotNull("viewer", viewer); //$NON-NLS-1$
		fViewer = viewer;
		fComparators = new LinkedList<BuildQueryRowComparator>();
	}

	/**
	 * Promote the specified column in the sort order. The associated row comparator becomes the major sort
	 * @param compareColumn the column
	 * @param clearExistingComparators flag to remove existing row comparators
	 */
	protected void promoteComparatorFor(BuildQueryColumn compareColumn, boolean clearExistingComparators ) {
		ValidationHelper.validateNotNull("compareColumn", compareColumn); //$NON-NLS-1$

		// Example: with [B, A], promoting A gives [A, B]. Promoting A again keeps [A, B] and
		// reverses A's direction. Promoting a new column C gives [C, A, B].
		if (clearExistingComparators) {
			fComparators.clear();
		}
		if (fComparators.isEmpty()) {
			fComparators.addFirst(new BuildQueryRowComparator(compareColumn));
		}
		else {
			// if the current first row comparator has the same column
			// then just flip the sort direction
			if (fComparators.getFirst().getBuildQueryColumn() == compareColumn) {
				BuildQueryRowComparator existingComparator = fComparators.getFirst();	
				existingComparator.toggleReverseComparison();
			}
			else {
				// if the column has not yet been selected add it
				BuildQueryRowComparator existingComparator = null;
				for (BuildQueryRowComparator comparator : fComparators) {
					if (comparator.getBuildQueryColumn() == compareColumn) {
						existingComparator = comparator;
						break;
					}
				}
				if (existingComparator == null) {
					// doesn't exist, just add the new one
					fComparators.addFirst(new BuildQueryRowComparator(compareColumn));
				}
				else {
					// the column has been used as a sort key, move it to front
					fComparators.remove(existingComparator);
					fComparators.addFirst(existingComparator);
				}
			}
		}
	}	
	/**
	 * Show which column is the primary sort key
	 */
	protected void indicatePrimarySortColumn() {
		if (!fComparators.isEmpty()) {
			BuildQueryRowComparator primarySortKey = fComparators.getFirst();
			Table table = fViewer.getTable();
			TableColumn primarySortColumn = primarySortKey.getBuildQueryColumn().getTableColumn();
			table.setSortColumn(primarySortColumn);
			// A reversed primary comparator is shown with the down arrow, any other with the up
			// arrow.
			if (primarySortKey.isReverseComparison()) {
				table.setSortDirection(SWT.DOWN);
			}
			else {
				table.setSortDirection(SWT.UP);
			}
		}
	}
	
	/**
	 * Compare the two elements using the column comparators
	 * returns 0 if the elements match via all column comparison
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Each comparator is tried in priority order, and the first non-zero result decides. With
		// no comparators every pair compares equal.
		for (BuildQueryRowComparator comparator : fComparators) {
			int result = comparator.compare(e1, e2);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Get the row comparators in order of priority from major to minor
	 * @return the row comparators
	 */
	public BuildQueryRowComparator[] getRowComparators() {
		// Returns a new array, so callers cannot reorder the internal list through it.
		return fComparators.toArray(new BuildQueryRowComparator[fComparators.size()]);
	}

}
