package com.ibm.team.scm.oslc.common.internal.dto;

/**
 * Represents a single SCM configuration item
 */
public interface OslcScmConfigurationDTO {
	/**
	 * Name for the Item.
	 */
	String getName();

	/**
	 * Name for the Item.
	 */
	void setName(String value);

	/**
	 * Unsets the value of the '{@link OslcScmConfigurationDTO#getName() <em>Name</em>}' feature.
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link OslcScmConfigurationDTO#getName() <em>Name</em>}' feature is set.
	 */
	boolean isSetName();

	/**
	 * URI for the configuration item.
	 */
	String getUri();

	/**
	 * URI for the configuration item.
	 */
	void setUri(String value);

	/**
	 * Unsets the value of the '{@link OslcScmConfigurationDTO#getUri() <em>Uri</em>}' feature.
	 */
	void unsetUri();

	/**
	 * Returns whether the value of the '{@link OslcScmConfigurationDTO#getUri() <em>Uri</em>}' feature is set.
	 */
	boolean isSetUri();

	/**
	 * Kind of item: Stream, Snapshot, Baseline
	 */
	int getItemKind();

	/**
	 * Kind of item: Stream, Snapshot, Baseline
	 */
	void setItemKind(int value);

	/**
	 * Unsets the value of the '{@link OslcScmConfigurationDTO#getItemKind() <em>Item Kind</em>}' feature.
	 */
	void unsetItemKind();

	/**
	 * Returns whether the value of the '{@link OslcScmConfigurationDTO#getItemKind() <em>Item Kind</em>}' feature is
	 * set.
	 */
	boolean isSetItemKind();

}
