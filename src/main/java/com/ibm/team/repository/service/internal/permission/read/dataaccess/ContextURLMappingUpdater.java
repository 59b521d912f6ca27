/*
 * Supplies the SQL and the bound values for pointing existing context URL mappings at another
 * context UUID. The update text is built once when the class loads and is shared by all instances.
 * The URL selects the rows, and the UUID is the new value written to them.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

/**
 * Update a ContextURLMapping in the repository
 */
public class ContextURLMappingUpdater extends AbstractRow {
	private static final String updateContextURLMappingSQL;
	static {
		// Yields "Update {REPOSITORY.CONTEXT_URL_MAPPING} Set {CONTEXT_UUID} = ? Where
		// {CONTEXT_URL} = ?", so every row whose URL matches is changed.
		StringBuffer buffer = new StringBuffer();
		buffer.append("Update {");
		buffer.append("REPOSITORY.CONTEXT_URL_MAPPING");
		buffer.append("} Set ");
		buffer.append("{");
		buffer.append("CONTEXT_UUID");
		buffer.append("} = ? Where {");
		buffer.append("CONTEXT_URL");
		buffer.append( "} = ?" );
		updateContextURLMappingSQL = buffer.toString();
	}

	private String contextURL;
	private UUID contextId;

	public ContextURLMappingUpdater(String contextURL, UUID contextId) {
		super((ItemHandle) null);
		this.contextURL = contextURL;
		this.contextId = contextId;
	}

	@Override
	public String getSQL() {
		return updateContextURLMappingSQL;
	}

	@Override
	public void setParameters(PreparedStatement statement)
			throws TeamRepositoryException {
		// The binding order is the reverse of the constructor's argument order: the new UUID fills
		// the Set placeholder at index 1, and the URL fills the Where placeholder at index 2.
		setUUID(statement,
				"CONTEXT_UUID", 1,
				contextId);
		setString(statement,
				"CONTEXT_URL", 2,
				contextURL);
	}
	
	@Override
	public boolean needsRewrite() {
		return true;
	}


}
