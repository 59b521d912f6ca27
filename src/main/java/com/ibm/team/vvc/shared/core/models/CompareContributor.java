/*
 * Holds one side of a comparison: identifying URIs, an id and a title, four change counts, and the
 * resource diffs it contributes. Each count is kept twice, as an annotated String for RDF
 * persistence and as an int for callers. The setters write both forms, while the getters parse the
 * String lazily when the int is still 0. getChangedResources filters the diffs, and CompareResult
 * merges these per-contributor sets.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompareContributor {
		
	@RdfPersistentUri("http://galbenia.net/ns/vvc#uri")
	protected String uri;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#contributorUri")
	public String contributorUri;
	
	@RdfPersistent("http://galbenia.net/ns/vvc#contributorId")
	public String contributorId;
	
	@RdfPersistent("http://purl.org/dc/terms/title")
	public String title;

	@RdfPersistent(value="http://galbenia.net/ns/vvc#conflictCount")
	public String conflictCountValue;
	
	/**
	 * Cached parse of conflictCountValue, where 0 means not yet parsed, so a stored "0" is parsed
	 * again on each get.
	 */
	public int conflictCount;
	
	@RdfPersistent(value="http://galbenia.net/ns/vvc#addCount")
	public String addCountValue;
	
	public int addCount;
	
	@RdfPersistent(value="http://galbenia.net/ns/vvc#deleteCount")
	public String deleteCountValue;
	
	public int deleteCount;
	
	@RdfPersistent(value="http://galbenia.net/ns/vvc#modifyCount")
	public String modifyCountValue;
	
	public int modifyCount;
	
	@RdfPersistentCollection(property="http://galbenia.net/ns/vvc#resourceDiffs", contentType=ResourceDiff.class)
	public List<ResourceDiff> resourceDiffs = new ArrayList<ResourceDiff>();
	


	public String getUri(){
		return uri;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getContributorUri(){
		return contributorUri;
	}
	
	public void setContributorUri(String contributorUri) {
		this.contributorUri = contributorUri;
	}
	
	public String getContributorId() {
		return contributorId;
	}

	public void setContributorId(String contributorId) {
		this.contributorId = contributorId;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}


	/**
	 * Maps a persisted count string to an int: null gives 0, "12" gives 12, and anything
	 * Integer.parseInt rejects, such as "12a", gives -1 instead of throwing.
	 */
	private int getValue(String stringValue) {
		
		if (stringValue == null) return 0;

		try{
			return Integer.parseInt(stringValue);
		}catch(NumberFormatException e){
			return -1;
		}		
		
	}
	
	public int getConflictCount() {
		
		// Parses only when the int is unset and a persisted string exists. For example, after
		// loading conflictCountValue "3", the first call stores and returns 3, and later calls
		// return the cached 3.
		if ((conflictCount == 0) && (conflictCountValue != null)) {
			this.conflictCount = getValue(conflictCountValue);
		}

		return conflictCount;
	}


	/**
	 * Writes both forms so that persistence sees the same number: setConflictCount(4) also sets
	 * conflictCountValue to "4".
	 */
	public void setConflictCount(int conflictCount) {
		this.conflictCount = conflictCount;
		this.conflictCountValue = String.valueOf(conflictCount); 
	}


	public int getAddCount() {
		if ((addCount == 0) && (addCountValue != null)) {
			this.addCount = getValue(addCountValue);
		}
		return addCount;
	}



	public void setAddCount(int addCount) {
		this.addCount = addCount;
		this.addCountValue = String.valueOf(addCount); 
	}



	public long getDeleteCount() {
		if ((deleteCount == 0) && (deleteCountValue != null)) {
			this.deleteCount = getValue(deleteCountValue);
		}
		return deleteCount;
	}



	public void setDeleteCount(int deleteCount) {
		this.deleteCount = deleteCount;
		this.deleteCountValue = String.valueOf(deleteCount); 
	}



	public long getModifyCount() {

		if ((modifyCount == 0) && (modifyCountValue != null)) {
			this.modifyCount = getValue(modifyCountValue);
		}
		
		return modifyCount;
	}



	public void setModifyCount(int modifyCount) {
		this.modifyCount = modifyCount;
		this.modifyCountValue = String.valueOf(modifyCount); 
	}



	public List<ResourceDiff> getResourceDiffs() {
		return resourceDiffs;
	}



	public void setResourceDiffs(List<ResourceDiff> resourceDiffs) {
		this.resourceDiffs = resourceDiffs;
	}

	/**
	 * Returns a new set of the diffs whose delta type is non-null. An empty diff list gives an
	 * empty set, and duplicates collapse according to ResourceDiff's equals and hashCode.
	 */
	public Set<ResourceDiff> getChangedResources(){
		
		Set<ResourceDiff> changedResources = new HashSet<ResourceDiff>();
		
		for (ResourceDiff resourceDiff : resourceDiffs){
			
			if (resourceDiff.getDeltaType() != null){
				changedResources.add(resourceDiff);
			}
			
		}
		
		return changedResources;
		
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();		
		sb.append(contributorId).append(':').append(title);
		return sb.toString();
	}
}
