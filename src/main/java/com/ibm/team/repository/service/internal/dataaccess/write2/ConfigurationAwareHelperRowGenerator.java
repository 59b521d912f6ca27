/*
 * Generates insert rows for a helper object and its nested collections while configurations are
 * tracked. The helper's own row is keyed by a collection id computed from its parent. Its child
 * collections are keyed by the helper's internal id instead. The helper row reaches the receiver
 * before any of its children's rows.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class ConfigurationAwareHelperRowGenerator extends AbstractHelperRowGenerator {

    public ConfigurationAwareHelperRowGenerator(String insertStmt, MultivaluedFeatureMap featureTableMap,
            List saveFeatures, List saveCollections, int parentIdIndex, int rootIdIndex, int positionIndex) {
        super(insertStmt, featureTableMap, saveFeatures, saveCollections, parentIdIndex, rootIdIndex, positionIndex);
    }

    @Override
    public void generateSaveRows(EObject eObject, EObject parentObject, UUID parentUUID, UUID rootUUID, int position,
            IRowReceiver rr) throws TeamRepositoryException {
        // This internal id becomes both this row's own id and the parent id passed to every nested
        // collection below.
        UUID myUUID = (UUID) eObject.eGet(RepositoryPackage.eINSTANCE.getHelper_InternalId());
        // Uses featureTableMap, the map this generator was built with, so the collection id is
        // looked up for this generator's feature on the parent.
        UUID collectionId = ConfigurationAwareRowGeneratorUtils.computeCollectionId(parentObject, parentUUID,
                featureTableMap);
        IRow row = new ConfigurationAwareHelperRow(eObject, this, collectionId, rootUUID, myUUID, position);
        rr.receiveInsert(row);

        // Children receive myUUID, not collectionId, as their parent, together with the same
        // rootUUID, and are generated in array order.
        for (int i = 0; i < saveCollections.length; i++) {
            ISaveCollection element = saveCollections[i];
            element.generateSaveRows(eObject, myUUID, rootUUID, rr);
        }
    }

    private static class ConfigurationAwareHelperRow extends AbstractHelperRow {

        public ConfigurationAwareHelperRow(EObject dataSource, AbstractHelperRowGenerator saver, UUID parentUUID,
                UUID rootUUID, UUID myUUID, int position) {
            super(dataSource, saver, parentUUID, rootUUID, myUUID, position);
        }
    }
}
