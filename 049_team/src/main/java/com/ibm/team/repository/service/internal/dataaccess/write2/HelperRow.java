/*
 * Binds and checks one insert into a helper table for an object nested under a parent. Column
 * indices come from the HelperRowGenerator. The parent is always bound, while root and position
 * are bound only when the generator returns an index other than -1. After that, each of the
 * generator's save features writes its own columns from the data source. validateResult and
 * handleExecuteException wrap a wrong row count or an SQL failure in an
 * InternalRepositoryException that names the position and the feature path. Equality is by field
 * values plus the generator's insert statement text.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EObject;

class HelperRow extends AbstractRow {
    static final String PARENT = "parent"; //$NON-NLS-1$
    static final String POSITION = "position"; //$NON-NLS-1$
    static final String ROOT = "root"; //$NON-NLS-1$

    static final String FAILED_SETTING_PARM_MSG = Messages.getServerString("HelperRowGenerator.failedSettingParm"); //$NON-NLS-1$

    static final String FAILED_INSERT_MSG = Messages.getServerString("HelperRowGenerator.failedInsert"); //$NON-NLS-1$

    private final EObject dataSource;

    private final HelperRowGenerator saver;

    final UUID parentUUID;

    final UUID rootUUID;

    /**
     * Takes part only in equals and hashCode here; setParameters does not bind it.
     */
    final UUID myUUID;

    final int position;

    public HelperRow(EObject dataSource,
                     HelperRowGenerator saver,
                     UUID parentUUID,
                     UUID rootUUID,
                     UUID myUUID,
                     int position) {
        super(dataSource);
        this.dataSource = dataSource;
        this.saver = saver;
        this.parentUUID = parentUUID;
        this.rootUUID = rootUUID;
        this.myUUID = myUUID;
        this.position = position;
    }

    @Override
    public String getSQL() {
        return saver.insertStmt;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        try {
            // The generator owns the column layout, so these indices are absolute, not counted
            // here, and the binding order below does not affect which slot each value fills.
            super.setUUID(ps, PARENT, saver.getParentColumnIndex(), parentUUID);

            final int rootIndex = saver.getRootIdIndex();
            // -1 means the statement has no root column. When a root column is present, the root
            // must be non-null and distinct from the parent, and the IllegalStateException passes
            // through the catch untouched.
            if (rootIndex != -1) {
                if ((rootUUID == null) || rootUUID.equals(parentUUID)) {
                    throw new IllegalStateException("The root UUID should not be null and should be distinct from the parent id.");
                }
                super.setUUID(ps, ROOT, rootIndex, rootUUID);
            }

            final int positionIndex = saver.getPositionIndex();
            if (positionIndex != -1) {
                super.setInt(ps, POSITION, positionIndex, position);
            }

        } catch (InternalRepositoryException e) {
            // Only failures while binding the parent, root or position are rewrapped here, with
            // the position and feature path.
            throw new InternalRepositoryException(NLS.bind(FAILED_SETTING_PARM_MSG, new Object[] {
                position, saver.getFeaturePath() }), e);
        }

        // Save features run after the fixed columns and outside the try, so any exception they
        // raise propagates unchanged. Each feature writes its own parameters into ps.
        for (int i = 0; i < saver.saveFeatures.length; i++) {
            final ISaveFeature element = saver.saveFeatures[i];
            element.save(ps, dataSource);
        }
    }

    @Override
    public void validateResult(int result) throws InternalRepositoryException {
        // Each insert must affect exactly one row.
        if (result == 1) {
            return;
        }
        final InternalRepositoryException ire =
            new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, new Object[] {
                position, saver.getFeaturePath() }));
        ire.setData(this.getHandle());
        throw ire;
    }

    public void handleExecuteException(SQLException ex) throws TeamRepositoryException {

        final InternalRepositoryException ire =
            new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, new Object[] {
                position, saver.getFeaturePath() }), ex);
        ire.setData(this.getHandle());
        throw ire;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares. It uses the generator's insert text rather
        // than the generator object, so rows from two generators with identical statements can be
        // equal. Both methods dereference saver, so it must be non-null.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dataSource == null) ? 0 : dataSource.hashCode());
        result = prime * result + ((myUUID == null) ? 0 : myUUID.hashCode());
        result = prime * result + ((parentUUID == null) ? 0 : parentUUID.hashCode());
        result = prime * result + position;
        result = prime * result + ((rootUUID == null) ? 0 : rootUUID.hashCode());
        result = prime * result + ((saver.insertStmt == null) ? 0 : saver.insertStmt.hashCode());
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
        HelperRow other = (HelperRow)obj;
        if (dataSource == null) {
            if (other.dataSource != null)
                return false;
        } else if (!dataSource.equals(other.dataSource))
            return false;
        if (myUUID == null) {
            if (other.myUUID != null)
                return false;
        } else if (!myUUID.equals(other.myUUID))
            return false;
        if (parentUUID == null) {
            if (other.parentUUID != null)
                return false;
        } else if (!parentUUID.equals(other.parentUUID))
            return false;
        if (position != other.position)
            return false;
        if (rootUUID == null) {
            if (other.rootUUID != null)
                return false;
        } else if (!rootUUID.equals(other.rootUUID))
            return false;
        if (saver.insertStmt == null) {
            if (other.saver.insertStmt != null)
                return false;
        } else if (!saver.insertStmt.equals(other.saver.insertStmt))
            return false;
        return true;
    }

}
