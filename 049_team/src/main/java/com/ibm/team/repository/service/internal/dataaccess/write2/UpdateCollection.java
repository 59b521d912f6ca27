/*
 * Computes the row inserts, updates and deletes that turn one multivalued feature of an old parent
 * object into that of a new parent, and passes each one to an IRowReceiver. The constructor builds
 * an UpdateReference for the entries, plus a whole-collection saver and a single-entry row
 * generator, each from its own WriterCollector. update chooses among four cases by whether the old
 * and new lists are empty: do nothing, insert all, delete all, or merge. Merging matches entries
 * by the id feature of entryUpdater. Matched entries become RowChange updates, unmatched old ones
 * are deleted, and unmatched new ones are inserted.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class UpdateCollection 
    {

    static final String ID_IS_NULL_MSG =
        Messages.getServerString("UpdateCollection.idIsNull"); //$NON-NLS-1$
    
    private MultivaluedFeatureMap mvFeatureMap;
    private UpdateReference entryUpdater;
    private EStructuralFeature parentIdFeature;
    /**
     * Writes a whole list for one parent; used when there was no old list.
     */
    private ISaveCollection collectionSaver;
    /**
     * Writes a single entry; used during a merge for entries that have no old counterpart.
     */
    private IRowGenerator rowSaver;
    
    public UpdateCollection(
    		MultivaluedFeatureMap mvFeature,
    		EStructuralFeature parentIdFeature) 
    				throws InternalRepositoryException
    {
        this.mvFeatureMap = mvFeature;
        this.entryUpdater = new UpdateReference(mvFeature);
        this.parentIdFeature = parentIdFeature;
        WriterCollector collector = new WriterCollector(mvFeatureMap);
        collectionSaver = SaveObjectFactory.createSaveCollection(mvFeatureMap, collector);
        // A new collector is made for the second saver, so neither saver sees columns registered
        // by the other.
        collector = new WriterCollector(mvFeatureMap);
        rowSaver = SaveObjectFactory.createSaveCollectionGenerator(mvFeatureMap, collector);
    }

    protected MultivaluedFeatureMap getFeatureMap()
    {
        return mvFeatureMap;
    }

    protected IRowGenerator getRowGenerator()
    {
        return rowSaver;
    }

    protected UpdateReference getEntryUpdater()
    {
        return entryUpdater;
    }



    public void update(
            EObject oldParent,
            EObject newParent,
            UUID newRootUUID,
            IRowReceiver rr) throws TeamRepositoryException
    {
        EStructuralFeature mvFeature = mvFeatureMap.getFeature();
        
        // A null oldParent, such as a new parent, counts as an empty old list; newParent must not
        // be null.
        List<EObject> oldList = oldParent == null ? null : (List)oldParent.eGet(mvFeature);
        List<EObject> newList = (List)newParent.eGet(mvFeature);
        
        boolean newListEmpty = newList == null || newList.isEmpty();
        // Old empty with new empty does nothing, old empty with new filled inserts all, old filled
        // with new empty deletes all, and both filled merge.
        if (oldList == null || oldList.isEmpty())
        {
            // oldList is empty or has never been set (new parent)
            // this is a no-op
            if (newListEmpty)
            {
                return;
            } else
            {
                // get new parent id
                UUID parentId = (UUID)newParent.eGet(parentIdFeature);
                
                // The parent id is read from newParent through parentIdFeature and becomes the
                // parent key of every inserted row.
                collectionSaver.generateSaveRows(newParent, parentId, newRootUUID, rr);
            }
            
        } else
        {
                if (newListEmpty)
                {
                    // delete all list items and inform collection updaters
                    delete(oldParent, rr);
                } else
                {
                    // get old parent id
                    UUID oldParentId = (UUID)oldParent.eGet(parentIdFeature);
                    // get new parent id
                    UUID newParentId = (UUID)newParent.eGet(parentIdFeature);
                    
                    // Both parent ids are passed because deletes are keyed to the old parent and
                    // inserts to the new one.
                    mergeLists(oldList, newList, oldParentId, newParentId, newRootUUID, rr);
                }
        }
    }
    
    protected void mergeLists(
            List<EObject> oldList, 
            List<EObject> newList,
            UUID oldParent,
            UUID newParent,
            UUID newRootUUID,
            IRowReceiver rr) throws TeamRepositoryException
    {
        EStructuralFeature idFeature = getEntryIdFeature();
        // Entries are indexed by id; if newList holds two entries with the same id, the later one
        // replaces the earlier in the map.
        Map<UUID, EObject> newObjects = new HashMap<UUID, EObject>(newList.size());
        UUID id;
        for (EObject newObj: newList)
        {
            id = (UUID)newObj.eGet(idFeature);
            if (id == null)
            {
                // programming error; all multi-valued feature instances
                // must have non-null ids
                throw new IllegalArgumentException(ID_IS_NULL_MSG);
            }
            newObjects.put(id, newObj);
        }
        EObject newObj;
        UUID oldId;
        // Example: old [a, b] and new [b, c] delete a, update b against its new copy, and leave
        // only c in the map for insertion.
        for (EObject aMvObj: oldList)
        {
            oldId = (UUID)aMvObj.eGet(idFeature);
            if (oldId == null)
            {
                throw new IllegalArgumentException(ID_IS_NULL_MSG);
            }
            newObj = newObjects.get(oldId);
            if (newObj == null)
            {
            // superflous old object. Delete it.
                deleteListEntry(oldParent, aMvObj, oldId, rr);
            } else
            {
                // row change and associated collection and
                // scalar savers can alter state of oldObj and
                // newObj.
                updateListEntry(newRootUUID, aMvObj, oldId, newObj, rr);
                
                // Removing each matched id leaves the map holding only entries with no old
                // counterpart.
                newObjects.remove(oldId);
            }
        }
        if (!newObjects.isEmpty())
        {
        // register insert rows for new objects
            for (EObject aNewObj : newObjects.values())
            {
                // Iteration follows HashMap order, not newList order, and -1 is passed as the
                // position.
                getRowGenerator().generateSaveRows(aNewObj, newParent, newRootUUID, -1, rr);
            }
        }
    }
    
    protected void updateListEntry(
            UUID newRootUUID,
            EObject oldObj,
            UUID oldId,
            EObject newObj,
            IRowReceiver rr) throws TeamRepositoryException
    {
        EStructuralFeature idFeature = getEntryIdFeature();
        FeatureMap idFeatureMap = mvFeatureMap.getFeatureMap(idFeature);

        // update row for an element within the collection
        RowChange entryChanges = new RowChange(mvFeatureMap.getChildTableMap(), idFeatureMap, oldId, newObj);

        entryUpdater.update(entryChanges, oldObj, newObj, newRootUUID, rr);
        if (entryChanges.getNumChanged() > 0) {
            rr.receiveUpdate(entryChanges);
        }
    }
    
    
    
    protected void deleteListEntry(
            UUID oldParent,
            EObject oldObj,
            UUID oldId,
            IRowReceiver rr) throws TeamRepositoryException
    {
        EStructuralFeature idFeature = getEntryIdFeature();
        FeatureMap idFeatureMap = mvFeatureMap.getFeatureMap(idFeature);
        
        ChildTableMap childTable = mvFeatureMap.getChildTableMap();
        IRow deleteEntry = new DeleteListEntry(childTable, idFeatureMap, oldId, oldParent, oldObj);
        
        // The entry row is deleted first, then any collections nested inside the entry.
        rr.receiveDelete(deleteEntry, childTable.getDepth(), true);
        entryUpdater.deleteCollections(oldObj, rr);
    }
    
    /*
     * Delete all entries in this collection
     */
    public void delete(EObject oldObject, IRowReceiver rr)
            throws TeamRepositoryException
    {
        List oldList = (List)oldObject.eGet(mvFeatureMap.getFeature());
        
        if (oldList != null && !oldList.isEmpty())
        {
            UUID parentId = (UUID)oldObject.eGet(parentIdFeature);
            ChildTableMap childTable = mvFeatureMap.getChildTableMap();
            // A single DeleteChange keyed by the parent id covers every entry row; the nested
            // collections of each entry are then deleted one by one.
            DeleteChange change = new DeleteChange(childTable, parentId, oldObject);
            rr.receiveDelete(change, childTable.getDepth(), true);

            List<EObject> entries = (List)oldObject.eGet(mvFeatureMap.getFeature());
            for (EObject entry : entries)
            {
                entryUpdater.deleteCollections(entry, rr);
            }
        }
    }
    
    protected EStructuralFeature getEntryIdFeature()
    {
        // This is the helper internal id or the item id, as chosen by UpdateReference.
        return entryUpdater.getIdFeature();
    }
 }
