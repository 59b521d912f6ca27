/*
 * Records that an item was deleted by inserting one row into the deleted-items table, holding the
 * item's UUID, the time, who deleted it, its item type id and whether its content and states were
 * removed. As an AbstractRow it supplies the SQL, binds the six values in column order, and reacts
 * to the outcome. Any nonzero update count passes the item and the current transaction status to
 * ItemCleanup.rememberPartialDeletion. A duplicate-key failure is ignored, and any other failure
 * is rethrown as a repository exception.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class AuditDelete extends AbstractRow {
    static final String UNABLE_TO_INSERT_MSG =
        Messages.getServerString("AuditDelete.unableToInsert"); //$NON-NLS-1$
    static final String SQLSTATE23505 = "23505"; //$NON-NLS-1$
    
    private final ItemHandle itemDeleted;
    private final UUID deletedBy;
    private final Timestamp when;
    private final Integer itemTypeDbId;
    private final boolean contentDeleted;
    private final boolean statesDeleted;

    public AuditDelete(ItemHandle itemDeleted, UUID deletedBy, Timestamp when,
                       Integer itemTypeDbId) {
    	// The short form marks both content and states as deleted.
    	this(itemDeleted, deletedBy, when, itemTypeDbId, true, true);
    }

    public AuditDelete(ItemHandle itemDeleted, UUID deletedBy, Timestamp when,
                       Integer itemTypeDbId,
                       boolean contentDeleted, boolean statesDeleted) {
        super(itemDeleted);
        this.itemDeleted = itemDeleted;
        this.deletedBy = deletedBy;
        this.when = when;
        this.itemTypeDbId = itemTypeDbId;
        this.contentDeleted = contentDeleted;
        this.statesDeleted = statesDeleted;
    }

    @Override
    public String getSQL() { 
    	// The braced names are placeholders for table and column names, which is why needsRewrite
    	// returns true; the six markers are bound in this order by setParameters.
    	return "Insert Into {REPOSITORY.DELETED_ITEMS} ({ITEM_UUID}, {DELETED_WHEN}, {DELETED_BY}," + //$NON-NLS-1$
    			" {ITEM_TYPE_DBID}, {CONTENT_DELETED}, {STATES_DELETED}) VALUES (?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
    }
    
    @Override
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        // The indices 1 to 6 must match the column order in getSQL, so reordering columns there
        // means renumbering here.
        setUUID(ps, "ITEM_UUID", 1, itemDeleted.getItemId()); //$NON-NLS-1$
        setTimestamp(ps, "DELETED_WHEN", 2, when); //$NON-NLS-1$
        setUUID(ps, "DELETED_BY", 3, deletedBy); //$NON-NLS-1$
        setInt(ps, "ITEM_TYPE_DBID", 4, itemTypeDbId); //$NON-NLS-1$
        setBoolean(ps, "CONTENT_DELETED", 5, contentDeleted); //$NON-NLS-1$
        setBoolean(ps, "STATES_DELETED", 6, statesDeleted); //$NON-NLS-1$
    }
    
    @Override
    public void validateResult(int result) throws
        TeamRepositoryException
    {
        // A zero update count records nothing; any other count hands the item to ItemCleanup along
        // with the transaction status current at this moment.
        if (result == 0) {
            return;
        }
        ITransactionStatus txnStatus =
            RepositoryDatabase.getCurrentDatabase().getCurrentTransactionStatus();
        ItemCleanup.rememberPartialDeletion(itemDeleted, txnStatus);
    }

    @Override
    public void handleExecuteException(SQLException ex, IRowReceiver reciever) throws
        TeamRepositoryException
    {
        // 23505 is the standard SQLSTATE for a unique-constraint violation, so a second audit row
        // for the same deletion is not an error.
        if (SQLSTATE23505.equals(ex.getSQLState())) {
            // A duplicate row is tolerated.
            return;
        }
        throw reciever.createIRE(UNABLE_TO_INSERT_MSG, getSQL(), this, ex);
    }
    
    @Override
    public boolean needsRewrite() {
        return true;
    }
}
