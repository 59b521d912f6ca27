/*
 * Generates the insert row for one handle stored in a multivalued feature table while
 * configurations are tracked. generateSaveRows replaces the caller's parent id with a collection
 * id computed from the parent object and the feature map. It then passes a single insert row to
 * the receiver. The nested row class only forwards to the inherited handle row.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

public class ConfigurationAwareHandleRowGenerator extends AbstractHandleRowGenerator {
    public ConfigurationAwareHandleRowGenerator(MultivaluedFeatureMap featureTableMap, String insertStmt) {
        super(featureTableMap, insertStmt);
    }

    @Override
    public void generateSaveRows(EObject eObject, EObject parentObject, UUID parentUUID, UUID rootUUID, int position,
            IRowReceiver rr) throws TeamRepositoryException {
        // When parentObject is null the given parentUUID is returned unchanged; otherwise the id
        // comes from the parent item, or from the item containing a helper parent, and may be
        // generated and stored on that item during this call.
        UUID collectionId = ConfigurationAwareRowGeneratorUtils.computeCollectionId(parentObject, parentUUID,
                featureMap);
        // The collection id fills the parent-id slot, so the row is keyed by collection rather
        // than by the owning item.
        IRow row = new ConfigurationAwareHandleRow(eObject, this, collectionId, rootUUID, position);
        rr.receiveInsert(row);
    }

    private static class ConfigurationAwareHandleRow extends AbstractHandleRow {

        public ConfigurationAwareHandleRow(EObject dataSource, AbstractHandleRowGenerator saver, UUID parentUUID,
                UUID rootUUID, int position) {
            super(dataSource, saver, parentUUID, rootUUID, position);
        }

        @Override
        public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
            super.setParameters(ps);
        }
    }
}
