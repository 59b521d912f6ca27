/*
 * Turns the elements of one multi-valued feature into rows. It reads the collection from the
 * owning object and hands each element, in iteration order, to an IRowGenerator together with the
 * owner, the owner's UUID, the root UUID, its position and the row receiver. The generator decides
 * what rows are produced.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

public class SaveCollection implements ISaveCollection {

	final MultivaluedFeatureMap featureMap;

	final IRowGenerator rowGenerator;

	public SaveCollection(MultivaluedFeatureMap featureMap, IRowGenerator rowGenerator) {
		this.featureMap = featureMap;
		this.rowGenerator = rowGenerator;
	}

	public void generateSaveRows(EObject object, UUID uuid, UUID rootUUID, IRowReceiver rr)
			throws TeamRepositoryException {
		if (object == null)
			return;
		Collection collection = (Collection) object.eGet(featureMap.getFeature());
		// A null owner, a null collection or an empty collection produces no rows and makes no
		// generator call.
		if (collection == null || collection.isEmpty())
			return;
		// we need to keep track of the object's position for all updates.
		int position = 0;
		EObject element = null;
		for (Iterator iter = ((Collection) collection).iterator(); iter.hasNext();) {
			element = (EObject) iter.next();
			rowGenerator.generateSaveRows(element, object, uuid, rootUUID, position, rr);
			position++;
		}
	}

	/**
	 * @return the mapping of the multi-valued feature saved by this collection
	 */
	public MultivaluedFeatureMap getFeatureMap() {
		return featureMap;
	}

	@Override
	public String toString() {
		String featureMapString = featureMap == null ? "null" : featureMap.toString(); //$NON-NLS-1$
		String className = getClass().getSimpleName();
		return new StringBuilder(String.valueOf(className)).append("(").append(featureMapString).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
