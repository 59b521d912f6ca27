/*
 * Binds and checks one insert of an item-handle reference into a table whose layout is set by a
 * HandleRowGenerator. The generator supplies the insert statement and decides which optional
 * columns exist: root id, position and target type id. setParameters binds the values in that
 * fixed order and ends with the referenced item's id, read from the EObject. validateResult and
 * handleExecuteException turn a wrong row count or an SQL failure into an
 * InternalRepositoryException that names the position and the generator's feature path and carries
 * the row's handle.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

class HandleRow extends AbstractRow {
    static final String PARENT = "parent"; //$NON-NLS-1$
    static final String TARGET_ITEMID = "target itemId"; //$NON-NLS-1$
    static final String TARGET_TYPE_DBID = "target type dbid"; //$NON-NLS-1$
    static final String POSITION = "position"; //$NON-NLS-1$
    static final String ROOT = "root"; //$NON-NLS-1$

    static final String FAILED_SETTING_PARM_MSG = Messages.getServerString("HandleRowGenerator.faildSettingParm"); //$NON-NLS-1$

    static final String FAILED_INSERT_MSG = Messages.getServerString("HandleRowGenerator.faildInsert"); //$NON-NLS-1$

    private final EObject dataSource;

    private final HandleRowGenerator saver;

    private final UUID parentUUID;

    private final UUID rootUUID;

    private final int position;

    /**
     * EMF attribute used to read the referenced item's UUID from the data source.
     */
    static final EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();

    public HandleRow(EObject dataSource,
                     HandleRowGenerator saver,
                     UUID parentUUID,
                     UUID rootUUID,
                     int position) {
        super(dataSource);
        this.dataSource = dataSource;
        this.saver = saver;
        this.parentUUID = parentUUID;
        this.rootUUID = rootUUID;
        this.position = position;
    }

    @Override
    public String getSQL() {
        return saver.insertStmt;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        // Placeholders are numbered as they are bound, so this order must match the column order
        // of saver.insertStmt: parent, root, position, type id, item id. Example: an ordered,
        // concrete generator that uses a root id binds parent to 1, root to 2, position to 3 and
        // item id to 4.
        int parameterIndex = 1;
        try {

            super.setUUID(ps, PARENT, parameterIndex++, parentUUID);
            if (saver.usesRootId()) {
                // A root must be set and must differ from the parent. The IllegalStateException is
                // not caught below, so it leaves the method unwrapped.
                if ((rootUUID == null) || rootUUID.equals(parentUUID)) {
                    throw new IllegalStateException("The root UUID should not be null and should be distinct from the parent id.");
                }
                super.setUUID(ps, ROOT, parameterIndex++, rootUUID);
            }
            if (saver.isOrdered()) {
                super.setInt(ps, POSITION, parameterIndex++, position);
            }

            // The type id column is bound only when the generator is not concrete; its value is
            // looked up from the data source's EClass.
            if (! saver.isConcrete()) {
                Integer type = ItemTypesToDBIDs.INSTANCE.getDBID(dataSource.eClass());
                super.setInt(ps, TARGET_TYPE_DBID, parameterIndex++, type);
            }
            final UUID itemId = (UUID)dataSource.eGet(ITEM_ID_ATTR);
            super.setUUID(ps, TARGET_ITEMID, parameterIndex++, itemId);
        } catch (InternalRepositoryException e) {
            final InternalRepositoryException ex =
                new InternalRepositoryException(NLS.bind(FAILED_SETTING_PARM_MSG, new Object[] {
                    parameterIndex, position, saver.featurePath() }), e);
            ex.setData(this.getHandle());
            throw ex;
        }

    }

    @Override
    public void validateResult(int result) throws InternalRepositoryException {
        // Each insert must touch exactly one row; any other count is reported with the position
        // and feature path.
        if (result == 1) {
            return;
        }
        final InternalRepositoryException ex =
            new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, new Object[] {
                position, saver.featurePath() }));
        ex.setData(this.getHandle());
        throw ex;
    }

    public void handleExecuteException(SQLException ex) throws TeamRepositoryException {

        final InternalRepositoryException ex2 =
            new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, new Object[] {
                position, saver.featurePath() }), ex);
        ex2.setData(this.getHandle());
        throw ex2;

    }

}
