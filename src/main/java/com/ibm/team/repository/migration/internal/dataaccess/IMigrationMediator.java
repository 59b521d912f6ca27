/*
 * Declares the data-access operations migration uses against the repository database and its own
 * migration store. Import methods write simple items, auditable current and previous states and
 * versionables, each reporting into an ItemImportStatus. Export methods find item IDs by EClass
 * and time window, fetch state handles and load states. A second group keeps migration
 * bookkeeping: unknown items, deferred items with their states and unknown properties,
 * deleted-item markers, replacement handles and arbitrary keyed properties. Each kind has a store
 * method and a fetch or exists counterpart.
 */
package com.ibm.team.repository.migration.internal.dataaccess;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * The data access component of the migration service. This is used to interact
 * with the database directly, as well as log changes to the migration database.
 */
public interface IMigrationMediator {

    /**
     * Simple items have a separate update path that takes source and target states, while the
     * other import methods take one item.
     */
    void importSimpleItem(SimpleItem item, ItemImportStatus status) throws TeamRepositoryException;

    void importSimpleItemUpdate(SimpleItem sourceItem, SimpleItem targetItem) throws TeamRepositoryException;

    /**
     * Auditable items have separate entry points for a current state, a new current state and a
     * previous state, all reporting into the given ItemImportStatus.
     */
    void importAuditableCurrent(Auditable item, ItemImportStatus status) throws TeamRepositoryException;

    void importNewAuditableCurrent(Auditable item, ItemImportStatus status) throws TeamRepositoryException;

    void importPreviousCurrent(Auditable item, ItemImportStatus status) throws TeamRepositoryException;

    void importVersionable(UnmanagedItem item, ItemImportStatus status) throws TeamRepositoryException;

    /**
     * The finders return bare UUIDs for an EClass, leaving state lookup to fetchModifiedStates or
     * fetchModifiedStatesBefore.
     */
    UUID[] findAllItemIdsForType(EClass type) throws InternalRepositoryException;

    /**
     * Pairs with fetchModifiedStatesBefore, both bounded by one timestamp; the Between variants
     * take a start and an end timestamp.
     */
    UUID[] findItemIdsModifiedBeforeForType(EClass type, Timestamp time) throws InternalRepositoryException;

    UUID[] findItemIdsModifiedBetweenForType(EClass type, Timestamp startTime, Timestamp endTime)
            throws InternalRepositoryException;

    /**
     * Deleted IDs use the same start/end window as the modified-between finder, so both can be
     * collected for one period.
     */
    UUID[] findDeletedItemIdsForType(EClass type, Timestamp startTime, Timestamp endTime)
            throws InternalRepositoryException;

    IItemHandle[] fetchModifiedStatesBefore(EClass type, UUID itemId, Timestamp time) throws TeamRepositoryException;

    IItemHandle[] fetchModifiedStates(EClass type, UUID itemId, Timestamp startTime, Timestamp endTime)
            throws TeamRepositoryException;

    /**
     * Takes the names of the fields to export alongside the handle.
     */
    Item exportSimpleItem(SimpleItemHandle handle, String[] fieldNames) throws InternalRepositoryException;

    void storeUnknownItem(DynamicItem item) throws TeamRepositoryException;

    DynamicItem fetchUnknownItem(DynamicItemHandle handle) throws TeamRepositoryException;

    /**
     * The isCurrent flag records whether this deferred state is the current one, and the unknown
     * properties stored with it come back through fetchDeferredUnknownProperties by state handle.
     */
    void storeDeferredItem(Item item, boolean isCurrent, UnknownProperties referencedUnknownProperties)
            throws TeamRepositoryException;

    /**
     * Deferred reads run in three steps: handles for a type, then the state handles of one item,
     * then one state's exported item.
     */
    IItemHandle[] fetchDeferredItemsForType(ItemType type) throws TeamRepositoryException;

    IItemHandle[] fetchDeferredItemStates(ItemHandle itemHandle) throws TeamRepositoryException;

    ExportedItem fetchDeferredItemState(ItemHandle stateHandle) throws TeamRepositoryException;

    UnknownProperties fetchDeferredUnknownProperties(ItemHandle stateHandle) throws TeamRepositoryException;

    /**
     * Item-level and state-level existence checks are separate because one item can hold several
     * deferred states.
     */
    boolean deferredItemExists(ItemHandle itemHandle) throws TeamRepositoryException;

    boolean deferredItemStateExists(ItemHandle stateHandle) throws TeamRepositoryException;

    /**
     * Deletions are stored by handle but queried by UUID string.
     */
    void storeDeletedItem(IDynamicItemHandle handle) throws TeamRepositoryException;

    boolean isItemDeleted(String uuid) throws TeamRepositoryException;

    /**
     * Maps a dynamic handle to the item handle that replaces it; fetchReplacement reads the
     * mapping back.
     */
    void storeReplacement(DynamicItemHandle handle, ItemHandle replacementHandle) throws TeamRepositoryException;

    ItemHandle fetchReplacement(DynamicItemHandle handle) throws TeamRepositoryException;

    void storeUnknownProperties(ItemHandle itemHandle, UnknownProperties unknownProperties)
            throws TeamRepositoryException;

    UnknownProperties fetchUnknownProperties(ItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * Arbitrary properties are keyed by caller-chosen strings and read back through the
     * IArbitraryProperties interface rather than the concrete class.
     */
    void storeArbitraryProperties(String key, ArbitraryProperties properties) throws TeamRepositoryException;

    IArbitraryProperties fetchArbitraryProperties(String key) throws TeamRepositoryException;

    boolean itemStateExists(IItemHandle stateHandle) throws InternalRepositoryException;

    /**
     * Unique-item and item-state counts are separate because one item can have many states.
     */
    long getNumberOfUniqueItemsForType(ItemType type) throws InternalRepositoryException;

    long getNumberOfItemStatesForType(ItemType type) throws InternalRepositoryException;

    /**
     * Loads the states for a whole batch of handles in one call.
     */
    List<IItem> fetchStatesForExport(List<IItemHandle> handles) throws TeamRepositoryException;

    /*
     * The following methods are variations of those above that throw errors if
     * the object is not being added to the database for the first time.
     */

    void storeNewDeferredItem(Item item, boolean isCurrent, UnknownProperties referencedUnknownProperties)
            throws TeamRepositoryException;

    void storeNewReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle handle) throws TeamRepositoryException;

    void storeNewArbitraryProperties(String key, ArbitraryProperties properties) throws TeamRepositoryException;

}
