package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

/**
 * deletes all the entries of a collection
 * delete from CHILD_TABLE where PARENT_UUID=?
 */
public class DeleteChange extends AbstractRow {

    static final String PARENT = "parent"; //$NON-NLS-1$

    private final ChildTableMap table;
    private final UUID parent;

    /**
     * dataSource only goes to the superclass. The rows to delete are those of table whose parent
     * key is parentId.
     */
    public DeleteChange(final ChildTableMap table, final UUID parentId, final EObject dataSource) {
        super(dataSource);
        this.table = table;
        this.parent = parentId;
    }

    public String getSQL() {
        final StringBuffer buffer = new StringBuffer(100);
        buffer.append("DELETE FROM ").append(table.getQualifiedName()).append(" WHERE ") //$NON-NLS-1$ //$NON-NLS-2$
              .append(table.getParentKeyColumn().getDbName()).append(" = ").append("?"); //$NON-NLS-1$ //$NON-NLS-2$
        return buffer.toString();
    }

    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        super.setUUID(ps, PARENT, 1, parent);
    }

    /**
     * A collection may be empty, so any row count is accepted, including zero.
     */
    public void validateResult(int numRowsEffected) throws TeamRepositoryException {
        // no-op;
    }
}
