package com.ibm.team.connector.scm.cc.ide.ui.properties.initargs;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.common.AbstractTableColumnsInfo;
import com.ibm.team.connector.scm.cc.ide.ui.common.ITableColumnsInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * InitArgsTableColumns encapsulates everything that is needed to create and operate 
 *  on the columns of the init args table. This class specifies the columns and their names,
 *  styles, and behaviors. As new columns are added or existing columns changed, modifications
 *  of this class will take care of the changes through the other classes and methods.
 * 
 */
public class InitArgsTableColumns extends AbstractTableColumnsInfo implements ITableColumnsInfo 
{
    /**
     * Enum encapsulating everything about the columns
     */
    public enum InitArgsColumns 
    {
        /**
         * The name column is marked not editable, so the cell modifier refuses edits to it.
         */
        INIT_ARG_NAME(Messages.InitArgsTableColumns_INITARGS_COLUMN_NAME1, false, 150, SWT.LEFT), 
        INIT_ARG_VALUE(Messages.InitArgsTableColumns_INITARGS_COLUMN_NAME_2, true, 350, SWT.LEFT);

        private String m_colName;
        private boolean m_bMayBeEdited;
        private int m_nColWidth;
        private int m_nStyle;
        InitArgsColumns(String colName, boolean bMayBeEdited, int nColWidth, int nStyle)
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
    
    public InitArgsTableColumns() {}

    @Override
    public void createTableColumns(Table table)
    {
        for (InitArgsColumns col : InitArgsColumns.values())
        {
            TableColumn column = new TableColumn(table, col.getColumnStyle());
            column.setText(col.getColumnName());
            column.setWidth(col.getColumnWidth());
        }

        setTableHeaderLinesVisible(table, true, true);
    }

    @Override
    public String getLabelForColumn(Object element, int index)
    {
        // Anything that is not an InitArgsRow, and any column without a case, gets an empty label.
        String retStr = InteropConstants.EMPTY_STRING; 
        
        if (element instanceof InitArgsRow)
        {
            InitArgsRow row = (InitArgsRow) element;
            InitArgsColumns[] columns = InitArgsColumns.values();
            
            // index is taken as the enum ordinal. An index beyond the declared columns throws
            // ArrayIndexOutOfBoundsException.
            switch (columns[index])
            {
                case INIT_ARG_NAME:
                {
                    retStr = row.getFriendlyName();
                    break;
                }

                case INIT_ARG_VALUE:
                {
                    String val = row.getValue();
                    // A null value is shown as an empty cell rather than failing.
                    retStr = (val != null) ? val : InteropConstants.EMPTY_STRING;
                    break;
                }

                default:
                {
                    break;
                }
            }
        }

        return retStr;
    }

    @Override
    public Image getImageForColumn(Object element, int index)
    {
        // We have no images right now for this view
        return null;
    }

    /**
     * 
     * @return - A list of all the enums' names as strings
     */
    public static String[] getAllEnumsAsStrings()
    {
        ArrayList<String> list = new ArrayList<String>();
        for (InitArgsColumns col : InitArgsColumns.values())
        {
            list.add(col.name());
        }

        return list.toArray(new String[InitArgsColumns.values().length]);
    }

    public static void setColumnProperties(TableViewer viewer)
    {
        viewer.setColumnProperties(getAllEnumsAsStrings());
    }

    /**
     * property must be an exact enum name. Any other string makes valueOf throw
     * IllegalArgumentException.
     */
    public static boolean isColumnEditable(String property)
    {
        return InitArgsColumns.valueOf(property).isEditable();
    }

    @Override
    public Object[] getElements(Object element)
    {
        // Only an ArrayList input produces rows. Any other input, including other List
        // implementations, yields an empty table.
        if (element instanceof ArrayList<?>)
        {
            List<InitArgsRow> list = (ArrayList<InitArgsRow>) element;
            return list.toArray(new InitArgsRow[list.size()]);
        }

        // If we did not get an ArrayList, do not process
        return new Object[0];
    }
}
