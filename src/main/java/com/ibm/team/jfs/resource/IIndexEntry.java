package com.ibm.team.jfs.resource;

import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * Combines the simple-item model with the typed triple methods of IIndexableResource, so triples
 * are read and written through the entry itself.
 */
public abstract interface IIndexEntry extends IIndexEntryHandle, SimpleItem, IIndexableResource {
	/**
	 * Resolved once at class load from the model's IndexEntry class name; uses the same namespace
	 * as the other resource item types.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
			ResourcePackage.eINSTANCE.getIndexEntry().getName(), "com.ibm.team.jfs.resource");

	/**
	 * Returns the value of the resource reference.
	 * <p>
	 * The 'resource' is used to map back from the index entry to the indexed resource.
	 * 
	 * @return the value of the resource reference
	 */
	public abstract IResourceHandle getResource();

	/**
	 * Returns the value of the subjectId.
	 * <p>
	 * The 'subjectId' uniquely identifies this entry within the JFS index. Using this id with the JFS servlet an
	 * IndexEntry can be retrieved.
	 * 
	 * @return the value of the subjectId
	 */
	public abstract String getSubjectId();

	/**
	 * Returns the value of the indexer reference.
	 * <p>
	 * The 'indexer' is used to map back from the index entry to the indexer that created this entry.
	 * 
	 * @return the value of the indexer reference
	 */
	public abstract IIndexerHandle getIndexer();

	/**
	 * Sets the value of the resource reference.
	 * <p>
	 * The 'resource' is used to map back from the index entry to the indexed resource.
	 * 
	 * @param resource
	 */
	public abstract void setResource(IResourceHandle resource);

	/**
	 * Sets the value of the subjectId.
	 * <p>
	 * The 'subjectId' uniquely identifies this entry within the JFS index. Using this id with the JFS servlet an
	 * IndexEntry can be retrieved.
	 * 
	 * @param subjectId
	 */
	public abstract void setSubjectId(String subjectId);

	/**
	 * Sets the value of the indexer reference.
	 * <p>
	 * The 'indexer' is used to map back from the index entry to the indexer that created this entry.
	 * 
	 * @param indexer
	 */
	public abstract void setIndexer(IIndexerHandle indexer);
}
