package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.OrderedMap;

/**
 * This class represents a single row of columns in the header of a table.
 * 
 *
 */
public class TableHeaderRow extends AbstractTableElement
{
    /**
     * Columns in the header row.
     */
    protected final OrderedMap<TableColumn> fColumnsByIdentifier = new OrderedMap<TableColumn>();

    /**
     * Error message for when the table does not contain this header row.
     */
    private static final String TableHeaderRow_ERROR_TABLE_DOES_NOT_CONTAIN_HEADER_ROW = "Header Row <${0}> is not located in the Table <${1}>."; //$NON-NLS-1$

    /**
     * Header row css class.
     */
    private static final String HEADER_ROW_CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableHeaderRow"; //$NON-NLS-1$

    /**
     * Creates a header row.
     * 
     * @param id
     *            the unique identifier for this table element.
     * @param table
     *            <code>Table</code> that owns this header row.
     */
    protected TableHeaderRow(String id, Table table)
    {
        super(id, table);
        addClass(HEADER_ROW_CLASS_NAME);
    }

    // TABLE ELEMENT ABSTRACT

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.AbstractTableElement#createRootElement()
     */
    @Override
    protected HTMLElement createRootElement()
    {
        // The header row renders as a table row. Its columns supply the children.
        return (HTMLElement) dojo.create(HTMLTags.TR, new HTMLTableCellElement.HTMLTableCellElementAttrs().className(getClasses()));
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.AbstractTableElement#performRefresh()
     */
    @Override
    protected void performRefresh()
    {
    	/* Empty the row so the columns won't render multiple times */
    	emptyRootElement();
    	
        // Columns are appended in the order of fColumnsByIdentifier.
        for (TableColumn column : getColumns())
        {
            fRootElement.appendChild(column.getHTMLElement());
        }
    }

    /**
     * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.AbstractTableElement#addToRefreshQueue()
     */
    @Override
    protected void addToRefreshQueue()
    {
        // Queued with the table's painting helper rather than painted immediately.
        getTable().fTablePaintingHelper.addHeaderRowRefresh(this);
    }

    // DESTROYABLE

    /**
     * Destroy this header row.
     */
    @Override
    public void destroy()
    {
        // Only the columns are destroyed. The column map itself is not cleared.
        for (TableColumn column : getColumns())
        {
            column.destroy();
        }
    }

    // OUR METHODS

    /**
     * Retrieves the "parent" columns of this header row.
     * 
     * @return the "parent" header row columns or <code>null</code> if this is the first header row.
     */
    public TableColumn[] getParentColumns()
    {
        // The row's position among the table's header rows decides where its parent columns are:
        // in the row directly above.
        int index = getTable().fAllHeaderRowsByIndex.getIndexByIdentifier(getIdentifier());

        // A negative index means the table does not list this row. An error is logged and null
        // returned.
        if (index < 0)
        {
            Console.error(NLS.bind(TableHeaderRow_ERROR_TABLE_DOES_NOT_CONTAIN_HEADER_ROW, this.getIdentifier(), getTable().getIdentifier()));
            return null;
        }
        else if (index == 0)
        {
            return null;
        }
        else
        {
            // Example: for the header row at index 2, the parents are all columns of the row at
            // index 1.
            return getTable().fAllHeaderRowsByIndex.getElementByIndex(index - 1).getColumns();
        }
    }

    /**
     * Get all columns directly contained in the row.
     * 
     * @return <code>TableColumn[]</code> containing all columns
     */
    public TableColumn[] getColumns()
    {
        return fColumnsByIdentifier.getValueArray();
    }

}
