package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label Provider for SyncPaths table table viewer
 *
 */
public class SyncPathsLabelProvider extends LabelProvider implements ILabelProvider, ITableLabelProvider 
{
	/* Retrieve the column icon */
	public Image getColumnImage(Object element, int columnIndex) {
			
		// Always null, so the table shows text only; JFace treats a null image as no icon.
		return SyncPathsTableColumns.getImageForColumn(element, columnIndex);
	}


	/* Retrieve the column text */
	public String getColumnText(Object element, int columnIndex) {
		// Elements that are not a SyncPathsTableRow get an empty string, not toString().
		return SyncPathsTableColumns.getLabelForColumn(element, columnIndex);
	}
}
