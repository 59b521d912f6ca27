package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Comparator;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.swt.widgets.Listener;

/**
 * A column of a {@link SimpleTableViewer}: its header, how its cells of row elements of type R
 * are labelled and sorted, how wide it is and the menu it offers. The viewer asks the column
 * for these when it creates the table column.
 * 
 * @param <R> row element type
 */
public abstract class TableViewerColumn<R> {

	/**
	 * @return the header text, not null
	 */
	public abstract String getHeaderText();

	/**
	 * @return the header image, or null for none
	 */
	public abstract ImageDescriptor getHeaderImage();

	/**
	 * @return the provider that labels the cells of this column for the row elements
	 */
	public abstract IViewerLabelProvider getLabelProvider();

	/**
	 * @return the order of the rows when the table is sorted by this column, or null when the
	 *         column does not sort
	 */
	public abstract Comparator<R> getComparator();

	/**
	 * @return the width and behaviour of the column
	 */
	public abstract ColumnSizing getSizing();

	/**
	 * @return the menu shown for a right-click in this column, or null for none
	 */
	public abstract IContributionItem getContextMenu();

	/**
	 * @return true if the sort symbol of this column points down when the table is first sorted
	 *         by it
	 */
	public abstract boolean isDefaultSortOrderInverted();

	/**
	 * The object that the tooltip of a cell of this column shows for the given row element: the
	 * row element itself, unless a subclass says otherwise.
	 */
	public Object getElement(R data) {
		return data;
	}

	/**
	 * @return the listener that erases the cells of this column, or null for the table's own
	 */
	public Listener getEraseListener() {
		return null;
	}

	/**
	 * @return the listener that paints the cells of this column, or null for the table's own
	 */
	public Listener getPaintListener() {
		return null;
	}

	/**
	 * Frees what the column holds. Called by the viewer when the column goes away.
	 */
	public void dispose() {
	}
}
