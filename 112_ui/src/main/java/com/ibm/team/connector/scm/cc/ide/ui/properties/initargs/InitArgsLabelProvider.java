/*
 * Supplies the init-args table with per-cell text and images by passing each element and column
 * index to static methods of InitArgsTableColumns, so the class keeps no state of its own.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties.initargs;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Extends LabelProvider so that listener and disposal handling are inherited and need no code
 * here.
 */
public class InitArgsLabelProvider extends LabelProvider implements ILabelProvider, ITableLabelProvider {

	/** {@inheritDoc} */
	public Image getColumnImage(final Object element, final int columnIndex) {
		return InitArgsTableColumns.getImageForColumn(element, columnIndex);
	}

	/** {@inheritDoc} */
	public String getColumnText(final Object element, final int columnIndex) {
		return InitArgsTableColumns.getLabelForColumn(element, columnIndex);
	}
}
