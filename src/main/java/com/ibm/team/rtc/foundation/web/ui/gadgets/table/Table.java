package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.OrderedMap;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.EmptyGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

/**
 * Represents a <table> HTML element.
 * <p>
 * Tables are made up of table header rows, columns, and table rows.  One column holds position for each cell in each
 * table row.  A table header row holds the column headers of one column nesting level.
 */
public class Table extends AbstractTableElement {

    /**
     * Holds columns of every header row level, keyed by identifier. Used to reject duplicate
     * identifiers and parents from elsewhere.
     */
    final JSMap<TableColumn> fAllColumnsByIdentifier = new JSMap<TableColumn>();

    /**
     * Header rows are ordered by column nesting level; index n holds the columns at depth n.
     */
    final OrderedMap<TableHeaderRow> fAllHeaderRowsByIndex = new OrderedMap<TableHeaderRow>();

    final OrderedMap<TableRow> fAllRowsByIndex = new OrderedMap<TableRow>();

    TableGroupHeader fTableGroupHeader;

    TableLinker fLinkedTables;

    boolean fAreUpdatesAllowed = true;

    protected IHTMLGadgetFactory<?> fDefaultCellGadgetFactory = new EmptyGadgetFactory();

    protected final TablePaintingHelper fTablePaintingHelper = new TablePaintingHelper();

    protected final JSArray<Table> fDependentTables = new JSArray<Table>();

    /**
     * 0 for a top-level table; each dependent gets its parent's depth plus one.
     */
    protected int fDepth = 0;

    private static final String Table_ERROR_HEADER_ROW_IDENTIFIER_CONFLICT = "Header Row Identifier <${0}> is already in use.";

    private static final String Table_ERROR_COLUMN_IDENTIFIER_CONFLICT = "Column Identifier <${0}> is already in use.";

    private static final String Table_ERROR_ROW_IDENTIFIER_CONFLICT = "Row Identifier <${0}> is already in use.";

    private static final String Table_ERROR_TABLE_DOES_NOT_MATCH = "Table <${0}> does not match current Table <${1}>";

    private static final String Table_ERROR_TABLE_DOES_NOT_CONTAIN_PARENT_COLUMN = "Parent Column <${0}> is not contained in Table <${1}>";

    private static final String Table_ERROR_TABLE_DOES_NOT_CONTAIN_ROW = "Row <${0}> is not located in the Table <${1}>.";

    private static final String Table_ERROR_TABLE_DOES_NOT_CONTAIN_COLUMN = "Column <${0} is not located in the Table <${1}>.";

    private static final String Table_ERROR_INDEX_OUT_OF_RANGE = "Header Row Index <${0}> is out of range <${1}>.";

    private static final String TABLE_CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-Table";

    private static final String HIDDEN_CLASS = "hidden";

    /**
     * Initializes the table with an identifier (for event notifications).
     */
    public Table(final String identifier) {
        // No owning table is passed; getTable() is overridden to return this table itself.
        super(identifier, null);
        addClass(TABLE_CLASS_NAME);
    }

    /**
     * Add dependent child to the table.  The child is placed one level deeper than this table.  Parenting allows the
     * top-most table -- that which has no parent table -- to control hidden status of its entire tree.
     *
     * @param child
     */
    public void addDependentTable(final Table child) {
        // The depth is set once when the child is added. Later setDepth calls on this table do not
        // reach existing children.
        child.setDepth(fDepth + 1);
        fDependentTables.push(child);
    }

    /**
     * Enables or disables updates.  When enabled, pending updates are performed.
     */
    public void allowUpdates(final boolean areUpdatesAllowed) {
        fAreUpdatesAllowed = areUpdatesAllowed;
        if (fAreUpdatesAllowed) {
            // Re-enabling flushes whatever updates the painting helper holds for this table.
            fTablePaintingHelper.performUpdate(getTable());
        }
    }

    @Override
    protected HTMLElement createRootElement() {
        return (HTMLElement) dojo.create(HTMLTags.TABLE,
                new HTMLTableCellElement.HTMLTableCellElementAttrs().className(getClasses()));
    }

    @Override
    protected void performRefresh() {
        // The root is cleared first so a repeated refresh does not duplicate children. Paint order
        // is group header, then header rows by index, then body rows.
        emptyRootElement();

        if (fTableGroupHeader != null) {
            paintHeader();
        }

        for (final TableHeaderRow headerRow : fAllHeaderRowsByIndex.getValueArray()) {
            fRootElement.appendChild(headerRow.getHTMLElement());
        }

        for (final TableRow row : fAllRowsByIndex.getValueArray()) {
            fRootElement.appendChild(row.getHTMLElement());
        }
    }

