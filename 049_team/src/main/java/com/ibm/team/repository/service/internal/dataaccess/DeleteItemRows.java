package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;

import java.sql.PreparedStatement;

/**
 * A delete statement for the rows of an item in a table
 * 
 */
public class DeleteItemRows extends AbstractRow implements IDataAccessConstants {

    static final String UNEXPECTED_NUMBER_MSG = Messages.getServerString("DeleteItemRows.unexpectedNumberOfRows"); //$NON-NLS-1$

    final String STMT;

    final int minimumExpectedRows;

    final int maximumExpectedRows;

    /**
     * Delete the item identified by handle and validate that rows >= minimumExpectedRows and rows <=
     * maximumExpectedRows
     */
    public DeleteItemRows(ItemHandle handle, String table, String idColumn, int minimumExpectedRows,
            int maximumExpectedRows) {
        super(handle);
        // The table name is wrapped in braces and needsRewrite returns true, so the receiver
        // passes this text through the query rewriter before preparing it.
        STMT = deleteStmt(table, idColumn);
        this.minimumExpectedRows = minimumExpectedRows;
        this.maximumExpectedRows = maximumExpectedRows;
    }

    private String deleteStmt(String table, String idColumn) {
        StringBuffer b = new StringBuffer();
        b.append("DELETE FROM ").append("{").append(table).append("}") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(" WHERE ").append(idColumn).append(" = ?"); //$NON-NLS-1$ //$NON-NLS-2$
        return b.toString();
    }

    /**
     * Delete the item identified by handle, accepting any number of deleted rows
     */
    public DeleteItemRows(ItemHandle handle, String table, String idColumn) {
        // A range of 0 to Integer.MAX_VALUE accepts every count, so validation never fails.
        this(handle, table, idColumn, 0, Integer.MAX_VALUE);
    }
    
    /** See IRow.getSQL */
    public String getSQL() {
        return STMT;
    }

    @Override
    public boolean needsRewrite() {
       return true;
    }

    /** See IRow.setParameters */
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        // The only parameter is the item UUID, bound to the single placeholder of the WHERE
        // clause.
        setUUID(ps, "ITEM_UUID", 1, handle.getItemId()); //$NON-NLS-1$
    }

    /** See IRow.validateResult */
    @Override
    public void validateResult(int result) throws TeamRepositoryException {
        // An exact range of 1 to 1 is delegated to oneOrNotFound. Any other range is checked
        // inclusively: with 1 to 3, a count of 0 or 4 throws ItemNotFoundException.
        if (minimumExpectedRows==1 && maximumExpectedRows==1) {
            oneOrNotFound(result);
        }
        else {
            if (minimumExpectedRows <= result && result <= maximumExpectedRows ) {
                return;
            }
            else throw new ItemNotFoundException(NLS.bind(UNEXPECTED_NUMBER_MSG, new Object[] {result, handle }));
        }
    }

    /** Delete the exactly one row from REPOSITORY.ITEM_TYPES */
    public static void deleteItemTypeRow(ItemHandle handle, IRowReceiver rr) throws TeamRepositoryException {
        IRow row = new DeleteItemRows(handle, "REPOSITORY.ITEM_TYPES", "ITEM_UUID", 1, 1); //$NON-NLS-1$ //$NON-NLS-2$
        // Depth 0 with isPartOfUpdate false; each helper here queues the same way.
        rr.receiveDelete(row, 0, false);
    }

    /** Delete the one and only row from REPOSITORY.ITEM_CURRENTS */
    public static void deleteCurrentStateIdRow(ItemHandle handle, IRowReceiver rr) throws TeamRepositoryException {
        IRow row = new DeleteItemRows(handle, "REPOSITORY.ITEM_CURRENTS", "ITEM_UUID", 1, 1); //$NON-NLS-1$ //$NON-NLS-2$
        rr.receiveDelete(row, 0, false);
    }

    /** Delete all rows of the item from REPOSITORY.ITEM_STATES */
    public static void deleteAllStatesOfItem(ItemHandle handle, int maxRowsDeleted, IRowReceiver rr) throws TeamRepositoryException {
        // At least one state row must be deleted; maxRowsDeleted caps the accepted count.
        IRow row = new DeleteItemRows(handle, "REPOSITORY.ITEM_STATES", "ITEM_UUID", 1, maxRowsDeleted); //$NON-NLS-1$ //$NON-NLS-2$
        rr.receiveDelete(row, 0, false);
    }
}
