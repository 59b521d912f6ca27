package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.db.provider.IDbProvider;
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

/**
 * A helper class for performing updates on collections.
 */
public class UpdateCollection {

    private MultivaluedFeatureMap mvFeatureMap;
    private UpdateReference entryUpdater;
    private EStructuralFeature parentIdFeature;
    private ISaveCollection collectionSaver;
    private IRowGenerator rowSaver;
    /**
     * Selects collection-id handling: no collection id, a single configuration, or multiple
     * configurations.
     */
    private final boolean  isConfigAware;
    /**
     * Constructs an UpdateCollection.
     *
     * @param mvFeature the FeatureMap that maps to the collection being updated
     * @param parentIdFeature the EStructuralFeature that identifies the parent of the
     *     collection (an item or another collection)
     * @param provider a vendor-specific helper object for dealing with the database
     */
    public UpdateCollection(MultivaluedFeatureMap mvFeature, 
                            EStructuralFeature parentIdFeature,
                            IDbProvider provider, 
                            boolean useUrlHashes, boolean isConfigAware) throws InternalRepositoryException {
        mvFeatureMap = mvFeature;
        entryUpdater = new UpdateReference(mvFeature, provider, useUrlHashes, isConfigAware);
        this.parentIdFeature = parentIdFeature;
        collectionSaver = SaveObjectFactory.createSaveCollection(mvFeatureMap, provider, useUrlHashes);
        rowSaver =SaveObjectFactory.createSaveCollectionGenerator(mvFeatureMap, provider, useUrlHashes);
        this.isConfigAware=isConfigAware;
    }

    protected MultivaluedFeatureMap getFeatureMap() {
        return mvFeatureMap;
    }

    protected IRowGenerator getRowGenerator() {
        return rowSaver;
    }

    protected UpdateReference getEntryUpdater() {
        return entryUpdater;
    }

