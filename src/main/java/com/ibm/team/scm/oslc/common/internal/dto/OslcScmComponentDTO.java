package com.ibm.team.scm.oslc.common.internal.dto;

/**
 * Represents a single SCM component item
 */
public interface OslcScmComponentDTO {
	/**
	 * Name for the OSLC ScmComponent.
	 */
	String getName();

	/**
	 * Name for the OSLC ScmComponent.
	 */
	void setName(String value);

	/**
	 * Unsets the value of the '{@link OslcScmComponentDTO#getName() <em>Name</em>}' feature.
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link OslcScmComponentDTO#getName() <em>Name</em>}' feature is set.
	 */
	boolean isSetName();

	/**
	 * ItemId for the ScmComponent in the current repository.
	 */
	String getItemID();

	/**
	 * ItemId for the ScmComponent in the current repository.
	 */
	void setItemID(String value);

	/**
	 * Unsets the value of the '{@link OslcScmComponentDTO#getItemID() <em>Item ID</em>}' feature.
	 */
	void unsetItemID();

	/**
	 * Returns whether the value of the '{@link OslcScmComponentDTO#getItemID() <em>Item ID</em>}' feature is set.
	 */
	boolean isSetItemID();

}
