package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.NLS;

class TableHelper extends DojoObject
{

    /**
     * Generated identifiers are a prefix plus a current count. Example: a table already holding
     * three rows yields "row-3".
     */
    private static final String HEADER_ROW_GENERATED_ID = "headerRow-"; //$NON-NLS-1$
    private static final String COLUMN_GENERATED_ID = "column-"; //$NON-NLS-1$
    private static final String ROW_GENERATED_ID = "row-"; //$NON-NLS-1$

    /**
     * String message for when Table tries to add a Column that already exists in the Table.
     */
    private static final String TableHelper_ERROR_COLUMN_IDENTIFIER_CONFLICT = "Column Identifier <${0}> is already in use."; //$NON-NLS-1$

    /**
     * Error message for when a parent column doesn't have the correct header row index.
     */
    private static final String TableHelper_ERROR_BAD_COLUMN_HEADER_ROW_INDEX = "Parent Column <${0}> is not at correct header row index. Expected <${0}> Actual <${0}>."; //$NON-NLS-1$

    /**
     * Error message for when the parent column and sub column have different adjacant column identifiers.
     */
    private static final String TableHelper_ERROR_GENERATED_COLUMN_MISMATCH = "The generated columns do not match."; //$NON-NLS-1$

    /**
     * Error message for when the Row and Column have cells with different identifiers.
     */
    private static final String TableHelper_ERROR_ROW_AND_COLUMNS_HAVE_DIFFERENT_CELL_VALUES = "Row <${0}> and Column <${1}> cell values do not match."; //$NON-NLS-1$

    protected static String generateHeaderRowIdentifer(Table table)
    {
        return HEADER_ROW_GENERATED_ID + table.fAllHeaderRowsByIndex.getSize();
    }

    protected static String generateColumnIdentifier(Table table)
    {
        // The count comes from the table-wide column map, which spans every header row.
        return COLUMN_GENERATED_ID + table.fAllColumnsByIdentifier.keys().length;
    }

    protected static String generateRowIdentifier(Table table)
    {
        return ROW_GENERATED_ID + table.fAllRowsByIndex.getSize();
    }

    /**
     * Follows the first sub-column down to a column without sub-columns. An error is logged at
     * each level that has more than one.
     */
    protected static TableColumn getChildlessDescendant(TableColumn column)
    {
        /*
         * Find the childless descendant so we add the cell to it.
         */

        while (column.getSubColumns().length > 0)
        {
            if (column.getSubColumns().length > 1)
            {
                Console.error(NLS.bind(TableHelper_ERROR_COLUMN_IDENTIFIER_CONFLICT, column.getIdentifier()));
            }

            column = column.getSubColumns()[0];
        }

        return column;
    }

    /**
     * Creates any missing header rows up to the index. Example: with two rows, index 3 creates
     * rows 2 and 3.
     */
    protected static TableHeaderRow getHeaderRowOrGenerate(Table table, int index)
    {
        while (table.fAllHeaderRowsByIndex.getSize() <= index)
        {
            /* The null is on purpose. Since we want to generate a null header row */
            table._addHeaderRow(null);
        }

        return table.fAllHeaderRowsByIndex.getElementByIndex(index);
    }

    protected static void addHeaderRow(final TableHeaderRow headerRow)
    {
        Table table = headerRow.getTable();

        // The row is registered before getParentColumns, which looks up this row's index in the
        // table.
        headerRow.setParent(table);
        table.fAllHeaderRowsByIndex.addElementAtEnd(headerRow.getIdentifier(), headerRow);

        TableColumn[] parentColumns = headerRow.getParentColumns();

        if (parentColumns != null)
        {
            // Each column of the row above gets one generated child in the new row, so every
            // parent reaches down to the new bottom row.
            for (TableColumn parentColumn : parentColumns)
            {
                TableColumn column = table._addColumn(null, parentColumn, null, null);
                column.generateColumn(true);
                column.setParent(headerRow);
            }
        }

        headerRow.getTable().fTablePaintingHelper.addHeaderRow(headerRow);
    }

