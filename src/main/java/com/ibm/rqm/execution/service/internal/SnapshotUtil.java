package com.ibm.rqm.execution.service.internal;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.service.util.StringUtils;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Snapshot common utilities.
 */
public class SnapshotUtil {

    /**
     * Clone an item and prepare the clone for persisting as a snapshot. 
     * 
     * If archive, we set the archived attribute to mark the snapshot as archived.
     * We do this attribute assignment robustly in case the item to be cloned is of a type, eg. 
     * an abstract supertype, that cannot in general be expected to have the archive attribute.
     * 
     * If geerateExternalId is true, we create the external id for the snapshot attribute of the source item
     * and assign it the value that is derived from the source item and its current state.
     * Otherwise the external id of the clone is cleared.
     */
    public static IItem clone(IItem item, boolean archive, IRepositoryItemService rSvc, boolean geerateExternalId) throws TeamRepositoryException {
        // EcoreUtil.copy copies attributes and contained objects. The new item id keeps the clone
        // from sharing identity with the source.
        Item clone = (Item)EcoreUtil.copy((EObject)item);
        clone.setItemId(UUID.generate());
        
        // set the origin as the workingcopy before making modifications
        clone.setOrigin(item);

        // This works on the clone only, so the source item's extension ids stay as they were.
        processStateExtensions(clone);

        // derive the external ID from the source item, or make it null
        EStructuralFeature feature = ((EObject)clone).eClass().getEStructuralFeature("externalId");
        if (feature != null) {
            if(geerateExternalId){
                // Read from the source item, not the clone. A null value ends up as the text
                // "null" at the end of the snapshot id.
                final String externalId = (String) ((EObject)item).eGet(feature);
                String snapshotExternalId = createSnapshotExternalId(externalId, item, rSvc);
                ((EObject)clone).eSet(feature, snapshotExternalId);
            } else {
                ((EObject)clone).eSet(feature, null);
            }
        }

        // if archived attribute does not exist, just ignore
        if (archive) {
            feature = ((EObject)clone).eClass().getEStructuralFeature("archived");
            if (feature != null) {
                ((EObject)clone).eSet(feature, true);
            }
        }
        
        // clone item may have an ID, assign it to -1 here (similar to new item)
        feature = ((EObject)clone).eClass().getEStructuralFeature("id");
        if (feature != null) {
            ((EObject)clone).eSet(feature, -1);
        }
        // The caller gets the clone's working copy, not the clone. For auditable copies the
        // predecessor is cleared, so the returned copy has none.
        IItem wc = clone.getWorkingCopy();
        if (wc.isAuditable()) {
            ((Auditable) wc).setWorkingCopyPredecessor(null);
        }
        return wc;
    }
    
    /**
     * Create the external id for the snapshot attribute of the given source item
     * and return it. The external id is derived from the source item's UUID, 
     * the internal id of the source item's latest state, as well as the given
     * external id value. 
     * 
     * @param externalId The external id value of the source item to use in the snapshot external id.
     * @param item The source item from which the snapshot was created.
     * @param rSvc Repository access handle.
     * @return The external id value for the snapshot attribute of the source item
     * @throws TeamRepositoryException In the event of repository access problems.
     */
    public static String createSnapshotExternalId(String externalId, IItem item, IRepositoryItemService rSvc) throws TeamRepositoryException {
        // Shape: snapshot:<item uuid>:<state id>:<externalId>. With externalId TC-7 the built
        // string ends in ":TC-7". The uuid is that of the item passed in, so passing a clone gives
        // the clone's uuid.
        StringBuilder builder = new StringBuilder();
        builder.append("snapshot:")
            
            // Note that cloned item have different UUID values from their origins. 
            .append(item.getItemId().getUuidValue())
            .append(":")
            .append(CommonUtils.resolveStateIdValue(item, rSvc))
            .append(":")
            .append(externalId);
        return StringUtils.truncateSmall(builder.toString());
    }
    
    /*
     * Reset all internal IDs of the state extensions feature in the given item 
     * to (new) UUID values.
     * 
     * Doing this ensures that extension value rows in the database have unambiguous 
     * stateLink internal_id values in spite of the fact that the item is a *clone* 
     * of the state of its origin.
     */
    private static void processStateExtensions(Item item) {
        // Types that disallow state extensions are left unchanged.
        if (!item.getItemType().allowsStateExtensions()){
            return;
        }

        // Only set features are visited; an unset one is left alone.
        if (item.isSetStringExtensions()) {
            resetInternalId(item.getStringExtensions());
        }

        if (item.isSetMediumStringExtensions()) {
            resetInternalId(item.getMediumStringExtensions());
        }

        if (item.isSetLargeStringExtensions()) {
            resetInternalId(item.getLargeStringExtensions());
        }

        if (item.isSetBooleanExtensions()) {
            resetInternalId(item.getBooleanExtensions());
        }

        if (item.isSetIntExtensions()) {
            resetInternalId(item.getIntExtensions());
        }

        if (item.isSetLongExtensions()) {
            resetInternalId(item.getLongExtensions());
        }

        if (item.isSetTimestampExtensions()) {
            resetInternalId(item.getTimestampExtensions());
        }

        if (item.isSetBigDecimalExtensions()) {
            resetInternalId(item.getBigDecimalExtensions());
        }

    }

    /**
     * Every element of entrySet must be a Helper, or the cast throws ClassCastException. Each one
     * gets a fresh UUID, so no two rows share an internal id. An empty map does nothing.
     */
    private static void resetInternalId(Map helperMap) {
    	for (Object x : helperMap.entrySet()) {
    		Helper helper = (Helper)x;
    		helper.setInternalId(UUID.generate());
    	}
    }
}
