package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IIndexEntry;
import com.ibm.team.jfs.resource.IIndexerHandle;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * Internal entry that stores triples in five separate raw lists, one for each value kind of
 * IIndexableResource.
 */
public abstract interface IndexEntry extends SimpleItem, IndexEntryHandle, IIndexEntry {
	/**
	 * This feature's name is exported as STRING_INDEX_QUERY_PROPERTY, so renaming it changes the
	 * query property name.
	 */
	public abstract List getInternalStringTriples();

	public abstract void unsetInternalStringTriples();

	public abstract boolean isSetInternalStringTriples();

	public abstract List getInternalTimestampTriples();

	public abstract void unsetInternalTimestampTriples();

	public abstract boolean isSetInternalTimestampTriples();

	public abstract List getInternalBooleanTriples();

	public abstract void unsetInternalBooleanTriples();

	public abstract boolean isSetInternalBooleanTriples();

	public abstract List getInternalIntegerTriples();

	public abstract void unsetInternalIntegerTriples();

	public abstract boolean isSetInternalIntegerTriples();

	public abstract List getInternalUrlTriples();

	public abstract void unsetInternalUrlTriples();

	public abstract boolean isSetInternalUrlTriples();

	/**
	 * Get the subjectId.
	 * @return the subjectId
	 */
	public abstract String getSubjectId();

	/**
	 * Set the subjectId. 
	 * @param value the new value
	 * @ordered
	 */
	public abstract void setSubjectId(String value);

	public abstract void unsetSubjectId();

	public abstract boolean isSetSubjectId();

	/**
	 * Get the resource.
	 * @return the resource
	 */
	public abstract IResourceHandle getResource();

	/**
	 * Set the resource. 
	 * @param value the new value
	 * @ordered
	 */
	public abstract void setResource(IResourceHandle value);

	public abstract void unsetResource();

	public abstract boolean isSetResource();

	/**
	 * Get the indexer.
	 * @return the indexer
	 */
	public abstract IIndexerHandle getIndexer();

	/**
	 * Set the indexer. 
	 * @param value the new value
	 * @ordered
	 */
	public abstract void setIndexer(IIndexerHandle value);

	public abstract void unsetIndexer();

	public abstract boolean isSetIndexer();

	/**
	 * Property group exists only on the internal type; IIndexEntry declares no accessor for it.
	 */
	public abstract String getPropertyGroup();

	public abstract void setPropertyGroup(String value);

	public abstract void unsetPropertyGroup();

	public abstract boolean isSetPropertyGroup();

}
