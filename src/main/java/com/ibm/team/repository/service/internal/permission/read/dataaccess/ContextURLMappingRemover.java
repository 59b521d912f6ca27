package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class ContextURLMappingRemover extends AbstractRow {

    // Context URL and optional context id of the mapping to be removed
    private final String contextURL;
    /**
     * Null means every mapping row for the URL is deleted, whatever its context id.
     */
    private final UUID contextId;

    public ContextURLMappingRemover(final String contextURL) {
    	// The one-argument form deletes every row for the URL.
    	this(contextURL, null);
    }
    
    public ContextURLMappingRemover(final String contextURL, UUID uuid) {
        super((ItemHandle) null);
        this.contextURL = contextURL;
        this.contextId = uuid;
    }

    @Override
    public String getSQL() {
        // Remove only from the table that we are interested in
        StringBuffer buffer = new StringBuffer();
        buffer.append("Delete from {"); //$NON-NLS-1$
        buffer.append("REPOSITORY.CONTEXT_URL_MAPPING"); //$NON-NLS-1$
        buffer.append("} where ");  //$NON-NLS-1$
        buffer.append("{");  //$NON-NLS-1$
        buffer.append("CONTEXT_URL"); //$NON-NLS-1$
        buffer.append("}=?");  //$NON-NLS-1$
        // The extra clause here and parameter 2 in setParameters use the same null test. They must
        // change together, or the placeholder count will not match the bound parameters.
        if (contextId != null) {
        	buffer.append(" and "); //$NON-NLS-1$ 
        	buffer.append("{");  //$NON-NLS-1$
        	buffer.append("CONTEXT_UUID"); //$NON-NLS-1$
        	buffer.append("}=?");  //$NON-NLS-1$ 
        }
        // With an id: Delete from {REPOSITORY.CONTEXT_URL_MAPPING} where {CONTEXT_URL}=? and
        // {CONTEXT_UUID}=?. Without one, the text ends after {CONTEXT_URL}=?.
        return buffer.toString();
    }

    @Override
    public void setParameters(final PreparedStatement statement) throws TeamRepositoryException {
        setString(statement, "CONTEXT_URL", 1, this.contextURL); //$NON-NLS-1$
        if (contextId != null) {
			setUUID(statement,
					"CONTEXT_UUID", 2, //$NON-NLS-1$
					this.contextId);
		}

    }

    @Override
    public boolean needsRewrite() {
        return true;
    }
    
    /*
     * Caution! The number of deleted rows is variable, 
     * and is not known beforehand, as each context can have multiple url
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.dataaccess.AbstractRow#validateResult(int)
     */
    @Override
    public void validateResult(final int updatedCount) throws TeamRepositoryException {
    	// DO NOT IMPLEMENT
    }
    
}
