package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.model.SimpleItem;

/**
 * Simple item with one optional Type attribute. It also extends its own handle type, so a full
 * artifact can be passed wherever a BuildArtifactHandle is expected.
 */
public interface BuildArtifact extends SimpleItem, BuildArtifactHandle {

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see #isSetType()
	 * @see #unsetType()
	 * @see #setType(String)
	 */
	String getType();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildArtifact#getType <em>Type</em>}' attribute.
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #isSetType()
	 * @see #unsetType()
	 * @see #getType()
	 */
	void setType(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildArtifact#getType <em>Type</em>}' attribute.
	 * @see #isSetType()
	 * @see #getType()
	 * @see #setType(String)
	 */
	void unsetType();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildArtifact#getType <em>Type</em>}' attribute is set.
	 * @return whether the value of the '<em>Type</em>' attribute is set.
	 * @see #unsetType()
	 * @see #getType()
	 * @see #setType(String)
	 */
	boolean isSetType();

} // BuildArtifact
