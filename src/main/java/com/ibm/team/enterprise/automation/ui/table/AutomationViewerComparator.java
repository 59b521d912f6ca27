package com.ibm.team.enterprise.automation.ui.table;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import com.ibm.team.enterprise.deployment.internal.ui.dialogs.PackageDetailsCategory;

/**
 * Sorts the rows of a table or tree viewer by the text its label provider shows in one column.
 * Choosing the sort column again reverses the order; choosing another column sorts it ascending.
 * Category nodes keep their own order (their sort order) ahead of the column text.
 */
public class AutomationViewerComparator extends ViewerComparator {

	/**
	 * The column the rows are sorted by; none is chosen until {@link #setColumn(int)}.
	 */
	private int column = -1;

	private boolean ascending = true;

	/**
	 * Sorts by the given column. The column that is already the sort column changes direction;
	 * another column becomes the sort column, ascending.
	 */
	public void setColumn(int column) {
		if (column == this.column) {
			ascending = !ascending;
		} else {
			this.column = column;
			ascending = true;
		}
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int category(Object element) {
		if (element instanceof AutomationCategoryNode) {
			return ((AutomationCategoryNode) element).getSortOrder();
		}
		if (element instanceof PackageDetailsCategory) {
			return ((PackageDetailsCategory) element).getSortOrder();
		}
		return super.category(element);
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int cat1 = category(e1);
		int cat2 = category(e2);
		if (cat1 != cat2) {
			return cat1 - cat2;
		}
		int rc = getComparator().compare(getText(viewer, e1), getText(viewer, e2));
		return ascending ? rc : -rc;
	}

	/**
	 * The text the viewer's label provider shows for the element in the sort column.
	 */
	private String getText(Viewer viewer, Object element) {
		String text = null;
		if (viewer instanceof ContentViewer) {
			IBaseLabelProvider labelProvider = ((ContentViewer) viewer).getLabelProvider();
			if (labelProvider instanceof ITableLabelProvider) {
				text = ((ITableLabelProvider) labelProvider).getColumnText(element, Math.max(column, 0));
			} else if (labelProvider instanceof ILabelProvider) {
				text = ((ILabelProvider) labelProvider).getText(element);
			}
		}
		return text == null ? "" : text; //$NON-NLS-1$
	}
}
