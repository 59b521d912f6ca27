package com.ibm.team.repository.common;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * An item whose states belong to configurations. The entries of each of its many-valued
 * features are stored as one collection under a collection id, so that states which don't
 * change the feature share the collection; the item keeps those ids.
 */
public interface IConfigurationAwareItem extends IAuditable, IConfigurationAwareItemHandle {

	/**
	 * @return the id of the collection that holds the given feature of this item, or null
	 *         while it has none
	 */
	UUID getCollectionIdForFeature(EStructuralFeature feature);

	/**
	 * Sets the id of the collection that holds the given feature of this item; null forgets it.
	 */
	void setCollectionIdForFeature(EStructuralFeature feature, UUID collectionId);

	/**
	 * @return the id of the collection that holds the given feature of the helper, contained in
	 *         this item, whose internal id is given; or null while it has none
	 */
	UUID getCollectionIdForContainedHelper(UUID helperInternalId, EStructuralFeature feature);

	/**
	 * Sets the id of the collection that holds the given feature of a contained helper; null
	 * forgets it.
	 */
	void setCollectionIdForContainedHelper(UUID helperInternalId, EStructuralFeature feature, UUID collectionId);
}