    /**
     * Perform an update on a collection.
     * @param oldParent the old version of the object that holds the collection
     *      (usually there is such an object, but it can be null when, for example,
     *       a new reference is added to a nested object)
     * @param newParent the new version of the object that holds the collection
     * @param newRootUUID the UUID that relates the new version of the object
     * @param change the RowChange to register with the RowReceiver, describing the update
     * @param rr the RowReceiver
     * @throws TeamRepositoryException
     */
    public void update(EObject oldParent, EObject newParent, UUID newRootUUID, RowChange change, IRowReceiver rr)
            throws TeamRepositoryException {

        // Runs before anything is read, so an overriding subclass can reject the update without
        // side effects.
        validateUpdate(newParent);

        EStructuralFeature mvFeature = mvFeatureMap.getFeature();
        // A null oldParent is treated the same as an empty old list.
        List<EObject> oldList = oldParent != null ? (List<EObject>)oldParent.eGet(mvFeature) : null;
        List<EObject> newList = (List<EObject>)newParent.eGet(mvFeature);
        boolean newListEmpty = (newList == null) || newList.isEmpty();
        UUID collectionIdValue = null;
       
        if (oldList == null || oldList.isEmpty()) { 
            if (newListEmpty) {
                // Nothing to do if old was empty and new is empty
                return;
            }
            // If the old list is empty but the new one isn't just add
            // the new contents. For configuration aware we need to assign a
            // collectionId for the items on the list.
            UUID parentId = (UUID)newParent.eGet(this.parentIdFeature);
            // Configuration aware single database, assign the newRootUUID and
            // save the collectionItems.
            if ( isConfigAware ) {
                // Single configuration: the collection-id column on the parent row gets parentId,
                // and the entry rows are saved under newRootUUID.
                if ( SimpleServerDescription.INSTANCE.isSingleConfigurationOnly() ) {
                    collectionIdValue= newRootUUID;
                    ColumnChange columnChange = new ColumnChange(mvFeatureMap.getCollectionIdColumn(), RepositoryPackage.eINSTANCE.getUUID(), null, parentId);
                    change.addColumn(columnChange);
                    // Here change must be non-null, because addColumn is called on it without the
                    // null check used in the multi-configuration path.
                    collectionSaver.generateSaveRows(newParent, parentId, collectionIdValue, rr);

                }else {
                    // multiple configuration database, assign a new Collection Id and set it in
                    // the EObject so that the parent can correctly link to it.
                    collectionIdValue= UUID.generate();   
                    //Set the CollectionId on the configuration aware container of the EObject
                    EObject configContainer = getConfigurationAwareContainer(newParent);
                    ((IConfigurationAwareItem)configContainer).setCollectionIdForFeature(mvFeature, collectionIdValue);
                    
                    // Force the change for the Collection ids to be set in RowReceiver  
                    if ( change != null ) {
                        // Marks the change so the RowReceiver writes the new collection id even
                        // when no column of the parent differs.
                        change.setNestedChangeOccurred();
                    }
                    // Only the top most collection saves its rows here
                    if ( !(mvFeatureMap.getParent() instanceof MultivaluedFeatureMap) ) {
                        // Only a collection whose parent map is not itself a MultivaluedFeatureMap
                        // writes rows here.
                        collectionSaver.generateSaveRows(newParent, parentId, collectionIdValue, rr);
                    }
                } 
            } else {
            // For non configuration aware
            collectionSaver.generateSaveRows(newParent, parentId, newRootUUID, rr);
            }
                 
        }
        else {
            // The old list is not empty
            if (newListEmpty) {
                // If we had entries and now we don't that's a delete.
                delete(oldParent, newParent, rr);
                // Configuration aware: null out the collection id.
                if ( isConfigAware ) {
                    // The sentinel is stored on the configuration-aware container further below,
                    // which clears the collection link.
                    collectionIdValue = SaveCollectionId.NULL_OUT_COLLECTION_ID_UUID;
                    if ( SimpleServerDescription.INSTANCE.isSingleConfigurationOnly() ) {
                        // Single configuration also nulls the collection-id column directly on the
                        // parent row.
                        ColumnChange columnChange = new ColumnChange(mvFeatureMap.getCollectionIdColumn(), RepositoryPackage.eINSTANCE.getUUID(),  null, null); 
                        change.addColumn(columnChange);
                    } 
                }
            }
            else {
                // If some items in the list changed, they will be wrapped individually into RowChanges 
                // and sent to rr. If some items were added and the list is moreover configuration aware,
                // we need to save these items manually, without telling the RowReceiver about them.
                UUID oldParentId = (UUID)oldParent.eGet(parentIdFeature);
                UUID newParentId = (UUID)newParent.eGet(parentIdFeature);
                // Returns null unless the collection is configuration aware and something changed.
                collectionIdValue = mergeLists(oldList, newList, oldParentId, newParentId, newRootUUID, rr);
            }
            // If a new collectionId has been assigned, set it on the
            // configuration aware container.
            if ( collectionIdValue != null ) {
                // The container is newParent or its nearest ancestor that is an
                // IConfigurationAwareItem. If no ancestor qualifies, the eContainer walk fails
                // with a NullPointerException.
                EObject configContainer = getConfigurationAwareContainer(newParent);
                ((IConfigurationAwareItem)configContainer).setCollectionIdForFeature(mvFeature, collectionIdValue);

                // The change is marked as nested only when multiple configurations are enabled;
                // single configuration already added a column.
                if (change != null && SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
                    change.setNestedChangeOccurred();
                }
            }
        }
    }

    /**
     * The walk starts at eObject itself and follows eContainer upward until an
     * IConfigurationAwareItem is found.
     */
    private EObject getConfigurationAwareContainer(EObject eObject) {
        EObject configContainer = eObject;
        for ( ; ; configContainer = configContainer.eContainer()) {
            if ( configContainer instanceof IConfigurationAwareItem) {
             break;
          }
        }
            
           
        return configContainer;
        
        
    }

