package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

public class TableCell extends AbstractGadgetHolderTableElement {

    protected final TableRow row;

    protected TableColumn column;

    private static final String CELL_CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableCell"; //$NON-NLS-1$

    /**
     * Without an identifier the cell uses "rowId,columnId"; row "r1" and column "c2" give "r1,c2",
     * and with no column just "r1".
     */
    private static String generateCellIdIfNull(final String identifier, final TableRow row, final TableColumn column) {
        String id = identifier;
        if (id == null) {
            id = row.getIdentifier();
            if (column != null) {
                id += "," + column.getIdentifier(); //$NON-NLS-1$
            }
        }
        return id;
    }

    /**
     * If there is no identifier, then it is generated from the row and column identifiers. This constructor does not
     * add cell to the table. This is handled by the table and protected from outside modification.
     *
     * @param identifier
     * @param row
     * @param column
     * @param contentFactory
     */
    protected TableCell(final String identifier, final TableRow row, final TableColumn column,
            final IHTMLGadgetFactory<?> contentFactory) {
        super(generateCellIdIfNull(identifier, row, column), row.getTable());
        this.row = row;
        this.column = column;
        fHTMLGadgetFactory = contentFactory;
        // The cell's parent element is its table, not its row.
        setParent(getTable());
        addClass(CELL_CLASS_NAME);
    }

    @Override
    protected HTMLElement createRootElement() {
        return (HTMLElement) dojo.create(HTMLTags.TD,
                new HTMLTableCellElement.HTMLTableCellElementAttrs().className(getClasses()));
    }

    @Override
    protected void performRefresh() {
        emptyRootElement();
        fRootElement.appendChild(getContainerElement());
    }

    @Override
    protected void addToRefreshQueue() {
        // Cell repaints are queued on the owning table's painting helper.
        getTable().fTablePaintingHelper.addCellRefresh(this);
    }

    /**
     * Get a reference to the Row containing this TableCell
     */
    public TableRow getRow() {
        return row;
    }

    /**
     * Package-private, so only code in this package can move a cell to another column.
     */
    void setColumn(final TableColumn column) {
        this.column = column;
    }

    /**
     * Get a reference to the Column containing this TableCell
     */
    public TableColumn getColumn() {
        return column;
    }

}
