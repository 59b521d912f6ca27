/*
 * Turns a handle-valued feature value into a single insert row and passes it to the row receiver;
 * no nested collection rows are produced. Each row keeps a reference to this generator, so the
 * inherited handle-row code can use it as its saver along with the parent id, root id and
 * position.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import org.eclipse.emf.ecore.EObject;

/**
 * Template to Save a handle and generate the needed insert rows
 *
 */
public class HandleRowGenerator extends AbstractHandleRowGenerator {

	
	public HandleRowGenerator(MultivaluedFeatureMap featureTableMap, String insertStmt) {
		super(featureTableMap, insertStmt);
	}


	public void generateSaveRows(EObject eObject, EObject parentObject,
			UUID parentUUID, UUID rootUUID, int position, IRowReceiver rr) throws TeamRepositoryException {
		IRow row = new HandleRow(eObject,this,parentUUID,rootUUID,position);
		rr.receiveInsert(row);
	}
	private static class HandleRow extends AbstractHandleRow {
		public HandleRow(EObject dataSource, AbstractHandleRowGenerator saver,
				UUID parentUUID, UUID rootUUID, int position) {
			super(dataSource, saver, parentUUID, rootUUID, position);
		}
	}
}
