package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import org.eclipse.emf.ecore.EObject;

public class ConfigurationAwareRowGeneratorUtils {
    /**
     * Returns fallbackId when there is no parent. With a single configuration it is the helper's
     * internal id or the item id. Otherwise the id is created lazily and stored on the item, so
     * later calls for the same feature return the same id.
     */
    public static UUID computeCollectionId(EObject parentObject, UUID fallbackId, FeatureMap featureMap) {
        if (parentObject == null) {
            return fallbackId;
        }

        if (parentObject instanceof Helper) {
            UUID internalId = ((Helper) parentObject).getInternalId();
            if (SimpleServerDescription.INSTANCE.isSingleConfigurationOnly()) {
                return internalId;
            } else {
                if (featureMap.getParent() instanceof MultivaluedFeatureMap) {
                    /*
                     * We have to figure out which IConfigurationAware the current helper is defined
                     * as part of first.
                     * NOTE: This assumes that the object to which the collection belongs is the first
                     * parent which is not a helper. This implies that if helpers were to be nested in
                     * helpers the assumption is invalid and this would need to somehow link the helper
                     * to the appropriate collection id. It could be done by using the HelperColMap
                     * of the current helper to determine which parent IConfigurationAware class the
                     * helper should be retrieved from.
                     */
                    return computeHelperCollectionId(parentObject, featureMap, internalId);
                } else {
                    /*
                     * The current feature is singly valued, but the parent object is a helper instead of
                     * the normal IConfigurationAware item type associated with this feature map.
                     * In which case, attempt to find the first parent which is not a helper and assume
                     * the collection belongs to the found item
                     */
                    parentObject = parentObject.eContainer(); // once through beyond the helper itself
                    // fall out of if block, and handle as is normal for class which makes sense
                }
            }
        }
        // The parent must be an IConfigurationAwareItem by now, or this throws ClassCastException.
        // That includes a helper whose direct container is another helper.
        IConfigurationAwareItem configAwareParent = (IConfigurationAwareItem) parentObject;
        if (SimpleServerDescription.INSTANCE.isSingleConfigurationOnly()) {
            return configAwareParent.getItemId();
        } else {
            UUID collectionId = ((IConfigurationAwareItem) parentObject)
                    .getCollectionIdForFeature(featureMap.getFeature());
            // The first request for this feature creates the id and stores it on the item, so
            // every later row of the same collection shares it.
            if (collectionId == null) {
                collectionId = UUID.generate();
                ((IConfigurationAwareItem) parentObject).setCollectionIdForFeature(featureMap
                        .getFeature(), collectionId);
            }
            return collectionId;
        }
    }

    private static UUID computeHelperCollectionId(EObject parentObject, FeatureMap featureMap,
            UUID internalId) {
        // Skips any chain of nested helpers to reach the owning item. Ending on null or on a
        // non-aware object throws IllegalStateException.
        EObject walkUp = parentObject.eContainer();
        while (walkUp instanceof Helper) {
            walkUp = walkUp.eContainer();
        }
        if (!(walkUp instanceof IConfigurationAwareItem)) {
            throw new IllegalStateException(
                    "Attempt to use configuration aware handle row generator on non configuration aware item");
        }
        IConfigurationAwareItem configurationAwareContainer = (IConfigurationAwareItem) walkUp;
        // Keyed by the helper's internal id plus the feature, so two helpers in one item get
        // separate collection ids for the same feature.
        UUID collectionId = configurationAwareContainer.getCollectionIdForContainedHelper(
                internalId, featureMap.getFeature());
        if (collectionId == null) {
            collectionId = UUID.generate();
            configurationAwareContainer.setCollectionIdForContainedHelper(internalId,
                    featureMap.getFeature(), collectionId);
        }
        return collectionId;
    }

}
