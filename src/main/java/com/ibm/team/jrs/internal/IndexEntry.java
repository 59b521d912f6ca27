package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IIndexEntry;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * An index entry defines the information that a
 * resource stores in its index tuples
 *
 * @jsbindclass *
 * @generate
 */
public interface IndexEntry extends SimpleItem, IndexEntryHandle, IIndexEntry {	
	/**
	 * There is one list per object type: string, timestamp, boolean, integer and URL triples. No
	 * setters are declared.
	 */
	List<StringTriple> getInternalStringTriples();
	void unsetInternalStringTriples();	
	boolean isSetInternalStringTriples();	
	
	List<TimestampTriple> getInternalTimestampTriples();
	void unsetInternalTimestampTriples();
	boolean isSetInternalTimestampTriples();
	
	List<BooleanTriple> getInternalBooleanTriples();
	void unsetInternalBooleanTriples();
	boolean isSetInternalBooleanTriples();
	
	List<IntegerTriple> getInternalIntegerTriples();
	void unsetInternalIntegerTriples();
	boolean isSetInternalIntegerTriples();
	
	List<UrlTriple> getInternalUrlTriples();
	void unsetInternalUrlTriples();
	boolean isSetInternalUrlTriples();
	
	String getSubjectId();
	void setSubjectId(String subjectId);
	void unsetSubjectId();
	boolean isSetSubjectId();
	
	/**
	 * Resource and indexer are held as handles, not as the items themselves.
	 */
	IResourceHandle getResource();
	void setResource(IResourceHandle resource);
	void unsetResource();
	boolean isSetResource();
	
	IIndexerHandle getIndexer();
	void setIndexer(IIndexerHandle indexer);
	void unsetIndexer();
	boolean isSetIndexer();
	
	String getPropertyGroup();
	void setPropertyGroup(String value);
	void unsetPropertyGroup();
	boolean isSetPropertyGroup();
	
}
