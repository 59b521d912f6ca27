/*
 * Increments the revision number of the root row in the context-subcontexts table, where the
 * context, subcontext and owning context are all the public context. The WHERE clause matches the
 * revision the caller read and the SET clause writes that revision plus one. An update count of
 * one therefore means no other writer changed the row in between, and any other count raises
 * ContextConflictException.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.ContextConflictException;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.PreparedStatement;

public class UpdateRootContextRow extends AbstractRow {
    private final UUID contextId = IContext.PUBLIC;
    private final UUID subContextId = IContext.PUBLIC;
    private final UUID owningContextId = IContext.PUBLIC;
    private int revisionNumber = 0;
    static final String CONFLICT_SAVING_ROOT_ROW = "UpdateRootContextRow.saveConflictOrAbsentRow"; //$NON-NLS-1$

    static {
        StringBuffer buffer = new StringBuffer();
        buffer.append("UPDATE {"); //$NON-NLS-1$
        buffer.append("REPOSITORY.CONTEXT_SUBCONTEXTS"); //$NON-NLS-1$
        buffer.append("} SET {REVISION_NUMBER}=?"); //$NON-NLS-1$
        buffer.append(" WHERE {CONTEXT_UUID}=? AND {SUBCONTEXT_UUID}=? AND {OWNING_CONTEXT_UUID}=? AND {REVISION_NUMBER}=?"); //$NON-NLS-1$
        insertSubContextMembersSQL = buffer.toString();
    }

    private static final String insertSubContextMembersSQL;

    public UpdateRootContextRow(int currentRevisionNumber) {
        super((ItemHandle) null);
        revisionNumber = currentRevisionNumber;
    }

    public String getSQL() {
        return insertSubContextMembersSQL;
    }

    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // For example, a current revision of 4 binds 5 as parameter 1 and 4 as parameter 5.
        setInt(ps, "REVISION_NUMBER", 1, revisionNumber + 1); //$NON-NLS-1$
        setUUID(ps, "CONTEXT_UUID", 2, contextId); //$NON-NLS-1$
        setUUID(ps, "SUBCONTEXT_UUID", 3, subContextId); //$NON-NLS-1$
        setUUID(ps, "OWNING_CONTEXT_UUID", 4, owningContextId); //$NON-NLS-1$
        setInt(ps, "REVISION_NUMBER", 5, revisionNumber); //$NON-NLS-1$
    }

    public void validateResult(int result) throws TeamRepositoryException {
        // Zero rows means the stored revision has moved on or the row is absent.
        if (result == 1) {
            return;
        }
        throw new ContextConflictException(Messages.getServerString(CONFLICT_SAVING_ROOT_ROW));
    }

    @Override
    public boolean needsRewrite() {
        return true;
    }

}