    @Override
    protected void addToRefreshQueue() {
        // Refreshes are queued on the painting helper instead of painted at once.
        getTable().fTablePaintingHelper.addTableRefresh(this);
    }

    /**
     * Allow overriding for SubClass creation.
     */
    protected Table createTable(final String identifier) {
        return new Table(identifier);
    }

    /**
     * Allow overriding for SubClass creation.
     */
    protected TableHeaderRow createHeaderRow(final String identifier, final Table table) {
        return new TableHeaderRow(identifier, table);
    }

    /**
     * Allow overriding for SubClass creation.
     */
    protected TableColumn createColumn(final String identifier, final TableHeaderRow headerRow,
            final TableColumn parentColumn, final IHTMLGadgetFactory<?> columnHeaderContentFactory,
            final Integer position) {
        // The position is not given to the column; TableHelper.addColumn places it.
        return new TableColumn(identifier, headerRow, parentColumn, columnHeaderContentFactory);
    }

    /**
     * Allow overriding for SubClass creation.
     */
    protected TableRow createRow(final String identifier, final Table table, final Integer position) {
        // The position is not used here; TableHelper.addRow places the row.
        return new TableRow(identifier, table);
    }

    /**
     * Allow overriding for SubClass creation.  Uses the default cell factory if no content factory is given.
     */
    protected TableCell createCell(final String identifier, final TableRow row, final TableColumn column,
            final IHTMLGadgetFactory<?> contentFactory) {
        // A null content factory falls back to the default cell factory.
        return new TableCell(identifier, row, column, (contentFactory == null) ? fDefaultCellGadgetFactory
                : contentFactory);
    }

    /**
     * Set Default Cell Factory.
     *
     * @param contentFactory
     */
    public void setDefaultCellFactory(final IHTMLGadgetFactory<?> contentFactory) {
        fDefaultCellGadgetFactory = contentFactory;
    }

    /**
     * Add a header row append to the bottom of the header row hierarchy.
     *
     * @param identifier
     */
    protected TableHeaderRow _addHeaderRow(final String identifier) {
        String id = identifier;
        if (id == null) {
            id = TableHelper.generateHeaderRowIdentifer(this);
        }
        // A duplicate identifier, whether given or generated, logs an error and returns null;
        // nothing is added.
        if (fAllHeaderRowsByIndex.getElementByIdentifier(id) != null) {
            Console.error(NLS.bind(Table_ERROR_HEADER_ROW_IDENTIFIER_CONFLICT, id));
            return null;
        } else {
            final TableHeaderRow headerRow = createHeaderRow(id, this);
            TableHelper.addHeaderRow(headerRow);
            return headerRow;
        }
    }

    /**
     * Add column.
     *
     * @param identifier
     * @param parentColumn
     * @param columnHeaderContentFactory
     * @param position
     *            the column position within the parent column
     */
    protected TableColumn _addColumn(final String identifier, final TableColumn parentColumn,
            final IHTMLGadgetFactory<?> columnHeaderContentFactory, final Integer position) {
        TableColumn column;
        // A parent column must belong to this table and be the very instance registered under its
        // identifier. Otherwise an error is logged, nothing is added and null is returned.
        if (parentColumn != null && parentColumn.getTable() != this) {
            Console.error(NLS.bind(Table_ERROR_TABLE_DOES_NOT_MATCH, parentColumn.getTable().getIdentifier(),
                    getIdentifier()));
        } else if (parentColumn != null && fAllColumnsByIdentifier.get(parentColumn.getIdentifier()) != parentColumn) {
            Console.error(NLS.bind(Table_ERROR_TABLE_DOES_NOT_CONTAIN_PARENT_COLUMN, parentColumn.getIdentifier(),
                    getIdentifier()));
        } else {
            String id = identifier;
            if (id == null) {
                id = TableHelper.generateColumnIdentifier(this);
            }
            if (fAllColumnsByIdentifier.get(id) != null) {
                Console.error(NLS.bind(Table_ERROR_COLUMN_IDENTIFIER_CONFLICT, id));
            } else {
                // The new column goes into the header row one level below its parent: a top-level
                // column lands in header row 0, and a child of a depth-1 column lands in header
                // row 2. A missing header row at that level is generated.
                final TableHeaderRow headerRow = TableHelper.getHeaderRowOrGenerate(this, (parentColumn == null) ? 0
                        : (parentColumn.getColumnDepth() + 1));
                column = createColumn(id, headerRow, parentColumn, columnHeaderContentFactory, position);
                TableHelper.addColumn(column, position);
                // The group header spans every column of the bottom header row, so it is widened
                // after each added column.
                if (fTableGroupHeader != null) {
                    fTableGroupHeader.setColumnSpan(getColumnCount(null));
                }
                return column;
            }
        }
        return null;
    }

