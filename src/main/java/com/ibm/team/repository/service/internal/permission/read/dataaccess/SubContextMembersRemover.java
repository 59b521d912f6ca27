/*
 * Builds a DELETE that removes rows of REPOSITORY.CONTEXT_SUBCONTEXTS matching one context,
 * subcontext and owning context. The revision number is not part of the match, so matching rows of
 * any revision are removed. validateResult accepts any affected-row count, including zero.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class SubContextMembersRemover extends AbstractRow {

    private final UUID contextId;
    private final UUID subContextId;
    private final UUID owningContextId;
    
    public SubContextMembersRemover(UUID contextId, UUID subContextId, UUID owningContextId) {
        super((ItemHandle) null);
        this.contextId = contextId;
        this.subContextId = subContextId;
        this.owningContextId = owningContextId;
    }
    
    @Override
    public String getSQL()
    {
        // Unlike the inserter, the text is rebuilt on each call. All three conditions are joined
        // with AND, so a row is deleted only when every UUID matches.
        StringBuffer buffer=new StringBuffer();
        buffer.append("Delete from {");
        buffer.append("REPOSITORY.CONTEXT_SUBCONTEXTS");
        buffer.append("} where {");
        buffer.append("CONTEXT_UUID");
        buffer.append("}=? AND {");
        buffer.append("SUBCONTEXT_UUID");
        buffer.append("}=? AND {");
        buffer.append("OWNING_CONTEXT_UUID");
        buffer.append("}=?");
        return buffer.toString();
    }
    
    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        // Positions 1 to 3 follow the order of the WHERE clause in getSQL.
        setUUID(ps, "CONTEXT_UUID", 1, contextId);
        setUUID(ps, "SUBCONTEXT_UUID", 2, subContextId);
        setUUID(ps, "OWNING_CONTEXT_UUID", 3, owningContextId);
    }
    
    @Override
    public boolean needsRewrite()
    {
        return true;
    }

    /**
     * Overrides the result check so a delete that matched no rows does not raise an exception.
     */
    @Override
    public void validateResult(int result) throws TeamRepositoryException
    {
        return;  // we don't care if the row existed or not prior to delete...
    }
    
    
}
