/*
 * Holds the columns, header rows and body rows of a table, all keyed by identifier, and creates
 * each one through factory methods that subclasses can override. Adds log an error and return null
 * on identifier conflicts or foreign parents, while cells are created on demand when a row and
 * column pair is first requested. Refreshes are queued on the painting helper of getTable(), which
 * here is this table itself, and flushed when updates are allowed again. performRefresh rebuilds
 * the table element in a fixed order: group header, then header rows, then body rows. Dependent
 * tables are given a depth one greater and follow this table's hidden state.
 */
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

public class Table extends AbstractTableElement {

	/**
	 * Columns from every header row, keyed by identifier; used for duplicate checks and to confirm
	 * that a parent column belongs to this table.
	 */
	final JSMap<TableColumn> fAllColumnsByIdentifier;
	/**
	 * Header rows by index: index 0 holds top-level columns, and the last row holds the deepest
	 * columns, which getColumnCount(null) and getColumns(null) read.
	 */
	final OrderedMap<TableHeaderRow> fAllHeaderRowsByIndex;
	/**
	 * Body rows in paint order, also looked up by identifier in getRow.
	 */
	final OrderedMap<TableRow> fAllRowsByIndex;
	
	// Painting Data
	TableGroupHeader    fTableGroupHeader;         // Header
    TableLinker			fLinkedTables;
    
    
	boolean fAreUpdatesAllowed;
	
	/**
	 * Used by createCell whenever a cell is requested without its own factory; the constructor
	 * starts it as an EmptyGadgetFactory.
	 */
	protected IHTMLGadgetFactory<?> fDefaultCellGadgetFactory;

	protected final TablePaintingHelper fTablePaintingHelper;
	protected final JSArray<Table> fDependentTables;
	
	/**
	 * Stays 0 unless addDependentTable sets it, e.g. a child added to a depth-1 table becomes
	 * depth 2.
	 */
	protected int fDepth = 0;
	
	// Error Strings
	private static final String Table_ERROR_HEADER_ROW_IDENTIFIER_CONFLICT = "Header Row Identifier <${0}> is already in use."; //$NON-NLS-1$
	private static final String Table_ERROR_COLUMN_IDENTIFIER_CONFLICT = "Column Identifier <${0}> is already in use."; //$NON-NLS-1$
	private static final String Table_ERROR_ROW_IDENTIFIER_CONFLICT = "Row Identifier <${0}> is already in use."; //$NON-NLS-1$
	private static final String Table_ERROR_TABLE_DOES_NOT_MATCH = "Table <${0}> does not match current Table <${1}>"; //$NON-NLS-1$
	private static final String Table_ERROR_TABLE_DOES_NOT_CONTAIN_PARENT_COLUMN = "Parent Column <${0}> is not contained in Table <${1}>"; //$NON-NLS-1$
	private static final String Table_ERROR_TABLE_DOES_NOT_CONTAIN_ROW = "Row <${0}> is not located in the Table <${1}>."; //$NON-NLS-1$
	private static final String Table_ERROR_TABLE_DOES_NOT_CONTAIN_COLUMN = "Column <${0} is not located in the Table <${1}>."; //$NON-NLS-1$
	private static final String Table_ERROR_INDEX_OUT_OF_RANGE = "Header Row Index <${0}> is out of range <${1}>."; //$NON-NLS-1$
	
	private static final String TABLE_CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-Table"; //$NON-NLS-1$
	/**
	 * Toggled by setIsHidden on this table and, recursively, on every dependent table.
	 */
	private static final String HIDDEN_CLASS = "hidden";
	
	public Table(String identifier) {
		super(identifier, null);
		fAllColumnsByIdentifier = new JSMap<TableColumn>();
		fAllHeaderRowsByIndex = new OrderedMap<TableHeaderRow>();
		fAllRowsByIndex = new OrderedMap<TableRow>();
		
		fTablePaintingHelper = new TablePaintingHelper();
		
		fAreUpdatesAllowed = true;
		
		fDefaultCellGadgetFactory = new EmptyGadgetFactory();
		
		fDependentTables = new JSArray<Table>();
		
		this.addClass(TABLE_CLASS_NAME);
	}
	
	/**
	 * The depth is copied when the child is added, so a later change to this table's depth does
	 * not reach the child; adding the same child twice pushes it twice.
	 */
	public void addDependentTable(Table child) {
		// Increase the depth
		child.setDepth(fDepth + 1);
		
		// Add to the internal array
		fDependentTables.push(child);
	}
	
