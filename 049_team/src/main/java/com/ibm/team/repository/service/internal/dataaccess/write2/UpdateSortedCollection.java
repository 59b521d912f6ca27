package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Update code for persistent sorted lists.
 * This is different from UpdateCollection in that we try to use the ENTRY_ORDER column
 * to generate the smallest delta of insertions and deletions. We assume that entries have
 * not been inserted or deleted in the middle of the list. If the assumption is correct we
 * will generate a small set of delete/insert operations. The worst case is that we will
 * do a delete and insert for every slot in an N slot list.
 */
public class UpdateSortedCollection extends UpdateCollection {

    static final String OLD_LIST_MSG = Messages.getServerString("UpdateSortedCollection.oldList"); //$NON-NLS-1$
    static final String NEW_LIST_MSG = Messages.getServerString("UpdateSortedCollection.newList"); //$NON-NLS-1$

    /**
     * Entries are matched by the id from getEntryIdFeature(), and each entry is stored with its
     * list index as its ENTRY_ORDER slot.
     */
    public UpdateSortedCollection(MultivaluedFeatureMap mvFeature, EStructuralFeature parentIdFeature)
            throws InternalRepositoryException {
        super(mvFeature, parentIdFeature);
    }

    /**
     * Walks the positions both lists share. Entries with the same id at the same index are updated
     * in place. Each run of mismatching positions is deleted and re-saved as one block. Example:
     * old [A,B,C,D] and new [A,X,Y,D,E] give an update at 0, a delete/insert block for slots 1 to
     * 2, an update at 3, and a plain save of E at slot 4. An entry with a null id in either list
     * throws IllegalArgumentException.
     */
    @Override
    protected void mergeLists(List<EObject> oldList, List<EObject> newList, UUID oldParent, UUID newParent,
            UUID newRootUUID, IRowReceiver rr) throws TeamRepositoryException {
        final EStructuralFeature idFeature = getEntryIdFeature();

        boolean buildingBlock = false;
        int blockStart = 0;

        final int numToCompare = Math.min(oldList.size(), newList.size());
        for (int i = 0; i < numToCompare; i++) {
            EObject oldObj = oldList.get(i);
            EObject newObj = newList.get(i);
            UUID oldId = (UUID) oldObj.eGet(idFeature);
            if (oldId == null) {
                throw new IllegalArgumentException(OLD_LIST_MSG);
            }
            UUID newId = (UUID) newObj.eGet(idFeature);
            if (newId == null) {
                throw new IllegalArgumentException(NEW_LIST_MSG);
            }
            if (oldId.equals(newId)) {
                // A match ends the current mismatch run, so that block [blockStart, i) is flushed
                // before this entry is updated.
                if (buildingBlock) {
                    generateBlockDeleteAndInsert(newList, oldList, blockStart, i, oldParent, newParent, newRootUUID, rr);
                    buildingBlock = false;
                }
                updateListEntry(newRootUUID, oldObj, oldId, newObj, rr);
            } else {
                if (!buildingBlock) {
                    buildingBlock = true;
                    blockStart = i;
                }
            }
        }
        // Make sure we handled all the entry differences
        if (buildingBlock) {
            generateBlockDeleteAndInsert(newList, oldList, blockStart, numToCompare, oldParent, newParent, newRootUUID,
                    rr);
        }
        // We need to handle any list size differences now
        if (oldList.size() > numToCompare) {
            deleteBlock(numToCompare, oldList.size(), oldList, oldParent, rr);
        }
        if (newList.size() > numToCompare) {
            for (int k = numToCompare; k < newList.size(); k++) {
                EObject newObj = newList.get(k);
                UUID oldId = (UUID) newObj.eGet(idFeature);
                if (oldId == null) {
                    throw new IllegalArgumentException(NEW_LIST_MSG);
                }
                getRowGenerator().generateSaveRows(newObj, newParent, newRootUUID, k, rr);
            }
        }
    }

    /**
     * Rows for slots [blockStart, blockEnd) are deleted before the new rows are saved at the same
     * indices, so each ENTRY_ORDER slot is free again when it is reused.
     */
    private void generateBlockDeleteAndInsert(List<EObject> newList, List<EObject> oldList, int blockStart,
            int blockEnd, UUID oldParent, UUID newParent, UUID newRootUUID, IRowReceiver rr)
            throws TeamRepositoryException {
        deleteBlock(blockStart, blockEnd, oldList, oldParent, rr);
        IRowGenerator generator = getRowGenerator();
        for (int i = blockStart; i < blockEnd; i++) {
            generator.generateSaveRows(newList.get(i), newParent, newRootUUID, i, rr);
        }
    }

    /**
     * One DeleteBlockEntry covers the whole slot range. Nested collections of each removed entry
     * are then deleted one entry at a time.
     */
    private void deleteBlock(int blockStart, int blockEnd, List<EObject> oldList, UUID oldParent, IRowReceiver rr)
            throws TeamRepositoryException {
        rr.receiveDelete(new DeleteBlockEntry(getFeatureMap(), blockStart, blockEnd, oldParent), getFeatureMap()
                .getTableMap().getDepth(), true);
        final UpdateReference entryUpdater = getEntryUpdater();
        for (int i = blockStart; i < blockEnd; i++) {
            entryUpdater.deleteCollections(oldList.get(i), rr);
        }
    }
}
