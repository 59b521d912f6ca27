package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.common.AbstractTableColumnsInfo;
import com.ibm.team.connector.scm.cc.ide.ui.common.ITableColumnsInfo;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SyncPathsTableColumns extends AbstractTableColumnsInfo implements ITableColumnsInfo
{
	/**
	 * Constant order is column order. createTableColumns adds columns in values() order, and
	 * getLabelForColumn maps columnIndex back through values(). Reordering the constants therefore
	 * moves headers and cell text together.
	 */
	public enum SyncPathsColumns
	{
		STATUS_COL(Messages.SyncPathsTableColumns_STATUS,false,50,SWT.LEFT),
		REPO_COL(Messages.SyncPathsTableColumns_REPO,false,100,SWT.LEFT),
		/**
		 * Only PATH_COL is editable. isColumnEditable reads this flag by constant name.
		 */
		PATH_COL(Messages.SyncPathsTableColumns_PATH,true,250,SWT.LEFT);

		private String m_colName;
		private boolean m_bMayBeEdited;
		private int m_nColWidth;
		private int m_nStyle;
		
		SyncPathsColumns(String colName, boolean bMayBeEdited, int nColWidth, int nStyle)
		{
			m_colName = colName;
			m_bMayBeEdited = bMayBeEdited;
			m_nColWidth = nColWidth;
			m_nStyle = nStyle;
		}
		
		public String getColumnName()
		{
			return m_colName;
		}

		public boolean isEditable()
		{
			return m_bMayBeEdited;
		}
		
		public int getColumnWidth()
		{
			return m_nColWidth;
		}
		
		public int getColumnStyle()
		{
			return m_nStyle;
		}
	}

	public void createTableColumns(Table table)
	{
		SyncPathsColumns[] columns = SyncPathsColumns.values();
		for (SyncPathsColumns col : columns) 
		{
			TableColumn column = new TableColumn(table, col.getColumnStyle());
			column.setText(col.getColumnName());
			column.setWidth(col.getColumnWidth());
		}

		//set the header to be visible and lines to be visible. 
		setTableHeaderLinesVisible(table, true, true);		
	}

	/**
	 * Any input that is not an ArrayList gives an empty array. Its elements must be
	 * SyncPathsTableRow, because toArray into that array type throws ArrayStoreException
	 * otherwise.
	 */
	public Object[] getElements(Object list)
	{
        // if it is an instance of ArrayList, then return its elements
        if (list instanceof ArrayList)
        {
            ArrayList<SyncPathsTableRow> ccProjectsObj = (ArrayList<SyncPathsTableRow>)list;
            return  ccProjectsObj.toArray(new SyncPathsTableRow[ccProjectsObj.size()]);
        }
        else
        {
            // return empty
            return new Object[]{};
        }
	}
	
	public String getLabelForColumn(Object element, int columnIndex)
	{
		String retStr = InteropConstants.EMPTY_STRING;
		if (element instanceof SyncPathsTableRow)
		{
			SyncPathsTableRow row = (SyncPathsTableRow)element;
			SyncPathsColumns[] columns = SyncPathsColumns.values();
			// columnIndex must be from 0 to values().length - 1, or the array lookup throws.
			// Elements that are not rows get the empty string.
			switch (columns[columnIndex]) 
			{
				case STATUS_COL:		retStr = row.getStatus().getDisplayName();	break;
				case REPO_COL:			retStr = row.getRepo().getDisplayName();	break;
				case PATH_COL:			retStr = row.getPath();					break;
			}		
		}
		return retStr; 
	}
	
	/**
	 * Get the display image for the columns. 
	 *
	 * @param element The object describing the table row
	 * @param columnIndex int indicating the column number
	 * @return {@link Image}
	 */
	public Image getImageForColumn(Object element, int columnIndex)
	{
		//there are no columns that have images, yet. 
		return null;
	}
	
	/**
	 * This convenience method returns a string array containing all of the 
	 * enumeration names in {@link SyncPathsColumns}
	 * 
	 * @return String[]
	 */
	public static String[] getAllEnumsAsStrings()
	{
		ArrayList<String> list = new ArrayList<String>();
		SyncPathsColumns[] columns = SyncPathsColumns.values();
		for (SyncPathsColumns col : columns)
		{
			list.add(col.name());
		}
		// The names follow values() order, so property i names column i, matching the created
		// columns.
		return list.toArray(new String[SyncPathsColumns.values().length]); 
	}

	/**
	 * This convenience method sets the column properties of the viewer using 
	 * the enumerations names of this class. 
	 * 
	 * @param viewer {@link TableViewer}
	 */
	public static void setColumnProperties(TableViewer viewer)
	{
		viewer.setColumnProperties(getAllEnumsAsStrings()); 
	}
	
	/**
	 * property must be an exact constant name, such as "PATH_COL". valueOf throws
	 * IllegalArgumentException for other names and NullPointerException for null.
	 */
	public static boolean isColumnEditable(String property)
	{
		return SyncPathsColumns.valueOf(property).isEditable();
	}
}
