/*
 * Updates a sorted multivalued feature by comparing the old and new entry lists position by
 * position rather than by id. mergeLists walks the shared prefix, updates entries whose ids match
 * at the same index, and gathers each run of mismatched positions into a block that is deleted and
 * re-saved at its new positions. Leftover old entries are deleted as one block, and leftover new
 * entries are saved at their indices. Parents that are configuration aware are rejected in
 * validateUpdate before the superclass checks run.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class UpdateSortedCollection extends UpdateCollection
{

    public UpdateSortedCollection(MultivaluedFeatureMap mvFeature,
            EStructuralFeature parentIdFeature, IDbProvider provider, boolean useUrlHashes)
            throws InternalRepositoryException
    {
        // Configuration awareness is passed as false, in line with validateUpdate rejecting
        // configuration aware parents.
        super(mvFeature, parentIdFeature, provider, useUrlHashes, false);
    }

    @Override
    protected void validateUpdate(EObject newParent)
          throws TeamRepositoryException
    {   
        // Configuration aware items are not supported in sorted collections
        if(newParent instanceof IConfigurationAwareItem)
        {
            throw new TeamRepositoryException(
                    "Sorted collections of configuration aware items not yet implemented");
        }
        super.validateUpdate(newParent);
    }

    /**
     * Returns null on every path once the rows have been sent to rr.
     */
    @Override
    protected UUID mergeLists(List<EObject> oldList, List<EObject> newList,
            UUID oldParent, UUID newParent, UUID newRootUUID, IRowReceiver rr)
    throws TeamRepositoryException
    {
        final EStructuralFeature idFeature = getEntryIdFeature();
        // buildingBlock and blockStart track the current run of positions whose ids differ.
        boolean buildingBlock = false;
        int blockStart = 0;
        // Only the shared prefix is compared pairwise; old [A,B,C,D] and new [A,X,C] give
        // numToCompare 3.
        int numToCompare = Math.min(oldList.size(), newList.size());
        for(int i = 0; i < numToCompare; ++i)
        {
            EObject oldObj = oldList.get(i);
            EObject newObj = newList.get(i);
            UUID oldId = (UUID)oldObj.eGet(idFeature);
            if(oldId == null)
            {
                throw new IllegalArgumentException("The old list contained an element with a null id.");
            }
            UUID newId = (UUID)newObj.eGet(idFeature);
            if(newId == null)
            {
                throw new IllegalArgumentException("The new list contained an element with a null id.");
            }
            // Trace for old [A,B,C,D] and new [A,X,C]: i=0 updates A; i=1 starts a block at 1; i=2
            // flushes block [1,2), deleting B and saving X at 1, then updates C; afterwards D is
            // deleted by deleteBlock(3,4).
            if(oldId.equals(newId))
            {
                if(buildingBlock)
                {
                    generateBlockDeleteAndInsert(newList, oldList, blockStart, i, oldParent, newParent,
                                            newRootUUID, rr);
                    buildingBlock = false;
                }
                updateListEntry(newRootUUID, oldObj, oldId, newObj, rr);
                continue;
            }
            if(!buildingBlock)
            {
                buildingBlock = true;
                blockStart = i;
            }
        }
        
        // A mismatched run that lasts to the end of the prefix is flushed with numToCompare as its
        // exclusive end.
        if(buildingBlock)
        {
            generateBlockDeleteAndInsert(newList, oldList, blockStart, numToCompare,
                                    oldParent, newParent, newRootUUID, rr);
        }
        
        // At most one of the two tail branches runs, since numToCompare equals the smaller list
        // size.
        if(oldList.size() > numToCompare)
        {
            // Merely delete the remaining extra
            deleteBlock(numToCompare, oldList.size(), oldList, oldParent, rr);
        }
        if(newList.size() > numToCompare)
        {
            for(int i = numToCompare; i < newList.size(); ++i)
            {
                final EObject newObj = newList.get(i);
                // Despite its name this holds the new entry's id, and it is only checked for null.
                UUID oldId = (UUID)newObj.eGet(idFeature);
                if(oldId == null)
                {
                    throw new IllegalArgumentException("The new list contained an element with a null id.");
                }
                
                // No old object
                getRowGenerator().generateSaveRows(newObj, null, newParent, newRootUUID, i, rr);
            }

        }
        return null;
    }

    /**
     * The old rows in [blockStart, blockEnd) are sent for deletion before the new entries are
     * saved at the same indices, so each position's delete reaches rr ahead of its insert.
     */
    private void generateBlockDeleteAndInsert(List<EObject> newList, List<EObject> oldList, int blockStart,
                                              int blockEnd, UUID oldParent, UUID newParent, 
                                              UUID newRootUUID, IRowReceiver rr)
    throws TeamRepositoryException
    {
        deleteBlock(blockStart, blockEnd, oldList, oldParent, rr);

        IRowGenerator generator = getRowGenerator();
        for(int i = blockStart; i < blockEnd; ++i)
        {
            final EObject newObj = newList.get(i);
            generator.generateSaveRows(newObj, null, newParent, newRootUUID, i, rr);
        }
    }

    /**
     * Sends one DeleteBlockEntry for the exclusive index range at the table's depth, then has the
     * entry updater remove the nested collections of each old entry in that range.
     */
    private void deleteBlock(int blockStart, int blockEnd, List<EObject> oldList, UUID oldParent,
            IRowReceiver rr) throws TeamRepositoryException
    {
        rr.receiveDelete(new DeleteBlockEntry(getFeatureMap(), blockStart, blockEnd, oldParent),
                         getFeatureMap().getTableMap().getDepth(), true);
        final UpdateReference entryUpdater = getEntryUpdater();
        for(int i = blockStart; i < blockEnd; ++i)
        {
            entryUpdater.deleteCollections(oldList.get(i), rr);
        }
    }
}
