/*
 * Gives a component id and a map from integer keys to revision strings.
 */
package com.ibm.team.enterprise.promotion.common;

public interface IPromotedComponentMetadata {
	
	public String getId();
	
	public java.util.Map<Integer, String> getVolumeRevisions();
	
}
