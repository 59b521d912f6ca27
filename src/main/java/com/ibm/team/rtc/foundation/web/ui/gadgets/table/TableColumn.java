/*
 * Models one header cell (TH) in a nested column hierarchy. Each column belongs to one header row,
 * may have a parent column and ordered child columns, and keeps cells keyed by row identifier. The
 * span lives on the DOM element's colSpan, and a change is passed up to the parent as a
 * difference. Cell CSS classes are a space-padded string copied from the parent at construction
 * and pushed down through sub-columns to the cells of columns that have none. Repaints are queued
 * through the owning table's painting helper.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojox.util.OrderedMap;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

public class TableColumn extends AbstractGadgetHolderTableElement {

    protected final TableHeaderRow fHeaderRow;

    protected TableColumn fParentColumn;

    protected OrderedMap<TableColumn> fChildrenColumnsByIdentifier;

    protected JSMap<TableCell> fCellsByRowIdentifier;

    protected boolean fIsThisColumnGenerated = false;

    private static final String TABLE_COLUMN_CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableColumn"; //$NON-NLS-1$

    private String fCSSCellClassesString;

    /**
     * Creates a column in the given header row. Cell classes are inherited from the parent column.
     * Called from Table.createColumn().
     *
     * @see Table#addColumn(String, TableColumn, IHTMLGadgetFactory, Integer)
     *
     * @param identifier
     * @param headerRow
     * @param parentColumn
     * @param columnHeaderContentFactory
     */
    protected TableColumn(final String identifier, final TableHeaderRow headerRow, final TableColumn parentColumn,
            final IHTMLGadgetFactory<?> columnHeaderContentFactory) {
        super(identifier, headerRow.getTable());
        fParentColumn = parentColumn;
        fHeaderRow = headerRow;
        fHTMLGadgetFactory = columnHeaderContentFactory;
        fChildrenColumnsByIdentifier = new OrderedMap<TableColumn>();
        fCellsByRowIdentifier = new JSMap<TableCell>();
        // A root column starts with a single space so that the " name " search in hasCellClass
        // also matches the first class. A child copies the parent's string only here; later parent
        // changes reach existing children only through the addCellClass and removeCellClass
        // recursion.
        fCSSCellClassesString = (parentColumn == null) ? " " : parentColumn.fCSSCellClassesString; //$NON-NLS-1$
        addClass(TABLE_COLUMN_CLASS_NAME);
    }

    /**
     * Marks whether this column was generated.
     *
     * @param isGenerated
     */
    void generateColumn(final boolean isGenerated) {
        fIsThisColumnGenerated = isGenerated;
    }

    /**
     * Updates number of colspan units the column spans. If no size is given, it is computed from the child columns.
     * The parent column's span is adjusted by the change.
     *
     * @param size
     */
    protected void setColumnSpan(Integer size) {
        // With no size given, the span is the sum of the child spans, with a floor of 1. For
        // example, children with spans 2 and 1 give 3, and no children gives 1.
        if (size == null) {
            size = 0;
            for (final TableColumn childColumn : fChildrenColumnsByIdentifier.getValueArray()) {
                size += childColumn.getColumnSpan();
            }
            if (size < 1) {
                size = 1;
            }
        }
        // The old span must be read before colSpan is written, so the parent receives only the
        // change. For example, going from 1 to 3 while the parent spans 4 sets the parent to 3 - 1
        // + 4 = 6, which then climbs further up.
        final int oldSize = getColumnSpan();
        if (fRootElement != null) {
            ((HTMLTableCellElement) fRootElement).colSpan = size;
        }
        if (fParentColumn != null) {
            fParentColumn.setColumnSpan(getColumnSpan() - oldSize + fParentColumn.getColumnSpan());
        }
    }

    /**
     * Before the root element exists this reports 1, matching the colSpan(1) the element is
     * created with.
     */
    protected int getColumnSpan() {
        if (fRootElement != null) {
            return ((HTMLTableCellElement) fRootElement).colSpan;
        }
        return 1;
    }

    @Override
    protected HTMLElement createRootElement() {
        return (HTMLElement) dojo.create(HTMLTags.TH,
                new HTMLTableCellElement.HTMLTableCellElementAttrs().colSpan(1).className(getClasses()));
    }

    @Override
    protected void performRefresh() {
        emptyRootElement();
        // The span is recomputed from the children only when there are at least two sub-columns;
        // with zero or one, the current colSpan is kept.
        if (getSubColumns().length > 1) {
            setColumnSpan(null);
        }
        fRootElement.appendChild(getContainerElement());
    }

    @Override
    protected void addToRefreshQueue() {
        getTable().fTablePaintingHelper.addColumn(this);
    }

    /**
     * Returns column nesting depth of the current column. 0 is considered top level.
     */
    public int getColumnDepth() {
        // Counts ancestors, so a column with a parent and a grandparent has depth 2.
        // Table._addColumn uses depth + 1 of the parent to pick the header row for a new child.
        int depth = 0;
        TableColumn column = getParentColumn();
        while (column != null) {
            column = column.getParentColumn();
            depth++;
        }
        return depth;
    }

    /**
     * Gets TableCell within this column, at the given row.
     *
     * @param row
     */
    public TableCell getCellByRow(final TableRow row) {
        // Cells are stored only on the column returned by getChildlessDescendant, so a lookup on a
        // parent column resolves there first. A missing cell is built through the table's
        // createCell, so subclass overrides apply, and a null factory selects the default cell
        // factory.
        final TableColumn column = TableHelper.getChildlessDescendant(this);
        TableCell cell = column.fCellsByRowIdentifier.get(row.getIdentifier());
        if (cell == null) {
            cell = getTable().createCell(null, row, column, null);
            TableHelper.addCell(cell);
        }
        return cell;
    }

    /**
     * Returns the parent column of this column.
     */
    public TableColumn getParentColumn() {
        return fParentColumn;
    }

    /**
     * Gets siblings (columns at the same level with the same parent).
     */
    public TableColumn[] getSiblings() {
        // Columns without a parent are siblings of the columns in header row 0.
        if (getParentColumn() == null) {
            return getTable().getColumns(0);
        }
        return getParentColumn().getSubColumns();
    }

    public TableColumn[] getGeneration() {
        return fHeaderRow.getColumns();
    }

    /**
     * Get direct sub-columns.
     */
    public TableColumn[] getSubColumns() {
        if (fChildrenColumnsByIdentifier == null) {
            return new JSArray<TableColumn>().toArray();
        }
        return fChildrenColumnsByIdentifier.getValueArray();
    }

    protected TableCell[] getCells() {
        return fCellsByRowIdentifier.values();
    }

    protected TableHeaderRow getHeaderRow() {
        return fHeaderRow;
    }

    public String getCellClasses() {
        return dojo.trim(fCSSCellClassesString);
    }

    public boolean hasCellClass(final String className) {
        // The surrounding spaces prevent partial matches; for example, "a" does not match inside "
        // ab ".
        if (fCSSCellClassesString.indexOf(" " + className + " ") != -1) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    /**
     * A null flag flips the current state: add if absent, remove if present.
     */
    public String toggleCellClass(final String className, Boolean addClass) {
        if (addClass == null) {
            addClass = !hasCellClass(className);
        }
        if (addClass) {
            return addCellClass(className);
        } else {
            return removeCellClass(className);
        }
    }

    public String addCellClass(final String className) {
        if (!hasCellClass(className)) {
            // Appends with a trailing space to keep the string padded, so " a " becomes " a b ".
            fCSSCellClassesString += className + " "; //$NON-NLS-1$
        }
        // The class goes to sub-columns recursively, and only columns without sub-columns apply it
        // to their cells, because that is where cells are stored.
        final TableColumn[] childColumns = getSubColumns();
        if (childColumns.length > 0) {
            for (final TableColumn childColumn : childColumns) {
                childColumn.addCellClass(className);
            }
        } else {
            for (final TableCell cell : getCells()) {
                cell.addClass(className);
            }
        }
        return fCSSCellClassesString;
    }

    public String removeCellClass(final String className) {
        if (hasCellClass(className)) {
            // Removing "name " keeps the padding intact; for example, " a b " minus b gives " a ".
            // Propagation then follows the same path as addCellClass.
            fCSSCellClassesString = fCSSCellClassesString.replace(className + " ", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        final TableColumn[] childColumns = getSubColumns();
        if (childColumns.length > 0) {
            for (final TableColumn childColumn : childColumns) {
                childColumn.removeCellClass(className);
            }
        } else {
            for (final TableCell cell : getCells()) {
                cell.removeClass(className);
            }
        }
        return fCSSCellClassesString;
    }

}
