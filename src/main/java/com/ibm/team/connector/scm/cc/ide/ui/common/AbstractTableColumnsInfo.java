package com.ibm.team.connector.scm.cc.ide.ui.common;

import org.eclipse.swt.widgets.Table;

/**
 * Common table column stuff for a JFACE TableViewer.
 */
public class AbstractTableColumnsInfo
{
	/**
	 * Thin wrapper so subclasses set header and grid-line visibility in one call.
	 */
	public void setTableHeaderLinesVisible( Table table, boolean bHeaderVisible, boolean bLinesVisible )
	{
		table.setHeaderVisible(bHeaderVisible);
    table.setLinesVisible(bLinesVisible);
	}
}
