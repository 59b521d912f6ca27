/*
 * Queues one handle-table insert per referenced object, using a collection id computed by
 * ConfigurationAwareRowGeneratorUtils as the foreign key value in place of the parent's id. The
 * row it creates relaxes result checking: while the migration import system property is set, an
 * insert affecting zero rows is accepted instead of raising the usual failure.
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

	public void generateSaveRows(EObject eObject, EObject parentObject, UUID parentUUID, UUID rootUUID, int position,
			IRowReceiver rr) throws TeamRepositoryException {
		// featureMap is inherited from AbstractHandleRowGenerator; the collection id is derived
		// from the parent object, its id and that map.
		UUID collectionId = ConfigurationAwareRowGeneratorUtils.computeCollectionId(parentObject, parentUUID, featureMap);
		IRow row = new ConfigurationAwareHandleRow(eObject, this, collectionId, rootUUID, position);
		rr.receiveInsert(row);
	}
	
	private static class ConfigurationAwareHandleRow extends AbstractHandleRow {

		public ConfigurationAwareHandleRow(EObject dataSource, AbstractHandleRowGenerator saver, UUID parentUUID,
				UUID rootUUID, int position) {
			super(dataSource, saver, parentUUID, rootUUID, position);
		}
		
		public void validateResult(int result) throws InternalRepositoryException {
			// Boolean.getBoolean is true only when the system property exists and equals "true"
			// ignoring case. Only a count of 0 is excused; any other count still goes to the base
			// check.
			if (result == 0 && 
					Boolean.getBoolean("com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress")) //$NON-NLS-1$
				return;

			super.validateResult(result);
		}

		@Override
        public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
			// Binds exactly as the base row does.
			super.setParameters(ps);
		}
		
	}

}