    /**
     * Adds a column into its position in its parent column
     * 
     * @param position
     * @param column
     * @return deleted column
     */
    private static TableColumn addColumnToParentColumn(TableColumn column, Integer position)
    {
        TableColumn parentColumn = column.getParentColumn();

        if (parentColumn != null)
        {
            // A parent without children held the cells itself. The cell map moves to the new
            // column, and cells and rows are re-keyed to it.
            if (parentColumn.fChildrenColumnsByIdentifier.getSize() == 0)
            {
                /*
                 * If the parent column didn't have any sub columns that means that this new column was added as a
                 * generated column. Because the Java model has a hash for column to cellsByRowIdentifier, we need to
                 * update that parent's cellByRowIdentifer hash map to the new column. We move cellByRowIdentifier map
                 * from the parent to the new column.
                 */

                column.fCellsByRowIdentifier = parentColumn.fCellsByRowIdentifier;
                // Afterwards only the bottom-most column owns a cell map.
                parentColumn.fCellsByRowIdentifier = null;

                /* Update TableCell references to the column to be the actual column instead of the generated column. */
                for (TableCell cell : column.fCellsByRowIdentifier.values())
                {
                    cell.column = column;
                }

                /* Update all TableRow references to TableCells to be the actual column instead of the generated column. */
                for (TableRow row : column.getTable().fAllRowsByIndex.getValueArray())
                {
                    TableCell oldCell = row.fCellsByColumnIdentifier.get(parentColumn.getIdentifier());
                    row.fCellsByColumnIdentifier.remove(parentColumn.getIdentifier());
                    row.fCellsByColumnIdentifier.put(column.getIdentifier(), oldCell);
                }
            }
            else if (parentColumn.fChildrenColumnsByIdentifier.getSize() == 1 && parentColumn.fChildrenColumnsByIdentifier.getElementByIndex(0).fIsThisColumnGenerated)
            {
                TableColumn generatedColumn = parentColumn.fChildrenColumnsByIdentifier.getElementByIndex(0);

                column.fChildrenColumnsByIdentifier = generatedColumn.fChildrenColumnsByIdentifier;
                column.fCellsByRowIdentifier = generatedColumn.fCellsByRowIdentifier;

                parentColumn.fChildrenColumnsByIdentifier.removeElementByIdentifier(generatedColumn.getIdentifier());
                column.getTable().fAllColumnsByIdentifier.remove(generatedColumn.getIdentifier());
                parentColumn.fChildrenColumnsByIdentifier.addElementAtEnd(column.getIdentifier(), column);

                for (TableColumn subColumn : column.fChildrenColumnsByIdentifier.getValueArray())
                {
                    subColumn.fParentColumn = column;
                }

                for (TableCell cell : column.fCellsByRowIdentifier.values())
                {
                    cell.column = column;
                }

                for (TableRow row : column.getTable().fAllRowsByIndex.getValueArray())
                {
                    TableCell oldCell = row.fCellsByColumnIdentifier.get(generatedColumn.getIdentifier());
                    row.fCellsByColumnIdentifier.remove(generatedColumn.getIdentifier());
                    row.fCellsByColumnIdentifier.put(column.getIdentifier(), oldCell);
                }

                /* We assume nothing new is being painted in the call to add to the refresh list. */
                return generatedColumn;
            }
            else if (parentColumn.isPainted())
            {
                /* We have to repaint all the rows because cells were moved around */
                for (TableRow row : column.getTable().getRows())
                {
                    row.refreshGadget();
                }

            }

            // A position equal to the current child count is treated as an append.
            if (position == null || position == parentColumn.fChildrenColumnsByIdentifier.getSize())
            {
                parentColumn.fChildrenColumnsByIdentifier.addElementAtEnd(column.getIdentifier(), column);
            }
            else
            {
                parentColumn.fChildrenColumnsByIdentifier.addElementAtIndex(column.getIdentifier(), column, position);
            }

        }

        // Null means no generated column was replaced.
        return null;
    }

