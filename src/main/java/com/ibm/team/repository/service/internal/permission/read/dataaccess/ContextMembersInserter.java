/*
 * Supplies the SQL and the bound values for inserting one row that pairs a context UUID with a
 * member UUID. The statement text is built once when the class loads and is shared by all
 * instances. setParameters binds the stored pair in placeholder order.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

/**
 * Inserts a member of a context into the context members table.
 */
public class ContextMembersInserter extends AbstractRow {
	private static final String insertContextMembersSQL;
	static {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Insert Into {");
		buffer.append("REPOSITORY.CONTEXT_MEMBERS");
		buffer.append("} (");
		buffer.append("{");
		buffer.append("CONTEXT_UUID");
		buffer.append("}, ");
		buffer.append("{");
		buffer.append("MEMBER_UUID");
		buffer.append("})");
		buffer.append(" VALUES (?, ?)");
		insertContextMembersSQL = buffer.toString();
	}

	private UUID contextId;
	private UUID contributorId;

	public ContextMembersInserter(UUID contextId, UUID contributorId) {
		// The cast selects the superclass constructor that takes an ItemHandle, and no handle is
		// passed.
		super((ItemHandle) null);
		this.contextId = contextId;
		this.contributorId = contributorId;
	}

	@Override
	public String getSQL() {
		return insertContextMembersSQL;
	}

	@Override
	public void setParameters(PreparedStatement statement)
			throws TeamRepositoryException {
		// Index 1 is the context and index 2 is the member, matching the order of the insert's
		// column list.
		setUUID(statement, "CONTEXT_UUID",
				1, contextId);
		setUUID(statement, "MEMBER_UUID", 2,
				contributorId);
	}

	@Override
	public boolean needsRewrite() {
		return true;
	}
}
