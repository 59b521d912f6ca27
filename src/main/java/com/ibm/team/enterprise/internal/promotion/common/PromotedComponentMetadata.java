/*
 * Carries a component id and a map of integer keys to revision strings, which starts empty.
 */
package com.ibm.team.enterprise.internal.promotion.common;

import com.ibm.team.enterprise.promotion.common.IPromotedComponentMetadata;

import java.util.HashMap;
import java.util.Map;

public class PromotedComponentMetadata implements IPromotedComponentMetadata {
	
	private String fId; 
	private Map<Integer, String> fRevisions;
	
	public PromotedComponentMetadata(String Id) {
		fId = Id;
		fRevisions = new HashMap<Integer, String>();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.promotion.common.IPromotedComponentMetadata#getId()
	 */
	@Override
	public String getId() {
		return fId;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.promotion.common.IPromotedComponentMetadata#getVolumeRevisions()
	 */
	@Override
	public Map<Integer, String> getVolumeRevisions() {
		// Returns the live map rather than a copy; with no setter, entries are added by putting
		// them into the returned map.
		return fRevisions;
	}

}
