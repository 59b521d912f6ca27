/*
 * Removes every historical state row of one item from the item states table except the row of its
 * current state. The static helper builds the row and passes it to a row receiver as a delete; the
 * receiver then calls getSQL and setParameters. Table and column names in the SQL are wrapped in
 * braces, and needsRewrite returns true, which reports that the text needs rewriting before use.
 * toString renders the same statement with the two UUIDs written inline for the debug log, because
 * the real SQL carries only placeholders.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.PreparedStatement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Delete historical states of an itemId.
 */
public class DeleteItemHistoricalStates extends AbstractRow implements IDataAccessConstants {

    /**
     * The SQL text is built in the constructor and does not change; the state to keep is bound as
     * the second parameter.
     */
    final String STMT;
    final UUID currentStateId;

    public DeleteItemHistoricalStates(ItemHandle handle, UUID currentState) {
        super(handle);
        STMT = deleteHistoryStmt();
        currentStateId = currentState;
    }

    private String deleteHistoryStmt() {
        final StringBuffer b = new StringBuffer();

        b.append("DELETE FROM ").append("{").append("REPOSITORY.ITEM_STATES").append("}").append(" WHERE ").append("{")
                .append("ITEM_UUID").append("}").append(" = ?");
        // NOT IN with a single placeholder acts like a not-equal test: every state of the item
        // except the current one is deleted.
        b.append(" AND ").append("{").append("KEY_UUID").append("}").append(" NOT ");
        b.append(" IN ").append("(").append("?").append(")");
        return b.toString();
    }

    public boolean needsRewrite() {
        return true;
    }

    public void validateResult(int result) throws TeamRepositoryException {
        // Not needed
    }

    /**
     * The row is handed to the receiver with 0 and false, and the row's readable SQL is logged
     * afterwards at debug level.
     */
    public static void deleteHistoricalStatesOfItem(ItemHandle handle, UUID currentState, IRowReceiver rr)
            throws TeamRepositoryException {
        IRow row = new DeleteItemHistoricalStates(handle, currentState);
        Log log = LogFactory.getLog(DeleteItemHistoricalStates.class);
        log.debug("Placing deleteItemHistoricalStates in row reciever:");
        rr.receiveDelete(row, 0, false);
        log.debug(row.toString());
    }

    @Override
    public String getSQL() throws TeamRepositoryException {
        return STMT;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // The order matches the placeholders: item UUID first, then the current state's key UUID.
        setUUID(ps, "ITEM_UUID", 1, handle.getItemId());
        setUUID(ps, "KEY_UUID", 2, currentStateId);
    }

    /**
     * Unlike getSQL, this version drops the braces and inlines the actual UUID values, so it shows
     * what will be deleted rather than the prepared text.
     */
    public String toString() {
        final StringBuffer b = new StringBuffer();

        b.append("DELETE FROM ").append("REPOSITORY.ITEM_STATES").append(" WHERE ").append("ITEM_UUID").append(" = ");
        b.append(handle.getItemId().toString());
        b.append(" AND ").append("KEY_UUID").append(" NOT ");
        b.append(" IN ").append("(").append(currentStateId.toString()).append(")");
        return b.toString();
    }

}