    /**
     * Passing true immediately flushes queued refreshes through the helper of getTable(), which is
     * this table; passing false only records the flag.
     */
    public void allowUpdates(boolean areUpdatesAllowed) {
    	fAreUpdatesAllowed = areUpdatesAllowed;
    	if(fAreUpdatesAllowed) {
    		// I am the root table so I perform the update
    		fTablePaintingHelper.performUpdate(getTable());
    	}
    }

	@Override
	protected HTMLElement createRootElement() {
		return (HTMLElement) dojo.create(HTMLTags.TABLE, new HTMLTableCellElement.HTMLTableCellElementAttrs().className(getClasses()));
	}
	
	@Override
	protected void performRefresh() {
		// Emptying first means each refresh rebuilds the element's children from scratch rather
		// than appending duplicates.
		emptyRootElement();

		// Paint my header
		if(fTableGroupHeader != null) {
			paintHeader();
		}
		
		// Append all of our items
		for(TableHeaderRow headerRow : fAllHeaderRowsByIndex.getValueArray()) {
			fRootElement.appendChild(headerRow.getHTMLElement());
		}
		
		for(TableRow row : fAllRowsByIndex.getValueArray()) {
			fRootElement.appendChild(row.getHTMLElement());
		}
	}

	@Override
	protected void addToRefreshQueue() {
		// Refreshes go to the helper of getTable() instead of running in place, so they can be
		// batched until allowUpdates(true).
		getTable().fTablePaintingHelper.addTableRefresh(this);
	}
	
	/* *****
	 * 
	 * Create Children Specific Methods 
	 * 
	 * Sub Classes of Table should override these methods and provide their specific
	 * implementations of the table children
	 * 
	 * *****
	 */

	protected Table createTable(String identifier) {
		return new Table(identifier);
	}

	protected TableHeaderRow createHeaderRow(String identifier, Table table) {
		return new TableHeaderRow(identifier, table);
	}
	
	/**
	 * The position argument is ignored by this default; it is passed along so subclass overrides
	 * can use it.
	 */
	protected TableColumn createColumn(String identifier, TableHeaderRow headerRow, TableColumn parentColumn, IHTMLGadgetFactory<?> columnHeaderContentFactory, Integer position) {
		return new TableColumn(identifier, headerRow, parentColumn, columnHeaderContentFactory);
	}
	
	protected TableRow createRow(String identifier, Table table, Integer position) {
		return new TableRow(identifier, table);
	}
	
	protected TableCell createCell(String identifier, TableRow row, TableColumn column, IHTMLGadgetFactory<?> contentFactory) {
		// A null factory falls back to the table's default cell factory at creation time, so
		// changing the default later does not affect existing cells.
		return new TableCell(identifier, row, column, contentFactory == null ? fDefaultCellGadgetFactory : contentFactory);
	}
	
	public void setDefaultCellFactory(IHTMLGadgetFactory<?> contentFactory) {
		fDefaultCellGadgetFactory = contentFactory;
	}
	
	
	/* *****
	 * 
	 * Table Manipulation Methods
	 * 
	 * *****
	 */
	
	protected  TableHeaderRow _addHeaderRow(String identifier) {
		if(identifier == null) {
			identifier = TableHelper.generateHeaderRowIdentifer(this);
		}
		// A duplicate identifier logs an error and returns null without creating anything.
		TableHeaderRow existingHeaderRow = fAllHeaderRowsByIndex.getElementByIdentifier(identifier);
		if(existingHeaderRow != null) {
			Console.error(NLS.bind(Table_ERROR_HEADER_ROW_IDENTIFIER_CONFLICT, identifier));
			return null;
		}
		
		TableHeaderRow headerRow = createHeaderRow(identifier, this);
		
		TableHelper.addHeaderRow(headerRow);
		
		return headerRow;
	}

