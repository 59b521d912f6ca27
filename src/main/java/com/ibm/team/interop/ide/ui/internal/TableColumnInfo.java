/*
 * Describes one table column and builds all columns of a table from an array of these
 * descriptions. createColumns installs a TableLayout and adds one column per entry in array order.
 */
package com.ibm.team.interop.ide.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumnInfo {
	public final int index;
	public final int style;
	public final ColumnLayoutData layout;
	public final String name;
	public final ImageDescriptor image;

	public TableColumnInfo(int _index, int _style, ColumnLayoutData _layout, String _name,
			ImageDescriptor _image) {
		index = _index;
		style = _style;
		layout = _layout;
		name = _name;
		image = _image;
	}

	public static void createColumns(Table table, TableColumnInfo[] columnInfo,
			ResourceManager resourceManager) {
		// The table layout receives one layout entry per column, in the same order as the columns
		// are created, so each width matches its column.
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		for (TableColumnInfo ci : columnInfo) {
			TableColumn column = new TableColumn(table, ci.style);
			// A null name or image simply leaves that part of the header unset.
			if (ci.name != null) column.setText(ci.name);
			// Images come from the resource manager, so that manager owns them and their disposal.
			if (ci.image != null) column.setImage(resourceManager.createImage(ci.image));
			// Columns cannot be reordered by dragging.
			column.setMoveable(false);
			tableLayout.addColumnData(ci.layout);
		}
	}
}
