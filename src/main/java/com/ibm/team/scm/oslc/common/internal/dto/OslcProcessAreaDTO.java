package com.ibm.team.scm.oslc.common.internal.dto;

/**
 * Represents a single Scm Process Area
 */
public interface OslcProcessAreaDTO {
	/**
	 * Name for the ProcessArea.
	 */
	String getName();

	/**
	 * Name for the ProcessArea.
	 */
	void setName(String value);

	/**
	 * Unsets the value of the '{@link OslcProcessAreaDTO#getName() <em>Name</em>}' feature.
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link OslcProcessAreaDTO#getName() <em>Name</em>}' feature is set.
	 */
	boolean isSetName();

	/**
	 * ItemId for the ProcessArea in the current repository.
	 */
	String getItemID();

	/**
	 * ItemId for the ProcessArea in the current repository.
	 */
	void setItemID(String value);

	/**
	 * Unsets the value of the '{@link OslcProcessAreaDTO#getItemID() <em>Item ID</em>}' feature.
	 */
	void unsetItemID();

	/**
	 * Returns whether the value of the '{@link OslcProcessAreaDTO#getItemID() <em>Item ID</em>}' feature is set.
	 */
	boolean isSetItemID();

}
