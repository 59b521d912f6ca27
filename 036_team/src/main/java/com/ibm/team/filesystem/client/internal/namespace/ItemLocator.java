/*
 * Identifies an item by namespace, item type and UUID together, so caches and lists can tell apart
 * the same UUID seen in different namespaces. The constructor rejects nulls and checks the type
 * against what the namespace accepts, and the three fields are never reassigned afterwards.
 * Equality and hashing use all three fields, which makes locators usable as map keys, as
 * ItemFetcher does with its results. Static helpers convert between locators, ItemIds and
 * IItemHandles, and groupByNamespace prepares locators for one bulk fetch per namespace.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.ui.item.Repositories;

import com.ibm.team.filesystem.common.internal.util.CollectionUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Used in caches and lists to make sure we find items/itemHandles in the correct namespaces.
 */
public final class ItemLocator<T extends IItem> {

    /**
     * The canonical common environment and state/selection/namespace of the item in the item tree. 
     */
    private ItemNamespace namespace;
    /** The item type of the item */
    private IItemType itemType;
    /** The unique id of the item in that namespace */
    private UUID itemId;
    /** Cached hash code; 0 means not yet computed. */
    private int cachedHashcode;
    
    /**
     * Throws NullPointerException if any argument is null, before any field is set. It then
     * rejects mismatches: an unmanaged type needs a namespace that handles versionables, and
     * auditable or simple types need one that handles those kinds. For example a
     * RepositoryNamespace, which handles auditables and simple items but not versionables, refuses
     * an unmanaged item type.
     */
    public ItemLocator(ItemNamespace namespace, IItemType itemType, UUID itemId) {
        this.cachedHashcode = 0;
        if (namespace == null || itemId == null || itemType == null)
            throw new NullPointerException();
        this.namespace = namespace;
        this.itemType = itemType;
        this.itemId = itemId;

        if (itemType.isUnmanaged() && !namespace.handlesVersionables())
            throw new IllegalArgumentException("Versionables need more than just a repository to uniquely identify their state selection. You must specify the namespace for a baseline, workspace, or era.");
        if (itemType.isAuditable() && !namespace.handlesAuditables())
            throw new IllegalArgumentException("Auditables exist in a repository namespace. They can't be included in a workspace, baseline, etc.");
        if (itemType.isSimple() && !namespace.handlesSimpleItems())
            throw new IllegalArgumentException("Simple items exist in a repository namespace. They can't be included in a workspace, baseline, etc.");
    }
    /**
     * Repository-scoped locator for an auditable handle; a null handle throws NullPointerException
     * when its type is read.
     */
    public ItemLocator(ITeamRepository repo, IAuditableHandle handle) {
        this(RepositoryNamespace.create(repo), handle.getItemType(), handle.getItemId());
    }
    
    public ItemLocator(ITeamRepository repo, ItemId<? extends IItem> handle) {
        this(RepositoryNamespace.create(repo), handle.getItemType(), handle.getItemUUID());
    }

    public ITeamRepository getRepository() {
        return namespace.getRepository();
    }
    
    /**
     * Typed by K, so a handle of a subtype yields a locator of the wider type K.
     */
    public static <K extends IItem> ItemLocator<K> create(ITeamRepository repo, ItemId<? extends K> handle) {
        return new ItemLocator<K>(RepositoryNamespace.create(repo), handle.getItemType(), handle.getItemUUID());
    }

    public ItemLocator(ItemNamespace namespace, ItemId<T> itemId) {
        this(namespace, itemId.getItemType(), itemId.getItemUUID());
    }

    /**
     * Derives the repository from the item itself through Repositories.getRepository and uses that
     * repository's namespace.
     */
    public ItemLocator(T sharedItem) {
        this(RepositoryNamespace.create(Repositories.getRepository(sharedItem)), sharedItem.getItemType(), sharedItem.getItemId());
    }
    
    public static <T extends IItem> ItemLocator<T> forItem(T sharedItem) {
        return new ItemLocator<T>(RepositoryNamespace.create(Repositories.getRepository(sharedItem)), ItemId.forItem(sharedItem));
    }
    
    /**
     * Builds a new ItemId on each call from the stored type and UUID.
     */
    public ItemId<T> getItemId() {
        return new ItemId<T>(itemType, itemId);
    }

    @SuppressWarnings("unchecked")
    public <K extends IItemHandle> K toHandle() {
        // The handle is created from the namespace's repository, type and UUID only; the namespace
        // itself is not carried into it.
        return (K) itemType.createItemHandle(namespace.getRepository(), itemId, null);
    }

