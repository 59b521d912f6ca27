/*
 * Wraps one prepared-in-advance SQL statement as a row operation for the row receiver: no
 * parameters are bound, no result count is checked, and the statement is marked for query
 * rewriting before it runs.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryableJPIMappingUpdater extends AbstractRow {
    protected static Log LOGGER = LogFactory.getLog(QueryableJPIMappingUpdater.class);
	
	/**
	 * getSQL returns this text unchanged, so any placeholders in it are resolved only by the
	 * rewrite step.
	 */
	private String updateStmt; 
	
    public QueryableJPIMappingUpdater(String updateStmt) {
        super((ItemHandle)null);
        this.updateStmt = updateStmt;
    }

	@Override
	public String getSQL() {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Update queryable mappings sql stmt: " + updateStmt);
		return updateStmt;
	}

	@Override
	public void setParameters(PreparedStatement ps)
			throws TeamRepositoryException {
		
	}

	@Override
	public boolean needsRewrite() {
		return true;
	}

	@Override
	public void validateResult(int result) throws TeamRepositoryException {
		
	}
}
