/*
 * Saves a single-valued embedded object by reading it from the owner through the feature's
 * EReference and delegating to nested save features and collections. Column values go to the same
 * prepared statement as the owner's columns. saveNestedRows produces rows for the embedded
 * object's collections and for nested features. A null owner is passed on to the nested features
 * as a null embedded object, which leaves binding to them.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;

import java.sql.PreparedStatement;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class SaveEmbeddedEObject implements ISaveFeature {

	final SingleValuedFeatureMap featureMap;

	final ISaveFeature[] saveFeatures;

	final ISaveCollection[] collections;

	public SaveEmbeddedEObject(SingleValuedFeatureMap featureMap, List saveFeatures,
			List<ISaveCollection> saveCollections) {
		this.featureMap = featureMap;
		this.saveFeatures = (ISaveFeature[]) saveFeatures.toArray(new ISaveFeature[saveFeatures.size()]);
		this.collections = saveCollections.toArray(new ISaveCollection[saveCollections.size()]);
	}

	private EReference getEReference() {
        return (EReference) featureMap.getFeature();
	}

	/**
	 * Binds consecutively from startPosition and returns how many parameters were used, so the
	 * caller can advance its own index.
	 */
	public int save(PreparedStatement ps, EObject eObject, int startPosition) throws InternalRepositoryException {
        EObject embeddedObject = null;
        if (eObject != null) {
            embeddedObject = (EObject) eObject.eGet(getEReference());
        }

		int position = startPosition;
		int saveCount = 0;
		for (int i = 0; i < saveFeatures.length; i++) {
			ISaveFeature element = saveFeatures[i];
			// A SaveCollectionId is skipped when the owner is configuration-aware, the embedded
			// object is a Helper and no collection id is recorded for that feature. The skip uses
			// no parameter, so the caller's SQL must leave that placeholder out too.
			if (element instanceof SaveCollectionId &&
				eObject instanceof IConfigurationAwareItem &&
				embeddedObject instanceof Helper &&
				((IConfigurationAwareItem)eObject).getCollectionIdForFeature(element.getFeature()) == null) {
				// Don't add this to the parameters list - we want to ignore it
				continue;
			}
			// For example, starting at 5 with features that use 1, 2 and 1 parameters, binding
			// happens at 5, 6 and 8, and 4 is returned.
			int numSaved = element.save(ps, embeddedObject, position);
			position += numSaved;
			saveCount += numSaved;
		}
		return saveCount;
	}

	/**
	 * Each nested feature binds at its own fixed parameter index, with none of the skipping done
	 * by the positional save above.
	 */
	public void save(PreparedStatement ps, EObject eObject) throws InternalRepositoryException {
        EObject embeddedObject = null;
        if (eObject != null) {
            embeddedObject = (EObject) eObject.eGet(getEReference());
        }

		for (int i = 0; i < saveFeatures.length; i++) {
			ISaveFeature element = saveFeatures[i];
			element.save(ps, embeddedObject);
		}
	}

	public void saveNestedRows(EObject eObject, UUID rootUUID, IRowReceiver rr) throws TeamRepositoryException {
        EObject embeddedObject = null;
        if (eObject != null) {
            embeddedObject = (EObject) eObject.eGet(getEReference());
        }

        // A missing embedded object has no nested rows to produce.
        if (embeddedObject == null) {
            return;
        }

		if (collections.length > 0) {
			// Collection rows are owned by the embedded Helper's internal id, not by the root
			// item. The root UUID is passed along separately.
			UUID ownerUUID = (UUID) embeddedObject.eGet(RepositoryPackage.eINSTANCE.getHelper_InternalId());
			for (ISaveCollection collection : collections) {
				collection.generateSaveRows(embeddedObject, ownerUUID, rootUUID, rr);
			}
		}

		for (ISaveFeature element : saveFeatures) {
			element.saveNestedRows(embeddedObject, rootUUID, rr);
		}
	}

	public EStructuralFeature getFeature() {
		return featureMap.getFeature();
	}

	public ISaveCollection[] getEmbeddedCollections() {
		return collections;
	}

	@Override
	public String toString() {
		String featureMapString = featureMap == null ? "null" : featureMap.toString(); //$NON-NLS-1$
		String className = getClass().getSimpleName();
		return new StringBuilder(String.valueOf(className)).append("(").append(featureMapString).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