    /**
     * Add a column to the bottom of the header row hierarchy or create a new header row.
     *
     * @param identifier
     * @param parentColumn
     * @param columnHeaderContentFactory
     * @param position
     *            the column position within the parent column
     */
    public TableColumn addColumn(final String identifier, final TableColumn parentColumn,
            final IHTMLGadgetFactory<?> columnHeaderContentFactory, Integer position) {
        return _addColumn(identifier, parentColumn, columnHeaderContentFactory, position);
    }

    /**
     * Create and add a row at a given position.
     *
     * @param identifier
     * @param position
     */
    protected TableRow _addRow(final String identifier, final Integer position) {
        String id = identifier;
        if (id == null) {
            id = TableHelper.generateRowIdentifier(this);
        }
        // A duplicate identifier, whether given or generated, logs an error and returns null;
        // nothing is added.
        if (fAllRowsByIndex.getElementByIdentifier(id) != null) {
            Console.error(NLS.bind(Table_ERROR_ROW_IDENTIFIER_CONFLICT, id));
            return null;
        } else {
            final TableRow row = createRow(id, this, position);
            TableHelper.addRow(row, position);
            return row;
        }
    }

    /**
     * Add row at a given position.
     *
     * @param identifier
     * @param position
     */
    public TableRow addRow(final String identifier, final Integer position) {
        return _addRow(identifier, position);
    }

    /**
     * Get cell at row and column.  If cell does not exist, this Method will create it.
     *
     * @param row
     * @param column
     */
    protected TableCell _getCell(TableRow row, TableColumn column) {
        // Row and column must be the instances registered in this table. Otherwise an error is
        // logged and null is returned.
        if (getRow(row.getIdentifier()) != row) {
            Console.error(NLS.bind(Table_ERROR_TABLE_DOES_NOT_CONTAIN_ROW, row.getIdentifier(), getIdentifier()));
        } else if (getColumn(column.getIdentifier()) != column) {
            Console.error(NLS.bind(Table_ERROR_TABLE_DOES_NOT_CONTAIN_COLUMN, column.getIdentifier(), getIdentifier()));
        } else {
            // Cells always hang off the childless descendant of the requested column, so asking
            // with a parent column yields a leaf column's cell. A missing cell is created once and
            // registered.
            column = TableHelper.getChildlessDescendant(column);
            TableCell cell = row.getCellByColumn(column);
            if (cell == null) {
                // A null identifier lets the cell build its own from the row and column
                // identifiers.
                cell = createCell(null, row, column, null);
                TableHelper.addCell(cell);
            }
            return cell;
        }
        return null;
    }

    /**
     * Get cell at row and column.  If cell does not exist, this Method will create it.
     *
     * @param row
     * @param column
     */
    public TableCell getCell(final TableRow row, final TableColumn column) {
        return _getCell(row, column);
    }

    /**
     * Get the dependent child tables of this table.
     */
    public JSArray<Table> getDependentTables() {
        // The dependents array itself is returned, so changing it changes this table's dependents.
        return fDependentTables;
    }

    public int getDepth() {
        return fDepth;
    }

    protected TableHeaderRow getHeaderRow(final int index) {
        return fAllHeaderRowsByIndex.getElementByIndex(index);
    }

    public TableRow getRow(final String identifier) {
        return fAllRowsByIndex.getElementByIdentifier(identifier);
    }

    public int getRowCount() {
        return fAllRowsByIndex.getSize();
    }

    public TableRow[] getRows() {
        return fAllRowsByIndex.getValueArray();
    }

    public TableColumn getColumn(final String identifier) {
        return fAllColumnsByIdentifier.get(identifier);
    }

