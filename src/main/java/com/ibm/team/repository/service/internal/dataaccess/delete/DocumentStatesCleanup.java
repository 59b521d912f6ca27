/*
 * Deletes the ITEM_STATES rows of one owner item through the batching base deleter, which is given
 * SQL text for two paths. The general path deletes in batches of batchSize keys using
 * dialect-specific limit clauses from the database provider. The Derby path selects the keys first
 * and then deletes them one key at a time.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.service.db.provider.IDbProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deletes the ITEM_STATES rows of an owner item in batches.
 */
public class DocumentStatesCleanup extends AbstractBackgroundDeleter{

    private static Log deletionLogger=LogFactory.getLog(  "deletionLogger.DocumentStatesCleanup" );

    /**
     * The three %s slots take the provider's top-N, row-number limit and fetch-first clauses in
     * that order, so each dialect's limit caps one pass at batchSize rows.
     */
    private static final String DELETE = //
        "DELETE FROM {REPOSITORY.ITEM_STATES} " + //$NON-NLS-1$
        "WHERE {key_uuid} IN (" + //$NON-NLS-1$
            "SELECT %s {key_uuid} " + //$NON-NLS-1$
            "FROM {REPOSITORY.ITEM_STATES} " + //$NON-NLS-1$
            "WHERE {item_uuid} = ? %s %s)"; //$NON-NLS-1$

    /**
     * Derby path: lists every key of the owner item, and each key is then bound to DERBY_DELETE.
     */
    private static final String DERBY_SELECT = //
         "SELECT {key_uuid} " + //$NON-NLS-1$
         "FROM {REPOSITORY.ITEM_STATES}  " + //$NON-NLS-1$
         "WHERE {item_uuid} = ?"; //$NON-NLS-1$


    private static final String DERBY_DELETE = //
        "DELETE FROM {REPOSITORY.ITEM_STATES}  " + //$NON-NLS-1$
        "WHERE {key_uuid} = ?"; //$NON-NLS-1$

    /**
     * No follow-up statement is supplied after the rows are gone.
     */
    private static final String DONE = null;

    public DocumentStatesCleanup(String id) {
        super(id);
    }

    public DocumentStatesCleanup(IItemHandle ownerItem) {
        // Reduces the handle to its UUID string; a null handle fails here before any SQL runs.
        this(ownerItem.getItemId().getUuidValue());
    }

    @Override
    protected String getDeleteStatement(IDbProvider dbProvider)
    {
        String topNRows = dbProvider.topNClause(batchSize);
        String maxRowNum = dbProvider.maxRowNumClause(batchSize);
        String fetchFirstNRows = dbProvider.fetchFirstNRowsClause(batchSize);
        String formattedDelete = String.format(DELETE, topNRows,maxRowNum, fetchFirstNRows);
        return formattedDelete;
    }

    @Override
    protected String getDerbySelectStatement() {
        return DERBY_SELECT;
    }

    @Override
    protected String getDerbyDeleteStatement() {
        return DERBY_DELETE;
    }

    @Override
    protected String getDoneStatement() {
        return DONE;
    }

    @Override
    protected Log getDeletionLogger() {
        return deletionLogger;
    }
}
