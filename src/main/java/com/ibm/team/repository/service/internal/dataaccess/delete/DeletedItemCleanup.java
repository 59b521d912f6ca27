package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeletedItemCleanup extends AbstractBackgroundDeleter{
    /**
     * Removes rows from DELETED_ITEMS whose content and states have both been deleted
     * and whose delete date is less than or equal to the given Timestamp.
     * <code>
     * Select a list of candidate uuids "SELECT {item_uuid} FROM {REPOSITORY.DELETED_ITEMS} WHERE {content_deleted} = 1 AND {states_deleted} = 1 AND {deleted_when} <= ?",
     * For each item_uuid in the list:
     *   "DELETE FROM {REPOSITORY.DELETED_ITEMS} WHERE {item_uuid} = ?"
     * </code>
     *
     */
    private static final String DELETED_ITEMS_DELETE = //
        "DELETE FROM {REPOSITORY.DELETED_ITEMS} " + //$NON-NLS-1$
        "WHERE {item_uuid} IN ("+
        "SELECT %s {item_uuid} " + //$NON-NLS-1$
            "FROM {REPOSITORY.DELETED_ITEMS} " + //$NON-NLS-1$
            "WHERE {content_deleted} = 1 AND {states_deleted} = 1 AND {deleted_when} <= ? %s %s)"; //$NON-NLS-1$

    private static final String DERBY_DELETED_ITEMS_DELETE = //
        "DELETE FROM {REPOSITORY.DELETED_ITEMS} " + //$NON-NLS-1$
        "WHERE {item_uuid} = ?"; //$NON-NLS-1$

    private static final String DERBY_DELETED_ITEMS_SELECT = //
         "SELECT {item_uuid} " + //$NON-NLS-1$
         "FROM {REPOSITORY.DELETED_ITEMS} " + //$NON-NLS-1$
         "WHERE {content_deleted} = 1 AND {states_deleted} = 1 AND {deleted_when} <= ?"; //$NON-NLS-1$


    private final Timestamp deletedBefore;

    /**
     * Create a DeletedItemCleanup with the given Date time used to filter deleted rows.
     * @param deletedBeforeMS
     */
    public DeletedItemCleanup( Timestamp deletedBeforeMS) {
        super(null);//no owner id; rows are selected by delete date only
        if (deletedBeforeMS == null) throw new IllegalArgumentException("deletedBefore cannot be null");
        this.deletedBefore = deletedBeforeMS;
    }

    @Override
    protected String getDeleteStatement(IDbProvider dbProvider)
    {
        String topNRows = dbProvider.topNClause(batchSize);
        String maxRowNum = dbProvider.maxRowNumClause(batchSize);
        String fetchFirstNRows = dbProvider.fetchFirstNRowsClause(batchSize);
        String formattedDelete = String.format(DELETED_ITEMS_DELETE, topNRows,maxRowNum, fetchFirstNRows);
        return formattedDelete;
    }

    @Override
    protected String getDerbySelectStatement() {
        return DERBY_DELETED_ITEMS_SELECT;
    }

    @Override
    protected String getDerbyDeleteStatement() {
        return DERBY_DELETED_ITEMS_DELETE;
    }

    @Override
    protected void deleteSetParameters(PreparedStatement ps)
            throws SQLException {

            IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();

            int p = 0;
            dbProvider.setTimestampArg(ps, ++p, deletedBefore);
    }

    @Override
    protected String getDoneStatement() {
        return null;
    }

    @Override
    protected void selectKeysSetParameters(PreparedStatement ps)
            throws SQLException {

            IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();

            int p = 0;
            dbProvider.setTimestampArg(ps, ++p, deletedBefore);

    }

    @Override
    protected void deleteWithKeySetParameters(PreparedStatement ps, String id)
            throws SQLException {
        ps.setString(1, id);
        return;

    }

    private static Log deletionLogger=LogFactory.getLog(  "deletionLogger.DocumentStatesCleanup" );

    @Override
    protected Log getDeletionLogger() {
        return deletionLogger;
    }
}
