/*
 * Deletes one list entry row from a child table, identified by its parent key together with the
 * entry's own id column. The SQL is built from the child table map and the id feature's first
 * attribute column, and setParameters binds the parent, then the id, to match it.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

/**
 * deletes an entry in a list
 * delete from PARENT_UUID=? and UUID=?
 */
public class DeleteListEntry extends AbstractRow {

    static final String PARENT = "parent"; //$NON-NLS-1$
    static final String ID = "id"; //$NON-NLS-1$
    
    private ChildTableMap table;
    private UUID parent;
    private FeatureMap idFeature;
    private UUID id;
    
    /**
     * The data source goes to AbstractRow; the other arguments only feed the SQL and its two
     * parameters.
     */
    public DeleteListEntry(final ChildTableMap table, final FeatureMap idFeature, final UUID thisId, final UUID parentId, final EObject dataSource ) {
        super(dataSource);
        this.table = table;
        this.idFeature = idFeature;
        this.id = thisId;
        this.parent = parentId;
    }

    public String getSQL() {
        final StringBuffer buffer = new StringBuffer(100);
        buffer.append("DELETE FROM ").append(table.getQualifiedName()).append(" WHERE ") //$NON-NLS-1$ //$NON-NLS-2$
              .append(table.getParentKeyColumn().getDbName()).append(" = ").append("?") //$NON-NLS-1$ //$NON-NLS-2$
              .append(" AND ") //$NON-NLS-1$
              .append(idFeature.getFirstAttributeColumn().getDbName()).append(" = ").append("?");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return buffer.toString();
    }

    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // Parameter 1 is the parent key and parameter 2 the entry id, in the same order as the
        // WHERE clause.
        super.setUUID(ps, PARENT, 1, parent);
        super.setUUID(ps, ID, 2, id);
    }

    /**
     * Any update count is accepted, including zero when no matching entry exists.
     */
    public void validateResult(int numRowsEffected) throws TeamRepositoryException {
        // no-op;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines only parent and table, matching equals, which compares those two fields and not
        // the entry id or the id feature.
        result = prime * result + ((parent == null) ? 0 : parent.hashCode());
        result = prime * result + ((table == null) ? 0 : table.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final DeleteListEntry other = (DeleteListEntry) obj;
        if (parent == null) {
            if (other.parent != null)
                return false;
        } else if (!parent.equals(other.parent))
            return false;
        if (table == null) {
            if (other.table != null)
                return false;
        } else if (!table.equals(other.table))
            return false;
        return true;
    }
    
}
