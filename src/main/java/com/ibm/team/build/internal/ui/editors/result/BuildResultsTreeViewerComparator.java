/*
 * Sorts build result tree rows by whichever column the tree marks as its sort column, reading
 * values through the viewer's BuildLabelProvider. Column 0 is compared as text, and other columns
 * as Long values with a name tiebreak. The result is negated unless the tree's direction is
 * SWT.UP. With no sort column set, the default ViewerComparator order applies. validate throws
 * IllegalArgumentException unless the viewer is a TreeViewer with a BuildLabelProvider.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeColumn;

public class BuildResultsTreeViewerComparator extends ViewerComparator {
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		validate(viewer);
		TreeViewer treeViewer = (TreeViewer) viewer;
		TreeColumn sortColumn = treeViewer.getTree().getSortColumn();
		if (treeViewer.getTree().getSortColumn() == null) {
			return super.compare(viewer, e1, e2);
		}
		int sortingColumnIndex = treeViewer.getTree().indexOf(sortColumn);
		int comparison;
		BuildLabelProvider prov = (BuildLabelProvider)((ContentViewer) viewer).getLabelProvider();
		switch (sortingColumnIndex) {
		// Example: if e1 is labelled NO_COMPONENT_LABEL and e2 "core", the comparison is 1, so e1
		// sorts after e2 in ascending order. The final sign flip moves such rows to the top in
		// descending order.
		case 0: //Name Column
			/* Compare the names
			 * Elements labelled as having no component are sorted to the end
			 */
			String name1 = prov.getColumnText(e1, 0);
			String name2 = prov.getColumnText(e2, 0);
			if (name1.equals(BuildResultEditorMessages.NO_COMPONENT_LABEL)) {
				comparison = 1;
			} else if (name2.equals(BuildResultEditorMessages.NO_COMPONENT_LABEL)) {
				comparison = -1;
			} else {
				comparison = getComparator().compare(name1,name2);
			}
			break;
		default: //All other columns are long
			/* Null Longs sort ahead of non-null values.
			 * If both values are null, compare the names instead
			 */
			Long val1 = prov.getColumnAsLong(e1, sortingColumnIndex);
			Long val2 = prov.getColumnAsLong(e2, sortingColumnIndex);
			// Example: val1 null and val2 5 gives -1, so rows without a value come first in
			// ascending order. When both are null, the rows fall back to name order, or count as
			// equal if either name is null.
			if (val1 == null && val2 == null) {
				name1 = prov.getColumnText(e1, 0);
				name2 = prov.getColumnText(e2, 0);
				if (name1 != null && name2 != null) {
					comparison = getComparator().compare(name1,name2);
				} else {
					comparison = 0;
				}
			} else if (val1 == null || val2 == null) {
				if (val1 == null) {
					comparison = -1;
				} else {
					comparison = 1;
				}
			} else {
				comparison = val1.compareTo(val2);
			}
			break;
		}
		// Only SWT.UP keeps ascending order; any other direction value reverses every comparison.
		return(treeViewer.getTree().getSortDirection() == SWT.UP? comparison:-comparison);
	}

	private void validate(Viewer viewer) throws IllegalArgumentException {
		ValidationHelper.validateIsType("viewer", TreeViewer.class, //$NON-NLS-1$
				viewer);
		ValidationHelper.validateIsType("viewer.getLabelProvider()", BuildLabelProvider.class, //$NON-NLS-1$
				((ContentViewer)viewer).getLabelProvider());
	}
}
