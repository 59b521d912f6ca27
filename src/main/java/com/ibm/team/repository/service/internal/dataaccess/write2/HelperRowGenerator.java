/*
 * Saves one helper object by emitting an insert row for the helper itself and then asking each
 * nested collection saver to emit rows for the helper's collections. The helper's internal id,
 * read from the object, becomes the parent id for those nested rows, while the root id is passed
 * through unchanged.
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

/**
 * Template to save a helper and generate the needed insert rows.
 * 
 */
public class HelperRowGenerator extends AbstractHelperRowGenerator {

	public HelperRowGenerator(String insertStmt,
			MultivaluedFeatureMap featureTableMap, List saveFeatures,
			List saveCollections, int parentIdIndex, int rootIdIndex, int positionIndex) {
		super(insertStmt, featureTableMap, saveFeatures, saveCollections, parentIdIndex, rootIdIndex, positionIndex);
	}

	public void generateSaveRows(EObject eObject, EObject parentObject,
			UUID parentUUID, UUID rootUUID, int position, IRowReceiver rr) throws TeamRepositoryException {
		// The helper's own id, used both in its row and as the parent of its nested collection
		// entries.
		UUID myUUID = (UUID) eObject.eGet(RepositoryPackage.eINSTANCE.getHelper_InternalId());

		IRow row = new HelperRow(eObject, this, parentUUID, rootUUID, myUUID, position);
		// The helper row reaches the receiver before any collection rows, so it comes ahead of
		// them in the receiver's order.
		rr.receiveInsert(row);

		for (int i = 0; i < saveCollections.length; i++) {
			ISaveCollection element = saveCollections[i];
			element.generateSaveRows(eObject,myUUID,rootUUID,rr);
		}
	}
	private static class HelperRow extends AbstractHelperRow {
		public HelperRow(EObject dataSource, AbstractHelperRowGenerator saver,
				UUID parentUUID, UUID rootUUID, UUID myUUID, int position) {
			super(dataSource, saver, parentUUID, rootUUID, myUUID, position);
		}
	}

}
