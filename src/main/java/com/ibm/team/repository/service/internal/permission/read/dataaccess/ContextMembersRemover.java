package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

/**
 * Deletes a single member's row from one context in CONTEXT_MEMBERS.
 */
public class ContextMembersRemover extends AbstractRow {

    // Context and user to be removed from the context
    private final UUID contextId;
    private final UUID contributorId;


    public ContextMembersRemover(final UUID contextId, final UUID contributorId) {
        super((ItemHandle) null);
        this.contextId = contextId;
        this.contributorId = contributorId;
    }

    @Override
    public String getSQL() {
        // Remove only from the table that we are interested in
        StringBuffer buffer = new StringBuffer();
        buffer.append("Delete from {");
        buffer.append("REPOSITORY.CONTEXT_MEMBERS");
        buffer.append("} where ");
        buffer.append("{");
        buffer.append("CONTEXT_UUID");
        buffer.append("}=? AND {");
        buffer.append("MEMBER_UUID");
        buffer.append("}=?");
        return buffer.toString();
    }

    @Override
    public void setParameters(final PreparedStatement statement) throws TeamRepositoryException {
        // Binding order must match the where clause: context at 1, member at 2.
        setUUID(statement, "CONTEXT_UUID", 1, this.contextId);
        setUUID(statement, "MEMBER_UUID", 2, this.contributorId);

    }

    @Override
    public boolean needsRewrite() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.dataaccess.AbstractRow#validateResult(int)
     */
    @Override
    public void validateResult(final int updatedCount) throws TeamRepositoryException {
        // careful! A zero count is expected if member was not found in that namespace (or context)
    }
}
