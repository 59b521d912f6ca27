/*
 * Supplies the synchronized-stream table with per-cell text and images by passing each element and
 * column index to static methods of SyncStreamTableColumns, so the class keeps no state of its
 * own.
 */
package com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SyncStreamViewerLabelProvider extends LabelProvider implements ITableLabelProvider {

	/** {@inheritDoc} */
	public Image getColumnImage(final Object element, final int columnIndex) {
		return SyncStreamTableColumns.getImageForColumn(element, columnIndex);
	}

	/** {@inheritDoc} */
	public String getColumnText(final Object element, final int columnIndex) {
		return SyncStreamTableColumns.getLabelForColumn(element, columnIndex);
	}
}