    public ItemNamespace getNamespace() {
        return namespace;
    }

    @Override
    public int hashCode() {
        // Computed once and stored. A computed value of 0 cannot be told apart from the unset
        // marker and is then recomputed on each call, giving the same result since the fields
        // never change.
        if (cachedHashcode == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
            result = prime * result + ((itemType == null) ? 0 : itemType.hashCode());
            result = prime * result + ((namespace == null) ? 0 : namespace.hashCode());
            cachedHashcode = result;
        }
        return cachedHashcode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // A raw cast is enough: getClass above fixes the class, and T plays no part in equality,
        // so locators differing only in T compare equal.
        ItemLocator other = (ItemLocator) obj;
        if (itemId == null) {
            if (other.itemId != null)
                return false;
        } else if (!itemId.equals(other.itemId))
            return false;
        if (itemType == null) {
            if (other.itemType != null)
                return false;
        } else if (!itemType.equals(other.itemType))
            return false;
        if (namespace == null) {
            if (other.namespace != null)
                return false;
        } else if (!namespace.equals(other.namespace))
            return false;
        return true;
    }

    /**
     * Wraps each id with the same namespace, in input order.
     */
    public static <T extends IItem> List<ItemLocator<T>> idsToLocators(ItemNamespace namespace, Collection<ItemId<T>> ids) {
        List<ItemLocator<T>> result = NewCollection.arrayList();
        for (ItemId<T> next : ids)
            result.add(create(namespace, next));
        return result;
    }

    /**
     * Converts each locator with toHandle, so the namespaces are not kept in the result.
     */
    public static <T extends IItem> List<IItemHandle> locatorsToHandles(Collection<ItemLocator<T>> toClose) {
        List<IItemHandle> result = NewCollection.arrayList();
        for (ItemLocator<T> next : toClose)
            result.add(next.toHandle());
        return result;
    }
    
    public static <T extends IItem> List<ItemId<T>> locatorsToIds(List<ItemLocator<T>> componentChangeSets) {
        List<ItemId<T>> result = NewCollection.arrayList();
        for (ItemLocator<T> next : componentChangeSets)
            result.add(next.getItemId());
        return result;
    }

    /**
     * Turns locators into the per-namespace id lists that ItemFetcher fetches in bulk, one key per
     * distinct namespace as decided by ItemNamespace equality.
     */
    public static <T extends IItem> Map<ItemNamespace, List<ItemId<T>>> groupByNamespace(Collection<ItemLocator<T>> toGroup) {
        Map<ItemNamespace, List<ItemId<T>>> result = NewCollection.<ItemNamespace, List<ItemId<T>>>hashMap();
        for (ItemLocator<T> next : toGroup)
            CollectionUtil.addToMapOfLists(result, next.getNamespace(), next.getItemId());
        return result;
    }

    /**
     * Repository-scoped locators for auditables and simple items; the overload is picked by the
     * handle's static type.
     */
    public static <T extends IAuditable> ItemLocator<T> create(ITeamRepository namespace, IAuditableHandle item) {
        return new ItemLocator<T>(RepositoryNamespace.create(namespace), new ItemId<T>(item));
    }

    public static <T extends ISimpleItem> ItemLocator<T> create(ITeamRepository namespace, ISimpleItemHandle item) {
        return new ItemLocator<T>(RepositoryNamespace.create(namespace), new ItemId<T>(item));
    }
    
    public static <T extends IItem> ItemLocator<T> create(ItemNamespace namespace, ItemId<T> item) {
        return new ItemLocator<T>(namespace, item);
    }

    @SuppressWarnings("unchecked")
    public static <T extends IItem> ItemLocator<T> create(ItemNamespace namespace, IItemHandle item) {
        return new ItemLocator<T>(namespace, item.getItemType(), item.getItemId());
    }

    /**
     * Compares only the UUID with the null item UUID; type and namespace are not considered.
     */
    public boolean isNull() {
        return itemId.equals(ItemId.getNullItemUUID());
    }
    
    public IItemType getItemType() {
        return itemType;
    }
    
    /**
     * Views a locator of a derived item type as a locator of one of its supertypes.
     */
    @SuppressWarnings("unchecked")
    public static <K extends IItem, T extends K> ItemLocator<K> upcast(ItemLocator<T> toConvert) {
        // Returns the same object; only the static type changes, which erasure allows with no
        // runtime check.
        return (ItemLocator<K>) toConvert;
    }

}