    /**
     * This method does not do anything, but it is useful for validating updates
     * since it is easily overridden from subclasses.
     */
    protected void validateUpdate(EObject newParent) throws TeamRepositoryException {
    }

    /**
     * Merge together two versions of this collection.
     * Returns a non-null, new UUID if changes occur for a configuration aware collection.
     */
      
    protected UUID mergeLists(List<EObject> oldList, List<EObject> newList, UUID oldParent, UUID newParent, 
                               UUID newRootUUID, IRowReceiver rr) 
                                   throws TeamRepositoryException {
        // Entries are matched by id between the two lists. A null id in either list throws
        // IllegalArgumentException. If ids repeat in newList, the last entry wins and the earlier
        // ones are dropped.
        EStructuralFeature idFeature = getEntryIdFeature();
        boolean somethingHasChanged = false;
        // New objects.  During the process of cycling through the old colleciton
        // and comparing with the new collection, this will eventually contain, 
        // IDs of new objects in the collection.
        Map<UUID,EObject> newObjects = new HashMap<UUID, EObject>(newList.size());
        // Loop through all of the new objects to create id->EObject mapping for the new objects
        for (EObject newObj : newList) {
            UUID id = (UUID)newObj.eGet(idFeature);
            if (id == null) {
                throw new IllegalArgumentException("The id of one of the new entries was null.");
            }
            newObjects.put(id,newObj);
        }

        // Loop through all of the old EObjects in the collection
        for (EObject oldObj : oldList ) {
            UUID oldId = (UUID)oldObj.eGet(idFeature);
            if (oldId == null) {
                throw new IllegalArgumentException("The id of one of the old entries was null.");
            }
            EObject newObj = newObjects.get(oldId);
            if (newObj == null) {
                somethingHasChanged = true;
                // Removed entries are not deleted for multiple configurations
                if ( isConfigAware && !SimpleServerDescription.INSTANCE.isSingleConfigurationOnly() ) {
                    continue;
                }
                deleteListEntry(oldParent, oldObj, oldId, rr);
            } else {
                // Removing matched ids leaves only the added entries in newObjects.
                somethingHasChanged |= updateListEntry(newRootUUID, oldObj, oldId, newObj, rr);
                // Remove this object since we've processed it
                newObjects.remove(oldId);
            }
        }
        // If there were new objects added, generate save rows for them.
        if (!newObjects.isEmpty()) {
            somethingHasChanged = true;
            // Non-configuration aware and single configuration entries are saved here
            if ( !isConfigAware || SimpleServerDescription.INSTANCE.isSingleConfigurationOnly() ) {
                for (EObject newObj : newObjects.values()) {
                    // Position -1 marks an unsorted entry, and newParent is the parent id.
                    getRowGenerator().generateSaveRows(newObj, null, newParent, newRootUUID, -1, rr);
                } 
            }  
        }
        
        if (somethingHasChanged) {
            // A new collectionId is assigned for configuration aware collections.
            if ( isConfigAware ) {
                // A fresh id is generated on every change, also for a single configuration, where
                // it is only returned.
                UUID newCollectionId = UUID.generate();
                if ( SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled() ) {
                    
                    
                    // Only the top most collection saves its rows here
                    if ( !(mvFeatureMap.getParent() instanceof MultivaluedFeatureMap) ) {
                        // Need to save new collection for multiple configurations
                        for ( EObject tmp : newList ) {
                            // Writes every entry of newList, not just the added ones, under the
                            // new collection id.
                            getRowGenerator().generateSaveRows(tmp, null, newCollectionId, newRootUUID, -1, rr);
                        } 
                    }
                }
                return newCollectionId;
            }
            
            
        }
        return null;
    }

