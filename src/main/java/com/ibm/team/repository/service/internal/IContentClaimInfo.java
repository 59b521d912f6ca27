package com.ibm.team.repository.service.internal;

/**
 * Information about a natural owner's claim on the content
 */
public interface IContentClaimInfo {

	String getOwnerItemId();

	int getOwnerItemTypeDBId();

	/**
	 * Reports whether a natural owner has claimed the content.
	 */
	boolean isClaimed();

}
