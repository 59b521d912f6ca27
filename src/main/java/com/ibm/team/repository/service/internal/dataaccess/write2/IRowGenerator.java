/*
 * Contract for turning one object, its parent object, its parent and root ids and its list
 * position into insert rows delivered to a row receiver.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import org.eclipse.emf.ecore.EObject;

public interface IRowGenerator {

	public abstract void generateSaveRows(EObject eObject,
			EObject parentObject, UUID parentUUID, UUID rootUUID, int position,
			IRowReceiver rr) throws TeamRepositoryException;

}
