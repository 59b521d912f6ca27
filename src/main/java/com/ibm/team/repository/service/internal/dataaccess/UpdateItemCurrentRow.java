package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;

import java.sql.PreparedStatement;

/**
 * A row which updates the current version of an item.
 * <p>
 * Here it makes the assumption that the UPDATE statement sets:
 * <ul>
 * <li> the column called STATE_UUID to be the new state of the item
 * <li> the the ITEM_UUID column to be the item which owns the new state
 * <li> the old STATE_UUID column must never change since the update will use
 * this column in the WHERE clause to make sure there are no lost updates (a la
 * successive PUTs in HTTP)
 * </ul>
 * <p>
 * The only exception to this is when the consuming repository is running in
 * deferred inserts mode.
 * 
 */
public class UpdateItemCurrentRow extends AbstractRow {
    static final String NEW_STATE_UUID = "new STATE_UUID"; //$NON-NLS-1$
    static final String OLD_STATE_UUID = "old STATE_UUID"; //$NON-NLS-1$

    private final UUID oldCurrentStateId;
    /**
     * Bound values kept for the stale-data message. They are null until setParameters has run.
     */
    Object[] params = new Object[3];

    public UpdateItemCurrentRow(Auditable auditableToSave) {
        super(auditableToSave);
        this.oldCurrentStateId = auditableToSave.getPredecessor();
    }

    public UpdateItemCurrentRow(UUID oldCurrentStateId, Item itemToSave) {
        super(itemToSave);
        this.oldCurrentStateId = oldCurrentStateId;
    }

    @Override
    public String getSQL() {
        return getDbProvider().getUpdateItemCurrentRowStmt();
    }

    @Override
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        // Bind order must match the provider's update statement: new state, item, then old state,
        // which the WHERE clause uses to detect lost updates.
        String oldStateUUID = oldCurrentStateId.getUuidValue();
        String newItemUUID = handle.getItemId().getUuidValue();
        String newStateUUID = handle.getStateId().getUuidValue();
        // Read on every call. When true, the first character of each value becomes "-", so "_abc"
        // binds as "-abc".
        boolean isDeferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode"); //$NON-NLS-1$
        if (isDeferredItemInsertsMode) {
            oldStateUUID = new StringBuilder("-").append(oldStateUUID.substring(1)).toString(); //$NON-NLS-1$
            newItemUUID = new StringBuilder("-").append(newItemUUID.substring(1)).toString(); //$NON-NLS-1$
            newStateUUID = new StringBuilder("-").append(newStateUUID.substring(1)).toString(); //$NON-NLS-1$
        }
        setString(ps, NEW_STATE_UUID, 1, newStateUUID);
        setString(ps, "ITEM_UUID", 2, newItemUUID); //$NON-NLS-1$
        setString(ps, OLD_STATE_UUID, 3, oldStateUUID);
        params[0] = newStateUUID;
        params[1] = newItemUUID;
        params[2] = oldStateUUID;
    }

    /**
     * On a stale-data failure, rethrows with the three bound values so the row that did not match
     * can be identified.
     */
    @Override
    public void validateResult(int result) throws TeamRepositoryException {
        try {
            oneOrStaleData(result);
        } catch (StaleDataException e) {
            String msg = String.format("UpdateItemCurrentRow failure:  Params=[%s,%s,%s]", params[0], //$NON-NLS-1$
                    params[1], params[2]);
            throw new StaleDataException(msg, e);
        }
    }

    @Override
    public boolean needsRewrite() {
        return true;
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(getClass().getSimpleName()).append("(").append(NEW_STATE_UUID).append(" = ").append(handle.getStateId()).append( //$NON-NLS-1$ //$NON-NLS-2$
                ", ").append("ITEM_UUID").append(" = ").append(handle.getItemId()).append(", ").append(OLD_STATE_UUID).append( //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                " = ").append(oldCurrentStateId).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
        return b.toString();
    }
}