    /**
     * Adds a column into its postion in its header row
     * 
     * @param position
     * @param column
     * @return deleted column
     */
    private static TableColumn addColumnToHeaderRow(TableColumn column, Integer position)
    {
        TableHeaderRow headerRow = column.getHeaderRow();
        column.setParent(headerRow);

        int index = -1;

        // Top-level columns go straight into the header row at the given position.
        if (column.getParentColumn() == null)
        {
            if (position == null)
            {
                headerRow.fColumnsByIdentifier.addElementAtEnd(column.getIdentifier(), column);
            }
            else
            {
                headerRow.fColumnsByIdentifier.addElementAtIndex(column.getIdentifier(), column, position);
                index = position;
            }
        }
        else if (column.getParentColumn().getHeaderRow() != column.getTable().fAllHeaderRowsByIndex
            .getElementByIndex(column.getColumnDepth() - 1))
        {
            // The parent is not in the row above this column's row. Only an error is logged, and
            // the column is not added to the row.
            Console.error(NLS.bind(TableHelper_ERROR_BAD_COLUMN_HEADER_ROW_INDEX, column.getParentColumn().getIdentifier(), column.getParentColumn().getHeaderRow()
                .getIdentifier(), column.getTable().fAllHeaderRowsByIndex.getElementByIndex(column.getColumnDepth() - 1).getIdentifier()));
        }
        else
        {
            // A sub-column's index in its header row is derived from its siblings, so children of
            // one parent stay next to each other.
            TableColumn[] siblings = column.getSiblings();
            index = 0;

            if (position != null && position != siblings.length)
            {
                // With an explicit position, the column takes the row index of the sibling
                // currently at that position, pushing it right.
                index = headerRow.fColumnsByIdentifier.getIndexByIdentifier(siblings[position].getIdentifier());
            }
            else if (siblings.length == 0)
            {
                // First child: index 0 when the parent is first in its row. Otherwise one past the
                // last sub-column of the parent sibling at parentIndex - 1.
                int parentIndex = column.getParentColumn().getHeaderRow().fColumnsByIdentifier.getIndexByIdentifier(column.getParentColumn().getIdentifier());

                if (parentIndex == 0)
                {
                    index = 0;
                }
                else
                {
                    TableColumn[] parnetSiblings = column.getParentColumn().getSiblings();

                    TableColumn[] cousins = parnetSiblings[parentIndex - 1].getSubColumns();

                    index = headerRow.fColumnsByIdentifier.getIndexByIdentifier(cousins[cousins.length - 1].getIdentifier()) + 1;

                }
            }
            else if (siblings.length == 1 && siblings[0].fIsThisColumnGenerated)
            {
                // A lone generated sibling is replaced in place, both in the row map and in the
                // painted DOM.
                index = headerRow.fColumnsByIdentifier.getIndexByIdentifier(siblings[0].getIdentifier());

                headerRow.fColumnsByIdentifier.addElementAtIndex(column.getIdentifier(), column, index);
                headerRow.fColumnsByIdentifier.removeElementByIdentifier(siblings[0].getIdentifier());

                if (headerRow.isPainted())
                {
                    headerRow.fRootElement.replaceChild(column.getHTMLElement(), siblings[0].fRootElement);
                }

                /*
                 * We must clone the cells somehow to the new column. This will be done later, after this method call as
                 * an optimization of deleting/adding/deleting/adding when we really just want to update. Return the
                 * generatedColumn (this one will fix up the cells and refresh the rows).
                 */
                return siblings[0];
            }
            else
            {
                // Without a position, the column goes right after the last sibling.
                index = headerRow.fColumnsByIdentifier.getIndexByIdentifier(siblings[siblings.length - 1].getIdentifier()) + 1;
            }

            headerRow.fColumnsByIdentifier.addElementAtIndex(column.getIdentifier(), column, index);
        }

        return null;
    }

