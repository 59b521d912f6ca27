/*
 * Pairs an id with a map of revision strings keyed by Integer. The map starts empty, and callers
 * fill it through getVolumeRevisions, which returns the live internal map.
 */
package com.ibm.team.enterprise.build.common.promotion.impl;

import com.ibm.team.enterprise.build.common.promotion.IPromotedComponentMetadata;

import java.util.HashMap;
import java.util.Map;

public class PromotedComponentMetadata implements IPromotedComponentMetadata {

	private String fId;
	private Map<Integer, String> fRevisions;

	public PromotedComponentMetadata(String Id){

		fId = Id;
		fRevisions = new HashMap<Integer, String>();
	}

	@Override
	public String getId() {
		return fId;
	}

	@Override
	public Map<Integer, String> getVolumeRevisions() {

		return fRevisions;
	}
}
