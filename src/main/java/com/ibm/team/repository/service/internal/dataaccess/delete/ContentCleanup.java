/*
 * Removes the content-storage rows owned by one item, using the batching and retry loop inherited
 * from AbstractBackgroundDeleter. On most databases each pass runs one DELETE whose subquery is
 * capped at batchSize rows. On Derby, the keys are selected first and then deleted one at a time.
 * With no done statement, the base class skips its completion update once the deletes finish.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.db.provider.IDbProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContentCleanup extends AbstractBackgroundDeleter {
	/**
	 * Returning this logger from getDeletionLogger turns on the base class's debug messages under
	 * this name.
	 */
	private static Log deletionLogger = LogFactory.getLog("deletionLogger.ContentCleanup");

    // For databases that support a scalar subquery
	private static final String DELETE =
		"DELETE FROM {REPOSITORY.CONTENT_STORAGE} WHERE {uuid} IN " +
		"(SELECT %s {uuid} FROM {REPOSITORY.CONTENT_STORAGE} WHERE {owner_item_uuid} = ? %s %s)";

	// Needed because Derby does not support scalar subquery
	private static final String DERBY_SELECT =
		"SELECT {uuid} FROM {REPOSITORY.CONTENT_STORAGE} WHERE {owner_item_uuid} = ?";

	// Needed because Derby does not support scalar subquery
	private static final String DERBY_DELETE =
		"DELETE FROM {REPOSITORY.CONTENT_STORAGE} WHERE {uuid} = ?";

	// There is never a last statement for ContentCleanup.
	private static final String DONE = null;


	/**
	 * The owner id is bound to the first marker of both the batch delete and the Derby select.
	 */
	public ContentCleanup(String ownerIdValue) {
		super(ownerIdValue);
	}
	
	public ContentCleanup(ItemHandle ownerHandle) {
		this(ownerHandle.getItemId().getUuidValue());
	}

	@Override
	protected String getDeleteStatement(IDbProvider dbProvider) {
		String topNRows = dbProvider.topNClause(batchSize);
		String maxRowNum = dbProvider.maxRowNumClause(batchSize);
		String fetchFirstNRows = dbProvider.fetchFirstNRowsClause(batchSize);
		// The template's three %s slots are filled in order: a top-N clause before the selected
		// column, a row-number limit after the owner test, and a fetch-first clause at the end,
		// each sized by batchSize.
		String formattedDelete = String.format(DELETE, topNRows, maxRowNum, fetchFirstNRows);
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
		// Null makes the base class skip its completion update.
		return DONE;
	}

	@Override
	protected Log getDeletionLogger() {
		return deletionLogger;
	}
}
