/*
 * Queues an insert for a configuration-aware helper object and then has each collection saver
 * queue rows for that object's nested collections. The helper's foreign key gets a computed
 * collection id, while its children receive the helper's internal id as their parent and the
 * unchanged root id. As with the handle rows, an insert affecting zero rows is tolerated while the
 * migration import system property is set.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class ConfigurationAwareHelperRowGenerator extends AbstractHelperRowGenerator {

	public ConfigurationAwareHelperRowGenerator(String insertStmt, MultivaluedFeatureMap featureTableMap, List saveFeatures,
			List saveCollections, int parentIdIndex, int rootIdIndex, int positionIndex) {
		super(insertStmt, featureTableMap, saveFeatures, saveCollections, parentIdIndex, rootIdIndex, positionIndex);
	}
	
	public void generateSaveRows(EObject eObject, EObject parentObject, UUID parentUUID, UUID rootUUID, int position, IRowReceiver rr)
		throws TeamRepositoryException {
		// The helper's internal id becomes the parent id for every nested collection below; it is
		// not the value bound to this row's foreign key.
		UUID myUUID = (UUID)eObject.eGet(RepositoryPackage.eINSTANCE.getHelper_InternalId());
		UUID collectionId = ConfigurationAwareRowGeneratorUtils.computeCollectionId(parentObject, parentUUID, featureTableMap);
		IRow row = new ConfigurationAwareHelperRow(eObject, this, collectionId, rootUUID, myUUID, position);
		// The helper row is handed to the receiver before any of its children's rows.
		rr.receiveInsert(row);
		
		for (int i = 0; i < saveCollections.length; i++) {
			ISaveCollection element =  saveCollections[i];
			// Children get myUUID rather than collectionId, so nesting is keyed by helper ids, and
			// all levels share the same rootUUID.
			element.generateSaveRows(eObject, myUUID, rootUUID, rr);
		}
	}
	
	
	private static class ConfigurationAwareHelperRow extends AbstractHelperRow{

		public ConfigurationAwareHelperRow(EObject dataSource, AbstractHelperRowGenerator saver, UUID parentUUID,
				UUID rootUUID, UUID myUUID, int position) {
			super(dataSource, saver, parentUUID, rootUUID, myUUID, position);
		}
		
		public void validateResult(int result) throws InternalRepositoryException {
			// A zero count is accepted only during a migration import; every other count is
			// checked by AbstractHelperRow.validateResult.
			if (result == 0 && 
					Boolean.getBoolean("com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress")) //$NON-NLS-1$
				return;

			super.validateResult(result);
		}
		
	}

			
}
