package com.ibm.team.repository.common.model.impl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

import com.ibm.team.repository.common.UUID;

/**
 * The collection ids of a configuration-aware item: for each many-valued feature of the item, and
 * of each helper it contains (by the helper's internal id), the id of the stored collection that
 * holds the feature's entries.
 */
final class CollectionIds {
	private final Map<EStructuralFeature, UUID> forFeature = new HashMap<EStructuralFeature, UUID>();

	private final Map<UUID, Map<EStructuralFeature, UUID>> forHelper = new HashMap<UUID, Map<EStructuralFeature, UUID>>();

	UUID get(EStructuralFeature feature) {
		return forFeature.get(feature);
	}

	void set(EStructuralFeature feature, UUID collectionId) {
		put(forFeature, feature, collectionId);
	}

	UUID get(UUID helperInternalId, EStructuralFeature feature) {
		Map<EStructuralFeature, UUID> ids = forHelper.get(helperInternalId);
		return ids == null ? null : ids.get(feature);
	}

	void set(UUID helperInternalId, EStructuralFeature feature, UUID collectionId) {
		Map<EStructuralFeature, UUID> ids = forHelper.get(helperInternalId);
		if (ids == null) {
			if (collectionId == null) {
				return;
			}
			ids = new HashMap<EStructuralFeature, UUID>();
			forHelper.put(helperInternalId, ids);
		}
		put(ids, feature, collectionId);
		if (ids.isEmpty()) {
			forHelper.remove(helperInternalId);
		}
	}

	/**
	 * @return a table with the same ids: a copy of a state goes on sharing its collections until a
	 *         save gives one a new id
	 */
	CollectionIds copy() {
		CollectionIds copy = new CollectionIds();
		copy.forFeature.putAll(forFeature);
		for (Map.Entry<UUID, Map<EStructuralFeature, UUID>> entry : forHelper.entrySet()) {
			copy.forHelper.put(entry.getKey(), new HashMap<EStructuralFeature, UUID>(entry.getValue()));
		}
		return copy;
	}

	private static void put(Map<EStructuralFeature, UUID> ids, EStructuralFeature feature, UUID collectionId) {
		if (collectionId == null) {
			ids.remove(feature);
		} else {
			ids.put(feature, collectionId);
		}
	}
}
