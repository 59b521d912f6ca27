/*
 * Mutable simple item that links an indexed resource, a subject id and an indexer handle, and
 * gains typed triple storage from the indexable-resource methods it extends. Its item type is
 * looked up from the registry when the interface is first initialized.
 */
package com.ibm.team.jrs;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

public interface IIndexEntry extends IIndexEntryHandle, SimpleItem, IIndexableResource {

	/**
	 * The IItemType object associated with this item.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JrsPackage.eINSTANCE.getIndexEntry().getName(), "com.ibm.team.jrs");

	public abstract IResourceHandle getResource();

	public abstract String getSubjectId();

	public abstract IIndexerHandle getIndexer();

	public abstract void setResource(IResourceHandle resource);

	public abstract void setSubjectId(String theSubjectId);

	public abstract void setIndexer(IIndexerHandle indexer);

}
