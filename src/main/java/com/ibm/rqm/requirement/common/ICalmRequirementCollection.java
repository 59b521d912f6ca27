package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IAuditable;

import java.util.List;

/**
 * A collection of requirements held by a linked requirements provider, addressed by its URI,
 * with the linked requirements it holds.
 */
public interface ICalmRequirementCollection extends ICalmRequirementCollectionHandle, IAuditable {

	/**
	 * @return the URI of the collection at its provider
	 */
	public String getCalmLink();

	/**
	 * @return the handles of the linked requirements of the collection (a live list)
	 */
	@SuppressWarnings("rawtypes")
	public List getCalmRequirements();
}