    /**
     * Without header rows the count is 0 for any index. A null index counts the bottom header row;
     * an index outside 0 to size-1 logs an error and returns -1.
     */
    public int getColumnCount(final Integer headerRowIndex) {
        if (fAllHeaderRowsByIndex.getSize() < 1) {
            return 0;
        }
        if (headerRowIndex == null) {
            return fAllHeaderRowsByIndex.getElementByIndex(fAllHeaderRowsByIndex.getSize() - 1).getColumns().length;
        } else if (headerRowIndex < 0 || headerRowIndex >= fAllHeaderRowsByIndex.getSize()) {
            Console.error(NLS.bind(Table_ERROR_INDEX_OUT_OF_RANGE, headerRowIndex, fAllHeaderRowsByIndex.getSize()));
            return -1;
        } else {
            return fAllHeaderRowsByIndex.getElementByIndex(headerRowIndex).getColumns().length;
        }
    }

    public TableColumn[] getLastColumns() {
        return getColumns(null);
    }

    /**
     * Same index rules as getColumnCount, but null is returned both when there are no header rows
     * and when the index is out of range.
     */
    public TableColumn[] getColumns(final Integer headerRowIndex) {
        if (fAllHeaderRowsByIndex.getSize() < 1) {
            return null;
        }
        if (headerRowIndex == null) {
            return fAllHeaderRowsByIndex.getElementByIndex(fAllHeaderRowsByIndex.getSize() - 1).getColumns();
        } else if (headerRowIndex >= 0 && headerRowIndex < fAllHeaderRowsByIndex.getSize()) {
            return fAllHeaderRowsByIndex.getElementByIndex(headerRowIndex).getColumns();
        } else {
            Console.error(NLS.bind(Table_ERROR_INDEX_OUT_OF_RANGE, headerRowIndex, fAllHeaderRowsByIndex.getSize()));
            return null;
        }
    }

    public int getHeaderRowCount() {
        return fAllHeaderRowsByIndex.getSize();
    }

    protected void paintHeader() {
        if (fRootElement != null) {
            if (fRootElement.childNodes.length == 0) {
                fRootElement.appendChild(fTableGroupHeader.getHTMLElement());
            } else {
                // Inserted as first child so the group header stays above header rows painted
                // before it existed. Without a root element nothing is painted here;
                // performRefresh adds it later.
                fRootElement.insertBefore(fTableGroupHeader.getHTMLElement(), fRootElement.firstChild);
            }
        }
    }

    public IHTMLGadget getGroupHeader() {
        if (fTableGroupHeader == null) {
            return null;
        }
        return fTableGroupHeader.getGadget();
    }

    /**
     * If there is no table group header then a new one is created using the specified gadget factory. If one exists,
     * its gadget factory is replaced.
     *
     * @param headerFactory
     */
    public TableGroupHeader setGroupHeaderFactory(final IHTMLGadgetFactory<?> headerFactory) {
        // A new group header is painted at once. Replacing the factory keeps the existing header.
        if (fTableGroupHeader == null) {
            fTableGroupHeader = new TableGroupHeader(getIdentifier(), this, headerFactory);
            paintHeader();
        } else {
            fTableGroupHeader.setGadgetFactory(headerFactory);
        }
        return fTableGroupHeader;
    }

    @Override
    public TableLinker getLinker() {
        return fLinkedTables;
    }

    @Override
    public Table getTable() {
        return this;
    }

    protected void setDepth(final int depth) {
        fDepth = depth;
    }

    public Table[] getLinkedTables() {
        if (fLinkedTables != null) {
            return fLinkedTables.getTables();
        }
        return null;
    }

    public void setIsHidden(final boolean isHidden) {
        toggleClass(HIDDEN_CLASS, isHidden);

        // Hiding recurses, so the whole dependent subtree takes the same hidden state as this
        // table.
        final Table[] tables = fDependentTables.toArray();
        for (final Table child : tables) {
            child.setIsHidden(isHidden);
        }
    }

    /**
     * A table that is not a dependent is ignored. The removed child keeps its depth.
     */
    public void removeDependentTable(final Table child) {
        final int idx = fDependentTables.indexOf(child);
        if (idx != -1) {
            fDependentTables.splice(idx, 1);
        }
    }

    /**
     * Destroys only this table's own group header, header rows and rows; dependent and linked
     * tables are left as they are.
     */
    @Override
    public void destroy() {
        if (fTableGroupHeader != null) {
            fTableGroupHeader.destroy();
        }
        for (final TableHeaderRow headerRow : fAllHeaderRowsByIndex.getValueArray()) {
            headerRow.destroy();
        }
        for (final TableRow row : fAllRowsByIndex.getValueArray()) {
            row.destroy();
        }
    }
}
