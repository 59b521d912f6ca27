/*
 * Deletes the rows of one item from a named table by matching the item's UUID in one id column,
 * then checks that the number of deleted rows falls within an expected range. The static helpers
 * set up the three common cases: the item type row, the current state row, and all state rows.
 * Each helper hands the row to a row receiver; the receiver later uses getSQL, setParameters and
 * validateResult. Braces around the names and needsRewrite returning true report that the SQL text
 * needs rewriting before it runs.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;

import java.sql.PreparedStatement;

public class DeleteItemRows extends AbstractRow implements IDataAccessConstants {

    final String STMT;
    final int minimumExpectedRows;
    final int maximumExpectedRows;

    /**
     * Message template used when the deleted row count falls outside the expected bounds; it is
     * bound with the count and the handle.
     */
    static final String UNEXPECTED_NUMBER_MSG = Messages.getServerString("DeleteItemRows.unexpectedNumberOfRows");

    /**
     * Construct a deletion statement that accepts any number of affected rows
     */
    public DeleteItemRows(ItemHandle handle, String table, String idColumn) {
        // A range from 0 to Integer.MAX_VALUE lets any row count pass validateResult.
        this(handle, table, idColumn, 0, Integer.MAX_VALUE);
    }

    public DeleteItemRows(ItemHandle handle, String table, String idColumn, int minimumExpectedRows,
            int maximumExpectedRows) {
        super(handle);
        STMT = deleteStmt(table, idColumn);
        this.minimumExpectedRows = minimumExpectedRows;
        this.maximumExpectedRows = maximumExpectedRows;
    }

    private String deleteStmt(String table, String idColumn) {
        final StringBuffer b = new StringBuffer();

        b.append("DELETE FROM ").append("{").append(table).append("}").append(" WHERE ").append("{").append(idColumn)
                .append("}").append(" = ?");
        return b.toString();
    }

    public String getSQL() {
        return STMT;
    }

    public boolean needsRewrite() {
        return true;
    }

    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        setUUID(ps, "ITEM_UUID", 1, handle.getItemId());
    }

    /**
     * If both bounds are exactly 1, the check goes to oneOrNotFound. Otherwise the count must lie
     * inside the inclusive range. For example, with bounds 1 and 5, counts of 1 through 5 pass,
     * while 0 or 6 throw ItemNotFoundException.
     */
    public void validateResult(final int result) throws TeamRepositoryException {
        if (minimumExpectedRows == 1 && maximumExpectedRows == 1) {
            oneOrNotFound(result);
        } else if (minimumExpectedRows <= result && result <= maximumExpectedRows) {
            // ok
        } else {
            // A count below the minimum, including zero deletions when at least one row was
            // required, is reported as the item not being found.
            throw new ItemNotFoundException(NLS.bind(UNEXPECTED_NUMBER_MSG, Integer.valueOf(result), new Object[] { handle }));
        }
    }

    /**
     * Delete a row from the item_type table
     */
    public static void deleteItemTypeRow(final ItemHandle handle, final IRowReceiver rr) throws TeamRepositoryException {
        // Exactly one item type row is expected. The receiver is given false here, while the
        // current-state delete below passes true.
        final IRow row = new DeleteItemRows(handle, "REPOSITORY.ITEM_TYPES", "ITEM_UUID", 1, 1);
        rr.receiveDelete(row, 0, false);
    }

    /**
     * Delete a row from the current table
     */
    public static void deleteCurrentStateIdRow(final ItemHandle handle, final IRowReceiver rr)
            throws TeamRepositoryException {
        final IRow row = new DeleteItemRows(handle, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID", 1, 1);
        rr.receiveDelete(row, 0, true);
    }

    /**
     * Delete all of the State rows in item_states for this item
     */
    public static void deleteAllStatesOfItem(final ItemHandle handle, final int maxRowsDeleted, final IRowReceiver rr)
            throws TeamRepositoryException {
        // At least one state row must be deleted. The caller sets the upper bound, so deleting
        // more states than expected also fails.
        final IRow row = new DeleteItemRows(handle, "REPOSITORY.ITEM_STATES", "ITEM_UUID", 1, maxRowsDeleted);
        rr.receiveDelete(row, 0, false);
    }

    public String toString() {
        final StringBuffer b = new StringBuffer();

        // Prints the class name and item UUID only, since the table name is not stored on the row.
        b.append(this.getClass().getSimpleName()).append("(").append("ITEM_UUID").append(" = ");
        b.append(getHandle().getItemId());
        b.append(")");
        return b.toString();
    }
}