	protected TableColumn _addColumn(String identifier, TableColumn parentColumn, IHTMLGadgetFactory<?> columnHeaderContentFactory, Integer position) {
		// First check if the parent column and table match
		if(parentColumn != null && parentColumn.getTable() != this) {
			Console.error(NLS.bind(Table_ERROR_TABLE_DOES_NOT_MATCH, parentColumn.getTable().getIdentifier(), getIdentifier()));
			return null;
		}
		
		if(parentColumn != null) {
			// Lookup by identifier must yield the very same object, so a different column object
			// that merely shares the identifier is rejected.
			TableColumn cachedParentColumn = fAllColumnsByIdentifier.get(parentColumn.getIdentifier());
			if(cachedParentColumn != parentColumn) {
				Console.error(NLS.bind(Table_ERROR_TABLE_DOES_NOT_CONTAIN_PARENT_COLUMN, parentColumn.getIdentifier(), getIdentifier()));
				return null;
			}
		}
		
		// If identifer is null we need to generate an id
		if(identifier == null) {
			// Generate an id
			identifier = TableHelper.generateColumnIdentifier(this);
		}
		
		// Check if the identifier is unique and doesn't already exist
		TableColumn existingColumn = fAllColumnsByIdentifier.get(identifier);
		if(existingColumn != null) {
			Console.error(NLS.bind(Table_ERROR_COLUMN_IDENTIFIER_CONFLICT, identifier));
			return null;
		}
		
		// OK, it doesn't already exist, lets create it

		// Create the TableColumn
		TableHeaderRow desiredHeaderRow = TableHelper.getHeaderRowOrGenerate(this, parentColumn == null ? 0 : parentColumn.getColumnDepth() + 1);
		TableColumn column = createColumn(identifier, desiredHeaderRow, parentColumn, columnHeaderContentFactory, position);
		
		TableHelper.addColumn(column, position);
		
		// Since a column has been added, reset our group header column span
		if(fTableGroupHeader != null) {
			// The group header spans the column count of the last header row, so adding a child
			// column can widen it.
			fTableGroupHeader.setColumnSpan(getColumnCount(null));
		}
		
		// Return the newly created column
		return column;
	}
	
	public TableColumn addColumn(String identifier, TableColumn parentColumn, IHTMLGadgetFactory<?> columnHeaderContentFactory, Integer position) {
		return _addColumn(identifier, parentColumn, columnHeaderContentFactory, position);
	}
	
	protected TableRow _addRow(String identifier, Integer position) {
		// A null identifier is replaced by a generated one before the duplicate check, so only
		// caller-supplied identifiers can collide here.
		if(identifier == null) {
			// Generate an id
			identifier = TableHelper.generateRowIdentifier(this);
		}
		
		// Check if identifier exists
		TableRow row = fAllRowsByIndex.getElementByIdentifier(identifier);
		if(row != null) {
			Console.error(NLS.bind(Table_ERROR_ROW_IDENTIFIER_CONFLICT, identifier));
			return null;
		}
		
		// OK, no conflict so create it
		row = createRow(identifier, this, position);
		
		TableHelper.addRow(row, position);
		
		return row;
	}
	
	public TableRow addRow(String identifier, Integer position) {
		return _addRow(identifier, position);
	}
	
	protected TableCell _getCell(TableRow row, TableColumn column) {
		// Check if the row exists
		TableRow cachedRow = getRow(row.getIdentifier());
		if(cachedRow != row) {
			Console.error(NLS.bind(Table_ERROR_TABLE_DOES_NOT_CONTAIN_ROW, row.getIdentifier(), getIdentifier()));
			return null;
		}
		
		// Check if the column exists
		TableColumn cachedColumn = getColumn(column.getIdentifier());
		if(cachedColumn != column) {
			Console.error(NLS.bind(Table_ERROR_TABLE_DOES_NOT_CONTAIN_COLUMN, column.getIdentifier(), getIdentifier()));
			return null;
		}
		
		// If the column has children we need to find the deepest child
		column = TableHelper.getChildlessDescendant(column);

		// Find the cell by its column
		TableCell cell = row.getCellByColumn(column);
		// The first request for a pair creates and registers the cell, so later requests return
		// that same cell.
		if(cell == null) {
			// OK, it doesn't exist so we need to create one on demand
			cell = createCell(null, row, column, null);
			
			TableHelper.addCell(cell);
		}
		
		return cell;
	}
	
	public TableCell getCell(TableRow row, TableColumn column) {
		return _getCell(row, column);
	}
	
	public JSArray<Table> getDependentTables() {
    	return fDependentTables;
    }
	
	public int getDepth() {
		return fDepth;
	}
	
	protected TableHeaderRow getHeaderRow(int index) {
		return fAllHeaderRowsByIndex.getElementByIndex(index);
	}
	
	public TableRow getRow(String identifier) {
		return fAllRowsByIndex.getElementByIdentifier(identifier);
	}
	
	public int getRowCount() {
		return fAllRowsByIndex.getSize();
	}
	
	public TableRow[] getRows() {
		return fAllRowsByIndex.getValueArray();
	}
	
