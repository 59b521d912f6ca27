/*
 * Supplies table cell text for library list entries, which are plain strings shown unchanged in
 * the first column.
 */
package com.ibm.team.enterprise.internal.build.ui.dialogs;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the library list table
 * 
 *
 */
 @SuppressWarnings("nls")
public class BaseLibraryListTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	protected TableViewer fTableViewer;
	protected Map<String, String> fValueToLabelMap = new HashMap<String, String>();

	/**
	 * Constructs instance of BaseLibraryListTableLabelProvider
	 * 
	 * @param tableViewer
	 */
	public BaseLibraryListTableLabelProvider(TableViewer tableViewer) {
		fTableViewer = tableViewer;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */

	public Image getColumnImage(Object element, int columnIndex) {
		// No column shows an icon.
		return null;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */

	public String getColumnText(Object element,
			int columnIndex) {

		// Elements must be Strings; any other type fails the cast with a ClassCastException.
		String listEntry = (String)element;
		switch (columnIndex) {
			case (0):
				return listEntry;
			// Columns past the first have no text, so only column 0 is filled.
			default:
			    return null;
		}
	}
}