    /**
     * Adds a column into a table
     * 
     * @param column
     * @param position
     */
    protected static void addColumn(TableColumn column, Integer position)
    {
        Table table = column.getTable();

        // Registered first, so the generated-identifier count already includes this column.
        table.fAllColumnsByIdentifier.put(column.getIdentifier(), column);

        /* We then expect to see cells to go to the table column hash */
        TableColumn generatedColumn = addColumnToHeaderRow(column, position);

        // Both helpers must report the same replaced generated column, or both null. On a mismatch
        // an error is logged and nothing is destroyed.
        if (generatedColumn != addColumnToParentColumn(column, position))
        {
            Console.error(TableHelper_ERROR_GENERATED_COLUMN_MISMATCH);
        }
        else if (generatedColumn != null)
        {
            // Destroyed only after neither the header row nor the parent references it.
            generatedColumn.destroy();
        }

        /* addColumnToParentColumn and addColumnToHeaderRow adds the columns to any header row modifications */
        column.getTable().fTablePaintingHelper.addColumn(column);

        int headerIndex = table.fAllHeaderRowsByIndex.getIndexByIdentifier(column.getHeaderRow().getIdentifier());

        // If lower header rows exist, a generated child is added beneath, so the column reaches
        // the bottom row, which holds the cells.
        if (headerIndex + 1 < table.fAllHeaderRowsByIndex.getSize())
        {
            TableColumn newColumn = table._addColumn(null, column, null, null);
            newColumn.fIsThisColumnGenerated = true;
        }
        else if (table.isPainted())
        {
            /*
             * Always repaint because order matters for the columns(there is the chance that a table cell could be found
             * before a table column, etc)
             */
            if (generatedColumn != null)
            {
                /*
                 * There was an add and delete in one all to update a generated column. Forget the refresh. The
                 * generatedColumn will take care of it.
                 */
                return;
            }

            // Rows are repainted so their cells follow the new column order.
            for (TableRow row : table.fAllRowsByIndex.getValueArray())
            {
                row.refreshGadget();
            }
        }
    }

    protected static void addRow(TableRow row, Integer position)
    {
        Table table = row.getTable();

        row.setParent(table);

        if (position != null)
        {
            table.fAllRowsByIndex.addElementAtIndex(row.getIdentifier(), row, position);
        }
        else
        {
            table.fAllRowsByIndex.addElementAtEnd(row.getIdentifier(), row);
        }

        table.fTablePaintingHelper.addRow(row);
    }

    private static TableCell addCellToColumn(TableCell cell)
    {
        TableColumn column = getChildlessDescendant(cell.getColumn());

        /*
         * Since we want to place the cell into the childless node, we set cell.column directly instead of calling
         * cell.setParent(column).
         */

        cell.column = column;

        TableRow row = cell.getRow();
        // The cell is stored under its row's identifier in the bottom-most column, replacing any
        // cell already there.
        TableCell oldCell = column.fCellsByRowIdentifier.get(row.getIdentifier());

        column.fCellsByRowIdentifier.put(row.getIdentifier(), cell);

        // A replacing cell inherits the old cell's classes. A new cell gets the column's cell
        // classes.
        if (oldCell != null)
        {
            cell.addClass(oldCell.getClasses());
        }
        else
        {
            cell.addClass(column.getCellClasses());
        }

        return oldCell;
    }

    private static TableCell addCellToRow(TableCell cell)
    {
        TableColumn column = getChildlessDescendant(cell.getColumn());

        TableRow row = cell.getRow();

        cell.setParent(row);

        // Keyed by the bottom-most column's identifier, the same column addCellToColumn uses.
        TableCell oldCell = row.fCellsByColumnIdentifier.get(column.getIdentifier());

        row.fCellsByColumnIdentifier.put(column.getIdentifier(), cell);

        return oldCell;
    }

    protected static void addCell(TableCell cell)
    {
        // Both the row and column maps must have held the same previous cell. When they agree,
        // that cell is destroyed once.
        TableCell rowCell = addCellToRow(cell);
        TableCell columnCell = addCellToColumn(cell);

        if (rowCell != columnCell)
        {
            Console.error(NLS.bind(TableHelper_ERROR_ROW_AND_COLUMNS_HAVE_DIFFERENT_CELL_VALUES, rowCell.getIdentifier(), columnCell.getIdentifier()));
        }
        else if (rowCell != null)
        {
            rowCell.destroy();
        }
    }
}