	public TableColumn getColumn(String identifier) {
		return fAllColumnsByIdentifier.get(identifier);
	}
	
	public int getColumnCount(Integer headerRowIndex) {
		// With no header rows the count is 0 for any index, including an out-of-range one.
		if(fAllHeaderRowsByIndex.getSize() < 1) {
			return 0;
		}
		
		if( headerRowIndex == null) {
			return fAllHeaderRowsByIndex.getElementByIndex(fAllHeaderRowsByIndex.getSize() - 1).getColumns().length;
		}
		else if(headerRowIndex >= 0 && headerRowIndex < fAllHeaderRowsByIndex.getSize()) {
			return fAllHeaderRowsByIndex.getElementByIndex(headerRowIndex).getColumns().length;
		}
		else {
			Console.error(NLS.bind(Table_ERROR_INDEX_OUT_OF_RANGE, headerRowIndex, new Object[]{fAllHeaderRowsByIndex.getSize()}));
			return -1;
		}
	}
	
	public TableColumn[] getLastColumns() {
		return getColumns(null);
	}
	
	public TableColumn[] getColumns(Integer headerRowIndex) {
		// Returns null when there are no header rows or when the index is at or past the number of
		// header rows.
		if(fAllHeaderRowsByIndex.getSize() < 1) {
			return null;
		}
		
		if( headerRowIndex == null) {
			return fAllHeaderRowsByIndex.getElementByIndex(fAllHeaderRowsByIndex.getSize() - 1).getColumns();
		}
		else if( headerRowIndex < fAllHeaderRowsByIndex.getSize()) {
			return fAllHeaderRowsByIndex.getElementByIndex(headerRowIndex).getColumns();
		}
		else {
			Console.error(NLS.bind(Table_ERROR_INDEX_OUT_OF_RANGE, headerRowIndex, new Object[]{fAllHeaderRowsByIndex.getSize()}));
			return null;
		}
	}
	
	public int getHeaderRowCount() {
		return fAllHeaderRowsByIndex.getSize();
	}
	
	protected void paintHeader() {
		// Nothing is painted until the root element exists; otherwise the header goes in as the
		// first child so it stays above all rows.
		if(fRootElement != null) {
			if(fRootElement.childNodes.length == 0) {
				fRootElement.appendChild(fTableGroupHeader.getHTMLElement());
			} 
			else {
				fRootElement.insertBefore(fTableGroupHeader.getHTMLElement(), fRootElement.firstChild);
			}
		}
	}
	
	public IHTMLGadget getGroupHeader() {
		if(fTableGroupHeader == null) {
			return null;
		}
		return fTableGroupHeader.getGadget();
	}
	
	public TableGroupHeader setGroupHeaderFactory(IHTMLGadgetFactory<?> headerFactory) {
		// The first call creates the header and paints it at once; later calls only swap the
		// factory on the existing header.
		if(fTableGroupHeader == null) {
			fTableGroupHeader = new TableGroupHeader(getIdentifier(), this, headerFactory);
			
			paintHeader();	
		}
		else {
			fTableGroupHeader.setGadgetFactory(headerFactory);
		}
		
		return fTableGroupHeader;
    }
	
	public TableLinker getLinker() {
		return fLinkedTables;
	}
	
	public Table getTable() {
		return this;
	}
	
	protected void setDepth(int depth) {
		fDepth = depth;
	}
	
	public Table[] getLinkedTables() {
		// Returns null when no linker has been set.
		if(fLinkedTables != null) {
			return fLinkedTables.getTables();
		}
		return null;
	}

	public void setIsHidden(boolean isHidden) {
		toggleClass(HIDDEN_CLASS, isHidden);
		
		// Loop through our dependents and hide them all as well
		for(Table child: fDependentTables.toArray()) {
			child.setIsHidden(isHidden);
		}
	}

	public void removeDependentTable(Table child) {
		int idx = fDependentTables.indexOf(child);
		// Only remove tables that are actually dependents
		if(idx >= 0) {
			fDependentTables.splice(idx, 1);
		}
	}

	@Override
	public void destroy() {
		// Teardown order is group header, then header rows, then body rows.
		if(fTableGroupHeader != null) {
			fTableGroupHeader.destroy();
		}
		
		//FIXME: Remove rows and columns and other compnents.
		
		for(TableHeaderRow headerRow : fAllHeaderRowsByIndex.getValueArray()) {
			headerRow.destroy();
		}
		
		for(TableRow row : fAllRowsByIndex.getValueArray()) {
			row.destroy();
		}
	}
}