    /**
     * Update a list entry that is in both the old and the new lists.
     */
    protected boolean updateListEntry(UUID newRootUUID,
                                      EObject oldObj, UUID oldId, EObject newObj, 
                                      IRowReceiver rr)
                                      throws TeamRepositoryException {
        // Returns true if any column of the entry changed. For multiple configurations the change
        // is not sent, because mergeLists rewrites the whole list.
        EStructuralFeature idFeature = getEntryIdFeature();
        FeatureMap idFeatureMap = mvFeatureMap.getFeatureMap(idFeature);
        RowChange entryChanges =
            new RowChange(mvFeatureMap.getChildTableMap(), idFeatureMap, oldId,
                          newObj);
        entryUpdater.update(entryChanges, oldObj, newObj, newRootUUID, rr);
        if (entryChanges.didAnyChangeOccur()) {
            if ( !isConfigAware || SimpleServerDescription.INSTANCE.isSingleConfigurationOnly()) {
                // Non-configuration aware or single configuration: send the update
                rr.receiveUpdate(entryChanges);
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes one entry row (followChild true), then the collections nested inside that entry.
     */
    protected void deleteListEntry(UUID oldParent, EObject oldObj, UUID oldId, IRowReceiver rr)
                                    throws TeamRepositoryException {
        EStructuralFeature idFeature = getEntryIdFeature();
        FeatureMap idFeatureMap = mvFeatureMap.getFeatureMap(idFeature);
        ChildTableMap childTable = mvFeatureMap.getChildTableMap();
        IRow deleteEntry =
            new DeleteListEntry(childTable, idFeatureMap, oldId, oldParent, oldObj);
        rr.receiveDelete(deleteEntry, childTable.getDepth(), true);
        // Now we need to delete the collection feature children that are contained
        // by the old object
        entryUpdater.deleteCollections(oldObj, rr);
    }

    /**
     * Delete the multi-valued feature that is referenced.
     */
    public void delete(EObject oldObject, EObject newObject, IRowReceiver rr) throws TeamRepositoryException {
        
        
        // An empty or null old list means there is nothing to delete.
        List oldList = (List)oldObject.eGet(mvFeatureMap.getFeature());
        if (oldList == null || oldList.isEmpty()) {
            // Nothing to do if the old list was empty/null.
            return;
        }

        // A null newObject, as passed by deleteCollections, always falls through to a real row
        // delete.
        if (newObject != null && (newObject instanceof IConfigurationAwareItem)  ) {
            if ( SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled() ) {
                // If the collection is in multiple configurations, just 
                // null out the collection.
                ((IConfigurationAwareItem)newObject).setCollectionIdForFeature(mvFeatureMap.getFeature(), SaveCollectionId.NULL_OUT_COLLECTION_ID_UUID);
                // No rows are deleted for multiple configurations
                return;
            }
        }

         
        // Single configurations and non-configuration awareness
        // need all of the rows in the child table chain deleted:
        UUID parentId = (UUID)oldObject.eGet(parentIdFeature);
        ChildTableMap childTable = mvFeatureMap.getChildTableMap();
        DeleteChange change = new DeleteChange(childTable, parentId, oldObject);
        // This type of delete follows the parent-child pointers,
        // so followChild is "true" here.
        rr.receiveDelete(change, childTable.getDepth(), true);
        // Now we need to delete the collection feature children that are contained
        // by the old object
        List<EObject> entries = (List<EObject>)oldObject.eGet(mvFeatureMap.getFeature());
        // Deletes the collections nested in each old entry; the entry rows themselves went with
        // the delete above.
        for (EObject entry : entries) {
            entryUpdater.deleteCollections(entry, rr);
        }
    }


    /**
     * The entry id feature comes from entryUpdater, which is built from the same multivalued
     * feature map.
     */
    protected EStructuralFeature getEntryIdFeature() {
        return entryUpdater.getIdFeature();
    }

    public String toString() {
        return new StringBuilder(getClass().getSimpleName())
           .append("(").append(mvFeatureMap.toString()).append(")")
           .toString();
    }
}
