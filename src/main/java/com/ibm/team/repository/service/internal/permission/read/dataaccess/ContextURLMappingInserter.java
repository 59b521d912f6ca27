/*
 * Supplies the SQL and the bound values for inserting one row that maps a context URL string to a
 * context UUID. The insert text is built once when the class loads and is shared by all instances.
 * setParameters binds the URL as a string and the id as a UUID.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

/**
 * Inserts a mapping from a context URL to a context id.
 */
public class ContextURLMappingInserter extends AbstractRow {
	private static final String insertContextURLMappingSQL;
	static {
		// Yields "Insert Into {REPOSITORY.CONTEXT_URL_MAPPING} ({CONTEXT_URL}, {CONTEXT_UUID})
		// VALUES (?, ?)", with the braces kept in the text.
		StringBuffer buffer = new StringBuffer();
		buffer.append("Insert Into {");
		buffer.append("REPOSITORY.CONTEXT_URL_MAPPING");
		buffer.append("} (");
		buffer.append("{");
		buffer.append("CONTEXT_URL");
		buffer.append("}, ");
		buffer.append("{");
		buffer.append("CONTEXT_UUID");
		buffer.append("})");
		buffer.append(" VALUES (?, ?)");
		insertContextURLMappingSQL = buffer.toString();
	}

	private String contextURL;
	private UUID contextId;

	public ContextURLMappingInserter(String contextURL, UUID contextId) {
		super((ItemHandle) null);
		this.contextURL = contextURL;
		this.contextId = contextId;
	}

	@Override
	public String getSQL() {
		return insertContextURLMappingSQL;
	}

	@Override
	public void setParameters(PreparedStatement statement)
			throws TeamRepositoryException {
		// The URL is bound first because CONTEXT_URL comes first in the insert's column list.
		setString(statement,
				"CONTEXT_URL", 1,
				contextURL);
		setUUID(statement,
				"CONTEXT_UUID", 2,
				contextId);
	}

	@Override
	public boolean needsRewrite() {
		return true;
	}

}
