/*
 * Builds an INSERT that adds one row to REPOSITORY.CONTEXT_SUBCONTEXTS, linking a context, a
 * subcontext and an owning context under a revision number. The SQL text is assembled once and
 * shared by all instances. setParameters then binds the four values by position, in the same order
 * as the column list.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class SubContextMembersInserter extends AbstractRow
{
    
    /**
     * Built once when the class loads, because the statement has no per-row text; every instance
     * returns this same string.
     */
    private static final String insertSubContextMembersSQL;
    
    private UUID contextId;
    private UUID subContextId;
    private UUID owningContextId;
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private int revisionNumber = 0;
    
    static {
        StringBuffer buffer=new StringBuffer();
        buffer.append("Insert Into {");
        buffer.append("REPOSITORY.CONTEXT_SUBCONTEXTS");
        buffer.append("} ({");
        buffer.append("CONTEXT_UUID");
        buffer.append("}, {");
        buffer.append("SUBCONTEXT_UUID");
        buffer.append("}, {");
        buffer.append("OWNING_CONTEXT_UUID");
        buffer.append("}, {");
        buffer.append("REVISION_NUMBER");
        buffer.append("})");
        // Placeholders 1 to 4 correspond to the four braced columns in the order listed above.
        buffer.append(" VALUES (?, ?, ?, ?)");   
        insertSubContextMembersSQL = buffer.toString();
    }
    
    public SubContextMembersInserter(UUID contextId, UUID subContextId, UUID owningContextId) {
        // A null item handle is passed, so the row is identified only by the UUIDs it binds.
        super((ItemHandle) null);
        this.contextId = contextId;
        this.subContextId = subContextId;
        this.owningContextId = owningContextId;
    }
 
    public SubContextMembersInserter(UUID contextId, UUID subContextId, UUID owningContextId, int revisionNum) {
        super((ItemHandle) null);
        this.contextId = contextId;
        this.subContextId = subContextId;
        this.owningContextId = owningContextId;
        this.revisionNumber = revisionNum;
    }
    
    @Override
    public String getSQL()
    {
        return insertSubContextMembersSQL; 
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
       // The position numbers must match the INSERT column order; swapping any two would store
       // UUIDs in the wrong columns.
       setUUID(ps, "CONTEXT_UUID", 1, contextId);
       setUUID(ps, "SUBCONTEXT_UUID", 2, subContextId);
       setUUID(ps, "OWNING_CONTEXT_UUID", 3, owningContextId);
       setInt(ps, "REVISION_NUMBER", 4, this.revisionNumber);
    
    }

    @Override
    public boolean needsRewrite()
    {
        // Reports true for every instance; the SQL keeps its table and column names inside braces.
        return true;
    }
    
}
