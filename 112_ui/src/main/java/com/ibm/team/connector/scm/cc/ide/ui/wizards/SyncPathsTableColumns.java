package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Utility class for the SyncPathsTable to handle the texts and images for the
 * different columns. It also contains the enum which defines the columns of this
 * SyncPathsTable. The format of the table is:
 *             | Status | Repo | SyncPath |
 * 
 */
public class SyncPathsTableColumns
{
	/**
	 * Declaration order is the column order. Column creation and index lookup both go through
	 * values(), so they stay in step when constants are moved. Anything else that assumes a fixed
	 * index does not.
	 */
	public enum SyncPathsColumns {
		/**
		 * Widths are in pixels, as passed to TableColumn.setWidth; only PATH_COL is editable.
		 */
		STATUS_COL(Messages.SyncPathsTableColumns_STATUS, false, 50, SWT.LEFT),
		REPO_COL(Messages.SyncPathsTableColumns_REPO, false, 100, SWT.LEFT),
		PATH_COL(Messages.SyncPathsTableColumns_PATH, true, 250, SWT.LEFT);

		private String m_colName;
		private boolean m_bMayBeEdited;
		private int m_nColWidth;
		private int m_nStyle;

		private SyncPathsColumns(String colName, boolean bMayBeEdited, int nColWidth, int nStyle) {
				m_colName = colName;
				m_bMayBeEdited = bMayBeEdited;
				m_nColWidth = nColWidth;
				m_nStyle = nStyle;
		}

		public String getColumnName() {
				return m_colName;
		}

		public boolean isEditable() {
				return m_bMayBeEdited;
		}

		public int getColumnWidth() {
				return m_nColWidth;
		}

		public int getColumnStyle() {
				return m_nStyle;
		}
	}

	/**
	 * This method will create the SyncPathsTableViewer columns.
	 * 
	 * @param table
	 *            The table where the columns will be created.
	 */
	public static void createSyncPathsTableColumns(Table table) {
		TableColumn column;

		// Columns are appended. Calling this on a table that already has columns adds a second
		// set.
		for (SyncPathsColumns col : SyncPathsColumns.values()) {
			// Create a column
			column = new TableColumn(table, col.getColumnStyle());
			column.setText(col.getColumnName());
			column.setWidth(col.getColumnWidth());
		}
	}

	/**
	 * Return the label for a specific column. The label itself is determined in
	 * the SyncPathsTableRow object
	 * 
	 * @param element
	 *            The SyncPathsTableRow
	 * @param columnIndex
	 *            The index of the column.
	 * @return The label for a particular column.
	 */
	public static String getLabelForColumn(Object element, int columnIndex) {
		SyncPathsTableRow row;
		String retStr = InteropConstants.EMPTY_STRING;

		// is it a SyncPathsTableRow object?
		if (element instanceof SyncPathsTableRow) {
			row = (SyncPathsTableRow) element;
			SyncPathsColumns[] columns = SyncPathsColumns.values();

			// columnIndex must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException
			// here.
			switch (columns[columnIndex]) {
			case STATUS_COL:
				// getStatus() and getRepo() must not return null, or the call on them throws
				// NullPointerException.
				retStr = row.getStatus().getDisplayName();
				break;
			case REPO_COL:
				retStr = row.getRepo().getDisplayName();
				break;
			case PATH_COL:
				retStr = row.getPath();
				break;
			}
		}

		return retStr;
	}

	/**
	 * Return the image for a specific column. At present there are no images
	 * for this table
	 * 
	 * @param element
	 *            The SyncPathsTableRow
	 * @param columnIndex
	 *            The index of the column.
	 * @return The image for a particular column.
	 */
	public static Image getImageForColumn(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Return all of the SyncPathsColumns enumeration values as an array of
	 * Strings.
	 * 
	 * @return The names of the SyncPathsColumns enumeration values.
	 */
	public static String[] getAllEnumsAsStrings() {
		List<String> list = new ArrayList<String>();

		for (SyncPathsColumns col : SyncPathsColumns.values()) {
			// The property is the constant name, for example "PATH_COL", not the localized header.
			// This lets isColumnEditable map it back with valueOf.
			list.add(col.name());
		}

		return list.toArray(new String[SyncPathsColumns.values().length]);
	}

	/**
	 * Set the column names for the given TableViewer.
	 * 
	 * @param viewer
	 *            The table viewer.
	 */
	public static void setColumnProperties(TableViewer viewer) {
		viewer.setColumnProperties(getAllEnumsAsStrings());
	}

	/**
	 * Returns true if the specified column may be edited.
	 * 
	 * @param property
	 *            Column property name.
	 * @return True if the column may be edited.
	 */
	public static boolean isColumnEditable(String property) {
		// valueOf throws IllegalArgumentException for a name outside SyncPathsColumns and
		// NullPointerException for null.
		return SyncPathsColumns.valueOf(property).isEditable();
	}
}
